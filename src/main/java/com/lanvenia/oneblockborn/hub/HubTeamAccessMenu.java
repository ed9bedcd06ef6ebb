/*
 * Builds and handles a three-row chest screen where a player chooses how others may join a team
 * they are naming: open, request-only, or back to change the name. The item layout is built once,
 * by a static helper called from the constructor, from the team name alone. Clicks are then
 * matched against fixed slot numbers. Each button closes this screen before handing the stored
 * player and team name to HubPortalSelectionHandler, which either creates the island with the
 * chosen TeamJoinMode or reopens the name input.
 */
package com.lanvenia.oneblockborn.hub;

import com.lanvenia.oneblockborn.oneblock.TeamJoinMode;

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

public class HubTeamAccessMenu extends ChestMenu {
    private static final int MENU_ROWS = 3;
    /**
     * MENU_SIZE must equal MENU_ROWS times 9 so that the frame loop covers the whole grid.
     */
    private static final int MENU_SIZE = 27;
    private static final int HEADER_SLOT = 4;
    private static final int OPEN_SLOT = 11;
    private static final int REQUEST_ONLY_SLOT = 15;
    private static final int BACK_SLOT = 22;

    /**
     * The player the screen was opened for; button actions act on this player rather than on the
     * one passed to clicked.
     */
    private final ServerPlayer player;
    private final String teamName;

    public HubTeamAccessMenu(int containerId, Inventory playerInventory, ServerPlayer player, String teamName) {
        // createContainer is static and runs inside the super call because Java forbids touching
        // instance fields before super returns, so the contents depend only on the teamName
        // argument.
        super(MenuType.GENERIC_9x3, containerId, playerInventory, createContainer(teamName), MENU_ROWS);
        this.player = player;
        this.teamName = teamName;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player clickingPlayer) {
        // Only server-side players trigger actions, so the client's handling of the same click
        // does nothing.
        if (!(clickingPlayer instanceof ServerPlayer)) {
            return;
        }

        if (slotId == OPEN_SLOT) {
            // The menu is closed before the handler runs, so whatever the handler opens or builds
            // next happens with this screen already gone.
            clickingPlayer.closeContainer();
            HubPortalSelectionHandler.createTeamIsland(player, teamName, TeamJoinMode.OPEN);
            return;
        }

        if (slotId == REQUEST_ONLY_SLOT) {
            clickingPlayer.closeContainer();
            HubPortalSelectionHandler.createTeamIsland(player, teamName, TeamJoinMode.REQUEST_ONLY);
            return;
        }

        if (slotId == BACK_SLOT) {
            clickingPlayer.closeContainer();
            HubPortalSelectionHandler.openTeamNameInput(player, teamName);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Returning EMPTY makes shift-clicks move nothing in either direction.
        return ItemStack.EMPTY;
    }

    private static Container createContainer(String teamName) {
        SimpleContainer container = new SimpleContainer(MENU_SIZE);
        // The frame must be drawn first, because HEADER_SLOT 4 and BACK_SLOT 22 lie on the top and
        // bottom border rows and the setItem calls below overwrite the panes there.
        fillFrame(container);

        container.setItem(HEADER_SLOT, createMenuItem(
                Items.NAME_TAG.getDefaultInstance(),
                "Team Access",
                ChatFormatting.AQUA,
                "Team: " + teamName,
                "Choose how other players can join."
        ));
        container.setItem(OPEN_SLOT, createMenuItem(
                Items.LIME_DYE.getDefaultInstance(),
                "Open Team",
                ChatFormatting.GREEN,
                "Players can join from the team list.",
                "Best for quick alpha testing."
        ));
        container.setItem(REQUEST_ONLY_SLOT, createMenuItem(
                Items.COPPER_INGOT.getDefaultInstance(),
                "Request Only",
                ChatFormatting.GOLD,
                "Shown as private for now.",
                "Requests will be added later."
        ));
        container.setItem(BACK_SLOT, createMenuItem(
                Items.ARROW.getDefaultInstance(),
                "Back",
                ChatFormatting.WHITE,
                "Change the team name."
        ));
        return container;
    }

    private static void fillFrame(SimpleContainer container) {
        ItemStack border = createMenuItem(
                Items.BLACK_STAINED_GLASS_PANE.getDefaultInstance(),
                " ",
                ChatFormatting.DARK_GRAY
        );
        ItemStack accent = createMenuItem(
                Items.PURPLE_STAINED_GLASS_PANE.getDefaultInstance(),
                " ",
                ChatFormatting.DARK_PURPLE
        );

        // Slots map row by row, so slot 13 gives row 1, column 4 and stays empty, while slot 18
        // gives row 2 and gets a pane; with three rows the interior is slots 10 to 16, which holds
        // OPEN_SLOT 11 and REQUEST_ONLY_SLOT 15.
        for (int slot = 0; slot < MENU_SIZE; slot++) {
            int row = slot / 9;
            int column = slot % 9;
            if (row == 0 || row == MENU_ROWS - 1 || column == 0 || column == 8) {
                // Each border slot gets its own copy, so no two slots share one mutable stack.
                container.setItem(slot, border.copy());
            }
        }

        // Accent panes replace border panes at two slots of the top row and two of the bottom row,
        // so they must follow the loop.
        container.setItem(1, accent.copy());
        container.setItem(7, accent.copy());
        container.setItem(19, accent.copy());
        container.setItem(25, accent.copy());
    }

    private static ItemStack createMenuItem(ItemStack stack, String name, ChatFormatting color,
                                            String... lore) {
        // Modifies and returns the stack passed in; the name takes the given colour and every lore
        // line is gray.
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name).withStyle(color));
        // With no lore arguments the LORE component is left unset, which is how the blank-named
        // frame panes get no lore.
        if (lore.length > 0) {
            stack.set(DataComponents.LORE, new ItemLore(List.of(lore).stream()
                    .<Component>map(line -> Component.literal(line).withStyle(ChatFormatting.GRAY))
                    .toList()));
        }
        return stack;
    }
}
