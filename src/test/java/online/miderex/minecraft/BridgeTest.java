/*
 * Checks the bridge's wire protocol: which origins may connect, request and response framing, the
 * error answers for bad lines, chat events sent to every client, the player position stream,
 * player lookups and batched commands. Requests go through ask, which tags each with an id and
 * waits for the matching response. Untagged lines such as events and framing errors are read with
 * next. World state is read or changed inside onServer so that it happens on the server thread.
 */
package online.miderex.minecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.StandInServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class BridgeTest extends ModHarness {
    @Test
    void foreignOriginIsClosedAndLocalOnesAreServed() throws Exception {
        // A foreign Origin header gets the socket closed with 1008, the WebSocket policy-violation
        // code, instead of an answer.
        Client foreign = Client.open(Map.of("Origin", "https://other.example"));
        assertTrue(foreign.closed.await(5, TimeUnit.SECONDS));
        assertEquals(1008, foreign.closeCode);
        // A localhost origin with a port and the listed https origin are both served; the answer
        // lists the ids of the two harness players joined by a pipe.
        for (String origin : List.of("http://localhost:8601", "https://scratch-bridge.example")) {
            assertEquals("1|2", Client.open(Map.of("Origin", origin)).ask("world.getPlayerIds()"));
        }
    }

    @Test
    void requestsAreAnsweredAndMalformedOnesRefused() throws Exception {
        assertEquals("ok", client.ask("world.setBlock(0,80,0,stone)"));
        assertEquals("minecraft:stone", client.ask("world.getBlockWithData(0,80,0)"));
        // These lines get errors with no request id, so they are read with next, not ask. The id
        // check refuses the space and the exclamation mark, a request without a second colon is
        // malformed, and a line with neither form is not a command.
        client.send("request:bad id!:x()");
        assertEquals("error:invalid_request_id", client.next());
        client.send("request:nosep");
        assertEquals("error:invalid_request", client.next());
        client.send("hello");
        assertEquals("error:invalid_command", client.next());
        // A well-formed but unknown command is named in its error even when it is sent without a
        // request id.
        client.send("nope.cmd()");
        assertEquals("error:unsupported_command:nope.cmd", client.next());
        // A bad number reports Java's NumberFormatException message after the command name.
        assertEquals("error:world.setTime:For input string: \"noon\"", client.ask("world.setTime(noon)"));
    }

    @Test
    void consoleChatReachesEveryClient() throws Exception {
        Client other = Client.open();
        // Console chat goes to every open client, not only the first, and names Steve as the
        // speaker.
        StandInServer.chat(server, "hello blocks");
        assertEquals("event:chat:Steve:hello blocks", client.next());
        assertEquals("event:chat:Steve:hello blocks", other.next());
    }

    @Test
    void positionStreamFollowsTheFirstPlayerUntilStopped() throws Exception {
        Client watcher = Client.open();
        watcher.send("session.positionUpdates(20)");
        assertEquals("event:positionUpdates:active", watcher.next());
        // The first position arrives right away, before anything moves.
        assertTrue(watcher.next().startsWith("event:playerPos:"));
        // Player id 1 is the one the stream follows, so moving it changes the streamed position.
        assertEquals("ok", watcher.ask("entity.setPos(1,2.5,70,-3.5)"));
        String moved = "event:playerPos:2.5,70.0,-3.5";
        // Updates sent before the move took effect are skipped until the new position shows up.
        for (String message = watcher.next(); !message.equals(moved); message = watcher.next()) {
            assertTrue(message.startsWith("event:playerPos:"), message);
        }
        // After the change is reported, the same position comes again only as a heartbeat, more
        // than 800 ms later.
        long movedAt = System.nanoTime();
        assertEquals(moved, watcher.next());
        assertTrue(System.nanoTime() - movedAt > TimeUnit.MILLISECONDS.toNanos(800), "heartbeat came early");

        // An interval of 0 stops the stream, and nothing more arrives within 1.5 seconds.
        watcher.send("session.positionUpdates(0)");
        assertEquals("event:positionUpdates:inactive", watcher.next());
        assertNull(watcher.received.poll(1500, TimeUnit.MILLISECONDS));
    }

    @Test
    void playerIdsAndPositions() throws Exception {
        assertEquals("1|2", client.ask("world.getPlayerIds()"));
        assertEquals("ok", client.ask("entity.setPos(1,10.25,65,-4.75)"));
        assertEquals("10.25,65.0,-4.75", client.ask("player.getPos()"));
        // player.getPos gives the exact doubles, while entity.getPos gives whole blocks: 10.25
        // gives 10 and -4.75 gives -5.
        assertEquals("10,65,-5", client.ask("entity.getPos()"));
        // Only id 1 moved; the second player is still at x 0.5.
        assertEquals(List.of(10.25, 0.5), onServer(() -> server.getPlayerList().getPlayers()
                .stream().map(ServerPlayer::getX).toList()));

        // This is the server's live player list, so clearing it on the server thread leaves no one
        // online.
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        List<ServerPlayer> online = onServer(() -> {
            List<ServerPlayer> copy = List.copyOf(players);
            players.clear();
            return copy;
        });
        try {
            assertEquals("error:player.getPos:Open a Minecraft world before using Scratch", client.ask("player.getPos()"));
        } finally {
            // The finally puts both players back, so later tests in the class still see them.
            onServer(() -> players.addAll(online));
        }
    }

    @Test
    void batchRunsEncodedCommandsInOrderAndRefusesBadEntries() throws Exception {
        // Each entry is the URL-safe Base64 of a full command, and entries are joined by commas.
        // They run in order, so the glass from the second entry is what remains.
        String batch = encode("world.setBlock(3,90,3,dirt)") + "," + encode("world.setBlock(3,90,3,glass)");
        assertEquals("ok", client.ask("batch.execute(" + batch + ")"));
        assertEquals("minecraft:glass", client.ask("world.getBlockWithData(3,90,3)"));

        String invalid = "error:batch.execute:Batch contains an invalid command";
        // A nested batch.execute and a line that is not a command are both refused as invalid.
        assertEquals(invalid, client.ask("batch.execute(" + encode("batch.execute()") + ")"));
        assertEquals(invalid, client.ask("batch.execute(" + encode("hello") + ")"));
        // 257 copies is one more than the limit of 256.
        String tooMany = String.join(",", Collections.nCopies(257, encode("world.getPlayerIds()")));
        assertEquals("error:batch.execute:Batch is limited to 256 commands", client.ask("batch.execute(" + tooMany + ")"));
    }

    private static String encode(String command) {
        // Encodes the UTF-8 bytes with the URL-safe alphabet; getUrlEncoder adds padding.
        return Base64.getUrlEncoder().encodeToString(command.getBytes(StandardCharsets.UTF_8));
    }
}
