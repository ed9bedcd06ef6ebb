/*
 * Lists the teams a player can join in a six-row chest screen and joins the team whose slot is
 * clicked. Incoming listings are first filtered to drop the player's current team island, then
 * placed in order into a fixed table of 28 interior slots. The same filtered list is kept, so a
 * clicked slot's position in that table maps back to the listing shown there. A join click closes
 * the screen and passes the listing's team name to HubPortalSelectionHandler.joinTeamIsland, while
 * the back button returns to the portal menu.
 */
package com.lanvenia.oneblockborn.hub;

import com.lanvenia.oneblockborn.oneblock.OneBlockIsland;
import com.lanvenia.oneblockborn.oneblock.OneBlockTeamListing;

import java.util.List;
import java.util.UUID;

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

public class HubTeamListMenu extends ChestMenu {
    private static final int MENU_ROWS = 6;
    private static final int MENU_SIZE = 54;
    private static final int HEADER_SLOT = 4;
    private static final int BACK_SLOT = 49;
    private static final int FIRST_TEAM_SLOT = 10;
    /**
     * The interior of the 6-by-9 grid, rows 1 to 4 and columns 1 to 7, read left to right; a
     * listing's index in the list is its index here, so listing 7 appears at slot 19.
     */
    private static final int[] TEAM_SLOTS = {
            10, 11, 12, 13, 14,
            15, 16, 19, 20, 21,
            22, 23, 24, 25, 28,
            29, 30, 31, 32, 33,
            34, 37, 38, 39, 40,
            41, 42, 43
    };

    private final ServerPlayer player;
    /**
     * Filtered listings in display order; clicks index into this list, so it must match what
     * createContainer placed.
     */
    private final List<OneBlockTeamListing> teams;

