/*
 * Builds the /lanvenia command tree when NeoForge fires its command-registration event. Each
 * subcommand goes to a private static handler that checks the caller and calls into
 * OneBlockManager, IslandTeleporter, HubManager or HubPortalSelectionHandler. The handler reports
 * the outcome as chat feedback and returns 1 on success or 0 on any rejected or failed step, which
 * Brigadier passes on as the command result. Progress reset and team disband work in two steps:
 * the first call records a timestamp, and the confirm form is accepted only within a fixed window.
 * Team commands that change membership save progress with OneBlockManager.saveProgressNow and then
 * move the affected players with IslandTeleporter, mostly through teleportToSoloIsland.
 */
package com.lanvenia.oneblockborn;

import com.lanvenia.oneblockborn.hub.HubManager;
import com.lanvenia.oneblockborn.hub.HubPortalSelectionHandler;
import com.lanvenia.oneblockborn.oneblock.IslandTeleporter;
import com.lanvenia.oneblockborn.oneblock.OneBlockIsland;
import com.lanvenia.oneblockborn.oneblock.OneBlockManager;
import com.lanvenia.oneblockborn.oneblock.OneBlockTeamListing;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Registers the /lanvenia command tree and handles each subcommand. Pending confirmations and hub
 * edit origins live only in the static maps below, and nothing here writes them to disk.
 */
@EventBusSubscriber(modid = OneBlockBorne.MODID)
public class CommandEvents {
    /**
     * Confirmation window in milliseconds, where 30_000 is 30 seconds. The chat text in
     * requestDisbandTeam and disbandTeam also says "30 seconds", so changing this value puts those
     * messages out of step.
     */
    private static final long DISBAND_CONFIRM_MS = 30_000L;
    /**
     * The same 30-second window for the admin progress reset, compared inclusively in
     * confirmProgressReset. The reset messages also hard-code "30 seconds".
     */
    private static final long RESET_CONFIRM_MS = 30_000L;
    /**
     * Maps an owner's UUID to the time of their last disband request. An entry is removed only
     * after a successful disband, so an expired request stays until the owner asks again and
     * overwrites it.
     */
    private static final Map<UUID, Long> DISBAND_CONFIRMATIONS = new HashMap<>();
    /**
     * Keyed by getResetConfirmationKey rather than by UUID so that requests from sources without
     * an entity, such as the console, can still be tracked. The value is the request time from
     * System.currentTimeMillis.
     */
    private static final Map<String, Long> RESET_CONFIRMATIONS = new HashMap<>();
    /**
     * Holds the last airship edit origin per player. placeEditAirship, markEditAirshipOrigin and
     * saveEditAirship write it, and saveEditAirship reads it when no origin argument is given.
     * Nothing in this class removes entries.
     */
    private static final Map<UUID, BlockPos> HUB_EDIT_ORIGINS = new HashMap<>();

