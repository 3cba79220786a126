// Stand-in for the host's LlamaSpit (Minecraft), which no registry here serves.
package net.minecraft.world.entity.projectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.equine.Llama;

public class LlamaSpit extends Projectile {
    public LlamaSpit(ServerLevel level, Llama owner) {
        super(EntityType.LLAMA_SPIT, level, owner);
    }
}
