// Stand-in of the host (Minecraft 1.21.1), not the real game: the game's registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>("air");
    public static final Registry<Item> ITEM = new Registry<>("air");
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>("pig");

    private BuiltInRegistries() {
    }
}
