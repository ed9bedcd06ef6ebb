/*
 * Drives a Host test server with typed commands and checks the OneBlock rules against the lines it
 * echoes and the blocks it reports. The rules covered are what a break drops and counts, when mobs
 * and supply crates appear and in what order, and how a phase transition holds bedrock and counts
 * down across a restart. Further tests cover who may break or use an island's block, the
 * once-a-second particles of each phase, and how a removed OneBlock comes back. Several tests call
 * Host.saveProgress before Host.start, so the world begins at a chosen count. Drops and spawns are
 * matched as "[world] ... entered" lines at the spot just above the block.
 */
package com.lanvenia.oneblockborn;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.lanvenia.oneblockborn.Host.assertNotSaid;
import static com.lanvenia.oneblockborn.Host.assertSaid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 7 to 10, 13 and 14, and the phase and supply rules they rest on. */
class OneBlockJobsTest {
    /**
     * Appended to a player's name, this makes that player break the first island's OneBlock at
     * (1000, 64, 0); the leading space joins it to the name, as in "Oli break 1000 64 0".
     */
    private static final String BREAK = " break 1000 64 0";
    /**
     * The kinds the first phase is expected to draw from; every block seen during the twenty
     * breaks below must be one of these.
     */
    private static final Set<String> TUTORIAL = Set.of("minecraft:grass_block", "minecraft:dirt", "minecraft:oak_log", "minecraft:moss_block", "minecraft:clay");

    /**
     * Counts output lines that start with an entity of the given type entering the world. Only the
     * start of the line is matched, so what may also carry a position, as in "bee at (1000.5,
     * 65.5, 0.5)"; entered(out, "item") counts every item drop.
     */
    private static long entered(List<String> out, String what) {
        return out.stream().filter(line -> line.startsWith("[world] minecraft:" + what) && line.endsWith(" entered")).count();
    }

    @Test
    void breakingCountsDropsOnTopWithTheHarvestRuleAndWearsTheTool(@TempDir Path world) throws Exception {
        try (Host host = Host.start(world)) {
            host.run("join Oli");
            // A fresh island starts as a grass block, and its first break drops that block at the
            // centre of the space above, (1000.5, 65.0, 0.5).
            assertSaid(host.run("Oli" + BREAK), "[world] minecraft:item at (1000.5, 65.0, 0.5) 1 minecraft:grass_block entered");
            Set<String> next = new HashSet<>();
            // Records the block before each of twenty more breaks; seeing more than one kind shows
            // the next block is drawn rather than fixed.
            for (int i = 0; i < 20; i++) {
                next.add(host.block(1000, 64, 0));
                host.run("Oli" + BREAK);
            }
            assertTrue(next.size() > 1 && TUTORIAL.containsAll(next), next::toString);
            // One break above plus twenty in the loop gives 21.
            assertSaid(host.run("Oli /lanvenia island info"), "[Oli] Broken Blocks: 21");

            // Stone broken with an empty hand gives no item line at all.
            assertEquals(0, entered(host.run("Oli place 1000 64 0 stone", "Oli" + BREAK), "item"), "stone needs a pickaxe");
            List<String> out = host.run("Oli hold diamond_pickaxe", "Oli place 1000 64 0 stone", "Oli" + BREAK);
            assertSaid(out, "[world] minecraft:item at (1000.5, 65.0, 0.5) 1 minecraft:stone entered");
            // The survival break costs the pickaxe one point of wear.
            assertEquals(1, host.player("Oli").getMainHandItem().getDamageValue());
            host.run("Oli mode creative", "Oli" + BREAK);
            assertEquals(1, host.player("Oli").getMainHandItem().getDamageValue(), "creative players take no wear");
            // The pickaxe is held at 1560 damage, one under a diamond pickaxe's 1561 durability,
            // so this break uses it up; the stone must still drop.
            out = host.run("Oli mode survival", "Oli hold diamond_pickaxe 1560", "Oli place 1000 64 0 stone", "Oli" + BREAK);
            assertSaid(out, "[world] minecraft:item at (1000.5, 65.0, 0.5) 1 minecraft:stone entered");
            assertTrue(host.player("Oli").getMainHandItem().isEmpty(), "the last use breaks the pickaxe and still drops");
        }
    }

