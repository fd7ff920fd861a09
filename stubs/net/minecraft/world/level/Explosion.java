// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final Vec3 center;
    private final float radius;
    private final boolean fire;
    private final Level.ExplosionInteraction interaction;

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire,
            Level.ExplosionInteraction interaction) {
        this.level = level;
        this.source = source;
        this.center = new Vec3(x, y, z);
        this.radius = radius;
        this.fire = fire;
        this.interaction = interaction;
    }

    public void explode() {
        double reach = radius * 2.0;
        for (Entity e : level.getEntities(source, new AABB(center, center).inflate(reach), x -> true)) {
            double d = e.position().distanceTo(center) / reach;
            if (d > 1) continue;
            // Exposure is ignored here; Minecraft scales the impact by how much of the entity the
            // blast can see, so walls shield entities.
            double impact = 1 - d;
            e.hurt(level.damageSources().explosion(source, source), (float) ((impact * impact + impact) / 2 * 7 * reach + 1));
            Vec3 dir = e.position().subtract(center);
            dir = dir.lengthSqr() < 1e-6 ? new Vec3(0, 1, 0) : dir.normalize();
            e.setDeltaMovement(e.getDeltaMovement().add(dir.scale(impact)));
            e.hurtMarked = true;
            if (fire && e instanceof LivingEntity living)
                living.setRemainingFireTicks(Math.max(living.getRemainingFireTicks(), (int) (160 * impact)));
        }
        if (interaction == Level.ExplosionInteraction.NONE || level.isClientSide) return;
        // Blocks come from a sphere with a random power check per block, not from rays out of the
        // centre as in Minecraft, so resistant blocks never shadow those behind them.
        List<BlockPos> toBlow = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        BlockPos c = BlockPos.containing(center);
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos p = c.offset(dx, dy, dz);
                    double dist = Math.sqrt(p.distToCenterSqr(center));
                    if (dist > radius || !level.isInWorldBounds(p)) continue;
                    BlockState s = level.getBlockState(p);
                    if (s.isAir()) continue;
                    double power = radius * (0.7 + 0.6 * level.random.nextFloat()) - dist * 0.75
                            - (s.getExplosionResistance() + 0.3) * 0.3;
                    if (power > 0) toBlow.add(p);
                }
        for (BlockPos p : toBlow) {
            BlockState s = level.getBlockState(p);
            if (!s.isAir()) s.getBlock().onBlockExploded(s, level, p, this);
        }
        if (!fire) return;
        for (BlockPos p : toBlow)
            if (level.getBlockState(p).isAir() && level.getBlockState(p.below()).isSolid() && level.random.nextInt(3) == 0)
                level.setBlock(p, BaseFireBlock.getState(level, p), Block.UPDATE_ALL);
    }
}
