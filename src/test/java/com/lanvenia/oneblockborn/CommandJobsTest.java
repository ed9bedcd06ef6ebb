/*
 * Drives the LanveNia island, portal, admin and team commands through Host. Host boots a server on
 * a temporary world folder. It returns the console lines that each batch of input printed, and
 * each line is tagged with its speaker, such as "[Isla]" or "[console]". Each test joins players,
 * issues their commands, and checks the exact success or refusal text, plus block states and the
 * OneBlock counter where a command changes them. Each test gets its own TempDir world and closes
 * its Host in try-with-resources, which stops the server. Within a test, order matters, because
 * later commands rely on teams, invites and pending confirmations made by earlier ones.
 */
package com.lanvenia.oneblockborn;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.lanvenia.oneblockborn.Host.assertNotSaid;
import static com.lanvenia.oneblockborn.Host.assertSaid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 16, 17, 19 and 20: the island, portal, admin and team commands, with their refusals. */
class CommandJobsTest {
    /**
     * Shared by team create and rename. The rule allows 3 to 24 characters, so the two-character
     * names "ab" and "no" below fail it.
     */
    private static final String NAME_RULE = "failure: Team names must be 3-24 characters and may only use letters, numbers, spaces, underscores, and hyphens.";

    @Test
    void islandInfoAndTeleport(@TempDir Path world) throws Exception {
        try (Host host = Host.start(world)) {
            host.run("join Isla");
            // Before any break or teleport, Isla has no island, so info refuses. The console is
            // not a player, so it gets the player-only refusal instead.
            assertSaid(host.run("Isla /lanvenia island info"), "[Isla] failure: You do not have an island yet. Use the Hub portal or /lanvenia island teleport.");
            assertSaid(host.run("/lanvenia island info"), "[console] failure: This command can only be used by a player.");
            // Teleport lands Isla at 1000.50 70.00 0.50. That is the centre of the block column
            // six blocks above the OneBlock at 1000, 64, 0 that info reports below.
            assertSaid(host.run("Isla /lanvenia island teleport"), "[Isla] now at 1000.50 70.00 0.50 in minecraft:overworld", "[Isla] Teleported to your island.");
            List<String> out = host.run("Isla break 1000 64 0", "Isla /lanvenia island info");
            // One break of the OneBlock makes the count 1. A solo island has no team name and zero
            // members. The owner line is checked on its own below, because it holds a UUID known
            // only at run time.
            assertSaid(out, "[Isla] Island Type: Solo", "[Isla] Team Name: None", "[Isla] OneBlock: 1000, 64, 0", "[Isla] Broken Blocks: 1", "[Isla] Members (0): None");
            assertTrue(out.contains("[Isla] Owner: Isla (" + host.player("Isla").getUUID() + ")"));
        }
    }

    @Test
    void portalSoloCreateTeamAndJoinTeam(@TempDir Path world) throws Exception {
        try (Host host = Host.start(world)) {
            host.run("join Sol", "join Cre", "join Jon", "Cre /lanvenia team create Open Sky", "Jon /lanvenia team create Jon Team");
            assertSaid(host.run("Sol /lanvenia portal solo"), "[Sol] now at 5000.50 70.00 0.50 in minecraft:overworld");
            // The repeated solo action prints nothing at all, so the result is an empty list
            // rather than a refusal line. This only holds because both lines run back to back
            // within the 750 ms window.
            assertEquals(List.of(), host.run("Sol /lanvenia portal solo"), "a second portal action within 750 ms is ignored");
            // getLast is used because the menu line is the last thing printed. Slot 2 is the only
            // slot, asking for a name.
            assertEquals("[Sol] menu \"Create Team\": 2 Enter Team Name", host.run("Sol /lanvenia portal create-team").getLast());
            String list = host.run("Jon /lanvenia portal join-team").getLast();
            // In the Join Team list, slot 4 is the header, 10 is the first team and 49 is Back.
            // Open Sky shows Members: 0 because its owner Cre is listed as Owner, not counted as a
            // member.
            assertTrue(list.startsWith("[Jon] menu \"Join Team\": 4 Join Team") && list.contains("| 10 Open Sky (Owner: Cre / Members: 0 / Access: Open / Click to join this team.) | 49 Back"), list);
        }
    }

