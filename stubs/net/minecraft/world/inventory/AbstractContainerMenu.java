// Stand-in of the host (Minecraft 1.21.1), not the real game: a menu's slots, and the copy of them
// that the player's screen shows, brought up to date by broadcastChanges.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    private final List<ItemStack> remoteSlots = new ArrayList<>();

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
    }

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    public abstract void clicked(int slotId, int button, ClickType clickType, Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** Nothing is carried on the cursor in the stand-in, so closing has nothing to drop. */
    public void removed(Player player) {
    }

    public void broadcastChanges() {
        remoteSlots.clear();
        for (Slot slot : slots) {
            remoteSlots.add(slot.getItem().copy());
        }
    }

    /** The named slots as the player's screen shows them, with their lore, such as "20 Create Team (Name a new team island.)". */
    public String describe() {
        StringJoiner text = new StringJoiner(" | ");
        for (int index = 0; index < remoteSlots.size(); index++) {
            ItemStack stack = remoteSlots.get(index);
            String name = stack.getHoverName().getString();
            if (!stack.isEmpty() && !name.isBlank()) {
                ItemLore lore = stack.get(DataComponents.LORE);
                text.add(index + " " + name + (lore == null ? "" : " (" + String.join(" / ", lore.lines().stream().map(Component::getString).toList()) + ")"));
            }
        }
        return text.toString();
    }
}
