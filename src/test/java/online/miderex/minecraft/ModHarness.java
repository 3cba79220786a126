package online.miderex.minecraft;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.StandInServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Starts the mod the way StandInServer does and talks to its bridge as a Scratch editor would. A test
 * class that extends it gets the mod running, with Steve and Alex online, and one connected client.
 */
abstract class ModHarness {
    static MinecraftServer server;
    static Client client;

    @BeforeAll
    static void startMod() throws Exception {
        start();
        client = Client.open();
    }

    @AfterAll
    static void stopMod() {
        StandInServer.stop(server);
    }

    static MinecraftServer start() throws ReflectiveOperationException {
        server = StandInServer.start(MiderexMinecraftScratchMod.class.getName(), "Steve", "Alex");
        return server;
    }

    /** Runs the read on the server thread, where the world lives. */
    static <T> T onServer(Supplier<T> read) throws Exception {
        return CompletableFuture.supplyAsync(read, server::execute).get(5, TimeUnit.SECONDS);
    }

    static ServerLevel level() {
        return server.getLevel(Level.OVERWORLD);
    }

    static String position(Entity entity) {
        return entity.getX() + "," + entity.getY() + "," + entity.getZ();
    }

    /** The block id at the spot, without its namespace. */
    static String blockAt(int x, int y, int z) throws InterruptedException {
        return client.ask("world.getBlockWithData(" + x + "," + y + "," + z + ")").replace("minecraft:", "");
    }

    static final class Client extends WebSocketClient {
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        final CountDownLatch closed = new CountDownLatch(1);
        volatile int closeCode;
        private int nextRequest;

        Client(Map<String, String> headers) {
            super(URI.create("ws://127.0.0.1:14711"), headers);
        }

        /** Connects once the bridge listens. */
        static Client open(Map<String, String> headers) throws InterruptedException {
            for (int attempt = 0; attempt < 50; attempt++) {
                Client client = new Client(headers);
                if (client.connectBlocking(5, TimeUnit.SECONDS)) return client;
                Thread.sleep(100);
            }
            throw new AssertionError("The bridge does not listen");
        }

        static Client open() throws InterruptedException {
            return open(Map.of());
        }

        /**
         * Waits up to five seconds for a message. Java-WebSocket's server now and then misses the wake-up
         * for a message sent from another thread while it writes, and holds it until its next write to
         * the connection; a ping each second gives it one.
         */
        String next() throws InterruptedException {
            for (int second = 0; second < 5; second++) {
                String message = received.poll(1, TimeUnit.SECONDS);
                if (message != null) return message;
                sendPing();
            }
            throw new AssertionError("no message from the bridge");
        }

        /** Sends request:<id>:command and returns what follows response:<id>: in its answer. */
        String ask(String command) throws InterruptedException {
            String prefix = "response:r" + ++nextRequest + ":";
            send("request:r" + nextRequest + ":" + command);
            for (String message = next(); ; message = next()) {
                if (message.startsWith(prefix)) return message.substring(prefix.length());
            }
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            received.add(message);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            closeCode = code;
            closed.countDown();
        }

        @Override
        public void onError(Exception exception) {
        }
    }
}
