// Stand-in of the host (Minecraft 1.21.1), not the real game: the block a menu belongs to; NULL for
// a menu that belongs to none.
package net.minecraft.world.inventory;

public interface ContainerLevelAccess {
    ContainerLevelAccess NULL = new ContainerLevelAccess() {
    };
}
