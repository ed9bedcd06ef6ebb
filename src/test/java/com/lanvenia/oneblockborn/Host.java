package com.lanvenia.oneblockborn;

import com.lanvenia.oneblockborn.oneblock.OneBlockManager;
import com.lanvenia.oneblockborn.oneblock.OneBlockSavedData;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;
import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The stand-in dedicated server as the start runs it, on a world folder of the test's, fed console
 * lines. The mod's log (standard error) is kept too.
 */
final class Host implements AutoCloseable {
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

    static {
        PrintStream err = System.err;
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                LOG.write(b);
                err.write(b);
            }
        }, true, StandardCharsets.UTF_8));
    }

    private final Path world;
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private StandInServer server;

    private Host(Path world) {
        this.world = world;
    }

    static Host start(Path world) throws Exception {
        Host host = new Host(world);
        host.boot();
        return host;
    }

    private void boot() throws Exception {
        server = StandInServer.start(world, new PrintStream(console, true, StandardCharsets.UTF_8));
    }

    /** Writes the mod's saved progress into the world before it starts, through the mod's own save code. */
    static void saveProgress(Path world, Consumer<OneBlockSavedData> setup) {
        DimensionDataStorage storage = new DimensionDataStorage(world.resolve("data"));
        OneBlockSavedData data = storage.computeIfAbsent(
                new SavedData.Factory<>(OneBlockSavedData::new, OneBlockSavedData::load, null), "oneblockborne_progress");
        setup.accept(data);
        data.setDirty();
        storage.save();
    }

    /** The mod's draws of blocks and mobs become repeatable. */
    static void seedOneBlockRandom(long seed) throws ReflectiveOperationException {
        Field random = OneBlockManager.class.getDeclaredField("RANDOM");
        random.setAccessible(true);
        ((Random) random.get(null)).setSeed(seed);
    }

    static void assertSaid(List<String> out, String... lines) {
        for (String line : lines) {
            assertTrue(out.contains(line), () -> "missing \"" + line + "\" in " + out);
        }
    }

    static void assertNotSaid(List<String> out, String line) {
        assertFalse(out.contains(line), () -> "unexpected \"" + line + "\" in " + out);
    }

    static String log() {
        return LOG.toString(StandardCharsets.UTF_8);
    }

    /** Runs the lines and returns what the console printed meanwhile. */
    List<String> run(String... lines) {
        int from = console.size();
        for (String line : lines) {
            server.execute(line);
        }
        byte[] all = console.toByteArray();
        return new String(Arrays.copyOfRange(all, from, all.length), StandardCharsets.UTF_8).lines().toList();
    }

    /** Runs the same line several times. */
    List<String> repeat(int times, String line) {
        String[] lines = new String[times];
        Arrays.fill(lines, line);
        return run(lines);
    }

    /** Stops (saving the world) and starts again on the same folder. */
    void restart() throws Exception {
        server.stop();
        boot();
    }

    ServerLevel level() {
        return server.getServer().overworld();
    }

    ServerPlayer player(String name) {
        return server.getServer().getPlayerList().getPlayerByName(name);
    }

    String block(int x, int y, int z) {
        return level().getBlockState(new BlockPos(x, y, z)).toString();
    }

    @Override
    public void close() {
        server.stop();
    }
}
