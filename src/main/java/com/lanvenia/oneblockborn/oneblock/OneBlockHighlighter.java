/*
 * Every 20 game ticks, sends particles above each active island block. Each position gets an
 * END_ROD base effect plus a second effect chosen from the current phase name. Active positions
 * are the blocks of non-disbanded islands whose position is not air. They are gathered into a set,
 * so islands sharing a block produce one effect. When no island qualifies, the default block
 * position from OneBlockManager is used instead, again only if it is not air.
 */
package com.lanvenia.oneblockborn.oneblock;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

public final class OneBlockHighlighter {
    private static final int HIGHLIGHT_INTERVAL_TICKS = 20;

    private OneBlockHighlighter() {
    }

    public static void tick(ServerLevel level) {
        if (level.getGameTime() % HIGHLIGHT_INTERVAL_TICKS != 0L) {
            return;
        }

        for (BlockPos oneBlockPos : getActiveOneBlockPositions(level)) {
            spawnBaseHighlight(level, oneBlockPos);
            spawnPhaseHighlight(level, oneBlockPos);
        }
    }

    /**
     * The default position is consulted only when the island set is empty, so it gets no particles
     * while any island is active.
     */
    private static Set<BlockPos> getActiveOneBlockPositions(ServerLevel level) {
        Set<BlockPos> positions = new HashSet<>();

        for (OneBlockIsland island : OneBlockManager.getIslands()) {
            if (!island.isDisbanded() && !level.getBlockState(island.getOneBlockPos()).isAir()) {
                positions.add(island.getOneBlockPos());
            }
        }

        if (!positions.isEmpty()) {
            return positions;
        }

        BlockPos defaultPos = OneBlockManager.getDefaultOneBlockPos();
        if (!level.getBlockState(defaultPos).isAir()) {
            positions.add(defaultPos);
        }

        return positions;
    }

    private static void spawnBaseHighlight(ServerLevel level, BlockPos oneBlockPos) {
        // Arguments after the position are count, spread in x, y and z, and speed. Here two
        // particles are centred over the block at 1.1 above its base, just over its top face.
        level.sendParticles(
                ParticleTypes.END_ROD,
                oneBlockPos.getX() + 0.5D,
                oneBlockPos.getY() + 1.1D,
                oneBlockPos.getZ() + 0.5D,
                2,
                0.18D,
                0.25D,
                0.18D,
                0.01D
        );
    }

    /**
     * The phase comes from OneBlockManager.getCurrentPhaseName and not from the island, so every
     * highlighted block shows the same phase. Names other than the three listed get only the base
     * effect.
     */
    private static void spawnPhaseHighlight(ServerLevel level, BlockPos oneBlockPos) {
        switch (OneBlockManager.getCurrentPhaseName()) {
            case "Nature" -> spawnNatureHighlight(level, oneBlockPos);
            case "Mining" -> spawnMiningHighlight(level, oneBlockPos);
            case "Industry" -> spawnIndustryHighlight(level, oneBlockPos);
            default -> {
            }
        }
    }

    /**
     * One HAPPY_VILLAGER and one SPORE_BLOSSOM_AIR particle; the second sits slightly higher and
     * spreads wider horizontally.
     */
    private static void spawnNatureHighlight(ServerLevel level, BlockPos oneBlockPos) {
        level.sendParticles(
                ParticleTypes.HAPPY_VILLAGER,
                oneBlockPos.getX() + 0.5D,
                oneBlockPos.getY() + 1.05D,
                oneBlockPos.getZ() + 0.5D,
                1,
                0.20D,
                0.15D,
                0.20D,
                0.0D
        );
        level.sendParticles(
                ParticleTypes.SPORE_BLOSSOM_AIR,
                oneBlockPos.getX() + 0.5D,
                oneBlockPos.getY() + 1.25D,
                oneBlockPos.getZ() + 0.5D,
                1,
                0.25D,
                0.10D,
                0.25D,
                0.0D
        );
    }

    /**
     * Two CRIT particles plus two block particles using stone's default state; the latter sit at
     * the block's top face.
     */
    private static void spawnMiningHighlight(ServerLevel level, BlockPos oneBlockPos) {
        level.sendParticles(
                ParticleTypes.CRIT,
                oneBlockPos.getX() + 0.5D,
                oneBlockPos.getY() + 1.05D,
                oneBlockPos.getZ() + 0.5D,
                2,
                0.18D,
                0.12D,
                0.18D,
                0.01D
        );
        level.sendParticles(
                new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()),
                oneBlockPos.getX() + 0.5D,
                oneBlockPos.getY() + 1.0D,
                oneBlockPos.getZ() + 0.5D,
                2,
                0.15D,
                0.08D,
                0.15D,
                0.0D
        );
    }

    /**
     * Two ELECTRIC_SPARK particles with one SMOKE particle slightly above them.
     */
    private static void spawnIndustryHighlight(ServerLevel level, BlockPos oneBlockPos) {
        level.sendParticles(
                ParticleTypes.ELECTRIC_SPARK,
                oneBlockPos.getX() + 0.5D,
                oneBlockPos.getY() + 1.08D,
                oneBlockPos.getZ() + 0.5D,
                2,
                0.20D,
                0.12D,
                0.20D,
                0.01D
        );
        level.sendParticles(
                ParticleTypes.SMOKE,
                oneBlockPos.getX() + 0.5D,
                oneBlockPos.getY() + 1.15D,
                oneBlockPos.getZ() + 0.5D,
                1,
                0.12D,
                0.10D,
                0.12D,
                0.0D
        );
    }
}
