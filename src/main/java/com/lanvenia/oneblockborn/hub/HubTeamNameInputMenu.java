/*
 * An anvil screen without a real anvil block is used as a text prompt for a new team's name. The
 * name tag placed in the first input slot gives the text field its starting name. Each edit sent
 * to setItemName is trimmed, stored, and used to rebuild the result item. The result is a barrier
 * that names the problem, or an emerald once OneBlockManager accepts the name as valid and
 * available. Clicking the result checks the name again: if it fails, the prompt reopens with the
 * same text, and if it passes, the name goes to the team access menu.
 */
package com.lanvenia.oneblockborn.hub;

import com.lanvenia.oneblockborn.oneblock.OneBlockManager;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

public class HubTeamNameInputMenu extends AnvilMenu {
    private static final int INPUT_CONTAINER_SLOT = 0;
    private static final int RESULT_CONTAINER_SLOT = 0;
    private static final int RESULT_MENU_SLOT = 2;

    private String teamName;

    public HubTeamNameInputMenu(int containerId, Inventory inventory, ServerPlayer player, String initialTeamName) {
        // ContainerLevelAccess.NULL ties the menu to no block position. The isValidBlock and
        // stillValid overrides keep it open without a nearby anvil.
        super(containerId, inventory, ContainerLevelAccess.NULL);
        // normalizeTeamName turns null into an empty string, so teamName is never null after this
        // line.
        this.teamName = normalizeTeamName(initialTeamName);
        this.inputSlots.setItem(INPUT_CONTAINER_SLOT, createInputItem(this.teamName));
        this.setItemName(this.teamName);
        this.createResult();
    }

    @Override
    public boolean setItemName(String itemName) {
        // A typed name of "  Foo " is stored as "Foo". The result is rebuilt right away, so the
        // preview follows every keystroke.
        this.teamName = normalizeTeamName(itemName);
        this.createResult();
        return true;
    }

    @Override
    public void createResult() {
        this.resultSlots.setItem(RESULT_CONTAINER_SLOT, createResultItem());
        // The change is pushed at once so the client sees the new result item without waiting for
        // the next sync.
        this.broadcastChanges();
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player clickingPlayer) {
        // Only menu slot 2, the anvil's output slot, reacts. super.clicked is never called, so the
        // inputs and the inventory cannot be changed.
        if (slotId != RESULT_MENU_SLOT) {
            return;
        }

        if (clickingPlayer instanceof ServerPlayer serverPlayer) {
            this.confirmTeamName(serverPlayer);
        }
    }

    @Override
    protected boolean mayPickup(Player player, boolean hasStack) {
        return player instanceof ServerPlayer;
    }

    @Override
    protected void onTake(Player takingPlayer, ItemStack stack) {
        if (takingPlayer instanceof ServerPlayer serverPlayer) {
            this.confirmTeamName(serverPlayer);
        }
    }

    @Override
    protected boolean isValidBlock(BlockState state) {
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public void removed(Player player) {
        // Both input slots are emptied before the parent's close handling, so the display name tag
        // is gone from the menu by the time that handling runs.
        this.clearInputSlots();
        super.removed(player);
    }

    private ItemStack createResultItem() {
        // The checks run in order: blank, then the format rules, then availability. The first
        // failure decides which barrier label is shown.
        String currentTeamName = this.teamName == null ? "" : this.teamName;
        if (currentTeamName.isBlank()) {
            return createNamedItem(Items.BARRIER.getDefaultInstance(), "Enter Team Name");
        }

        if (!OneBlockManager.isTeamNameValid(currentTeamName)) {
            return createNamedItem(Items.BARRIER.getDefaultInstance(), "Invalid Team Name");
        }

        if (!OneBlockManager.isTeamNameAvailable(currentTeamName)) {
            return createNamedItem(Items.BARRIER.getDefaultInstance(), "Team Name Taken");
        }

        return createNamedItem(Items.EMERALD.getDefaultInstance(),
                "Create Team: " + currentTeamName);
    }

    private void confirmTeamName(ServerPlayer player) {
        String requestedTeamName = this.teamName;
        // The checks are repeated here rather than trusting the preview, because the name could be
        // taken by someone else between the last edit and the click.
        if (requestedTeamName == null
                || requestedTeamName.isBlank()
                || !OneBlockManager.isTeamNameValid(requestedTeamName)
                || !OneBlockManager.isTeamNameAvailable(requestedTeamName)) {
            player.closeContainer();
            // Reopening with the requested name keeps the player's text, so they can correct it
            // instead of starting over.
            HubPortalSelectionHandler.openTeamNameInput(player, requestedTeamName);
            return;
        }

        // The inputs are cleared before closing, as in removed().
        this.clearInputSlots();
        player.closeContainer();
        HubPortalSelectionHandler.openTeamAccessMenu(player, requestedTeamName);
    }

    private static ItemStack createInputItem(String teamName) {
        return createNamedItem(Items.NAME_TAG.getDefaultInstance(), teamName);
    }

    private static ItemStack createNamedItem(ItemStack stack, String name) {
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return stack;
    }

    private void clearInputSlots() {
        this.inputSlots.setItem(INPUT_CONTAINER_SLOT, ItemStack.EMPTY);
        this.inputSlots.setItem(1, ItemStack.EMPTY);
    }

    private static String normalizeTeamName(String itemName) {
        return itemName == null ? "" : itemName.trim();
    }
}
