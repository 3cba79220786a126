// Stand-in for the host's AbstractHurtingProjectile (Minecraft), which no registry here serves.
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractHurtingProjectile extends Projectile {
    /** Heads along the given direction until shot otherwise. */
    protected AbstractHurtingProjectile(EntityType<?> type, ServerLevel level, LivingEntity owner, Vec3 direction) {
        super(type, level, owner);
        setDeltaMovement(direction);
    }
}
