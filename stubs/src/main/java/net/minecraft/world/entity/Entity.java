// Stand-in for the host's Entity (Minecraft), which no registry here serves: it stores position,
// rotation, movement and flags; nothing ticks.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final ServerLevel level;
    private final int id = NEXT_ID.getAndIncrement();
    private final UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private float yHeadRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean removed;
    private boolean noGravity;
    private boolean invulnerable;
    private Component customName;
    private boolean customNameVisible;

    public Entity(EntityType<?> type, ServerLevel level) {
        this.type = type;
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public EntityType<?> getType() {
        return type;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getEyeY() {
        // Every type uses 85% of its height. Minecraft sets eye height per type, for example 1.62
        // for a standing player, which here would be 1.53.
        return y + type.height * 0.85D;
    }

    public float getBbWidth() {
        return type.width;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public void move(MoverType type, Vec3 movement) {
        // Adds the movement with no collision checks and ignores the mover type; Minecraft's move
        // stops at blocks.
        setPos(x + movement.x, y + movement.y, z + movement.z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    /** True when a block with a collision shape is directly below. */
    public boolean onGround() {
        // Worked out from the block just under the feet on each call. Minecraft stores a flag set
        // by the last movement.
        BlockPos below = BlockPos.containing(x, y - 1.0E-3D, z);
        return !level.getBlockState(below).getCollisionShape(level, below).isEmpty();
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        // Only marks the entity. ServerLevel filters removed entities out when read, whereas
        // Minecraft also takes them out of the level.
        removed = true;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component customName) {
        this.customName = customName;
    }

    public void setCustomNameVisible(boolean customNameVisible) {
        this.customNameVisible = customNameVisible;
    }
}
