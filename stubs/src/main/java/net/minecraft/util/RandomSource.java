// Stand-in for the host's RandomSource (Minecraft), which no registry here serves; nothing here draws from it.
package net.minecraft.util;

public final class RandomSource {
    private RandomSource() {
    }

    public static RandomSource create() {
        return new RandomSource();
    }
}