    /**
     * Registers the whole tree in one dispatcher call. Every branch ends in an executes callback
     * that passes the command source, plus any parsed argument, to one of the handlers below.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Only the hub and admin branches carry requires(hasPermission(2)), so sources below
        // permission level 2 neither see nor run them. Island, portal and team commands are open
        // to any source, and each handler refuses non-player sources itself. Team create with no
        // argument passes an empty string so that createTeam prints its usage line. The
        // greedyString arguments take the rest of the input, spaces included, as one name.
        // BlockPosArgument.getLoadedBlockPos rejects a position in an unloaded chunk before
        // saveEditAirship is reached.
        event.getDispatcher().register(
                Commands.literal("lanvenia")
                        .then(Commands.literal("island")
                                .then(Commands.literal("info")
                                        .executes(context -> showIslandInfo(context.getSource())))
                                .then(Commands.literal("teleport")
                                        .executes(context -> teleportToIsland(context.getSource()))))
                        .then(Commands.literal("portal")
                                .then(Commands.literal("solo")
                                        .executes(context -> startPortalSolo(context.getSource())))
                                .then(Commands.literal("create-team")
                                        .executes(context -> openPortalCreateTeam(context.getSource())))
                                .then(Commands.literal("join-team")
                                        .executes(context -> openPortalJoinTeam(context.getSource()))))
                        .then(Commands.literal("hub")
                                .requires(source -> source.hasPermission(2))
                                .then(Commands.literal("place-edit-airship")
                                        .executes(context -> placeEditAirship(context.getSource())))
                                .then(Commands.literal("mark-edit-origin")
                                        .executes(context -> markEditAirshipOrigin(context.getSource())))
                                .then(Commands.literal("save-edit-airship")
                                        .executes(context -> saveEditAirship(context.getSource(), null))
                                        .then(Commands.argument("origin", BlockPosArgument.blockPos())
                                                .executes(context -> saveEditAirship(
                                                        context.getSource(),
                                                        BlockPosArgument.getLoadedBlockPos(context, "origin"))))))
                        .then(Commands.literal("admin")
                                .requires(source -> source.hasPermission(2))
                                .then(Commands.literal("reset-progress")
                                        .executes(context -> requestProgressReset(context.getSource()))
                                        .then(Commands.literal("confirm")
                                                .executes(context -> confirmProgressReset(context.getSource())))))
                        .then(Commands.literal("team")
                                .then(Commands.literal("info")
                                        .executes(context -> showTeamInfo(context.getSource())))
                                .then(Commands.literal("create")
                                        .executes(context -> createTeam(context.getSource(), ""))
                                        .then(Commands.argument("name", StringArgumentType.greedyString())
                                                .executes(context -> createTeam(
                                                        context.getSource(),
                                                        StringArgumentType.getString(context, "name")))))
                                .then(Commands.literal("list")
                                        .executes(context -> listTeams(context.getSource())))
                                .then(Commands.literal("join")
                                        .then(Commands.argument("teamName", StringArgumentType.greedyString())
                                                .executes(context -> joinTeam(
                                                        context.getSource(),
                                                        StringArgumentType.getString(context, "teamName")))))
                                .then(Commands.literal("invite")
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .executes(context -> inviteTeamMember(
                                                        context.getSource(),
                                                        EntityArgument.getPlayer(context, "player")))))
                                .then(Commands.literal("accept")
                                        .executes(context -> acceptTeamInvite(context.getSource())))
                                .then(Commands.literal("decline")
                                        .executes(context -> declineTeamInvite(context.getSource())))
                                .then(Commands.literal("leave")
                                        .executes(context -> leaveTeam(context.getSource())))
                                .then(Commands.literal("kick")
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .executes(context -> kickTeamMember(
                                                        context.getSource(),
                                                        EntityArgument.getPlayer(context, "player")))))
                                .then(Commands.literal("rename")
                                        .then(Commands.argument("newName", StringArgumentType.greedyString())
                                                .executes(context -> renameTeam(
                                                        context.getSource(),
                                                        StringArgumentType.getString(context, "newName")))))
                                .then(Commands.literal("transfer")
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .executes(context -> transferTeamOwnership(
                                                        context.getSource(),
                                                        EntityArgument.getPlayer(context, "player")))))
                                .then(Commands.literal("disband")
                                        .executes(context -> requestDisbandTeam(context.getSource()))
                                        .then(Commands.literal("confirm")
                                                .executes(context -> disbandTeam(context.getSource())))))
        );
    }

    /**
     * First step of the admin reset. It stores the request time under the caller's key and prints
     * what the reset touches, and it changes nothing else. Running it again restarts the 30-second
     * window.
     */
    private static int requestProgressReset(CommandSourceStack source) {
        RESET_CONFIRMATIONS.put(getResetConfirmationKey(source), System.currentTimeMillis());
        source.sendSuccess(() -> Component.literal(
                "This resets OneBlock broken blocks, phase transition state, supply flags, and saved island broken-block counters."
        ), false);
        source.sendSuccess(() -> Component.literal(
                "It keeps the world, playerdata, teams, members, and island positions. FTB Quest progress must be reset from the server files while offline."
        ), false);
        source.sendSuccess(() -> Component.literal(
                "Run /lanvenia admin reset-progress confirm within 30 seconds to confirm."
        ), false);
        return 1;
    }

    /**
     * Second step, which succeeds only if a request exists for the same key and at most
     * RESET_CONFIRM_MS has passed. For a request at 1_000 ms, a confirm at 31_000 ms gives 30_000
     * and passes. A confirm at 31_001 ms gives 30_001 and fails with the usage hint.
     */
    private static int confirmProgressReset(CommandSourceStack source) {
        String key = getResetConfirmationKey(source);
        Long confirmTime = RESET_CONFIRMATIONS.get(key);

        if (confirmTime != null && System.currentTimeMillis() - confirmTime <= RESET_CONFIRM_MS) {
            // The key is removed before the reset runs so the same request cannot be confirmed a
            // second time.
            RESET_CONFIRMATIONS.remove(key);
            OneBlockManager.resetProgress();
            // The order matters. Progress is reset in memory first, then the overworld is passed
            // to ServerEvents.repairStalePhaseBedrock, and only after both is the result saved.
            ServerEvents.repairStalePhaseBedrock(source.getServer().overworld());
            OneBlockManager.saveProgressNow(source.getServer());
            // The true flag broadcasts this success to other operators as well as the caller,
            // unlike the other replies in this class.
            source.sendSuccess(() -> Component.literal(
                    "OneBlock progression reset. World, playerdata, teams, members, and island positions were kept."
            ), true);
            return 1;
        }

        source.sendFailure(Component.literal(
                "Run /lanvenia admin reset-progress first, then /lanvenia admin reset-progress confirm within 30 seconds."
        ));
        return 0;
    }

