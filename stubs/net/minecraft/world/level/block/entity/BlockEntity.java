// Stand-in of the host (Minecraft 1.21.1), not the real game: extra data kept with a placed block.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    protected BlockEntity(BlockPos pos, BlockState state) {
    }

    /** The stand-in level writes every block entity when it saves, so there is no chunk to flag. */
    public void setChanged() {
    }

    public abstract void saveAdditional(CompoundTag tag);

    public abstract void loadAdditional(CompoundTag tag);
}
