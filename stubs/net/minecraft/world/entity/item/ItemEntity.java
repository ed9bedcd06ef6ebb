// Stand-in of the host (Minecraft 1.21.1), not the real game: an item stack lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack item;
    private int pickupDelay = 10;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityType.ITEM, level);
        this.item = item;
        setPos(x, y, z);
    }

    public ItemStack getItem() {
        return item;
    }

    public int getPickupDelay() {
        return pickupDelay;
    }

    public void setNoPickUpDelay() {
        pickupDelay = 0;
    }

    @Override
    public String toString() {
        return super.toString() + " " + item;
    }
}
