// Stand-in for the host's AbstractContainerMenu (Minecraft), which no registry here serves.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    public void broadcastChanges() {
        // Nothing to send: the stand-in has no client.
    }
}
