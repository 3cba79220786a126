// Stand-in for the host program's start: makes the server, loads the mod as Forge would and feeds console chat.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

public final class StandInServer {
    private StandInServer() {
    }

    /** Args: mod class, then player names. Each console line is chat from the first player; "stop" ends it. */
    public static void main(String[] args) throws Exception {
        MinecraftServer server = start(args[0], Arrays.copyOfRange(args, 1, args.length));
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = console.readLine(); line != null && !line.equals("stop"); line = console.readLine()) {
            chat(server, line);
        }
        stop(server);
    }

    public static MinecraftServer start(String modClass, String... playerNames) throws ReflectiveOperationException {
        MinecraftServer server = new MinecraftServer();
        for (String name : playerNames) {
            ServerPlayer player = new ServerPlayer(server.getLevel(Level.OVERWORLD),
                    new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name));
            player.teleportTo(0.5D, 64.0D, 0.5D);
            server.getPlayerList().getPlayers().add(player);
        }
        Class.forName(modClass).getConstructor().newInstance();
        post(server, new ServerStartingEvent(server));
        return server;
    }

    public static void chat(MinecraftServer server, String line) {
        post(server, new ServerChatEvent(server.getPlayerList().getPlayers().get(0), Component.literal(line)));
    }

    public static void stop(MinecraftServer server) {
        post(server, new ServerStoppingEvent(server));
        server.halt();
    }

    /** Posts the event on the server thread, as the host does, and waits for its listeners. */
    private static void post(MinecraftServer server, Object event) {
        CompletableFuture.runAsync(() -> MinecraftForge.EVENT_BUS.post(event), server::execute).join();
    }
}
