// Stand-in for the host's MoverType (Minecraft), which no registry here serves.
package net.minecraft.world.entity;

public enum MoverType {
    SELF
}
