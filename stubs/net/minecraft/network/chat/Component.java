// Stand-in of the host (Minecraft 1.21.1), not the real game: a styled line of text.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public class Component {
    private final String text;
    private final List<ChatFormatting> styles = new ArrayList<>();

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public Component withStyle(ChatFormatting... formats) {
        styles.addAll(List.of(formats));
        return this;
    }

    public boolean hasStyle(ChatFormatting format) {
        return styles.contains(format);
    }

    public String getString() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
