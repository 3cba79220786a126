// Stand-in for the host's BlockState (Minecraft), which no registry here serves: a block and its property values.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

public record BlockState(Block block, Map<EnumProperty<?>, Object> values) {
    public Block getBlock() {
        return block;
    }

    @SuppressWarnings("unchecked")
    public <T extends Enum<T>> T getValue(EnumProperty<T> property) {
        // An unset property gives its default; Minecraft throws for a property the state lacks.
        return (T) values.getOrDefault(property, property.defaultValue);
    }

    public <T extends Enum<T>> BlockState setValue(EnumProperty<T> property, T value) {
        Map<EnumProperty<?>, Object> changed = new HashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, Map.copyOf(changed));
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public boolean canBeReplaced() {
        // Tied to collision here, not Minecraft's replaceable flag.
        return !block.hasCollision;
    }

    public float getDestroySpeed(ServerLevel level, BlockPos pos) {
        return block.destroySpeed;
    }

    public VoxelShape getCollisionShape(ServerLevel level, BlockPos pos) {
        return block.hasCollision ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }
}
