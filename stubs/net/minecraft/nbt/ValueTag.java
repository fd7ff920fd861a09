// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * String and array tags here extend NumericTag; Minecraft's StringTag and array tags are not
 * numeric tags.
 */
final class ValueTag extends NumericTag {
    final byte id;
    final Object value;

    ValueTag(int id, Object value) {
        this.id = (byte) id;
        this.value = value;
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public Number getAsNumber() {
        return value instanceof Number n ? n : 0;
    }

    @Override
    public Tag copy() {
        return value instanceof int[] a ? new ValueTag(id, a.clone()) : value instanceof long[] l ? new ValueTag(id, l.clone()) : this;
    }

    @Override
    public String getAsString() {
        return value instanceof int[] a ? Arrays.toString(a) : value instanceof long[] l ? Arrays.toString(l) : String.valueOf(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueTag v && v.id == id && Arrays.deepEquals(new Object[]{value}, new Object[]{v.value});
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(new Object[]{value});
    }
}
