package nl.fenbera.tsar.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import nl.fenbera.tsar.Tsar;
import nl.fenbera.tsar.warhead.Warhead;

/**
 * Tracks every in-flight asset (launched missiles and V-1s) as a <em>flight</em> record rather
 * than relying on live entities. Each flight's position is a function of {@code gameTime}, so it
 * does not depend on being ticked.
 *
 * The entity is spawned only while the flight's current position is entity-ticking and dropped
 * when it leaves. The records (entity NBT plus launch origin) live in a world {@link SavedData},
 * so flights survive restarts; entities are never the source of truth.
 */
public final class FlightManager {

    /**
     * Name of the saved-data file; renaming it orphans flights that are already saved.
     */
    private static final String DATA_NAME = "tsar_flights";

    /** One flight; the prototype entity is rebuilt from {@code tag} when needed. */
    private static final class Record {
        final ResourceKey<Level> dim;
        final CompoundTag tag;
        final UUID id;
        /**
         * Not persisted. Until the server tick rebuilds it after a load, knockOut, contacts,
         * tracks and flight skip this record.
         */
        Entity proto; // lazy; the Flight implementation (missile or V-1)

        /** Launch origin, persisted with the record; may be null. */
        Vec3 origin;

        Record(ResourceKey<Level> dim, CompoundTag tag) {
            this.dim = dim;
            this.tag = tag;
            // The tag must carry a UUID; load drops entries that lack one.
            this.id = tag.getUUID("UUID");
        }
    }

    public static final class Data extends SavedData {
        final List<Record> flights = new ArrayList<>();

        static Data load(CompoundTag tag, HolderLookup.Provider registries) {
            Data d = new Data();
            ListTag list = tag.getList("Flights", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag f = list.getCompound(i);
                CompoundTag e = f.getCompound("Entity");
                if (!e.hasUUID("UUID")) continue;
                Record r = new Record(ResourceKey.create(Registries.DIMENSION,
                        ResourceLocation.parse(f.getString("Dim"))), e);
                // Only OriginX is checked; OriginY and OriginZ are always written alongside it by
                // save.
                if (f.contains("OriginX")) r.origin = new Vec3(f.getDouble("OriginX"), f.getDouble("OriginY"), f.getDouble("OriginZ"));
                d.flights.add(r);
            }
            return d;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            for (Record r : flights) {
                CompoundTag f = new CompoundTag();
                f.putString("Dim", r.dim.location().toString());
                // The launch-time snapshot is stored unchanged; respawned entities start from it
                // and are then moved to the predicted position.
                f.put("Entity", r.tag);
                if (r.origin != null) {
                    f.putDouble("OriginX", r.origin.x);
                    f.putDouble("OriginY", r.origin.y);
                    f.putDouble("OriginZ", r.origin.z);
                }
                list.add(f);
            }
            tag.put("Flights", list);
            return tag;
        }
    }

