/*
 * Handles the hub portal and team-management flows for one server player: it opens the portal and
 * team menus and carries out team actions. Every menu that actually opens is preceded by
 * moveToSafeMenuPosition, which puts the player at hub spawn with motion and fall distance
 * cleared. The menu is then opened through a SimpleMenuProvider whose factory builds the menu
 * around the captured ServerPlayer. Action methods read the player's current island from
 * OneBlockManager and send a chat message for each refusal. They then call the matching
 * OneBlockManager mutation, save progress and teleport whichever affected players are online. Solo
 * start, team creation and team joining also pass a per-player cooldown held in a static map
 * shared by every call.
 */
package com.lanvenia.oneblockborn.hub;

import com.lanvenia.oneblockborn.OneBlockBorne;
import com.lanvenia.oneblockborn.oneblock.IslandTeleporter;
import com.lanvenia.oneblockborn.oneblock.OneBlockIsland;
import com.lanvenia.oneblockborn.oneblock.OneBlockManager;
import com.lanvenia.oneblockborn.oneblock.TeamJoinMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.phys.Vec3;

public class HubPortalSelectionHandler {
    /**
     * Minimum gap between accepted cooldown-gated actions. With an action at t=1000, a click at
     * t=1500 is refused (500 < 750), while one at t=1750 is accepted because 750 is not less than
     * 750.
     */
    private static final long MENU_ACTION_COOLDOWN_MS = 750;
    /**
     * Last accepted action time per player UUID. This class only writes and overwrites entries; it
     * never removes them.
     */
    private static final Map<UUID, Long> MENU_ACTION_COOLDOWNS = new HashMap<>();

    /**
     * A player who already has an island never sees the portal menu. They are teleported to that
     * island instead, and a failed teleport only produces a hint message with no menu as fallback.
     */
    public static void openPortalSelectionMenu(ServerPlayer player) {
        OneBlockIsland island = OneBlockManager.getIslandForPlayer(player.getUUID());
        if (island != null) {
            if (!IslandTeleporter.teleportToIsland(player, island)) {
                player.sendSystemMessage(Component.literal("Could not teleport to your island yet. Try /lanvenia island teleport."));
            }
            return;
        }

        openPortalMenu(player);
    }

    /**
     * The menu factory ignores its own player argument and builds HubPortalMenu with the captured
     * player. The move to hub spawn happens before the menu opens.
     */
    public static void openPortalMenu(ServerPlayer player) {
        moveToSafeMenuPosition(player);
        player.openMenu(new SimpleMenuProvider(
            (id, inventory, buttonPlayer) -> new HubPortalMenu(id, inventory, player),
            Component.literal("LanveNia Portal")
        ));
    }

    /**
     * Starts the team-name input with an empty current name.
     */
    public static void openTeamNameInput(ServerPlayer player) {
        openTeamNameInput(player, "");
    }

    public static void openTeamNameInput(ServerPlayer player, String currentName) {
        moveToSafeMenuPosition(player);
        player.openMenu(new SimpleMenuProvider(
            (id, inventory, buttonPlayer) -> new HubTeamNameInputMenu(id, inventory, player, currentName),
            Component.literal("Create Team")
        ));
    }

    /**
     * Unlike the team-specific menus, this one opens with no island or ownership check; the given
     * team name goes straight into the menu.
     */
    public static void openTeamAccessMenu(ServerPlayer player, String teamName) {
        moveToSafeMenuPosition(player);
        player.openMenu(new SimpleMenuProvider(
            (id, inventory, buttonPlayer) -> new HubTeamAccessMenu(id, inventory, player, teamName),
            Component.literal("Team Access")
        ));
    }

    /**
     * The current island is looked up before the move, and it may be null for players with no
     * island. getJoinableTeams is called inside the factory, so the list reflects the moment the
     * menu is built.
     */
    public static void openTeamListMenu(ServerPlayer player) {
        OneBlockIsland currentIsland = OneBlockManager.getIslandForPlayer(player.getUUID());
        moveToSafeMenuPosition(player);
        player.openMenu(new SimpleMenuProvider(
            (id, inventory, buttonPlayer) -> new HubTeamListMenu(
                id,
                inventory,
                player,
                OneBlockManager.getJoinableTeams(),
                currentIsland
            ),
            Component.literal("Join Team")
        ));
    }