    @Test
    void resetProgressNeedsAnOperatorAndOneConfirmationFromTheSameSource(@TempDir Path world) throws Exception {
        // Writes 98 broken blocks into the saved progress before the server starts, so that two
        // breaks reach 100.
        Host.saveProgress(world, data -> {
            data.brokenBlocks = 98;
            data.waterSupplySpawned = true;
        });
        try (Host host = Host.start(world)) {
            // Adm's team island is the first one created, so its OneBlock sits at 2000, 64, 0. The
            // two breaks take the count from 98 to 100.
            host.run("join Adm", "join Pal", "Adm /lanvenia team create Kept", "Adm break 2000 64 0", "Adm break 2000 64 0");
            assertEquals("minecraft:bedrock", host.block(2000, 64, 0), "the 100th break starts a transition");
            // Pal is not an operator, so the admin branch is unknown to it and the command
            // parser's generic failure appears.
            assertSaid(host.run("Pal /lanvenia admin reset-progress"), "[Pal] failure: Unknown or incomplete command: lanvenia admin reset-progress");
            String refused = "failure: Run /lanvenia admin reset-progress first, then /lanvenia admin reset-progress confirm within 30 seconds.";
            host.run("op Adm");
            assertSaid(host.run("Adm /lanvenia admin reset-progress confirm"), "[Adm] " + refused);
            // The request comes from Adm and the confirm from the console, so the console is
            // refused. Adm's pending request survives, as the next line shows.
            assertSaid(host.run("Adm /lanvenia admin reset-progress", "/lanvenia admin reset-progress confirm"), "[console] " + refused);
            // Adm's own confirm, well within 30 seconds, uses that request. The message lists what
            // the reset keeps.
            assertSaid(host.run("Adm /lanvenia admin reset-progress confirm"), "[Adm] OneBlock progression reset. World, playerdata, teams, members, and island positions were kept.");
            // A request is good for one confirm only, so a second confirm is refused again.
            assertSaid(host.run("Adm /lanvenia admin reset-progress confirm"), "[Adm] " + refused);
            assertSaid(host.run("Adm /lanvenia team info"), "[Adm] Team Name: Kept", "[Adm] Broken Blocks: 0");
            // The static counter in OneBlockManager is checked as well as the team info, so both
            // views must read zero.
            assertEquals(0, com.lanvenia.oneblockborn.oneblock.OneBlockManager.getBrokenBlocks());
            // Resetting mid-transition must replace the bedrock. Without that, the OneBlock would
            // stay locked.
            assertNotEquals("minecraft:bedrock", host.block(2000, 64, 0), "a reset during a transition frees the OneBlock");
            // Counting restarts from zero, so one more break gives 1.
            assertSaid(host.run("Adm break 2000 64 0", "Adm /lanvenia team info"), "[Adm] Broken Blocks: 1");
        }
    }

    @Test
    void teamCreateListAndJoinFollowTheNameAndAccessRules(@TempDir Path world) throws Exception {
        try (Host host = Host.start(world)) {
            host.run("join Tia", "join Uma", "join Val", "join Wes");
            // With no name at all, the command gives the usage line rather than the name rule.
            assertSaid(host.run("Tia /lanvenia team create"), "[Tia] failure: Usage: /lanvenia team create <name>");
            assertSaid(host.run("Tia /lanvenia team create ab"), "[Tia] " + NAME_RULE);
            assertSaid(host.run("Uma /lanvenia team list"), "[Uma] No team islands are available yet.");
            // Leading and trailing spaces are trimmed while the inner space is kept. The first
            // team island goes to 2000, 64, 0.
            assertSaid(host.run("Tia /lanvenia team create   Sky Team  "), "[Tia] Team island \"Sky Team\" created at 2000, 64, 0.");
            assertSaid(host.run("Tia /lanvenia team create Other"), "[Tia] failure: You are already on a team island.");
            // The duplicate check ignores case: "sky TEAM" collides with "Sky Team".
            assertSaid(host.run("Uma /lanvenia team create sky TEAM"), "[Uma] failure: That team name is already taken.");
            assertSaid(host.run("Uma /lanvenia team list"), "[Uma] Available team islands:",
                    "[Uma] - Sky Team | Owner: Tia (" + host.player("Tia").getUUID() + ") | Members: 0 | Access: Open");

            assertSaid(host.run("Uma /lanvenia team join Nowhere"), "[Uma] failure: No team island named \"Nowhere\" was found.");
            // The join lookup also trims and ignores case. The reply names the stored spelling
            // "Sky Team".
            assertSaid(host.run("Uma /lanvenia team join  sky team "), "[Uma] Joined team island \"Sky Team\".");
            host.run("Val /lanvenia portal create-team", "Val type Shut", "Val click 2", "Val click 15");
            // Request-only teams are left out of the list.
            assertNotSaid(host.run("Wes /lanvenia team list"), "[Wes] - Shut | Owner: Val (" + host.player("Val").getUUID() + ") | Members: 0 | Access: Request Only");
            assertSaid(host.run("Wes /lanvenia team join Shut"), "[Wes] failure: That team only accepts requests. Team requests are coming later.");
            // Joining the team Uma is already on prints the same success line again, not a
            // refusal.
            assertSaid(host.run("Uma /lanvenia team join Sky Team"), "[Uma] Joined team island \"Sky Team\".");
            // Val owns Shut, so Val counts as being on another team island.
            assertSaid(host.run("Val /lanvenia team join Sky Team"), "[Val] failure: You are already on another team island.");
        }
    }

