// Stand-in of the host (Minecraft 1.21.1), not the real game: chat colours and styles.
package net.minecraft;

public enum ChatFormatting {
    AQUA, BOLD, DARK_AQUA, DARK_BLUE, DARK_GRAY, DARK_PURPLE, GOLD, GRAY, GREEN, LIGHT_PURPLE, RED, WHITE, YELLOW
}
