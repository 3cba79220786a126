// Stand-in for the host's Projectile (Minecraft), which no registry here serves: nothing ticks, it keeps its flight.
package net.minecraft.world.entity.projectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private final Entity owner;

    /** Starts at the owner's eyes, when there is an owner. */
    protected Projectile(EntityType<?> type, ServerLevel level, Entity owner) {
        super(type, level);
        this.owner = owner;
        if (owner != null) setPos(owner.getX(), owner.getEyeY() - 0.1D, owner.getZ());
    }

    public Entity getOwner() {
        return owner;
    }

    /** Sets its movement to the normalized direction times the speed; the stand-in draws no inaccuracy. */
    public void shoot(double x, double y, double z, float speed, float inaccuracy) {
        setDeltaMovement(new Vec3(x, y, z).normalize().scale(speed));
    }
}
