// Stand-in of the host (Minecraft 1.21.1), not the real game: a block's sounds (nothing is played).
package net.minecraft.world.level.block;

public final class SoundType {
    public static final SoundType STONE = new SoundType();
    public static final SoundType WOOD = new SoundType();
}
