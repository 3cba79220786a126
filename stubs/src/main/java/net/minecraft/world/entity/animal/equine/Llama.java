// Stand-in for the host's Llama (Minecraft), which no registry here serves.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public class Llama extends Mob {
    public Llama(EntityType<? extends Llama> type, ServerLevel level) {
        super(type, level);
    }
}