    @Test
    void invitesAreAcceptedOrDeclinedOnlyWhenTheyExist(@TempDir Path world) throws Exception {
        try (Host host = Host.start(world)) {
            host.run("join Own", "join Mem", "join Inv", "join Oth");
            // Inviting needs a team island first.
            assertSaid(host.run("Own /lanvenia team invite Inv"), "[Own] failure: You need a team island before inviting players.");
            // Oth creates Rival so that the invite check below meets a player who is already on a
            // team.
            host.run("Own /lanvenia team create Crew", "Mem /lanvenia team join Crew", "Oth /lanvenia team create Rival");
            assertSaid(host.run("Mem /lanvenia team invite Inv"), "[Mem] failure: Only the island owner can invite players.");
            assertSaid(host.run("Own /lanvenia team invite Own"), "[Own] failure: You cannot invite yourself.");
            assertSaid(host.run("Own /lanvenia team invite Oth"), "[Own] failure: That player is already on a team island.");
            // assertSaid compares whole lines, so this refusal line must be exactly this text,
            // with no name or punctuation after it.
            assertSaid(host.run("Own /lanvenia team invite Nobody"), "[Own] failure: No player was found");
            // Accept uses one message for both cases: no invite, or already on a team.
            assertSaid(host.run("Inv /lanvenia team accept"), "[Inv] failure: No team invite is available, or you are already on a team island.");
            assertSaid(host.run("Inv /lanvenia team decline"), "[Inv] failure: No team invite is available.");

            // A successful invite prints to both the owner and the invited player.
            assertSaid(host.run("Own /lanvenia team invite Inv"), "[Own] Invited Inv to your team island.",
                    "[Inv] Own invited you to a LanveNia team island. Use /lanvenia team accept or /lanvenia team decline.");
            assertSaid(host.run("Inv /lanvenia team decline"), "[Inv] Declined team invite.");
            // Declining removes the invite, so a later accept finds nothing.
            assertSaid(host.run("Inv /lanvenia team accept"), "[Inv] failure: No team invite is available, or you are already on a team island.");
            host.run("Own /lanvenia team invite Inv");
            assertSaid(host.run("Inv /lanvenia team accept"), "[Inv] Joined team island \"Crew\".");
            // startsWith is used because Mem's UUID follows. Members (2) counts Mem and Inv but
            // not the owner.
            assertTrue(host.run("Own /lanvenia team info").stream().anyMatch(line -> line.startsWith("[Own] Members (2): Mem (")));
        }
    }

