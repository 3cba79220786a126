/*
 * Checks commands that the bridge passes to the server command dispatcher. They are read back from
 * the server's list of performed commands as the permission level followed by the command text.
 * lastCommands reads the tail of that list on the server thread. Some inputs are applied directly
 * instead: boolean game rules, under either of their names, and the daylight cycle switch. The
 * boolean rules add no entry to the list.
 */
package online.miderex.minecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.level.gamerules.GameRules;

import org.junit.jupiter.api.Test;

class ServerCommandsTest extends ModHarness {
    @Test
    void executeHandsTheCommandOverWithAllPermissions() throws Exception {
        // A leading slash or backslash is dropped before the command runs with all permissions.
        assertEquals("ok", client.ask("server.execute(/say hi)"));
        assertEquals("ALL_PERMISSIONS say hi", lastCommand());
        client.ask("server.execute(\\say ho)");
        assertEquals("ALL_PERMISSIONS say ho", lastCommand());
    }

    @Test
    void booleanGameRulesAreSetWithoutACommand() throws Exception {
        Map<GameRule<Boolean>, List<String>> names = Map.ofEntries(
                Map.entry(GameRules.ADVANCE_TIME, List.of("doDaylightCycle", "advanceTime")),
                Map.entry(GameRules.ADVANCE_WEATHER, List.of("doWeatherCycle", "advanceWeather")),
                Map.entry(GameRules.SPAWN_MOBS, List.of("doMobSpawning", "spawnMobs")),
                Map.entry(GameRules.KEEP_INVENTORY, List.of("keepInventory")),
                Map.entry(GameRules.NATURAL_HEALTH_REGENERATION, List.of("naturalRegeneration", "naturalHealthRegeneration")),
                Map.entry(GameRules.SPAWN_PHANTOMS, List.of("doInsomnia", "spawnPhantoms")),
                Map.entry(GameRules.SPAWN_PATROLS, List.of("doPatrolSpawning", "spawnPatrols")),
                Map.entry(GameRules.SPAWN_WANDERING_TRADERS, List.of("doTraderSpawning", "spawnWanderingTraders")),
                Map.entry(GameRules.MOB_GRIEFING, List.of("mobGriefing")),
                Map.entry(GameRules.SEND_COMMAND_FEEDBACK, List.of("sendCommandFeedback")),
                Map.entry(GameRules.COMMAND_BLOCK_OUTPUT, List.of("commandBlockOutput")),
                Map.entry(GameRules.LOG_ADMIN_COMMANDS, List.of("logAdminCommands")));
        // If the list size before and after the loop is equal, no rule change went through a
        // command.
        int commands = onServer(() -> server.getCommands().getPerformed().size());
        for (Map.Entry<GameRule<Boolean>, List<String>> rule : names.entrySet()) {
            for (String name : rule.getValue()) {
                // Each rule is set to true and then false, so a stuck value or a wrong rule
                // mapping shows up.
                for (boolean value : new boolean[] {true, false}) {
                    client.ask("server.execute(/gamerule " + name + " " + value + ")");
                    assertEquals(value, onServer(() -> level().getGameRules().get(rule.getKey())), name);
                }
            }
        }
        assertEquals(commands, onServer(() -> server.getCommands().getPerformed().size()));

        // A value that is not true or false, or a rule outside the boolean set, is handed over as
        // an ordinary command.
        client.ask("server.execute(gamerule doDaylightCycle maybe)");
        assertEquals("ALL_PERMISSIONS gamerule doDaylightCycle maybe", lastCommand());
        client.ask("server.execute(gamerule randomTickSpeed true)");
        assertEquals("ALL_PERMISSIONS gamerule randomTickSpeed true", lastCommand());
    }

    @Test
    void daylightCycleTakesOnAndOffWords() throws Exception {
        assertEquals("ok", client.ask("world.setDaylightCycle(off)"));
        assertEquals(false, onServer(() -> level().getGameRules().get(GameRules.ADVANCE_TIME)));
        // The on and off words are matched case-insensitively, so Enabled counts as true.
        assertEquals("ok", client.ask("world.setDaylightCycle(Enabled)"));
        assertEquals(true, onServer(() -> level().getGameRules().get(GameRules.ADVANCE_TIME)));
        assertEquals("error:world.setDaylightCycle:Daylight cycle must be true or false", client.ask("world.setDaylightCycle(maybe)"));
    }

    @Test
    void weatherAndTimeBecomeCommands() throws Exception {
        // The weather name is lowercased; snow is not one of the accepted names.
        assertEquals("ok", client.ask("world.changeWeather(Thunder)"));
        assertEquals("ALL_PERMISSIONS weather thunder", lastCommand());
        assertEquals("error:world.changeWeather:Unknown weather: snow", client.ask("world.changeWeather(snow)"));
        assertEquals("ok", client.ask("world.setTime(6000)"));
        assertEquals("ALL_PERMISSIONS time set 6000", lastCommand());
    }