    /**
     * Any member of a team island may open this, not only the owner. Many failure paths elsewhere
     * fall back here, and for a player with no team this ends in the chat message with no menu.
     */
    public static void openTeamManagementMenu(ServerPlayer player) {
        OneBlockIsland island = OneBlockManager.getIslandForPlayer(player.getUUID());
        if (island == null || !island.isTeamOwned()) {
            player.sendSystemMessage(Component.literal("You are not on a team island."));
            return;
        }

        moveToSafeMenuPosition(player);
        player.openMenu(new SimpleMenuProvider(
            (id, inventory, buttonPlayer) -> new HubTeamManagementMenu(id, inventory, player, island),
            Component.literal("Team Management")
        ));
    }

    /**
     * Uses the same guard as the management menu, so solo-island players and players without an
     * island get only the chat message.
     */
    public static void openTeamInfoMenu(ServerPlayer player) {
        OneBlockIsland island = OneBlockManager.getIslandForPlayer(player.getUUID());
        if (island == null || !island.isTeamOwned()) {
            player.sendSystemMessage(Component.literal("You are not on a team island."));
            return;
        }

        moveToSafeMenuPosition(player);
        player.openMenu(new SimpleMenuProvider(
            (id, inventory, buttonPlayer) -> new HubTeamInfoMenu(id, inventory, player, island),
            Component.literal("Team Info")
        ));
    }

    /**
     * The three member-list entry points differ only in mode. The owner check for KICK and
     * TRANSFER lives in openTeamMemberListMenu, not in these wrappers.
     */
    public static void openTeamMembersMenu(ServerPlayer player) {
        openTeamMemberListMenu(player, HubTeamMemberListMenu.Mode.MEMBERS);
    }

    public static void openKickMemberMenu(ServerPlayer player) {
        openTeamMemberListMenu(player, HubTeamMemberListMenu.Mode.KICK);
    }

    public static void openTransferOwnershipMenu(ServerPlayer player) {
        openTeamMemberListMenu(player, HubTeamMemberListMenu.Mode.TRANSFER);
    }

    /**
     * Checks team membership and ownership separately so each refusal gets its own message. The
     * menu is prefilled with the island's current team name.
     */
    public static void openTeamRenameInput(ServerPlayer player) {
        OneBlockIsland island = OneBlockManager.getIslandForPlayer(player.getUUID());
        if (island == null || !island.isTeamOwned()) {
            player.sendSystemMessage(Component.literal("You are not on a team island."));
            return;
        }
        if (!island.isOwner(player.getUUID())) {
            player.sendSystemMessage(Component.literal("Only the team owner can rename the team."));
            return;
        }

        moveToSafeMenuPosition(player);
        player.openMenu(new SimpleMenuProvider(
            (id, inventory, buttonPlayer) -> new HubTeamRenameMenu(id, inventory, player, island.getTeamName()),
            Component.literal("Rename Team")
        ));
    }

    /**
     * All four conditions must hold before the confirm screen opens; on any failure the player is
     * sent back to the management menu. kickMember repeats the owner and member checks when the
     * confirmation is acted on.
     */
    public static void openKickConfirmMenu(ServerPlayer player, UUID targetId) {
        OneBlockIsland island = OneBlockManager.getIslandForPlayer(player.getUUID());
        if (island == null || !island.isTeamOwned() || !island.isOwner(player.getUUID()) || !island.isMember(targetId)) {
            player.sendSystemMessage(Component.literal("That member cannot be kicked."));
            openTeamManagementMenu(player);
            return;
        }

        moveToSafeMenuPosition(player);
        player.openMenu(new SimpleMenuProvider(
            (id, inventory, buttonPlayer) -> new HubTeamConfirmMenu(
                id,
                inventory,
                player,
                HubTeamConfirmMenu.Action.KICK_MEMBER,
                targetId
            ),
            Component.literal("Confirm Kick")
        ));
    }

    /**
     * The disband confirmation carries a null target because the action applies to the whole
     * island.
     */
    public static void openDisbandConfirmMenu(ServerPlayer player) {
        OneBlockIsland island = OneBlockManager.getIslandForPlayer(player.getUUID());
        if (island == null || !island.isTeamOwned() || !island.isOwner(player.getUUID())) {
            player.sendSystemMessage(Component.literal("Only the team owner can disband the team."));
            openTeamManagementMenu(player);
            return;
        }

        moveToSafeMenuPosition(player);
        player.openMenu(new SimpleMenuProvider(
            (id, inventory, buttonPlayer) -> new HubTeamConfirmMenu(
                id,
                inventory,
                player,
                HubTeamConfirmMenu.Action.DISBAND_TEAM,
                null
            ),
            Component.literal("Confirm Disband")
        ));
    }

