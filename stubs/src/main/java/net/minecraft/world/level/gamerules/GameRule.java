// Stand-in for the host's GameRule (Minecraft), which no registry here serves.
package net.minecraft.world.level.gamerules;

public final class GameRule<T> {
    final T defaultValue;

    GameRule(T defaultValue) {
        this.defaultValue = defaultValue;
    }
}
