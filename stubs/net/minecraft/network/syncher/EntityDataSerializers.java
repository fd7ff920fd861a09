// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.network.syncher;

import net.minecraft.core.BlockPos;
import org.joml.Vector3f;

public final class EntityDataSerializers {
    private EntityDataSerializers() {}

    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>(v -> v);
    public static final EntityDataSerializer<Long> LONG = new EntityDataSerializer<>(v -> v);
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>(v -> v);
    public static final EntityDataSerializer<BlockPos> BLOCK_POS = new EntityDataSerializer<>(BlockPos::immutable);
    public static final EntityDataSerializer<Vector3f> VECTOR3 = new EntityDataSerializer<>(Vector3f::new);
}
