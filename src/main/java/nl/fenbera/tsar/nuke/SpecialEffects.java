/*
 * Maps each special warhead id to a blast radius and a description, and turns a detonation at a
 * point into that warhead's effect. detonate picks a branch by id. Some branches act at once
 * through vanilla explosions, arrows, falling blocks, area clouds and entity motion. Others queue
 * work with NukeManager, either as a ShapeJob that rewrites blocks in a sphere or as an EffectJob
 * whose tick() keeps running until it returns true. The helpers entities and living gather targets
 * inside a true spherical radius, push and pull move them, cloud spawns lingering effects, and emp
 * and redMatter hold the two largest effects.
 */
package nl.fenbera.tsar.nuke;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import nl.fenbera.tsar.block.LaunchPadBlockEntity;
import nl.fenbera.tsar.block.RadarBlockEntity;
import nl.fenbera.tsar.entity.FlightManager;
import nl.fenbera.tsar.registry.ModSounds;
import nl.fenbera.tsar.siren.SirenBlockEntity;
import nl.fenbera.tsar.warhead.Warhead;

/** All special warhead effects. */
public final class SpecialEffects {

    /**
     * Per-warhead data: radius sets the reach of detonate's branch and the size of any ShapeJob
     * sphere it queues, and info is the text that info(Warhead) returns.
     */
    public record Spec(int radius, String info) {}

    /**
     * Map.ofEntries builds an immutable map and throws on duplicate keys when the class loads, so
     * every id here is unique. These keys match the case labels in detonate, and isSpecial rejects
     * any id that is missing here.
     */
    public static final Map<String, Spec> SPECS = Map.ofEntries(
            Map.entry("condensed", new Spec(6, "A very strong conventional charge")),
            Map.entry("shrapnel", new Spec(14, "Bursts into a hail of steel darts")),
            Map.entry("incendiary", new Spec(18, "Sets everything around it on fire")),
            Map.entry("debilitation", new Spec(20, "Nausea, blindness and weakness for everyone nearby")),
            Map.entry("chemical", new Spec(22, "Leaves a lingering cloud of poison gas")),
            Map.entry("anvil", new Spec(14, "Drops a rain of anvils on the target")),
            Map.entry("repulsive", new Spec(26, "Blows everything away from the impact")),
            Map.entry("attractive", new Spec(26, "Pulls everything in, then pops")),
            Map.entry("fragmentation", new Spec(30, "Scatters a carpet of bomblets over the area")),
            Map.entry("contagious", new Spec(24, "A plague cloud: withers the living, turns villagers into zombies")),
            Map.entry("sonic", new Spec(36, "A shock wave that shatters glass, leaves and ice and deafens")),
            Map.entry("breaching", new Spec(3, "Bunker buster: bores a shaft 48 blocks straight down")),
            Map.entry("thermobaric", new Spec(22, "Fuel-air bomb: sucks in, then a huge fireball")),
            Map.entry("emp", new Spec(160, "Knocks missiles out of the sky, blinds radars, stops launches and sirens")),
            Map.entry("exothermic", new Spec(14, "Melts the ground into magma and lava")),
            Map.entry("endothermic", new Spec(20, "Flash-freezes the area: ice, snow and frozen enemies")),
            Map.entry("antigravitational", new Spec(11, "Throws the ground and everything on it into the sky")),
            Map.entry("ender", new Spec(26, "Teleports every creature nearby somewhere far away")),
            Map.entry("antimatter", new Spec(40, "Annihilates a perfect sphere - nothing is left")),
            Map.entry("redmatter", new Spec(26, "Opens a black hole that eats everything for a minute")));

    /**
     * A warhead is special only when it is non-null, its origin equals "Special" exactly
     * (case-sensitive, and null-safe because the literal is the receiver), and its id has a Spec
     * entry.
     */
    public static boolean isSpecial(Warhead w) {
        return w != null && "Special".equals(w.origin()) && SPECS.containsKey(w.id());
    }

    /**
     * Ids without a Spec fall back to radius 4, which is also the radius detonate uses for its
     * default branch; w must be non-null because w.id() is called directly.
     */
    public static int radius(Warhead w) {
        Spec s = SPECS.get(w.id());
        return s == null ? 4 : s.radius();
    }

