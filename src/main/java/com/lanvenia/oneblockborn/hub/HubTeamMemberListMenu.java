/*
 * A six-row chest menu lists the island's members in one of three modes: a view-only roster, a
 * kick picker, or an ownership transfer picker. The construction step lays out member heads across
 * the 28 inner slots. The constructor also keeps its own copy of the member list, so a clicked
 * slot's position in MEMBER_SLOTS maps back to a UUID. In KICK mode, a click on a head opens the
 * kick confirmation. In TRANSFER mode, it calls transferOwnership directly. The view-only roster
 * and all other slots ignore clicks, except Back.
 */
package com.lanvenia.oneblockborn.hub;

import com.lanvenia.oneblockborn.oneblock.OneBlockIsland;

import java.util.ArrayList;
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

public class HubTeamMemberListMenu extends ChestMenu {
    /**
     * The mode picks the header title and icon, the head colour and lore, and whether clicking a
     * head does anything.
     */
    public enum Mode {
        MEMBERS("Members"),
        KICK("Kick Member"),
        TRANSFER("Transfer Ownership");

        private final String title;

        Mode(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    private static final int MENU_ROWS = 6;
    private static final int HEADER_SLOT = 4;
    private static final int BACK_SLOT = 49;
    /**
     * Slot 10 is also MEMBER_SLOTS[0], so in the picker modes the empty notice sits where the
     * first head would be.
     */
    private static final int EMPTY_SLOT = 10;
    /**
     * These are rows 1 to 4 and columns 1 to 7 of the 9x6 grid: 4 × 7 = 28 slots inside the frame,
     * in reading order.
     */
    private static final int[] MEMBER_SLOTS = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43};

    private final ServerPlayer player;
    private final Mode mode;
    /**
     * This is taken from island.getMembers() at construction, like the list used to draw the
     * heads. Head i and entry i therefore refer to the same member as long as that call returns
     * the same order both times.
     */
    private final List<UUID> selectableMembers;

