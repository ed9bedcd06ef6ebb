// Stand-in of the host (Minecraft 1.21.1), not the real game: the vanilla blocks the mod names, plus
// air, water, lava and a bed. Each is registered as minecraft:NAME with its block item. One plain
// harvest rule: stone-like blocks and ores want a pickaxe; bedrock and the technical blocks cannot be
// broken outside creative mode.
package net.minecraft.world.level.block;

import java.lang.reflect.Field;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Builds each block from one of a few fixed property sets and registers it, with a new block item,
 * by field name; the game gives each block its own hardness and registers block items in Items
 * instead.
 */
public final class Blocks {
    public static final Block AIR = new Block(BlockBehaviour.Properties.of().air());
    /**
     * Water and lava are plain blocks with no fluid, unlike the game's liquid blocks, and still
     * get a block item below, which the game does not give them.
     */
    public static final Block WATER = new Block(BlockBehaviour.Properties.of().liquid());
    public static final Block LAVA = new Block(BlockBehaviour.Properties.of().liquid());
    public static final Block STRUCTURE_VOID = new Block(BlockBehaviour.Properties.of().noCollission());
    public static final Block OAK_WALL_SIGN = new WallSignBlock(BlockBehaviour.Properties.of().noCollission());
    public static final Block BARRIER = block(-1.0F);
    public static final Block BEDROCK = block(-1.0F);
    public static final Block JIGSAW = block(-1.0F);
    public static final Block STRUCTURE_BLOCK = block(-1.0F);
    /**
     * Every block in this group gets hardness 1.0 and blast resistance 6.0, where the game's
     * values differ per block, for dirt and logs alike.
     */
    public static final Block ACACIA_LOG = block(1.0F);
    public static final Block ACACIA_PLANKS = block(1.0F);
    public static final Block BAMBOO_BLOCK = block(1.0F);
    public static final Block BAMBOO_PLANKS = block(1.0F);
    public static final Block BIRCH_LOG = block(1.0F);
    public static final Block CHERRY_LOG = block(1.0F);
    public static final Block CHERRY_PLANKS = block(1.0F);
    public static final Block CLAY = block(1.0F);
    public static final Block CRIMSON_STEM = block(1.0F);
    public static final Block DARK_OAK_LOG = block(1.0F);
    public static final Block DARK_OAK_PLANKS = block(1.0F);
    public static final Block DIRT = block(1.0F);
    public static final Block GLOWSTONE = block(1.0F);
    public static final Block GRASS_BLOCK = block(1.0F);
    public static final Block JUNGLE_LOG = block(1.0F);
    public static final Block JUNGLE_PLANKS = block(1.0F);
    public static final Block LIGHT_GRAY_WOOL = block(1.0F);
    public static final Block MANGROVE_LOG = block(1.0F);
    public static final Block MANGROVE_PLANKS = block(1.0F);
    public static final Block MELON = block(1.0F);
    public static final Block MOSS_BLOCK = block(1.0F);
    public static final Block OAK_LOG = block(1.0F);
    public static final Block OAK_PLANKS = block(1.0F);
    public static final Block PODZOL = block(1.0F);
    public static final Block PUMPKIN = block(1.0F);
    public static final Block RED_BED = block(1.0F);
    public static final Block SCULK = block(1.0F);
    public static final Block SCULK_CATALYST = block(1.0F);
    public static final Block SCULK_SENSOR = block(1.0F);
    public static final Block SEA_LANTERN = block(1.0F);
    public static final Block SOUL_SAND = block(1.0F);
    public static final Block SOUL_SOIL = block(1.0F);
    public static final Block SPRUCE_LOG = block(1.0F);
    public static final Block SPRUCE_PLANKS = block(1.0F);
    public static final Block STRIPPED_OAK_WOOD = block(1.0F);
    public static final Block WARPED_STEM = block(1.0F);
    /**
     * Any pickaxe is enough for drops here, ores included, while the game asks a higher tier for
     * some, such as an iron pickaxe for diamond ore.
     */
    public static final Block AMETHYST_BLOCK = pickaxe();
    public static final Block ANCIENT_DEBRIS = pickaxe();
    public static final Block ANDESITE = pickaxe();
    public static final Block ANVIL = pickaxe();
    public static final Block BASALT = pickaxe();
    public static final Block BLACKSTONE = pickaxe();
    public static final Block BONE_BLOCK = pickaxe();
    public static final Block BRICKS = pickaxe();
    public static final Block CALCITE = pickaxe();
    public static final Block CHIPPED_ANVIL = pickaxe();
    public static final Block CHISELED_DEEPSLATE = pickaxe();
    public static final Block COAL_BLOCK = pickaxe();
    public static final Block COAL_ORE = pickaxe();
    public static final Block COBBLESTONE = pickaxe();
    public static final Block COPPER_BLOCK = pickaxe();
    public static final Block COPPER_ORE = pickaxe();
    public static final Block CRIMSON_NYLIUM = pickaxe();
    public static final Block DAMAGED_ANVIL = pickaxe();
    public static final Block DARK_PRISMARINE = pickaxe();
    public static final Block DEEPSLATE = pickaxe();
    public static final Block DEEPSLATE_DIAMOND_ORE = pickaxe();
    public static final Block DEEPSLATE_EMERALD_ORE = pickaxe();
    public static final Block DEEPSLATE_GOLD_ORE = pickaxe();
    public static final Block DEEPSLATE_IRON_ORE = pickaxe();
    public static final Block DEEPSLATE_LAPIS_ORE = pickaxe();
    public static final Block DEEPSLATE_REDSTONE_ORE = pickaxe();
    public static final Block DEEPSLATE_TILES = pickaxe();
    public static final Block DIAMOND_ORE = pickaxe();
    public static final Block DIORITE = pickaxe();
    public static final Block EMERALD_ORE = pickaxe();
    public static final Block END_STONE = pickaxe();
    public static final Block END_STONE_BRICKS = pickaxe();
    public static final Block GILDED_BLACKSTONE = pickaxe();
    public static final Block GOLD_ORE = pickaxe();
    public static final Block GRANITE = pickaxe();
    public static final Block IRON_BLOCK = pickaxe();
    public static final Block IRON_ORE = pickaxe();
    public static final Block LANTERN = pickaxe();
    public static final Block LAPIS_BLOCK = pickaxe();
    public static final Block LAPIS_ORE = pickaxe();
    public static final Block LODESTONE = pickaxe();
    public static final Block MAGMA_BLOCK = pickaxe();
    public static final Block MOSSY_COBBLESTONE = pickaxe();
    public static final Block MUD_BRICKS = pickaxe();
    public static final Block NETHERRACK = pickaxe();
    public static final Block NETHER_BRICKS = pickaxe();
    public static final Block NETHER_GOLD_ORE = pickaxe();
    public static final Block NETHER_QUARTZ_ORE = pickaxe();
    public static final Block OBSIDIAN = pickaxe();
    public static final Block POLISHED_BLACKSTONE = pickaxe();
    public static final Block POLISHED_BLACKSTONE_BRICKS = pickaxe();
    public static final Block POLISHED_DEEPSLATE = pickaxe();
    public static final Block POLISHED_TUFF = pickaxe();
    public static final Block PRISMARINE = pickaxe();
    public static final Block PURPUR_BLOCK = pickaxe();
    public static final Block PURPUR_PILLAR = pickaxe();
    public static final Block QUARTZ_BLOCK = pickaxe();
    public static final Block RAW_COPPER_BLOCK = pickaxe();
    public static final Block RAW_GOLD_BLOCK = pickaxe();
    public static final Block REDSTONE_BLOCK = pickaxe();
    public static final Block REDSTONE_ORE = pickaxe();
    public static final Block RED_NETHER_BRICKS = pickaxe();
    public static final Block SANDSTONE = pickaxe();
    public static final Block SMOOTH_BASALT = pickaxe();
    public static final Block STONE = pickaxe();
    public static final Block STONE_BRICKS = pickaxe();
    public static final Block TERRACOTTA = pickaxe();
    public static final Block TUFF = pickaxe();
    public static final Block TUFF_BRICKS = pickaxe();
    public static final Block WARPED_NYLIUM = pickaxe();
    public static final Block WAXED_CUT_COPPER = pickaxe();

    static {
        for (Field field : Blocks.class.getFields()) {
            try {
                Block block = (Block) field.get(null);
                ResourceLocation id = ResourceLocation.withDefaultNamespace(field.getName().toLowerCase(Locale.ROOT));
                BuiltInRegistries.BLOCK.register(id, block);
                BuiltInRegistries.ITEM.register(id, new BlockItem(block, new Item.Properties()));
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }

    private Blocks() {
    }

    private static Block block(float destroyTime) {
        return new Block(BlockBehaviour.Properties.of().strength(destroyTime, 6.0F));
    }

    private static Block pickaxe() {
        return new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    }
}
