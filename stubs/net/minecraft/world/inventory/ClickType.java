// Stand-in of the host (Minecraft 1.21.1), not the real game: how a slot was clicked.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP
}
