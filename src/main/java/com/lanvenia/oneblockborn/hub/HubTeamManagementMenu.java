/*
 * A five-row chest menu serves as the team management hub for the viewer's island. The item grid
 * is built once at construction from the island and from whether the viewer owns it. Owners get
 * real buttons; members see gray dye in the owner-only spots. A click on a known slot closes this
 * menu and passes the viewer to a HubPortalSelectionHandler method, which opens the next screen or
 * carries out the action. Every other slot ignores clicks, so no item can be moved.
 */
package com.lanvenia.oneblockborn.hub;

import com.lanvenia.oneblockborn.oneblock.OneBlockIsland;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

public class HubTeamManagementMenu extends ChestMenu {
    /**
     * Five rows of nine give slots 0 to 44, with row = slot / 9 and column = slot % 9. For
     * example, 19 is row 2, column 1, and 33 is row 3, column 6.
     */
    private static final int MENU_ROWS = 5;
    private static final int HEADER_SLOT = 4;
    private static final int INFO_SLOT = 19;
    private static final int MEMBERS_SLOT = 21;
    private static final int RENAME_SLOT = 23;
    private static final int TRANSFER_SLOT = 25;
    private static final int KICK_SLOT = 29;
    private static final int LEAVE_SLOT = 31;
    private static final int DISBAND_SLOT = 33;
    /**
     * Slot 40 is row 4, column 4, which is the bottom frame row. The Back button replaces the
     * border pane placed there.
     */
    private static final int BACK_SLOT = 40;

    /**
     * This is the viewer the menu was opened for. Each click branch passes this field, not the
     * clicking player, to the handler.
     */
    private final ServerPlayer player;
    /**
     * The role is read once when the menu opens. A change of ownership while the menu is open only
     * shows after it is reopened.
     */
    private final boolean owner;

    public HubTeamManagementMenu(int containerId, Inventory playerInventory, ServerPlayer player,
            OneBlockIsland island) {
        // The container is built in a static helper because the argument to super cannot use
        // instance fields. That is also why the helper computes its own ownership flag.
        super(MenuType.GENERIC_9x5, containerId, playerInventory, createContainer(island, player), MENU_ROWS);
        this.player = player;
        this.owner = island.isOwner(player.getUUID());
    }

