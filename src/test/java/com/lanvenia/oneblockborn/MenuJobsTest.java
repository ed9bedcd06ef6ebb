/*
 * Drives the menus behind the portal with "click N" for a slot and "type text" for name input.
 * Each test checks the last printed menu line, which lists slot numbers and labels. Players reach
 * the portal menu by teleporting into the hub's drop band and running one tick, or through a
 * portal subcommand. The tests follow create-team, join-team and team-management screens, and
 * check the team changes each screen makes.
 */
package com.lanvenia.oneblockborn;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.lanvenia.oneblockborn.Host.assertNotSaid;
import static com.lanvenia.oneblockborn.Host.assertSaid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 21: the menus behind the portal. */
class MenuJobsTest {
    /**
     * Action messages print before the refreshed menu, so the screen now shown is the last line.
     */
    private static String last(List<String> out) {
        return out.getLast();
    }

    @Test
    void createTeamChecksTheTypedNameThenAsksForTheAccess(@TempDir Path world) throws Exception {
        try (Host host = Host.start(world)) {
            host.run("join Taken", "Taken /lanvenia team create Old Crew", "join Neo", "Neo tp 0 210 0", "tick");
            // Slot 20 of the portal menu opens Create Team. Its slot 2 shows the name state.
            assertEquals("[Neo] menu \"Create Team\": 2 Enter Team Name", last(host.run("Neo click 20")));
            assertEquals("[Neo] menu \"Create Team\": 2 Invalid Team Name", last(host.run("Neo type ab")));
            assertEquals("[Neo] menu \"Create Team\": 2 Team Name Taken", last(host.run("Neo type old crew")));
            // The typed name is trimmed, and slot 2 then offers to create "New Crew".
            assertEquals("[Neo] menu \"Create Team\": 2 Create Team: New Crew", last(host.run("Neo type  New Crew ")));
            // Clicking slot 2 with a valid name moves on to the Team Access screen.
            assertTrue(last(host.run("Neo click 2")).startsWith("[Neo] menu \"Team Access\": 4 Team Access (Team: New Crew / Choose how other players can join.) | 11 Open Team"));
            // Slot 22 goes back to the name screen, and the typed name is kept.
            assertEquals("[Neo] menu \"Create Team\": 0 New Crew | 2 Create Team: New Crew", last(host.run("Neo click 22")));
            host.run("Neo click 2");
            // Slot 15 on Team Access chooses Request Only and creates the team.
            assertSaid(host.run("Neo click 15"), "[Neo] Team island \"New Crew\" created (Request Only).");
            assertSaid(host.run("Neo /lanvenia team info"), "[Neo] Team Access: Request Only");
        }
    }

    @Test
    void joinTeamListsOpenTeamsAndCancelCloses(@TempDir Path world) throws Exception {
        try (Host host = Host.start(world)) {
            // Shy's team is made request-only through the menu, so it must be left out of Joy's
            // list.
            host.run("join Opa", "join Shy", "Opa /lanvenia team create Open Door", "Shy /lanvenia portal create-team", "Shy type Closed Door",
                    "Shy click 2", "Shy click 15", "join Joy", "Joy tp 0 210 0", "tick");
            String list = last(host.run("Joy click 24"));
            assertTrue(list.contains("| 10 Open Door (") && !list.contains("Closed Door"), list);
            assertSaid(host.run("Joy click 10"), "[Joy] Joined team island \"Open Door\".");
            // Slot 40 on the portal menu is Cancel and closes the menu.
            assertSaid(host.run("join Can", "Can tp 0 210 0", "tick", "Can click 40"), "[Can] menu closed");
        }
    }

