/*
 * Moves a player to an island in the overworld once a spot is found where the player fits and
 * something solid lies not far below. The two one-argument entry points fetch or create an island
 * through OneBlockManager and pass it to the shared teleport method. That method runs the public
 * position search. The search tries candidates in a fixed order, starting from a point above the
 * island's block. Each candidate must pass a two-block clearance test and a downward landing scan
 * that stops at the block's height. ItemVoidRecovery reuses the same search as its fallback.
 */
package com.lanvenia.oneblockborn.oneblock;

import com.lanvenia.oneblockborn.OneBlockBorne;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class IslandTeleporter {
    /**
     * Candidate feet heights are measured from a point this many blocks above the island's block.
     * Because LANDING_SCAN_DEPTH_BLOCKS is also 6, the landing scan from that point reaches
     * exactly down to the block's own level.
     */
    private static final int ISLAND_ARRIVAL_Y_OFFSET = 6;
    private static final int DIRECT_UPWARD_SCAN_BLOCKS = 8;
    private static final int RADIUS_SCAN_BLOCKS = 3;
    private static final int RADIUS_SCAN_HEIGHT_BLOCKS = 8;
    private static final int LANDING_SCAN_DEPTH_BLOCKS = 6;
    private static final int FALLBACK_SCAN_BLOCKS = 24;

    public static boolean teleportToIsland(ServerPlayer player) {
        OneBlockIsland island = OneBlockManager.getOrCreateIslandForPlayer(player.getUUID());
        return teleportToIsland(player, island);
    }

    public static boolean teleportToSoloIsland(ServerPlayer player) {
        OneBlockIsland island = OneBlockManager.getOrCreateSoloIslandForPlayer(player.getUUID());
        return teleportToIsland(player, island);
    }

    /**
     * Returns false and leaves the player in place when the island is null or no position is
     * found. The destination is always the server overworld, whatever level the player is in now.
     */
    public static boolean teleportToIsland(ServerPlayer player, OneBlockIsland island) {
        if (island == null) {
            return false;
        }

        ServerLevel level = player.getServer().overworld();
        BlockPos oneBlockPos = island.getOneBlockPos();
        // Called before the search so that the clearance and landing checks see the world as this
        // call leaves it.
        OneBlockManager.ensureIslandOneBlock(level, island);

        Optional<Vec3> arrivalPos = findSafeIslandArrivalPos(level, oneBlockPos);

        if (arrivalPos.isEmpty()) {
            OneBlockBorne.LOGGER.warn("Island teleport cancelled because no safe arrival position was found near {}.", oneBlockPos);
            return false;
        }

        Vec3 pos = arrivalPos.get();
        // Motion is cleared and fall distance reset before the move, and motion is cleared again
        // afterwards, so the player arrives with no velocity and no accumulated fall distance.
        player.setDeltaMovement(0.0D, 0.0D, 0.0D);
        player.resetFallDistance();
        player.teleportTo(level, pos.x, pos.y, pos.z, player.getYRot(), player.getXRot());
        player.setDeltaMovement(0.0D, 0.0D, 0.0D);

        if (island.isTeamOwned()) {
            OneBlockBorne.LOGGER.debug("Team teleport: {} -> {} at {}",
                    player.getUUID(),
                    island.getTeamName(),
                    oneBlockPos);
        }

        return true;
    }

    /**
     * Runs four stages and the first hit wins: the preferred spot, the eight blocks straight above
     * it, rings around it, then a higher column up to 24 above it. Returns empty when all of them
     * fail.
     */
    public static Optional<Vec3> findSafeIslandArrivalPos(ServerLevel level, BlockPos oneBlockPos) {
        BlockPos preferred = oneBlockPos.above(ISLAND_ARRIVAL_Y_OFFSET);

        if (isSafePlayerPosition(level, preferred) && hasLandingBelow(level, preferred, oneBlockPos)) {
            return Optional.of(centerOf(preferred));
        }

        // Example: with the block at Y=64, preferred is Y=70, so this loop tries feet heights 71
        // through 78.
        for (int dy = 1; dy <= DIRECT_UPWARD_SCAN_BLOCKS; dy++) {
            BlockPos candidate = preferred.above(dy);
            if (isSafePlayerPosition(level, candidate) && hasLandingBelow(level, candidate, oneBlockPos)) {
                return Optional.of(centerOf(candidate));
            }
        }

        // Rings use Manhattan distance, so radius 1, 2 and 3 test 4, 8 and 12 columns. Every
        // height of a smaller ring is tried before any larger ring, and lower heights come first
        // within a ring.
        for (int radius = 1; radius <= RADIUS_SCAN_BLOCKS; radius++) {
            for (int dy = 0; dy <= RADIUS_SCAN_HEIGHT_BLOCKS; dy++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        if (Math.abs(dx) + Math.abs(dz) != radius) {
                            continue;
                        }

                        BlockPos candidate = preferred.offset(dx, dy, dz);
                        if (isSafePlayerPosition(level, candidate) && hasLandingBelow(level, candidate, oneBlockPos)) {
                            return Optional.of(centerOf(candidate));
                        }
                    }
                }
            }
        }

        // Continues the straight-up column from 9 to 24 above preferred; with the block at Y=64
        // that is feet Y=79 to 94. Each candidate still needs something solid within six blocks
        // below it and not below the block's height, so feet Y=79 scans Y=78 down to 73.
        for (int dy = DIRECT_UPWARD_SCAN_BLOCKS + 1; dy <= FALLBACK_SCAN_BLOCKS; dy++) {
            BlockPos candidate = preferred.above(dy);
            if (isSafePlayerPosition(level, candidate) && hasLandingBelow(level, candidate, oneBlockPos)) {
                OneBlockBorne.LOGGER.warn("Using high island arrival fallback above OneBlock at {}.", oneBlockPos);
                return Optional.of(centerOf(candidate));
            }
        }

        OneBlockBorne.LOGGER.warn("No safe island arrival position found near {}.", oneBlockPos);
        return Optional.empty();
    }

    /**
     * Both the feet block and the head block must have an empty collision shape; any block with
     * collision, full or partial, rejects the spot.
     */
    private static boolean isSafePlayerPosition(ServerLevel level, BlockPos feetPos) {
        return isPassable(level, feetPos) && isPassable(level, feetPos.above());
    }

    private static boolean isPassable(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    /**
     * Walks down at most six blocks and returns true at the first block with a collision shape. It
     * returns false once the scan would drop below the island block's height, so a landing is
     * never found beneath the block.
     */
    private static boolean hasLandingBelow(ServerLevel level, BlockPos feetPos, BlockPos oneBlockPos) {
        for (int depth = 1; depth <= LANDING_SCAN_DEPTH_BLOCKS; depth++) {
            BlockPos below = feetPos.below(depth);
            if (below.getY() < oneBlockPos.getY()) {
                return false;
            }

            if (!level.getBlockState(below).getCollisionShape(level, below).isEmpty()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Centres on the block in x and z but keeps y at the block's bottom, so the player stands
     * directly on whatever is beneath.
     */
    private static Vec3 centerOf(BlockPos pos) {
        return new Vec3(
                pos.getX() + 0.5D,
                pos.getY(),
                pos.getZ() + 0.5D
        );
    }
}
