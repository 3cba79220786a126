// Stand-in for the host's LargeFireball (Minecraft), which no registry here serves.
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class LargeFireball extends AbstractHurtingProjectile {
    public LargeFireball(ServerLevel level, LivingEntity owner, Vec3 direction, int explosionPower) {
        super(EntityType.FIREBALL, level, owner, direction);
    }
}
