// Stand-in of the host (Minecraft 1.21.1), not the real game: a mob (no AI or movement).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends Entity {
    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }
}
