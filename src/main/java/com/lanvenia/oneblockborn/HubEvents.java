/*
 * Guards the hub area of the overworld and runs its portal. Inside the hub, block breaking and
 * placing are cancelled, mobs and item entities can't join, and travel to the End is stopped.
 * After each server tick, portal effects spawn every fifth tick, and overworld players standing on
 * a portal get the portal selection menu. PORTAL_COOLDOWNS, shared by onServerTick and
 * isPortalOnCooldown, keeps the menu from reopening on every tick.
 */
package com.lanvenia.oneblockborn;

import com.lanvenia.oneblockborn.hub.HubManager;
import com.lanvenia.oneblockborn.hub.HubPortalSelectionHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = OneBlockBorne.MODID)
public class HubEvents {

    /**
     * Counted in game ticks; at the normal 20 ticks per second this is 3 seconds.
     */
    private static final int PORTAL_COOLDOWN_TICKS = 60;
    /**
     * Maps a player id to the game time when their cooldown ends; an entry is removed the first
     * time it is checked after expiry.
     */
    private static final Map<UUID, Long> PORTAL_COOLDOWNS = new HashMap<>();

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        if (!level.dimension().equals(Level.OVERWORLD)) {
            return;
        }

        if (HubManager.isInHub(event.getPos())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        if (!level.dimension().equals(Level.OVERWORLD)) {
            return;
        }

        if (HubManager.isInHub(event.getPos())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        if (!level.dimension().equals(Level.OVERWORLD)) {
            return;
        }

        BlockPos pos = event.getEntity().blockPosition();

        if (!HubManager.isInHub(pos)) {
            return;
        }

        // Players and other entity kinds still join; only mobs and dropped items are kept out of
        // the hub.
        if (event.getEntity() instanceof Mob || event.getEntity() instanceof ItemEntity) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityTravelToDimension(EntityTravelToDimensionEvent event) {
        // Only End-bound travel from inside the overworld hub is stopped; other destinations go
        // ahead.
        if (!event.getDimension().equals(Level.END)) {
            return;
        }

        if (!event.getEntity().level().dimension().equals(Level.OVERWORLD)) {
            return;
        }

        if (HubManager.isInHub(event.getEntity().blockPosition())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // The overworld's game time is the clock for both effects and cooldowns, and only
        // overworld players are checked.
        ServerLevel level = event.getServer().overworld();
        long gameTime = level.getGameTime();

        if (gameTime % 5L == 0L) {
            HubManager.spawnPortalEffects(level, gameTime);
        }

        for (ServerPlayer player : level.players()) {
            if (!HubManager.isOnPortal(player)) {
                continue;
            }

            if (isPortalOnCooldown(player.getUUID(), gameTime)) {
                continue;
            }

            // The cooldown is set before the menu opens. Example: opening at time 1000 stores
            // 1060, so a player who stays on the portal sees the menu again only from tick 1060.
            PORTAL_COOLDOWNS.put(player.getUUID(), gameTime + PORTAL_COOLDOWN_TICKS);
            HubPortalSelectionHandler.openPortalSelectionMenu(player);
        }
    }

    private static boolean isPortalOnCooldown(UUID playerId, long gameTime) {
        Long cooldownUntil = PORTAL_COOLDOWNS.get(playerId);

        if (cooldownUntil == null) {
            return false;
        }

        // The end is inclusive: when gameTime equals the stored value, the entry is removed and
        // the portal works again.
        if (cooldownUntil <= gameTime) {
            PORTAL_COOLDOWNS.remove(playerId);
            return false;
        }

        return true;
    }
}