    /**
     * A source with an entity is keyed by that entity's UUID string. Every source without one,
     * such as the server console, shares the single key "console", so a request from one such
     * source can be confirmed by another.
     */
    private static String getResetConfirmationKey(CommandSourceStack source) {
        if (source.getEntity() != null) {
            return source.getEntity().getUUID().toString();
        }

        return "console";
    }

    /**
     * Prints a summary of the caller's island. The Team Access line appears only for team-owned
     * islands, and a solo island shows "Solo" and "None" through getIslandType and getTeamName.
     * The member count comes from getMembers().size() and the names from formatMembers.
     */
    private static int showIslandInfo(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();

        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        OneBlockIsland island = OneBlockManager.getIslandForPlayer(player.getUUID());

        if (island == null) {
            source.sendFailure(Component.literal("You do not have an island yet. Use the Hub portal or /lanvenia island teleport."));
            return 0;
        }

        BlockPos oneBlockPos = island.getOneBlockPos();

        source.sendSuccess(() -> Component.literal("Island ID: " + island.getIslandId()), false);
        source.sendSuccess(() -> Component.literal("Island Type: " + getIslandType(island)), false);
        source.sendSuccess(() -> Component.literal("Team Name: " + getTeamName(island)), false);
        if (island.isTeamOwned()) {
            source.sendSuccess(() -> Component.literal(
                    "Team Access: " + island.getTeamJoinMode().getDisplayName()
            ), false);
        }
        source.sendSuccess(() -> Component.literal("Owner: " + getPlayerDisplayName(source, island.getOwner())), false);
        source.sendSuccess(() -> Component.literal("OneBlock: " + formatBlockPos(oneBlockPos)), false);
        source.sendSuccess(() -> Component.literal("Broken Blocks: " + island.getBrokenBlocks()), false);
        source.sendSuccess(() -> Component.literal(
                "Members (" + island.getMembers().size() + "): " + formatMembers(source, island)
        ), false);

        return 1;
    }

    /**
     * Shows the same data as showIslandInfo in a team-first order, but only for team-owned
     * islands. A player with a solo island or with no island gets the same refusal.
     */
    private static int showTeamInfo(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();

        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        OneBlockIsland island = OneBlockManager.getIslandForPlayer(player.getUUID());

        if (island == null || !island.isTeamOwned()) {
            source.sendFailure(Component.literal("You are not on a team island."));
            return 0;
        }

        BlockPos oneBlockPos = island.getOneBlockPos();

        source.sendSuccess(() -> Component.literal("Team Name: " + island.getTeamName()), false);
        source.sendSuccess(() -> Component.literal(
                "Team Access: " + island.getTeamJoinMode().getDisplayName()
        ), false);
        source.sendSuccess(() -> Component.literal("Owner: " + getPlayerDisplayName(source, island.getOwner())), false);
        source.sendSuccess(() -> Component.literal(
                "Members (" + island.getMembers().size() + "): " + formatMembers(source, island)
        ), false);
        source.sendSuccess(() -> Component.literal("OneBlock: " + formatBlockPos(oneBlockPos)), false);
        source.sendSuccess(() -> Component.literal("Broken Blocks: " + island.getBrokenBlocks()), false);

        return 1;
    }

    /**
     * Calls the single-argument teleportToIsland, which takes no island. A false result is
     * reported as island data not being loaded yet.
     */
    private static int teleportToIsland(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();

        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        if (!IslandTeleporter.teleportToIsland(player)) {
            source.sendFailure(Component.literal("Island data is not loaded yet."));
            return 0;
        }

        source.sendSuccess(() -> Component.literal("Teleported to your island."), false);
        return 1;
    }

    /**
     * The handler's boolean becomes the command result. No chat reply is sent from here on either
     * outcome.
     */
    private static int startPortalSolo(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();

        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        return HubPortalSelectionHandler.startSoloIsland(player) ? 1 : 0;
    }

    /**
     * Opens the team-name input for the player and reports success whenever the caller is a
     * player.
     */
    private static int openPortalCreateTeam(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();

        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        HubPortalSelectionHandler.openTeamNameInput(player);
        return 1;
    }

    /**
     * Opens the team list menu. Like openPortalCreateTeam, it returns 1 whenever the caller is a
     * player.
     */
    private static int openPortalJoinTeam(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();

        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        HubPortalSelectionHandler.openTeamListMenu(player);
        return 1;
    }

