package nl.fenbera.tsar.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import nl.fenbera.tsar.warhead.Warhead;

/**
 * Behaviour shared by every in-flight asset the flight manager tracks, so the manager and radar
 * can talk to this rather than to each entity type.
 */
public interface Flight {

    /** The predicted airborne position at the given game time. */
    Vec3 flightPositionAt(long gameTime);

    /** Game time at which this flight impacts. */
    long impactGameTime();

    /** End this flight on the server at its predicted impact, without a live entity. */
    void virtualImpact(ServerLevel level);

    /** End this flight at a known impact point. */
    void detonateAt(ServerLevel level, Vec3 at);

    /** Final target position. */
    Vec3 flightTarget();

    /** Type string reported on radar. */
    String radarType();

    /**
     * May return null; radar contacts then show "?" with a yield of 0.
     */
    Warhead flightWarhead();
}
