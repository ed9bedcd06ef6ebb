/*
 * Checks rescue of survival players who fall below the void line, return of items dropped into the
 * void near a live island, and the search for a free arrival spot that teleports use. Each test
 * breaks a OneBlock at 1000, 64, 0 so the island exists, then moves entities or places blocks and
 * runs ticks. Positions, health and entity lists are read back through Host. The arrival search is
 * driven through island teleport, by blocking more and more spots above the OneBlock.
 */
package com.lanvenia.oneblockborn;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.lanvenia.oneblockborn.Host.assertNotSaid;
import static com.lanvenia.oneblockborn.Host.assertSaid;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** Jobs 11 and 12, void rescue and item void recovery, and the arrival search both rest on. */
class IslandRescueTest {
    /**
     * The normal arrival spot, centred six blocks above the OneBlock at 1000, 64, 0.
     */
    private static final String ISLAND = "now at 1000.50 70.00 0.50 in minecraft:overworld";

    @Test
    void survivalPlayersBelowTheVoidLineAreRescuedWithAPenaltyAndACooldown(@TempDir Path world) throws Exception {
        try (Host host = Host.start(world)) {
            // The creative and spectator players sit far below the line to show that only survival
            // players are rescued.
            host.run("join Vee", "join Cre", "join Spe", "Vee break 1000 64 0", "Cre mode creative", "Spe mode spectator",
                    "Vee tp 1000 -32 0", "Cre tp 0 -40 0", "Spe tp 0 -40 0");
            assertNotSaid(host.run("tick"), "[Vee] " + ISLAND);
            // -32 is not below the void line, but -32.5 is, so only the second position triggers a
            // rescue.
            assertSaid(host.run("Vee tp 1000 -32.5 0", "tick"), "[Vee] " + ISLAND);
            // The rescue charges a penalty that leaves 6 health.
            assertEquals(6.0F, host.player("Vee").getHealth());
            assertEquals(-40.0, host.player("Cre").getY());
            assertEquals(-40.0, host.player("Spe").getY());

            host.run("Vee tp 1000 -40 0");
            // A second fall within the 60-tick cooldown is not rescued for 59 ticks; the 60th tick
            // rescues.
            assertNotSaid(host.run("tick 59"), "[Vee] " + ISLAND);
            assertSaid(host.run("tick"), "[Vee] " + ISLAND);
            // The second penalty stops at 1 health instead of killing.
            assertEquals(1.0F, host.player("Vee").getHealth(), "a rescue never kills");
        }
    }

    @Test
    void itemsInTheVoidNearALiveIslandGoToTheNearestSurfaceElseTheArrivalSpot(@TempDir Path world) throws Exception {
        try (Host host = Host.start(world)) {
            // Stone at 1005 80 3 adds a second surface. Items fall near the island, farther off,
            // very far off, and at -31, above the void line.
            host.run("join Ida", "Ida break 1000 64 0", "Ida place 1005 80 3 stone",
                    "drop dirt 1003 -50 0", "drop clay 1006 -50 3", "drop sandstone 1100 -50 0", "drop stone 1300 -50 0", "drop moss_block 1003 -31 0");
            // After 19 ticks the dirt is still in the void; recovery happens on the 20th tick.
            List<String> early = host.run("tick 19", "entities");
            host.run("tick");
            List<String> out = host.run("entities");
            assertSaid(early, "[world] minecraft:item at (1003.0, -50.0, 0.0) 1 minecraft:dirt");
            // The dirt lands on top of the OneBlock, at y 65.25. The clay goes to the nearer stone
            // top at 1005.5 81.25 3.5. The sandstone at x 1100 has no surface nearby, so it goes
            // to the arrival spot at y 70.25. The stone at x 1300 and the moss above the line stay
            // where they were.
            assertSaid(out, "[world] minecraft:item at (1000.5, 65.25, 0.5) 1 minecraft:dirt",
                    "[world] minecraft:item at (1005.5, 81.25, 3.5) 1 minecraft:clay",
                    "[world] minecraft:item at (1000.5, 70.25, 0.5) 1 minecraft:sandstone",
                    "[world] minecraft:item at (1300.0, -50.0, 0.0) 1 minecraft:stone",
                    "[world] minecraft:item at (1003.0, -31.0, 0.0) 1 minecraft:moss_block");
        }
    }

    @Test
    void theArrivalSearchTriesAboveThenTheNearRingsThenHigherElseGivesUp(@TempDir Path world) throws Exception {
        try (Host host = Host.start(world)) {
            host.run("join Ari", "Ari break 1000 64 0", "Ari place 1000 70 0 stone");
            // Stone at 70 blocks the normal spot, so the search goes one block up to 71.
            assertSaid(host.run("Ari /lanvenia island teleport"), "[Ari] now at 1000.50 71.00 0.50 in minecraft:overworld");
            for (int y = 71; y <= 78; y++) {
                host.run("Ari place 1000 " + y + " 0 stone");
            }
            host.run("Ari place 999 69 0 stone");
            // With 71 to 78 filled, the column no longer gives a spot. The stone at 999 69 0
            // offers footing in the ring next to it, giving 999.50 70.
            assertSaid(host.run("Ari /lanvenia island teleport"), "[Ari] now at 999.50 70.00 0.50 in minecraft:overworld");
            host.run("Ari place 999 69 0 air", "Ari place 1000 79 0 stone");
            // Once the ring footing is gone and 79 is filled too, the search climbs higher and
            // finds 80.
            assertSaid(host.run("Ari /lanvenia island teleport"), "[Ari] now at 1000.50 80.00 0.50 in minecraft:overworld");
            for (int y = 80; y <= 95; y++) {
                host.run("Ari place 1000 " + y + " 0 stone");
            }
            // With 80 to 95 filled as well, the search gives up and the teleport reports this
            // failure.
            assertSaid(host.run("Ari /lanvenia island teleport"), "[Ari] failure: Island data is not loaded yet.");
        }
    }
}
