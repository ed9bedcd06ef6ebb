// Stand-in of the host (Minecraft 1.21.1), not the real game: a level kept in memory, blocks in a map
// (absent means air) and entities in a list, saved to FOLDER/blocks.dat and FOLDER/data/. No world
// generation, physics or rendering.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public class ServerLevel extends Level {
    /**
     * Both levels share these limits in this stub, whereas in the game the End builds only from 0
     * up to 256 and the overworld from -64 up to 320.
     */
    private static final int MIN_BUILD_HEIGHT = -64;
    private static final int MAX_BUILD_HEIGHT = 320;
    private static final int WORLD_BORDER = 30_000_000;
    /**
     * A fixed spawn point in this stub; the game takes the shared spawn from the world's saved
     * level data.
     */
    private static final BlockPos SHARED_SPAWN_POS = new BlockPos(0, 64, 0);

    private final MinecraftServer server;
    private final Path folder;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final List<Entity> entities = new ArrayList<>();
    private final DimensionDataStorage dataStorage;
    private long gameTime;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder) {
        super(dimension);
        this.server = server;
        this.folder = folder;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"));
        load();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void tickTime() {
        gameTime++;
    }

    public int getMinBuildHeight() {
        return MIN_BUILD_HEIGHT;
    }

    public int getMaxBuildHeight() {
        return MAX_BUILD_HEIGHT;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < MIN_BUILD_HEIGHT || pos.getY() >= MAX_BUILD_HEIGHT;
    }

    public BlockPos getSharedSpawnPos() {
        return SHARED_SPAWN_POS;
    }

    /** Every chunk inside the world border counts as loaded. */
    public boolean hasChunkAt(BlockPos pos) {
        return Math.abs(pos.getX()) < WORLD_BORDER && Math.abs(pos.getZ()) < WORLD_BORDER;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    /** Outside the build limits, or when the state is already there, nothing changes and false is returned. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos) || getBlockState(pos).equals(state)) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        blockEntities.remove(pos);
        BlockEntity blockEntity = state.getBlock().newBlockEntity(pos, state);
        if (blockEntity != null) {
            blockEntities.put(pos, blockEntity);
        }
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** There are no clients to send the change to. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** The first free space above the column's highest block that the heightmap type counts. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = MAX_BUILD_HEIGHT - 1; y >= MIN_BUILD_HEIGHT; y--) {
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) {
                return y + 1;
            }
        }
        return MIN_BUILD_HEIGHT;
    }

    /** A copy, so players can be moved while it is walked. */
    public List<ServerPlayer> players() {
        // The game's ServerLevel returns its own live list here, not a copy.
        return new ArrayList<>(players);
    }

    public void addNewPlayer(ServerPlayer player) {
        players.add(player);
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
    }

    /** Fires EntityJoinLevelEvent; the entity enters only when that is not cancelled. */
    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) {
            server.print("[world] " + entity + " was kept out");
            return false;
        }
        // The stub adds an entity even when its UUID is already in the level; the game refuses
        // such a duplicate and returns false.
        entities.add(entity);
        server.print("[world] " + entity + " entered");
        return true;
    }

    public List<Entity> getAllEntities() {
        List<Entity> all = new ArrayList<>(entities);
        all.addAll(players);
        return all;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> predicate) {
        return getAllEntities().stream()
                .filter(type::isInstance)
                .map(type::cast)
                .filter(entity -> area.contains(entity.position()) && predicate.test(entity))
                .toList();
    }

    /** Particles go to the players' screens; the stand-in shows them on the console. */
    public <T extends ParticleOptions> int sendParticles(T options, double x, double y, double z, int count,
                                                         double xDist, double yDist, double zDist, double speed) {
        server.print(String.format(Locale.ROOT, "[world] particles %s x%d at %.2f %.2f %.2f", options, count, x, y, z));
        // Every player in this level counts here, while the game counts only players close enough
        // to be sent the particles, within 32 blocks unless the long-distance option is used.
        return players.size();
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public StructureTemplateManager getStructureManager() {
        return server.getStructureManager();
    }

    public void save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Time", (int) gameTime);
        ListTag blockTags = new ListTag();
        blocks.forEach((pos, state) -> {
            CompoundTag blockTag = new CompoundTag();
            blockTag.putInt("X", pos.getX());
            blockTag.putInt("Y", pos.getY());
            blockTag.putInt("Z", pos.getZ());
            blockTag.put("state", NbtUtils.writeBlockState(state));
            BlockEntity blockEntity = blockEntities.get(pos);
            if (blockEntity != null) {
                CompoundTag data = new CompoundTag();
                blockEntity.saveAdditional(data);
                blockTag.put("nbt", data);
            }
            blockTags.add(blockTag);
        });
        tag.put("blocks", blockTags);
        try {
            Files.createDirectories(folder);
            NbtIo.writeCompressed(tag, folder.resolve("blocks.dat"));
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not save " + folder, exception);
        }
        dataStorage.save();
    }

    private void load() {
        Path file = folder.resolve("blocks.dat");
        if (!Files.exists(file)) {
            return;
        }
        try (InputStream input = Files.newInputStream(file)) {
            CompoundTag tag = NbtIo.readCompressed(input);
            gameTime = tag.getInt("Time");
            ListTag blockTags = tag.getList("blocks", Tag.TAG_COMPOUND);
            for (int i = 0; i < blockTags.size(); i++) {
                CompoundTag blockTag = blockTags.getCompound(i);
                BlockPos pos = new BlockPos(blockTag.getInt("X"), blockTag.getInt("Y"), blockTag.getInt("Z"));
                setBlock(pos, NbtUtils.readBlockState(blockTag.getCompound("state")), 3);
                if (blockTag.contains("nbt") && getBlockEntity(pos) != null) {
                    getBlockEntity(pos).loadAdditional(blockTag.getCompound("nbt"));
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not load " + file, exception);
        }
    }
}
