// Stand-in for the host's CommandSourceStack (Minecraft), which no registry here serves.
package net.minecraft.commands;

import net.minecraft.server.permissions.PermissionSet;

public class CommandSourceStack {
    private final PermissionSet permissions;

    public CommandSourceStack(PermissionSet permissions) {
        this.permissions = permissions;
    }

    public CommandSourceStack withPermission(PermissionSet permissions) {
        return new CommandSourceStack(permissions);
    }

    public PermissionSet permissions() {
        return permissions;
    }
}
