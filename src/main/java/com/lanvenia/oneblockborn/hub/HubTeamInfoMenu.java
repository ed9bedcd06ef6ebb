/*
 * Displays a read-only three-row summary of one OneBlockIsland team: name, owner, member count,
 * join mode, OneBlock position and broken-block count, plus a back button. All values are read
 * from the island once, while the constructor builds the container, so the screen does not update
 * if the island changes while it is open. The only click that does anything is the back slot. It
 * closes this screen and asks HubPortalSelectionHandler to reopen team management for the stored
 * player.
 */
package com.lanvenia.oneblockborn.hub;

import com.lanvenia.oneblockborn.oneblock.OneBlockIsland;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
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

public class HubTeamInfoMenu extends ChestMenu {
    private static final int MENU_ROWS = 3;
    private static final int HEADER_SLOT = 4;
    private static final int BACK_SLOT = 26;

    /**
     * Kept only for the back button; the island itself is not stored.
     */
    private final ServerPlayer player;

    public HubTeamInfoMenu(int containerId, Inventory playerInventory, ServerPlayer player,
                           OneBlockIsland island) {
        // The island is read only here, inside the super call, because the container has to be
        // passed to the superclass constructor before any field can be set.
        super(MenuType.GENERIC_9x3, containerId, playerInventory, createContainer(player, island), MENU_ROWS);
        this.player = player;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player clickingPlayer) {
        if (!(clickingPlayer instanceof ServerPlayer)) {
            return;
        }

        if (slotId == BACK_SLOT) {
            clickingPlayer.closeContainer();
            HubPortalSelectionHandler.openTeamManagementMenu(player);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    private static Container createContainer(ServerPlayer player, OneBlockIsland island) {
        SimpleContainer container = new SimpleContainer(MENU_ROWS * 9);
        BlockPos oneBlockPos = island.getOneBlockPos();

        fillFrame(container);
        // The header sits on the top border row and replaces the pane at slot 4, so fillFrame must
        // run first.
        container.setItem(HEADER_SLOT, createMenuItem(
                Items.RECOVERY_COMPASS.getDefaultInstance(),
                "Team Overview",
                ChatFormatting.AQUA,
                island.getTeamName()
        ));
        // Slots 10 to 15 fill the interior row from left to right; slot 16, the last interior
        // slot, stays empty.
        container.setItem(10, createMenuItem(
                Items.NAME_TAG.getDefaultInstance(),
                "Team Name",
                ChatFormatting.GOLD,
                island.getTeamName()
        ));
        container.setItem(11, createMenuItem(
                Items.GOLDEN_HELMET.getDefaultInstance(),
                "Owner",
                ChatFormatting.YELLOW,
                getPlayerDisplayName(player, island.getOwner())
        ));
        // Shows only a count, the size of the island's member collection, not the names.
        container.setItem(12, createMenuItem(
                Items.PLAYER_HEAD.getDefaultInstance(),
                "Members",
                ChatFormatting.AQUA,
                String.valueOf(island.getMembers().size())
        ));
        container.setItem(13, createMenuItem(
                Items.COPPER_INGOT.getDefaultInstance(),
                "Access",
                ChatFormatting.GOLD,
                island.getTeamJoinMode().getDisplayName()
        ));
        container.setItem(14, createMenuItem(
                Items.GRASS_BLOCK.getDefaultInstance(),
                "OneBlock",
                ChatFormatting.GREEN,
                formatBlockPos(oneBlockPos)
        ));
        container.setItem(15, createMenuItem(
                Items.DIAMOND_PICKAXE.getDefaultInstance(),
                "Broken Blocks",
                ChatFormatting.LIGHT_PURPLE,
                String.valueOf(island.getBrokenBlocks())
        ));
        // BACK_SLOT 26 is the bottom-right corner; it replaces a border pane next to the accent at
        // 25.
        container.setItem(BACK_SLOT, createMenuItem(
                Items.ARROW.getDefaultInstance(),
                "Back",
                ChatFormatting.WHITE,
                "Return to Team Management."
        ));
        return container;
    }

    private static String getPlayerDisplayName(ServerPlayer viewer, UUID playerId) {
        // Online players show their profile name; anyone offline shows as the UUID string.
        ServerPlayer player = viewer.getServer().getPlayerList().getPlayer(playerId);
        return player != null ? player.getGameProfile().getName() : playerId.toString();
    }

    private static String formatBlockPos(BlockPos pos) {
        // Joins the three coordinates with commas, so a OneBlock at x 0, y 64, z -12 shows as "0,
        // 64, -12".
        return pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
    }

    private static void fillFrame(SimpleContainer container) {
        ItemStack border = createMenuItem(
                Items.BLACK_STAINED_GLASS_PANE.getDefaultInstance(),
                " ",
                ChatFormatting.DARK_GRAY
        );
        ItemStack accent = createMenuItem(
                Items.BLUE_STAINED_GLASS_PANE.getDefaultInstance(),
                " ",
                ChatFormatting.DARK_BLUE
        );

        for (int slot = 0; slot < MENU_ROWS * 9; slot++) {
            int row = slot / 9;
            int column = slot % 9;
            // With three rows the frame covers slots 0 to 8, 9, 17 and 18 to 26, which leaves 10
            // to 16 for the detail items.
            if (row == 0 || row == MENU_ROWS - 1 || column == 0 || column == 8) {
                container.setItem(slot, border.copy());
            }
        }

        // Accent panes at 1, 7, 19 and 25 overwrite border panes, so they must follow the loop.
        container.setItem(1, accent.copy());
        container.setItem(7, accent.copy());
        container.setItem(19, accent.copy());
        container.setItem(25, accent.copy());
    }

    private static ItemStack createMenuItem(ItemStack stack, String name, ChatFormatting color,
                                            String... lore) {
        // Modifies and returns the stack passed in; lore is added only when at least one line is
        // given, and each line is gray.
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name).withStyle(color));
        if (lore.length > 0) {
            stack.set(DataComponents.LORE, new ItemLore(List.of(lore).stream()
                    .<Component>map(line -> Component.literal(line).withStyle(ChatFormatting.GRAY))
                    .toList()));
        }
        return stack;
    }
}