    /**
     * The cooldown timestamp is recorded before the teleport is tried, so a failed teleport still
     * blocks another attempt for 750 ms.
     */
    public static boolean startSoloIsland(ServerPlayer player) {
        if (!canUseMenuAction(player)) {
            return false;
        }

        if (!IslandTeleporter.teleportToSoloIsland(player)) {
            player.sendSystemMessage(Component.literal("Could not teleport to your solo island yet. Try /lanvenia island teleport."));
            return false;
        }

        return true;
    }

    /**
     * Creation without an explicit mode defaults to TeamJoinMode.OPEN.
     */
    public static boolean createTeamIsland(ServerPlayer player, String teamName) {
        return createTeamIsland(player, teamName, TeamJoinMode.OPEN);
    }

    /**
     * Checks run in this order: cooldown, blank name, existing team, name format, name
     * availability. Because the cooldown is stamped first, any later rejection still starts the
     * 750 ms wait. A player on a solo island passes the team check, since only team-owned islands
     * block creation.
     */
    public static boolean createTeamIsland(ServerPlayer player, String teamName, TeamJoinMode joinMode) {
        if (!canUseMenuAction(player)) {
            return false;
        }

        if (teamName == null || teamName.isBlank()) {
            player.sendSystemMessage(Component.literal("Enter a team name."));
            return false;
        }

        OneBlockIsland currentIsland = OneBlockManager.getIslandForPlayer(player.getUUID());
        if (currentIsland != null && currentIsland.isTeamOwned()) {
            player.sendSystemMessage(Component.literal("You are already on a team island."));
            return false;
        }

        if (!OneBlockManager.isTeamNameValid(teamName)) {
            player.sendSystemMessage(Component.literal(
                "Team names must be 3-24 characters and may only use letters, numbers, spaces, underscores, and hyphens."
            ));
            return false;
        }

        if (!OneBlockManager.isTeamNameAvailable(teamName)) {
            player.sendSystemMessage(Component.literal("That team name is already taken."));
            return false;
        }

        // A null result is the only creation failure this method detects after its own checks
        // pass.
        OneBlockIsland createdIsland = OneBlockManager.createTeamIslandForPlayer(player.getUUID(), teamName, joinMode);
        if (createdIsland == null) {
            player.sendSystemMessage(Component.literal("Could not create a team island."));
            return false;
        }
        // Progress is saved right after creation and before the teleport, so the new team is
        // stored even if the teleport below fails.
        OneBlockManager.saveProgressNow(player.getServer());
        OneBlockBorne.LOGGER.info(
            "Team created: {} owner={} island={} pos={}",
            createdIsland.getTeamName(),
            player.getUUID(),
            createdIsland.getIslandId(),
            createdIsland.getOneBlockPos()
        );

        // A failed teleport still returns true because the team island already exists and has been
        // saved. The success message and second save only happen after a successful teleport.
        if (!IslandTeleporter.teleportToIsland(player, createdIsland)) {
            player.sendSystemMessage(Component.literal("Team island was created, but teleport failed."));
            return true;
        }
        OneBlockManager.saveProgressNow(player.getServer());
        player.sendSystemMessage(Component.literal(
            "Team island \"" + createdIsland.getTeamName() + "\" created ("
                + createdIsland.getTeamJoinMode().getDisplayName() + ")."
        ));

        return true;
    }

