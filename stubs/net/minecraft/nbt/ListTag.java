// Stand-in of the host (Minecraft 1.21.1), not the real game: an NBT list of one element type.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    public boolean add(Tag tag) {
        if (type != TAG_END && tag.getId() != type) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        }
        type = tag.getId();
        return list.add(tag);
    }

    public int size() {
        return list.size();
    }

    public byte getElementType() {
        return type;
    }

    public CompoundTag getCompound(int index) {
        // An index out of range throws here, whereas the game returns an empty compound, and
        // likewise 0 or "" below.
        return list.get(index) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    public int getInt(int index) {
        return list.get(index) instanceof IntTag tag ? tag.value() : 0;
    }

    public String getString(int index) {
        return list.get(index) instanceof StringTag tag ? tag.value() : "";
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(type);
        output.writeInt(list.size());
        for (Tag tag : list) {
            tag.write(output);
        }
    }

    static ListTag read(DataInput input) throws IOException {
        ListTag tag = new ListTag();
        byte elementType = input.readByte();
        int size = input.readInt();
        for (int i = 0; i < size; i++) {
            tag.add(Tag.read(elementType, input));
        }
        tag.type = elementType;
        return tag;
    }
}
