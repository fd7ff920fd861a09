/*
 * Tests each special warhead by firing it through /tsar detonate at a fixed centre and checking
 * its effect on blocks, entities and a pig placed 5 blocks east. The special helper builds a fresh
 * TestHost for every call, so the cases never share a world. It spawns the pig, runs an optional
 * setup, asserts that the command returns 1 and reports the detonation in chat, advances the given
 * number of ticks and then hands a Run to the check. Run holds the host and pig and offers small
 * queries over blocks and entities near the centre.
 */
package nl.fenbera.tsar.nuke;

import static org.junit.jupiter.api.Assertions.*;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import nl.fenbera.tsar.TestHost;
import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.siren.SirenBlockEntity;

import org.junit.jupiter.api.Test;

/** Each special detonated by /tsar detonate at (40, 64, 0) with a pig 5 blocks east of it. */
class SpecialEffectsTest {
    static final BlockPos C = new BlockPos(40, 64, 0);

    record Run(TestHost host, Pig pig) {
        /**
         * Whether the block at p is of type b.
         */
        boolean is(BlockPos p, Block b) { return host.level.getBlockState(p).is(b); }
        /**
         * Counts blocks of type b in a cube of side 2r + 1 centred on C.
         */
        long blocks(int r, Block b) {
            long n = 0;
            for (BlockPos p : BlockPos.betweenClosed(C.offset(-r, -r, -r), C.offset(r, r, r))) if (is(p, b)) n++;
            return n;
        }
        <T extends Entity> long count(Class<T> type, Predicate<T> f) {
            // Counts entities of the type that match f, within 80 blocks of C's centre.
            return host.level.getEntitiesOfClass(type, new AABB(Vec3.atCenterOf(C), Vec3.atCenterOf(C)).inflate(80), f).size();
        }
    }

    /**
     * Opens and closes its own host, so each special starts from an untouched world.
     */
    static void special(String id, Consumer<Run> setup, int ticks, Consumer<Run> check) {
        try (TestHost host = new TestHost()) {
            Pig pig = EntityType.PIG.create(host.level);
            // Centre of the block 5 east of C, at the surface height.
            pig.setPos(C.getX() + 5.5, 64, C.getZ() + 0.5);
            host.level.addFreshEntity(pig);
            Run run = new Run(host, pig);
            setup.accept(run);
            // A result of 1 means the command ran and succeeded for this id.
            assertEquals(1, host.run("/tsar detonate " + id + " 40 64 0"));
            assertTrue(host.chat().contains(" detonated at 40, 64, 0"), id);
            host.tick(ticks);
            check.accept(run);
        }
    }

    /**
     * Variant with no setup step.
     */
    static void special(String id, int ticks, Consumer<Run> check) {
        special(id, r -> {}, ticks, check);
    }

    @Test
    void blastSpecials() {
        special("condensed", 0, r -> assertTrue(r.is(C.below(), Blocks.AIR) && r.pig.isDeadOrDying()));
        // Exactly 160 arrows within 80 blocks.
        special("shrapnel", 0, r -> assertEquals(160, r.count(Arrow.class, a -> true)));
        special("repulsive", 0, r -> assertTrue(r.pig.getDeltaMovement().x > 2));
        // Attractive pulls the pig west, toward the centre, and leaves the block below intact.
        special("attractive", 1, r -> assertTrue(r.pig.getDeltaMovement().x < 0 && !r.is(C.below(), Blocks.AIR)));
        special("thermobaric", 21, r -> assertTrue(r.pig.isDeadOrDying() && r.is(C.below(), Blocks.AIR)));
        // The 61-block cube holds 226981 positions. More than 226981 / 2 + 40 = 113530 of them
        // must be air.
        special("fragmentation", 26, r -> assertTrue(r.blocks(30, Blocks.AIR) > 61 * 61 * 61 / 2 + 40));
        // Breaching clears a shaft 45 blocks deep at the centre, but not 5 blocks east at that
        // depth.
        special("breaching", 2, r -> assertTrue(r.is(C.below(45), Blocks.AIR) && !r.is(C.offset(5, -45, 0), Blocks.AIR)));
        // Antimatter reaches 39 blocks down but not 41.
        special("antimatter", 10, r -> assertTrue(r.is(C.below(39), Blocks.AIR) && !r.is(C.below(41), Blocks.AIR) && r.pig.isDeadOrDying()));
        special("redmatter", 40, r -> assertTrue(r.is(C.below(), Blocks.AIR) && r.pig.getDeltaMovement().x < 0));
        // More than 30 falling blocks above y 80.
        special("anvil", 0, r -> assertTrue(r.count(FallingBlockEntity.class, f -> f.getY() > 80) > 30));
        special("antigravitational", 1, r -> assertTrue(r.count(FallingBlockEntity.class, f -> f.getDeltaMovement().y > 0) > 100
                && r.pig.hasEffect(MobEffects.LEVITATION)));
    }