    /**
     * Every rejection after the cooldown reopens the team list, so the player lands back on the
     * selection screen. A rejection by the cooldown itself just returns false silently.
     */
    public static boolean joinTeamIsland(ServerPlayer player, String teamName) {
        if (!canUseMenuAction(player)) {
            return false;
        }

        if (teamName == null || teamName.isBlank()) {
            player.sendSystemMessage(Component.literal("Select a team to join."));
            openTeamListMenu(player);
            return false;
        }

        // The chat message shows the trimmed name, while the lookup receives the name as typed.
        OneBlockIsland targetIsland = OneBlockManager.getTeamByName(teamName);
        if (targetIsland == null) {
            player.sendSystemMessage(Component.literal("No team island named \"" + teamName.trim() + "\" was found."));
            openTeamListMenu(player);
            return false;
        }

        // A team that is not open admits only players for whom canAccessIsland is true; everyone
        // else is refused here.
        if (!targetIsland.getTeamJoinMode().isOpen() && !targetIsland.canAccessIsland(player.getUUID())) {
            player.sendSystemMessage(Component.literal("That team only accepts requests. Team requests are coming later."));
            openTeamListMenu(player);
            return false;
        }

        OneBlockIsland currentIsland = OneBlockManager.getIslandForPlayer(player.getUUID());
        // A player already on the same team as the target is not refused. They continue to
        // joinTeamByName and are teleported there.
        if (currentIsland != null && currentIsland.isTeamOwned()
                && !currentIsland.getIslandId().equals(targetIsland.getIslandId())) {
            player.sendSystemMessage(Component.literal("You are already on another team island."));
            openTeamListMenu(player);
            return false;
        }

        OneBlockIsland joinedIsland = OneBlockManager.joinTeamByName(player.getUUID(), teamName);
        if (joinedIsland == null) {
            player.sendSystemMessage(Component.literal("Could not join that team island."));
            openTeamListMenu(player);
            return false;
        }
        // Membership is saved before the teleport. Unlike creation, a failed teleport makes this
        // method return false even though the join has already been stored.
        OneBlockManager.saveProgressNow(player.getServer());
        OneBlockBorne.LOGGER.info(
            "Team joined: {} player={} island={}",
            joinedIsland.getTeamName(),
            player.getUUID(),
            joinedIsland.getIslandId()
        );

        if (!IslandTeleporter.teleportToIsland(player, joinedIsland)) {
            player.sendSystemMessage(Component.literal("Joined team island, but teleport failed."));
            return false;
        }
        OneBlockManager.saveProgressNow(player.getServer());

        player.sendSystemMessage(Component.literal("Joined team island \"" + joinedIsland.getTeamName() + "\"."));
        return true;
    }

    /**
     * Prints a chat summary instead of opening a menu. The owner sees owner command hints and
     * everyone else sees the leave command.
     */
    public static void showTeamManagementInfo(ServerPlayer player) {
        OneBlockIsland island = OneBlockManager.getIslandForPlayer(player.getUUID());
        if (island == null || !island.isTeamOwned()) {
            player.sendSystemMessage(Component.literal("You are not on a team island."));
            return;
        }

        player.sendSystemMessage(Component.literal("Team: " + island.getTeamName()));
        player.sendSystemMessage(Component.literal("Members: " + island.getMembers().size()));
        player.sendSystemMessage(Component.literal("Use /lanvenia team info for full details."));

        if (island.isOwner(player.getUUID())) {
            player.sendSystemMessage(Component.literal("Owner commands: /lanvenia team kick <player>, /lanvenia team rename <name>, /lanvenia team transfer <player>, /lanvenia team disband"));
        } else {
            player.sendSystemMessage(Component.literal("Member command: /lanvenia team leave"));
        }
    }

    /**
     * Rename is not cooldown-gated. Ownership, format and availability are checked before
     * OneBlockManager.renameTeamIsland is called.
     */
    public static boolean renameTeam(ServerPlayer player, String teamName) {
        OneBlockIsland island = OneBlockManager.getIslandForPlayer(player.getUUID());
        if (island == null || !island.isTeamOwned() || !island.isOwner(player.getUUID())) {
            player.sendSystemMessage(Component.literal("Only the team owner can rename the team."));
            return false;
        }

        if (!OneBlockManager.isTeamNameValid(teamName)) {
            player.sendSystemMessage(Component.literal(
                "Team names must be 3-24 characters and may only use letters, numbers, spaces, underscores, and hyphens."
            ));
            return false;
        }

        // The availability check is skipped when the trimmed new name equals the current name
        // ignoring case. For example, "Red Foxes" can become "red foxes" without being rejected as
        // taken.
        if (!island.getTeamName().equalsIgnoreCase(teamName.trim()) && !OneBlockManager.isTeamNameAvailable(teamName)) {
            player.sendSystemMessage(Component.literal("That team name is already taken."));
            return false;
        }

        if (!OneBlockManager.renameTeamIsland(player.getUUID(), teamName)) {
            player.sendSystemMessage(Component.literal("Could not rename the team."));
            return false;
        }

        OneBlockManager.saveProgressNow(player.getServer());
        player.sendSystemMessage(Component.literal("Team renamed to \"" + teamName.trim() + "\"."));
        openTeamManagementMenu(player);
        return true;
    }

