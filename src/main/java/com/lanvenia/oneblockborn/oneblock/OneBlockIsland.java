/*
 * Holds one island's identity, owner, member list, block position, team settings and broken-block
 * count, and converts it to and from an NBT compound. The owner is kept apart from the members
 * list: addMember refuses the owner, and setOwner drops the new owner from the list. The list is
 * copied in on construction and copied out by getMembers, so callers can change it only through
 * addMember and removeMember. Island id, block position and team flag cannot change after
 * construction. Once the island is disbanded, canAccessIsland returns false for everyone, owner
 * included.
 */
package com.lanvenia.oneblockborn.oneblock;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public class OneBlockIsland {
    private final UUID islandId;
    private UUID owner;
    private final List<UUID> members;
    private final BlockPos oneBlockPos;
    private final boolean teamOwned;
    private String teamName;
    private TeamJoinMode teamJoinMode;
    private boolean disbanded;
    private int brokenBlocks;

    /**
     * The shorter constructors default the join mode to OPEN, and this one also defaults disbanded
     * to false.
     */
    public OneBlockIsland(UUID islandId, UUID owner, List<UUID> members, BlockPos oneBlockPos, int brokenBlocks, boolean teamOwned, String teamName) {
        this(islandId, owner, members, oneBlockPos, brokenBlocks, teamOwned, teamName, TeamJoinMode.OPEN, false);
    }

    public OneBlockIsland(UUID islandId, UUID owner, List<UUID> members, BlockPos oneBlockPos, int brokenBlocks, boolean teamOwned, String teamName, boolean disbanded) {
        this(islandId, owner, members, oneBlockPos, brokenBlocks, teamOwned, teamName, TeamJoinMode.OPEN, disbanded);
    }

    public OneBlockIsland(UUID islandId, UUID owner, List<UUID> members, BlockPos oneBlockPos, int brokenBlocks, boolean teamOwned, String teamName, TeamJoinMode teamJoinMode, boolean disbanded) {
        this.islandId = islandId;
        this.owner = owner;
        this.members = new ArrayList<>(members);
        this.oneBlockPos = oneBlockPos;
        this.teamOwned = teamOwned;
        this.teamName = teamName;
        this.teamJoinMode = teamJoinMode;
        this.disbanded = disbanded;
        this.brokenBlocks = brokenBlocks;
    }

    /**
     * A solo island gets a fresh random id, no members, no team ownership and an empty team name.
     */
    public static OneBlockIsland create(UUID owner, BlockPos oneBlockPos, int brokenBlocks) {
        return new OneBlockIsland(UUID.randomUUID(), owner, List.of(), oneBlockPos, brokenBlocks, false, "");
    }

    public static OneBlockIsland createTeam(UUID owner, BlockPos oneBlockPos, int brokenBlocks, String teamName) {
        return createTeam(owner, oneBlockPos, brokenBlocks, teamName, TeamJoinMode.OPEN);
    }

    public static OneBlockIsland createTeam(UUID owner, BlockPos oneBlockPos, int brokenBlocks, String teamName, TeamJoinMode teamJoinMode) {
        return new OneBlockIsland(UUID.randomUUID(), owner, List.of(), oneBlockPos, brokenBlocks, true, teamName, teamJoinMode, false);
    }

    /**
     * Members are read as a list of compounds, each holding a uuid string. Absent numbers and
     * booleans read as 0 and false, and an absent join mode becomes OPEN. A missing or malformed
     * islandId, owner or member uuid string makes UUID.fromString throw.
     */
    public static OneBlockIsland load(CompoundTag tag) {
        List<UUID> members = new ArrayList<>();
        ListTag memberTags = tag.getList("members", Tag.TAG_COMPOUND);

        for (int i = 0; i < memberTags.size(); i++) {
            CompoundTag memberTag = memberTags.getCompound(i);
            members.add(UUID.fromString(memberTag.getString("uuid")));
        }

        BlockPos oneBlockPos = new BlockPos(
                tag.getInt("oneBlockX"),
                tag.getInt("oneBlockY"),
                tag.getInt("oneBlockZ")
        );

        UUID islandId = UUID.fromString(tag.getString("islandId"));
        boolean teamOwned = tag.getBoolean("teamOwned");
        String teamName = tag.getString("teamName");
        TeamJoinMode teamJoinMode = TeamJoinMode.fromSavedName(tag.getString("teamJoinMode"));
        boolean disbanded = tag.getBoolean("disbanded");

        // A team island saved with a blank name gets "Team-" followed by the first eight
        // characters of its id string.
        if (teamOwned && teamName.isBlank()) {
            teamName = "Team-" + islandId.toString().substring(0, 8);
        }

        return new OneBlockIsland(
                islandId,
                UUID.fromString(tag.getString("owner")),
                members,
                oneBlockPos,
                tag.getInt("brokenBlocks"),
                teamOwned,
                teamName,
                teamJoinMode,
                disbanded
        );
    }

    /**
     * Writes the same keys that load reads. The join mode is stored by enum name so
     * TeamJoinMode.fromSavedName can match it back.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();

        tag.putString("islandId", islandId.toString());
        tag.putString("owner", owner.toString());

        ListTag memberTags = new ListTag();

        for (UUID member : members) {
            CompoundTag memberTag = new CompoundTag();
            memberTag.putString("uuid", member.toString());
            memberTags.add(memberTag);
        }

        tag.put("members", memberTags);

        tag.putInt("oneBlockX", oneBlockPos.getX());
        tag.putInt("oneBlockY", oneBlockPos.getY());
        tag.putInt("oneBlockZ", oneBlockPos.getZ());

        tag.putBoolean("teamOwned", teamOwned);
        tag.putString("teamName", teamName);
        tag.putString("teamJoinMode", teamJoinMode.name());
        tag.putBoolean("disbanded", disbanded);
        tag.putInt("brokenBlocks", brokenBlocks);

        return tag;
    }

    public UUID getIslandId() {
        return islandId;
    }

    public UUID getOwner() {
        return owner;
    }

    public List<UUID> getMembers() {
        return List.copyOf(members);
    }

    public BlockPos getOneBlockPos() {
        return oneBlockPos;
    }

    public int getBrokenBlocks() {
        return brokenBlocks;
    }

    public boolean isTeamOwned() {
        return teamOwned;
    }

    public String getTeamName() {
        return teamName;
    }

    public TeamJoinMode getTeamJoinMode() {
        return teamJoinMode;
    }

    public boolean isDisbanded() {
        return disbanded;
    }

    public void setBrokenBlocks(int brokenBlocks) {
        this.brokenBlocks = brokenBlocks;
    }

    /**
     * Only the new owner is taken out of the members list; the previous owner is not added to it.
     */
    public void setOwner(UUID owner) {
        this.owner = owner;
        removeMember(owner);
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    /**
     * A null mode falls back to OPEN.
     */
    public void setTeamJoinMode(TeamJoinMode teamJoinMode) {
        this.teamJoinMode = teamJoinMode == null ? TeamJoinMode.OPEN : teamJoinMode;
    }

    public void setDisbanded(boolean disbanded) {
        this.disbanded = disbanded;
    }

    public boolean isOwner(UUID playerId) {
        return owner.equals(playerId);
    }

    public boolean isMember(UUID playerId) {
        return members.contains(playerId);
    }

    public boolean canAccessIsland(UUID playerId) {
        return !disbanded && (isOwner(playerId) || isMember(playerId));
    }

    /**
     * Ignores the owner and ids already present, so adding never creates a repeat or places the
     * owner in the list.
     */
    public void addMember(UUID playerId) {
        if (!isOwner(playerId) && !isMember(playerId)) {
            members.add(playerId);
        }
    }

    /**
     * Returns whether the id was present and removes one occurrence of it.
     */
    public boolean removeMember(UUID playerId) {
        return members.remove(playerId);
    }
}
