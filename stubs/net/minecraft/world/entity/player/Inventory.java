// Stand-in of the host (Minecraft 1.21.1), not the real game: a player's inventory, handed to menus.
package net.minecraft.world.entity.player;

public class Inventory {
}
