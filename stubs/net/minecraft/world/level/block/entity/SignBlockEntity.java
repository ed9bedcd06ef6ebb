// Stand-in of the host (Minecraft 1.21.1), not the real game: the text of a sign's front; nothing
// reads the back, so the stand-in keeps none.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText();

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public SignText getFrontText() {
        return frontText;
    }

    /**
     * Unlike the game, this stub always returns true and never marks the block for update, and
     * text for the back side is dropped rather than stored.
     */
    public boolean setText(SignText text, boolean front) {
        if (front) {
            frontText = text;
        }
        return true;
    }

    @Override
    public void saveAdditional(CompoundTag tag) {
        tag.put("front_text", write(frontText));
    }

    @Override
    public void loadAdditional(CompoundTag tag) {
        frontText = read(tag.getCompound("front_text"));
    }

    /**
     * Only plain line strings and the glow flag are written here, while the game also saves
     * colour, filtered lines and back text.
     */
    private static CompoundTag write(SignText text) {
        CompoundTag tag = new CompoundTag();
        ListTag messages = new ListTag();
        for (int line = 0; line < 4; line++) {
            messages.add(new StringTag(text.getMessage(line, false).getString()));
        }
        tag.put("messages", messages);
        tag.putBoolean("has_glowing_text", text.hasGlowingText());
        return tag;
    }

    private static SignText read(CompoundTag tag) {
        SignText text = new SignText().setHasGlowingText(tag.getBoolean("has_glowing_text"));
        ListTag messages = tag.getList("messages", Tag.TAG_STRING);
        for (int line = 0; line < messages.size(); line++) {
            text = text.setMessage(line, Component.literal(messages.getString(line)));
        }
        return text;
    }
}
