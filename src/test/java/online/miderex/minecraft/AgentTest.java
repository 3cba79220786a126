/*
 * Drives the agent commands over the shared client and checks the result by reading entities and
 * blocks on the server thread. A stone floor at y 63 is laid once before any test, so agents
 * summoned at y 64 stand on ground. All tests share one server and one agent. Summoning again
 * still leaves exactly one agent, which the helpers at the end find by its custom name. A summon
 * also brings back the chicken skin and leaves the agent facing +z, as the stepping, jumping and
 * attack traces show.
 */
package online.miderex.minecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.projectile.LlamaSpit;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.entity.projectile.hurtingprojectile.DragonFireball;
import net.minecraft.world.entity.projectile.hurtingprojectile.LargeFireball;
import net.minecraft.world.entity.projectile.hurtingprojectile.SmallFireball;
import net.minecraft.world.entity.projectile.hurtingprojectile.WitherSkull;
import net.minecraft.world.entity.projectile.throwableitemprojectile.Snowball;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AgentTest extends ModHarness {
    @BeforeAll
    static void buildFloor() throws Exception {
        // The floor spans -10..10 in x and z at y 63, under every summon spot used below.
        client.ask("world.setBlocks(-10,63,-10,10,63,10,stone)");
    }

    @Test
    @Order(1)
    void agentCommandsNeedASummonFirst() throws Exception {
        // Before the first summon each agent command answers error:<command>:<message> instead of
        // acting.
        assertEquals("error:agent.getPos:Use the summon agent block first", client.ask("agent.getPos()"));
        assertEquals("error:agent.stepForward:Use the summon agent block first", client.ask("agent.stepForward()"));
    }

    @Test
    void summonPlacesOneKeptChickenThatSetPosMoves() throws Exception {
        // The second summon at the same spot must not add a second agent; the block 2,64,3 becomes
        // the entity position 2.5,64.0,3.5, centred in x and z.
        assertEquals("ok", client.ask("agent.summon(2,64,3)"));
        assertEquals("ok", client.ask("agent.summon(2,64,3)"));
        List<Entity> agents = onServer(AgentTest::agents);
        assertEquals(1, agents.size());
        Mob chicken = (Mob) agents.get(0);
        assertSame(EntityType.CHICKEN, chicken.getType());
        assertEquals("2.5,64.0,3.5", position(chicken));
        // The agent is held still, cannot be hurt and is kept from despawning.
        assertTrue(chicken.isNoAi() && chicken.isInvulnerable() && chicken.isPersistenceRequired());
        // getPos answers whole block numbers, so 2.5,64.0,3.5 reads back as 2,64,3.
        assertEquals("2,64,3", client.ask("agent.getPos()"));
        assertEquals("ok", client.ask("agent.setPos(4,64,-5)"));
        assertEquals("4,64,-5", client.ask("agent.getPos()"));
    }

    @Test
    void rotateSetsTheYaw() throws Exception {
        client.ask("agent.summon(0,64,0)");
        String yaws = "";
        // north, east, south and west set the yaw outright, while left, right and back turn from
        // the current yaw: north 180, left 180-90=90, left 0, right 0+90=90, back 90+180=270, east
        // 270, south 0, west 90.
        for (String facing : List.of("north", "left", "left", "right", "back", "east", "south", "west")) {
            client.ask("agent.rotate(" + facing + ")");
            // The yaw is read on the server thread after each rotate, and each value is followed
            // by a space, so the expected string ends with one.
            yaws += onServer(() -> agent().getYRot()) + " ";
        }
        assertEquals("180.0 90.0 0.0 90.0 270.0 270.0 0.0 90.0 ", yaws);
        assertEquals("error:agent.rotate:Unknown facing: up", client.ask("agent.rotate(up)"));
    }

    @Test
    void moveShiftsByTheVector() throws Exception {
        client.ask("agent.summon(0,64,0)");
        // move adds the vector to the centred position: 0.5,64,0.5 plus 1,0.5,-2 gives
        // 1.5,64.5,-1.5.
        assertEquals("ok", client.ask("agent.move(1,0.5,-2)"));
        assertEquals("1.5,64.5,-1.5", onServer(() -> position(agent())));
    }

    @Test
    void stepForwardMovesOnlyWhereTheAgentFits() throws Exception {
        client.ask("agent.summon(-5,64,0)");
        // Stone at head height two blocks ahead leaves the first step free, from z 0.5 to 1.5, but
        // the agent would not fit on the next one, so the second call still answers ok and the
        // position stays put.
        client.ask("world.setBlock(-5,65,2,stone)");
        assertEquals("ok", client.ask("agent.stepForward()"));
        assertEquals("-4.5,64.0,1.5", onServer(() -> position(agent())));
        assertEquals("ok", client.ask("agent.stepForward()"));
        assertEquals("-4.5,64.0,1.5", onServer(() -> position(agent())));
    }

    @Test
    void jumpForwardLandsOnAStepOrFallsBack() throws Exception {
        // A block directly ahead at 5,64,-4 is a step the jump lands on, ending at y 65 and z
        // -3.5.
        client.ask("agent.summon(5,64,-5)");
        client.ask("world.setBlock(5,64,-4,stone)");
        assertEquals("ok", client.ask("agent.jumpForward()"));
        // The jump is not finished when the answer comes, so the test waits before reading the
        // position.
        Thread.sleep(1000);
        assertEquals("5.5,65.0,-3.5", onServer(() -> position(agent())));

        // A three-high wall at z -3 from y 65 to 67 blocks the next jump, and the agent ends where
        // it took off.
        client.ask("world.setBlocks(5,65,-3,5,67,-3,stone)");
        client.ask("agent.jumpForward()");
        Thread.sleep(1000);
        assertEquals("5.5,65.0,-3.5", onServer(() -> position(agent())));
    }

    @Test
    void setSkinReplacesTheAgentInPlace() throws Exception {
        client.ask("agent.summon(-3,64,-3)");
        client.ask("agent.rotate(east)");
        // The new blaze keeps the old position and the east yaw of 270, and as a blaze it floats
        // with gravity off.
        assertEquals("ok", client.ask("agent.setSkin(blaze)"));
        List<Entity> agents = onServer(AgentTest::agents);
        assertEquals(1, agents.size());
        assertSame(EntityType.BLAZE, agents.get(0).getType());
        assertEquals("-2.5,64.0,-2.5 270.0 true", position(agents.get(0)) + " " + agents.get(0).getYRot() + " " + agents.get(0).isNoGravity());
        // The namespaced form is accepted as well, and a pig falls again.
        client.ask("agent.setSkin(minecraft:pig)");
        assertEquals(false, onServer(() -> agent().isNoGravity()));
        // A bare name gets the minecraft: namespace before it is looked up, as the error text
        // shows, and the failed change leaves the agent where it was.
        assertEquals("error:agent.setSkin:Unknown agent skin: minecraft:unicorn", client.ask("agent.setSkin(unicorn)"));
        assertEquals("-3,64,-3", client.ask("agent.getPos()"));
    }

    @Test
    void attackShootsTheSkinsProjectileForward() throws Exception {
        Map<String, Class<?>> projectiles = Map.of("skeleton", Arrow.class, "stray", Arrow.class,
                "pillager", Arrow.class, "illusioner", Arrow.class, "snow_golem", Snowball.class,
                "blaze", SmallFireball.class, "ghast", LargeFireball.class, "ender_dragon", DragonFireball.class,
                "wither", WitherSkull.class, "llama", LlamaSpit.class);
        // Arrows fly at 2.0, snowballs at 1.6 and llama spit at 1.5; any other projectile class is
        // expected at 1.1.
        Map<Class<?>, Double> speeds = Map.of(Arrow.class, 2.0, Snowball.class, 1.6, LlamaSpit.class, 1.5);
        for (Map.Entry<String, Class<?>> kind : projectiles.entrySet()) {
            // Map.of gives no fixed order, so each skin starts from a fresh summon at 0,64,-8,
            // which faces +z.
            client.ask("agent.summon(0,64,-8)");
            client.ask("agent.setSkin(" + kind.getKey() + ")");
            assertEquals("ok", client.ask("agent.useAbility(attack)"), kind.getKey());
            // Matching on the current agent as owner leaves out projectiles from earlier rounds,
            // which were shot by agents that setSkin has since replaced.
            Projectile shot = onServer(() -> (Projectile) level().getAllEntities().stream()
                    .filter(entity -> entity instanceof Projectile projectile && projectile.getOwner() == agent())
                    .findFirst().orElseThrow());
            assertSame(kind.getValue(), shot.getClass());
            // The shot flies straight along +z: the x and y velocity must both be zero.
            assertEquals(0.0, Math.abs(shot.getDeltaMovement().x) + Math.abs(shot.getDeltaMovement().y), 1.0E-9);
            assertEquals(speeds.getOrDefault(shot.getClass(), 1.1), shot.getDeltaMovement().z, 1.0E-6, kind.getKey());
            // The projectile starts at least 0.8 ahead of the agent's z of -7.5, so at -6.7 or
            // beyond, and centred at x 0.5.
            assertTrue(shot.getZ() >= -7.5 + 0.8 && shot.getX() == 0.5, kind.getKey());
        }
        // A summon brings back the chicken, which has no attack.
        client.ask("agent.summon(0,64,-8)");
        assertEquals("error:agent.useAbility:This agent has no supported special attack: minecraft:chicken",
                client.ask("agent.useAbility(attack)"));
        client.ask("agent.setSkin(skeleton)");
        // A named attack such as attack_blaze needs the matching skin.
        assertEquals("error:agent.useAbility:This attack requires a minecraft:blaze agent", client.ask("agent.useAbility(attack_blaze)"));
    }

    @Test
    void endermanTakesTheFirstCarryableBlockInFrontAndPlacesIt() throws Exception {
        // The enderman at 8,64,7 faces the column at z 8: gold at y 64, dirt at y 65 and the stone
        // floor at y 63.
        client.ask("agent.summon(8,64,7)");
        client.ask("agent.setSkin(enderman)");
        client.ask("world.setBlock(8,64,8,gold_block)");
        client.ask("world.setBlock(8,65,8,dirt)");
        // Of the three, the block at foot level is taken first.
        assertEquals("ok", client.ask("agent.useAbility(take_block)"));
        assertEquals("air", blockAt(8, 64, 8));
        assertEquals("ok", client.ask("agent.useAbility(place_block)"));
        assertEquals("gold_block", blockAt(8, 64, 8));

        // Bedrock is not carryable, so the next take skips y 64 and removes the dirt at y 65.
        client.ask("world.setBlock(8,64,8,bedrock)");
        client.ask("agent.useAbility(take_block)");
        assertEquals("air", blockAt(8, 65, 8));
        // The skin is set again, so a new enderman replaces the one holding the dirt before the
        // next take.
        client.ask("agent.setSkin(enderman)");
        client.ask("world.setBlock(8,65,8,chest)");
        // With a chest at y 65 and bedrock at y 64, neither is taken, and the take falls through
        // to the floor stone at y 63.
        assertEquals("ok", client.ask("agent.useAbility(take_block)"));
        assertEquals("air", blockAt(8, 63, 8));
        assertSame(Blocks.STONE, onServer(() -> ((EnderMan) agent()).getCarriedBlock().getBlock()));
    }

    /**
     * Must run on the server thread, as the callers do through onServer; an agent is any entity
     * whose custom name reads MIDEREX Agent.
     */
    private static List<Entity> agents() {
        return level().getAllEntities().stream()
                .filter(entity -> entity.getCustomName() != null && entity.getCustomName().getString().equals("MIDEREX Agent"))
                .toList();
    }

    /**
     * The first agent found; with none, get(0) throws IndexOutOfBoundsException.
     */
    private static Entity agent() {
        return agents().get(0);
    }
}