    /**
     * Places an editable copy of the hub airship at the player's block position. The origin is
     * recorded only after placement succeeds, so a failed placement keeps any origin stored
     * earlier for that player.
     */
    private static int placeEditAirship(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();

        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        BlockPos origin = player.blockPosition();
        if (!HubManager.placeTemporaryAirshipForEditing(player.serverLevel(), origin)) {
            source.sendFailure(Component.literal("Could not place the temporary Hub airship structure."));
            return 0;
        }

        HUB_EDIT_ORIGINS.put(player.getUUID(), origin);
        source.sendSuccess(() -> Component.literal(
                "Placed temporary Hub airship edit copy at " + formatBlockPos(origin) + "."
        ), false);
        source.sendSuccess(() -> Component.literal(
                "Edit this copy, then run /lanvenia hub save-edit-airship."
        ), false);
        return 1;
    }

    /**
     * Records the player's current block position as the edit origin without placing anything.
     * This lets a later save target a copy placed by other means or in an earlier session.
     */
    private static int markEditAirshipOrigin(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();

        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        BlockPos origin = player.blockPosition();
        HUB_EDIT_ORIGINS.put(player.getUUID(), origin);
        source.sendSuccess(() -> Component.literal(
                "Marked temporary Hub airship edit origin at " + formatBlockPos(origin) + "."
        ), false);
        return 1;
    }

    /**
     * Chooses the origin in this order: the explicit argument, then the origin stored for this
     * player, then the player's current block position. For example, after placing at 100, 70, 100
     * and walking away, a plain save still uses 100, 70, 100. The chosen origin is stored back so
     * later saves without an argument reuse it.
     */
    private static int saveEditAirship(CommandSourceStack source, BlockPos explicitOrigin) {
        ServerPlayer player = source.getPlayer();

        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        BlockPos origin = explicitOrigin != null
                ? explicitOrigin
                : HUB_EDIT_ORIGINS.getOrDefault(player.getUUID(), player.blockPosition());
        HUB_EDIT_ORIGINS.put(player.getUUID(), origin);

        // An IOException from the export is logged with the origin and the full stack trace. The
        // player is pointed to the server log and never sees the exception text.
        try {
            Path outputPath = HubManager.saveTemporaryAirshipEdit(player.serverLevel(), origin);
            source.sendSuccess(() -> Component.literal(
                    "Saved temporary Hub airship edit from " + formatBlockPos(origin) + "."
            ), false);
            source.sendSuccess(() -> Component.literal("Exported to: " + outputPath), false);
            return 1;
        } catch (IOException exception) {
            OneBlockBorne.LOGGER.error("Could not save temporary Hub airship edit from {}.", origin, exception);
            source.sendFailure(Component.literal("Could not save the temporary Hub airship edit. Check the server log."));
            return 0;
        }
    }

    /**
     * Checks run in a fixed order: player, blank name, existing team membership, name format, then
     * name availability. Each failure gets its own message before any island is created. A player
     * who only has a solo island may create a team.
     */
    private static int createTeam(CommandSourceStack source, String teamName) {
        ServerPlayer player = source.getPlayer();

        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        if (teamName.isBlank()) {
            source.sendFailure(Component.literal("Usage: /lanvenia team create <name>"));
            return 0;
        }

        OneBlockIsland currentIsland = OneBlockManager.getIslandForPlayer(player.getUUID());
        if (currentIsland != null && currentIsland.isTeamOwned()) {
            source.sendFailure(Component.literal("You are already on a team island."));
            return 0;
        }

        if (!OneBlockManager.isTeamNameValid(teamName)) {
            source.sendFailure(Component.literal(
                    "Team names must be 3-24 characters and may only use letters, numbers, spaces, underscores, and hyphens."
            ));
            return 0;
        }

        if (!OneBlockManager.isTeamNameAvailable(teamName)) {
            source.sendFailure(Component.literal("That team name is already taken."));
            return 0;
        }

        OneBlockIsland island = OneBlockManager.createTeamIslandForPlayer(player.getUUID(), teamName);

        if (island == null) {
            source.sendFailure(Component.literal("Could not create a team island."));
            return 0;
        }

        // Progress is saved before teleporting so the new island is kept even when the teleport
        // fails. In that case the command returns 0 although the island exists and was announced.
        OneBlockManager.saveProgressNow(source.getServer());

        source.sendSuccess(
                () -> Component.literal(
                        "Team island \"" + island.getTeamName() + "\" created at " + formatBlockPos(island.getOneBlockPos()) + "."
                ),
                false
        );

        if (!IslandTeleporter.teleportToIsland(player, island)) {
            source.sendFailure(Component.literal("Team island was created, but teleport failed."));
            return 0;
        }

        // A second save follows a successful teleport.
        OneBlockManager.saveProgressNow(source.getServer());
        return 1;
    }

