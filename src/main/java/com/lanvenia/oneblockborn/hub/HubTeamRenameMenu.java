/*
 * An anvil screen without a real anvil block is used as a text prompt for renaming the viewer's
 * current team. Edits arrive through setItemName, are trimmed, and rebuild a preview result. For
 * the preview, the island is looked up again through OneBlockManager each time, so a name matching
 * the island's own, ignoring case, is not reported as taken. Clicking the result does not gate on
 * the preview. It passes the name to HubPortalSelectionHandler.renameTeam and reopens the prompt
 * when that returns false.
 */
package com.lanvenia.oneblockborn.hub;

import com.lanvenia.oneblockborn.oneblock.OneBlockIsland;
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

public class HubTeamRenameMenu extends AnvilMenu {
    private static final int INPUT_CONTAINER_SLOT = 0;
    private static final int RESULT_CONTAINER_SLOT = 0;
    private static final int RESULT_MENU_SLOT = 2;

    /**
     * This is the viewer. It is needed each time the preview is rebuilt to find the island.
     */
    private final ServerPlayer player;
    private String teamName;

    public HubTeamRenameMenu(int containerId, Inventory inventory, ServerPlayer player, String initialTeamName) {
        super(containerId, inventory, ContainerLevelAccess.NULL);
        // The player is stored before setItemName runs below, because building the result reads
        // this.player to look up the island.
        this.player = player;
        this.teamName = normalizeTeamName(initialTeamName);
        this.inputSlots.setItem(INPUT_CONTAINER_SLOT,
                createNamedItem(Items.NAME_TAG.getDefaultInstance(), this.teamName));
        this.setItemName(this.teamName);
        this.createResult();
    }

    @Override
    public boolean setItemName(String itemName) {
        // An input of " Beta " is stored as "Beta", and the preview is rebuilt.
        this.teamName = normalizeTeamName(itemName);
        this.createResult();
        return true;
    }

    @Override
    public void createResult() {
        this.resultSlots.setItem(RESULT_CONTAINER_SLOT, createResultItem());
        this.broadcastChanges();
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player clickingPlayer) {
        // Only the output slot, menu slot 2, reacts. super.clicked is never called, so nothing
        // else in the menu moves.
        if (slotId == RESULT_MENU_SLOT && clickingPlayer instanceof ServerPlayer serverPlayer) {
            this.confirmRename(serverPlayer);
        }
    }

    @Override
    protected boolean mayPickup(Player player, boolean hasStack) {
        return player instanceof ServerPlayer;
    }

    @Override
    protected void onTake(Player takingPlayer, ItemStack stack) {
        if (takingPlayer instanceof ServerPlayer serverPlayer) {
            this.confirmRename(serverPlayer);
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
        // Both input slots are emptied before the parent's close handling runs.
        this.inputSlots.setItem(INPUT_CONTAINER_SLOT, ItemStack.EMPTY);
        this.inputSlots.setItem(1, ItemStack.EMPTY);
        super.removed(player);
    }

    private ItemStack createResultItem() {
        // When the player has no island, island is null and the availability check below is
        // skipped.
        OneBlockIsland island = this.playerIsland();
        String currentTeamName = this.teamName == null ? "" : this.teamName;
        if (currentTeamName.isBlank()) {
            return createNamedItem(Items.BARRIER.getDefaultInstance(), "Enter Team Name");
        }

        if (!OneBlockManager.isTeamNameValid(currentTeamName)) {
            return createNamedItem(Items.BARRIER.getDefaultInstance(), "Invalid Team Name");
        }

        // If the team is "Alpha", typing "alpha" skips the availability check and shows the
        // emerald. This lets a case change of the team's current name through.
        if (island != null
                && !island.getTeamName().equalsIgnoreCase(currentTeamName)
                && !OneBlockManager.isTeamNameAvailable(currentTeamName)) {
            return createNamedItem(Items.BARRIER.getDefaultInstance(), "Team Name Taken");
        }

        return createNamedItem(Items.EMERALD.getDefaultInstance(),
                "Rename Team: " + currentTeamName);
    }

    private void confirmRename(ServerPlayer player) {
        String requestedTeamName = this.teamName;
        // The menu is closed first. renameTeam decides whether the rename succeeds, and a false
        // result reopens this prompt through the handler.
        player.closeContainer();
        if (!HubPortalSelectionHandler.renameTeam(player, requestedTeamName)) {
            HubPortalSelectionHandler.openTeamRenameInput(player);
        }
    }

    private OneBlockIsland playerIsland() {
        // This is looked up on every call, so the preview reflects the player's current island.
        return OneBlockManager.getIslandForPlayer(this.player.getUUID());
    }

    private static ItemStack createNamedItem(ItemStack stack, String name) {
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return stack;
    }

    private static String normalizeTeamName(String itemName) {
        // Null becomes an empty string and other input is trimmed, so teamName is never null once
        // set.
        return itemName == null ? "" : itemName.trim();
    }
}
