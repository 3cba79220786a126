// Stand-in for the host's Arrow (Minecraft), which no registry here serves.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;

public class Arrow extends Projectile {
    public Arrow(ServerLevel level, LivingEntity owner, ItemStack pickupItem, ItemStack weapon) {
        super(EntityType.ARROW, level, owner);
    }
}