    @Test
    void mobsSpawnAboveTheOneBlockOnlyFromOneHundredBreaks(@TempDir Path dir) throws Exception {
        // The mob types looked for in either world.
        List<String> mobs = List.of("chicken", "sheep", "pig", "cow", "villager");
        // A fresh world stays below 100 breaks through all 74 breaks, and 74 also keeps it short
        // of the 75th break that raises the water crate.
        try (Host host = Host.start(dir.resolve("tutorial"))) {
            host.run("join Mo");
            // Both worlds use the same seed, so they draw the same kind of run and differ only in
            // their saved count.
            Host.seedOneBlockRandom(7);
            List<String> out = host.repeat(74, "Mo" + BREAK);
            assertEquals(0, mobs.stream().mapToLong(mob -> entered(out, mob)).sum());
        }
        // Saved at 150 with the water crate marked given, so the 74 breaks yield blocks and mobs
        // rather than a crate.
        Host.saveProgress(dir.resolve("nature"), data -> {
            data.brokenBlocks = 150;
            data.waterSupplySpawned = true;
        });
        try (Host host = Host.start(dir.resolve("nature"))) {
            host.run("join Mo");
            Host.seedOneBlockRandom(7);
            List<String> out = host.repeat(74, "Mo" + BREAK);
            assertTrue(out.stream().anyMatch(line -> mobs.stream().anyMatch(mob ->
                    line.startsWith("[world] minecraft:" + mob + " at (1000.5, 65.0, 0.5") && line.endsWith(" entered"))), out::toString);
        }
    }

    @Test
    void aCrateReplacesTheOneBlockAtItsThresholdAndGivesItsSupply(@TempDir Path dir) throws Exception {
        // A fresh world: 74 breaks give no crate and the 75th turns the OneBlock into the supply
        // crate.
        try (Host host = Host.start(dir.resolve("water"))) {
            host.run("join Cy");
            assertNotSaid(host.repeat(74, "Cy" + BREAK), "[Cy] Supply Crate appeared!");
            assertSaid(host.run("Cy" + BREAK), "[Cy] Supply Crate appeared!");
            assertEquals("oneblockborne:supply_crate", host.block(1000, 64, 0));
            // Breaking the crate drops all six rewards above it, reports the claim and puts a
            // normal block back.
            List<String> out = host.run("Cy" + BREAK);
            for (String reward : List.of("2 minecraft:water_bucket", "2 minecraft:oak_sapling", "2 minecraft:birch_sapling",
                    "4 minecraft:wheat_seeds", "2 minecraft:beetroot_seeds", "2 minecraft:grass_block")) {
                assertSaid(out, "[world] minecraft:item at (1000.5, 65.0, 0.5) " + reward + " entered");
            }
            assertSaid(out, "[Cy] Supply claimed!");
            assertNotEquals("oneblockborne:supply_crate", host.block(1000, 64, 0));
        }
        // Saved at 2999 with the six earlier crates marked given, so the next break reaches 3000
        // and raises the apiary crate, and the break after it claims it.
        Host.saveProgress(dir.resolve("apiary"), data -> {
            data.brokenBlocks = 2999;
            data.waterSupplySpawned = data.farmingSupplySpawned = data.lavaSupplySpawned = true;
            data.dripstoneSupplySpawned = data.frozenSupplySpawned = data.arboretumSupplySpawned = true;
        });
        try (Host host = Host.start(dir.resolve("apiary"))) {
            List<String> out = host.run("join Cy", "Cy" + BREAK, "Cy" + BREAK);
            assertSaid(out, "[world] minecraft:item at (1000.5, 65.0, 0.5) 1 minecraft:bee_nest entered");
            // The claim also spawns two bees, half a block higher than the items.
            assertEquals(2, entered(out, "bee at (1000.5, 65.5, 0.5)"));
        }
    }

    @Test
    void cratesComeInTheirFixedOrderOneABreak(@TempDir Path world) throws Exception {
        // Saved at 4199 with no crate marked given, so every crate up to that count is still owed.
        Host.saveProgress(world, data -> data.brokenBlocks = 4199);
        try (Host host = Host.start(world)) {
            host.run("join Ord");
            List<String> firstRewards = new ArrayList<>();
            // Each pass breaks once, expects a crate, then breaks the crate and keeps the first
            // item it drops; a pass without a crate ends the loop early. Ten passes leave room for
            // the nine expected crates.
            for (int supply = 0; supply < 10; supply++) {
                host.run("Ord" + BREAK);
                if (!host.block(1000, 64, 0).equals("oneblockborne:supply_crate")) {
                    break;
                }
                String first = host.run("Ord" + BREAK).stream().filter(line -> line.startsWith("[world] minecraft:item")).findFirst().orElseThrow();
                // Cuts the item id out of a line such as "... 2 minecraft:water_bucket entered",
                // giving "minecraft:water_bucket".
                firstRewards.add(first.substring(first.lastIndexOf(" minecraft:") + 1, first.length() - " entered".length()));
            }
            assertEquals(List.of("minecraft:water_bucket", "minecraft:carrot", "minecraft:lava_bucket", "minecraft:pointed_dripstone",
                    "minecraft:blue_ice", "minecraft:jungle_sapling", "minecraft:bee_nest", "minecraft:cocoa_beans",
                    "minecraft:nether_wart"), firstRewards);
        }
    }