    @Test
    void teamManagementLeadsToEachTeamScreen(@TempDir Path world) throws Exception {
        try (Host host = Host.start(world)) {
            host.run("join Boss", "join Mate", "join Pal", "Boss /lanvenia team create Deck", "Mate /lanvenia team join Deck",
                    "Pal /lanvenia team join Deck", "Boss /lanvenia portal join-team");
            String portal = "[Boss] menu \"LanveNia Portal\": 4 LanveNia Portal";
            assertTrue(last(host.run("Boss click 49")).startsWith(portal), "Join Team's Back opens the portal menu");
            assertTrue(last(host.run("Boss click 25")).startsWith("[Boss] menu \"Team Management\""));
            List<String> back = host.run("Boss click 40");
            // Back from Team Management returns to the portal menu. Slot 25 now reads as the
            // management entry because Boss is on a team, and no teleport happens.
            assertTrue(last(back).startsWith(portal) && last(back).contains("| 25 Team Info / Manage (Open your team management panel.) |"), last(back));
            assertNotSaid(back, "[Boss] now at 2000.50 70.00 0.50 in minecraft:overworld");
            host.run("Boss click 25");
            String info = last(host.run("Boss click 19"));
            // The info screen shows owner, member count, access, OneBlock position and broken
            // blocks, with 26 as Back.
            assertTrue(info.contains("| 11 Owner (Boss) | 12 Members (2) | 13 Access (Open) | 14 OneBlock (2000, 64, 0) | 15 Broken Blocks (0) | 26 Back"), info);
            assertTrue(last(host.run("Boss click 26")).startsWith("[Boss] menu \"Team Management\""));
            String members = last(host.run("Boss click 21"));
            assertTrue(members.contains("| 10 Owner (Boss) | 11 Mate (Team member.) | 12 Pal (Team member.) | 49 Back"), members);
            host.run("Boss click 49");

            // The Rename Team screen starts with the current name filled in.
            assertEquals("[Boss] menu \"Rename Team\": 0 Deck | 2 Rename Team: Deck", last(host.run("Boss click 23")));
            assertSaid(host.run("Boss type Upper Deck", "Boss click 2"), "[Boss] Team renamed to \"Upper Deck\".");

            host.run("Boss click 29", "Boss click 11");
            assertTrue(last(host.run("Boss click 11")).startsWith("[Boss] menu \"Team Management\""), "Cancel returns to Team Management");
            host.run("Boss click 29", "Boss click 11");
            assertSaid(host.run("Boss click 15"), "[Boss] Member kicked from team \"Upper Deck\".", "[Pal] You were kicked from team \"Upper Deck\".");
            // Pal was told live, so rejoining does not repeat the removal notice.
            assertNotSaid(host.run("leave Pal", "join Pal"), "[Pal] You were removed from team \"Upper Deck\". You now use your solo island again.");

            host.run("Boss click 25");
            // Slot 10 on management transfers ownership to Mate, the only remaining member. The
            // screen then redraws with Boss as a Member.
            List<String> out = host.run("Boss click 10");
            assertSaid(out, "[Boss] Team ownership transferred.", "[Mate] You are now the owner of team \"Upper Deck\".");
            assertTrue(last(out).startsWith("[Boss] menu \"Team Management\": 4 LanveNia Team (Team: Upper Deck / Role: Member)"), last(out));
            host.run("Boss click 23");
            // As a member, Boss clicking Rename leaves a menu still open instead of opening the
            // rename screen.
            assertTrue(host.player("Boss").containerMenu != null, "a member's Rename Team does nothing");
            assertSaid(host.run("Boss click 31"), "[Boss] Left team island. Returned to your solo island.");

            // Pal rejoins so the disband has someone to notify. Mate reaches management through
            // Join Team, Back and slot 25, and slot 33 opens the disband confirmation.
            host.run("Pal /lanvenia team join Upper Deck", "Mate /lanvenia portal join-team", "Mate click 49", "Mate click 25", "Mate click 33");
            assertSaid(host.run("Mate click 15"), "[Mate] Disbanded team island \"Upper Deck\".", "[Pal] Team \"Upper Deck\" was disbanded.");
            assertNotSaid(host.run("leave Pal", "join Pal"), "[Pal] Team \"Upper Deck\" was disbanded. You now use your solo island again.");
            // manage-team is not a portal subcommand, so the parser rejects it.
            assertSaid(host.run("Mate /lanvenia portal manage-team"), "[Mate] failure: Unknown or incomplete command: lanvenia portal manage-team");
            assertSaid(host.run("Mate /lanvenia team info"), "[Mate] failure: You are not on a team island.");
        }
    }
}