    /**
     * Restricted to players even though the player is not otherwise used. Each listing from
     * getJoinableTeams becomes its own chat line with the team name, owner display name, member
     * count and join-mode display name. An empty list still counts as success.
     */
    private static int listTeams(CommandSourceStack source) {
        if (source.getPlayer() == null) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        List<OneBlockTeamListing> teams = OneBlockManager.getJoinableTeams();
        if (teams.isEmpty()) {
            source.sendSuccess(() -> Component.literal("No team islands are available yet."), false);
            return 1;
        }

        source.sendSuccess(() -> Component.literal("Available team islands:"), false);
        for (OneBlockTeamListing team : teams) {
            source.sendSuccess(() -> Component.literal(
                    "- " + team.teamName()
                            + " | Owner: " + getPlayerDisplayName(source, team.owner())
                            + " | Members: " + team.memberCount()
                            + " | Access: " + team.joinMode().getDisplayName()
            ), false);
        }

        return 1;
    }

    /**
     * The team is looked up with the raw argument through getTeamByName. The trimmed form is used
     * only in the not-found message.
     */
    private static int joinTeam(CommandSourceStack source, String teamName) {
        ServerPlayer player = source.getPlayer();

        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        if (teamName.isBlank()) {
            source.sendFailure(Component.literal("Usage: /lanvenia team join <teamName>"));
            return 0;
        }

        OneBlockIsland teamIsland = OneBlockManager.getTeamByName(teamName);
        if (teamIsland == null) {
            source.sendFailure(Component.literal("No team island named \"" + teamName.trim() + "\" was found."));
            return 0;
        }

        // A team whose join mode is not open is refused unless canAccessIsland returns true for
        // this player.
        if (!teamIsland.getTeamJoinMode().isOpen() && !teamIsland.canAccessIsland(player.getUUID())) {
            source.sendFailure(Component.literal("That team only accepts requests. Team requests are coming later."));
            return 0;
        }

        // Joining the team island the player is already on is allowed. Only membership of a
        // different team island is refused, and a player with a solo island or with none passes.
        OneBlockIsland currentIsland = OneBlockManager.getIslandForPlayer(player.getUUID());
        if (currentIsland != null
                && currentIsland.isTeamOwned()
                && !currentIsland.getIslandId().equals(teamIsland.getIslandId())) {
            source.sendFailure(Component.literal("You are already on another team island."));
            return 0;
        }

        OneBlockIsland joinedIsland = OneBlockManager.joinTeamByName(player.getUUID(), teamName);

        if (joinedIsland == null) {
            source.sendFailure(Component.literal("Could not join that team island."));
            return 0;
        }

        // Follows the same save, teleport, save order as createTeam. Membership is saved before
        // the teleport, and a teleport failure returns 0 even though the player has already
        // joined.
        OneBlockManager.saveProgressNow(source.getServer());

        if (!IslandTeleporter.teleportToIsland(player, joinedIsland)) {
            source.sendFailure(Component.literal("Joined team island, but teleport failed."));
            return 0;
        }

        OneBlockManager.saveProgressNow(source.getServer());
        source.sendSuccess(
                () -> Component.literal("Joined team island \"" + joinedIsland.getTeamName() + "\"."),
                false
        );
        return 1;
    }

    /**
     * Only the owner of a team island can invite. The invited player must be online, because
     * EntityArgument.player resolves only online players. They also must not be the caller and
     * must not already be on a team island, and OneBlockManager.createTeamInvite may still refuse.
     */
    private static int inviteTeamMember(CommandSourceStack source, ServerPlayer invitedPlayer) {
        ServerPlayer player = source.getPlayer();

        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        OneBlockIsland island = OneBlockManager.getIslandForPlayer(player.getUUID());
        if (island == null || !island.isTeamOwned()) {
            source.sendFailure(Component.literal("You need a team island before inviting players."));
            return 0;
        }

        if (!OneBlockManager.isOwner(island, player.getUUID())) {
            source.sendFailure(Component.literal("Only the island owner can invite players."));
            return 0;
        }

        if (invitedPlayer.getUUID().equals(player.getUUID())) {
            source.sendFailure(Component.literal("You cannot invite yourself."));
            return 0;
        }

        OneBlockIsland invitedPlayerIsland = OneBlockManager.getIslandForPlayer(invitedPlayer.getUUID());
        if (invitedPlayerIsland != null && invitedPlayerIsland.isTeamOwned()) {
            source.sendFailure(Component.literal("That player is already on a team island."));
            return 0;
        }

        if (!OneBlockManager.createTeamInvite(player.getUUID(), invitedPlayer.getUUID())) {
            source.sendFailure(Component.literal("Could not create a team invite for that player."));
            return 0;
        }

        OneBlockManager.saveProgressNow(source.getServer());
        source.sendSuccess(() -> Component.literal("Invited " + invitedPlayer.getGameProfile().getName()
                + " to your team island."), false);
        // The invited player is told directly, because the command feedback above goes only to the
        // inviter.
        invitedPlayer.sendSystemMessage(Component.literal(
                player.getGameProfile().getName()
                        + " invited you to a LanveNia team island. Use /lanvenia team accept or /lanvenia team decline."
        ));
        return 1;
    }

