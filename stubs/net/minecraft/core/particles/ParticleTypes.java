// Stand-in of the host (Minecraft 1.21.1), not the real game: the particle kinds the mod sends.
package net.minecraft.core.particles;

public final class ParticleTypes {
    /**
     * These are plain objects in no registry, whereas the game registers each particle type in its
     * particle registry.
     */
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>("block");
    public static final SimpleParticleType CRIT = new SimpleParticleType("crit");
    public static final SimpleParticleType ELECTRIC_SPARK = new SimpleParticleType("electric_spark");
    public static final SimpleParticleType END_ROD = new SimpleParticleType("end_rod");
    public static final SimpleParticleType HAPPY_VILLAGER = new SimpleParticleType("happy_villager");
    public static final SimpleParticleType SMOKE = new SimpleParticleType("smoke");
    public static final SimpleParticleType SPORE_BLOSSOM_AIR = new SimpleParticleType("spore_blossom_air");

    private ParticleTypes() {
    }
}
