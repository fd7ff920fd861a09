package nl.fenbera.tsar.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.registries.DeferredBlock;

import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.sam.SamModels;
import nl.fenbera.tsar.sam.SamSiteBlock;
import nl.fenbera.tsar.sam.SamSiteBlockEntity;
import nl.fenbera.tsar.sam.SamTier;

/**
 * Composes a SAM site from its member blocks. The whole build pivots about the
 * site centre by the facing yaw, and the turret turns relative to it. Aim is
 * eased toward the target at the tier's {@link SamTier#turnRate}, so azimuth
 * and elevation lag behind what the tick loop reports.
 */
public class SamRenderer implements BlockEntityRenderer<SamSiteBlockEntity> {

    @Override
    public void render(SamSiteBlockEntity sam, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        // Nothing is drawn without a level, or once the state no longer holds a SamSiteBlock. The
        // pattern match also binds the block used for the tier and the ports.
        if (sam.getLevel() == null
                || !(sam.getBlockState().getBlock() instanceof SamSiteBlock block)) {
            return;
        }
        SamTier t = block.tier();
        Direction facing = sam.getBlockState().getValue(SamSiteBlock.FACING);
        // Facing yaw in degrees, in 90° steps; for example, quarter 2 gives 180°.
        float base = SamTier.quarter(facing) * 90f;
        long now = sam.getLevel().getGameTime();
        float time = now + partialTick; // interpolated game time

        // Target pose: tracking points at the reported aim; otherwise each tier
        // idles in its own way.
        boolean tracking = now < sam.trackUntil() && !Float.isNaN(sam.aimYaw());
        // Any mode other than HOLD counts as armed, which raises the idle elevation.
        boolean armed = sam.mode() != SamSiteBlockEntity.HOLD;
        // Guns count as firing for the whole burst window. Launchers count as firing for 6 ticks
        // after the last shot.
        boolean firing = t.isGun() ? now < sam.burstUntil() : now - sam.lastShot() < 6L;
        float wantYaw;
        float wantPitch;
        switch (t) {
            case I -> {
                // CIWS idle: wide sinusoidal sweep around the facing.
                wantYaw = tracking ? sam.aimYaw() : base
                        + 50f * Mth.sin(time / 60f);
                // When tracking, the aim is clamped to −10°..85°. When idle, the gun rests at 8°
                // if armed and 0° if not.
                wantPitch = tracking ? Mth.clamp(sam.aimPitch(), -10f, 85f) : (armed ? 8 : 0);
            }
            case II -> {
                wantYaw = tracking ? sam.aimYaw() : base;
                // A disarmed SAM-II rests at 10°. When armed it idles at 28° and tracks within
                // 10°..75°.
                wantPitch = armed
                        ? (tracking ? Mth.clamp(sam.aimPitch(), 10f, 75f) : 28f)
                        : 10f;
            }
            case III -> {
                // Holds the facing yaw; fixed elevation when armed.
                wantYaw = tracking ? sam.aimYaw() : base;
                wantPitch = armed ? 55f : 0f;
            }
            default -> {
                // SAM-IV: slow sweep around the facing.
                wantYaw = tracking ? sam.aimYaw() : base + 25f
                        * Mth.sin(time / 90f);
                wantPitch = armed
                        ? (tracking ? Mth.clamp(sam.aimPitch(), -5f, 70f) : 12f) : 0f;
            }
        }
        // Frame-rate-independent easing toward the target; snaps when the eased
        // state is unset or stale.
        if (Float.isNaN(sam.rYaw) || sam.rTime < 0f || time - sam.rTime > 100f) {
            // Snapping on the first frame, or after a gap of more than 100 ticks, keeps the turret
            // from slewing visibly from an old pose.
            sam.rYaw = wantYaw;
            sam.rPitch = wantPitch;
        } else {
            // dt is capped at 5 ticks so one long frame cannot move the turret further than 5
            // ticks of turning.
            float dt = Mth.clamp(time - sam.rTime, 0f, 5f);
            // step is in degrees. For example, turnRate 6 with dt 0.5 gives 3° of yaw, and pitch
            // gets 60% of that, so 1.8°.
            float step = t.turnRate * dt;
            // wrapDegrees takes the short way round: going from 350° to 10° moves +20°, not −340°.
            sam.rYaw += Mth.clamp(Mth.wrapDegrees(wantYaw - sam.rYaw), -step, step);
            sam.rPitch += Mth.clamp(wantPitch - sam.rPitch, -step * 0.6f, step * 0.6f);
            if (firing && t.isGun()) {
                // Barrels turn 70° per tick while firing and 4° per tick at rest. Only gun tiers
                // spin.
                sam.rSpin += dt * 70f;
            } else if (t.isGun()) {
                sam.rSpin += dt * 4f;
            }
        }
        // The next frame measures its dt from this time.
        sam.rTime = time;
        // The build is already rotated by base, so parts are turned only by the difference.
        float rel = sam.rYaw - base; // turret-local turn
        float pitch = sam.rPitch;

        // Port contents are drawn in the block's own frame, before the pivot.
        PortRenderer.renderAll(block, sam.getBlockPos(), sam.getBlockState(),
                pose, buffers, light);

        pose.pushPose();
        double c = t.centreOffset();
        // Moving to the site centre before rotating makes the whole build pivot about the centre
        // rather than the block corner.
        pose.translate(c, 0.0, c);
        pose.mulPose(Axis.YP.rotationDegrees(-base));
        part(pose, buffers, light, "sam" + t.tier + "_base");

        switch (t) {
            case I -> {
                // Single CIWS mount; the flash blinks on alternate ticks while firing.
                ciws(pose, buffers, light, 1.125f, rel, pitch, sam.rSpin,
                        firing && (int) time % 2 == 0, 1.0f);
            }
            case II -> {
                pose.translate(0.0f, 10 / 16.0f, 0.0f);
                pose.mulPose(Axis.YP.rotationDegrees(-rel));
                part(pose, buffers, light, "sam2_turret");
                pose.translate(0.0f, 16 / 16.0f, 0.0f);
                pose.mulPose(Axis.XP.rotationDegrees(pitch));
                part(pose, buffers, light, "sam2_rails");
                // One missile per remaining round, up to four rails.
                for (int i = 0; i < Math.min(4, sam.rounds()); i++) {
                    float[] r = SamModels.SAM2_RAILS[i];
                    at(pose, buffers, light, "sam2_missile", r[0], r[1], r[2]);
                }
            }
            case III -> {
                pose.translate(0.0f, 13 / 16.0f, 10 / 16.0f);
                pose.mulPose(Axis.YP.rotationDegrees(-rel));
                part(pose, buffers, light, "sam3_turret");
                pose.translate(0.0f, 10 / 16.0f, 14 / 16.0f);
                pose.mulPose(Axis.XP.rotationDegrees(pitch));
                part(pose, buffers, light, "sam3_box");
                cells(pose, buffers, light, "sam3_cap", SamModels.SAM3_CELLS, sam.rounds());
            }
            case IV -> {
                // A scaled-down CIWS on each side.
                for (int s = -1; s <= 1; s += 2) {
                    pose.pushPose();
                    // s = −1 and +1 place the mounts 3.75 blocks to each side and 2 blocks toward
                    // −Z.
                    pose.translate(s * 60 / 16.0f, 0.0f, -2.0f);
                    ciws(pose, buffers, light, 21 / 16.0f, rel,
                            Math.max(pitch, 6f), time * 0.5f, false, 0.7f);
                    pose.popPose();
                }
                pose.translate(0.0f, 32 / 16.0f, 0.0f);
                pose.mulPose(Axis.YP.rotationDegrees(-rel));
                part(pose, buffers, light, "sam4_turret");
                // Radar spins continuously, faster while tracking.
                pose.pushPose();
                pose.translate(0.0f, 64 / 16.0f, 4 / 16.0f);
                pose.mulPose(Axis.YP.rotationDegrees(
                        -time * (tracking ? 9.0f : 4.5f)));
                part(pose, buffers, light, "sam4_radar");
                pose.popPose();
                pose.translate(0.0f, 46 / 16.0f, 4 / 16.0f);
                pose.mulPose(Axis.XP.rotationDegrees(pitch));
                part(pose, buffers, light, "sam4_pods");
                cells(pose, buffers, light, "sam4_cap", SamModels.SAM4_CELLS, sam.rounds());
            }
            default -> {
            }
        }
        // This pops the push made before the pivot, so the caller's pose is left unchanged.
        pose.popPose();
    }

