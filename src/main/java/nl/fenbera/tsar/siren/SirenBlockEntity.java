package nl.fenbera.tsar.siren;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredHolder;

import nl.fenbera.tsar.registry.ModRegistry;

/**
 * Civil-defence siren. Sounds while switched on manually, while powered by
 * redstone, or while held on by an alarm (when auto is enabled). The sound is
 * sent only to players inside the siren's radius, quieter towards the edge, and
 * is sent again once per clip length.
 */
public class SirenBlockEntity extends BlockEntity {
    private int radius = -1; // below zero: use the type's default radius
    private int volume = 100;
    private boolean manual;
    private boolean auto = true;
    private boolean redstone;
    private long alarmUntil; // game-time until which the alarm holds it on

    /**
     * Far enough in the past that the first active tick plays at once, since the longest clip is
     * 240 ticks.
     */
    private long lastPlay = -10_000;
    private boolean sounding;
    /**
     * Rebuilt on every play, so silence() stops only the players reached by the latest play.
     */
    private final Set<UUID> hearing = new HashSet<>(); // players sent the latest play of the clip

    public SirenBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.SIREN_BE.get(), pos, state);
    }

    public SirenType type() {
        // Falls back to NL when the current state is not a SirenBlock.
        return getBlockState().getBlock() instanceof SirenBlock b ? b.type() : SirenType.NL;
    }

    public int radius() {
        // The stored value -1 means "default" and is persisted as-is.
        return radius < 0 ? type().defaultRadius : radius;
    }

    public int volume() {
        return volume;
    }

    public boolean manual() {
        return manual;
    }

    public boolean auto() {
        return auto;
    }

    public boolean sounding() {
        return sounding;
    }

    // ✦ Setters.

    public void setRadius(int r) {
        // After this the type default is no longer followed. The range is 50 up to twice the
        // default, e.g. UK 50–800.
        radius = Mth.clamp(r, 50, type().maxRadius());
        changed();
    }

    public void setVolume(int v) {
        volume = Mth.clamp(v, 0, 100);
        changed();
    }

    public void setManual(boolean on) {
        manual = on;
        changed();
    }

    public void setAuto(boolean on) {
        auto = on;
        if (!on) alarmUntil = 0;
        changed();
    }

    public void setRedstone(boolean on) {
        // Not saved or synced; only the sounding edge in serverTick syncs.
        redstone = on;
    }

    /** Holds the siren on until the given game time, when auto is enabled. */
    public void alarm(long until) {
        // A shorter alarm never cuts a longer hold short. Alarms are ignored while auto is off.
        if (auto) alarmUntil = Math.max(alarmUntil, until);
    }

    private void changed() {
        setChanged();
        // Sends getUpdateTag to watching clients. Before the entity is in a world there is no
        // level.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    // ✦ Broadcast: send the clip to nearby players, again each clip length.

    public static void serverTick(Level level, BlockPos pos, BlockState state, SirenBlockEntity s) {
        // The ticker exists only on the server, so this is always a ServerLevel.
        ServerLevel server = (ServerLevel) level;
        long now = level.getGameTime();
        boolean on = s.manual || s.redstone || now < s.alarmUntil;

        // Acts only on the on/off edge, so the stop and the sync happen once, not every tick.
        if (on != s.sounding) {
            s.sounding = on;
            if (!on) s.silence(); // stop everyone as it cuts out
            s.changed();
        }
        // At volume 0 it still counts as sounding, but nothing is sent.
        if (!on || s.volume <= 0) return;
        // The clip is resent one tick early so there is no gap. E.g. NL has 172 ticks, so it
        // repeats every 171.
        if (now - s.lastPlay < s.type().clipTicks - 1) return; // let the current play finish, then repeat

        s.lastPlay = now;
        s.play(server);
    }

    /** Play the clip for anyone inside the radius — full level when close, fading as they walk away. */
    private void play(ServerLevel server) {
        // Centre of the top cell: for NL (height 5) with the controller at y=64, that is y=68.5.
        Vec3 src = Vec3.atCenterOf(worldPosition).add(0, type().height - 1, 0); // the emitter at the top of the column
        int r = radius();
        DeferredHolder<SoundEvent, SoundEvent> sound = type().sound();

        hearing.clear();
        for (ServerPlayer p : server.players()) {
            Vec3 eye = p.getEyePosition();
            double d = eye.distanceTo(src);
            if (d > r) continue; // beyond earshot: nothing at all

            // Distance attenuation: loudest near the siren, fading to ~15% at the edge.
            float gain = (float) ((volume / 100.0) * (1.0 - 0.85 * (d / r)));

            // Place the sound in the emitter's direction, at most 4 blocks from the listener.
            Vec3 dir = d < 0.01 ? Vec3.ZERO : src.subtract(eye).scale(1.0 / d);
            // Kept close so the client's own distance falloff hardly applies and gain sets the
            // loudness. The direction still points at the siren.
            Vec3 at = eye.add(dir.scale(Math.min(d, 4.0)));

            p.connection.send(new ClientboundSoundPacket(
                    sound, SoundSource.BLOCKS, at.x, at.y, at.z, gain, 1.0f, server.getRandom().nextLong()));
            hearing.add(p.getUUID());
        }
    }

    /** Stop the sound on everyone who was sent it (when turning off or breaking). */
    public void silence() {
        if (!(level instanceof ServerLevel server)) return;
        ClientboundStopSoundPacket stop =
                new ClientboundStopSoundPacket(type().sound().getId(), SoundSource.BLOCKS);
        for (ServerPlayer p : server.players()) {
            if (hearing.contains(p.getUUID())) p.connection.send(stop);
        }
        hearing.clear();
        lastPlay = -10_000; // so the next activation plays immediately
    }

    // ✦ Persistence + client sync.

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.saveAdditional(tag, lookup);
        tag.putInt("Radius", radius);
        tag.putInt("Volume", volume);
        tag.putBoolean("Manual", manual);
        tag.putBoolean("Auto", auto);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.loadAdditional(tag, lookup);
        // Missing keys keep the field defaults, so older tags load as default radius and full
        // volume.
        if (tag.contains("Radius")) radius = tag.getInt("Radius");
        if (tag.contains("Volume")) volume = tag.getInt("Volume");
        manual = tag.getBoolean("Manual");
        // Auto defaults to on when the key is absent.
        auto = !tag.contains("Auto") || tag.getBoolean("Auto");
        // "Sounding" is written only into the client update tag, never to disk.
        if (tag.contains("Sounding")) sounding = tag.getBoolean("Sounding");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider lookup) {
        CompoundTag tag = new CompoundTag();
        // Uses the saved fields plus the live sounding flag for the client.
        saveAdditional(tag, lookup);
        tag.putBoolean("Sounding", sounding);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
