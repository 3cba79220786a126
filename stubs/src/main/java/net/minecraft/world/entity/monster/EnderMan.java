// Stand-in for the host's EnderMan (Minecraft), which no registry here serves.
package net.minecraft.world.entity.monster;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.state.BlockState;

public class EnderMan extends Mob {
    /**
     * Plain field here; Minecraft stores it in synced entity data.
     */
    private BlockState carriedBlock;

    public EnderMan(EntityType<? extends EnderMan> type, ServerLevel level) {
        super(type, level);
    }

    public BlockState getCarriedBlock() {
        return carriedBlock;
    }

    public void setCarriedBlock(BlockState carriedBlock) {
        this.carriedBlock = carriedBlock;
    }
}
