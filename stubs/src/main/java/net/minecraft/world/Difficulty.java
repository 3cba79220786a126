// Stand-in for the host's Difficulty (Minecraft), which no registry here serves.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL,
    EASY,
    NORMAL,
    HARD;

    public static Difficulty byId(int id) {
        if (id < 0 || id >= values().length) throw new IllegalArgumentException("Unknown difficulty id: " + id);
        return values()[id];
    }
}
