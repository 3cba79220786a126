// Stand-in for the host's Snowball (Minecraft), which no registry here serves.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;

public class Snowball extends Projectile {
    public Snowball(ServerLevel level, LivingEntity owner, ItemStack item) {
        super(EntityType.SNOWBALL, level, owner);
    }
}