    private static Data data(MinecraftServer server) {
        // All dimensions share one store in the overworld; each record keeps its own dimension.
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(Data::new, Data::load, null), DATA_NAME);
    }

    /** Registers a freshly launched flight and spawns its entity. */
    public static void launch(ServerLevel level, Entity projectile) {
        CompoundTag tag = new CompoundTag();
        // If the entity cannot be serialized, nothing is registered or spawned.
        if (!projectile.save(tag)) {
            Tsar.LOGGER.error("Could not register flight for {}", projectile);
            return;
        }
        Record r = new Record(level.dimension(), tag);
        // The given projectile serves only as the prototype for predictions; the entity put into
        // the world is a fresh copy made from the tag.
        r.proto = projectile;
        r.origin = projectile.position();
        Data d = data(level.getServer());
        d.flights.add(r);
        d.setDirty();
        // The copy keeps the tag's UUID, so level.getEntity(r.id) finds it later.
        EntityType.create(tag, level).ifPresent(level::addFreshEntity);
    }

    /** Ends a live flight right now, detonating it at the given point. */
    public static void impactNow(ServerLevel level, Entity live, Vec3 at) {
        // Take the record first so the server tick cannot also detonate it. If it was not
        // registered, the entity is still discarded but nothing detonates.
        Record r = take(level.getServer(), live.getUUID());
        live.discard();
        if (r != null && r.proto instanceof Flight f) f.detonateAt(level, at);
    }

    /** Removes a flight without detonating. */
    public static void cancel(MinecraftServer server, UUID id) {
        take(server, id);
    }

    /**
     * Removes the first record with this id and marks the data dirty; returns null if there is
     * none.
     */
    private static Record take(MinecraftServer server, UUID id) {
        Data d = data(server);
        for (Iterator<Record> it = d.flights.iterator(); it.hasNext();) {
            Record r = it.next();
            if (r.id.equals(id)) {
                it.remove();
                d.setDirty();
                return r;
            }
        }
        return null;
    }

    /**
     * Destroys every flight in this dimension whose current position is within {@code range} of
     * {@code center}, with a burst of particles where it was, and returns how many fell.
     */
    public static int knockOut(ServerLevel level, Vec3 center, double range) {
        Data d = data(level.getServer());
        long now = level.getGameTime();
        int n = 0;
        for (Iterator<Record> it = d.flights.iterator(); it.hasNext();) {
            Record r = it.next();
            if (!r.dim.equals(level.dimension()) || !(r.proto instanceof Flight f)) continue;
            Vec3 pos = f.flightPositionAt(now);
            // This is a full 3D sphere, unlike the horizontal test in contacts.
            if (pos.distanceToSqr(center) <= range * range) {
                it.remove();
                n++;
                Entity live = level.getEntity(r.id); // its entity, if in a loaded chunk
                if (live != null) live.discard();
                level.sendParticles(ParticleTypes.EXPLOSION,
                        pos.x, pos.y, pos.z, 3, 0.5, 0.5, 0.5, 0);
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                        pos.x, pos.y, pos.z, 40, 1.0, 1.0, 1.0, 0.4);
            }
        }
        if (n > 0) d.setDirty();
        return n;
    }

    /** A radar contact: an airborne missile or V-1 within a radar's range. */
    public record Contact(String type, String warhead, double yieldKt, Vec3 pos, Vec3 target,
                          long eta, boolean outbound) {}

    /**
     * Flights whose current position or target is horizontally within {@code range} of the given
     * point, sorted by time to impact. Computed from the flight records, not from live entities.
     */
    public static List<Contact> contacts(ServerLevel level, Vec3 center, double range) {
        List<Contact> out = new ArrayList<>();
        long now = level.getGameTime();
        double r2 = range * range;
        for (Record r : data(level.getServer()).flights) {
            if (!r.dim.equals(level.dimension()) || !(r.proto instanceof Flight f)) continue;
            // Flights at or past impact are left for the server tick to detonate.
            if (now >= f.impactGameTime()) continue;
            Vec3 pos = f.flightPositionAt(now);
            Vec3 target = f.flightTarget();
            if (horiz2(pos, center) > r2 && horiz2(target, center) > r2) continue; // neither in range
            // Outbound = moving away from this point over the next second.
            Vec3 next = f.flightPositionAt(now + 20);
            // The +1.0 margin (in squared blocks) keeps a flight whose distance barely changes
            // from counting as outbound.
            boolean outbound = horiz2(next, center) > horiz2(pos, center) + 1.0;
            Warhead w = f.flightWarhead();
            out.add(new Contact(f.radarType(), w == null ? "?" : w.name(), w == null ? 0 : w.yieldKt(),
                    pos, target, Math.max(0, f.impactGameTime() - now), outbound));
        }
        out.sort(Comparator.comparingLong(Contact::eta));
        return out;
    }

    /** Horizontal (x/z) squared distance. */
    private static double horiz2(Vec3 a, Vec3 b) {
        double dx = a.x - b.x;
        double dz = a.z - b.z;
        return dx * dx + dz * dz;
    }

    /** An airborne flight as a track, with its id, launch origin and impact time. */
    public record Track(UUID id, Flight flight, String type,
                        Vec3 pos, Vec3 target, long impact, Vec3 origin) {}

    /** Airborne flights (not yet impacted) in this dimension within {@code range} of {@code center}. */
    public static List<Track> tracks(ServerLevel level, Vec3 center, double range) {
        List<Track> out = new ArrayList<>();
        long now = level.getGameTime();
        double r2 = range * range;
        for (Record r : data(level.getServer()).flights) {
            if (!r.dim.equals(level.dimension()) || !(r.proto instanceof Flight f)) continue;
            if (now >= f.impactGameTime()) continue;
            Vec3 pos = f.flightPositionAt(now);
            // Tracks are filtered by the 3D distance of the current position only; the target is
            // not considered.
            if (pos.distanceToSqr(center) > r2) continue;
            out.add(new Track(r.id, f, f.radarType(), pos, f.flightTarget(), f.impactGameTime(), r.origin));
        }
        return out;
    }

    /** The flight for an id in this dimension, or null. */
    public static Flight flight(ServerLevel level, UUID id) {
        for (Record r : data(level.getServer()).flights) {
            if (r.id.equals(id) && r.dim.equals(level.dimension()) && r.proto instanceof Flight f)
                return f;
        }
        return null;
    }

    /** Removes a flight and its live entity without detonating. Returns true if it was still registered. */
    public static boolean shootDown(ServerLevel level, UUID id) {
        // Nothing detonates; only the record and any loaded entity are removed.
        Record r = take(level.getServer(), id);
        if (r == null) return false;
        Entity live = level.getEntity(id); // its entity, if in a loaded chunk
        if (live != null) {
            live.discard();
        }
        return true;
    }

    public static int count(MinecraftServer server) {
        return data(server).flights.size();
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        Data d = data(server);
        if (d.flights.isEmpty()) return;
        List<Runnable> detonations = new ArrayList<>();
        boolean dirty = false;
        for (Iterator<Record> it = d.flights.iterator(); it.hasNext();) {
            Record r = it.next();
            // A flight whose dimension is no longer loaded is dropped without detonating.
            ServerLevel level = server.getLevel(r.dim);
            if (level == null) {
                it.remove();
                dirty = true;
                continue;
            }
            if (r.proto == null) {
                // Rebuild the Flight (missile or V-1) from its saved entity data.
                r.proto = EntityType.create(r.tag, level).orElse(null);
                if (!(r.proto instanceof Flight)) {
                    Tsar.LOGGER.warn("Dropping unreadable flight {}", r.id);
                    it.remove();
                    dirty = true;
                    continue;
                }
            }
            Flight f = (Flight) r.proto;
            long now = level.getGameTime();
            Entity live = level.getEntity(r.id); // present only while its chunk is loaded
            // The impact check comes before streaming, so an entity is never spawned at or after
            // the impact time.
            if (now >= f.impactGameTime()) {
                it.remove(); // the predicted impact wins; the live entity, if any, is discarded
                dirty = true;
                if (live != null) live.discard();
                // Deferred so that anything the detonation does to the flight list cannot disturb
                // this iterator.
                detonations.add(() -> f.virtualImpact(level));
            } else if (now % 2 == 0) {
                Vec3 pos = f.flightPositionAt(now);
                boolean ticking = level.isPositionEntityTicking(BlockPos.containing(pos));
                if (ticking && live == null) {
                    EntityType.create(r.tag, level).ifPresent(e -> {
                        e.setPos(pos);
                        level.addFreshEntity(e);
                    });
                } else if (!ticking && live != null) {
                    live.discard();
                }
            }
        }
        if (dirty) d.setDirty();
        // Dirty is set before the detonations run, so removals are saved even if a detonation adds
        // or removes flights.
        detonations.forEach(Runnable::run); // run after the loop over the flight list
    }

    /**
     * Snaps an impact point onto the surface using the {@code MOTION_BLOCKING} heightmap. If the
     * heightmap differs from the requested y by more than 3 blocks, the heightmap's y is used;
     * otherwise the point is returned unchanged.
     */
    public static Vec3 snapToSurface(ServerLevel level, Vec3 target) {
        int x = (int) Math.floor(target.x);
        int z = (int) Math.floor(target.z);
        // Load the chunk so the heightmap query has data.
        level.getChunk(x >> 4, z >> 4);
        int h = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        // Example: for a target at y 64, a heightmap of 70 (6 away) gives y 70, while 66 (2 away)
        // keeps the target unchanged.
        return Math.abs(target.y - h) > 3.0 ? new Vec3(target.x, (double) h, target.z) : target;
    }

    private FlightManager() {
    }
}
