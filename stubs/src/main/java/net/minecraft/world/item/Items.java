// Stand-in for the host's Items (Minecraft), which no registry here serves: a short list of vanilla items.
package net.minecraft.world.item;

public final class Items {
    public static final Item APPLE = new Item(64);
    public static final Item ARROW = new Item(64);
    public static final Item BREAD = new Item(64);
    public static final Item DIAMOND = new Item(64);
    public static final Item DIAMOND_SWORD = new Item(1);
    public static final Item DIRT = new Item(64);
    public static final Item EGG = new Item(16);
    public static final Item IRON_PICKAXE = new Item(1);
    public static final Item SNOWBALL = new Item(16);
    public static final Item STONE = new Item(64);
    public static final Item TORCH = new Item(64);

    private Items() {
    }
}