    /**
     * Owner and membership checks repeat here because this can be reached without going through
     * the confirm menu's checks.
     */
    public static boolean kickMember(ServerPlayer player, UUID targetId) {
        OneBlockIsland island = OneBlockManager.getIslandForPlayer(player.getUUID());
        if (island == null || !island.isTeamOwned() || !island.isOwner(player.getUUID())) {
            player.sendSystemMessage(Component.literal("Only the team owner can kick members."));
            return false;
        }

        if (!island.isMember(targetId)) {
            player.sendSystemMessage(Component.literal("That player is not a team member."));
            return false;
        }

        if (!OneBlockManager.kickTeamMember(player.getUUID(), targetId)) {
            player.sendSystemMessage(Component.literal("Could not kick that member."));
            return false;
        }

        OneBlockManager.saveProgressNow(player.getServer());
        // Only an online target is moved to their solo island and told why. An offline target gets
        // no teleport or message from this method.
        ServerPlayer targetPlayer = player.getServer().getPlayerList().getPlayer(targetId);
        if (targetPlayer != null) {
            teleportToSoloIsland(targetPlayer, "You were kicked from team \"" + island.getTeamName() + "\".");
        }

        player.sendSystemMessage(Component.literal("Member kicked from team \"" + island.getTeamName() + "\"."));
        openTeamManagementMenu(player);
        return true;
    }

    /**
     * The owner is refused and sent to the management menu, because ownership must be given up
     * through disband.
     */
    public static boolean leaveTeam(ServerPlayer player) {
        OneBlockIsland island = OneBlockManager.getIslandForPlayer(player.getUUID());
        if (island == null || !island.isTeamOwned()) {
            player.sendSystemMessage(Component.literal("You are not on a team island."));
            return false;
        }

        if (island.isOwner(player.getUUID())) {
            player.sendSystemMessage(Component.literal("Owners must disband the team instead of leaving."));
            openTeamManagementMenu(player);
            return false;
        }

        if (!OneBlockManager.leaveTeamIsland(player.getUUID())) {
            player.sendSystemMessage(Component.literal("Could not leave the team island."));
            return false;
        }

        OneBlockManager.saveProgressNow(player.getServer());
        // The leave is already saved at this point, so a false return means only that the teleport
        // to the solo island failed.
        return teleportToSoloIsland(player, "Left team island. Returned to your solo island.");
    }

    /**
     * Ownership can go only to a current member who does not already own a different team island.
     */
    public static boolean transferOwnership(ServerPlayer player, UUID targetId) {
        OneBlockIsland island = OneBlockManager.getIslandForPlayer(player.getUUID());
        if (island == null || !island.isTeamOwned() || !island.isOwner(player.getUUID())) {
            player.sendSystemMessage(Component.literal("Only the team owner can transfer ownership."));
            return false;
        }

        if (!island.isMember(targetId)) {
            player.sendSystemMessage(Component.literal("Ownership can only be transferred to a current member."));
            return false;
        }

        // The target's own island lookup guards against making one player the owner of two team
        // islands. The island-ID comparison lets the check pass when the lookup returns this same
        // island.
        OneBlockIsland targetOwnedIsland = OneBlockManager.getIslandForPlayer(targetId);
        if (targetOwnedIsland != null && targetOwnedIsland.isTeamOwned()
                && targetOwnedIsland.isOwner(targetId)
                && !targetOwnedIsland.getIslandId().equals(island.getIslandId())) {
            player.sendSystemMessage(Component.literal("That player already owns another team island."));
            return false;
        }

        OneBlockIsland updatedIsland = OneBlockManager.transferTeamOwnership(player.getUUID(), targetId);
        if (updatedIsland == null) {
            player.sendSystemMessage(Component.literal("Could not transfer ownership."));
            return false;
        }

        OneBlockManager.saveProgressNow(player.getServer());
        // Only an online new owner is told of the change; an offline one gets no message here.
        ServerPlayer targetPlayer = player.getServer().getPlayerList().getPlayer(targetId);
        if (targetPlayer != null) {
            targetPlayer.sendSystemMessage(Component.literal("You are now the owner of team \"" + updatedIsland.getTeamName() + "\"."));
        }

        player.sendSystemMessage(Component.literal("Team ownership transferred."));
        openTeamManagementMenu(player);
        return true;
    }

