/*
 * Runs an automatic surface-to-air launcher that keeps a count of loaded interceptors and fires
 * one at a nearby incoming missile or V-1. On the server, serverTick scans a box around the block
 * and picks the closest threat whose target lies horizontally within DEFENDED_RADIUS. It then
 * spawns an InterceptorEntity at the site and spends a round. Every change to the round count goes
 * through changed(), which marks the block for saving and pushes the new state to clients, where
 * status() reads it.
 */
package nl.fenbera.tsar.block;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import nl.fenbera.tsar.entity.InterceptorEntity;
import nl.fenbera.tsar.entity.MissileEntity;
import nl.fenbera.tsar.entity.V1Entity;
import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.registry.ModSounds;

/**
 * "Point defence": an autonomous launcher that stores up to four anti-air
 * interceptors and auto-engages any missile or V-1 aimed within its defended
 * radius.
 */
public class SamSiteBlockEntity extends BlockEntity {
    public static final int CAPACITY = 4;
    public static final double ENGAGE_RANGE = 220.0;
    public static final double DEFENDED_RADIUS = 300.0;
    private static final int RELOAD = 30; // ticks between launches

    /**
     * Stays within 0..CAPACITY: load refuses at CAPACITY, firing needs rounds above 0, and saved
     * values are clamped on load.
     */
    private int rounds;
    /**
     * Not saved to NBT, so it starts at zero after the world reloads.
     */
    private int cooldown;

    public SamSiteBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.SAM_SITE_BE.get(), pos, state);
    }

    public int rounds() {
        return rounds;
    }

    /** Load one interceptor; returns false if the tubes were already full. */
    public boolean load() {
        if (rounds >= CAPACITY) return false;
        rounds++;
        changed();
        return true;
    }

    /** Take every loaded round back out of the tubes. */
    public int unloadAll() {
        // Returns how many rounds were removed, which is zero if the tubes were empty.
        int r = rounds;
        rounds = 0;
        changed();
        return r;
    }

    public Component status() {
        // Green text means at least one round is loaded and red means it is empty.
        return Component.literal("SAM: " + rounds + "/" + CAPACITY + " interceptors · engages threats aimed within " + (int) DEFENDED_RADIUS + " blocks")
                .withStyle(rounds > 0 ? ChatFormatting.GREEN : ChatFormatting.RED);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SamSiteBlockEntity sam) {
        // The cooldown counts down on every tick before the early return, so the reload time
        // passes even on ticks that skip the scan.
        if (sam.cooldown > 0) sam.cooldown--;
        // A scan runs only on game ticks divisible by 5. After a launch sets cooldown to 30, the
        // next shot comes at least 30 ticks later, on the first multiple of 5 once the cooldown
        // reaches zero.
        if (sam.rounds <= 0 || sam.cooldown > 0 || level.getGameTime() % 5 != 0) return;
        ServerLevel server = (ServerLevel) level;
        Vec3 site = Vec3.atCenterOf(pos);
        // Nearest un-engaged threat aimed at this site's defended area.
        List<Entity> threats = server.getEntitiesOfClass(Entity.class,
                new AABB(site, site).inflate(ENGAGE_RANGE),
                e -> isThreat(e, site));
        Entity best = null;
        double bestD = Double.MAX_VALUE;
        for (Entity e : threats) {
            double d = e.distanceToSqr(site);
            // Only threats within the spherical engage range, not just the box corners.
            if (d < bestD && d < ENGAGE_RANGE * ENGAGE_RANGE) {
                best = e;
                bestD = d;
            }
        }
        if (best == null) return;
        Vec3 tube = site.add(0, 1.2, 0);
        // Fires from 1.2 blocks above the block centre, aimed along the vector from the tube to
        // the threat's current position, and passes along the threat's UUID and this site's
        // position.
        server.addFreshEntity(new InterceptorEntity(server, tube, 2, best.getUUID(), best.position(), pos, best.position().subtract(tube)));
        server.playSound(null, pos, ModSounds.SAM_LAUNCH.get(), SoundSource.BLOCKS, 6f, 1f);
        sam.rounds--;
        sam.cooldown = RELOAD;
        sam.changed();
    }

    private static boolean isThreat(Entity e, Vec3 site) {
        if (!e.isAlive() || InterceptorEntity.isEngaged(e.getUUID())) return false;
        // Missiles and V-1s count only when their target lies horizontally
        // within the defended radius of this site.
        Vec3 target = switch (e) {
            case MissileEntity m -> m.targetPos();
            case V1Entity v -> v.targetPos();
            default -> null;
        };
        if (target == null) return false;
        double dx = target.x - site.x, dz = target.z - site.z;
        // Height is ignored. A target 200 east and 250 north gives 102500, which is over 90000, so
        // it is not a threat.
        return dx * dx + dz * dz < DEFENDED_RADIUS * DEFENDED_RADIUS;
    }

    private void changed() {
        setChanged();
        // Before the block entity is placed in a level, only the dirty flag is set and nothing is
        // sent to clients.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("Rounds", rounds);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        rounds = Math.min(CAPACITY, tag.getInt("Rounds"));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Uses the full saved data, so clients loading the chunk also receive the round count.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
