/*
 * Server-side event handlers for a one-block survival mode. On server start they load saved
 * progress, build the hub and place the starting block. On login and respawn they send players to
 * the hub spawn. Each server tick they rescue players who fell into the void, run item recovery
 * and highlighting, restore missing one-blocks and advance the phase transition. During a
 * transition the block sits as bedrock at the transition position, and repairStalePhaseBedrock
 * swaps any leftover bedrock for the next block once no transition is active. The only state held
 * here is the per-player void-rescue cooldown map.
 */
package com.lanvenia.oneblockborn;

import com.lanvenia.oneblockborn.hub.HubManager;
import com.lanvenia.oneblockborn.oneblock.IslandTeleporter;
import com.lanvenia.oneblockborn.oneblock.ItemVoidRecovery;
import com.lanvenia.oneblockborn.oneblock.OneBlockHighlighter;
import com.lanvenia.oneblockborn.oneblock.OneBlockIsland;
import com.lanvenia.oneblockborn.oneblock.OneBlockManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = OneBlockBorne.MODID)
public class ServerEvents {
    /**
     * Non-creative, non-spectator players whose Y drops below this height are pulled back to their
     * island.
     */
    private static final double VOID_RESCUE_Y = -32.0D;
    /**
     * After a rescue the same player cannot be rescued again for 60 ticks, which is three seconds
     * at the normal 20 ticks per second.
     */
    private static final int VOID_RESCUE_COOLDOWN_TICKS = 60;
    /**
     * Taken straight off current health. A player at 20 health ends at 6, while one at 10 is held
     * at the floor of 1 by MIN_VOID_RESCUE_HEALTH.
     */
    private static final float VOID_RESCUE_DAMAGE = 14.0F;
    private static final float MIN_VOID_RESCUE_HEALTH = 1.0F;
    /**
     * Missing one-blocks are checked only on game ticks divisible by this value.
     */
    private static final int ONE_BLOCK_REPAIR_INTERVAL_TICKS = 5;
    /**
     * Inflating the one-block's unit box by 3 on every side gives a 7×7×7 search area for dropped
     * items.
     */
    private static final double ONE_BLOCK_DROP_STABILIZE_RADIUS = 3.0D;
    /**
     * Maps a player UUID to the game time until which rescue is skipped. It is not saved, and
     * expired entries are only removed when isVoidRescueOnCooldown next looks them up.
     */
    private static final Map<UUID, Long> VOID_RESCUE_COOLDOWNS = new HashMap<>();

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        OneBlockManager.loadProgress(event.getServer());

        ServerLevel level = event.getServer().overworld();
        HubManager.createHub(level);

        // During a phase transition the one-block lives at the transition position rather than the
        // default one.
        BlockPos oneBlockPos = OneBlockManager.isPhaseTransitionActive()
                ? OneBlockManager.getPhaseTransitionOneBlockPos()
                : OneBlockManager.getDefaultOneBlockPos();
        // The block is chosen in priority order: bedrock during a transition, a supply crate while
        // a supply type is active, then grass on a fresh game or an empty spot. If none applies,
        // blockToPlace stays null and the existing block is kept across the restart.
        Block blockToPlace = null;
        if (OneBlockManager.isPhaseTransitionActive()) {
            blockToPlace = Blocks.BEDROCK;
        } else if (!OneBlockManager.getActiveSupplyType().isEmpty()) {
            blockToPlace = ModBlocks.SUPPLY_CRATE.get();
        } else if (OneBlockManager.getBrokenBlocks() == 0 || level.getBlockState(oneBlockPos).isAir()) {
            blockToPlace = Blocks.GRASS_BLOCK;
        }
        if (blockToPlace != null) {
            level.setBlock(oneBlockPos, blockToPlace.defaultBlockState(), Block.UPDATE_ALL);
        }
        // Runs after placement so bedrock left over from a transition that ended before shutdown
        // is replaced.
        repairStalePhaseBedrock(level);

