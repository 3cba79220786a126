// Stand-in for the host's ChestBlock (Minecraft), which no registry here serves.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class ChestBlock extends Block {
    public static final EnumProperty<ChestType> TYPE = new EnumProperty<>(ChestType.SINGLE);
    public static final EnumProperty<Direction> FACING = new EnumProperty<>(Direction.NORTH);

    public ChestBlock() {
        super(2.5F, true);
    }
}
