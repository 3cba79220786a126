// Stand-in for the host's Commands (Minecraft), which no registry here serves: it runs no game
// command, it logs and keeps each command text with its source's permissions, in order.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger(Commands.class);
    private final List<String> performed = new ArrayList<>();

    public void performPrefixedCommand(CommandSourceStack source, String command) {
        LOGGER.info("command: {}", command);
        performed.add(source.permissions() + " " + command);
    }

    /** Each command received, as "<permissions> <text>". */
    public List<String> getPerformed() {
        return performed;
    }
}
