// Stand-in of the host (Minecraft 1.21.1), not the real game: a styled line of text.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public class Component {
    private final String text;
    final List<ChatFormatting> styles = new ArrayList<>();

    Component(String text) {
        this.text = text;
    }

    public static MutableComponent literal(String text) {
        return new MutableComponent(text);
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
