/*
 * Drives the mod's world commands as text through the harness client and checks two things each
 * time: the text reply, and the blocks or entities read back from the server level. Replies are
 * "ok", a result such as "copied:3x1x2", or "error:<command>:<message>". Block counts run inside
 * onServer. Steps within each test depend on their order, since pasteBlocks fails until copyBlocks
 * has run.
 */
package online.miderex.minecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class WorldBlocksTest extends ModHarness {
    @Test
    void setBlockIsReadBackByItsId() throws Exception {
        assertEquals("ok", client.ask("world.setBlock(1,64,1,minecraft:stone)"));
        assertEquals("minecraft:stone", client.ask("world.getBlockWithData(1,64,1)"));
        assertEquals("ok", client.ask("world.setBlock(1,64,1,glass)"));
        assertEquals("glass", blockAt(1, 64, 1));
        assertEquals("air", blockAt(1, 65, 1));
        // A bare id gets the minecraft namespace before lookup, as the error text for "nothing"
        // shows.
        assertEquals("error:world.setBlock:Unknown block: minecraft:nothing", client.ask("world.setBlock(1,64,1,nothing)"));
        // An uppercase id fails id parsing, which gives a different error than a well-formed id
        // that names no block.
        assertEquals("error:world.setBlock:Invalid resource id: Stone", client.ask("world.setBlock(1,64,1,Stone)"));
    }

    @Test
    void setBlocksFillsTheBoxFromEitherCornerUpToTheLimit() throws Exception {
        // Corners given high-to-low still fill 3x3x3 = 27 blocks. Counting over a 5x5x5 box, one
        // block wider on every side, shows that nothing spills out.
        assertEquals("ok", client.ask("world.setBlocks(12,66,12,10,64,10,dirt)"));
        assertEquals(27L, onServer(() -> countBlocks(9, 63, 9, 13, 67, 13, Blocks.DIRT)));

        // 33 x 32 x 32 = 33792 blocks is over the 32768 limit. The zero count that follows shows
        // the check comes before any block is placed.
        assertEquals("error:world.setBlocks:Fill is limited to 32768 blocks",
                client.ask("world.setBlocks(200,0,200,232,31,231,stone)"));
        assertEquals(0L, onServer(() -> countBlocks(200, 0, 200, 232, 31, 231, Blocks.STONE)));
        // An x span of 2^32 blocks cannot fit an int, yet the limit error is still expected, so
        // the size must not wrap to a small value.
        assertEquals("error:world.setBlocks:Fill is limited to 32768 blocks",
                client.ask("world.setBlocks(-2147483648,0,0,2147483647,0,0,stone)"));
        // 32 x 32 x 32 is exactly the limit and is accepted. The count over the 33-wide box stays
        // at 32768, so x = 232 is untouched.
        assertEquals("ok", client.ask("world.setBlocks(200,0,200,231,31,231,stone)"));
        assertEquals(32768L, onServer(() -> countBlocks(200, 0, 200, 232, 31, 231, Blocks.STONE)));
    }

    @Test
    void copiedBlocksArePastedRotatedFromTheGivenCorner() throws Exception {
        // Pasting before any copy is refused.
        assertEquals("error:world.pasteBlocks:Use the copy blocks command first", client.ask("world.pasteBlocks(0,64,0,0)"));
        // An L of four blocks, three along x and one more along z.
        client.ask("world.setBlock(20,64,20,stone)");
        client.ask("world.setBlock(21,64,20,dirt)");
        client.ask("world.setBlock(22,64,20,glass)");
        client.ask("world.setBlock(20,64,21,gold_block)");
        // The corners are again high-to-low. The size reads x by y by z: 3 by 1 by 2.
        assertEquals("copied:3x1x2", client.ask("world.copyBlocks(22,64,21,20,64,20)"));

        // This is the expected order for stone, dirt, glass and gold_block, plus the empty corner
        // of the L, which is copied and pasted as air.
        List<String> shape = List.of("stone", "dirt", "glass", "gold_block", "air");
        assertEquals("ok", client.ask("world.pasteBlocks(30,64,30,0)"));
        assertEquals(shape, List.of(blockAt(30, 64, 30), blockAt(31, 64, 30), blockAt(32, 64, 30),
                blockAt(30, 64, 31), blockAt(31, 64, 31)));
        // At 90 the x axis turns onto +z, while the pasted box still starts at the given corner.
        // Stone at offset (0,0) lands at (1,0), glass at (2,0) lands at (1,2), and gold at (0,1)
        // lands at (0,0).
        assertEquals("ok", client.ask("world.pasteBlocks(40,64,40,90)"));
        assertEquals(shape, List.of(blockAt(41, 64, 40), blockAt(41, 64, 41), blockAt(41, 64, 42),
                blockAt(40, 64, 40), blockAt(40, 64, 41)));
        // At 180 an offset (dx,dz) lands at (2-dx, 1-dz), so stone goes to (52,51).
        assertEquals("ok", client.ask("world.pasteBlocks(50,64,50,180)"));
        assertEquals(shape, List.of(blockAt(52, 64, 51), blockAt(51, 64, 51), blockAt(50, 64, 51),
                blockAt(52, 64, 50), blockAt(51, 64, 50)));
        // At 270 an offset (dx,dz) lands at (dz, 2-dx), so stone goes to (60,62) and glass to
        // (60,60).
        assertEquals("ok", client.ask("world.pasteBlocks(60,64,60,270)"));
        assertEquals(shape, List.of(blockAt(60, 64, 62), blockAt(60, 64, 61), blockAt(60, 64, 60),
                blockAt(61, 64, 62), blockAt(61, 64, 61)));

        assertEquals("error:world.pasteBlocks:Rotation must be 0, 90, 180, or 270", client.ask("world.pasteBlocks(0,64,0,45)"));
        // 0 to 32 is 33 blocks wide, one over the per-side limit.
        assertEquals("error:world.copyBlocks:Copy is limited to 32x32x32 blocks", client.ask("world.copyBlocks(0,0,0,32,0,0)"));
        assertEquals("error:world.copyBlocks:Copy is limited to 32x32x32 blocks",
                client.ask("world.copyBlocks(-2147483648,0,0,2147483647,0,0)"));
    }

    @Test
    void spawnEntityAddsAFreshEntityOfTheType() throws Exception {
        // Both the bare and the namespaced id spawn a pig, at the exact given coordinates rather
        // than at a block centre.
        assertEquals("ok", client.ask("world.spawnEntity(pig,5,70.5,-6)"));
        assertEquals("ok", client.ask("world.spawnEntity(minecraft:pig,5,70.5,-6)"));
        assertEquals(List.of("5.0,70.5,-6.0", "5.0,70.5,-6.0"), onServer(() -> level().getAllEntities().stream()
                .filter(entity -> entity.getType() == EntityType.PIG && entity instanceof Mob)
                .map(ModHarness::position).toList()));
        assertEquals("error:world.spawnEntity:Unknown entity: minecraft:unicorn", client.ask("world.spawnEntity(unicorn,0,64,0)"));
        // player is a known id that cannot be created this way, and it gives its own error.
        assertEquals("error:world.spawnEntity:Could not create entity: minecraft:player",
                client.ask("world.spawnEntity(player,0,64,0)"));
    }

    /**
     * Counts matching blocks in an inclusive box. Each use here is inside onServer.
     */
    private static long countBlocks(int x1, int y1, int z1, int x2, int y2, int z2, Block block) {
        long count = 0;
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    if (level().getBlockState(new BlockPos(x, y, z)).getBlock() == block) count++;
                }
            }
        }
        return count;
    }
}
