// Stand-in for the host's ItemEntity (Minecraft), which no registry here serves.
package net.minecraft.world.entity.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;

public class ItemEntity extends Entity {
    private final ItemStack item;
    /** Ticks before a player may pick it up: the usual delay of a dropped item. */
    private int pickUpDelay = 10;

    public ItemEntity(ServerLevel level, double x, double y, double z, ItemStack item) {
        super(EntityType.ITEM, level);
        this.item = item;
        setPos(x, y, z);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setPickUpDelay(int pickUpDelay) {
        this.pickUpDelay = pickUpDelay;
    }

    public boolean hasPickUpDelay() {
        return pickUpDelay > 0;
    }
}