    /**
     * Returns an empty string rather than null for ids without a Spec.
     */
    public static String info(Warhead w) {
        Spec s = SPECS.get(w.id());
        return s == null ? "" : s.info();
    }

    /**
     * r comes from radius(w), and c is the block containing the impact point, used as the centre
     * for block jobs and sounds. The switch matches the exact id string, and any id without a case
     * gets a plain power-4 TNT explosion.
     */
    public static void detonate(ServerLevel level, Vec3 at, Warhead w) {
        int r = radius(w);
        BlockPos c = BlockPos.containing(at);
        // One RandomSource is shared by the immediate code and by every lambda and job created
        // below, so later ticks keep drawing from the level's generator.
        RandomSource rnd = level.getRandom();

        switch (w.id()) {
            // Ignores r entirely: a single power-7, block-breaking explosion without fire.
            case "condensed" -> level.explode(null, at.x, at.y, at.z, 7f, false, Level.ExplosionInteraction.TNT);

            case "shrapnel" -> {
                level.explode(null, at.x, at.y, at.z, 3f, false, Level.ExplosionInteraction.TNT);
                // Fires 160 arrows from one block above the impact. The Gaussian x and z give a
                // random heading, while y is forced to |gaussian| * 0.6 + 0.05 before normalising,
                // so every dart flies level or upward and the spread is flattened toward the
                // horizon. The final speed is 2.2 to 3.2 blocks per tick.
                for (int i = 0; i < 160; i++) {
                    Vec3 d = new Vec3(rnd.nextGaussian(), Math.abs(rnd.nextGaussian()) * 0.6 + 0.05,
                            rnd.nextGaussian()).normalize();
                    Arrow a = new Arrow(level, at.x, at.y + 1, at.z, new ItemStack(Items.ARROW), null);
                    // Darts can't be picked up, deal base damage 7 and have no owner.
                    a.pickup = AbstractArrow.Pickup.DISALLOWED;
                    a.setBaseDamage(7);
                    a.setDeltaMovement(d.scale(2.2 + rnd.nextDouble()));
                    level.addFreshEntity(a);
                }
            }
            case "incendiary" -> {
                level.explode(null, at.x, at.y, at.z, 3f, true, Level.ExplosionInteraction.TNT);
                // Fire goes only into air cells whose block below has a sturdy top face. The
                // chance falls linearly with frac: 0.55 at frac 0 and 0.25 at frac 1. Every other
                // cell returns null.
                NukeManager.addBlockJob(ShapeJob.sphere(level, c, r, (pos, cur, frac) ->
                        cur.isAir() && rnd.nextFloat() < 0.55f - frac * 0.3f
                                && level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)
                                ? BaseFireBlock.getState(level, pos) : null));
                // Every living entity within r burns for 12 seconds, whether or not fire blocks
                // land near it.
                for (LivingEntity e : living(level, at, r)) e.igniteForSeconds(12);
            }
            case "debilitation" -> {
                // ExplosionInteraction.NONE keeps this small blast from breaking blocks.
                level.explode(null, at.x, at.y, at.z, 2f, false, Level.ExplosionInteraction.NONE);
                // The cloud lasts 600 ticks. Amplifiers are zero-based, so 2 means level III.
                cloud(level, at, r, 600, new MobEffectInstance(MobEffects.CONFUSION, 300, 1),
                        new MobEffectInstance(MobEffects.BLINDNESS, 200, 0),
                        new MobEffectInstance(MobEffects.WEAKNESS, 400, 2),
                        new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 400, 2));
            }
            case "chemical" -> {
                level.explode(null, at.x, at.y, at.z, 2f, false, Level.ExplosionInteraction.NONE);
                // Same pattern as debilitation, but with a 1200-tick cloud carrying poison, wither
                // and hunger.
                cloud(level, at, r, 1200, new MobEffectInstance(MobEffects.POISON, 300, 2),
                        new MobEffectInstance(MobEffects.WITHER, 160, 1),
                        new MobEffectInstance(MobEffects.HUNGER, 600, 2));
            }
            case "anvil" -> {
                level.explode(null, at.x, at.y, at.z, 2f, false, Level.ExplosionInteraction.NONE);
                // 70 attempts. The angle is uniform and d = sqrt(u) * r, which spreads points
                // evenly over the disc area instead of bunching them at the centre; for example, u
                // = 0.25 gives d = r/2. Spawn height is 25 to 44 blocks above the impact.
                for (int i = 0; i < 70; i++) {
                    double a = rnd.nextDouble() * Math.PI * 2, d = Math.sqrt(rnd.nextDouble()) * r;
                    BlockPos p = BlockPos.containing(at.x + Math.cos(a) * d, at.y + 25 + rnd.nextInt(20),
                            at.z + Math.sin(a) * d);
                    // Only air cells spawn an anvil, so attempts that land inside terrain produce
                    // nothing and fewer than 70 may fall.
                    if (level.getBlockState(p).isAir()) {
                        FallingBlockEntity fb = FallingBlockEntity.fall(level, p, Blocks.ANVIL.defaultBlockState());
                        // Anvils hurt entities they land on, scaled by fall distance with a cap of
                        // 60, and dropItem false means a broken anvil leaves no item.
                        fb.setHurtsEntities(3f, 60);
                        fb.dropItem = false;
                    }
                }
            }
            case "repulsive" -> {
                level.explode(null, at.x, at.y, at.z, 3f, false, Level.ExplosionInteraction.TNT);
                // Speed falls linearly with distance, from 5.1 at the centre to 0.6 at the rim.
                // For example, an entity 13 blocks out with r 26 gets 4.5 * 0.5 + 0.6 = 2.85, plus
                // the fixed 0.8 lift.
                for (Entity e : entities(level, at, r)) {
                    push(e, at, 4.5 * (1 - e.position().distanceTo(at) / r) + 0.6, 0.8);
                }
            }
            case "attractive" -> {
                // Pulls everything within r inward at 0.35 per tick for 50 ticks; the power-4
                // explosion then runs inside the final tick.
                pull(level, at, r, 50, 0.35,
                        () -> level.explode(null, at.x, at.y, at.z, 4f, false, Level.ExplosionInteraction.TNT));
            }
            // An EffectJob with its own counter t. Each tick() drops up to two bomblets, so the 50
            // blasts are spread over 25 ticks.
            case "fragmentation" -> NukeManager.addEffectJob(new NukeManager.EffectJob() {
                int t;

                @Override
                public boolean tick() {
                    // The loop stops as soon as t reaches 50, even partway through a tick. Points
                    // use the same area-uniform disc sampling as the anvil case, and y comes from
                    // the MOTION_BLOCKING heightmap so each blast lands on the surface.
                    for (int i = 0; i < 2 && t < 50; i++, t++) {
                        double a = rnd.nextDouble() * Math.PI * 2, d = Math.sqrt(rnd.nextDouble()) * r;
                        double x = at.x + Math.cos(a) * d, z = at.z + Math.sin(a) * d;
                        double y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x),
                                (int) Math.floor(z));
                        level.explode(null, x, y, z, 2.6f, false, Level.ExplosionInteraction.TNT);
                    }
                    // Returns true on the tick that fires the 50th bomblet.
                    return t >= 50;
                }
            });
            case "contagious" -> {
                level.explode(null, at.x, at.y, at.z, 2f, false, Level.ExplosionInteraction.NONE);
                // An 1800-tick cloud; its effects are also applied at once to entities in range by
                // cloud().
                cloud(level, at, r, 1800, new MobEffectInstance(MobEffects.WITHER, 200, 1),
                        new MobEffectInstance(MobEffects.HUNGER, 900, 1),
                        new MobEffectInstance(MobEffects.WEAKNESS, 900, 1));
                // Only entities already within r at detonation are converted: villagers become
                // zombie villagers and pigs become zombified piglins.
                for (LivingEntity e : living(level, at, r)) {
                    if (e instanceof Villager v) {
                        v.convertTo(EntityType.ZOMBIE_VILLAGER, true);
                    } else if (e instanceof Pig p) {
                        p.convertTo(EntityType.ZOMBIFIED_PIGLIN, true);
                    }
                }
            }
            case "sonic" -> {
                level.playSound(null, c, ModSounds.BLAST_NEAR.get(),
                        SoundSource.BLOCKS, 8f, 1.6f);
                // Removes only fragile blocks: those with the glass sound type, leaves, ice, or a
                // hardness from 0 to 0.35 inclusive. Air and any cell holding fluid return null.
                // Because && binds tighter than ||, the hardness range is a single term, and
                // negative (unbreakable) hardness never qualifies.
                NukeManager.addBlockJob(ShapeJob.sphere(level, c, r, (pos, cur, frac) -> {
                    if (cur.isAir() || !cur.getFluidState().isEmpty()) return null;
                    boolean fragile = cur.getSoundType() == SoundType.GLASS || cur.is(BlockTags.LEAVES)
                            || cur.is(BlockTags.ICE) || cur.getDestroySpeed(level, pos) >= 0
                            && cur.getDestroySpeed(level, pos) <= 0.35f;
                    return fragile ? Blocks.AIR.defaultBlockState() : null;
                }));
                // Damage falls from 16 at the centre to 2 at the rim (14k + 2). k never drops
                // below 0 because living() only returns entities within r.
                for (LivingEntity e : living(level, at, r)) {
                    double k = 1 - e.position().distanceTo(at) / r;
                    e.hurt(level.damageSources().explosion(null, null), (float) (14 * k + 2));
                    e.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 240, 0));
                    e.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 240, 0));
                    push(e, at, 1.5 * k, 0.3);
                }
            }
            case "breaching" -> {
                level.explode(null, at.x, at.y, at.z, 3f, false, Level.ExplosionInteraction.TNT);
                // A ShapeJob with a custom shape function that ignores dy and returns the
                // horizontal distance divided by 3.2, or -1 when outside. This gives a vertical
                // cylinder of radius 3.2, and the 48 argument matches the 48-block depth named in
                // the Spec text. Every non-air block with non-negative hardness becomes air, so
                // unbreakable blocks such as bedrock remain.
                NukeManager.addBlockJob(new ShapeJob(level, c, 3, 48, 2, 3,
                        (dx, dy, dz) -> {
                            double d = Math.sqrt(dx * dx + dz * dz) / 3.2;
                            return d <= 1 ? d : -1;
                        },
                        (pos, cur, frac) -> cur.isAir() || cur.getDestroySpeed(level, pos) < 0
                                ? null : Blocks.AIR.defaultBlockState()));
            }
            // 20 ticks of 0.25 pull, then a power-16 fiery explosion. The follow-up reaches 1.4r
            // (30.8 blocks at r 22), igniting targets for 10 seconds and dealing up to 30 damage,
            // which falls linearly to 0 at that edge.
            case "thermobaric" -> pull(level, at, r, 20, 0.25, () -> {
                level.explode(null, at.x, at.y, at.z, 16f, true, Level.ExplosionInteraction.TNT);
                for (LivingEntity e : living(level, at, r * 1.4)) {
                    e.igniteForSeconds(10);
                    e.hurt(level.damageSources().explosion(null, null),
                            (float) (30 * (1 - e.position().distanceTo(at) / (r * 1.4))));
                }
            });
            case "emp" -> emp(level, at, r);
            case "exothermic" -> {
                level.explode(null, at.x, at.y, at.z, 3f, true, Level.ExplosionInteraction.TNT);
                // Cells with negative hardness or a block entity are untouched, and any
                // water-holding cell becomes air. Air is handled before the zones: only beyond
                // frac 0.7 can it catch fire (40%, on solid ground). The core (frac < 0.45) turns
                // non-air blocks to lava at or below the centre's y and to air above it, so lava
                // only replaces former blocks. The middle shell turns solid blocks to magma and
                // everything else to air. Beyond 0.8, leaves and logs vanish and solid blocks
                // become basalt 30% of the time.
                NukeManager.addBlockJob(ShapeJob.sphere(level, c, r, (pos, cur, frac) -> {
                    if (cur.getDestroySpeed(level, pos) < 0 || level.getBlockEntity(pos) != null) return null;
                    if (!cur.getFluidState().isEmpty() && cur.getFluidState().is(Fluids.WATER)) {
                        return Blocks.AIR.defaultBlockState();
                    }
                    if (cur.isAir()) {
                        return frac > 0.7 && rnd.nextFloat() < 0.4f
                                && level.getBlockState(pos.below()).isSolid()
                                ? BaseFireBlock.getState(level, pos) : null;
                    }
                    if (frac < 0.45) return pos.getY() <= c.getY()
                            ? Blocks.LAVA.defaultBlockState() : Blocks.AIR.defaultBlockState();
                    if (frac < 0.8) return cur.isSolid()
                            ? Blocks.MAGMA_BLOCK.defaultBlockState() : Blocks.AIR.defaultBlockState();
                    if (cur.is(BlockTags.LEAVES) || cur.is(BlockTags.LOGS)) return Blocks.AIR.defaultBlockState();
                    return cur.isSolid() && rnd.nextFloat() < 0.3f ? Blocks.BASALT.defaultBlockState() : null;
                }));
                // Every living entity within r burns for 15 seconds.
                for (LivingEntity e : living(level, at, r)) e.igniteForSeconds(15);
            }
            case "endothermic" -> {
                level.playSound(null, c, SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 6f, 0.5f);
                // Fluid checks come first, so water (including waterlogged blocks, since the fluid
                // state is tested) becomes packed ice in the inner half and ice outside it, and
                // lava becomes obsidian. Fire is cleared. Air on a sturdy top face becomes powder
                // snow inside frac 0.4 and a snow layer beyond. Grass blocks turn into snow
                // blocks.
                NukeManager.addBlockJob(ShapeJob.sphere(level, c, r, (pos, cur, frac) -> {
                    if (cur.getFluidState().is(Fluids.WATER)) {
                        return frac < 0.5 ? Blocks.PACKED_ICE.defaultBlockState() : Blocks.ICE.defaultBlockState();
                    }
                    if (cur.getFluidState().is(Fluids.LAVA)) return Blocks.OBSIDIAN.defaultBlockState();
                    if (cur.is(Blocks.FIRE)) return Blocks.AIR.defaultBlockState();
                    if (cur.isAir() && level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)) {
                        return frac < 0.4 ? Blocks.POWDER_SNOW.defaultBlockState() : Blocks.SNOW.defaultBlockState();
                    }
                    if (cur.is(Blocks.GRASS_BLOCK)) return Blocks.SNOW_BLOCK.defaultBlockState();
                    return null;
                }));
                level.sendParticles(ParticleTypes.SNOWFLAKE, at.x, at.y + 2, at.z, 600, r / 2.0, 3, r / 2.0, 0.05);
                // Each living target within r gets 600 frozen ticks, Slowness IV for 600 ticks and
                // 6 freeze damage.
                for (LivingEntity e : living(level, at, r)) {
                    e.setTicksFrozen(600);
                    e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 600, 3));
                    e.hurt(level.damageSources().freeze(), 6f);
                }
            }
            case "antigravitational" -> {
                // A single-element array lets the lambda count launched blocks. The check runs
                // before the increment, so the 1401st launch pushes the count past 1400 and every
                // later cell is skipped.
                int[] n = {0};
                NukeManager.addBlockJob(ShapeJob.sphere(level, c, r, (pos, cur, frac) -> {
                    if (cur.isAir() || cur.getDestroySpeed(level, pos) < 0 || level.getBlockEntity(pos) != null
                            || n[0] > 1400) return null;
                    // Fluid source cells are replaced with air instead of being launched.
                    if (!cur.getFluidState().isEmpty() && cur.getFluidState().isSource()) return Blocks.AIR.defaultBlockState();
                    n[0]++;
                    // FallingBlockEntity.fall takes the block out of the world itself, so the
                    // lambda returns null. Upward speed is 1 to 2.4 at the centre and exactly 1 at
                    // frac 1, with up to 0.25 of sideways drift each way.
                    FallingBlockEntity fb = FallingBlockEntity.fall(level, pos, cur);
                    fb.dropItem = false;
                    fb.setDeltaMovement((rnd.nextDouble() - 0.5) * 0.5,
                            1 + rnd.nextDouble() * 1.4 * (1 - frac),
                            (rnd.nextDouble() - 0.5) * 0.5);
                    return null;
                }));
                // Levitation III for 10 seconds, reaching twice the block radius.
                for (LivingEntity e : living(level, at, r * 2)) {
                    e.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 200, 2));
                }
            }
            case "ender" -> {
                level.playSound(null, c, SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 6f, 0.6f);
                level.sendParticles(ParticleTypes.PORTAL, at.x, at.y + 1, at.z, 1500, r / 2.0, 2, r / 2.0, 1.0);
                for (LivingEntity e : living(level, at, r)) {
                    // Each creature, players included, is sent 120 to 500 blocks away in a random
                    // direction. It is placed at the middle of that column, just above the
                    // MOTION_BLOCKING_NO_LEAVES surface, and its fall distance is reset so the
                    // drop is harmless.
                    double a = rnd.nextDouble() * Math.PI * 2, d = 120 + rnd.nextDouble() * 380;
                    int x = (int) (at.x + Math.cos(a) * d), z = (int) (at.z + Math.sin(a) * d);
                    int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                    e.teleportTo(x + 0.5, y + 0.1, z + 0.5);
                    e.resetFallDistance();
                }
            }
            case "antimatter" -> {
                level.playSound(null, c, ModSounds.BLAST_NEAR.get(),
                        SoundSource.BLOCKS, 12f, 0.6f);
                level.sendParticles(ParticleTypes.FLASH, at.x, at.y, at.z, 40, r / 3.0, r / 3.0, r / 3.0, 0);
                level.sendParticles(ParticleTypes.END_ROD, at.x, at.y, at.z, 2000, r / 2.0, r / 2.0, r / 2.0, 0.6);
                // Every non-air block with non-negative hardness in the sphere becomes air
                // regardless of frac.
                NukeManager.addBlockJob(ShapeJob.sphere(level, c, r, (pos, cur, frac) ->
                        cur.isAir() || cur.getDestroySpeed(level, pos) < 0 ? null : Blocks.AIR.defaultBlockState()));
                // Living entities take 1000 magic damage, item entities are discarded, and all
                // other entities are left as they are.
                for (Entity e : entities(level, at, r)) {
                    if (e instanceof LivingEntity le) le.hurt(level.damageSources().magic(), 1000);
                    else if (e instanceof ItemEntity) e.discard();
                }
            }
            case "redmatter" -> redMatter(level, at, r);
            default -> level.explode(null, at.x, at.y, at.z, 4f, false, Level.ExplosionInteraction.TNT);
        }
    }

    /**
     * Plays two sounds and draws spark rings, downs missiles through FlightManager, then disables
     * machines in loaded chunks within r. Finally, each player inside r is told both counts.
     */
    private static void emp(ServerLevel level, Vec3 at, int r) {
        level.playSound(null, BlockPos.containing(at), SoundEvents.BEACON_DEACTIVATE,
                SoundSource.BLOCKS, 10f, 0.5f);
        level.playSound(null, BlockPos.containing(at), SoundEvents.LIGHTNING_BOLT_THUNDER,
                SoundSource.WEATHER, 10f, 1.4f);
        // 120 angles 3 degrees apart, times 4 rings at 6, 12, 18 and 24 blocks, gives 480
        // sendParticles calls.
        for (int i = 0; i < 360; i += 3) {
            double a = Math.toRadians(i);
            for (int k = 1; k <= 4; k++) {
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x + Math.cos(a) * k * 6, at.y + 1,
                        at.z + Math.sin(a) * k * 6, 2, 0.2, 0.4, 0.2, 0.1);
            }
        }
        int downed = FlightManager.knockOut(level, at, r);
        // 30 * 60 = 1800 game ticks, or 90 seconds at 20 ticks per second; this is the end time
        // passed to each radar's jam.
        long until = level.getGameTime() + 30 * 60;
        // cr is the chunk radius to scan. With r 160, 160 >> 4 = 10, and the extra 1 covers a
        // centre that sits off-centre in its chunk (up to 15 + 160 = 175 blocks, under 11 chunks),
        // giving a 23 by 23 square around chunk ccx, ccz.
        int cr = (r >> 4) + 1, ccx = BlockPos.containing(at).getX() >> 4, ccz = BlockPos.containing(at).getZ() >> 4;
        int sites = 0;
        for (int dx = -cr; dx <= cr; dx++) {
            for (int dz = -cr; dz <= cr; dz++) {
                // getChunkNow returns null for chunks that aren't loaded, so the pulse never loads
                // chunks and simply skips them.
                var chunk = level.getChunkSource().getChunkNow(ccx + dx, ccz + dz);
                if (chunk == null) continue;
                // Iterating a List.copyOf snapshot means changes to the chunk's block-entity map
                // during the loop can't raise a ConcurrentModificationException.
                for (var be : List.copyOf(chunk.getBlockEntities().values())) {
                    // A squared-distance check against the block centre makes the hit area a true
                    // sphere inside the square chunk scan. Casting to double before multiplying
                    // keeps r * r from overflowing int.
                    if (be.getBlockPos().distToCenterSqr(at) > (double) r * r) continue;
                    boolean hit = false;
                    if (be instanceof RadarBlockEntity radar) {
                        radar.jam(until);
                        hit = true;
                    } else if (be instanceof LaunchPadBlockEntity pad && pad.isCountingDown()) {
                        pad.abort();
                        hit = true;
                    } else if (be instanceof SirenBlockEntity siren) {
                        siren.setManual(false);
                        siren.silence();
                        hit = true;
                    }
                    // sites counts block entities hit, not chunks.
                    if (hit) sites++;
                }
            }
        }
        // Only players strictly within r of their feet position get nausea and the summary;
        // passing false to displayClientMessage sends it to chat rather than the action bar.
        for (ServerPlayer p : level.players()) {
            if (p.position().distanceTo(at) < r) {
                p.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 120, 0));
                p.displayClientMessage(Component.literal("⚡ EMP: " + downed + " missile(s) down, "
                        + sites + " system(s) knocked out").withStyle(ChatFormatting.AQUA), false);
            }
        }
    }

    /**
     * Queues an EffectJob in which the hole grows, erases blocks at random points inside it and
     * drags entities toward its centre each tick.
     */
    private static void redMatter(ServerLevel level, Vec3 at, int r) {
        RandomSource rnd = level.getRandom();
        NukeManager.addEffectJob(new NukeManager.EffectJob() {
            int t;

            @Override
            public boolean tick() {
                t++;
                // The radius grows by 0.05 per tick from 3, for example to 8 after 100 ticks, and
                // is capped at r (26 is reached at tick 460).
                double cur = Math.min(r, 3 + t * 0.05);
                // 260 samples per tick. A normalised Gaussian vector gives a uniform direction,
                // and since u^0.6 >= u, lengths lean toward the rim more than plain u would.
                for (int i = 0; i < 260; i++) {
                    Vec3 d = new Vec3(rnd.nextGaussian(), rnd.nextGaussian(), rnd.nextGaussian())
                            .normalize().scale(Math.pow(rnd.nextDouble(), 0.6) * cur);
                    BlockPos p = BlockPos.containing(at.add(d));
                    BlockState s = level.getBlockState(p);
                    // Air, unbreakable and block-entity cells are skipped, so a repeat hit does
                    // nothing and block entities survive.
                    if (s.isAir() || s.getDestroySpeed(level, p) < 0 || level.getBlockEntity(p) != null) continue;
                    // Writes with the same update flags that ShapeJob exposes as FLAGS.
                    level.setBlock(p, Blocks.AIR.defaultBlockState(), ShapeJob.FLAGS);
                    if (rnd.nextFloat() < 0.15f) {
                        level.sendParticles(ParticleTypes.REVERSE_PORTAL, p.getX() + 0.5, p.getY() + 0.5,
                                p.getZ() + 0.5, 3, 0.3, 0.3, 0.3, 0.05);
                    }
                }
                // Pull range is 2.5 times the current radius. Entities within 2.2 blocks are
                // consumed: living ones take 8 out-of-world damage every tick, and all others are
                // discarded.
                for (Entity e : entities(level, at, cur * 2.5)) {
                    Vec3 to = at.subtract(e.position());
                    double dist = to.length();
                    if (dist < 2.2) {
                        if (e instanceof LivingEntity le) le.hurt(level.damageSources().fellOutOfWorld(), 8f);
                        else e.discard();
                        continue;
                    }
                    // Old velocity decays by 0.8 and a pull of 6/dist is added, capped at 1.2,
                    // which is reached at 5 blocks; for example, at 12 blocks the pull is 0.5.
                    e.setDeltaMovement(e.getDeltaMovement().scale(0.8)
                            .add(to.normalize().scale(Math.min(1.2, 6.0 / dist))));
                    // hurtMarked makes the server send the changed velocity to clients, which is
                    // what moves players.
                    e.hurtMarked = true;
                    e.resetFallDistance();
                }
                level.sendParticles(ParticleTypes.SQUID_INK, at.x, at.y, at.z, 12, 0.8, 0.8, 0.8, 0.02);
                level.sendParticles(ParticleTypes.REVERSE_PORTAL, at.x, at.y, at.z, 30, cur / 2, cur / 2, cur / 2, 0.2);
                if (t % 40 == 0) {
                    level.playSound(null, BlockPos.containing(at), SoundEvents.PORTAL_AMBIENT, SoundSource.BLOCKS, 6f, 0.5f);
                }
                // t increments before this check, so the job ends on its 1201st tick.
                return t > 1200;
            }
        });
    }

    /** Pulls everything inward for a while, then runs the payload. */
    private static void pull(ServerLevel level, Vec3 at, int r, int ticks, double strength, Runnable then) {
        // Each tick() adds a constant inward push, not scaled by distance, to every entity in r.
        // Entities within 1 block are skipped so normalize never works on a near-zero vector. On
        // the tick where t reaches ticks, the payload runs once and true is returned.
        NukeManager.addEffectJob(new NukeManager.EffectJob() {
            int t;

            @Override
            public boolean tick() {
                for (Entity e : entities(level, at, r)) {
                    Vec3 to = at.subtract(e.position());
                    if (to.lengthSqr() < 1) continue;
                    e.setDeltaMovement(e.getDeltaMovement().add(to.normalize().scale(strength)));
                    e.hurtMarked = true;
                }
                level.sendParticles(ParticleTypes.CLOUD, at.x, at.y + 1, at.z, 20, r / 3.0, 1, r / 3.0, -0.3);
                if (++t >= ticks) {
                    then.run();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Spawns an AreaEffectCloud and also applies every effect at once to living entities in r, so
     * targets are hit before the cloud's first application.
     */
    private static void cloud(ServerLevel level, Vec3 at, int r, int duration, MobEffectInstance... effects) {
        AreaEffectCloud cloud = new AreaEffectCloud(level, at.x, at.y, at.z);
        cloud.setRadius(r);
        cloud.setDuration(duration);
        // The radius shrinks by half over the cloud's duration; for example, r 20 over 600 ticks
        // changes by -1/60 per tick and ends at 10.
        cloud.setRadiusPerTick(-r / (float) duration * 0.5f);
        cloud.setWaitTime(0);
        for (MobEffectInstance e : effects) cloud.addEffect(e);
        level.addFreshEntity(cloud);
        for (LivingEntity e : living(level, at, r)) {
            // Each entity gets its own copy of each instance instead of sharing the objects held
            // by the cloud.
            for (MobEffectInstance m : effects) e.addEffect(new MobEffectInstance(m));
        }
    }

    /**
     * Adds velocity away from the source rather than setting it, and an entity within 0.1 blocks
     * is sent straight up. Vertical gain is up plus speed times only the upward part of the
     * direction, so entities below the source still get the fixed lift. hurtMarked forces the
     * velocity sync.
     */
    private static void push(Entity e, Vec3 from, double speed, double up) {
        Vec3 d = e.position().subtract(from);
        Vec3 dir = d.lengthSqr() < 0.01 ? new Vec3(0, 1, 0) : d.normalize();
        e.setDeltaMovement(e.getDeltaMovement().add(dir.x * speed, up + Math.max(0, dir.y) * speed, dir.z * speed));
        e.hurtMarked = true;
    }

    /**
     * A box query of side 2r, then an exact squared-distance filter, gives a sphere; dead entities
     * and spectating players are dropped.
     */
    private static List<Entity> entities(ServerLevel level, Vec3 at, double r) {
        return level.getEntities((Entity) null, new AABB(at, at).inflate(r),
                e -> e.isAlive() && e.position().distanceToSqr(at) <= r * r
                        && !(e instanceof Player p && p.isSpectator()));
    }

    /**
     * Same spherical filter, limited to LivingEntity; unlike entities(), spectators are not
     * excluded here.
     */
    private static List<LivingEntity> living(ServerLevel level, Vec3 at, double r) {
        return level.getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(r),
                e -> e.isAlive() && e.position().distanceToSqr(at) <= r * r);
    }

    /**
     * Private constructor; every member is static.
     */
    private SpecialEffects() {
    }
}
