/*
 * Shows the hub's team chooser as a 5-row chest-style menu that takes no items. The player's team
 * state is read once, when the menu is built, from OneBlockManager: it decides the look of the
 * manage button and whether a click on it acts. Clicks on the four action slots close the menu.
 * Three of them then hand the player to HubPortalSelectionHandler, and the cancel slot closes it
 * without anything else. No click or shift-click moves any stack, because clicked never calls the
 * parent and quickMoveStack always returns EMPTY.
 */
package com.lanvenia.oneblockborn.hub;

import com.lanvenia.oneblockborn.oneblock.OneBlockIsland;
import com.lanvenia.oneblockborn.oneblock.OneBlockManager;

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

public class HubPortalMenu extends ChestMenu {

    private static final int MENU_ROWS = 5;
    private static final int MENU_SIZE = 9 * MENU_ROWS;

    /**
     * Slot indices are row * 9 + column. Create sits at row 2, column 2, join and manage at row 2,
     * columns 6 and 7, and cancel at row 4, column 4, replacing a border pane. The header replaces
     * the top-centre border pane.
     */
    private static final int HEADER_SLOT = 4;
    private static final int CREATE_TEAM_SLOT = 20;
    private static final int JOIN_TEAM_SLOT = 24;
    private static final int MANAGE_TEAM_SLOT = 25;
    private static final int CANCEL_SLOT = 40;

    private final ServerPlayer player;
    private final boolean teamMember;

    /**
     * The container is built in a static method because it must exist before super runs. The team
     * flag is therefore computed there and again here from the same lookup, and both stay fixed
     * for the life of the menu.
     */
    public HubPortalMenu(int containerId, Inventory playerInventory, ServerPlayer player) {
        super(MenuType.GENERIC_9x5, containerId, playerInventory, createContainer(player), MENU_ROWS);
        this.player = player;

        OneBlockIsland island = OneBlockManager.getIslandForPlayer(player.getUUID());
        teamMember = island != null && island.isTeamOwned();
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player clickingPlayer) {
        // Ignoring non-server players keeps the client copy from acting, and the handlers receive
        // the stored server player. Any slot not listed, including border panes, is accepted and
        // ignored.
        if (!(clickingPlayer instanceof ServerPlayer)) {
            return;
        }

        if (slotId == CREATE_TEAM_SLOT) {
            clickingPlayer.closeContainer();
            HubPortalSelectionHandler.openTeamNameInput(player);
            return;
        }

        if (slotId == JOIN_TEAM_SLOT) {
            clickingPlayer.closeContainer();
            HubPortalSelectionHandler.openTeamListMenu(player);
            return;
        }

        // The button shows for everyone, but it acts only for team members, matching the grey dye
        // shown to others.
        if (teamMember && slotId == MANAGE_TEAM_SLOT) {
            clickingPlayer.closeContainer();
            HubPortalSelectionHandler.openTeamManagementMenu(player);
            return;
        }

        if (slotId == CANCEL_SLOT) {
            clickingPlayer.closeContainer();
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    private static Container createContainer(ServerPlayer player) {
        SimpleContainer container = new SimpleContainer(MENU_SIZE);
        OneBlockIsland island = OneBlockManager.getIslandForPlayer(player.getUUID());
        boolean teamMember = island != null && island.isTeamOwned();

        fillFrame(container);

        container.setItem(HEADER_SLOT, createMenuItem(
                Items.RECOVERY_COMPASS.getDefaultInstance(),
                "LanveNia Portal",
                ChatFormatting.AQUA,
                "Choose your team path.",
                "All actions are validated by the server."
        ));

        container.setItem(CREATE_TEAM_SLOT, createMenuItem(
                Items.NAME_TAG.getDefaultInstance(),
                "Create Team",
                ChatFormatting.GOLD,
                "Name a new team island.",
                "Then choose Open or Request Only."
        ));

        container.setItem(JOIN_TEAM_SLOT, createMenuItem(
                Items.ENDER_EYE.getDefaultInstance(),
                "Join Team",
                ChatFormatting.AQUA,
                "Browse open team islands."
        ));

        container.setItem(MANAGE_TEAM_SLOT, createMenuItem(
                teamMember ? Items.COMPASS.getDefaultInstance() : Items.GRAY_DYE.getDefaultInstance(),
                "Team Info / Manage",
                teamMember ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.DARK_GRAY,
                teamMember ? "Open your team management panel." : "Join or create a team first."
        ));

        container.setItem(CANCEL_SLOT, createMenuItem(
                Items.BARRIER.getDefaultInstance(),
                "Cancel",
                ChatFormatting.WHITE,
                "Close this menu and stay in the Hub."
        ));

        return container;
    }

    /**
     * Slots on row 0, row 4, column 0 or column 8 get a border pane. Accents then overwrite
     * positions 1, 7, 37 and 43, which sit one step inward from each corner. Each slot gets its
     * own copy, so the stacks are not shared.
     */
    private static void fillFrame(SimpleContainer container) {
        ItemStack border = createMenuItem(Items.BLACK_STAINED_GLASS_PANE.getDefaultInstance(), " ", ChatFormatting.DARK_GRAY);
        ItemStack accent = createMenuItem(Items.PURPLE_STAINED_GLASS_PANE.getDefaultInstance(), " ", ChatFormatting.DARK_PURPLE);

        for (int slot = 0; slot < MENU_SIZE; slot++) {
            int row = slot / 9;
            int column = slot % 9;
            if (row == 0 || row == MENU_ROWS - 1 || column == 0 || column == 8) {
                container.setItem(slot, border.copy());
            }
        }

        container.setItem(1, accent.copy());
        container.setItem(7, accent.copy());
        container.setItem(37, accent.copy());
        container.setItem(43, accent.copy());
    }

    /**
     * This sets components on the stack that is passed in and returns that same stack. Callers
     * pass fresh default instances for that reason. Lore is added only when lines are given, each
     * in grey.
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
