// Stand-in for the host's Block (Minecraft), which no registry here serves.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;
    /** Below zero: unbreakable. */
    public final float destroySpeed;
    public final boolean hasCollision;
    private final BlockState defaultState = new BlockState(this, Map.of());

    public Block(float destroySpeed, boolean hasCollision) {
        this.destroySpeed = destroySpeed;
        this.hasCollision = hasCollision;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