    /**
     * OneBlockManager.acceptTeamInvite makes the membership change and returns the island. A null
     * result is reported as either no invite or an existing team.
     */
    private static int acceptTeamInvite(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();

        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        OneBlockIsland island = OneBlockManager.acceptTeamInvite(player.getUUID());
        if (island == null) {
            source.sendFailure(Component.literal("No team invite is available, or you are already on a team island."));
            return 0;
        }

        // Saved before the teleport so the acceptance persists if the teleport fails. The command
        // then returns 0 although the player has joined.
        OneBlockManager.saveProgressNow(source.getServer());

        if (!IslandTeleporter.teleportToIsland(player, island)) {
            source.sendFailure(Component.literal("Joined team island, but teleport failed."));
            return 0;
        }

        OneBlockManager.saveProgressNow(source.getServer());
        source.sendSuccess(
                () -> Component.literal("Joined team island \"" + island.getTeamName() + "\"."),
                false
        );
        return 1;
    }

    /**
     * Declining needs only the manager's boolean and involves no teleport, so one save is enough.
     */
    private static int declineTeamInvite(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();

        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        if (!OneBlockManager.declineTeamInvite(player.getUUID())) {
            source.sendFailure(Component.literal("No team invite is available."));
            return 0;
        }

        OneBlockManager.saveProgressNow(source.getServer());
        source.sendSuccess(() -> Component.literal("Declined team invite."), false);
        return 1;
    }

    /**
     * Owners can never leave through this command. With members still present they are told they
     * cannot leave, and otherwise they are pointed to disband. Only non-owner members reach
     * leaveTeamIsland.
     */
    private static int leaveTeam(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();

        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        OneBlockIsland island = OneBlockManager.getIslandForPlayer(player.getUUID());
        if (island == null || !island.isTeamOwned()) {
            source.sendFailure(Component.literal("You are not on a team island."));
            return 0;
        }

        if (OneBlockManager.isOwner(island, player.getUUID())) {
            if (!island.getMembers().isEmpty()) {
                source.sendFailure(Component.literal(
                        "Owners cannot leave while members are still on the team island."
                ));
                return 0;
            }

            source.sendFailure(Component.literal(
                    "Use /lanvenia team disband to disband your team island."
            ));
            return 0;
        }

        if (!OneBlockManager.leaveTeamIsland(player.getUUID())) {
            source.sendFailure(Component.literal("Could not leave the team island."));
            return 0;
        }

        OneBlockManager.saveProgressNow(source.getServer());
        // Calls getOrCreateIslandForPlayer here, not the getOrCreateSoloIslandForPlayer call that
        // teleportToSoloIsland uses. A null result is reported as island data not being loaded,
        // after the leave has already been saved.
        OneBlockIsland soloIsland = OneBlockManager.getOrCreateIslandForPlayer(player.getUUID());
        if (soloIsland == null) {
            source.sendFailure(Component.literal("Left the team island, but island data is not loaded yet."));
            return 0;
        }

        if (!IslandTeleporter.teleportToIsland(player, soloIsland)) {
            source.sendFailure(Component.literal("Left team island, but teleport to your solo island failed."));
            return 0;
        }

        OneBlockManager.saveProgressNow(source.getServer());
        source.sendSuccess(
                () -> Component.literal(
                        "Left team island. Your solo island is at "
                                + formatBlockPos(soloIsland.getOneBlockPos()) + "."
                ),
                false
        );
        return 1;
    }

    /**
     * Only a team owner may kick. The target must be online, must not be the owner and must pass
     * island.isMember. The kicked member is moved to a solo island and messaged through
     * teleportToSoloIsland.
     */
    private static int kickTeamMember(CommandSourceStack source, ServerPlayer member) {
        ServerPlayer player = source.getPlayer();

        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        OneBlockIsland island = OneBlockManager.getIslandForPlayer(player.getUUID());
        if (island == null || !island.isTeamOwned() || !OneBlockManager.isOwner(island, player.getUUID())) {
            source.sendFailure(Component.literal("Only a team island owner can kick members."));
            return 0;
        }

        if (member.getUUID().equals(player.getUUID())) {
            source.sendFailure(Component.literal("Owners cannot kick themselves."));
            return 0;
        }

        if (!island.isMember(member.getUUID())) {
            source.sendFailure(Component.literal(member.getGameProfile().getName()
                    + " is not a member of your team."));
            return 0;
        }

        if (!OneBlockManager.kickTeamMember(player.getUUID(), member.getUUID())) {
            source.sendFailure(Component.literal("Could not kick that member."));
            return 0;
        }

        OneBlockManager.saveProgressNow(source.getServer());
        // The boolean from teleportToSoloIsland is ignored, so the kick is reported as done even
        // when moving the member fails. That helper sends its own failure message to the kicker.
        teleportToSoloIsland(source, member, "You were kicked from team \"" + island.getTeamName() + "\".");
        source.sendSuccess(
                () -> Component.literal("Kicked " + member.getGameProfile().getName()
                        + " from team \"" + island.getTeamName() + "\"."),
                false
        );
        return 1;
    }

