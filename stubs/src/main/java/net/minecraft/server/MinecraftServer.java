// Stand-in for the host's MinecraftServer (Minecraft), which no registry here serves.
package net.minecraft.server;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final ExecutorService serverThread = Executors.newSingleThreadExecutor(task -> new Thread(task, "Server thread"));
    private final ServerLevel overworld = new ServerLevel();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private volatile Difficulty difficulty = Difficulty.EASY;
    private volatile boolean stopped;

    MinecraftServer() {
    }

    /** Runs the task on the server thread, after the tasks queued before it. */
    public void execute(Runnable task) {
        // Always queues, even when called from the server thread; Minecraft runs the task at once
        // when called on its own thread.
        serverThread.execute(task);
    }

    public boolean isStopped() {
        return stopped;
    }

    public ServerLevel getLevel(Identifier dimension) {
        return Level.OVERWORLD.equals(dimension) ? overworld : null;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(PermissionSet.NONE);
    }

    public Commands getCommands() {
        return commands;
    }

    public void setDifficulty(Difficulty difficulty, boolean forced) {
        // The forced flag is ignored. Minecraft skips the change when the difficulty is locked and
        // forced is false.
        this.difficulty = difficulty;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    void halt() {
        stopped = true;
        serverThread.shutdown();
    }
}
