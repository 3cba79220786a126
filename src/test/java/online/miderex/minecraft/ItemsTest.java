/*
 * Checks the chest, dropped-item and inventory commands. Item arguments may carry a bracketed
 * component list, as SWORD does. Stacks are read back on the server thread through slots, which
 * turns each filled slot into slot:count followed by the stack's components. A count above what
 * one stack holds is capped in a single slot, or split over several stacks or slots, depending on
 * the command, as each test traces.
 */
package online.miderex.minecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.properties.ChestType;

import org.junit.jupiter.api.Test;

class ItemsTest extends ModHarness {
    /**
     * The expected slot strings for the sword end in exactly this text.
     */
    private static final String COMPONENTS = "[minecraft:damage=5,minecraft:unbreakable={}]";
    private static final String SWORD = "minecraft:diamond_sword" + COMPONENTS;

    @Test
    void setChestItemPutsTheStackInTheSlot() throws Exception {
        client.ask("world.setBlock(0,70,0,chest)");
        // A sword stacks to one, so asking for 5 puts 1 in slot 3; the 80 apples are capped at a
        // 64 stack in slot 4.
        assertEquals("ok", client.ask("world.setChestItem(0,70,0,3," + SWORD + ",5)"));
        assertEquals("ok", client.ask("world.setChestItem(0,70,0,4,apple,80)"));
        assertEquals(List.of("3:1" + COMPONENTS, "4:64"), onServer(() -> slots(chest(0, 70, 0))));
        // A single chest has slots 0 to 26, so 27 is out of range.
        assertEquals("error:world.setChestItem:Invalid container slot: 27", client.ask("world.setChestItem(0,70,0,27,apple,1)"));
        // y 71 is above the chest, where no container stands.
        assertEquals("error:world.setChestItem:No container at the requested position",
                client.ask("world.setChestItem(0,71,0,0,apple,1)"));
    }

    @Test
    void addChestItemTopsUpThenFillsBothHalvesOfADoubleChest() throws Exception {
        // Setting the LEFT and RIGHT halves directly joins them into a double chest at x 10 and
        // 11.
        onServer(() -> level().setBlockAndUpdate(new BlockPos(10, 70, 0),
                Blocks.CHEST.defaultBlockState().setValue(ChestBlock.TYPE, ChestType.LEFT)));
        onServer(() -> level().setBlockAndUpdate(new BlockPos(11, 70, 0),
                Blocks.CHEST.defaultBlockState().setValue(ChestBlock.TYPE, ChestType.RIGHT)));
        // The epic-rarity diamonds in slot 5 differ from plain diamonds by a component, so they
        // are never topped up.
        client.ask("world.setChestItem(10,70,0,5,diamond[minecraft:rarity=epic],10)");
        // Slot 9 holds 60 plain diamonds, 4 short of a full stack.
        client.ask("world.setChestItem(10,70,0,9,diamond,60)");

        // 4 tops up slot 9, 25 empty slots on the left and 27 on the right take 64 each.
        assertEquals("error:chest_full:668", client.ask("world.addChestItem(10,70,0,diamond,4000)"));
        // The 668 left over is 4000 - 4 - 25*64 - 27*64, i.e. 4000 - 4 - 1600 - 1728.
        List<String> left = onServer(() -> slots(chest(10, 70, 0)));
        assertEquals("5:10[minecraft:rarity=epic]", left.get(5));
        // Every slot but 5 now holds 64.
        assertEquals(List.of("64"), left.stream().filter(slot -> !slot.startsWith("5:")).map(slot -> slot.split(":")[1]).distinct().toList());
        assertEquals(27, left.size());
        // The right half has all 27 slots filled.
        assertEquals(27, onServer(() -> slots(chest(11, 70, 0))).size());
    }

    @Test
    void clearChestEmptiesEverySlot() throws Exception {
        client.ask("world.setBlock(20,70,0,chest)");
        client.ask("world.setChestItem(20,70,0,0,apple,3)");
        // Slot 26 is the last one, so the clear has to reach the end of the chest.
        client.ask("world.setChestItem(20,70,0,26,bread,3)");
        assertEquals("ok", client.ask("world.clearChest(20,70,0)"));
        assertEquals(List.of(), onServer(() -> slots(chest(20, 70, 0))));
    }

