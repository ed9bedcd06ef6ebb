// Stand-in of the host (Minecraft 1.21.1), not the real game: the outcome of using something.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL
}