    /** Draws a CIWS mount at the current transform: turret yaw, gun pitch,
     *  optional muzzle flash, then the spinning barrels. */
    private static void ciws(PoseStack pose, MultiBufferSource buffers, int light,
                             float height, float yaw, float pitch, float spin,
                             boolean flash, float scale) {
        pose.pushPose();
        pose.translate(0.0f, height, 0.0f);
        // Scaling comes before the yaw and offsets, so every offset below shrinks with the mount.
        pose.scale(scale, scale, scale);
        pose.mulPose(Axis.YP.rotationDegrees(-yaw));
        part(pose, buffers, light, "sam1_turret");
        pose.translate(0.0f, 10 / 16.0f, 1 / 16.0f);
        pose.mulPose(Axis.XP.rotationDegrees(pitch));
        part(pose, buffers, light, "sam1_gun");
        // Moves to the barrel axis. The flash is placed before the spin rotation so it does not
        // turn with the barrels.
        pose.translate(0.0f, -0.4f / 16f, -10 / 16.0f);
        if (flash) {
            pose.pushPose();
            pose.translate(0.0f, 0.0f, -21 / 16.0f);
            // Full brightness keeps the flash lit whatever the local light.
            part(pose, buffers, LightTexture.FULL_BRIGHT, "sam1_flash");
            pose.popPose();
        }
        pose.mulPose(Axis.ZP.rotationDegrees(spin));
        part(pose, buffers, light, "sam1_barrels");
        pose.popPose();
    }

