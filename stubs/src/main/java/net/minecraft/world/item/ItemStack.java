// Stand-in for the host's ItemStack (Minecraft), which no registry here serves: an item, a count and
// the components as text.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0, "");
    private final Item item;
    private final String components;
    private int count;

    public ItemStack(Item item) {
        this(item, 1, "");
    }

    public ItemStack(Item item, int count, String components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        return first.item == second.item && first.components.equals(second.components);
    }

    public String getComponents() {
        return components;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        count += amount;
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    public int getMaxStackSize() {
        // Comes from the item alone; Minecraft reads the stack's own max-size component, so
        // components never change it here.
        return item == null ? 64 : item.getDefaultMaxStackSize();
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, components);
    }
}