    /**
     * There is no blank check here, unlike createTeam, so every name goes straight to
     * isTeamNameValid. The reported name is newName.trim().
     */
    private static int renameTeam(CommandSourceStack source, String newName) {
        ServerPlayer player = source.getPlayer();

        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        OneBlockIsland island = OneBlockManager.getIslandForPlayer(player.getUUID());
        if (island == null || !island.isTeamOwned() || !OneBlockManager.isOwner(island, player.getUUID())) {
            source.sendFailure(Component.literal("Only a team island owner can rename the team."));
            return 0;
        }

        if (!OneBlockManager.isTeamNameValid(newName)) {
            source.sendFailure(Component.literal(
                    "Team names must be 3-24 characters and may only use letters, numbers, spaces, underscores, and hyphens."
            ));
            return 0;
        }

        // The availability check is skipped when the new name matches the current one ignoring
        // case. This lets an owner change only capitalisation, such as "red team" to "Red Team",
        // without their own name counting as taken.
        if (!island.getTeamName().equalsIgnoreCase(newName.trim())
                && !OneBlockManager.isTeamNameAvailable(newName)) {
            source.sendFailure(Component.literal("That team name is already taken."));
            return 0;
        }

        if (!OneBlockManager.renameTeamIsland(player.getUUID(), newName)) {
            source.sendFailure(Component.literal("Could not rename the team."));
            return 0;
        }

        OneBlockManager.saveProgressNow(source.getServer());
        source.sendSuccess(() -> Component.literal("Team renamed to \"" + newName.trim() + "\"."), false);
        return 1;
    }

    /**
     * The new owner must be online and a member of the caller's island. They must also not own a
     * different team island, though owning this same island is not refused here.
     */
    private static int transferTeamOwnership(CommandSourceStack source, ServerPlayer newOwner) {
        ServerPlayer player = source.getPlayer();

        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        OneBlockIsland island = OneBlockManager.getIslandForPlayer(player.getUUID());
        if (island == null || !island.isTeamOwned() || !OneBlockManager.isOwner(island, player.getUUID())) {
            source.sendFailure(Component.literal("Only a team island owner can transfer ownership."));
            return 0;
        }

        if (!island.isMember(newOwner.getUUID())) {
            source.sendFailure(Component.literal("Ownership can only be transferred to a current member."));
            return 0;
        }

        OneBlockIsland targetIsland = OneBlockManager.getIslandForPlayer(newOwner.getUUID());
        if (targetIsland != null
                && targetIsland.isTeamOwned()
                && targetIsland.isOwner(newOwner.getUUID())
                && !targetIsland.getIslandId().equals(island.getIslandId())) {
            source.sendFailure(Component.literal("That player already owns another team island."));
            return 0;
        }

        OneBlockIsland transferredIsland = OneBlockManager.transferTeamOwnership(player.getUUID(), newOwner.getUUID());
        if (transferredIsland == null) {
            source.sendFailure(Component.literal("Could not transfer ownership."));
            return 0;
        }

        OneBlockManager.saveProgressNow(source.getServer());
        source.sendSuccess(() -> Component.literal("Transferred team ownership to "
                + newOwner.getGameProfile().getName() + "."), false);
        newOwner.sendSystemMessage(Component.literal("You are now the owner of team \""
                + transferredIsland.getTeamName() + "\"."));
        return 1;
    }

    /**
     * First step of disbanding: ownership is checked and the request time is stored under the
     * owner's UUID. Running it again replaces the timestamp and restarts the 30-second window.
     */
    private static int requestDisbandTeam(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();

        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        OneBlockIsland island = OneBlockManager.getIslandForPlayer(player.getUUID());
        if (island == null || !island.isTeamOwned() || !OneBlockManager.isOwner(island, player.getUUID())) {
            source.sendFailure(Component.literal("Only a team island owner can disband a team island."));
            return 0;
        }

        DISBAND_CONFIRMATIONS.put(player.getUUID(), System.currentTimeMillis());
        source.sendSuccess(() -> Component.literal(
                "This will disband team \"" + island.getTeamName() + "\" and return online members to their solo islands."
        ), false);
        source.sendSuccess(() -> Component.literal(
                "Run /lanvenia team disband confirm within 30 seconds to confirm."
        ), false);
        return 1;
    }