    @Test
    void leaveKickAndRenameRefuseAnyoneButTheRightPlayer(@TempDir Path world) throws Exception {
        try (Host host = Host.start(world)) {
            host.run("join Lea", "join Kim", "join Ned", "join Rio");
            assertSaid(host.run("Lea /lanvenia team leave"), "[Lea] failure: You are not on a team island.");
            host.run("Lea /lanvenia team create Lone", "Rio /lanvenia team create Taken Name");
            // An owner with no members is sent to disband instead of leave.
            assertSaid(host.run("Lea /lanvenia team leave"), "[Lea] failure: Use /lanvenia team disband to disband your team island.");
            host.run("Kim /lanvenia team join Lone", "Ned /lanvenia team join Lone");
            assertSaid(host.run("Lea /lanvenia team leave"), "[Lea] failure: Owners cannot leave while members are still on the team island.");
            // A member who leaves is told where their solo island is, here 5000, 64, 0.
            assertSaid(host.run("Ned /lanvenia team leave"), "[Ned] Left team island. Your solo island is at 5000, 64, 0.");

            assertSaid(host.run("Kim /lanvenia team kick Lea"), "[Kim] failure: Only a team island owner can kick members.");
            assertSaid(host.run("Lea /lanvenia team kick Lea"), "[Lea] failure: Owners cannot kick themselves.");
            // Ned has already left, so the owner cannot kick him.
            assertSaid(host.run("Lea /lanvenia team kick Ned"), "[Lea] failure: Ned is not a member of your team.");
            assertSaid(host.run("Lea /lanvenia team kick Kim"), "[Lea] Kicked Kim from team \"Lone\".",
                    "[Kim] You were kicked from team \"Lone\". Your solo island is at 6000, 64, 0.");
            // The kick notice was delivered while Kim was online, so rejoining must not print a
            // second, offline removal notice.
            assertNotSaid(host.run("leave Kim", "join Kim"), "[Kim] You were removed from team \"Lone\". You now use your solo island again.");

            assertSaid(host.run("Kim /lanvenia team rename Mine"), "[Kim] failure: Only a team island owner can rename the team.");
            assertSaid(host.run("Lea /lanvenia team rename no"), "[Lea] " + NAME_RULE);
            // Rename uses the same case-insensitive duplicate check against other teams' names.
            assertSaid(host.run("Lea /lanvenia team rename TAKEN name"), "[Lea] failure: That team name is already taken.");
            // Renaming to the team's own name in another case is allowed. Surrounding spaces are
            // trimmed.
            assertSaid(host.run("Lea /lanvenia team rename  lONE "), "[Lea] Team renamed to \"lONE\".");
            assertSaid(host.run("Lea /lanvenia team info"), "[Lea] Team Name: lONE");
        }
    }

    @Test
    void transferSwapsOwnerAndMemberAndDisbandNeedsAConfirmation(@TempDir Path world) throws Exception {
        try (Host host = Host.start(world)) {
            host.run("join Alice", "join Bob", "join Zed", "Alice /lanvenia team create Sky Team", "Bob /lanvenia team join Sky Team");
            assertSaid(host.run("Bob /lanvenia team transfer Alice"), "[Bob] failure: Only a team island owner can transfer ownership.");
            // Zed is on no team, and only current members can receive ownership.
            assertSaid(host.run("Alice /lanvenia team transfer Zed"), "[Alice] failure: Ownership can only be transferred to a current member.");
            assertSaid(host.run("Alice /lanvenia team transfer Bob"), "[Alice] Transferred team ownership to Bob.", "[Bob] You are now the owner of team \"Sky Team\".");
            List<String> info = host.run("Alice /lanvenia team info");
            // After the transfer, Alice is a member: the former owner becomes the one listed
            // member.
            assertSaid(info, "[Alice] Team Name: Sky Team", "[Alice] Owner: Bob (" + host.player("Bob").getUUID() + ")",
                    "[Alice] Members (1): Alice (" + host.player("Alice").getUUID() + ")");

            assertSaid(host.run("Alice /lanvenia team disband"), "[Alice] failure: Only a team island owner can disband a team island.");
            // Confirm with no pending disband request is refused, just as with admin reset.
            assertSaid(host.run("Bob /lanvenia team disband confirm"), "[Bob] failure: Run /lanvenia team disband first, then /lanvenia team disband confirm within 30 seconds.");
            assertSaid(host.run("Bob /lanvenia team disband"), "[Bob] Run /lanvenia team disband confirm within 30 seconds to confirm.");
            List<String> out = host.run("Bob /lanvenia team disband confirm");
            // Disbanding sends every player back to a solo island: Bob's at 3000, Alice's at 1000.
            assertSaid(out, "[Bob] Disbanded team island \"Sky Team\". Your solo island is at 3000, 64, 0.",
                    "[Alice] Team \"Sky Team\" was disbanded. Your solo island is at 1000, 64, 0.");
            assertSaid(host.run("Alice /lanvenia team info"), "[Alice] failure: You are not on a team island.");
            // Alice was told live, so rejoining does not repeat the notice.
            assertNotSaid(host.run("leave Alice", "join Alice"), "[Alice] Team \"Sky Team\" was disbanded. You now use your solo island again.");
        }
    }
}