    @Test
    void aPhaseTransitionHoldsBedrockCountsDownSurvivesARestartAndQueuesThePhaseBlocks(@TempDir Path world) throws Exception {
        try (Host host = Host.start(world)) {
            // Obs moves to a solo island, which the test expects at (2000, 64, 0), and teleports
            // far away.
            host.run("join Pha", "join Obs", "Pha" + BREAK, "Obs /lanvenia portal solo", "Obs tp -500 80 -500");
            // The 76th break claims the water crate, which does not count.
            host.repeat(100, "Pha" + BREAK);
            // Together with the first break, 100 counted breaks land on the threshold, and the
            // OneBlock becomes bedrock.
            assertEquals("minecraft:bedrock", host.block(1000, 64, 0));
            host.run("Obs break 2000 64 0");
            assertEquals("minecraft:bedrock", host.block(2000, 64, 0), "no island can be mined during the transition");
            // The countdown reaches every online player, not only the one who broke.
            assertSaid(host.run("tick"), "[Pha] action bar: >>> Next Phase in 30 seconds <<<", "[Obs] action bar: >>> Next Phase in 30 seconds <<<");
            // Bedrock holds even against a creative break.
            host.run("Pha mode creative", "Pha" + BREAK, "Pha mode survival");
            assertEquals("minecraft:bedrock", host.block(1000, 64, 0));
            // After 1 + 299 ticks the world restarts with the transition still running.
            host.run("tick 299");
            host.restart();
            host.run("join Pha");
            assertEquals("minecraft:bedrock", host.block(1000, 64, 0));
            List<String> out = host.run("tick 300");
            // 300 more ticks finish the 600 ticks, which is 30 seconds at 20 ticks a second. The
            // 15 countdown lines are one every 20 ticks, ending at 1 second.
            assertEquals(15, out.stream().filter(line -> line.startsWith("[Pha] action bar: >>> Next Phase in ")).count());
            assertSaid(out, "[Pha] action bar: >>> Next Phase in 1 seconds <<<", "[Pha] Nature phase started.");
            assertEquals("minecraft:grass_block", host.block(1000, 64, 0));
            assertEquals("minecraft:dirt", host.block(2000, 64, 0), "other islands' bedrock gets the next block");
            host.run("join Obs", "Obs break 2000 64 0");
            assertEquals("minecraft:oak_log", host.block(2000, 64, 0));
            // The phase block placed at 2000 counts from 100, so Obs's one break makes 101.
            assertSaid(host.run("Obs /lanvenia island info"), "[Obs] Broken Blocks: 101");
        }
    }

    @Test
    void aTransitionStartsOnlyWhenTheCountLandsOnAThreshold(@TempDir Path world) throws Exception {
        // Saved at 101, already past the 100 threshold, with the first two crates marked given so
        // the break gives a normal block.
        Host.saveProgress(world, data -> {
            data.brokenBlocks = 101;
            data.waterSupplySpawned = data.farmingSupplySpawned = true;
        });
        try (Host host = Host.start(world)) {
            host.run("join Thr", "Thr" + BREAK);
            // A break to 102 lands on no threshold, so having passed 100 must not start a late
            // transition.
            assertNotEquals("minecraft:bedrock", host.block(1000, 64, 0), "at 102");
        }
    }

    @Test
    void onlyOwnersAndMembersMayBreakOrUseAnIslandsOneBlock(@TempDir Path world) throws Exception {
        try (Host host = Host.start(world)) {
            host.run("join Ala", "join Bo", "join Cyd", "Ala" + BREAK);
            String before = host.block(1000, 64, 0);
            // Bo, with no part in Ala's island, is refused the break with a message and has the
            // use cancelled, and the block stays as it was.
            List<String> out = host.run("Bo" + BREAK, "Bo use 1000 64 0");
            assertSaid(out, "[Bo] You are not a member of this island.", "[world] using 1000 64 0 was cancelled: FAIL");
            assertEquals(before, host.block(1000, 64, 0));

            // Ala's team island, which the test expects at (2000, 64, 0), lets in Bo as a member
            // but not Cyd.
            host.run("Ala /lanvenia team create Reef", "Bo /lanvenia team join Reef");
            assertSaid(host.run("Bo use 2000 64 0"), "[world] using 2000 64 0 went ahead");
            assertEquals(1, entered(host.run("Bo break 2000 64 0"), "item"));
            assertSaid(host.run("Cyd break 2000 64 0"), "[Cyd] You are not a member of this island.");
        }
    }

