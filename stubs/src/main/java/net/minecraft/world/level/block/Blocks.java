// Stand-in for the host's Blocks (Minecraft), which no registry here serves: a short list of vanilla blocks.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block(0.0F, false);
    public static final Block BEDROCK = new Block(-1.0F, true);
    public static final Block CHEST = new ChestBlock();
    public static final Block COBBLESTONE = new Block(2.0F, true);
    public static final Block DIRT = new Block(0.5F, true);
    public static final Block GLASS = new Block(0.3F, true);
    public static final Block GOLD_BLOCK = new Block(3.0F, true);
    public static final Block GRASS_BLOCK = new Block(0.6F, true);
    public static final Block OAK_PLANKS = new Block(2.0F, true);
    public static final Block SAND = new Block(0.5F, true);
    public static final Block STONE = new Block(1.5F, true);
    public static final Block WATER = new Block(100.0F, false);

    private Blocks() {
    }
}
