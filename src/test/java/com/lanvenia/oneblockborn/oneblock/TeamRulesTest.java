/*
 * Exercises OneBlockSavedData and OneBlockIsland directly, with no server. The rules covered are
 * team name reservation, the grid of island positions, repair of team islands loaded onto one
 * spot, invites, joining, leaving, kicking and disbanding, and defaults on load. Each test gets a
 * fresh data instance and three random player ids from the fields. Round trips through save and
 * load check what survives in NBT.
 */
package com.lanvenia.oneblockborn.oneblock;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The island and team rules of the saved data, below the commands and menus that check first. */
class TeamRulesTest {
    /**
     * The first grid slot; the grid tests expect each next slot 1000 blocks further along x, ten
     * to a row, then the next row 1000 further along z.
     */
    private static final BlockPos FIRST = new BlockPos(1000, 64, 0);

    private final OneBlockSavedData data = new OneBlockSavedData();
    private final UUID owner = UUID.randomUUID();
    private final UUID member = UUID.randomUUID();
    private final UUID other = UUID.randomUUID();

    /**
     * Builds a team island from FIRST; its teams can be joined by name, unlike the REQUEST_ONLY
     * team made in the join test.
     */
    private OneBlockIsland team(UUID teamOwner, String name) {
        return data.createTeamIslandForOwner(teamOwner, FIRST, 0, name);
    }

    @Test
    void aDisbandedTeamFreesItsNameForNewTeamsButNotForRenames() {
        team(owner, "Sky Team");
        data.disbandTeamIsland(owner);
        assertTrue(data.isTeamNameAvailable("Sky Team"), "a disbanded team frees its name for new teams");
        team(other, "Other");
        // The upper-case name is still refused, so the names are compared without regard to case.
        assertFalse(data.renameTeamIsland(other, "SKY TEAM"), "but renaming checks disbanded teams too");
    }

    @Test
    void islandsFillTheGridTenToARowAndDisbandedTeamsKeepTheirSlot() {
        for (int i = 0; i < 10; i++) {
            // Ten solo islands take offsets 0 to 9000 along x, filling the first row.
            assertEquals(FIRST.offset(i * 1000, 0, 0), data.getOrCreateSoloIslandForOwner(UUID.randomUUID(), FIRST, 0).getOneBlockPos());
        }
        // The eleventh starts row two at z + 1000.
        assertEquals(FIRST.offset(0, 0, 1000), data.getOrCreateSoloIslandForOwner(owner, FIRST, 0).getOneBlockPos());
        OneBlockIsland team = team(owner, "Row Two");
        assertEquals(FIRST.offset(1000, 0, 1000), team.getOneBlockPos());
        data.disbandTeamIsland(owner);
        assertFalse(team.canAccessIsland(owner), "a disbanded island admits nobody");
        // The disbanded team still holds (1000, 0, 1000) in the grid, so the next free slot is
        // (2000, 0, 1000).
        assertEquals(FIRST.offset(2000, 0, 1000), data.getNextFreeIslandPosition(FIRST));
        assertSame(data.getIslandForPlayer(owner), data.getOrCreateIslandForOwner(owner, FIRST, 0), "back on the solo island");
        assertEquals(FIRST.offset(2000, 0, 1000), team(owner, "Row Two Again").getOneBlockPos());
        OneBlockSavedData loaded = OneBlockSavedData.load(data.save(new CompoundTag(), null), null);
        for (OneBlockSavedData kept : List.of(data, loaded)) {
            // Both in memory and after the NBT round trip, the disbanded slot at (1000, 0, 1000)
            // stays taken next to the new team's (2000, 0, 1000), leaving (3000, 0, 1000) next.
            assertEquals(FIRST.offset(3000, 0, 1000), kept.getNextFreeIslandPosition(FIRST), "a new team of the same owner keeps the disbanded slot reserved");
        }
        assertEquals("Row Two Again", loaded.getIslandForOwner(owner).getTeamName());
    }

    @Test
    void duplicateTeamPositionsMoveToTheNextFreeSlotOnce() {
        // A solo island and the Clash team share FIRST, and the two twins share the next slot.
        OneBlockIsland solo = OneBlockIsland.create(owner, FIRST, 0);
        OneBlockIsland clash = new OneBlockIsland(UUID.randomUUID(), member, List.of(), FIRST, 0, true, "Clash");
        OneBlockIsland twinA = new OneBlockIsland(UUID.randomUUID(), other, List.of(), FIRST.offset(1000, 0, 0), 0, true, "Twin A");
        OneBlockIsland twinB = new OneBlockIsland(UUID.randomUUID(), UUID.randomUUID(), List.of(owner), FIRST.offset(1000, 0, 0), 5, true, "Twin B");
        CompoundTag tag = new CompoundTag();
        ListTag islands = new ListTag();
        List.of(solo, clash, twinA, twinB).forEach(island -> islands.add(island.save()));
        tag.put("islands", islands);
        OneBlockSavedData loaded = OneBlockSavedData.load(tag, null);

        // true reports that something moved; the solo island keeps FIRST and the team clashing
        // with it is moved.
        assertTrue(loaded.repairDuplicateActiveTeamPositions(FIRST));
        assertEquals(FIRST, loaded.getIslandForOwner(owner).getOneBlockPos());
        assertNotEquals(FIRST, loaded.getTeamByName("Clash").getOneBlockPos());
        assertNotEquals(loaded.getTeamByName("Twin A").getOneBlockPos(), loaded.getTeamByName("Twin B").getOneBlockPos());
        OneBlockIsland moved = loaded.getTeamByName("Twin B");
        // Twin B keeps its member and its count of 5 through the repair.
        assertEquals(List.of(owner), moved.getMembers());
        assertEquals(5, moved.getBrokenBlocks());
        // A second run finds nothing left to move and returns false.
        assertFalse(loaded.repairDuplicateActiveTeamPositions(FIRST));
    }