    public HubTeamListMenu(int containerId, Inventory playerInventory, ServerPlayer player,
                           List<OneBlockTeamListing> teams, OneBlockIsland currentIsland) {
        // This call and the field assignment filter the same input list in the same way, which
        // keeps the slot positions and the stored list in step.
        super(MenuType.GENERIC_9x6, containerId, playerInventory,
                createContainer(player, filterJoinableTeams(teams, currentIsland)), MENU_ROWS);
        this.player = player;
        this.teams = filterJoinableTeams(teams, currentIsland);
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player clickingPlayer) {
        if (!(clickingPlayer instanceof ServerPlayer)) {
            return;
        }

        if (slotId == BACK_SLOT) {
            clickingPlayer.closeContainer();
            HubPortalSelectionHandler.openPortalMenu(player);
            return;
        }

        int teamIndex = getTeamIndex(slotId);
        // A click outside TEAM_SLOTS, or on an interior slot past the last listing, maps to no
        // team and is ignored; with no teams, the placeholder at slot 22 is TEAM_SLOTS index 10,
        // which is not below a size of 0, so clicking it does nothing.
        if (teamIndex < 0 || teamIndex >= teams.size()) {
            return;
        }

        clickingPlayer.closeContainer();
        // Only the team name is passed on, not the whole listing.
        HubPortalSelectionHandler.joinTeamIsland(player, teams.get(teamIndex).teamName());
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    private static Container createContainer(ServerPlayer player, List<OneBlockTeamListing> teams) {
        SimpleContainer container = new SimpleContainer(MENU_SIZE);
        fillFrame(container);

        container.setItem(HEADER_SLOT, createMenuItem(
                Items.ENDER_EYE.getDefaultInstance(),
                "Join Team",
                ChatFormatting.AQUA,
                "Select an open LanveNia team.",
                "Teams are validated again when clicked."
        ));

        if (teams.isEmpty()) {
            container.setItem(22, createMenuItem(
                    Items.GRAY_DYE.getDefaultInstance(),
                    "No Teams Available",
                    ChatFormatting.DARK_GRAY,
                    "Create a team first or ask another player to make one."
            ));
        } else {
            // At most 28 listings are shown; with 30 teams, the last two get no slot and cannot be
            // clicked from this screen.
            int visibleTeams = Math.min(teams.size(), TEAM_SLOTS.length);
            for (int i = 0; i < visibleTeams; i++) {
                OneBlockTeamListing team = teams.get(i);
                container.setItem(TEAM_SLOTS[i], createMenuItem(
                        Items.COPPER_INGOT.getDefaultInstance(),
                        team.teamName(),
                        ChatFormatting.GOLD,
                        "Owner: " + getPlayerDisplayName(player, team.owner()),
                        "Members: " + team.memberCount(),
                        "Access: " + team.joinMode().getDisplayName(),
                        "Click to join this team."
                ));
            }
        }

        container.setItem(BACK_SLOT, createMenuItem(
                Items.ARROW.getDefaultInstance(),
                "Back",
                ChatFormatting.WHITE,
                "Return to the portal menu."
        ));
        return container;
    }

    private static List<OneBlockTeamListing> filterJoinableTeams(List<OneBlockTeamListing> teams,
                                                                 OneBlockIsland currentIsland) {
        // A player with no island, or with an island that is not team-owned, sees every listing
        // unchanged.
        if (currentIsland == null || !currentIsland.isTeamOwned()) {
            return teams;
        }

        UUID currentIslandId = currentIsland.getIslandId();
        // Drops any listing whose islandId matches the current island, so the current team is not
        // offered; the list returned by toList cannot be modified.
        return teams.stream()
                .filter(team -> !team.islandId().equals(currentIslandId))
                .toList();
    }

    private static int getTeamIndex(int slotId) {
        // A linear search over 28 entries that returns the position rather than the slot number,
        // for example 10 for slot 22.
        for (int i = 0; i < TEAM_SLOTS.length; i++) {
            if (TEAM_SLOTS[i] == slotId) {
                return i;
            }
        }
        return -1;
    }

    private static String getPlayerDisplayName(ServerPlayer viewer, UUID playerId) {
        // Online players show their profile name; an offline owner shows as the UUID string.
        ServerPlayer player = viewer.getServer().getPlayerList().getPlayer(playerId);
        if (player != null) {
            return player.getGameProfile().getName();
        }

        return playerId.toString();
    }

    private static void fillFrame(SimpleContainer container) {
        ItemStack border = createMenuItem(
                Items.BLACK_STAINED_GLASS_PANE.getDefaultInstance(),
                " ",
                ChatFormatting.DARK_GRAY
        );
        ItemStack accent = createMenuItem(
                Items.CYAN_STAINED_GLASS_PANE.getDefaultInstance(),
                " ",
                ChatFormatting.DARK_AQUA
        );

        // Slots in row 0 (0 to 8), row 5 (45 to 53), column 0 and column 8 become border; every
        // other slot is left for TEAM_SLOTS and the placeholder.
        for (int slot = 0; slot < MENU_SIZE; slot++) {
            int row = slot / 9;
            int column = slot % 9;
            if (row == 0 || row == MENU_ROWS - 1 || column == 0 || column == 8) {
                container.setItem(slot, border.copy());
            }
        }

        // Accents at 1, 7, 46 and 52 overwrite border panes; createContainer later overwrites
        // HEADER_SLOT 4 and BACK_SLOT 49 in the same way.
        container.setItem(1, accent.copy());
        container.setItem(7, accent.copy());
        container.setItem(46, accent.copy());
        container.setItem(52, accent.copy());
    }

    private static ItemStack createMenuItem(ItemStack stack, String name, ChatFormatting color,
                                            String... lore) {
        // Modifies and returns the stack passed in; the name takes the given colour, and the four
        // lore lines of a team entry are each gray.
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name).withStyle(color));
        if (lore.length > 0) {
            stack.set(DataComponents.LORE, new ItemLore(List.of(lore).stream()
                    .<Component>map(line -> Component.literal(line).withStyle(ChatFormatting.GRAY))
                    .toList()));
        }
        return stack;
    }
}