    public HubTeamMemberListMenu(int containerId, Inventory playerInventory, ServerPlayer player,
            OneBlockIsland island, Mode mode) {
        // The static builder runs before the fields are set, so it fetches the member list itself.
        super(MenuType.GENERIC_9x6, containerId, playerInventory, createContainer(player, island, mode), MENU_ROWS);
        this.player = player;
        this.mode = mode;
        this.selectableMembers = getSelectableMembers(island);
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player clickingPlayer) {
        if (!(clickingPlayer instanceof ServerPlayer)) {
            return;
        }

        if (slotId == BACK_SLOT) {
            clickingPlayer.closeContainer();
            HubPortalSelectionHandler.openTeamManagementMenu(player);
            return;
        }

        // Slots outside MEMBER_SLOTS give -1. Slots past the list size hold no member. Both are
        // ignored, as are the heads of the view-only MEMBERS list.
        int memberIndex = getMemberIndex(slotId);
        // The slot index maps straight to a list index only because the picker modes use offset 0.
        // The MEMBERS mode, where the owner takes index 0, returns here. An empty list has size 0,
        // so the notice in slot 10, index 0, is also ignored.
        if (mode == Mode.MEMBERS || memberIndex < 0 || memberIndex >= selectableMembers.size()) {
            return;
        }

        UUID memberId = selectableMembers.get(memberIndex);
        // The menu is closed before the handler call, in both picker modes.
        clickingPlayer.closeContainer();

        if (mode == Mode.KICK) {
            HubPortalSelectionHandler.openKickConfirmMenu(player, memberId);
            return;
        }

        if (mode == Mode.TRANSFER) {
            // Transfer acts at once, with no confirmation screen, unlike kicking.
            HubPortalSelectionHandler.transferOwnership(player, memberId);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    private static Container createContainer(ServerPlayer player, OneBlockIsland island, Mode mode) {
        SimpleContainer container = new SimpleContainer(MENU_ROWS * 9);
        List<UUID> visibleMembers = getSelectableMembers(island);

        fillFrame(container);
        // The header icon is an axe for KICK, an emerald for TRANSFER, and a player head for
        // MEMBERS.
        container.setItem(HEADER_SLOT, createMenuItem(
                mode == Mode.KICK ? Items.IRON_AXE.getDefaultInstance()
                        : mode == Mode.TRANSFER ? Items.EMERALD.getDefaultInstance() : Items.PLAYER_HEAD.getDefaultInstance(),
                mode.getTitle(),
                mode == Mode.KICK ? ChatFormatting.GOLD : ChatFormatting.AQUA,
                "Team: " + island.getTeamName()));

        // Only the roster shows the owner. The owner takes the first slot, and the members shift
        // one slot right.
        if (mode == Mode.MEMBERS) {
            container.setItem(MEMBER_SLOTS[0], createMenuItem(
                    Items.GOLDEN_HELMET.getDefaultInstance(),
                    "Owner",
                    ChatFormatting.YELLOW,
                    getPlayerDisplayName(player, island.getOwner())));
        }

        if (visibleMembers.isEmpty()) {
            // In MEMBERS mode slot 10 already holds the owner, so the notice moves to
            // MEMBER_SLOTS[1], which is slot 11.
            container.setItem(mode == Mode.MEMBERS ? MEMBER_SLOTS[1] : EMPTY_SLOT, createMenuItem(
                    Items.GRAY_DYE.getDefaultInstance(),
                    "No Members Available",
                    ChatFormatting.DARK_GRAY,
                    "There are no selectable members for this action."));
        } else {
            int offset = mode == Mode.MEMBERS ? 1 : 0;
            // This caps the heads at the free slots. For example, 30 members in KICK mode show the
            // first 28, and in MEMBERS mode 27 appear after the owner. Clicks only reach indices
            // below 28, so members who are not shown cannot be picked.
            int visibleCount = Math.min(visibleMembers.size(), MEMBER_SLOTS.length - offset);
            for (int i = 0; i < visibleCount; i++) {
                UUID memberId = visibleMembers.get(i);
                container.setItem(MEMBER_SLOTS[i + offset], createMenuItem(
                        Items.PLAYER_HEAD.getDefaultInstance(),
                        getPlayerDisplayName(player, memberId),
                        mode == Mode.KICK ? ChatFormatting.GOLD : ChatFormatting.AQUA,
                        mode == Mode.KICK ? "Click to open kick confirmation."
                                : mode == Mode.TRANSFER ? "Click to transfer ownership." : "Team member."));
            }
        }

        container.setItem(BACK_SLOT, createMenuItem(
                Items.ARROW.getDefaultInstance(),
                "Back",
                ChatFormatting.WHITE,
                "Return to Team Management."));

        return container;
    }

    /**
     * Returns a new ArrayList rather than the island's own collection.
     */
    private static List<UUID> getSelectableMembers(OneBlockIsland island) {
        return new ArrayList<>(island.getMembers());
    }

    private static int getMemberIndex(int slotId) {
        for (int i = 0; i < MEMBER_SLOTS.length; i++) {
            if (MEMBER_SLOTS[i] == slotId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Online players are shown by their profile name. Anyone not found in the server's player list
     * is shown by their UUID string.
     */
    private static String getPlayerDisplayName(ServerPlayer viewer, UUID playerId) {
        ServerPlayer player = viewer.getServer().getPlayerList().getPlayer(playerId);
        return player != null ? player.getGameProfile().getName() : playerId.toString();
    }

    /**
     * This is the same ring layout as the management menu, one row taller. For example, slot 53 is
     * row 5, column 8, so it gets a pane.
     */
    private static void fillFrame(SimpleContainer container) {
        ItemStack border = createMenuItem(
                Items.BLACK_STAINED_GLASS_PANE.getDefaultInstance(),
                " ",
                ChatFormatting.DARK_GRAY);
        ItemStack accent = createMenuItem(
                Items.LIGHT_BLUE_STAINED_GLASS_PANE.getDefaultInstance(),
                " ",
                ChatFormatting.DARK_AQUA);

        for (int slot = 0; slot < MENU_ROWS * 9; slot++) {
            int row = slot / 9;
            int column = slot % 9;
            if (row == 0 || row == MENU_ROWS - 1 || column == 0 || column == 8) {
                container.setItem(slot, border.copy());
            }
        }

        // Slots 46 and 52 are columns 1 and 7 of the bottom row, row 5.
        container.setItem(1, accent.copy());
        container.setItem(7, accent.copy());
        container.setItem(46, accent.copy());
        container.setItem(52, accent.copy());
    }

    /**
     * Changes and returns the given stack. With no lore lines, no LORE component is set.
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
