// Stand-in of the host (Minecraft 1.21.1), not the real game: a block with its property values.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(values);
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block.properties().isAir;
    }

    /**
     * The shape is always the full block or none, while the game uses the block's real shape.
     */
    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        return block.properties().hasCollision ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    public boolean blocksMotion() {
        return block.properties().hasCollision;
    }

    public FluidState getFluidState() {
        return block.properties().liquid ? FluidState.SOURCE : FluidState.EMPTY;
    }

    public boolean requiresCorrectToolForDrops() {
        return block.properties().requiresCorrectToolForDrops;
    }

    public float getDestroySpeed(Level level, BlockPos pos) {
        return block.properties().destroyTime;
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    /**
     * Any property is accepted here, while the game throws for a property that the block's states
     * lack.
     */
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    @Override
    public boolean equals(Object other) {
        // Equality compares the block and its values, while the game's states are shared
        // instances.
        return other instanceof BlockState state && state.block == block && state.values.equals(values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(block, values);
    }

    @Override
    public String toString() {
        // The output looks like "ns:id[a=b][c=d]", unlike the game's "Block{ns:id}[a=b,c=d]".
        StringBuilder text = new StringBuilder(BuiltInRegistries.BLOCK.getKey(block).toString());
        values.forEach((property, value) -> text.append('[').append(property.getName()).append('=').append(value.toString().toLowerCase()).append(']'));
        return text.toString();
    }
}