    /**
     * super.clicked is never called, so the normal slot pickup and swap logic never runs on this
     * menu. The only effect of a click is the routing below.
     */
    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player clickingPlayer) {
        // Clicks from a non-server player are ignored, because every branch needs a ServerPlayer
        // for the handler.
        if (!(clickingPlayer instanceof ServerPlayer)) {
            return;
        }

        if (slotId == INFO_SLOT) {
            // Each branch closes this menu before calling the handler, so the next screen is
            // opened after this one is gone.
            clickingPlayer.closeContainer();
            HubPortalSelectionHandler.openTeamInfoMenu(player);
            return;
        }

        if (slotId == MEMBERS_SLOT) {
            clickingPlayer.closeContainer();
            HubPortalSelectionHandler.openTeamMembersMenu(player);
            return;
        }

        // Owner-only checks test the flag first. A member clicking the gray dye in slot 23, 25, 29
        // or 33 falls through every branch and nothing happens.
        if (owner && slotId == RENAME_SLOT) {
            clickingPlayer.closeContainer();
            HubPortalSelectionHandler.openTeamRenameInput(player);
            return;
        }

        if (owner && slotId == TRANSFER_SLOT) {
            clickingPlayer.closeContainer();
            HubPortalSelectionHandler.openTransferOwnershipMenu(player);
            return;
        }

        if (owner && slotId == KICK_SLOT) {
            clickingPlayer.closeContainer();
            HubPortalSelectionHandler.openKickMemberMenu(player);
            return;
        }

        // Leaving is the one action limited to non-owners. The owner's tile in slot 31 says owners
        // must disband instead.
        if (!owner && slotId == LEAVE_SLOT) {
            clickingPlayer.closeContainer();
            HubPortalSelectionHandler.leaveTeam(player);
            return;
        }

        if (owner && slotId == DISBAND_SLOT) {
            clickingPlayer.closeContainer();
            HubPortalSelectionHandler.openDisbandConfirmMenu(player);
            return;
        }

        // Back is checked last and works for both roles. It returns to the portal menu.
        if (slotId == BACK_SLOT) {
            clickingPlayer.closeContainer();
            HubPortalSelectionHandler.openPortalMenu(player);
        }
    }

    /**
     * Shift-click transfers nothing. This stops the player's inventory from moving items into the
     * display grid.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    /**
     * Builds the display only. The slot layout here must match the constants that clicked()
     * checks.
     */
    private static Container createContainer(OneBlockIsland island, ServerPlayer player) {
        SimpleContainer container = new SimpleContainer(MENU_ROWS * 9);
        boolean owner = island.isOwner(player.getUUID());

        // The frame goes in first, so the header in slot 4 and Back in slot 40 overwrite the
        // border panes there.
        fillFrame(container);
        container.setItem(HEADER_SLOT, createMenuItem(
                Items.RECOVERY_COMPASS.getDefaultInstance(),
                "LanveNia Team",
                ChatFormatting.AQUA,
                "Team: " + island.getTeamName(),
                owner ? "Role: Owner" : "Role: Member"));

        container.setItem(INFO_SLOT, createMenuItem(
                Items.PAPER.getDefaultInstance(),
                "Team Info",
                ChatFormatting.AQUA,
                "View island position and progress."));

        container.setItem(MEMBERS_SLOT, createMenuItem(
                Items.PLAYER_HEAD.getDefaultInstance(),
                "Members",
                ChatFormatting.AQUA,
                "View owner and members."));

        // Each owner-only tile swaps its icon, colour and lore on the role. For a member the
        // result is a dark gray dye reading "Owner only."
        container.setItem(RENAME_SLOT, createMenuItem(
                owner ? Items.NAME_TAG.getDefaultInstance() : Items.GRAY_DYE.getDefaultInstance(),
                "Rename Team",
                owner ? ChatFormatting.YELLOW : ChatFormatting.DARK_GRAY,
                owner ? "Owner action." : "Owner only."));

        container.setItem(TRANSFER_SLOT, createMenuItem(
                owner ? Items.EMERALD.getDefaultInstance() : Items.GRAY_DYE.getDefaultInstance(),
                "Transfer Ownership",
                owner ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY,
                owner ? "Promote a member to owner." : "Owner only."));

        container.setItem(KICK_SLOT, createMenuItem(
                owner ? Items.IRON_AXE.getDefaultInstance() : Items.GRAY_DYE.getDefaultInstance(),
                "Kick Member",
                owner ? ChatFormatting.GOLD : ChatFormatting.DARK_GRAY,
                owner ? "Remove a member from the team." : "Owner only."));

        // This tile is inverted compared with the ones around it: an owner gets the gray dye, and
        // a member gets the usable door.
        container.setItem(LEAVE_SLOT, createMenuItem(
                owner ? Items.GRAY_DYE.getDefaultInstance() : Items.OAK_DOOR.getDefaultInstance(),
                "Leave Team",
                owner ? ChatFormatting.DARK_GRAY : ChatFormatting.YELLOW,
                owner ? "Owners must disband instead." : "Return to your solo island."));

        container.setItem(DISBAND_SLOT, createMenuItem(
                owner ? Items.TNT.getDefaultInstance() : Items.GRAY_DYE.getDefaultInstance(),
                "Disband Team",
                owner ? ChatFormatting.RED : ChatFormatting.DARK_GRAY,
                owner ? "Dangerous owner action." : "Owner only."));

        container.setItem(BACK_SLOT, createMenuItem(
                Items.ARROW.getDefaultInstance(),
                "Back",
                ChatFormatting.WHITE,
                "Return to the portal menu."));

        return container;
    }

    /**
     * Fills the outer ring with black panes. For example, slot 17 is row 1, column 8, so it gets a
     * pane, while slot 20 is row 2, column 2 and stays empty.
     */
    private static void fillFrame(SimpleContainer container) {
        ItemStack border = createMenuItem(
                Items.BLACK_STAINED_GLASS_PANE.getDefaultInstance(),
                " ",
                ChatFormatting.DARK_GRAY);
        ItemStack accent = createMenuItem(
                Items.PURPLE_STAINED_GLASS_PANE.getDefaultInstance(),
                " ",
                ChatFormatting.DARK_PURPLE);

        for (int slot = 0; slot < MENU_ROWS * 9; slot++) {
            int row = slot / 9;
            int column = slot % 9;
            if (row == 0 || row == MENU_ROWS - 1 || column == 0 || column == 8) {
                // Each slot gets its own copy, so no two slots share one ItemStack instance.
                container.setItem(slot, border.copy());
            }
        }

        // Slots 1 and 7 in the top row and 37 and 43 in the bottom row are columns 1 and 7. Here
        // purple accent panes replace the black ones.
        container.setItem(1, accent.copy());
        container.setItem(7, accent.copy());
        container.setItem(37, accent.copy());
        container.setItem(43, accent.copy());
    }

    /**
     * Changes and returns the stack it is given, so callers pass a fresh default instance each
     * time. With no lore arguments, no LORE component is set, as for the frame panes. Otherwise
     * each line is shown in gray.
     */
    private static ItemStack createMenuItem(ItemStack stack, String name, ChatFormatting color, String... lore) {
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name).withStyle(color));
        if (lore.length > 0) {
            stack.set(DataComponents.LORE, new ItemLore(List.of(lore).stream()
                    .<Component>map(line -> Component.literal(line).withStyle(ChatFormatting.GRAY))
                    .toList()));
        }
        return stack;
    }
}
