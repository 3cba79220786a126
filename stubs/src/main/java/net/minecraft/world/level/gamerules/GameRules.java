// Stand-in for the host's GameRules (Minecraft), which no registry here serves: the boolean rules the mod names.
package net.minecraft.world.level.gamerules;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public final class GameRules {
    public static final GameRule<Boolean> ADVANCE_TIME = new GameRule<>(true);
    public static final GameRule<Boolean> ADVANCE_WEATHER = new GameRule<>(true);
    public static final GameRule<Boolean> SPAWN_MOBS = new GameRule<>(true);
    public static final GameRule<Boolean> KEEP_INVENTORY = new GameRule<>(false);
    public static final GameRule<Boolean> NATURAL_HEALTH_REGENERATION = new GameRule<>(true);
    public static final GameRule<Boolean> SPAWN_PHANTOMS = new GameRule<>(true);
    public static final GameRule<Boolean> SPAWN_PATROLS = new GameRule<>(true);
    public static final GameRule<Boolean> SPAWN_WANDERING_TRADERS = new GameRule<>(true);
    public static final GameRule<Boolean> MOB_GRIEFING = new GameRule<>(true);
    public static final GameRule<Boolean> SEND_COMMAND_FEEDBACK = new GameRule<>(true);
    public static final GameRule<Boolean> COMMAND_BLOCK_OUTPUT = new GameRule<>(true);
    public static final GameRule<Boolean> LOG_ADMIN_COMMANDS = new GameRule<>(true);
    private final Map<GameRule<?>, Object> values = new HashMap<>();

    /**
     * Only stores the value and ignores the server; Minecraft also tells the server that the rule
     * changed.
     */
    public <T> void set(GameRule<T> rule, T value, MinecraftServer server) {
        values.put(rule, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) {
        return (T) values.getOrDefault(rule, rule.defaultValue);
    }
}
