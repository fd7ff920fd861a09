// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keeps keys in insertion order, which getAsString follows; Minecraft's compound uses a hash
     * map, so its key order does not follow insertion.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public Tag put(String key, Tag tag) {
        if (tag == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return tags.put(key, tag);
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public int getTagType(String key) {
        Tag t = tags.get(key);
        return t == null ? TAG_END : t.getId();
    }

    public boolean contains(String key, int type) {
        int t = getTagType(key);
        return t == type || type == TAG_ANY_NUMERIC && t >= TAG_BYTE && t <= TAG_DOUBLE;
    }

    public void putByte(String key, byte v) {
        tags.put(key, new ValueTag(TAG_BYTE, v));
    }

    public void putBoolean(String key, boolean v) {
        putByte(key, (byte) (v ? 1 : 0));
    }

    public void putInt(String key, int v) {
        tags.put(key, new ValueTag(TAG_INT, v));
    }

    public void putLong(String key, long v) {
        tags.put(key, LongTag.valueOf(v));
    }

    public void putFloat(String key, float v) {
        tags.put(key, FloatTag.valueOf(v));
    }

    public void putDouble(String key, double v) {
        tags.put(key, DoubleTag.valueOf(v));
    }

    public void putString(String key, String v) {
        if (v == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        tags.put(key, new ValueTag(TAG_STRING, v));
    }

    public void putIntArray(String key, int[] v) {
        tags.put(key, new ValueTag(TAG_INT_ARRAY, v.clone()));
    }

    public void putLongArray(String key, long[] v) {
        tags.put(key, new ValueTag(TAG_LONG_ARRAY, v.clone()));
    }

    public void putUUID(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        putIntArray(key, new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    public boolean hasUUID(String key) {
        return tags.get(key) instanceof ValueTag v && v.value instanceof int[] a && a.length == 4;
    }

    public UUID getUUID(String key) {
        if (!hasUUID(key)) throw new IllegalArgumentException("Expected UUID-Tag to be of length 4");
        int[] a = (int[]) ((ValueTag) tags.get(key)).value;
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    private Number num(String key) {
        return contains(key, TAG_ANY_NUMERIC) ? ((NumericTag) tags.get(key)).getAsNumber() : 0;
    }

    public byte getByte(String key) {
        return num(key).byteValue();
    }

    public boolean getBoolean(String key) {
        return getByte(key) != 0;
    }

    public int getInt(String key) {
        return num(key).intValue();
    }

    public long getLong(String key) {
        return num(key).longValue();
    }

    public float getFloat(String key) {
        return num(key).floatValue();
    }

    public double getDouble(String key) {
        return num(key).doubleValue();
    }

    public String getString(String key) {
        return contains(key, TAG_STRING) ? ((ValueTag) tags.get(key)).value.toString() : "";
    }

    public int[] getIntArray(String key) {
        return contains(key, TAG_INT_ARRAY) ? (int[]) ((ValueTag) tags.get(key)).value : new int[0];
    }

    public long[] getLongArray(String key) {
        return contains(key, TAG_LONG_ARRAY) ? (long[]) ((ValueTag) tags.get(key)).value : new long[0];
    }

    public CompoundTag getCompound(String key) {
        return contains(key, TAG_COMPOUND) ? (CompoundTag) tags.get(key) : new CompoundTag();
    }

    public ListTag getList(String key, int type) {
        if (contains(key, TAG_LIST)) {
            ListTag l = (ListTag) tags.get(key);
            if (l.isEmpty() || l.getElementType() == type) return l;
        }
        return new ListTag();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.copy()));
        return c;
    }

    /**
     * Writes values bare, with no SNBT type suffixes or string quotes, so a byte 1 shows as 1
     * where Minecraft shows 1b.
     */
    @Override
    public String getAsString() {
        StringBuilder b = new StringBuilder("{");
        tags.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(k).append(':').append(v.getAsString()));
        return b.append('}').toString();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
