// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.world.level.material;

public final class FluidState {
    private final Fluid type;
    private final boolean source;

    FluidState(Fluid type, boolean source) {
        this.type = type;
        this.source = source;
    }

    public boolean is(Fluid fluid) { return type == fluid; }

    public boolean isEmpty() { return type == Fluids.EMPTY; }

    public boolean isSource() { return source; }
}
