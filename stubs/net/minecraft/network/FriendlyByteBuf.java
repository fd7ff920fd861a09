// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.network;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int writerIndex;
    private int readerIndex;

    private ByteBuffer write(int n) {
        if (writerIndex + n > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + n));
        ByteBuffer b = ByteBuffer.wrap(data, writerIndex, n);
        writerIndex += n;
        return b;
    }

    private ByteBuffer read(int n) {
        if (readerIndex + n > writerIndex)
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + n + ") exceeds writerIndex(" + writerIndex + ")");
        ByteBuffer b = ByteBuffer.wrap(data, readerIndex, n);
        readerIndex += n;
        return b;
    }


    public FriendlyByteBuf writeInt(int v) {
        write(4).putInt(v);
        return this;
    }

    public int readInt() {
        return read(4).getInt();
    }

    public FriendlyByteBuf writeLong(long v) {
        write(8).putLong(v);
        return this;
    }

    public long readLong() {
        return read(8).getLong();
    }

    public FriendlyByteBuf writeFloat(float v) {
        write(4).putFloat(v);
        return this;
    }

    public float readFloat() {
        return read(4).getFloat();
    }

    public FriendlyByteBuf writeDouble(double v) {
        write(8).putDouble(v);
        return this;
    }

    public double readDouble() {
        return read(8).getDouble();
    }
}
