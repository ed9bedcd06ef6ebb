/*
 * Registers the mod's Supply Crate block and its block item through deferred registers. register
 * must hand both registers to the mod event bus during mod construction for either to exist in
 * game.
 */
package com.lanvenia.oneblockborn;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks(OneBlockBorne.MODID);

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems(OneBlockBorne.MODID);

    /**
     * A plain Block whose behaviour comes only from these properties: hardness 2.0, blast
     * resistance 3.0, wood map colour and wood sound.
     */
    public static final DeferredBlock<Block> SUPPLY_CRATE = BLOCKS.registerSimpleBlock(
            "supply_crate",
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.0F, 3.0F)
                    .sound(SoundType.WOOD)
    );

    public static final DeferredItem<BlockItem> SUPPLY_CRATE_ITEM =
            ITEMS.registerSimpleBlockItem(SUPPLY_CRATE);

    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
    }
}
