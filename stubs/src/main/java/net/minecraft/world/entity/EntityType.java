// Stand-in for the host's EntityType (Minecraft), which no registry here serves: a short list of
// vanilla kinds with their sizes and how a command makes one.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.equine.Llama;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.projectile.LlamaSpit;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.entity.projectile.hurtingprojectile.DragonFireball;
import net.minecraft.world.entity.projectile.hurtingprojectile.LargeFireball;
import net.minecraft.world.entity.projectile.hurtingprojectile.SmallFireball;
import net.minecraft.world.entity.projectile.hurtingprojectile.WitherSkull;
import net.minecraft.world.entity.projectile.throwableitemprojectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class EntityType<T extends Entity> {
    public static final EntityType<ServerPlayer> PLAYER = new EntityType<>(0.6F, 1.8F, null);
    /**
     * Most kinds here make a plain Mob; Minecraft's create gives the kind's own class, such as a
     * Pig for PIG.
     */
    public static final EntityType<Mob> BAT = new EntityType<>(0.5F, 0.9F, Mob::new);
    public static final EntityType<Mob> BLAZE = new EntityType<>(0.6F, 1.8F, Mob::new);
    public static final EntityType<Mob> CHICKEN = new EntityType<>(0.4F, 0.7F, Mob::new);
    public static final EntityType<Mob> ENDER_DRAGON = new EntityType<>(16.0F, 8.0F, Mob::new);
    public static final EntityType<EnderMan> ENDERMAN = new EntityType<>(0.6F, 2.9F, EnderMan::new);
    public static final EntityType<Mob> GHAST = new EntityType<>(4.0F, 4.0F, Mob::new);
    public static final EntityType<Mob> ILLUSIONER = new EntityType<>(0.6F, 1.95F, Mob::new);
    public static final EntityType<Llama> LLAMA = new EntityType<>(0.9F, 1.87F, Llama::new);
    public static final EntityType<Mob> PIG = new EntityType<>(0.9F, 0.9F, Mob::new);
    public static final EntityType<Mob> PILLAGER = new EntityType<>(0.6F, 1.95F, Mob::new);
    public static final EntityType<Mob> SKELETON = new EntityType<>(0.6F, 1.99F, Mob::new);
    public static final EntityType<Mob> SNOW_GOLEM = new EntityType<>(0.7F, 1.9F, Mob::new);
    public static final EntityType<Mob> STRAY = new EntityType<>(0.6F, 1.99F, Mob::new);
    public static final EntityType<Mob> WITHER = new EntityType<>(0.9F, 3.5F, Mob::new);
    public static final EntityType<Mob> ZOMBIE = new EntityType<>(0.6F, 1.95F, Mob::new);
    public static final EntityType<Arrow> ARROW =
            new EntityType<>(0.5F, 0.5F, (type, level) -> new Arrow(level, null, ItemStack.EMPTY, null));
    public static final EntityType<DragonFireball> DRAGON_FIREBALL =
            new EntityType<>(1.0F, 1.0F, (type, level) -> new DragonFireball(level, null, Vec3.ZERO));
    public static final EntityType<LargeFireball> FIREBALL =
            new EntityType<>(1.0F, 1.0F, (type, level) -> new LargeFireball(level, null, Vec3.ZERO, 1));
    public static final EntityType<ItemEntity> ITEM =
            new EntityType<>(0.25F, 0.25F, (type, level) -> new ItemEntity(level, 0.0D, 0.0D, 0.0D, ItemStack.EMPTY));
    public static final EntityType<LlamaSpit> LLAMA_SPIT =
            new EntityType<>(0.25F, 0.25F, (type, level) -> new LlamaSpit(level, null));
    public static final EntityType<SmallFireball> SMALL_FIREBALL =
            new EntityType<>(0.3125F, 0.3125F, (type, level) -> new SmallFireball(level, null, Vec3.ZERO));
    public static final EntityType<Snowball> SNOWBALL =
            new EntityType<>(0.25F, 0.25F, (type, level) -> new Snowball(level, null, ItemStack.EMPTY));
    public static final EntityType<WitherSkull> WITHER_SKULL =
            new EntityType<>(0.3125F, 0.3125F, (type, level) -> new WitherSkull(level, null, Vec3.ZERO));

    final float width;
    final float height;
    private final BiFunction<EntityType<T>, ServerLevel, T> factory;

    private EntityType(float width, float height, BiFunction<EntityType<T>, ServerLevel, T> factory) {
        this.width = width;
        this.height = height;
        this.factory = factory;
    }

    /** A fresh entity of this kind, or null for a kind that a command can't make. */
    public T create(ServerLevel level, EntitySpawnReason reason) {
        // This stub does not check whether the kind's feature flags are enabled in the level;
        // Minecraft returns null when they are not.
        return factory == null ? null : factory.apply(this, level);
    }
}