        OneBlockBorne.LOGGER.info("OneBlock placed at {}", oneBlockPos);
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Runs before the first-spawn check so returning players also receive pending team
        // changes.
        recoverOfflineTeamChanges(player);
        // Only a player's first login sends them to the hub, and they are marked only after the
        // teleport.
        if (OneBlockManager.hasPlayerSpawnedInHub(player.getUUID())) {
            return;
        }

        teleportToHubSpawn(player);
        OneBlockManager.markPlayerSpawnedInHub(player.getUUID());
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Players with a usable bed or anchor keep the normal respawn, and everyone else goes to
        // the hub.
        if (hasValidRespawnPoint(player)) {
            return;
        }

        teleportToHubSpawn(player);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        ServerLevel level = event.getServer().overworld();

        // Void rescue runs before the one-block repair, so an island block it recreates is already
        // present when repairMissingOneBlocks checks.
        rescuePlayersBelowVoid(level);
        ItemVoidRecovery.tick(level);
        OneBlockHighlighter.tick(level);
        repairMissingOneBlocks(level);
        // The countdown is shown before tickPhaseTransition advances the transition state on this
        // tick.
        if (OneBlockManager.isPhaseTransitionActive()) {
            showPhaseTransitionCountdown(level, OneBlockManager.getPhaseTransitionOneBlockPos());
        }

        // When this returns true, every player is told the new phase name and the transition
        // position gets the next block in place of the bedrock.
        if (OneBlockManager.tickPhaseTransition()) {
            Component phaseMessage = Component.literal(OneBlockManager.getCurrentPhaseName() + " phase started.")
                    .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD);
            for (ServerPlayer player : level.players()) {
                player.sendSystemMessage(phaseMessage);
            }

