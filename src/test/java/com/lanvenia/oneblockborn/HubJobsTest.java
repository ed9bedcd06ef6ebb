/*
 * Checks the hub's protected box, the drop band that opens the portal menu, and the operator
 * commands that place, mark and export an airship edit copy. Everything runs as Host console
 * lines. Results are read from the console, from block states, and from the exported NBT structure
 * file. Lines tagged "[world]" report spawns, item drops and travel, and say whether the hub let
 * them in. Each test uses a fresh world. The airship test also points user.home into its temporary
 * folder so that the export lands there.
 */
package com.lanvenia.oneblockborn;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.lanvenia.oneblockborn.Host.assertNotSaid;
import static com.lanvenia.oneblockborn.Host.assertSaid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 5, 6 and 18: hub protection, the hub portal and the airship editing commands. */
class HubJobsTest {
    /**
     * Only the menu title and header slot. The rest of the line depends on the player's team
     * state, so tests match it with contains or startsWith.
     */
    private static final String PORTAL_MENU = "menu \"LanveNia Portal\": 4 LanveNia Portal";

    @Test
    void theHubBoxRefusesBlocksMobsItemsAndTravelToTheEnd(@TempDir Path world) throws Exception {
        try (Host host = Host.start(world)) {
            // Mixes points inside and just outside the box. Placements at 0 250 0 and 50 280 32,
            // the zombie at 250 and dirt at -50 204 -32 are refused. Stone at x 51, the zombie at
            // y 300 and dirt at y 203.9 get through, so those lie outside.
            List<String> out = host.run("join Hob",
                    "Hob break 7 234 0", "Hob place 0 250 0 stone", "Hob place 50 280 32 stone", "Hob place 51 250 0 stone",
                    "spawn zombie 0 250 0", "drop dirt -50 204 -32", "spawn zombie 0 300 0", "drop dirt 0 203.9 0",
                    "Hob travel end");
            // The break was refused, so the block keeps its chiseled deepslate state.
            assertEquals("minecraft:chiseled_deepslate", host.block(7, 234, 0));
            assertEquals("minecraft:air", host.block(0, 250, 0));
            assertEquals("minecraft:air", host.block(50, 280, 32));
            assertEquals("minecraft:stone", host.block(51, 250, 0));
            assertSaid(out, "[world] minecraft:zombie at (0.0, 250.0, 0.0) was kept out",
                    "[world] minecraft:item at (-50.0, 204.0, -32.0) 1 minecraft:dirt was kept out",
                    "[world] minecraft:zombie at (0.0, 300.0, 0.0) entered",
                    "[world] minecraft:item at (0.0, 203.9, 0.0) 1 minecraft:dirt entered",
                    "[world] travel of Hob to minecraft:the_end was cancelled");
            // At y 281, just above the highest refused placement at 280, travel to the End is no
            // longer cancelled.
            assertNotSaid(host.run("Hob tp 0 281 0", "Hob travel end"), "[world] travel of Hob to minecraft:the_end was cancelled");
        }
    }

    @Test
    void theDropBandOpensThePortalMenuAtMostOnceEverySixtyTicks(@TempDir Path world) throws Exception {
        try (Host host = Host.start(world)) {
            // y 205 lies in the drop band. One tick lifts Pia to 7 235 0 and opens the portal
            // menu.
            host.run("join Pia", "Pia tp 0 205 0");
            assertSaid(host.run("tick"), "[Pia] now at 7.00 235.00 0.00 in minecraft:overworld",
                    "[Pia] " + PORTAL_MENU + " (Choose your team path. / All actions are validated by the server.)"
                            + " | 20 Create Team (Name a new team island. / Then choose Open or Request Only.)"
                            + " | 24 Join Team (Browse open team islands.) | 25 Team Info / Manage (Join or create a team first.)"
                            + " | 40 Cancel (Close this menu and stay in the Hub.)");
            // Cancel closes the menu. Pia is then put back in the band at 219.5 to test the
            // cooldown.
            host.run("Pia click 40", "Pia tp 0 219.5 0");
            // The band is still entered every tick, yet no menu appears for 59 ticks.
            assertTrue(host.run("tick 59").stream().noneMatch(line -> line.contains(PORTAL_MENU)));
            // The 60th tick opens the menu again, so it opens at most once every sixty ticks.
            assertTrue(host.run("tick").stream().anyMatch(line -> line.contains(PORTAL_MENU)));
        }
    }

