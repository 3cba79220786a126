// Stand-in for the host's StructureTemplate (Minecraft), which no registry here serves: block states
// by position relative to the copied corner.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();

    /**
     * The withEntities flag is ignored and no entities are copied; Minecraft copies them when it
     * is true.
     */
    public void fillFromWorld(ServerLevel level, BlockPos corner, Vec3i size, boolean withEntities, List<Block> ignored) {
        blocks.clear();
        for (int x = 0; x < size.getX(); x++) {
            for (int y = 0; y < size.getY(); y++) {
                for (int z = 0; z < size.getZ(); z++) {
                    BlockState state = level.getBlockState(corner.offset(x, y, z));
                    if (!ignored.contains(state.getBlock())) blocks.put(new BlockPos(x, y, z), state);
                }
            }
        }
    }

    /** Writes the blocks back rotated about the offset; false when there is nothing to place. */
    public boolean placeInWorld(ServerLevel level, BlockPos offset, BlockPos pivot, StructurePlaceSettings settings,
            RandomSource random, int flags) {
        for (Map.Entry<BlockPos, BlockState> block : blocks.entrySet()) {
            int x = block.getKey().getX();
            int y = block.getKey().getY();
            int z = block.getKey().getZ();
            // Rotates about the offset and ignores the pivot; Minecraft rotates around the pivot
            // point.
            BlockPos target = switch (settings.getRotation()) {
                case NONE -> offset.offset(x, y, z);
                case CLOCKWISE_90 -> offset.offset(-z, y, x);
                case CLOCKWISE_180 -> offset.offset(-x, y, -z);
                case COUNTERCLOCKWISE_90 -> offset.offset(z, y, -x);
            };
            level.setBlock(target, block.getValue(), flags);
        }
        return !blocks.isEmpty();
    }
}
