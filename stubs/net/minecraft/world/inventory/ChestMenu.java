// Stand-in of the host (Minecraft 1.21.1), not the real game: a chest screen of 9-slot rows over a
// container. The player's own inventory rows are left out.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public abstract class ChestMenu extends AbstractContainerMenu {
    protected ChestMenu(MenuType<?> type, int containerId, Inventory playerInventory, Container container, int rows) {
        super(type, containerId);
        for (int slot = 0; slot < rows * 9; slot++) {
            addSlot(new Slot(container, slot));
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
