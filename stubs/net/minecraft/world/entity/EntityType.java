// Stand-in of the host (Minecraft 1.21.1), not the real game: the kinds of entity the mod spawns, each
// registered as minecraft:NAME.
package net.minecraft.world.entity;

import java.lang.reflect.Field;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Bee> BEE = new EntityType<>(Bee::new);
    public static final EntityType<Mob> BLAZE = new EntityType<>(Mob::new);
    public static final EntityType<Mob> CHICKEN = new EntityType<>(Mob::new);
    public static final EntityType<Mob> COW = new EntityType<>(Mob::new);
    public static final EntityType<Mob> ENDERMAN = new EntityType<>(Mob::new);
    public static final EntityType<Mob> MAGMA_CUBE = new EntityType<>(Mob::new);
    public static final EntityType<Mob> PIG = new EntityType<>(Mob::new);
    public static final EntityType<Mob> PIGLIN = new EntityType<>(Mob::new);
    public static final EntityType<Mob> SHEEP = new EntityType<>(Mob::new);
    public static final EntityType<Mob> SHULKER = new EntityType<>(Mob::new);
    public static final EntityType<Mob> SKELETON = new EntityType<>(Mob::new);
    public static final EntityType<Mob> SPIDER = new EntityType<>(Mob::new);
    public static final EntityType<Mob> VILLAGER = new EntityType<>(Mob::new);
    public static final EntityType<Mob> WITHER_SKELETON = new EntityType<>(Mob::new);
    public static final EntityType<Mob> ZOMBIE = new EntityType<>(Mob::new);
    public static final EntityType<ItemEntity> ITEM = new EntityType<>((type, level) -> new ItemEntity(level, 0.0D, 0.0D, 0.0D, ItemStack.EMPTY));
    /** Players enter by logging in, so create gives none. */
    public static final EntityType<Player> PLAYER = new EntityType<>((type, level) -> null);

    static {
        for (Field field : EntityType.class.getFields()) {
            try {
                BuiltInRegistries.ENTITY_TYPE.register(
                        ResourceLocation.withDefaultNamespace(field.getName().toLowerCase(Locale.ROOT)),
                        (EntityType<?>) field.get(null));
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }

    private final EntityFactory<T> factory;

    public EntityType(EntityFactory<T> factory) {
        this.factory = factory;
    }

    public T create(Level level) {
        return factory.create(this, level);
    }

    /** Makes the entity centred on the block, facing a random way, and adds it to the level. */
    public T spawn(ServerLevel level, BlockPos pos, MobSpawnType reason) {
        T entity = create(level);
        if (entity == null) {
            return null;
        }
        // The yaw here runs from 0 to 360; the game wraps it into -180 to 180.
        entity.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, level.random.nextFloat() * 360.0F, 0.0F);
        // The stub calls no finalizeSpawn; the game runs it on a Mob before adding it to the
        // level.
        level.addFreshEntity(entity);
        return entity;
    }

    @Override
    public String toString() {
        return BuiltInRegistries.ENTITY_TYPE.getKey(this).toString();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