    @Test
    void everyLiveOneBlockIsHighlightedEachSecondWithItsPhaseParticles(@TempDir Path dir) throws Exception {
        // Every live OneBlock gets this pair of end rod particles, whatever its phase.
        String base = "[world] particles minecraft:end_rod x2 at 1000.50 65.10 0.50";
        // Extra particles per phase, indexed like counts below; phase 0 has none.
        List<List<String>> phases = List.of(
                List.of(),
                List.of("minecraft:happy_villager x1 at 1000.50 65.05 0.50", "minecraft:spore_blossom_air x1 at 1000.50 65.25 0.50"),
                List.of("minecraft:crit x2 at 1000.50 65.05 0.50", "minecraft:block minecraft:stone x2 at 1000.50 65.00 0.50"),
                List.of("minecraft:electric_spark x2 at 1000.50 65.08 0.50", "minecraft:smoke x1 at 1000.50 65.15 0.50"));
        // Saved break counts that put the island in phases 0 to 3.
        int[] counts = {0, 150, 400, 1300};
        for (int phase = 0; phase < counts.length; phase++) {
            int count = counts[phase];
            Path world = dir.resolve("phase" + phase);
            Host.saveProgress(world, data -> data.brokenBlocks = count);
            try (Host host = Host.start(world)) {
                // Nothing shows during the first 19 ticks; the 20th tick, one second in, emits the
                // whole set at once.
                assertTrue(host.run("tick 19").stream().noneMatch(line -> line.contains("particles")));
                List<String> out = host.run("tick");
                // The base line plus exactly that phase's extras, and no more.
                assertEquals(1 + phases.get(phase).size(), out.stream().filter(line -> line.contains("particles")).count(), out::toString);
                assertSaid(out, base);
                for (String extra : phases.get(phase)) {
                    assertSaid(out, "[world] particles " + extra);
                }
            }
        }
    }

    @Test
    void aRemovedOneBlockComesBackWithinFiveTicksWithItsItemsOnTop(@TempDir Path dir) throws Exception {
        try (Host host = Host.start(dir.resolve("island"))) {
            // The stone is dropped two blocks off in x and z, and the OneBlock is then cleared by
            // placing air.
            host.run("join Rex", "Rex" + BREAK, "drop stone 1002 64 2", "Rex place 1000 64 0 air", "tick 4");
            assertEquals("minecraft:air", host.block(1000, 64, 0));
            host.run("tick");
            assertNotEquals("minecraft:air", host.block(1000, 64, 0));
            // After the refill, the stone and the grass from the first break both sit on top of
            // the block.
            assertSaid(host.run("entities"), "[world] minecraft:item at (1000.5, 65.0, 0.5) 1 minecraft:stone",
                    "[world] minecraft:item at (1000.5, 65.0, 0.5) 1 minecraft:grass_block");
            // Cat's team island, expected at (3000, 64, 0), is broken, disbanded, then broken
            // again to air. Ten ticks, twice the refill delay, pass without a refill.
            host.run("join Cat", "Cat /lanvenia portal solo", "Cat /lanvenia team create Sky Team", "Cat break 3000 64 0",
                    "Cat /lanvenia team disband", "Cat /lanvenia team disband confirm", "Cat break 3000 64 0", "tick 10");
            assertEquals("minecraft:air", host.block(3000, 64, 0), "a disbanded island's OneBlock is not refilled");
        }
        // Saved mid-transition, so a removed block comes back as bedrock rather than a phase
        // block.
        Host.saveProgress(dir.resolve("phase"), data -> {
            data.brokenBlocks = 100;
            data.waterSupplySpawned = true;
            data.phaseTransitionActive = true;
            data.phaseTransitionTicks = 600;
        });
        try (Host host = Host.start(dir.resolve("phase"))) {
            host.run("join Rex", "Rex place 1000 64 0 air", "tick 5");
            assertEquals("minecraft:bedrock", host.block(1000, 64, 0));
        }
    }
}
