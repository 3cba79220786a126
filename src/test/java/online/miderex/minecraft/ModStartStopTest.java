/*
 * Starts the mod without the shared harness setup and captures stderr during startup to find the
 * listening log line. It then stops the server and checks that the bridge closes the open
 * connection and refuses new ones.
 */
package online.miderex.minecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.StandInServer;

import org.junit.jupiter.api.Test;

class ModStartStopTest {
    @Test
    void bridgeListensAfterStartingAndClosesAfterStopping() throws Exception {
        PrintStream console = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // stderr is captured only around the start, and the finally restores it even if startup
        // throws.
        System.setErr(new PrintStream(log, true));
        try {
            ModHarness.start();
        } finally {
            System.setErr(console);
        }
        assertTrue(log.toString().contains("MIDEREX Scratch bridge listening on ws://127.0.0.1:14711"), log.toString());
        ModHarness.Client client = ModHarness.Client.open();
        assertEquals("1|2", client.ask("world.getPlayerIds()"));

        StandInServer.stop(ModHarness.server);
        assertTrue(client.closed.await(5, TimeUnit.SECONDS));
        // A single connect, not open with its retries, so one refused attempt fails the check at
        // once.
        assertFalse(new ModHarness.Client(Map.of()).connectBlocking(2, TimeUnit.SECONDS));
    }
}
