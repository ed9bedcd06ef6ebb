/*
 * Checks the server side of the mod through the Host harness: that loading registers the supply
 * crate block and item and logs both setup messages. Further tests check that server start builds
 * the hub once and puts the OneBlock, a pending crate or phase bedrock in place. Others check that
 * first login and respawn land at the hub, that players removed while offline are told at their
 * next login, and that progress, teams, invites and messages come back after host.restart(). Each
 * test works in its own temp world and reads results from output lines, block lookups and
 * Host.log().
 */
package com.lanvenia.oneblockborn;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.lanvenia.oneblockborn.Host.assertNotSaid;
import static com.lanvenia.oneblockborn.Host.assertSaid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 1 to 4 and 15: loading, server start, login, respawn and persistence. */
class ServerJobsTest {
    /**
     * The line Host prints when a player is put at the hub spawn; tests look for it, or its
     * absence, after joins, restarts and deaths.
     */
    private static final String HUB_SPAWN = "now at 7.00 235.00 0.00 in minecraft:overworld";

    @Test
    void loadingRegistersTheCrateAndRunsSetupAndServerStart(@TempDir Path world) throws Exception {
        try (Host host = Host.start(world)) {
            ResourceLocation crate = ResourceLocation.parse("oneblockborne:supply_crate");
            // The registry must hold the very objects ModBlocks holds, not equal copies.
            assertSame(ModBlocks.SUPPLY_CRATE.get(), BuiltInRegistries.BLOCK.get(crate));
            assertSame(ModBlocks.SUPPLY_CRATE_ITEM.get(), BuiltInRegistries.ITEM.get(crate));
            assertTrue(Host.log().contains("OneBlock Manager loaded."));
            assertTrue(Host.log().contains("LanveNia server starting."));
        }
    }

    @Test
    void serverStartBuildsTheHubOnceAndPlacesTheOneBlock(@TempDir Path world) throws Exception {
        try (Host host = Host.start(world)) {
            List<String> out = host.run("block 2 236 0");
            assertEquals("[world] 2 236 0: minecraft:oak_wall_sign[facing=east] reading LanveNia / To Begin / Jump / ←      →", out.get(0));
            assertEquals("minecraft:chiseled_deepslate", host.block(7, 234, 0));
            assertEquals("minecraft:lodestone", host.block(0, 204, 0));
            assertEquals("minecraft:grass_block", host.block(1000, 64, 0));
            // split with limit -1 keeps trailing empty parts, so the length is the number of
            // "airship placed" lines plus one. An equal length after the restart means no new
            // build.
            int builds = Host.log().split("Temporary Hub airship placed", -1).length;
            host.restart();
            assertEquals(builds, Host.log().split("Temporary Hub airship placed", -1).length, "the hub is not rebuilt");
            assertEquals("minecraft:lodestone", host.block(0, 204, 0));
            assertTrue(host.run("block 2 236 0").get(0).endsWith("reading LanveNia / To Begin / Jump / ←      →"));
        }
    }

    @Test
    void serverStartPlacesAPendingCrateOrPhaseBedrockAndRepairsStaleBedrock(@TempDir Path dir) throws Exception {
        // Saved with the water crate still unclaimed; server start must put the crate back on the
        // OneBlock.
        Host.saveProgress(dir.resolve("crate"), data -> {
            data.brokenBlocks = 75;
            data.waterSupplySpawned = true;
            data.activeSupplyType = "water";
        });
        try (Host host = Host.start(dir.resolve("crate"))) {
            assertEquals("oneblockborne:supply_crate", host.block(1000, 64, 0));
        }
        // Saved mid-transition; server start must put bedrock there.
        Host.saveProgress(dir.resolve("phase"), data -> {
            data.brokenBlocks = 100;
            data.activeSupplyType = "water";
            data.phaseTransitionActive = true;
            data.phaseTransitionTicks = 300;
        });
        try (Host host = Host.start(dir.resolve("phase"))) {
            assertEquals("minecraft:bedrock", host.block(1000, 64, 0));
        }
        try (Host host = Host.start(dir.resolve("stale"))) {
            // Bedrock placed by hand, with no transition saved, counts as stale; the restart
            // replaces it and logs the repair.
            host.run("join Sal", "Sal break 1000 64 0", "Sal place 1000 64 0 bedrock");
            host.restart();
            assertFalse(host.block(1000, 64, 0).equals("minecraft:bedrock"));
            assertTrue(Host.log().contains("Repaired stale phase Bedrock at default OneBlock"));
        }
    }