    @Test
    void gameModeAndDifficultyAreSetById() throws Exception {
        // Mode 1 puts both players in creative mode, and difficulty 3 is hard.
        assertEquals("ok", client.ask("world.changeGameMode(1)"));
        assertEquals(List.of(GameType.CREATIVE, GameType.CREATIVE),
                onServer(() -> server.getPlayerList().getPlayers().stream().map(ServerPlayer::getGameMode).toList()));
        assertEquals("ok", client.ask("world.changeDifficulty(3)"));
        assertEquals(Difficulty.HARD, server.getDifficulty());
        // Ids outside the known range are refused with the command's error prefix.
        assertTrue(client.ask("world.changeGameMode(7)").startsWith("error:world.changeGameMode:"));
        assertTrue(client.ask("world.changeDifficulty(-1)").startsWith("error:world.changeDifficulty:"));
    }

    @Test
    void titlesAndActionbarAreEscapedTextComponents() throws Exception {
        // The fourth value colours the subtitle. Quotes and backslashes are escaped for the JSON
        // text, and colours are lowercased with non-letters removed: Gold! gives gold and dark
        // aqua gives darkaqua.
        assertEquals("ok", client.ask("game.title(Say \"hi\",C:\\temp,Gold!,dark aqua)"));
        assertEquals(List.of("ALL_PERMISSIONS title @a title {\"text\":\"Say \\\"hi\\\"\",\"color\":\"gold\"}",
                "ALL_PERMISSIONS title @a subtitle {\"text\":\"C:\\\\temp\",\"color\":\"darkaqua\"}"), lastCommands(2));
        // With three values the colour is shared, and the subtitle command is the last one sent.
        client.ask("game.title(Top,Bottom,red)");
        assertEquals("ALL_PERMISSIONS title @a subtitle {\"text\":\"Bottom\",\"color\":\"red\"}", lastCommand());
        assertEquals("error:game.title:game.title requires title,subtitle,color", client.ask("game.title(Top,Bottom)"));
        // The last comma separates the colour, so the text keeps its own comma.
        assertEquals("ok", client.ask("game.actionbar(Hi, there,green)"));
        assertEquals("ALL_PERMISSIONS title @a actionbar {\"text\":\"Hi, there\",\"color\":\"green\"}", lastCommand());
    }

    @Test
    void particlesBecomeParticleCommandsWithTheirOptions() throws Exception {
        // Coordinates, deltas and speed are printed as doubles, the count as an integer, and force
        // @a is added.
        assertEquals("ok", client.ask("world.spawnParticle(flame,1,64,2.5,0.5,0,0,0.1,10)"));
        assertEquals("ALL_PERMISSIONS particle minecraft:flame 1.0 64.0 2.5 0.5 0.0 0.0 0.1 10 force @a", lastCommand());
        // Dust gets default colour and scale options.
        client.ask("world.spawnParticle(minecraft:dust,1,64,2,0,0,0,0,1)");
        assertEquals("ALL_PERMISSIONS particle minecraft:dust{color:0xFF0000,scale:1.0} 1.0 64.0 2.0 0.0 0.0 0.0 0.0 1 force @a",
                lastCommand());
        // For vibration the three delta values become the destination block: 5,65.7,-6 gives pos
        // [5,65,-6].
        client.ask("world.spawnParticle(vibration,0,64,0,5,65.7,-6,1,1)");
        assertEquals("ALL_PERMISSIONS particle minecraft:vibration{destination:{type:\"minecraft:block\",pos:[5,65,-6]},"
                + "arrival_in_ticks:20} 0.0 64.0 0.0 5.0 65.7 -6.0 1.0 1 force @a", lastCommand());
        assertEquals("error:world.spawnParticle:world.spawnParticle requires nine values",
                client.ask("world.spawnParticle(flame,1,64,2,0,0,0,0)"));
    }

    @Test
    void giveEnchantEnchantsEveryone() throws Exception {
        // The enchantment name gets the minecraft: namespace and applies to @a.
        assertEquals("ok", client.ask("giveEnchant(sharpness,3)"));
        assertEquals("ALL_PERMISSIONS enchant @a minecraft:sharpness 3", lastCommand());
    }

    @Test
    void chatPostReachesPlayersAndAnswersOnlyTheSender() throws Exception {
        Client other = Client.open();
        // Sent without a request id: the sender gets a chat event naming Scratch, and the players
        // get a system message.
        client.send("chat.post(Hello, crafters)");
        assertEquals("event:chat:Scratch:Hello, crafters", client.next());
        assertEquals(List.of("Hello, crafters"), onServer(() -> server.getPlayerList().getSystemMessages().stream()
                .map(Component::getString).toList()));
        // The other client gets no event within 500 ms.
        assertNull(other.received.poll(500, TimeUnit.MILLISECONDS));
    }

    private static String lastCommand() throws Exception {
        return lastCommands(1).get(0);
    }

    private static List<String> lastCommands(int count) throws Exception {
        return onServer(() -> {
            List<String> performed = server.getCommands().getPerformed();
            // The copy holds the last count entries, read on the server thread; the list needs at
            // least count entries.
            return List.copyOf(performed.subList(performed.size() - count, performed.size()));
        });
    }
}
