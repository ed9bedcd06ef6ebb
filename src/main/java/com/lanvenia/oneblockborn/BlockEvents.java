/*
 * Takes over breaking of an island's one block in the overworld. Once a position is matched to an
 * island, the break event is cancelled on every path, and the code places the following block
 * itself. It also spawns any drops and applies tool wear itself. onBlockBreak finds the island
 * through getIslandForOneBlockInteraction and checks membership. It then takes one of four paths:
 * it claims a Supply Crate through dropSupplyRewards, holds the spot at bedrock during a phase
 * transition, swaps in a new crate, or drops the block's loot and places OneBlockManager's next
 * block. onRightClickBlock applies the same membership check to right-clicks, and all progress,
 * supply type and island state live in OneBlockManager.
 */
package com.lanvenia.oneblockborn;

import com.lanvenia.oneblockborn.oneblock.OneBlockIsland;
import com.lanvenia.oneblockborn.oneblock.OneBlockManager;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Registered on the game event bus by the annotation; every handler is static and the class keeps
 * no state beyond the shared refusal message.
 */
@EventBusSubscriber(modid = OneBlockBorne.MODID)
public class BlockEvents {

    /**
     * Sent both when a break and when a right-click on another island's one block is refused.
     */
    private static final Component NOT_ISLAND_MEMBER_MESSAGE = Component.literal(
            "You are not a member of this island."
    );

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Client-side levels are ignored, so all block changes and entity spawns below happen only
        // on the server; other dimensions are ignored next.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        if (!level.dimension().equals(Level.OVERWORLD)) {
            return;
        }

        // Null means the position can't be matched to a one block for this player, and the vanilla
        // break then goes ahead untouched.
        OneBlockIsland island = getIslandForOneBlockInteraction(event.getPlayer().getUUID(), event.getPos());

        if (island == null) {
            return;
        }

        BlockPos oneBlockPos = island.getOneBlockPos();
        // Non-members get the break cancelled, so the block stays as it is and no progress is
        // counted.
        if (!canAccessOneBlock(event.getPlayer().getUUID(), island)) {
            event.setCanceled(true);
            event.getPlayer().sendSystemMessage(NOT_ISLAND_MEMBER_MESSAGE);
            return;
        }

        // Checked before the crate branch, so during a transition even a Supply Crate can't be
        // claimed; the spot is forced to bedrock whatever block it holds.
        if (OneBlockManager.isPhaseTransitionActive()) {
            event.setCanceled(true);

            level.setBlock(
                    oneBlockPos,
                    Blocks.BEDROCK.defaultBlockState(),
                    Block.UPDATE_ALL
            );

            return;
        }

        Block brokenBlock = event.getState().getBlock();

        // A crate never breaks normally: its rewards come from the manager's active supply type
        // rather than from loot, and the spot then moves on to the next block.
        if (brokenBlock == ModBlocks.SUPPLY_CRATE.get()) {
            event.setCanceled(true);

            // False only when the active supply type matches none of the known names; the block is
            // still replaced and the type cleared below, so an unknown type can't leave the crate
            // in place.
            boolean supplyClaimed = dropSupplyRewards(level, oneBlockPos);
            if (!supplyClaimed) {
                OneBlockBorne.LOGGER.warn(
                        "Recovered Supply Crate at {} with invalid active supply type '{}'. No rewards were dropped.",
                        oneBlockPos,
                        OneBlockManager.getActiveSupplyType()
                );
            }

            Block nextBlock = OneBlockManager.getNextBlock();

            level.setBlock(
                    oneBlockPos,
                    nextBlock.defaultBlockState(),
                    Block.UPDATE_ALL
            );

            // Clearing comes before the save, so the saved progress no longer holds the claimed
            // supply type.
            OneBlockManager.clearActiveSupplyType();
            OneBlockManager.saveProgressNow(event.getPlayer().getServer());

            if (supplyClaimed) {
                event.getPlayer().sendSystemMessage(Component.literal("Supply claimed!"));
            }
            return;
        }

        // From here the vanilla break never happens, and this method does the counting, wear,
        // drops and replacement itself.
        event.setCanceled(true);

        // Counted before the second phase-transition check below, so if this hit starts a
        // transition, the spot becomes bedrock and nothing drops.
        OneBlockManager.onOneBlockBroken(island);
        // The copy and the harvest rule are taken before durability loss. If the tool breaks on
        // this hit, the drops are still worked out with the tool as it was.
        ItemStack toolForDrops = event.getPlayer().getMainHandItem().copy();
        boolean canHarvest = canHarvestDrops(event.getPlayer(), event.getState());
        // Wear is applied by hand because the cancelled event does not go on to the normal mining
        // step.
        applyToolDurabilityLoss(event.getPlayer(), event.getState(), level, oneBlockPos);

        if (OneBlockManager.isPhaseTransitionActive()) {
            level.setBlock(
                    oneBlockPos,
                    Blocks.BEDROCK.defaultBlockState(),
                    Block.UPDATE_ALL
            );

            return;
        }

        // The supply checks run in a fixed order, and the first that returns true places a crate
        // and returns. On that hit the broken block gives no drops and no mob spawn. Which rewards
        // the crate gives is decided later by dropSupplyRewards from getActiveSupplyType.
        if (OneBlockManager.shouldSpawnWaterSupply()) {
            level.setBlock(
                    oneBlockPos,
                    ModBlocks.SUPPLY_CRATE.get().defaultBlockState(),
                    Block.UPDATE_ALL
            );

            event.getPlayer().sendSystemMessage(Component.literal("Supply Crate appeared!"));
            OneBlockBorne.LOGGER.debug("Water Supply Crate spawned at {}.", oneBlockPos);
            return;
        }

        if (OneBlockManager.shouldSpawnFarmingSupply()) {
            level.setBlock(
                    oneBlockPos,
                    ModBlocks.SUPPLY_CRATE.get().defaultBlockState(),
                    Block.UPDATE_ALL
            );

            event.getPlayer().sendSystemMessage(Component.literal("Supply Crate appeared!"));
            OneBlockBorne.LOGGER.debug("Farming Supply Crate spawned at {}.", oneBlockPos);
            return;
        }

        if (OneBlockManager.shouldSpawnLavaSupply()) {
            level.setBlock(
                    oneBlockPos,
                    ModBlocks.SUPPLY_CRATE.get().defaultBlockState(),
                    Block.UPDATE_ALL
            );

            event.getPlayer().sendSystemMessage(Component.literal("Supply Crate appeared!"));
            OneBlockBorne.LOGGER.debug("Lava Supply Crate spawned at {}.", oneBlockPos);
            return;
        }

        if (OneBlockManager.shouldSpawnDripstoneSupply()) {
            level.setBlock(
                    oneBlockPos,
                    ModBlocks.SUPPLY_CRATE.get().defaultBlockState(),
                    Block.UPDATE_ALL
            );

            event.getPlayer().sendSystemMessage(Component.literal("Supply Crate appeared!"));
            OneBlockBorne.LOGGER.debug("Dripstone Supply Crate spawned at {}.", oneBlockPos);
            return;
        }

        if (OneBlockManager.shouldSpawnFrozenSupply()) {
            level.setBlock(
                    oneBlockPos,
                    ModBlocks.SUPPLY_CRATE.get().defaultBlockState(),
                    Block.UPDATE_ALL
            );

            event.getPlayer().sendSystemMessage(Component.literal("Supply Crate appeared!"));
            OneBlockBorne.LOGGER.debug("Frozen Supply Crate spawned at {}.", oneBlockPos);
            return;
        }

        if (OneBlockManager.shouldSpawnArboretumSupply()) {
            level.setBlock(
                    oneBlockPos,
                    ModBlocks.SUPPLY_CRATE.get().defaultBlockState(),
                    Block.UPDATE_ALL
            );

            event.getPlayer().sendSystemMessage(Component.literal("Supply Crate appeared!"));
            OneBlockBorne.LOGGER.debug("Arboretum Supply Crate spawned at {}.", oneBlockPos);
            return;
        }

        if (OneBlockManager.shouldSpawnApiarySupply()) {
            level.setBlock(
                    oneBlockPos,
                    ModBlocks.SUPPLY_CRATE.get().defaultBlockState(),
                    Block.UPDATE_ALL
            );

            event.getPlayer().sendSystemMessage(Component.literal("Supply Crate appeared!"));
            OneBlockBorne.LOGGER.debug("Apiary Supply Crate spawned at {}.", oneBlockPos);
            return;
        }

        if (OneBlockManager.shouldSpawnCocoaSupply()) {
            level.setBlock(
                    oneBlockPos,
                    ModBlocks.SUPPLY_CRATE.get().defaultBlockState(),
                    Block.UPDATE_ALL
            );

            event.getPlayer().sendSystemMessage(Component.literal("Supply Crate appeared!"));
            OneBlockBorne.LOGGER.debug("Cocoa Supply Crate spawned at {}.", oneBlockPos);
            return;
        }

        if (OneBlockManager.shouldSpawnNetherSupply()) {
            level.setBlock(
                    oneBlockPos,
                    ModBlocks.SUPPLY_CRATE.get().defaultBlockState(),
                    Block.UPDATE_ALL
            );

            event.getPlayer().sendSystemMessage(Component.literal("Supply Crate appeared!"));
            OneBlockBorne.LOGGER.debug("Nether Supply Crate spawned at {}.", oneBlockPos);
            return;
        }

        // Example: stone needs the right tool, so breaking it by hand gives canHarvest false and
        // nothing drops, yet the block still advances below.
        if (canHarvest) {
            // Drops are rolled with the pre-wear copy of the tool, and the block entity is still
            // readable because the cancelled break has not removed the block.
            List<ItemStack> drops = Block.getDrops(
                    event.getState(),
                    level,
                    oneBlockPos,
                    level.getBlockEntity(oneBlockPos),
                    event.getPlayer(),
                    toolForDrops
            );

            // Empty stacks are skipped; each other stack becomes its own item entity popping up
            // from the top of the one block.
            for (ItemStack drop : drops) {
                if (!drop.isEmpty()) {
                    spawnItem(level, oneBlockPos, drop);
                }
            }
        }

        Block nextBlock = OneBlockManager.getNextBlock();

        level.setBlock(
                oneBlockPos,
                nextBlock.defaultBlockState(),
                Block.UPDATE_ALL
        );

        // Mob spawning is tried only on this plain path, never after a crate claim, a new crate,
        // bedrock or a refused break.
        OneBlockManager.trySpawnMob(level, oneBlockPos);
    }

    /**
     * Only refuses right-clicks; for members, and for positions that are not one blocks, the event
     * is left untouched.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        if (!level.dimension().equals(Level.OVERWORLD)) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        OneBlockIsland island = getIslandForOneBlockInteraction(player.getUUID(), event.getPos());

        if (island == null || canAccessOneBlock(player.getUUID(), island)) {
            return;
        }

        // Cancelling is backed by denying both block use and item use and by a FAIL result, so
        // neither the block's own action nor the held item's use runs on the one block.
        event.setCanceled(true);
        event.setUseBlock(TriState.FALSE);
        event.setUseItem(TriState.FALSE);
        event.setCancellationResult(InteractionResult.FAIL);
        player.sendSystemMessage(NOT_ISLAND_MEMBER_MESSAGE);
    }

    /**
     * Thin wrapper; the manager takes the island first and the player second.
     */
    private static boolean canAccessOneBlock(UUID playerId, OneBlockIsland island) {
        return OneBlockManager.canAccessIsland(island, playerId);
    }

    /**
     * True when the block has no tool requirement, or when it has one and the player's held item
     * meets it.
     */
    private static boolean canHarvestDrops(Player player, BlockState brokenState) {
        return !brokenState.requiresCorrectToolForDrops()
                || player.hasCorrectToolForDrops(brokenState);
    }

    /**
     * Skips creative players and empty or undamageable hands; otherwise the item's own mineBlock
     * logic applies the wear it would take on a normal break.
     */
    private static void applyToolDurabilityLoss(Player player, BlockState brokenState, ServerLevel level, BlockPos oneBlockPos) {
        if (player.isCreative()) {
            return;
        }

        ItemStack tool = player.getMainHandItem();
        if (tool.isEmpty() || !tool.isDamageableItem()) {
            return;
        }

        tool.mineBlock(level, brokenState, oneBlockPos, player);
    }

    /**
     * Resolves a position in two steps: a direct lookup by one-block position, and then, for the
     * shared default position only, the player's island from getOrCreateIslandForPlayer. That
     * island is accepted only if its one block really sits at this position; any other unmatched
     * position gives null.
     */
    private static OneBlockIsland getIslandForOneBlockInteraction(UUID playerId, BlockPos pos) {
        OneBlockIsland island = OneBlockManager.getIslandAtOneBlockPos(pos);
        if (island != null) {
            return island;
        }

        if (!pos.equals(OneBlockManager.getDefaultOneBlockPos())) {
            return null;
        }

        OneBlockIsland defaultIsland = OneBlockManager.getOrCreateIslandForPlayer(playerId);
        if (defaultIsland != null && defaultIsland.getOneBlockPos().equals(pos)) {
            return defaultIsland;
        }

        return null;
    }

    /**
     * Picks rewards by exact, case-sensitive match on the manager's active supply type. Each known
     * type drops its set on top of the block and returns true, with "apiary" also spawning two
     * bees. Any other value drops nothing and returns false.
     */
    private static boolean dropSupplyRewards(ServerLevel level, BlockPos oneBlockPos) {
        String supplyType = OneBlockManager.getActiveSupplyType();

        if (supplyType.equals("water")) {
            spawnItem(
                    level,
                    oneBlockPos,
                    new ItemStack(Items.WATER_BUCKET, 2)
            );
            spawnItem(
                    level,
                    oneBlockPos,
                    new ItemStack(Items.OAK_SAPLING, 2)
            );
            spawnItem(
                    level,
                    oneBlockPos,
                    new ItemStack(Items.BIRCH_SAPLING, 2)
            );
            spawnItem(
                    level,
                    oneBlockPos,
                    new ItemStack(Items.WHEAT_SEEDS, 4)
            );
            spawnItem(
                    level,
                    oneBlockPos,
                    new ItemStack(Items.BEETROOT_SEEDS, 2)
            );
            spawnItem(
                    level,
                    oneBlockPos,
                    new ItemStack(Items.GRASS_BLOCK, 2)
            );
            return true;
        }

        if (supplyType.equals("farming")) {
            spawnItem(
                    level,
                    oneBlockPos,
                    new ItemStack(Items.CARROT, 1)
            );
            spawnItem(
                    level,
                    oneBlockPos,
                    new ItemStack(Items.POTATO, 1)
            );
            spawnItem(
                    level,
                    oneBlockPos,
                    new ItemStack(Items.PUMPKIN_SEEDS, 2)
            );
            spawnItem(
                    level,
                    oneBlockPos,
                    new ItemStack(Items.MELON_SEEDS, 2)
            );
            spawnItem(
                    level,
                    oneBlockPos,
                    new ItemStack(Items.SUGAR_CANE, 1)
            );
            spawnItem(
                    level,
                    oneBlockPos,
                    new ItemStack(Items.KELP, 1)
            );
            spawnItem(
                    level,
                    oneBlockPos,
                    new ItemStack(Items.BAMBOO, 1)
            );
            spawnItem(
                    level,
                    oneBlockPos,
                    new ItemStack(Items.CACTUS, 1)
            );
            // Items from the farmersdelight namespace are added only when they are registered;
            // each missing one is skipped without error.
            spawnOptionalItem(level, oneBlockPos, "farmersdelight:cabbage_seeds", 2);
            spawnOptionalItem(level, oneBlockPos, "farmersdelight:tomato_seeds", 2);
            spawnOptionalItem(level, oneBlockPos, "farmersdelight:onion", 1);
            spawnOptionalItem(level, oneBlockPos, "farmersdelight:rice", 2);
            return true;
        }

        if (supplyType.equals("lava")) {
            spawnItem(
                    level,
                    oneBlockPos,
                    new ItemStack(Items.LAVA_BUCKET, 2)
            );
            return true;
        }

        if (supplyType.equals("dripstone")) {
            spawnItem(
                    level,
                    oneBlockPos,
                    new ItemStack(Items.POINTED_DRIPSTONE, 4)
            );
            spawnItem(
                    level,
                    oneBlockPos,
                    new ItemStack(Items.DRIPSTONE_BLOCK, 2)
            );
            spawnItem(
                    level,
                    oneBlockPos,
                    new ItemStack(Items.ROOTED_DIRT, 2)
            );
            spawnItem(
                    level,
                    oneBlockPos,
                    new ItemStack(Items.SPRUCE_SAPLING, 2)
            );
            return true;
        }

        if (supplyType.equals("frozen")) {
            spawnItem(
                    level,
                    oneBlockPos,
                    new ItemStack(Items.BLUE_ICE, 1)
            );
            spawnItem(
                    level,
                    oneBlockPos,
                    new ItemStack(Items.SNOW_BLOCK, 16)
            );
            return true;
        }

        if (supplyType.equals("arboretum")) {
            spawnItem(
                    level,
                    oneBlockPos,
                    new ItemStack(Items.JUNGLE_SAPLING, 2)
            );
            spawnItem(
                    level,
                    oneBlockPos,
                    new ItemStack(Items.ACACIA_SAPLING, 2)
            );
            spawnItem(
                    level,
                    oneBlockPos,
                    new ItemStack(Items.DARK_OAK_SAPLING, 4)
            );
            spawnItem(
                    level,
                    oneBlockPos,
                    new ItemStack(Items.CHERRY_SAPLING, 2)
            );
            spawnItem(
                    level,
                    oneBlockPos,
                    new ItemStack(Items.MANGROVE_PROPAGULE, 2)
            );
            return true;
        }

        if (supplyType.equals("apiary")) {
            spawnItem(
                    level,
                    oneBlockPos,
                    new ItemStack(Items.BEE_NEST, 1)
            );
            spawnBees(level, oneBlockPos, 2);
            return true;
        }

        if (supplyType.equals("cocoa")) {
            spawnItem(
                    level,
                    oneBlockPos,
                    new ItemStack(Items.COCOA_BEANS, 3)
            );
            spawnItem(
                    level,
                    oneBlockPos,
                    new ItemStack(Items.JUNGLE_SAPLING, 2)
            );
            return true;
        }

        if (supplyType.equals("nether")) {
            spawnItem(
                    level,
                    oneBlockPos,
                    new ItemStack(Items.NETHER_WART, 1)
            );
            return true;
        }

        return false;
    }

    /**
     * Each bee is centred over the block at one and a half blocks above its base, half a block
     * above its top, facing a random yaw from 0 to 360 degrees; a null from create skips that bee.
     */
    private static void spawnBees(ServerLevel level, BlockPos oneBlockPos, int count) {
        for (int i = 0; i < count; i++) {
            Bee bee = EntityType.BEE.create(level);
            if (bee != null) {
                bee.moveTo(
                        oneBlockPos.getX() + 0.5D,
                        oneBlockPos.getY() + 1.5D,
                        oneBlockPos.getZ() + 0.5D,
                        level.random.nextFloat() * 360.0F,
                        0.0F
                );
                level.addFreshEntity(bee);
            }
        }
    }

    /**
     * The registry is checked first, so an id it doesn't contain never produces a stack.
     */
    private static void spawnOptionalItem(ServerLevel level, BlockPos oneBlockPos, String itemName, int count) {
        ResourceLocation itemId = ResourceLocation.parse(itemName);

        if (!BuiltInRegistries.ITEM.containsKey(itemId)) {
            return;
        }

        Item item = BuiltInRegistries.ITEM.get(itemId);

        spawnItem(
                level,
                oneBlockPos,
                new ItemStack(item, count)
        );
    }

    /**
     * Each item is centred on the top face and given an upward push of 0.15 with no sideways
     * motion, so drops hop straight up rather than scatter.
     */
    private static void spawnItem(ServerLevel level, BlockPos oneBlockPos, ItemStack stack) {
        ItemEntity itemEntity = new ItemEntity(
                level,
                oneBlockPos.getX() + 0.5D,
                oneBlockPos.getY() + 1.0D,
                oneBlockPos.getZ() + 0.5D,
                stack
        );

        itemEntity.setDeltaMovement(0.0D, 0.15D, 0.0D);
        level.addFreshEntity(itemEntity);
    }
}
