/*
 * Keeps per-world OneBlock progress flags and a registry of solo and team islands, and writes them
 * to NBT through SavedData's save and the static load. Solo islands live in islandsByOwner and
 * team islands in teamIslandsByOwner. Lookups by player, OneBlock position and lower-cased team
 * name come from three derived maps that rebuildIndexes refills from those two; the derived maps
 * are never saved. Methods that change membership, ownership, names or positions update the
 * primary maps, then call rebuildIndexes, then setDirty so the change is written on the next world
 * save. New islands take the first free cell of a grid laid out from a given origin, skipping
 * every position already held, including those of disbanded teams. Pending team invites, hub-spawn
 * flags and queued recovery messages are stored alongside.
 */
package com.lanvenia.oneblockborn.oneblock;

import com.lanvenia.oneblockborn.OneBlockBorne;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

public class OneBlockSavedData extends SavedData {

    /**
     * Distance in blocks between neighbouring grid cells on both X and Z. With a grid width of 10,
     * index 12 gives gridX 2 and gridZ 1, which is 2000 blocks along X and 1000 along Z from the
     * origin.
     */
    private static final int ISLAND_SPACING = 1000;
    private static final int ISLAND_GRID_WIDTH = 10;
    /**
     * matches() requires the whole trimmed name to fit: 3 to 24 characters, each a letter, digit,
     * space, underscore or hyphen.
     */
    private static final Pattern TEAM_NAME_PATTERN = Pattern.compile("[A-Za-z0-9 _-]{3,24}");

    /**
     * World-wide counter saved under its own key. resetIslandBrokenBlocks leaves it untouched and
     * only zeroes the per-island counts.
     */
    public int brokenBlocks = 0;
    /**
     * Each flag is written in save and read in load under its own field name. A new flag must be
     * added to both methods, or it is lost on restart.
     */
    public boolean waterSupplySpawned = false;
    public boolean farmingSupplySpawned = false;
    public boolean lavaSupplySpawned = false;
    public boolean dripstoneSupplySpawned = false;
    public boolean frozenSupplySpawned = false;
    public boolean arboretumSupplySpawned = false;
    public boolean apiarySupplySpawned = false;
    public boolean cocoaSupplySpawned = false;
    public boolean netherSupplySpawned = false;
    public String activeSupplyType = "";
    public boolean phaseTransitionActive = false;
    public int phaseTransitionTicks = 0;
    /**
     * Used only when the tag has no phaseTransitionOneBlockX key. Once save has run, all three
     * coordinates are always present.
     */
    public BlockPos phaseTransitionOneBlockPos = new BlockPos(1000, 64, 0);
    /**
     * Saved as an ordered list of compounds, each holding an "id" string, so the order survives a
     * save and load.
     */
    public List<String> pendingPhaseStartBlocks = new ArrayList<>();

    /**
     * Solo islands, at most one per owner UUID.
     */
    private final Map<UUID, OneBlockIsland> islandsByOwner = new HashMap<>();
    /**
     * Active teams are keyed by their owner. transferTeamOwnership moves the entry to the new
     * owner's key, and disbandTeamIsland re-keys it by island id, so a key here is not always a
     * player UUID.
     */
    private final Map<UUID, OneBlockIsland> teamIslandsByOwner = new HashMap<>();
    /**
     * Derived map. Because rebuildIndexes fills it from solo islands first and active teams
     * second, a player who owns or belongs to an active team maps to that team, not to their solo
     * island.
     */
    private final Map<UUID, OneBlockIsland> islandsByPlayer = new HashMap<>();
    /**
     * Derived map. Disbanded teams are left out, and an active team overrides a solo island that
     * has the same position.
     */
    private final Map<BlockPos, OneBlockIsland> islandsByOneBlockPos = new HashMap<>();
    /**
     * Derived map of active teams only, keyed by trimmed, lower-cased name.
     */
    private final Map<String, OneBlockIsland> teamIslandsByName = new HashMap<>();
    private final Set<UUID> playersSpawnedInHub = new HashSet<>();
    /**
     * Maps each invitee to the inviting owner. An invitee holds at most one invite, and a newer
     * invite replaces the older one.
     */
    private final Map<UUID, UUID> pendingTeamInvites = new HashMap<>();
    /**
     * Holds one pending message per player. A later message overwrites one that has not yet been
     * consumed.
     */
    private final Map<UUID, String> pendingTeamRecoveryMessages = new HashMap<>();