            level.setBlock(
                    OneBlockManager.getPhaseTransitionOneBlockPos(),
                    OneBlockManager.getNextBlock().defaultBlockState(),
                    Block.UPDATE_ALL
            );
            OneBlockBorne.LOGGER.info("New phase block placed.");
            // Clears bedrock at any other island positions now that the transition is over.
            repairStalePhaseBedrock(level);
        }
    }

    private static void repairMissingOneBlocks(ServerLevel level) {
        // For example, game time 103 gives 103 % 5 = 3 and is skipped, while 105 goes on.
        if (level.getGameTime() % ONE_BLOCK_REPAIR_INTERVAL_TICKS != 0L) {
            return;
        }

        // While a transition runs, only the transition position is restored as bedrock, and
        // islands are not checked until it ends.
        if (OneBlockManager.isPhaseTransitionActive()) {
            BlockPos phasePos = OneBlockManager.getPhaseTransitionOneBlockPos();
            if (level.getBlockState(phasePos).isAir()) {
                level.setBlock(phasePos, Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_ALL);
                stabilizeOneBlockDrops(level, phasePos);
                OneBlockBorne.LOGGER.warn("Repaired missing phase OneBlock at {}.", phasePos);
            }
            return;
        }

        for (OneBlockIsland island : OneBlockManager.getIslands()) {
            BlockPos oneBlockPos = island.getOneBlockPos();
            // Disbanded islands are skipped, and so is any island whose one-block position is not
            // air.
            if (island.isDisbanded() || !level.getBlockState(oneBlockPos).isAir()) {
                continue;
            }

            OneBlockManager.ensureIslandOneBlock(level, island);
            // Items dropped when the block vanished are pulled onto the restored block so they do
            // not fall into the void.
            stabilizeOneBlockDrops(level, oneBlockPos);
            OneBlockBorne.LOGGER.warn(
                    "Repaired missing OneBlock at {}. This usually means a non-player block breaker removed it.",
                    oneBlockPos
            );
        }

        BlockPos defaultOneBlockPos = OneBlockManager.getDefaultOneBlockPos();
        // The default position gets grass only when no island owns it, since an owned one is
        // handled by the island loop above.
        if (OneBlockManager.getIslandAtOneBlockPos(defaultOneBlockPos) == null
                && level.getBlockState(defaultOneBlockPos).isAir()) {
            level.setBlock(defaultOneBlockPos, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
            stabilizeOneBlockDrops(level, defaultOneBlockPos);
            OneBlockBorne.LOGGER.warn("Repaired missing default OneBlock at {}.", defaultOneBlockPos);
        }
    }

    private static void stabilizeOneBlockDrops(ServerLevel level, BlockPos oneBlockPos) {
        AABB dropArea = new AABB(oneBlockPos).inflate(ONE_BLOCK_DROP_STABILIZE_RADIUS);
        double dropX = oneBlockPos.getX() + 0.5D;
        double dropY = oneBlockPos.getY() + 1.0D;
        double dropZ = oneBlockPos.getZ() + 0.5D;

        // Each live item in the box is moved to the centre of the block's top face. Its velocity
        // is zeroed and hasImpulse is set so clients pick up the changed motion.
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, dropArea, item -> !item.isRemoved())) {
            item.moveTo(dropX, dropY, dropZ, item.getYRot(), item.getXRot());
            item.setDeltaMovement(Vec3.ZERO);
            item.hasImpulse = true;
        }
    }

    private static void rescuePlayersBelowVoid(ServerLevel level) {
        long gameTime = level.getGameTime();
        for (ServerPlayer player : level.players()) {
            if (player.isCreative() || player.isSpectator()) {
                continue;
            }

            // isVoidRescueOnCooldown also deletes an expired entry as a side effect.
            if (player.getY() >= VOID_RESCUE_Y || isVoidRescueOnCooldown(player.getUUID(), gameTime)) {
                continue;
            }

            OneBlockIsland island = OneBlockManager.getOrCreateIslandForPlayer(player.getUUID());
            // With no island, no rescue happens and the player is left falling.
            if (island == null) {
                continue;
            }
            BlockPos oneBlockPos = island.getOneBlockPos();

            // The cooldown is set before teleporting, so a rescue at time 1000 blocks another
            // until 1060 even if the arrival goes wrong.
            VOID_RESCUE_COOLDOWNS.put(player.getUUID(), gameTime + VOID_RESCUE_COOLDOWN_TICKS);
            // The island block is restored first so the arrival search around it sees it in place.
            OneBlockManager.ensureIslandOneBlock(level, island);
            Optional<Vec3> rescuePos = IslandTeleporter.findSafeIslandArrivalPos(level, oneBlockPos);
            // Clearing fall distance keeps the long drop from being counted after the teleport.
            player.resetFallDistance();
            // The penalty applies whether the player lands on the island or falls back to the hub.
            applyVoidRescueHealthPenalty(player);
            if (rescuePos.isPresent()) {
                Vec3 pos = rescuePos.get();
                player.teleportTo(level, pos.x, pos.y, pos.z, player.getYRot(), player.getXRot());
            } else {
                OneBlockBorne.LOGGER.warn(
                        "Void rescue for {} fell back to Hub spawn because no safe island arrival was found near {}.",
                        player.getUUID(),
                        oneBlockPos
                );
                teleportToHubSpawn(player);
            }
        }
    }

    private static void applyVoidRescueHealthPenalty(ServerPlayer player) {
        // For example, 8 health minus 14 gives −6, which is raised to 1 so the rescue itself never
        // kills.
        float healthAfterPenalty = player.getHealth() - VOID_RESCUE_DAMAGE;
        player.setHealth(Math.max(MIN_VOID_RESCUE_HEALTH, healthAfterPenalty));
    }

    private static void recoverOfflineTeamChanges(ServerPlayer player) {
        // The message is handed back once and then consumed, and null means no offline change is
        // pending.
        String recoveryMessage = OneBlockManager.consumeTeamRecoveryMessage(player.getUUID());
        if (recoveryMessage == null) {
            return;
        }

        OneBlockIsland activeIsland = OneBlockManager.getIslandForPlayer(player.getUUID());
        // A player left without an island by an offline team change gets a solo island, and
        // progress is saved right away.
        if (activeIsland == null) {
            OneBlockManager.getOrCreateSoloIslandForPlayer(player.getUUID());
            OneBlockManager.saveProgressNow(player.server);
        }

        player.sendSystemMessage(Component.literal(recoveryMessage).withStyle(ChatFormatting.YELLOW));
    }

    private static boolean isVoidRescueOnCooldown(UUID playerId, long gameTime) {
        Long cooldownUntil = VOID_RESCUE_COOLDOWNS.get(playerId);
        if (cooldownUntil == null) {
            return false;
        }

        // Expiry is inclusive: with cooldownUntil 1060, time 1060 already counts as off cooldown
        // and the entry is removed.
        if (cooldownUntil <= gameTime) {
            VOID_RESCUE_COOLDOWNS.remove(playerId);
            return false;
        }

        return true;
    }

    private static boolean hasValidRespawnPoint(ServerPlayer player) {
        // A missing respawn position, or a dimension the server cannot load, counts as invalid.
        if (player.getRespawnPosition() == null || player.server.getLevel(player.getRespawnDimension()) == null) {
            return false;
        }

        // The point counts as valid unless the returned transition reports its respawn block
        // missing, such as a broken bed.
        DimensionTransition transition = player.findRespawnPositionAndUseSpawnBlock(
                true,
                DimensionTransition.DO_NOTHING
        );
        return !transition.missingRespawnBlock();
    }

    private static void teleportToHubSpawn(ServerPlayer player) {
        ServerLevel level = player.server.overworld();
        player.teleportTo(
                level,
                HubManager.getSpawnX(),
                HubManager.getSpawnY(),
                HubManager.getSpawnZ(),
                HubManager.getSpawnYaw(),
                HubManager.getSpawnPitch()
        );
    }

    private static void showPhaseTransitionCountdown(ServerLevel level, BlockPos oneBlockPos) {
        // The countdown refreshes only when the transition tick count is a multiple of 20, about
        // once a second, so 40 shows and 39 does not.
        if (OneBlockManager.getPhaseTransitionTicks() % 20 != 0) {
            return;
        }

        Component message = Component.literal(">>> Next Phase in "
                        + OneBlockManager.getPhaseTransitionSecondsRemaining()
                        + " seconds <<<")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
        for (ServerPlayer player : getPhaseTransitionViewers(level, oneBlockPos)) {
            // Passing true shows the message on the action bar instead of in chat.
            player.displayClientMessage(message, true);
        }
    }

    private static List<ServerPlayer> getPhaseTransitionViewers(ServerLevel level, BlockPos oneBlockPos) {
        // Every player in the level sees the countdown, regardless of distance from the OneBlock.
        return level.players();
    }

    /**
     * Does nothing during a transition, because bedrock is expected there then. The default
     * position is handled first and skipped in the island loop, so it is not replaced twice.
     */
    static void repairStalePhaseBedrock(ServerLevel level) {
        if (OneBlockManager.isPhaseTransitionActive()) {
            return;
        }

        BlockPos defaultOneBlockPos = OneBlockManager.getDefaultOneBlockPos();
        if (level.getBlockState(defaultOneBlockPos).is(Blocks.BEDROCK)) {
            level.setBlock(defaultOneBlockPos, OneBlockManager.getNextBlock().defaultBlockState(), Block.UPDATE_ALL);
            OneBlockBorne.LOGGER.warn("Repaired stale phase Bedrock at default OneBlock {}.", defaultOneBlockPos);
        }

        for (OneBlockIsland island : OneBlockManager.getIslands()) {
            BlockPos oneBlockPos = island.getOneBlockPos();
            if (!oneBlockPos.equals(defaultOneBlockPos)
                    && level.getBlockState(oneBlockPos).is(Blocks.BEDROCK)) {
                level.setBlock(oneBlockPos, OneBlockManager.getNextBlock().defaultBlockState(), Block.UPDATE_ALL);
                OneBlockBorne.LOGGER.warn("Repaired stale phase Bedrock at {}.", oneBlockPos);
            }
        }
    }
}
