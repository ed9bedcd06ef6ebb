/*
 * Mod entry point. The constructor registers the block and item registers on the mod bus and hooks
 * commonSetup, which starts OneBlockManager. It also puts this instance on the game event bus so
 * onServerStarting hears the server start.
 */
package com.lanvenia.oneblockborn;

import com.lanvenia.oneblockborn.oneblock.OneBlockManager;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;

@Mod(OneBlockBorne.MODID)
public class OneBlockBorne {
    public static final String MODID = "oneblockborne";
    public static final Logger LOGGER = LogUtils.getLogger();

    public OneBlockBorne(IEventBus modEventBus, ModContainer modContainer) {
        ModBlocks.register(modEventBus);
        modEventBus.addListener(this::commonSetup);
        // Needed for the instance handler onServerStarting, while the static handlers elsewhere
        // rely on EventBusSubscriber.
        NeoForge.EVENT_BUS.register(this);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        OneBlockManager.init();
        LOGGER.info("OneBlockBorne common setup started.");
        LOGGER.info("OneBlockBorne common setup finished.");
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("LanveNia server starting.");
    }
}
