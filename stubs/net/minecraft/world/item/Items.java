// Stand-in of the host (Minecraft 1.21.1), not the real game: the vanilla items the mod names, each
// registered as minecraft:NAME. Items of a block are that block's item.
package net.minecraft.world.item;

import java.lang.reflect.Field;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

/**
 * Builds each item as a plain Item and registers it by field name in the static block, skipping
 * ids that Blocks already took; the game registers each item in its own initialiser, block items
 * included.
 */
public final class Items {
    public static final Item ACACIA_SAPLING = new Item(new Item.Properties());
    public static final Item ARROW = new Item(new Item.Properties());
    public static final Item BAMBOO = new Item(new Item.Properties());
    public static final Item BARRIER = Blocks.BARRIER.asItem();
    public static final Item BEETROOT_SEEDS = new Item(new Item.Properties());
    /**
     * Bee nests and the other block-placing items in this list are plain items with no block,
     * unlike the game's block items.
     */
    public static final Item BEE_NEST = new Item(new Item.Properties());
    public static final Item BIRCH_SAPLING = new Item(new Item.Properties());
    public static final Item BLACK_STAINED_GLASS_PANE = new Item(new Item.Properties());
    public static final Item BLUE_ICE = new Item(new Item.Properties());
    public static final Item BLUE_STAINED_GLASS_PANE = new Item(new Item.Properties());
    public static final Item CACTUS = new Item(new Item.Properties());
    public static final Item CARROT = new Item(new Item.Properties());
    public static final Item CHERRY_SAPLING = new Item(new Item.Properties());
    public static final Item COCOA_BEANS = new Item(new Item.Properties());
    public static final Item COMPASS = new Item(new Item.Properties());
    public static final Item COPPER_INGOT = new Item(new Item.Properties());
    public static final Item CYAN_STAINED_GLASS_PANE = new Item(new Item.Properties());
    public static final Item DARK_OAK_SAPLING = new Item(new Item.Properties());
    public static final Item DIAMOND_PICKAXE = new Item(new Item.Properties().durability(1561).pickaxe());
    public static final Item DRIPSTONE_BLOCK = new Item(new Item.Properties());
    public static final Item EMERALD = new Item(new Item.Properties());
    public static final Item ENDER_EYE = new Item(new Item.Properties());
    /**
     * Has no durability, so isDamageableItem is false, though the game's golden helmet wears.
     */
    public static final Item GOLDEN_HELMET = new Item(new Item.Properties());
    public static final Item GRASS_BLOCK = Blocks.GRASS_BLOCK.asItem();
    public static final Item GRAY_DYE = new Item(new Item.Properties());
    public static final Item GREEN_CONCRETE = new Item(new Item.Properties());
    /**
     * Wears but has no axe behaviour, unlike the game's axe.
     */
    public static final Item IRON_AXE = new Item(new Item.Properties().durability(250));
    public static final Item JUNGLE_SAPLING = new Item(new Item.Properties());
    public static final Item KELP = new Item(new Item.Properties());
    public static final Item LAVA_BUCKET = new Item(new Item.Properties());
    public static final Item LIGHT_BLUE_STAINED_GLASS_PANE = new Item(new Item.Properties());
    public static final Item LIME_DYE = new Item(new Item.Properties());
    public static final Item MANGROVE_PROPAGULE = new Item(new Item.Properties());
    public static final Item MELON_SEEDS = new Item(new Item.Properties());
    public static final Item NAME_TAG = new Item(new Item.Properties());
    public static final Item NETHER_WART = new Item(new Item.Properties());
    public static final Item OAK_DOOR = new Item(new Item.Properties());
    public static final Item OAK_SAPLING = new Item(new Item.Properties());
    public static final Item PAPER = new Item(new Item.Properties());
    public static final Item PLAYER_HEAD = new Item(new Item.Properties());
    public static final Item POINTED_DRIPSTONE = new Item(new Item.Properties());
    public static final Item POTATO = new Item(new Item.Properties());
    public static final Item PUMPKIN_SEEDS = new Item(new Item.Properties());
    public static final Item PURPLE_STAINED_GLASS_PANE = new Item(new Item.Properties());
    public static final Item RECOVERY_COMPASS = new Item(new Item.Properties());
    public static final Item RED_CONCRETE = new Item(new Item.Properties());
    public static final Item ROOTED_DIRT = new Item(new Item.Properties());
    public static final Item SNOW_BLOCK = new Item(new Item.Properties());
    public static final Item SPRUCE_SAPLING = new Item(new Item.Properties());
    public static final Item SUGAR_CANE = new Item(new Item.Properties());
    public static final Item TNT = new Item(new Item.Properties());
    public static final Item WATER_BUCKET = new Item(new Item.Properties());
    public static final Item WHEAT_SEEDS = new Item(new Item.Properties());
    public static final Item YELLOW_CONCRETE = new Item(new Item.Properties());

    static {
        for (Field field : Items.class.getFields()) {
            try {
                ResourceLocation id = ResourceLocation.withDefaultNamespace(field.getName().toLowerCase(Locale.ROOT));
                if (!BuiltInRegistries.ITEM.containsKey(id)) {
                    BuiltInRegistries.ITEM.register(id, (Item) field.get(null));
                }
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }

    private Items() {
    }
}
