// Stand-in for the host's BlockEntity (Minecraft), which no registry here serves.
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
}
