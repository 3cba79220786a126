// Stand-in for the host's Level (Minecraft), which no registry here serves.
package net.minecraft.world.level;

import net.minecraft.resources.Identifier;

public abstract class Level {
    public static final Identifier OVERWORLD = new Identifier("minecraft", "overworld");
}
