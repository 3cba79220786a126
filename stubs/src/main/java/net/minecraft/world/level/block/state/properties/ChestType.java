// Stand-in for the host's ChestType (Minecraft), which no registry here serves.
package net.minecraft.world.level.block.state.properties;

public enum ChestType {
    SINGLE,
    LEFT,
    RIGHT
}
