/*
 * Shows a three-row confirmation screen before one of two team changes, kicking a member or
 * disbanding the team, and runs the chosen Action only when the confirm slot is clicked. The
 * warning text is built once at construction from the action and the target's name, which is
 * looked up among online players. Cancel returns to the team management screen. Confirm closes
 * this screen and calls HubPortalSelectionHandler.kickMember or disbandTeam with the stored
 * player.
 */
package com.lanvenia.oneblockborn.hub;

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

public class HubTeamConfirmMenu extends ChestMenu {
    private static final int MENU_ROWS = 3;
    private static final int CANCEL_SLOT = 11;
    private static final int WARNING_SLOT = 13;
    private static final int CONFIRM_SLOT = 15;

    private final ServerPlayer player;
    private final Action action;
    /**
     * The player being kicked may be null; the warning then shows "Unknown", and confirming a kick
     * only closes the screen.
     */
    private final UUID targetId;

    public HubTeamConfirmMenu(int containerId, Inventory playerInventory, ServerPlayer player, Action action,
                              UUID targetId) {
        super(MenuType.GENERIC_9x3, containerId, playerInventory, createContainer(player, action, targetId), MENU_ROWS);
        this.player = player;
        this.action = action;
        this.targetId = targetId;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player clickingPlayer) {
        if (!(clickingPlayer instanceof ServerPlayer)) {
            return;
        }

        if (slotId == CANCEL_SLOT) {
            clickingPlayer.closeContainer();
            HubPortalSelectionHandler.openTeamManagementMenu(player);
            return;
        }

        // Every slot except the confirm slot stops here, so the screen stays open.
        if (slotId != CONFIRM_SLOT) {
            return;
        }

        // The screen closes on confirm even when no action follows, as with KICK_MEMBER and a null
        // target.
        clickingPlayer.closeContainer();
        if (action == Action.KICK_MEMBER && targetId != null) {
            HubPortalSelectionHandler.kickMember(player, targetId);
        } else if (action == Action.DISBAND_TEAM) {
            HubPortalSelectionHandler.disbandTeam(player);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    private static Container createContainer(ServerPlayer player, Action action, UUID targetId) {
        SimpleContainer container = new SimpleContainer(MENU_ROWS * 9);
        // Any action other than DISBAND_TEAM is shown as a kick, for example "Kick: " followed by
        // the target's profile name.
        String warning = action == Action.DISBAND_TEAM
                ? "Disband Team?"
                : "Kick: " + getPlayerDisplayName(player, targetId);

        // The frame is drawn before the buttons; slots 11, 13 and 15 sit in the interior row (10
        // to 16), so they replace no panes.
        fillFrame(container);
        container.setItem(CANCEL_SLOT, createMenuItem(
                Items.GREEN_CONCRETE.getDefaultInstance(),
                "Cancel",
                ChatFormatting.GREEN,
                "Return to Team Management."
        ));
        container.setItem(WARNING_SLOT, createMenuItem(
                Items.YELLOW_CONCRETE.getDefaultInstance(),
                warning,
                ChatFormatting.YELLOW,
                "This action changes team membership."
        ));
        container.setItem(CONFIRM_SLOT, createMenuItem(
                Items.RED_CONCRETE.getDefaultInstance(),
                "Confirm",
                ChatFormatting.RED,
                "Dangerous action. Click only if intended."
        ));
        return container;
    }

    private static String getPlayerDisplayName(ServerPlayer viewer, UUID playerId) {
        if (playerId == null) {
            return "Unknown";
        }

        // Only online players are found; an offline target falls back to the raw UUID text.
        ServerPlayer player = viewer.getServer().getPlayerList().getPlayer(playerId);
        return player != null ? player.getGameProfile().getName() : playerId.toString();
    }

    private static void fillFrame(SimpleContainer container) {
        ItemStack border = createMenuItem(
                Items.BLACK_STAINED_GLASS_PANE.getDefaultInstance(),
                " ",
                ChatFormatting.DARK_GRAY
        );

        // Slot 9 gives row 1, column 0 and becomes border; slot 12 gives row 1, column 3 and stays
        // empty.
        for (int slot = 0; slot < MENU_ROWS * 9; slot++) {
            int row = slot / 9;
            int column = slot % 9;
            if (row == 0 || row == MENU_ROWS - 1 || column == 0 || column == 8) {
                container.setItem(slot, border.copy());
            }
        }
    }

    private static ItemStack createMenuItem(ItemStack stack, String name, ChatFormatting color,
                                            String... lore) {
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name).withStyle(color));
        // Lore is set only when lines are given, so the frame panes carry just the blank name.
        if (lore.length > 0) {
            stack.set(DataComponents.LORE, new ItemLore(List.of(lore).stream()
                    .<Component>map(line -> Component.literal(line).withStyle(ChatFormatting.GRAY))
                    .toList()));
        }
        return stack;
    }

    /**
     * The two operations the confirm button can dispatch.
     */
    public enum Action {
        KICK_MEMBER,
        DISBAND_TEAM
    }
}
