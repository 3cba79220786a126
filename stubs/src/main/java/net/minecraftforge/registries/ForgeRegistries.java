// Stand-in for the host's ForgeRegistries (Forge), which no registry here serves.
package net.minecraftforge.registries;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Filled only from holder-class static fields, unlike Forge, whose registries also hold modded
 * entries.
 */
public final class ForgeRegistries {
    public static final ForgeRegistry<Block> BLOCKS = new ForgeRegistry<>(Blocks.class, Block.class);
    public static final ForgeRegistry<Item> ITEMS = new ForgeRegistry<>(Items.class, Item.class);
    public static final ForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>(EntityType.class, EntityType.class);

    private ForgeRegistries() {
    }
}
