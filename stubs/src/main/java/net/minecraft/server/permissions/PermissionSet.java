// Stand-in for the host's PermissionSet (Minecraft), which no registry here serves.
package net.minecraft.server.permissions;

public enum PermissionSet {
    NONE,
    ALL_PERMISSIONS
}
