// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.world.level.material;

public final class Fluid {
    private final String name;
    private final FluidState defaultState;

    Fluid(String name, boolean empty) {
        this.name = name;
        this.defaultState = new FluidState(this, !empty);
    }

    public FluidState defaultFluidState() { return defaultState; }

    @Override
    public String toString() { return name; }
}
