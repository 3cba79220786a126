/*
 * Forge mod entry point that ties the WebSocket bridge to the server's lifetime. The constructor
 * registers the instance on the Forge event bus. The server-starting event creates and starts the
 * bridge, and the stopping event shuts it down and clears the field. Chat events are forwarded
 * only while a bridge exists.
 */
package online.miderex.minecraft;

import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod(MiderexMinecraftScratchMod.MOD_ID)
public final class MiderexMinecraftScratchMod {
    public static final String MOD_ID = "miderex_minecraft_scratch";
    public static final Logger LOGGER = LogUtils.getLogger();

    private LocalScratchWebSocketServer bridge;

    public MiderexMinecraftScratchMod() {
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        bridge = new LocalScratchWebSocketServer(event.getServer());
        bridge.start();
        // The logged address restates the loopback bind and PORT in the bridge class; both must
        // change together.
        LOGGER.info("MIDEREX Scratch bridge listening on ws://127.0.0.1:14711");
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        if (bridge != null) {
            bridge.stopBridge();
            // Cleared so chat events arriving after shutdown are ignored and a later start creates
            // a new bridge.
            bridge = null;
        }
    }

    @SubscribeEvent
    public void onServerChat(ServerChatEvent event) {
        if (bridge != null) {
            bridge.broadcastChat(event.getPlayer().getGameProfile().name(), event.getMessage().getString());
        }
    }
}
