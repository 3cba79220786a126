// Stand-in for the host's PlayerList (Minecraft), which no registry here serves.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerList {
    private static final Logger LOGGER = LoggerFactory.getLogger(PlayerList.class);
    private final List<ServerPlayer> players = new ArrayList<>();
    private final List<Component> systemMessages = new ArrayList<>();

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        LOGGER.info("[Server] {}", message.getString());
        // The message is kept in a list for reading back instead of being sent to each player.
        systemMessages.add(message);
    }

    public List<Component> getSystemMessages() {
        return systemMessages;
    }
}