    @Test
    void droppedItemsAreFullStacksAtTheBlockCentre() throws Exception {
        // Both drops land at the block centre, 3,70,-4 giving 3.5,70.5,-3.5. The 100 apples split
        // into 64 and 36, while snowballs stack to 16, so 20 gives 16 and 4.
        assertEquals("ok", client.ask("world.dropItem(3,70,-4,apple,100)"));
        assertEquals("ok", client.ask("world.dropItemInAir(5,71,-4,snowball,20)"));
        // dropItem leaves gravity on and a pickup delay; dropItemInAir turns gravity off and sets
        // no delay.
        assertEquals(List.of("3.5,70.5,-3.5 64 gravity delay", "3.5,70.5,-3.5 36 gravity delay",
                "5.5,71.5,-3.5 16 floating", "5.5,71.5,-3.5 4 floating"), onServer(() -> level().getAllEntities().stream()
                .filter(ItemEntity.class::isInstance).map(ItemEntity.class::cast)
                .map(item -> position(item) + " " + item.getItem().getCount()
                        + (item.isNoGravity() ? " floating" : " gravity") + (item.hasPickUpDelay() ? " delay" : ""))
                .toList()));
    }

    @Test
    void giveItemAndClearInventoryReachOnlyTheNamedPlayers() throws Exception {
        // Each sword takes its own slot, so Alex gets slots 0 to 2, and @a then gives both players
        // 70 apples as 64 and 6.
        assertEquals("ok", client.ask("player.giveItem(Alex," + SWORD + ",3)"));
        assertEquals("ok", client.ask("player.giveItem(@a,apple,70)"));
        assertEquals(List.of("0:64", "1:6"), onServer(() -> slots(player(0).getInventory())));
        assertEquals(List.of("0:1" + COMPONENTS, "1:1" + COMPONENTS, "2:1" + COMPONENTS,
                "3:64", "4:6"), onServer(() -> slots(player(1).getInventory())));

        // Naming Steve clears only index 0, leaving Alex's five slots, while all clears everyone.
        assertEquals("ok", client.ask("player.clearInventory(Steve)"));
        assertEquals(List.of(), onServer(() -> slots(player(0).getInventory())));
        assertEquals(5, onServer(() -> slots(player(1).getInventory())).size());
        assertEquals("ok", client.ask("player.clearInventory(all)"));
        assertEquals(List.of(), onServer(() -> slots(player(1).getInventory())));
    }

    @Test
    void badItemArgumentsAreRefused() throws Exception {
        // Unknown ids, an unclosed bracket and text after a space are all refused with the raw
        // argument in the message.
        assertEquals("error:player.giveItem:Invalid item: minecraft:unobtainium", client.ask("player.giveItem(@a,minecraft:unobtainium,1)"));
        assertEquals("error:player.giveItem:Invalid item: diamond[minecraft:damage=5", client.ask("player.giveItem(@a,diamond[minecraft:damage=5,1)"));
        assertEquals("error:player.giveItem:Unexpected item suffix: diamond x", client.ask("player.giveItem(@a,diamond x,1)"));
        // Four values leave dropItem without its count.
        assertEquals("error:world.dropItem:Missing item or count", client.ask("world.dropItem(0,64,0,diamond)"));
    }

    private static Container chest(int x, int y, int z) {
        // The block entity at the spot, cast to Container.
        return (Container) level().getBlockEntity(new BlockPos(x, y, z));
    }

    private static ServerPlayer player(int index) {
        // Index in the server's player list; the tests treat 0 as Steve and 1 as Alex.
        return server.getPlayerList().getPlayers().get(index);
    }

    /** Each filled slot as "slot:count" followed by the stack's components. */
    private static List<String> slots(Container container) {
        List<String> slots = new ArrayList<>();
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            // Empty slots are skipped, so a cleared container gives an empty list; the count and
            // components are joined without a separator.
            if (!stack.isEmpty()) slots.add(slot + ":" + stack.getCount() + stack.getComponents());
        }
        return slots;
    }
}
