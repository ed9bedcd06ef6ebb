// Stand-in of the host (Minecraft 1.21.1), not the real game: the four lines of one sign side.
// Immutable: each setter returns a changed copy.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.network.chat.Component;

public final class SignText {
    private final Component[] messages;
    private final boolean hasGlowingText;

    public SignText() {
        this(new Component[] {Component.literal(""), Component.literal(""), Component.literal(""), Component.literal("")}, false);
    }

    private SignText(Component[] messages, boolean hasGlowingText) {
        this.messages = messages;
        this.hasGlowingText = hasGlowingText;
    }

    public SignText setMessage(int line, Component message) {
        Component[] changed = Arrays.copyOf(messages, messages.length);
        changed[line] = message;
        return new SignText(changed, hasGlowingText);
    }

    public SignText setHasGlowingText(boolean glowing) {
        return new SignText(messages, glowing);
    }

    public Component getMessage(int line, boolean filtered) {
        return messages[line];
    }

    public boolean hasGlowingText() {
        return hasGlowingText;
    }
}
