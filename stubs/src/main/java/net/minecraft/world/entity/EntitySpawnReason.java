// Stand-in for the host's EntitySpawnReason (Minecraft), which no registry here serves.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    COMMAND
}