    /**
     * Ownership is checked again at confirm time, so a player who lost ownership after the request
     * cannot complete the disband. The window test rejects with > and matches the inclusive bound
     * of confirmProgressReset, so a request at 0 ms can be confirmed up to 30_000 ms.
     */
    private static int disbandTeam(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();

        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        OneBlockIsland island = OneBlockManager.getIslandForPlayer(player.getUUID());
        if (island == null || !island.isTeamOwned() || !OneBlockManager.isOwner(island, player.getUUID())) {
            source.sendFailure(Component.literal("Only a team island owner can disband a team island."));
            return 0;
        }

        Long confirmTime = DISBAND_CONFIRMATIONS.get(player.getUUID());
        if (confirmTime == null || System.currentTimeMillis() - confirmTime > DISBAND_CONFIRM_MS) {
            source.sendFailure(Component.literal(
                    "Run /lanvenia team disband first, then /lanvenia team disband confirm within 30 seconds."
            ));
            return 0;
        }

        // The member list is read before disbandTeamIsland runs, and the loop below walks that
        // list to send members back.
        List<UUID> members = island.getMembers();
        OneBlockIsland disbandedIsland = OneBlockManager.disbandTeamIsland(player.getUUID());
        if (disbandedIsland == null) {
            source.sendFailure(Component.literal("Could not disband the team island."));
            return 0;
        }

        // The confirmation is removed only after a successful disband, so a failed attempt can be
        // retried within the same window.
        DISBAND_CONFIRMATIONS.remove(player.getUUID());
        OneBlockManager.saveProgressNow(source.getServer());
        // The owner is moved first, then each listed member who is online. getPlayer returns null
        // for offline members, so they are skipped here.
        teleportToSoloIsland(source, player, "Disbanded team island \"" + disbandedIsland.getTeamName() + "\".");

        for (UUID memberId : members) {
            ServerPlayer member = source.getServer().getPlayerList().getPlayer(memberId);
            if (member != null) {
                teleportToSoloIsland(source, member, "Team \"" + disbandedIsland.getTeamName() + "\" was disbanded.");
            }
        }

        // A final save runs after all teleports, in addition to the save inside each
        // teleportToSoloIsland call.
        OneBlockManager.saveProgressNow(source.getServer());
        return 1;
    }

    /**
     * Gets or creates the player's solo island, teleports the player there and tells them where it
     * is. The team recovery message is consumed only after a successful teleport. Failures are
     * reported to the command source, not to the moved player, and return false.
     */
    private static boolean teleportToSoloIsland(CommandSourceStack source, ServerPlayer player, String message) {
        OneBlockIsland soloIsland = OneBlockManager.getOrCreateSoloIslandForPlayer(player.getUUID());
        if (soloIsland == null) {
            source.sendFailure(Component.literal("Could not create or load a solo island for "
                    + player.getGameProfile().getName() + "."));
            return false;
        }

        if (!IslandTeleporter.teleportToIsland(player, soloIsland)) {
            source.sendFailure(Component.literal("Could not teleport " + player.getGameProfile().getName()
                    + " to a solo island."));
            return false;
        }

        OneBlockManager.consumeTeamRecoveryMessage(player.getUUID());
        // Each successful call saves, so a disband with several online members saves once per
        // player.
        OneBlockManager.saveProgressNow(source.getServer());
        player.sendSystemMessage(Component.literal(message + " Your solo island is at "
                + formatBlockPos(soloIsland.getOneBlockPos()) + "."));
        return true;
    }

    private static String getIslandType(OneBlockIsland island) {
        return island.isTeamOwned() ? "Team" : "Solo";
    }

    private static String getTeamName(OneBlockIsland island) {
        return island.isTeamOwned() ? island.getTeamName() : "None";
    }

    /**
     * An online player is shown as "Name (uuid)". An offline player, whom the player list cannot
     * resolve, is shown as the bare UUID string.
     */
    private static String getPlayerDisplayName(CommandSourceStack source, UUID playerId) {
        ServerPlayer player = source.getServer().getPlayerList().getPlayer(playerId);

        if (player != null) {
            return player.getGameProfile().getName() + " (" + playerId + ")";
        }

        return playerId.toString();
    }

    /**
     * Prints coordinates as comma-separated integers, so x 10, y 64, z -3 gives "10, 64, -3".
     */
    private static String formatBlockPos(BlockPos pos) {
        return pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
    }

    /**
     * Returns "None" for an empty member list. Otherwise it joins each member's display name with
     * ", ", giving for example "Name (uuid), uuid" when one of two members is offline.
     */
    private static String formatMembers(CommandSourceStack source, OneBlockIsland island) {
        if (island.getMembers().isEmpty()) {
            return "None";
        }

        return String.join(
                ", ",
                island.getMembers().stream()
                        .map(member -> getPlayerDisplayName(source, member))
                        .toList()
        );
    }
}
