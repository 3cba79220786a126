// Stand-in for the host's GameType (Minecraft), which no registry here serves.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR;

    public static GameType byId(int id) {
        if (id < 0 || id >= values().length) throw new IllegalArgumentException("Unknown game mode id: " + id);
        return values()[id];
    }
}
