// Stand-in of the host (Minecraft 1.21.1), not the real game: what a player's openMenu builds from.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