    @Test
    void theDropBandHasInclusiveEdgesAndSendsIslandHoldersHome(@TempDir Path world) throws Exception {
        try (Host host = Host.start(world)) {
            // The edges are inclusive by block. Pex at -50.5 is in block -51 and outside. Pey at
            // 50.9 and 32.9 is in block 50, 32, inside. Isa at -50 -32 sits on the far corner.
            host.run("join Pex", "join Pey", "join Isa", "Isa break 1000 64 0",
                    "Pex tp -50.5 210 0", "Pey tp 50.9 210 32.9", "Isa tp -50 210 -32");
            List<String> out = host.run("tick");
            assertTrue(out.stream().anyMatch(line -> line.startsWith("[Pey] " + PORTAL_MENU)));
            // Isa already holds an island, so the band teleports her home instead of opening the
            // menu.
            assertSaid(out, "[Isa] now at 1000.50 70.00 0.50 in minecraft:overworld");
            // Only Pey gets the menu: Pex is outside the band and Isa was sent home.
            assertTrue(out.stream().noneMatch(line -> line.contains(PORTAL_MENU) && !line.startsWith("[Pey]")), out::toString);
        }
    }

    @Test
    void hubEditCommandsPlaceMarkAndSaveTheAirshipBoxForOperators(@TempDir Path dir) throws Exception {
        // Sets the home folder so the export path below resolves inside the test's folder.
        System.setProperty("user.home", dir.resolve("home").toString());
        try (Host host = Host.start(dir.resolve("world"))) {
            host.run("join Eda", "Eda tp 100 100 100");
            assertSaid(host.run("Eda /lanvenia hub place-edit-airship"), "[Eda] failure: Unknown or incomplete command: lanvenia hub place-edit-airship");
            host.run("op Eda");
            // The edit copy is placed at the player's block position, 100, 100, 100.
            assertSaid(host.run("Eda /lanvenia hub place-edit-airship"), "[Eda] Placed temporary Hub airship edit copy at 100, 100, 100.");
            // mark-edit-origin records 250, 90, 250. A save without an origin uses that mark, even
            // though Eda has moved to 0 0 0.
            assertSaid(host.run("Eda tp 250 90 250", "Eda /lanvenia hub mark-edit-origin", "Eda tp 0 0 0", "Eda /lanvenia hub save-edit-airship"),
                    "[Eda] Saved temporary Hub airship edit from 250, 90, 250.");
            // With origin 300, 100, 300, the stone at 382 155 344 is offset 82, 55, 44, the last
            // cell of the 83x56x45 box. The stone at 383 100 300 is offset 83 and falls just
            // outside.
            List<String> out = host.run("Eda place 382 155 344 stone", "Eda place 383 100 300 stone",
                    "Eda /lanvenia hub save-edit-airship 300 100 300", "Eda /lanvenia hub save-edit-airship");
            Path file = dir.resolve("home/Desktop/LanveNia_Workspace/Hub_Edit/incoming/temporary_hub_airship_edited.nbt");
            assertSaid(out, "[Eda] Exported to: " + file);
            // The explicit origin replaces the mark, so the following plain save reports 300, 100,
            // 300 again.
            assertEquals(2, out.stream().filter("[Eda] Saved temporary Hub airship edit from 300, 100, 300."::equals).count(),
                    "the given origin is used and kept for the next save");

            CompoundTag tag;
            try (InputStream input = Files.newInputStream(file)) {
                tag = NbtIo.readCompressed(input);
            }
            ListTag size = tag.getList("size", Tag.TAG_INT);
            // The exported structure size is 83 by 56 by 45.
            assertEquals(List.of(83, 56, 45), List.of(size.getInt(0), size.getInt(1), size.getInt(2)));
            ListTag palette = tag.getList("palette", Tag.TAG_COMPOUND);
            ListTag blocks = tag.getList("blocks", Tag.TAG_COMPOUND);
            int stones = 0;
            for (int i = 0; i < blocks.size(); i++) {
                // Each block entry stores an index into the palette, so the name is found through
                // the palette entry.
                if (palette.getCompound(blocks.getCompound(i).getInt("state")).getString("Name").equals("minecraft:stone")) {
                    ListTag pos = blocks.getCompound(i).getList("pos", Tag.TAG_INT);
                    // Positions are relative to the origin, so the kept stone sits at 82, 55, 44.
                    assertEquals(List.of(82, 55, 44), List.of(pos.getInt(0), pos.getInt(1), pos.getInt(2)));
                    stones++;
                }
            }
            assertEquals(1, stones, "only the stone inside the 83x56x45 box is kept");
        }
    }
}
