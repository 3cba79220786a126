// Stand-in for the host's ItemInput (Minecraft), which no registry here serves.
package net.minecraft.commands.arguments.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemInput {
    private final Item item;
    private final String components;

    public ItemInput(Item item, String components) {
        this.item = item;
        this.components = components;
    }

    public ItemStack createItemStack(int count) {
        return new ItemStack(item, count, components);
    }
}
