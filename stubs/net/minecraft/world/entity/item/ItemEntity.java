// Stand-in of the host (Minecraft 1.21.1), not the real game: an item stack lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack item;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityType.ITEM, level);
        this.item = item;
        setPos(x, y, z);
    }

    public ItemStack getItem() {
        return item;
    }

    /** Players pick nothing up in the stand-in, so there is no delay to clear. */
    public void setNoPickUpDelay() {
    }

    @Override
    public String toString() {
        return super.toString() + " " + item;
    }
}