    @Test
    void cloudAndStatusSpecials() {
        special("debilitation", 0, r -> assertTrue(r.count(AreaEffectCloud.class, c -> true) == 1
                && r.pig.hasEffect(MobEffects.BLINDNESS) && r.pig.hasEffect(MobEffects.WEAKNESS)));
        special("chemical", 0, r -> assertTrue(r.count(AreaEffectCloud.class, c -> true) == 1 && r.pig.hasEffect(MobEffects.POISON)));
        // The setup adds a villager 4.5 blocks west, so that both a villager and the pig are in
        // range.
        special("contagious", r -> {
            Villager v = EntityType.VILLAGER.create(r.host.level);
            v.setPos(C.getX() - 4.5, 64, C.getZ());
            r.host.level.addFreshEntity(v);
        }, 0, r -> assertTrue(r.count(Entity.class, e -> e.getType() == EntityType.ZOMBIE_VILLAGER) == 1
                && r.count(Entity.class, e -> e.getType() == EntityType.ZOMBIFIED_PIGLIN) == 1 && r.pig.isRemoved()));
        special("incendiary", 1, r -> assertTrue(r.blocks(18, Blocks.FIRE) > 20 && r.pig.getRemainingFireTicks() > 0));
        // Glass 20 blocks toward positive z must shatter within 6 ticks.
        special("sonic", r -> r.host.level.setBlock(C.offset(0, 0, 20), Blocks.GLASS.defaultBlockState(), 3), 6,
                r -> assertTrue(r.is(C.offset(0, 0, 20), Blocks.AIR) && r.pig.hasEffect(MobEffects.DARKNESS)));
        special("exothermic", 3, r -> assertTrue(r.is(C.below(5), Blocks.LAVA) && r.blocks(14, Blocks.MAGMA_BLOCK) > 0
                && r.pig.getRemainingFireTicks() > 0));
        special("endothermic", 3, r -> assertTrue(r.is(C.offset(8, -1, 0), Blocks.SNOW_BLOCK) && r.blocks(20, Blocks.SNOW) > 0
                && r.pig.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)));
        // Ender moves the pig more than 100 blocks from the centre.
        special("ender", 0, r -> assertTrue(r.pig.position().distanceTo(Vec3.atCenterOf(C)) > 100));
    }

    @Test
    void empSilencesSystemsAndTellsPlayers() {
        special("emp", r -> {
            BlockPos s = C.offset(0, 0, 10);
            // Uses whichever siren the registry's map yields first and puts it into manual mode.
            r.host.level.setBlock(s, ModRegistry.SIRENS.values().iterator().next().get().defaultBlockState(), 3);
            ((SirenBlockEntity) r.host.level.getBlockEntity(s)).setManual(true);
        }, 0, r -> {
            // One system knocked out (the siren) and no missiles down.
            assertTrue(r.host.chat().contains("⚡ EMP: 0 missile(s) down, 1 system(s) knocked out"), r.host.chat());
            // The EMP clears the siren's manual flag.
            assertFalse(((SirenBlockEntity) r.host.level.getBlockEntity(C.offset(0, 0, 10))).manual());
        });
    }
}
