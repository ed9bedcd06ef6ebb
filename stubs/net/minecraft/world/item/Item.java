// Stand-in of the host (Minecraft 1.21.1), not the real game: a kind of item, with its durability and
// whether it mines stone-like blocks (a pickaxe).
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class Item {
    static final Map<Block, Item> BY_BLOCK = new IdentityHashMap<>();

    private final int maxDamage;
    private final boolean pickaxe;

    public Item(Properties properties) {
        this.maxDamage = properties.maxDamage;
        this.pickaxe = properties.pickaxe;
    }

    /** The block's item, or air for a block without one. */
    public static Item byBlock(Block block) {
        Item item = BY_BLOCK.get(block);
        return item != null ? item : BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("air"));
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        return pickaxe;
    }

    @Override
    public String toString() {
        return BuiltInRegistries.ITEM.getKey(this).toString();
    }

    public static class Properties {
        private int maxDamage;
        private boolean pickaxe;

        public Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            return this;
        }

        public Properties pickaxe() {
            this.pickaxe = true;
            return this;
        }
    }
}
