package nl.fenbera.tsar.sam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;

import nl.fenbera.tsar.registry.ModRegistry;

/**
 * Four tiers of fixed multiblock SAM batteries: footprint, ports, ammo and engagement
 * parameters per tier.
 */
public enum SamTier {
    //        tier, label,           size h,  range, cap,  speed, life, pk,   reload, lock, salv, turn
    I  (1, "CIWS",          2, 3,     64,     8,    0,    0,     0.85, 12,    3,    1,   30),
    /**
     * Column order matches the field order and the constructor parameter order below.
     */
    II (2, "Rail Launcher", 3, 3,    160,     4,    8.0,  120,   0.80, 40,    16,   1,    9),
    III(3, "Box Launcher",  5, 5,    320,    16,   11.0,  160,   0.86, 16,    10,   1,    7),
    IV (4, "Bastion",       9, 8,    640,    48,   15.0,  200,   0.92, 10,    8,    2,    6);

    public final int tier;
    public final String label;
    public final int size;       // footprint side length (odd => block at lo..hi, centred)
    public final int height;     // footprint height in blocks
    public final int range;      // engagement range (blocks)
    public final int capacity;   // magazine size (CIWS: belts)
    /**
     * isGun() checks identity with tier I, not this value.
     */
    public final double speed;   // missile speed (blocks/tick); 0 = gun
    public final int life;       // missile flight ticks
    public final double pk;      // single-shot kill probability
    public final int reload;     // ticks between launches (CIWS: between bursts)
    public final int lock;       // ticks from first solution to launch
    public final int salvo;      // missiles per launch
    public final float turnRate;// seeker degrees/tick

    SamTier(int tier, String label, int size, int height, int range, int capacity, double speed,
            int life, double pk, int reload, int lock, int salvo, float turnRate) {
        this.tier = tier;
        this.label = label;
        this.size = size;
        this.height = height;
        this.range = range;
        this.capacity = capacity;
        this.speed = speed;
        this.life = life;
        this.pk = pk;
        this.reload = reload;
        this.lock = lock;
        this.salvo = salvo;
        this.turnRate = turnRate;
    }

    public static SamTier of(int tier) {
        // Out-of-range tiers clamp: 0 or less gives I, and 5 or more gives IV.
        return values()[Math.max(0, Math.min(3, tier - 1))];
    }

    public boolean isGun() { return this == I; }

    /** Rail and Box launchers lose range without a radar link. */
    public boolean needsRadar() { return this == II || this == III; }

    public Item ammo() {
        return switch (this) {
            case I -> ModRegistry.CIWS_AMMO.get();
            case II, III -> ModRegistry.INTERCEPTOR_ITEM.get();
            case IV -> ModRegistry.HEAVY_INTERCEPTOR.get();
        };
    }

    public String ammoName() {
        return switch (this) {
            case I -> "20mm CIWS Ammo Belts";
            case II, III -> "SAM Interceptors";
            case IV -> "Heavy Interceptors";
        };
    }

    public String size() {
        return size + "x" + size + "x" + height;
    }

    // ============================ footprint & ports ============================

    public double muzzleHeight() {
        return switch (this) {
            case I -> 1.75;
            case II -> 2.0;
            case III -> 3.4;
            case IV -> 4.9;
        };
    }

    /** Footprint world cells, north-view grid rotated by facing. */
    public List<BlockPos> footprint(BlockPos c, Direction facing) {
        List<BlockPos> out = new ArrayList<>();
        // back undoes the facing rotation. EAST (quarter 1) gives back 3, which maps each world
        // cell into the north frame that occupies() uses.
        int lo = lo(), hi = lo + size - 1, back = (4 - quarter(facing)) & 3;
        double cx = centreOffset();
        for (int y = 0; y < height; y++)
            for (int x = lo; x <= hi; x++)
                for (int z = lo; z <= hi; z++) {
                    // Rotation is about the footprint centre. For odd sizes cx is 0.5, so the cell
                    // index itself is rotated.
                    double[] n = rotate(back, x + 0.5 - cx, z + 0.5 - cx);
                    if (occupies((int) Math.floor(n[0] + cx), y, (int) Math.floor(n[1] + cx)))
                        out.add(c.offset(x, y, z));
                }
        return out;
    }

    private boolean occupies(int x, int y, int z) {
        int ax = Math.abs(x), az = Math.abs(z);
        return switch (this) {
            case I, II -> true;
            case III -> y == 0 || (y <= 3 && ax <= 1)               // base + centre column
                    || (y == 4 && ax <= 1 && az <= 1)               // top
                    || (x == -2 && z == -2);                        // corner post
            case IV -> switch (y) {
                case 0 -> ax + az <= 7;                             // diamond base
                case 1 -> ax <= 3 && az <= 3 && ax + az <= 5;
                case 2 -> ax <= 1 && az <= 1;
                // x^2 + z^2 <= 15 gives a disc of radius just under 4.
                case 3, 4, 5, 6 -> x * x + z * z <= 15;             // round body
                default -> ax <= 1 && az <= 1;
            };
        };
    }

    // Port cells in the north-facing frame: {x, z, face index into FACE}.
    private double[][] portsNorth() {
        return switch (this) {
            case I -> new double[][]{{0.5, 0.5, 2}};
            case II -> new double[][]{{0, 1, 2}};
            case III -> new double[][]{{0, 2, 2}, {2, 0, 1}};
            case IV -> new double[][]{
                    {0, -4, 0}, {0, 4, 2}, {4, 0, 1}, {-4, 0, 3}};
        };
    }

    public List<Map.Entry<BlockPos, Direction>> ports(BlockPos c, Direction facing) {
        List<Map.Entry<BlockPos, Direction>> out = new ArrayList<>();
        int quarter = quarter(facing);
        for (double[] p : portsNorth()) {
            double[] r = rotate(quarter, p[0], p[1]);
            // For example, tier I's port (0.5, 0.5) facing EAST rotates to (-0.5, 0.5), shifts by
            // 1.0 and floors to cell (0, 1).
            double wx = centreOffset() + r[0], wz = centreOffset() + r[1];
            BlockPos cell = c.offset((int) Math.floor(wx), 0, (int) Math.floor(wz));
            // The face turns with the footprint. Index plus quarter wraps within the four
            // horizontal directions.
            out.add(Map.entry(cell, FACE[((int) p[2] + quarter) % 4]));
        }
        return out;
    }

    private static final Direction[] FACE = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

    public double centreOffset() {
        // Even sizes anchor at the corner cell, so the centre is size/2. Odd sizes centre on the
        // middle of the origin cell.
        return size % 2 == 0 ? size / 2.0 : 0.5;
    }

    private int lo() {
        return size % 2 == 0 ? 0 : -(size / 2);
    }

    // Quarter-turns clockwise (looking down), carrying +X toward +Z.
    public static double[] rotate(int quarter, double x, double z) {
        return switch (quarter & 3) {
            case 1 -> new double[]{-z, x};
            case 2 -> new double[]{-x, -z};
            case 3 -> new double[]{z, -x};
            default -> new double[]{x, z};
        };
    }

    /**
     * NORTH and the vertical directions all map to 0.
     */
    public static int quarter(Direction facing) {
        return switch (facing) {
            case EAST -> 1;
            case SOUTH -> 2;
            case WEST -> 3;
            default -> 0;
        };
    }
}