    /**
     * Missing keys read as 0, false or "", so older saves load with those defaults. A malformed
     * UUID string makes UUID.fromString throw. Disbanded teams are keyed by their island id, as
     * disbandTeamIsland leaves them; if two other islands share an owner, the later one wins.
     */
    public static OneBlockSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        OneBlockSavedData data = new OneBlockSavedData();
        data.brokenBlocks = tag.getInt("brokenBlocks");
        data.waterSupplySpawned = tag.getBoolean("waterSupplySpawned");
        data.farmingSupplySpawned = tag.getBoolean("farmingSupplySpawned");
        data.lavaSupplySpawned = tag.getBoolean("lavaSupplySpawned");
        data.dripstoneSupplySpawned = tag.getBoolean("dripstoneSupplySpawned");
        data.frozenSupplySpawned = tag.getBoolean("frozenSupplySpawned");
        data.arboretumSupplySpawned = tag.getBoolean("arboretumSupplySpawned");
        data.apiarySupplySpawned = tag.getBoolean("apiarySupplySpawned");
        data.cocoaSupplySpawned = tag.getBoolean("cocoaSupplySpawned");
        data.netherSupplySpawned = tag.getBoolean("netherSupplySpawned");
        data.activeSupplyType = tag.getString("activeSupplyType");
        data.phaseTransitionActive = tag.getBoolean("phaseTransitionActive");
        data.phaseTransitionTicks = tag.getInt("phaseTransitionTicks");
        if (tag.contains("phaseTransitionOneBlockX")) {
            data.phaseTransitionOneBlockPos = new BlockPos(
                    tag.getInt("phaseTransitionOneBlockX"),
                    tag.getInt("phaseTransitionOneBlockY"),
                    tag.getInt("phaseTransitionOneBlockZ")
            );
        }
        // getList returns an empty list when the key is absent, so saves written before this field
        // existed load with no pending blocks.
        ListTag pendingPhaseStartBlockTags = tag.getList("pendingPhaseStartBlocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < pendingPhaseStartBlockTags.size(); i++) {
            CompoundTag blockTag = pendingPhaseStartBlockTags.getCompound(i);
            data.pendingPhaseStartBlocks.add(blockTag.getString("id"));
        }

        ListTag islandTags = tag.getList("islands", Tag.TAG_COMPOUND);
        for (int i = 0; i < islandTags.size(); i++) {
            OneBlockIsland island = OneBlockIsland.load(islandTags.getCompound(i));
            if (island.isTeamOwned()) {
                data.teamIslandsByOwner.put(island.isDisbanded() ? island.getIslandId() : island.getOwner(), island);
            } else {
                data.islandsByOwner.put(island.getOwner(), island);
            }
        }

        ListTag hubSpawnTags = tag.getList("playersSpawnedInHub", Tag.TAG_COMPOUND);
        for (int i = 0; i < hubSpawnTags.size(); i++) {
            CompoundTag playerTag = hubSpawnTags.getCompound(i);
            data.playersSpawnedInHub.add(UUID.fromString(playerTag.getString("uuid")));
        }

        ListTag inviteTags = tag.getList("pendingTeamInvites", Tag.TAG_COMPOUND);
        for (int i = 0; i < inviteTags.size(); i++) {
            CompoundTag inviteTag = inviteTags.getCompound(i);
            data.pendingTeamInvites.put(
                    UUID.fromString(inviteTag.getString("invitee")),
                    UUID.fromString(inviteTag.getString("owner"))
            );
        }

        ListTag recoveryTags = tag.getList("pendingTeamRecoveryMessages", Tag.TAG_COMPOUND);
        for (int i = 0; i < recoveryTags.size(); i++) {
            CompoundTag recoveryTag = recoveryTags.getCompound(i);
            data.pendingTeamRecoveryMessages.put(
                    UUID.fromString(recoveryTag.getString("uuid")),
                    recoveryTag.getString("message")
            );
        }

