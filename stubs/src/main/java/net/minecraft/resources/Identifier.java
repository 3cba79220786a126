// Stand-in for the host's Identifier (Minecraft), which no registry here serves.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    /** Parses "namespace:path" (namespace minecraft when absent); null when either part has other characters. */
    public static Identifier tryParse(String text) {
        int colon = text.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : text.substring(0, colon);
        String path = text.substring(colon + 1);
        return namespace.matches("[a-z0-9_.-]+") && path.matches("[a-z0-9_./-]+") ? new Identifier(namespace, path) : null;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
