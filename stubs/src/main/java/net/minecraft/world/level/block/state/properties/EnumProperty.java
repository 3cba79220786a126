// Stand-in for the host's EnumProperty (Minecraft), which no registry here serves.
package net.minecraft.world.level.block.state.properties;

public final class EnumProperty<T extends Enum<T>> {
    public final T defaultValue;

    public EnumProperty(T defaultValue) {
        this.defaultValue = defaultValue;
    }
}
