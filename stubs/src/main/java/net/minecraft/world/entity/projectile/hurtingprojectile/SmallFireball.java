// Stand-in for the host's SmallFireball (Minecraft), which no registry here serves.
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class SmallFireball extends AbstractHurtingProjectile {
    public SmallFireball(ServerLevel level, LivingEntity owner, Vec3 direction) {
        super(EntityType.SMALL_FIREBALL, level, owner, direction);
    }
}
