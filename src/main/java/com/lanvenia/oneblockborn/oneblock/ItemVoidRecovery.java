/*
 * Every 20 game ticks, pulls dropped item entities that have fallen below Y -32 back onto land
 * near islands. tick walks all islands from OneBlockManager and shares one set of handled item ids
 * across them, so an item inside two islands' search boxes is moved only by the first. Each item
 * goes to the nearest loaded surface column within eight blocks of where it fell. When no such
 * column exists, it goes to the island arrival spot from IslandTeleporter. It is then given a
 * small upward push and can be picked up at once.
 */
package com.lanvenia.oneblockborn.oneblock;

import com.lanvenia.oneblockborn.OneBlockBorne;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ItemVoidRecovery {
    /**
     * Items below this height count as fallen. It is also the top of each island's search box.
     */
    private static final double ITEM_RECOVERY_Y = -32.0D;
    private static final int ITEM_RECOVERY_INTERVAL_TICKS = 20;
    private static final double ISLAND_RECOVERY_RADIUS = 256.0D;

    private static final double RECOVERED_ITEM_Y_OFFSET = 0.25D;
    private static final int LOCAL_RECOVERY_SEARCH_RADIUS = 8;

    private ItemVoidRecovery() {
    }

    public static void tick(ServerLevel level) {
        if (level.getGameTime() % ITEM_RECOVERY_INTERVAL_TICKS != 0L) {
            return;
        }

        Set<UUID> recoveredThisTick = new HashSet<>();

        for (OneBlockIsland island : OneBlockManager.getIslands()) {
            recoverItemsForIsland(level, island, recoveredThisTick);
        }
    }

    /**
     * Skips islands that are null, disbanded, or whose block position holds air. The box spans 256
     * blocks each way in x and z from the island's block. Vertically it runs from 64 below the
     * minimum build height up to Y -32.
     */
    private static void recoverItemsForIsland(ServerLevel level, OneBlockIsland island, Set<UUID> recoveredThisTick) {
        if (!isRecoverableIsland(level, island)) {
            return;
        }

        BlockPos oneBlockPos = island.getOneBlockPos();
        AABB recoveryArea = new AABB(
                oneBlockPos.getX() - ISLAND_RECOVERY_RADIUS,
                level.getMinBuildHeight() - 64,
                oneBlockPos.getZ() - ISLAND_RECOVERY_RADIUS,
                oneBlockPos.getX() + ISLAND_RECOVERY_RADIUS,
                ITEM_RECOVERY_Y,
                oneBlockPos.getZ() + ISLAND_RECOVERY_RADIUS
        );

        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, recoveryArea, ItemVoidRecovery::isRecoverableItem)) {
            // add returns false for an id already handled by an earlier island this tick, so
            // overlapping boxes do not move the same item twice.
            if (!recoveredThisTick.add(item.getUUID())) {
                continue;
            }

            recoverItem(level, island, item);
        }
    }

    private static boolean isRecoverableIsland(ServerLevel level, OneBlockIsland island) {
        return island != null
                && !island.isDisbanded()
                && !level.getBlockState(island.getOneBlockPos()).isAir();
    }

    private static boolean isRecoverableItem(ItemEntity item) {
        return item.isAlive()
                && item.getY() < ITEM_RECOVERY_Y
                && !item.getItem().isEmpty();
    }

    /**
     * The nearby-surface search runs first. The island arrival search runs only when that result
     * is empty, and if both are empty the item stays where it is.
     */
    private static void recoverItem(ServerLevel level, OneBlockIsland island, ItemEntity item) {
        BlockPos oneBlockPos = island.getOneBlockPos();
        Optional<Vec3> recoveryPos = findRecoveryPositionNearFall(level, item.position())
                .or(() -> IslandTeleporter.findSafeIslandArrivalPos(level, oneBlockPos));

        if (recoveryPos.isEmpty()) {
            OneBlockBorne.LOGGER.warn("Item Void recovery skipped near {} because no safe island position was found.", oneBlockPos);
            return;
        }

        Vec3 pos = recoveryPos.get();
        // The item is raised 0.25 above the found floor position and given a 0.15 upward velocity
        // with no horizontal motion.
        item.setDeltaMovement(0.0D, 0.15D, 0.0D);
        item.teleportTo(pos.x, pos.y + RECOVERED_ITEM_Y_OFFSET, pos.z);
        item.setNoPickUpDelay();

        OneBlockBorne.LOGGER.trace("Recovered item stack {} from Void to island {} near {}.",
                item.getItem(),
                island.getIslandId(),
                pos);
    }

    /**
     * Tries every column in a 17 by 17 square around the floored fall position and keeps the one
     * with the smallest squared horizontal distance. Columns farther than the best so far are
     * skipped without a lookup. Equal distances are still checked, and a later one replaces the
     * earlier. Example: once a column at dx 3, dz 0 (distance 9) succeeds, a column at dx 3, dz 1
     * (distance 10) is skipped.
     */
    private static Optional<Vec3> findRecoveryPositionNearFall(ServerLevel level, Vec3 fallPos) {
        int centerX = (int) Math.floor(fallPos.x);
        int centerZ = (int) Math.floor(fallPos.z);

        Optional<Vec3> bestPosition = Optional.empty();
        double bestDistance = Double.MAX_VALUE;

        for (int dx = -LOCAL_RECOVERY_SEARCH_RADIUS; dx <= LOCAL_RECOVERY_SEARCH_RADIUS; dx++) {
            for (int dz = -LOCAL_RECOVERY_SEARCH_RADIUS; dz <= LOCAL_RECOVERY_SEARCH_RADIUS; dz++) {
                double distance = dx * dx + dz * dz;
                if (distance > bestDistance) {
                    continue;
                }

                Optional<Vec3> candidate = findHighestSafeItemPosition(level, centerX + dx, centerZ + dz);
                if (candidate.isPresent()) {
                    bestDistance = distance;
                    bestPosition = candidate;
                }
            }
        }

        return bestPosition;
    }

    /**
     * Columns in unloaded chunks are skipped. The MOTION_BLOCKING_NO_LEAVES heightmap gives the
     * first height above the topmost motion-blocking non-leaf block. A column with no such block
     * yields the minimum build height, which the range check rejects.
     */
    private static Optional<Vec3> findHighestSafeItemPosition(ServerLevel level, int x, int z) {
        BlockPos chunkCheckPos = new BlockPos(x, level.getMinBuildHeight(), z);
        if (!level.hasChunkAt(chunkCheckPos)) {
            return Optional.empty();
        }

        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        if (y <= level.getMinBuildHeight() || y >= level.getMaxBuildHeight()) {
            return Optional.empty();
        }

        BlockPos itemPos = new BlockPos(x, y, z);
        if (!isSafeItemLandingPosition(level, itemPos)) {
            return Optional.empty();
        }

        return Optional.of(new Vec3(x + 0.5D, y, z + 0.5D));
    }

    /**
     * The floor below must have collision, while the item's own block must have no collision and
     * no fluid, so an item is not set down inside liquid resting on a surface.
     */
    private static boolean isSafeItemLandingPosition(ServerLevel level, BlockPos itemPos) {
        BlockPos floorPos = itemPos.below();
        return !level.getBlockState(floorPos).getCollisionShape(level, floorPos).isEmpty()
                && level.getBlockState(itemPos).getCollisionShape(level, itemPos).isEmpty()
                && level.getBlockState(itemPos).getFluidState().isEmpty();
    }
}