        // The indexes are not stored, so they must be rebuilt once both island maps are filled.
        // Without this step, lookups by player, position or team name would return null until the
        // next change.
        data.rebuildIndexes();
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("brokenBlocks", brokenBlocks);
        tag.putBoolean("waterSupplySpawned", waterSupplySpawned);
        tag.putBoolean("farmingSupplySpawned", farmingSupplySpawned);
        tag.putBoolean("lavaSupplySpawned", lavaSupplySpawned);
        tag.putBoolean("dripstoneSupplySpawned", dripstoneSupplySpawned);
        tag.putBoolean("frozenSupplySpawned", frozenSupplySpawned);
        tag.putBoolean("arboretumSupplySpawned", arboretumSupplySpawned);
        tag.putBoolean("apiarySupplySpawned", apiarySupplySpawned);
        tag.putBoolean("cocoaSupplySpawned", cocoaSupplySpawned);
        tag.putBoolean("netherSupplySpawned", netherSupplySpawned);
        tag.putString("activeSupplyType", activeSupplyType);
        tag.putBoolean("phaseTransitionActive", phaseTransitionActive);
        tag.putInt("phaseTransitionTicks", phaseTransitionTicks);
        tag.putInt("phaseTransitionOneBlockX", phaseTransitionOneBlockPos.getX());
        tag.putInt("phaseTransitionOneBlockY", phaseTransitionOneBlockPos.getY());
        tag.putInt("phaseTransitionOneBlockZ", phaseTransitionOneBlockPos.getZ());
        ListTag pendingPhaseStartBlockTags = new ListTag();
        for (String blockId : pendingPhaseStartBlocks) {
            CompoundTag blockTag = new CompoundTag();
            blockTag.putString("id", blockId);
            pendingPhaseStartBlockTags.add(blockTag);
        }
        tag.put("pendingPhaseStartBlocks", pendingPhaseStartBlockTags);

        ListTag islandTags = new ListTag();
        // Solo and team islands share one "islands" list. load splits them back apart using
        // isTeamOwned.
        for (OneBlockIsland island : islandsByOwner.values()) {
            islandTags.add(island.save());
        }
        for (OneBlockIsland island : teamIslandsByOwner.values()) {
            islandTags.add(island.save());
        }
        tag.put("islands", islandTags);

        ListTag hubSpawnTags = new ListTag();
        // Iteration order of the HashSet decides the list order, so the order of hub-spawned
        // players is not kept across saves.
        for (UUID playerId : playersSpawnedInHub) {
            CompoundTag playerTag = new CompoundTag();
            playerTag.putString("uuid", playerId.toString());
            hubSpawnTags.add(playerTag);
        }
        tag.put("playersSpawnedInHub", hubSpawnTags);

        ListTag inviteTags = new ListTag();
        for (Map.Entry<UUID, UUID> invite : pendingTeamInvites.entrySet()) {
            CompoundTag inviteTag = new CompoundTag();
            inviteTag.putString("invitee", invite.getKey().toString());
            inviteTag.putString("owner", invite.getValue().toString());
            inviteTags.add(inviteTag);
        }
        tag.put("pendingTeamInvites", inviteTags);

