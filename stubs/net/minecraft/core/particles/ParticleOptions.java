// Stand-in of the host (Minecraft 1.21.1), not the real game: a particle as sent to players.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
