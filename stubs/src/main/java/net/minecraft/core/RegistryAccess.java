// Stand-in for the host's RegistryAccess (Minecraft), which no registry here serves.
package net.minecraft.core;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public class RegistryAccess {
    public ForgeRegistry<Item> items() {
        return ForgeRegistries.ITEMS;
    }
}