    /**
     * The owner is teleported first with the disband message, then each online member from the
     * roster with the team-disbanded message.
     */
    public static boolean disbandTeam(ServerPlayer player) {
        OneBlockIsland island = OneBlockManager.getIslandForPlayer(player.getUUID());
        if (island == null || !island.isTeamOwned() || !island.isOwner(player.getUUID())) {
            player.sendSystemMessage(Component.literal("Only the team owner can disband the team."));
            return false;
        }

        // The member roster is fetched before disbandTeamIsland is called, and the loop below uses
        // it to find who to move.
        List<UUID> members = island.getMembers();
        OneBlockIsland disbandedIsland = OneBlockManager.disbandTeamIsland(player.getUUID());
        if (disbandedIsland == null) {
            player.sendSystemMessage(Component.literal("Could not disband the team."));
            return false;
        }

        OneBlockManager.saveProgressNow(player.getServer());
        teleportToSoloIsland(player, "Disbanded team island \"" + disbandedIsland.getTeamName() + "\".");
        // Members not found in the online player list are skipped, so only online members are
        // teleported and notified.
        for (UUID memberId : members) {
            ServerPlayer memberPlayer = player.getServer().getPlayerList().getPlayer(memberId);
            if (memberPlayer != null) {
                teleportToSoloIsland(memberPlayer, "Team \"" + disbandedIsland.getTeamName() + "\" was disbanded.");
            }
        }
        // A final save runs after all teleports, in addition to the save made on each successful
        // solo teleport.
        OneBlockManager.saveProgressNow(player.getServer());
        return true;
    }

    /**
     * HubManager.ensureMenuSafety runs on the player's level before the teleport to hub spawn.
     * Motion and fall distance are cleared both before and after teleportTo, so no momentum or
     * accumulated fall distance carries over while the menu is open.
     */
    private static void moveToSafeMenuPosition(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        HubManager.ensureMenuSafety(level);
        player.setDeltaMovement(Vec3.ZERO);
        player.resetFallDistance();
        player.teleportTo(
            level,
            HubManager.getSpawnX(),
            HubManager.getSpawnY(),
            HubManager.getSpawnZ(),
            HubManager.getSpawnYaw(),
            HubManager.getSpawnPitch()
        );
        player.setDeltaMovement(Vec3.ZERO);
        player.resetFallDistance();
    }

    /**
     * The MEMBERS mode is open to any team member, while KICK and TRANSFER require the owner. The
     * menu title comes from the mode.
     */
    private static void openTeamMemberListMenu(ServerPlayer player, HubTeamMemberListMenu.Mode mode) {
        OneBlockIsland island = OneBlockManager.getIslandForPlayer(player.getUUID());
        if (island == null || !island.isTeamOwned()) {
            player.sendSystemMessage(Component.literal("You are not on a team island."));
            return;
        }

        if ((mode == HubTeamMemberListMenu.Mode.KICK || mode == HubTeamMemberListMenu.Mode.TRANSFER)
                && !island.isOwner(player.getUUID())) {
            player.sendSystemMessage(Component.literal("Only the team owner can manage members."));
            openTeamManagementMenu(player);
            return;
        }

        moveToSafeMenuPosition(player);
        player.openMenu(new SimpleMenuProvider(
            (id, inventory, buttonPlayer) -> new HubTeamMemberListMenu(id, inventory, player, island, mode),
            Component.literal(mode.getTitle())
        ));
    }

    /**
     * On teleport failure the player gets a generic message, and the caller's message, the
     * recovery-message consumption and the save are all skipped. On success the team recovery
     * message is consumed and progress saved before the caller's message is shown.
     */
    private static boolean teleportToSoloIsland(ServerPlayer player, String message) {
        if (!IslandTeleporter.teleportToSoloIsland(player)) {
            player.sendSystemMessage(Component.literal("Could not return you to your solo island."));
            return false;
        }

        OneBlockManager.consumeTeamRecoveryMessage(player.getUUID());
        OneBlockManager.saveProgressNow(player.getServer());
        player.sendSystemMessage(Component.literal(message));
        return true;
    }

    /**
     * Returns true and stamps the current time when no earlier action exists or the gap is at
     * least MENU_ACTION_COOLDOWN_MS. A refused call does not update the stamp, so repeated clicks
     * do not extend the wait. Example: stamps at t=0 and clicks at t=400 and t=760 give false at
     * 400 and true at 760.
     */
    private static boolean canUseMenuAction(ServerPlayer player) {
        long now = System.currentTimeMillis();
        Long lastAction = MENU_ACTION_COOLDOWNS.get(player.getUUID());
        if (lastAction != null && now - lastAction < MENU_ACTION_COOLDOWN_MS) {
            return false;
        }

        MENU_ACTION_COOLDOWNS.put(player.getUUID(), now);
        return true;
    }
}
