// Stand-in of the host (Minecraft 1.21.1), not the real game: why a mob was spawned.
package net.minecraft.world.entity;

public enum MobSpawnType {
    EVENT
}
