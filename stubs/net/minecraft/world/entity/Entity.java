// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static int nextId;

    /**
     * Only two reasons exist here, both destroying the entity and blocking saves; Minecraft also
     * has reasons for unloading and changing dimension.
     */
    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false);

        private final boolean destroy, save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return destroy;
        }

        public boolean shouldSave() {
            return save;
        }
    }

    private final EntityType<?> type;
    private final Level level;
    private final int id = ++nextId;
    private UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData entityData;
    protected final RandomSource random = RandomSource.create();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private float yRot, xRot;
    public double xo, yo, zo;
    public float yRotO, xRotO;
    public int tickCount;
    public boolean noPhysics, hurtMarked, horizontalCollision;
    private boolean onGround, shiftKeyDown;
    public float fallDistance;
    private int remainingFireTicks;
    private int ticksFrozen;
    private RemovalReason removalReason;
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder b = new SynchedEntityData.Builder(this);
        defineSynchedData(b);
        entityData = b.build();
        setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }


    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        xo = getX();
        yo = getY();
        zo = getZ();
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
        // Thawing by two per tick runs here for every entity, whereas Minecraft does it in
        // LivingEntity and freezes instead while in powder snow.
        if (ticksFrozen > 0) ticksFrozen = Math.max(0, ticksFrozen - 2);
        // Fire here burns down until it runs out, whereas Minecraft also puts it out in water.
        if (remainingFireTicks > 0) {
            if (fireImmune()) remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            else {
                if (remainingFireTicks % 20 == 0) hurt(damageSources().onFire(), 1f);
                remainingFireTicks--;
            }
        }
        if (!level.isClientSide && getY() < level.getMinBuildHeight() - 64) onBelowWorld();
    }

    protected void onBelowWorld() {
        discard();
    }

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    /**
     * The MoverType is ignored and each axis is tested against whole cells of blocksMotion blocks,
     * y first. Minecraft collides against block shapes, so slabs are not full cubes there, and it
     * steps up ledges.
     */
    public void move(MoverType type, Vec3 by) {
        if (noPhysics) {
            setPos(position.add(by));
            return;
        }
        double x = getX(), y = getY(), z = getZ();
        boolean blockedY = blocked(x, y + by.y, z);
        if (!blockedY) y += by.y;
        else if (by.y < 0) y = Math.floor(y + by.y) + 1;
        onGround = blockedY && by.y < 0;
        boolean blockedX = blocked(x + by.x, y, z), blockedZ = blocked(x, y, z + by.z);
        if (!blockedX) x += by.x;
        if (!blockedZ) z += by.z;
        horizontalCollision = blockedX || blockedZ;
        setPos(x, y, z);
        if (blockedY) deltaMovement = new Vec3(deltaMovement.x, 0, deltaMovement.z);
        // Landing only zeroes fallDistance; Minecraft first hands it to causeFallDamage, so no
        // fall damage comes from this method.
        if (onGround) fallDistance = 0;
        else if (by.y < 0) fallDistance -= (float) by.y;
    }

    private boolean blocked(double x, double y, double z) {
        double w = type.width() / 2;
        int x0 = (int) Math.floor(x - w + 1e-4), x1 = (int) Math.floor(x + w - 1e-4);
        int y0 = (int) Math.floor(y + 1e-4), y1 = (int) Math.floor(y + type.height() - 1e-4);
        int z0 = (int) Math.floor(z - w + 1e-4), z1 = (int) Math.floor(z + w - 1e-4);
        for (int bx = x0; bx <= x1; bx++)
            for (int by = y0; by <= y1; by++)
                for (int bz = z0; bz <= z1; bz++)
                    if (level.getBlockState(new BlockPos(bx, by, bz)).blocksMotion()) return true;
        return false;
    }

    public boolean onGround() {
        return onGround;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        shiftKeyDown = down;
    }

    /**
     * Ignores partialTick and treats every non-air block as a full cube, unlike Minecraft's
     * outline-shape clip. The hit point is where the ray enters the cell, and face is the side it
     * crossed, or UP if the eye's own cell is hit.
     */
    public HitResult pick(double range, float partialTick, boolean fluids) {
        Vec3 from = getEyePosition(), dir = getLookAngle();
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int sx = dir.x > 0 ? 1 : -1, sy = dir.y > 0 ? 1 : -1, sz = dir.z > 0 ? 1 : -1;
        double dx = Math.abs(1 / dir.x), dy = Math.abs(1 / dir.y), dz = Math.abs(1 / dir.z);
        double tx = (sx > 0 ? x + 1 - from.x : from.x - x) * dx, ty = (sy > 0 ? y + 1 - from.y : from.y - y) * dy;
        double tz = (sz > 0 ? z + 1 - from.z : from.z - z) * dz, t = 0;
        Direction face = Direction.UP;
        while (t <= range) {
            BlockPos p = new BlockPos(x, y, z);
            if (!level.isInWorldBounds(p)) break;
            BlockState s = level.getBlockState(p);
            if (!s.isAir() && (fluids || s.getFluidState().isEmpty() || s.blocksMotion()))
                return new BlockHitResult(from.add(dir.scale(t)), face, p, false);
            if (tx <= ty && tx <= tz) {
                t = tx;
                tx += dx;
                x += sx;
                face = sx > 0 ? Direction.WEST : Direction.EAST;
            } else if (ty <= tz) {
                t = ty;
                ty += dy;
                y += sy;
                face = sy > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tz;
                tz += dz;
                z += sz;
                face = sz > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        Vec3 end = from.add(dir.scale(range));
        return BlockHitResult.miss(end, face, BlockPos.containing(end));
    }

    public void resetFallDistance() {
        fallDistance = 0;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        double w = type.width() / 2;
        bb = new AABB(x - w, y, z - w, x + w, y + type.height(), z + w);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
        setYRot(yRot);
        setXRot(xRot);
        yRotO = yRot;
        xRotO = xRot;
    }

    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public float getEyeHeight() {
        return type.height() * 0.85f;
    }

    public Vec3 getEyePosition() {
        return position.add(0, getEyeHeight(), 0);
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 v) {
        deltaMovement = v;
    }

    public void setDeltaMovement(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Vec3 getLookAngle() {
        double p = Math.toRadians(xRot), y = Math.toRadians(-yRot);
        return new Vec3(Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    public double distanceToSqr(double x, double y, double z) {
        return position.distanceToSqr(new Vec3(x, y, z));
    }

    public double distanceToSqr(Vec3 v) {
        return position.distanceToSqr(v);
    }

    public boolean fireImmune() {
        return type.fireImmune();
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        remainingFireTicks = ticks;
    }

    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20));
    }


    public void setTicksFrozen(int ticks) {
        ticksFrozen = ticks;
    }

    public boolean isFullyFrozen() {
        return ticksFrozen >= 140;
    }

    /**
     * Any entity not removed is pickable here; in Minecraft the base Entity returns false and
     * subclasses opt in.
     */
    public boolean isPickable() {
        return !isRemoved();
    }

    public boolean shouldBeSaved() {
        return removalReason == null || removalReason.shouldSave();
    }

    public boolean shouldRenderAtSqrDistance(double distSqr) {
        double d = (type.width() * 2 + type.height()) / 3 * 64;
        return distSqr < d * d;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public boolean save(CompoundTag tag) {
        if (removalReason != null && !removalReason.shouldSave() || !type.canSerialize()) return false;
        tag.putString("id", type.id());
        saveWithoutId(tag);
        return true;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", doubles(getX(), getY(), getZ()));
        tag.put("Motion", doubles(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        ListTag rot = new ListTag();
        rot.add(FloatTag.valueOf(yRot));
        rot.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rot);
        tag.putUUID("UUID", uuid);
        tag.putInt("Fire", remainingFireTicks);
        tag.putInt("TicksFrozen", ticksFrozen);
        // TickCount has no Minecraft counterpart, and keys Minecraft writes, such as FallDistance,
        // OnGround and Air, are left out.
        tag.putInt("TickCount", tickCount);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }

    private static ListTag doubles(double... v) {
        ListTag l = new ListTag();
        for (double d : v) l.add(DoubleTag.valueOf(d));
        return l;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE), mot = tag.getList("Motion", Tag.TAG_DOUBLE);
        ListTag rot = tag.getList("Rotation", Tag.TAG_FLOAT);
        if (pos.size() == 3) moveTo(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2),
                rot.size() == 2 ? rot.getFloat(0) : 0, rot.size() == 2 ? rot.getFloat(1) : 0);
        if (mot.size() == 3) setDeltaMovement(mot.getDouble(0), mot.getDouble(1), mot.getDouble(2));
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        remainingFireTicks = tag.getInt("Fire");
        ticksFrozen = tag.getInt("TicksFrozen");
        tickCount = tag.getInt("TickCount");
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData").copy();
        readAdditionalSaveData(tag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + type.id() + ", id=" + id + ", " + position + "]";
    }
}