    @Test
    void onlyTheFirstLoginLandsAtTheHub(@TempDir Path world) throws Exception {
        try (Host host = Host.start(world)) {
            assertSaid(host.run("join Lia"), "[Lia] " + HUB_SPAWN);
            // Moving away and rejoining, with or without a restart, must not send Lia back to the
            // hub.
            host.run("Lia tp 50 80 50", "leave Lia");
            assertNotSaid(host.run("join Lia"), "[Lia] " + HUB_SPAWN);
            host.restart();
            assertNotSaid(host.run("join Lia"), "[Lia] " + HUB_SPAWN);
        }
    }

    @Test
    void playersKickedOrDisbandedWhileOfflineAreToldAtLoginAndGetASoloIsland(@TempDir Path world) throws Exception {
        try (Host host = Host.start(world)) {
            // Kip and Dot leave before the owner acts, so they hear of the kick and disband only
            // at their next login.
            host.run("join Ola", "join Kip", "join Dot",
                    "Ola /lanvenia team create Far Team", "Kip /lanvenia team join Far Team", "Dot /lanvenia team join Far Team",
                    "leave Kip", "leave Dot",
                    // Kip is the first member in the kick list.
                    "Ola /lanvenia portal join-team", "Ola click 49", "Ola click 25", "Ola click 29", "Ola click 10", "Ola click 15");
            List<String> kicked = host.run("join Kip", "Kip /lanvenia island info");
            assertSaid(kicked, "[Kip] You were removed from team \"Far Team\". You now use your solo island again.", "[Kip] Island Type: Solo");
            host.run("Ola /lanvenia team disband", "Ola /lanvenia team disband confirm");
            List<String> disbanded = host.run("join Dot", "Dot /lanvenia island info");
            assertSaid(disbanded, "[Dot] Team \"Far Team\" was disbanded. You now use your solo island again.", "[Dot] Island Type: Solo");
            // The recovery message is consumed at the first login; a second login shows nothing.
            assertNotSaid(host.run("leave Dot", "join Dot"), "[Dot] Team \"Far Team\" was disbanded. You now use your solo island again.");
        }
    }

    @Test
    void respawnGoesToTheHubUnlessABedStillStands(@TempDir Path world) throws Exception {
        try (Host host = Host.start(world)) {
            host.run("join Rue", "Rue tp 500 70 500");
            // The hub line is the last output of the death when no bed stands.
            assertEquals("[Rue] " + HUB_SPAWN, host.run("Rue die").getLast());
            host.run("Rue bed 600 70 600");
            assertNotSaid(host.run("Rue die"), "[Rue] " + HUB_SPAWN);
            // Removing the bed makes death send Rue to the hub again.
            host.run("Rue place 600 70 600 air");
            assertEquals("[Rue] " + HUB_SPAWN, host.run("Rue die").getLast());
        }
    }

    @Test
    void progressTeamsInvitesMarksAndMessagesSurviveARestart(@TempDir Path world) throws Exception {
        try (Host host = Host.start(world)) {
            host.run("join Ann", "join Ben", "join Cid", "join Gus", "join Hal");
            // The 75th break raises the water crate, and Hal is offline when the Gone team is
            // disbanded, so both states must survive the restart.
            assertSaid(host.repeat(75, "Ann break 1000 64 0"), "[Ann] Supply Crate appeared!");
            host.run("Ann /lanvenia team create Keep", "Ben /lanvenia team join Keep", "Ann /lanvenia team invite Cid",
                    "Gus /lanvenia team create Gone", "Hal /lanvenia team join Gone", "leave Hal",
                    "Gus /lanvenia team disband", "Gus /lanvenia team disband confirm");
            host.restart();

            assertEquals("oneblockborne:supply_crate", host.block(1000, 64, 0));
            // Ann's first break claims the crate and her second is a normal break; Cid accepts the
            // invite made before the restart.
            List<String> out = host.run("join Ann", "join Ben", "join Cid", "join Hal",
                    "Ann break 1000 64 0", "Ann break 1000 64 0", "Ann /lanvenia team info", "Cid /lanvenia team accept");
            assertNotSaid(out, "[Ann] " + HUB_SPAWN);
            assertSaid(out, "[Ann] Supply claimed!", "[Ann] Team Name: Keep", "[Cid] Joined team island \"Keep\".",
                    "[Hal] Team \"Gone\" was disbanded. You now use your solo island again.");
            assertTrue(out.stream().anyMatch(line -> line.startsWith("[Ann] Members (1): Ben (")));
            assertNotSaid(out, "[Ann] Supply Crate appeared!");
            // 75 counted breaks, the claim that does not count, then one more break give 76.
            assertEquals(76, com.lanvenia.oneblockborn.oneblock.OneBlockManager.getBrokenBlocks());
        }
    }
}
