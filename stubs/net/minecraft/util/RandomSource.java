// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.util;

import java.util.Random;

/**
 * Only five draws are declared, unlike Minecraft's RandomSource, which also offers setSeed, fork
 * and nextBoolean among others.
 */
public interface RandomSource {
    static RandomSource create() {
        return create(System.nanoTime() ^ 0x5DEECE66DL);
    }

    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            @Override
            public int nextInt(int bound) {
                return r.nextInt(bound);
            }

            @Override
            public long nextLong() {
                return r.nextLong();
            }

            @Override
            public float nextFloat() {
                return r.nextFloat();
            }

            @Override
            public double nextDouble() {
                return r.nextDouble();
            }

            @Override
            public double nextGaussian() {
                return r.nextGaussian();
            }
        };
    }

    int nextInt(int bound);

    long nextLong();

    float nextFloat();

    double nextDouble();

    double nextGaussian();
}
