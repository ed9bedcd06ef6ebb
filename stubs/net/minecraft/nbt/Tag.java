// Stand-in of the host (Minecraft 1.21.1), not the real game: one NBT value, read and written in the
// game's binary NBT format.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;

    byte getId();

    void write(DataOutput output) throws IOException;

    static Tag read(byte id, DataInput input) throws IOException {
        return switch (id) {
            case TAG_BYTE -> new ByteTag(input.readByte());
            case TAG_INT -> new IntTag(input.readInt());
            case TAG_STRING -> new StringTag(input.readUTF());
            case TAG_LIST -> ListTag.read(input);
            case TAG_COMPOUND -> CompoundTag.read(input);
            default -> throw new IOException("Unsupported NBT tag type " + id);
        };
    }
}
