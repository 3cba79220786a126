/*
 * Runs a loopback-only WebSocket endpoint that lets local clients send commands into the Minecraft
 * server and receive chat and player-position events. Text messages are first checked for the
 * position subscribe/unsubscribe commands; everything else goes to ScratchCommandDispatcher, whose
 * replies come back through sendResult. A daemon scheduler ticks every 50 ms and queues at most
 * one position task onto the server thread, which sends coordinates to subscribers when they
 * change or once a second. The subscriber set and the last-sent payload and time are shared
 * between socket threads, the scheduler thread and the server thread.
 */
package online.miderex.minecraft;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

final class LocalScratchWebSocketServer extends WebSocketServer {
    private static final int PORT = 14711;
    /**
     * Resend interval for an unchanged position, e.g. position unchanged and last sent 0.4 s ago
     * is skipped, but at 1.0 s it is sent again.
     */
    private static final long POSITION_HEARTBEAT_NANOS = TimeUnit.SECONDS.toNanos(1);
    private static final Set<String> ALLOWED_ORIGINS = Set.of(
        "https://scratch-bridge.example",
        "https://www.scratch-bridge.example"
    );

    private final MinecraftServer minecraftServer;
    private final ScratchCommandDispatcher dispatcher;
    private final ScheduledExecutorService positionBroadcaster = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "miderex-player-position");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * True while a position task sits on the server queue, so ticks that arrive before it runs do
     * not queue duplicates.
     */
    private final AtomicBoolean positionBroadcastQueued = new AtomicBoolean(false);
    private final Set<WebSocket> positionSubscribers = ConcurrentHashMap.newKeySet();
    private volatile String lastPositionPayload;
    private volatile long lastPositionSentAtNanos;

    LocalScratchWebSocketServer(MinecraftServer minecraftServer) {
        // Binding to the loopback address keeps the port unreachable from other hosts.
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        this.minecraftServer = minecraftServer;
        this.dispatcher = new ScratchCommandDispatcher(minecraftServer, this::sendResult);
        // Lets a restarted server bind the port again while the previous socket lingers; it must
        // be set before start() is called.
        setReuseAddr(true);
    }

    @Override
    public void onOpen(WebSocket connection, ClientHandshake handshake) {
        String origin = handshake.getFieldValue("Origin");
        // Connections without a browser origin are accepted; a present origin must be allowed.
        if (origin != null && !origin.isBlank() && !isAllowedOrigin(origin)) {
            MiderexMinecraftScratchMod.LOGGER.warn("Rejected Scratch bridge connection from origin: {}", origin);
            connection.close(CloseFrame.POLICY_VALIDATION, "MIDEREX Scratch origin is required");
            return;
        }
        MiderexMinecraftScratchMod.LOGGER.info("Scratch editor connected from {}", origin);
    }

    @Override
    public void onMessage(WebSocket connection, String message) {
        // Each message is checked, not only the handshake, before anything reaches the dispatcher.
        if (!connection.getRemoteSocketAddress().getAddress().isLoopbackAddress()) {
            connection.close(CloseFrame.POLICY_VALIDATION, "Local connections only");
            return;
        }
        if (handlePositionSubscription(connection, message)) {
            return;
        }

        MiderexMinecraftScratchMod.LOGGER.debug("Scratch command received: {}", message);
        dispatcher.dispatch(connection, message);
    }

    @Override
    public void onClose(WebSocket connection, int code, String reason, boolean remote) {
        positionSubscribers.remove(connection);
        MiderexMinecraftScratchMod.LOGGER.debug("Scratch editor disconnected: {} ({})", reason, code);
    }

    @Override
    public void onError(WebSocket connection, Exception error) {
        MiderexMinecraftScratchMod.LOGGER.warn("Scratch bridge error", error);
    }

    @Override
    public void onStart() {
        MiderexMinecraftScratchMod.LOGGER.info("MIDEREX Scratch bridge started");
        // First tick runs immediately, then every 50 ms until stopBridge shuts the executor down.
        positionBroadcaster.scheduleAtFixedRate(this::queuePlayerPositionBroadcast, 0, 50, TimeUnit.MILLISECONDS);
    }

    void stopBridge() {
        // The scheduler is stopped first so no new position tasks are queued while the sockets
        // close; stop waits up to 1000 ms.
        positionBroadcaster.shutdownNow();
        try {
            stop(1000);
        } catch (InterruptedException exception) {
            // Restores the interrupt flag so the caller can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    void broadcastChat(String playerName, String message) {
        // Goes to every open connection, not just position subscribers, e.g. "event:chat:Alex:hi".
        broadcast("event:chat:" + playerName + ":" + message);
    }

    private void queuePlayerPositionBroadcast() {
        // Cheap exit on the scheduler thread; the same check is repeated on the server thread
        // because subscribers may leave in between.
        if (positionSubscribers.isEmpty()) {
            return;
        }
        if (!positionBroadcastQueued.compareAndSet(false, true)) {
            return;
        }

        try {
            minecraftServer.execute(() -> {
                try {
                    if (positionSubscribers.isEmpty()) {
                        return;
                    }
                    if (minecraftServer.getPlayerList().getPlayers().isEmpty()) {
                        return;
                    }

                    // Only the first player in the server's list is reported.
                    ServerPlayer player = minecraftServer.getPlayerList().getPlayers().get(0);
                    String payload = player.getX() + "," + player.getY() + "," + player.getZ();
                    long now = System.nanoTime();
                    boolean positionChanged = !payload.equals(lastPositionPayload);
                    boolean heartbeatDue = now - lastPositionSentAtNanos >= POSITION_HEARTBEAT_NANOS;
                    // Coordinates are compared as the joined text, so any change in any axis
                    // triggers a send.
                    if (positionChanged || heartbeatDue) {
                        sendToPositionSubscribers("event:playerPos:" + payload);
                        lastPositionPayload = payload;
                        lastPositionSentAtNanos = now;
                    }
                } finally {
                    // Cleared in finally so an exception inside the task cannot block all later
                    // ticks.
                    positionBroadcastQueued.set(false);
                }
            });
        } catch (RuntimeException exception) {
            // If execute throws, the flag is cleared so a later tick can retry; the log is skipped
            // once the server has stopped.
            positionBroadcastQueued.set(false);
            if (!minecraftServer.isStopped()) {
                MiderexMinecraftScratchMod.LOGGER.debug("Could not queue player-position update", exception);
            }
        }
    }

    private boolean handlePositionSubscription(WebSocket connection, String message) {
        if ("session.positionUpdates(20)".equals(message)) {
            positionSubscribers.add(connection);
            // Clearing the last payload makes the next task treat the position as changed, so a
            // new subscriber gets coordinates right away instead of waiting up to a second.
            lastPositionPayload = null;
            connection.send("event:positionUpdates:active");
            queuePlayerPositionBroadcast();
            return true;
        }
        if ("session.positionUpdates(0)".equals(message)) {
            positionSubscribers.remove(connection);
            connection.send("event:positionUpdates:inactive");
            return true;
        }
        return false;
    }

    private void sendToPositionSubscribers(String message) {
        for (WebSocket connection : positionSubscribers) {
            if (!connection.isOpen()) {
                // The concurrent key set allows removal during iteration without
                // ConcurrentModificationException.
                positionSubscribers.remove(connection);
                continue;
            }
            try {
                connection.send(message);
            } catch (RuntimeException exception) {
                positionSubscribers.remove(connection);
                MiderexMinecraftScratchMod.LOGGER.debug("Could not send player-position update", exception);
            }
        }
    }

    private boolean isAllowedOrigin(String origin) {
        if (origin == null || origin.isBlank()) {
            return false;
        }

        String normalized = origin.toLowerCase(Locale.ROOT).replaceAll("/$", "");
        return ALLOWED_ORIGINS.contains(normalized)
            || normalized.startsWith("http://localhost:")
            || normalized.startsWith("http://127.0.0.1:");
    }

    private void sendResult(WebSocket connection, String result) {
        // Results for closed or missing connections, or null results, are dropped silently.
        if (connection != null && connection.isOpen() && result != null) {
            connection.send(result);
        }
    }
}