    @Test
    void invitesBelongToTheOwnerAndAreUsedUpOnceWhatever() {
        data.getOrCreateSoloIslandForOwner(other, FIRST, 0);
        assertFalse(data.createTeamInvite(other, member), "a solo island owner cannot invite");
        team(owner, "Crew");
        assertFalse(data.createTeamInvite(member, other), "only the owner invites");
        assertTrue(data.createTeamInvite(owner, member));
        assertFalse(data.createTeamInvite(owner, owner), "nobody who can already get in");
        assertTrue(data.declineTeamInvite(member));
        assertFalse(data.declineTeamInvite(member));

        assertTrue(data.createTeamInvite(owner, member));
        // With an invite pending, the member founds a team of their own, so accepting is refused.
        team(member, "Elsewhere");
        assertNull(data.acceptTeamInvite(member), "a player in a team cannot accept");
        data.disbandTeamIsland(member);
        // The refused accept used the invite up, so even after the member's team is disbanded
        // there is nothing to accept.
        assertNull(data.acceptTeamInvite(member), "and the refused invite is gone");

        assertTrue(data.createTeamInvite(owner, other));
        data.disbandTeamIsland(owner);
        assertNull(data.acceptTeamInvite(other), "the owner's invites go with a disbanded team");
    }

    @Test
    void joinLeaveKickAndDisbandKeepTheirRules() {
        team(owner, "Open Crew");
        data.createTeamIslandForOwner(other, FIRST, 0, "Closed Crew", TeamJoinMode.REQUEST_ONLY);
        assertNull(data.joinTeamByName(member, "Closed Crew"));
        // A lower-case name finds the team, since names match without regard to case.
        OneBlockIsland crew = data.joinTeamByName(member, "open crew");
        assertTrue(crew.isMember(member));
        // Rejoining returns the same island and the member list stays at one.
        assertSame(crew, data.joinTeamByName(member, "Open Crew"), "joining your own team changes nothing");
        assertEquals(1, crew.getMembers().size());
        assertNull(data.joinTeamByName(other, "Open Crew"), "an owner of another team cannot join");

        assertFalse(data.leaveTeamIsland(owner), "the owner cannot leave");
        assertFalse(data.kickTeamMember(member, owner), "only the owner kicks");
        assertFalse(data.kickTeamMember(owner, other), "only members are kicked");

        UUID invitee = UUID.randomUUID();
        data.createTeamInvite(owner, invitee);
        assertSame(crew, data.acceptTeamInvite(invitee));
        assertTrue(data.kickTeamMember(owner, invitee));
        // A kick leaves a recovery message for the kicked player, handed out once and then null.
        assertEquals("You were removed from team \"Open Crew\". You now use your solo island again.", data.consumeTeamRecoveryMessage(invitee));
        assertNull(data.consumeTeamRecoveryMessage(invitee));
        assertTrue(data.leaveTeamIsland(member));
        assertFalse(crew.isMember(member));

        data.joinTeamByName(member, "Open Crew");
        assertSame(crew, data.disbandTeamIsland(owner));
        assertNull(data.disbandTeamIsland(owner), "only once");
        assertEquals("Team \"Open Crew\" was disbanded. You now use your solo island again.", data.consumeTeamRecoveryMessage(member));
    }

    @Test
    void anIslandWithABlankNameOrUnknownModeLoadsWithDefaults() {
        // A fixed id, so the default name built from its first eight hex digits can be checked.
        UUID id = UUID.fromString("1a2b3c4d-0000-0000-0000-000000000000");
        // A blank name of one space, the REQUEST_ONLY mode and a final true, which loads as a
        // disbanded team.
        CompoundTag tag = new OneBlockIsland(id, owner, List.of(member), FIRST, 7, true, " ", TeamJoinMode.REQUEST_ONLY, true).save();
        OneBlockIsland back = OneBlockIsland.load(tag);
        assertEquals("Team-1a2b3c4d", back.getTeamName());
        assertEquals(TeamJoinMode.REQUEST_ONLY, back.getTeamJoinMode());
        assertTrue(back.isDisbanded());
        assertEquals(List.of(member), back.getMembers());
        assertEquals(7, back.getBrokenBlocks());
        tag.putString("teamJoinMode", "members_only");
        // An unknown mode name loads as OPEN.
        assertEquals(TeamJoinMode.OPEN, OneBlockIsland.load(tag).getTeamJoinMode());
        tag.putString("teamJoinMode", "request_only");
        // The lower-case name loads as REQUEST_ONLY, so mode names are read without regard to
        // case.
        assertEquals(TeamJoinMode.REQUEST_ONLY, OneBlockIsland.load(tag).getTeamJoinMode());
    }
}