    /** Draws one cap per remaining round in the given cells. */
    private static void cells(PoseStack pose, MultiBufferSource buffers, int light,
                              String cap, float[][] cells, int rounds) {
        // Capped by the cell count; zero or negative rounds draw nothing.
        for (int i = 0; i < Math.min(cells.length, rounds); i++) {
            float[] p = cells[i];
            // Cell coordinates are in pixels. Caps sit 0.6 px toward −Z from the cell point.
            at(pose, buffers, light, cap, p[0], p[1], p[2] - 0.6f);
        }
    }

    private static void at(PoseStack pose, MultiBufferSource buffers, int light,
                           String name, float x, float y, float z) {
        pose.pushPose();
        // Offsets are given in pixels, 1/16 of a block.
        pose.translate(x / 16.0f, y / 16.0f, z / 16.0f);
        part(pose, buffers, light, name);
        pose.popPose();
    }

    /** Renders every block of a part at the current transform — the call site
     *  has already set up the rig, so this only paints. */
    public static void part(PoseStack pose, MultiBufferSource buffers, int light, String name) {
        List<SamModels.Piece> pieces = SamModels.PARTS.get(name);
        // An unknown part name draws nothing.
        if (pieces == null) {
            return;
        }
        BlockRenderDispatcher br = Minecraft.getInstance().getBlockRenderer();
        for (SamModels.Piece p : pieces) {
            DeferredBlock<Block> block = ModRegistry.SAM_MODELS.get(p.model());
            // Pieces whose model is not registered are skipped.
            if (block == null) {
                continue;
            }
            pose.pushPose();
            pose.translate(p.x(), p.y(), p.z());
            br.renderSingleBlock(block.get().defaultBlockState(), pose, buffers, light,
                    OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }
    }

    @Override
    public boolean shouldRenderOffScreen(SamSiteBlockEntity sam) {
        // The build extends well beyond its own block, so it must render even when that block is
        // off screen.
        return true;
    }

    @Override
    public int getViewDistance() {
        return 192;
    }

    // ~3 blocks past the tier's footprint and height so culling never eats the mast.
    @Override
    public AABB getRenderBoundingBox(SamSiteBlockEntity sam) {
        SamTier t = sam.getBlockState().getBlock() instanceof SamSiteBlock b
                ? b.tier() : SamTier.I;
        // For example, size 4 and height 6 give 5 blocks of padding all round, plus 9 blocks
        // upward.
        return new AABB(sam.getBlockPos()).inflate(t.size / 2.0 + 3.0)
                .expandTowards(0.0, t.height + 3, 0.0);
    }
}
