/*
 * Client-only mod entry whose constructor and client setup handler do nothing.
 */
package com.lanvenia.oneblockborn;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

@Mod(value = OneBlockBorne.MODID, dist = Dist.CLIENT)
@EventBusSubscriber(modid = OneBlockBorne.MODID, value = Dist.CLIENT)
public class OneBlockBorneClient {
    public OneBlockBorneClient(ModContainer container) {}

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {}
}
