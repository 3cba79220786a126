// Stand-in for the host's LivingEntity (Minecraft), which no registry here serves.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;

public class LivingEntity extends Entity {
    public LivingEntity(EntityType<?> type, ServerLevel level) {
        super(type, level);
    }
}
