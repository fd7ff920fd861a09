/*
 * Builds a missile at a given tier between two points, always carrying the davy_crockett warhead,
 * and registers it through FlightManager.launch in the host's level; that fixed warhead is why
 * defence messages name Davy Crockett (W54).
 */
package nl.fenbera.tsar.defence;

import net.minecraft.world.phys.Vec3;

import nl.fenbera.tsar.TestHost;
import nl.fenbera.tsar.entity.FlightManager;
import nl.fenbera.tsar.entity.MissileEntity;
import nl.fenbera.tsar.warhead.MissileTier;
import nl.fenbera.tsar.warhead.Warheads;

/** The host calls a player makes in the defence tests. */
final class Defence {
    static MissileEntity launch(TestHost h, MissileTier tier, Vec3 from, Vec3 to) {
        // Creating the entity is only the first step; the next line hands it to
        // FlightManager.launch before it is returned for inspection.
        MissileEntity m = new MissileEntity(h.level, from, to, tier, Warheads.get("davy_crockett"));
        FlightManager.launch(h.level, m);
        return m;
    }

    /**
     * Only static helpers, so no instances.
     */
    private Defence() {}
}