        ListTag recoveryTags = new ListTag();
        for (Map.Entry<UUID, String> recoveryMessage : pendingTeamRecoveryMessages.entrySet()) {
            CompoundTag recoveryTag = new CompoundTag();
            recoveryTag.putString("uuid", recoveryMessage.getKey().toString());
            recoveryTag.putString("message", recoveryMessage.getValue());
            recoveryTags.add(recoveryTag);
        }
        tag.put("pendingTeamRecoveryMessages", recoveryTags);
        return tag;
    }

    /**
     * Returns the island the player index currently gives for this UUID, which is the active team
     * for a team owner or member. Otherwise it returns the solo island, creating one on the next
     * free grid cell. setDirty runs even when nothing changed.
     */
    public OneBlockIsland getOrCreateIslandForOwner(UUID owner, BlockPos firstIslandPos, int brokenBlocks) {
        OneBlockIsland existingIsland = getIslandForPlayer(owner);
        if (existingIsland != null) {
            return existingIsland;
        }

        OneBlockIsland island = islandsByOwner.get(owner);
        if (island == null) {
            island = OneBlockIsland.create(owner, getNextFreeIslandPosition(firstIslandPos), brokenBlocks);
            islandsByOwner.put(owner, island);
            rebuildIndexes();
        }
        setDirty();
        return island;
    }

    /**
     * Unlike getOrCreateIslandForOwner, skips the player index, so it returns the solo island even
     * for someone in an active team.
     */
    public OneBlockIsland getOrCreateSoloIslandForOwner(UUID owner, BlockPos firstIslandPos, int brokenBlocks) {
        OneBlockIsland island = islandsByOwner.get(owner);
        if (island == null) {
            island = OneBlockIsland.create(owner, getNextFreeIslandPosition(firstIslandPos), brokenBlocks);
            islandsByOwner.put(owner, island);
            rebuildIndexes();
        }
        setDirty();
        return island;
    }

    /**
     * Uses TeamJoinMode.OPEN, so anyone can join by name through joinTeamByName.
     */
    public OneBlockIsland createTeamIslandForOwner(UUID owner, BlockPos firstIslandPos, int brokenBlocks, String teamName) {
        return createTeamIslandForOwner(owner, firstIslandPos, brokenBlocks, teamName, TeamJoinMode.OPEN);
    }

    /**
     * Returns null if the owner already owns or belongs to an active team, if the trimmed name is
     * invalid, if the name is held by an active team (case-insensitive), or if the chosen position
     * collides. On empty data, the solo island is created first at the origin and the team then
     * gets the next cell, 1000 blocks along X.
     */
    public OneBlockIsland createTeamIslandForOwner(UUID owner, BlockPos firstIslandPos, int brokenBlocks, String teamName, TeamJoinMode teamJoinMode) {
        OneBlockIsland existingTeam = getActiveTeamForPlayer(owner);
        if (existingTeam != null) {
            return null;
        }

        String normalizedTeamName = normalizeTeamName(teamName);
        if (!isTeamNameValid(normalizedTeamName) || isTeamNameTaken(normalizedTeamName)) {
            return null;
        }

        // The solo island is created before the team position is chosen, so each owner keeps a
        // solo island to fall back on. It stays in place even if the team step below returns null.
        if (!islandsByOwner.containsKey(owner)) {
            islandsByOwner.put(owner, OneBlockIsland.create(owner, getNextFreeIslandPosition(firstIslandPos), brokenBlocks));
            rebuildIndexes();
        }

        BlockPos teamPos = getNextFreeIslandPosition(firstIslandPos);
        OneBlockIsland island = OneBlockIsland.createTeam(owner, teamPos, brokenBlocks, normalizedTeamName, teamJoinMode);
        // Compares only against solo islands and active teams with a different island id. On a
        // match nothing is added, and null is returned.
        if (hasActivePositionConflict(island)) {
            OneBlockBorne.LOGGER.warn(
                    "Blocked team creation for '{}' because calculated OneBlock position {} is already active.",
                    normalizedTeamName,
                    teamPos
            );
            return null;
        }
        // getActiveTeamForPlayer returned null above, so no active team sits under this owner key.
        // Disbanded teams were re-keyed by island id, so this put does not overwrite them.
        teamIslandsByOwner.put(owner, island);
        rebuildIndexes();
        setDirty();
        OneBlockBorne.LOGGER.info(
                "Team island created: '{}' owner={} island={} oneBlockPos={}.",
                normalizedTeamName,
                owner,
                island.getIslandId(),
                island.getOneBlockPos()
        );
        return island;
    }

    /**
     * Prefers an active team whose key is this UUID and otherwise returns the solo island. It
     * ignores membership, so for a plain member it returns their solo island.
     */
    public OneBlockIsland getIslandForOwner(UUID owner) {
        OneBlockIsland teamIsland = teamIslandsByOwner.get(owner);
        if (teamIsland != null && !teamIsland.isDisbanded()) {
            return teamIsland;
        }
        return islandsByOwner.get(owner);
    }

    /**
     * Reads the derived index. Returns null for a player who has no island.
     */
    public OneBlockIsland getIslandForPlayer(UUID playerId) {
        return islandsByPlayer.get(playerId);
    }

    /**
     * Only solo islands and active teams are indexed. A disbanded team's position returns null
     * here even though new islands still avoid it.
     */
    public OneBlockIsland getIslandAtOneBlockPos(BlockPos oneBlockPos) {
        return islandsByOneBlockPos.get(oneBlockPos);
    }

    public boolean canAccessIsland(UUID playerId, OneBlockIsland island) {
        return island != null && island.canAccessIsland(playerId);
    }

    /**
     * Names held only by disbanded teams count as available, because the name index lists active
     * teams only.
     */
    public boolean isTeamNameAvailable(String teamName) {
        String normalizedTeamName = normalizeTeamName(teamName);
        return isTeamNameValid(normalizedTeamName) && !isTeamNameTaken(normalizedTeamName);
    }

    /**
     * The name is trimmed before matching, so "  ab " becomes "ab", which is 2 characters and
     * therefore invalid.
     */
    public boolean isTeamNameValid(String teamName) {
        return TEAM_NAME_PATTERN.matcher(normalizeTeamName(teamName)).matches();
    }

    public boolean teamNameExists(String teamName) {
        return isTeamNameTaken(normalizeTeamName(teamName));
    }

    /**
     * The lookup ignores case and surrounding spaces, so " Red Team " finds a team named "red
     * team".
     */
    public OneBlockIsland getTeamByName(String teamName) {
        return teamIslandsByName.get(normalizeTeamNameKey(teamName));
    }

    /**
     * Builds one listing per active team, using getMembers().size() as the member count, sorted by
     * team name ignoring case.
     */
    public List<OneBlockTeamListing> getAvailableTeams() {
        return listTeamIslands().stream()
                .map(island -> new OneBlockTeamListing(
                        island.getIslandId(),
                        island.getTeamName(),
                        island.getOwner(),
                        island.getMembers().size(),
                        island.getTeamJoinMode()
                ))
                .sorted(Comparator.comparing(OneBlockTeamListing::teamName, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    /**
     * Keeps only teams whose join mode reports isOpen.
     */
    public List<OneBlockTeamListing> getJoinableTeams() {
        return getAvailableTeams().stream()
                .filter(team -> team.joinMode().isOpen())
                .toList();
    }

    public List<OneBlockIsland> listTeamIslands() {
        return teamIslandsByOwner.values().stream()
                .filter(island -> !island.isDisbanded())
                .sorted(Comparator.comparing(OneBlockIsland::getTeamName, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    /**
     * If the player can already access the target, it is returned unchanged; this check comes
     * before the join-mode check, so existing members of a closed team still get it. Otherwise it
     * returns null when the team is missing, is not open, or the player can access any other
     * active team.
     */
    public OneBlockIsland joinTeamByName(UUID playerId, String teamName) {
        OneBlockIsland targetIsland = getTeamByName(teamName);
        if (targetIsland == null) {
            return null;
        }

        if (targetIsland.canAccessIsland(playerId)) {
            return targetIsland;
        }
        if (!targetIsland.getTeamJoinMode().isOpen()) {
            return null;
        }

        // Scans the primary map instead of the player index, so access to any active team, as
        // canAccessIsland reports it, blocks the join.
        for (OneBlockIsland island : teamIslandsByOwner.values()) {
            if (!island.isDisbanded() && island.canAccessIsland(playerId)) {
                return null;
            }
        }

        targetIsland.addMember(playerId);
        rebuildIndexes();
        setDirty();
        OneBlockBorne.LOGGER.debug(
                "Team member saved: {} joined {} island={}",
                playerId,
                targetIsland.getTeamName(),
                targetIsland.getIslandId()
        );
        return targetIsland;
    }

    /**
     * getIslandForOwner returns a solo island unless the inviter's UUID keys an active team. So
     * only a current team owner passes the isTeamOwned and isOwner checks, and an invitee who can
     * already access the island is refused.
     */
    public boolean createTeamInvite(UUID owner, UUID invitee) {
        OneBlockIsland island = getIslandForOwner(owner);
        if (island == null || !island.isTeamOwned() || !island.isOwner(owner) || island.canAccessIsland(invitee)) {
            return false;
        }
        pendingTeamInvites.put(invitee, owner);
        setDirty();
        return true;
    }

    /**
     * The island is looked up by owner key, so only the current owner can kick. A recovery message
     * is queued for the removed member.
     */
    public boolean kickTeamMember(UUID owner, UUID member) {
        OneBlockIsland island = teamIslandsByOwner.get(owner);
        if (island == null || island.isDisbanded() || !island.isOwner(owner) || !island.isMember(member)) {
            return false;
        }
        island.removeMember(member);
        addTeamRecoveryMessage(member, "You were removed from team \"" + island.getTeamName() + "\". You now use your solo island again.");
        rebuildIndexes();
        setDirty();
        return true;
    }

    /**
     * The uniqueness loop covers all team islands, disbanded ones included, but skips this island.
     * A change that only alters the case of the team's own name is therefore allowed.
     */
    public boolean renameTeamIsland(UUID owner, String teamName) {
        OneBlockIsland island = teamIslandsByOwner.get(owner);
        String normalizedTeamName = normalizeTeamName(teamName);
        if (island == null || island.isDisbanded() || !island.isOwner(owner) || !isTeamNameValid(normalizedTeamName)) {
            return false;
        }
        for (OneBlockIsland otherIsland : teamIslandsByOwner.values()) {
            if (!otherIsland.getIslandId().equals(island.getIslandId())
                    && otherIsland.getTeamName().equalsIgnoreCase(normalizedTeamName)) {
                return false;
            }
        }
        island.setTeamName(normalizedTeamName);
        rebuildIndexes();
        setDirty();
        return true;
    }

    /**
     * The new owner must be a member and must not own a different active team. The order is: drop
     * newOwner from the members, free the old key, set the owner, add the old owner as a member,
     * then store the island under the new key.
     */
    public OneBlockIsland transferTeamOwnership(UUID owner, UUID newOwner) {
        OneBlockIsland island = teamIslandsByOwner.get(owner);
        if (island == null || island.isDisbanded() || !island.isOwner(owner) || !island.isMember(newOwner)) {
            return null;
        }
        OneBlockIsland existingOwnedTeam = teamIslandsByOwner.get(newOwner);
        if (existingOwnedTeam != null && !existingOwnedTeam.isDisbanded() && !existingOwnedTeam.getIslandId().equals(island.getIslandId())) {
            return null;
        }
        island.removeMember(newOwner);
        teamIslandsByOwner.remove(owner);
        island.setOwner(newOwner);
        island.addMember(owner);
        teamIslandsByOwner.put(newOwner, island);
        // Invites sent by the old owner now point at the new owner, so acceptTeamInvite can still
        // find the team through getIslandForOwner.
        pendingTeamInvites.replaceAll((invitee, currentOwner) -> currentOwner.equals(owner) ? newOwner : currentOwner);
        rebuildIndexes();
        setDirty();
        return island;
    }

    /**
     * The invite is removed before any check, so it is used up even when acceptance fails. That is
     * why each failure path also calls setDirty. Acceptance fails if the invitee is already in an
     * active team or the owner's key no longer gives a team island, for example after a disband.
     */
    public OneBlockIsland acceptTeamInvite(UUID invitee) {
        UUID owner = pendingTeamInvites.remove(invitee);
        if (owner == null || getActiveTeamForPlayer(invitee) != null) {
            setDirty();
            return null;
        }
        OneBlockIsland island = getIslandForOwner(owner);
        if (island == null || !island.isTeamOwned()) {
            setDirty();
            return null;
        }
        island.addMember(invitee);
        rebuildIndexes();
        setDirty();
        return island;
    }

    /**
     * Returns false, and leaves the state unchanged, when the invitee has no pending invite.
     */
    public boolean declineTeamInvite(UUID invitee) {
        UUID owner = pendingTeamInvites.remove(invitee);
        if (owner == null) {
            return false;
        }
        setDirty();
        return true;
    }

    /**
     * Owners cannot leave and must transfer or disband instead. The result of removeMember decides
     * success. Unlike a kick, no recovery message is queued.
     */
    public boolean leaveTeamIsland(UUID playerId) {
        OneBlockIsland island = getIslandForPlayer(playerId);
        if (island == null || !island.isTeamOwned() || island.isOwner(playerId)) {
            return false;
        }
        if (!island.removeMember(playerId)) {
            return false;
        }
        rebuildIndexes();
        setDirty();
        return true;
    }

    /**
     * The island stays in teamIslandsByOwner with the disbanded flag, so its position stays
     * reserved. It is re-keyed by its island id, so a later team of the same owner does not
     * replace it. Members are read before the flag is set. Each member gets a recovery message, and
     * invites sent by this owner are dropped.
     */
    public OneBlockIsland disbandTeamIsland(UUID owner) {
        OneBlockIsland island = teamIslandsByOwner.get(owner);
        if (island == null || island.isDisbanded() || !island.isOwner(owner)) {
            return null;
        }
        List<UUID> members = island.getMembers();
        island.setDisbanded(true);
        teamIslandsByOwner.put(island.getIslandId(), teamIslandsByOwner.remove(owner));
        pendingTeamInvites.values().removeIf(inviteOwner -> inviteOwner.equals(owner));
        for (UUID member : members) {
            addTeamRecoveryMessage(member, "Team \"" + island.getTeamName() + "\" was disbanded. You now use your solo island again.");
        }
        rebuildIndexes();
        setDirty();
        return island;
    }

    /**
     * Reserves every held position, including those of disbanded teams, so a new island never
     * reuses one.
     */
    public BlockPos getNextFreeIslandPosition(BlockPos firstIslandPos) {
        return getNextFreeIslandPosition(firstIslandPos, getReservedIslandPositions());
    }

    /**
     * Seeds the used set with solo and disbanded-team positions. Active teams then claim positions
     * in map iteration order: the first to reach a position keeps it, and any later team on the
     * same cell is rebuilt with its other fields unchanged and the next free cell. Returns true if
     * any island moved.
     */
    public boolean repairDuplicateActiveTeamPositions(BlockPos firstIslandPos) {
        Set<BlockPos> usedPositions = getReservedSoloAndDisbandedTeamPositions();
        boolean repaired = false;
        // Iterates a snapshot of the entries because the loop writes back into the same map.
        for (Map.Entry<UUID, OneBlockIsland> entry : List.copyOf(teamIslandsByOwner.entrySet())) {
            OneBlockIsland island = entry.getValue();
            if (island.isDisbanded()) {
                continue;
            }
            BlockPos oneBlockPos = island.getOneBlockPos();
            // add returns false when the position is already in the set, which marks this island
            // as a duplicate.
            if (usedPositions.add(oneBlockPos)) {
                continue;
            }
            BlockPos repairedPos = getNextFreeIslandPosition(firstIslandPos, usedPositions);
            OneBlockIsland repairedIsland = new OneBlockIsland(
                    island.getIslandId(),
                    island.getOwner(),
                    island.getMembers(),
                    repairedPos,
                    island.getBrokenBlocks(),
                    island.isTeamOwned(),
                    island.getTeamName(),
                    island.getTeamJoinMode(),
                    island.isDisbanded()
            );
            teamIslandsByOwner.put(entry.getKey(), repairedIsland);
            usedPositions.add(repairedPos);
            repaired = true;
            OneBlockBorne.LOGGER.warn(
                    "Repaired duplicate team island OneBlock position for '{}' from {} to {}.",
                    island.getTeamName(),
                    oneBlockPos,
                    repairedPos
            );
        }
        if (repaired) {
            rebuildIndexes();
            setDirty();
        }
        return repaired;
    }

    private Set<BlockPos> getReservedIslandPositions() {
        Set<BlockPos> usedPositions = new HashSet<>();
        for (OneBlockIsland island : islandsByOwner.values()) {
            usedPositions.add(island.getOneBlockPos());
        }
        for (OneBlockIsland island : teamIslandsByOwner.values()) {
            usedPositions.add(island.getOneBlockPos());
        }
        return usedPositions;
    }

    /**
     * Leaves active teams out so that repairDuplicateActiveTeamPositions can detect active teams
     * that share a cell.
     */
    private Set<BlockPos> getReservedSoloAndDisbandedTeamPositions() {
        Set<BlockPos> usedPositions = new HashSet<>();
        for (OneBlockIsland island : islandsByOwner.values()) {
            usedPositions.add(island.getOneBlockPos());
        }
        for (OneBlockIsland island : teamIslandsByOwner.values()) {
            if (island.isDisbanded()) {
                usedPositions.add(island.getOneBlockPos());
            }
        }
        return usedPositions;
    }

    /**
     * Disbanded teams and islands with the candidate's own id never count as conflicts.
     */
    private boolean hasActivePositionConflict(OneBlockIsland candidate) {
        for (OneBlockIsland island : islandsByOwner.values()) {
            if (!island.getIslandId().equals(candidate.getIslandId())
                    && island.getOneBlockPos().equals(candidate.getOneBlockPos())) {
                return true;
            }
        }
        for (OneBlockIsland island : teamIslandsByOwner.values()) {
            if (!island.isDisbanded()
                    && !island.getIslandId().equals(candidate.getIslandId())
                    && island.getOneBlockPos().equals(candidate.getOneBlockPos())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans grid indexes upward from 0 and returns the lowest unused cell. With the origin and
     * origin+1000 X taken, index 2 gives origin+2000 X. The loop ends because the used set is
     * finite.
     */
    private BlockPos getNextFreeIslandPosition(BlockPos firstIslandPos, Set<BlockPos> usedPositions) {
        int index = 0;
        while (true) {
            BlockPos candidate = getIslandGridPosition(firstIslandPos, index);
            if (!usedPositions.contains(candidate)) {
                return candidate;
            }
            index++;
        }
    }

    /**
     * Cells fill row by row, 10 per row: index 9 is at +9000 X, and index 10 wraps to +1000 Z. Y
     * never changes.
     */
    private BlockPos getIslandGridPosition(BlockPos firstIslandPos, int index) {
        int gridX = index % ISLAND_GRID_WIDTH;
        int gridZ = index / ISLAND_GRID_WIDTH;
        return firstIslandPos.offset(
                gridX * ISLAND_SPACING,
                0,
                gridZ * ISLAND_SPACING
        );
    }

    /**
     * null becomes an empty string, which then fails the name pattern.
     */
    private String normalizeTeamName(String teamName) {
        return teamName == null ? "" : teamName.trim();
    }

    /**
     * Consults only the name index, so only active teams count as holding a name.
     */
    private boolean isTeamNameTaken(String teamName) {
        return teamIslandsByName.containsKey(normalizeTeamNameKey(teamName));
    }

    /**
     * Uses the player index, so it finds teams that the player owns or belongs to. It returns null
     * for a player who has only a solo island.
     */
    private OneBlockIsland getActiveTeamForPlayer(UUID playerId) {
        OneBlockIsland island = islandsByPlayer.get(playerId);
        return island != null && island.isTeamOwned() ? island : null;
    }

    /**
     * Clears and refills all three derived maps from the primary maps. It must run after any
     * change to island ownership, membership, name or position, or lookups will return stale
     * islands.
     */
    private void rebuildIndexes() {
        islandsByPlayer.clear();
        islandsByOneBlockPos.clear();
        teamIslandsByName.clear();
        for (OneBlockIsland island : islandsByOwner.values()) {
            islandsByPlayer.put(island.getOwner(), island);
            islandsByOneBlockPos.put(island.getOneBlockPos(), island);
        }
        for (OneBlockIsland island : teamIslandsByOwner.values()) {
            if (island.isDisbanded()) {
                continue;
            }
            islandsByPlayer.put(island.getOwner(), island);
            for (UUID member : island.getMembers()) {
                islandsByPlayer.put(member, island);
            }
            islandsByOneBlockPos.put(island.getOneBlockPos(), island);
            teamIslandsByName.put(normalizeTeamNameKey(island.getTeamName()), island);
        }
    }

    /**
     * Uses Locale.ROOT so that name keys do not change with the server's default locale.
     */
    private String normalizeTeamNameKey(String teamName) {
        return normalizeTeamName(teamName).toLowerCase(Locale.ROOT);
    }

    /**
     * Returns an unmodifiable snapshot with solo islands first, followed by every team island,
     * disbanded ones included.
     */
    public Collection<OneBlockIsland> getIslands() {
        List<OneBlockIsland> islands = new ArrayList<>(islandsByOwner.values());
        islands.addAll(teamIslandsByOwner.values());
        return List.copyOf(islands);
    }

    /**
     * Counts only islands whose count was not already zero, and marks the data dirty only when at
     * least one changed. Disbanded teams are reset too.
     */
    public int resetIslandBrokenBlocks() {
        int resetCount = 0;
        for (OneBlockIsland island : getIslands()) {
            if (island.getBrokenBlocks() != 0) {
                island.setBrokenBlocks(0);
                resetCount++;
            }
        }
        if (resetCount > 0) {
            setDirty();
        }
        return resetCount;
    }

    public boolean hasPlayerSpawnedInHub(UUID playerId) {
        return playersSpawnedInHub.contains(playerId);
    }

    /**
     * setDirty runs even if the player was already recorded.
     */
    public void markPlayerSpawnedInHub(UUID playerId) {
        playersSpawnedInHub.add(playerId);
        setDirty();
    }

    /**
     * Removing the message means each one is returned only once. Returns null when nothing is
     * queued.
     */
    public String consumeTeamRecoveryMessage(UUID playerId) {
        String message = pendingTeamRecoveryMessages.remove(playerId);
        if (message != null) {
            setDirty();
        }
        return message;
    }

    /**
     * Does not call setDirty itself; the callers do so after rebuilding the indexes.
     */
    private void addTeamRecoveryMessage(UUID playerId, String message) {
        pendingTeamRecoveryMessages.put(playerId, message);
    }
}
