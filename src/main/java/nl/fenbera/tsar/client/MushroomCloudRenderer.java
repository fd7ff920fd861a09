package nl.fenbera.tsar.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Random;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import nl.fenbera.tsar.entity.MushroomCloudEntity;

import org.joml.Matrix4f;

/**
 * Volumetric mushroom cloud: a tapered stem, a toroidal cap with a dome on top, a low
 * spreading skirt and a brief condensation ring, built from camera-facing puffs.
 *
 * <p>Puff positions are derived deterministically from a random seeded with the entity id,
 * and animate over time via the cloud's age. Everything is drawn into a translucent buffer
 * before the base {@code super.render}.
 */
public class MushroomCloudRenderer extends EntityRenderer<MushroomCloudEntity> {

    private static final ResourceLocation SMOKE =
            ResourceLocation.fromNamespaceAndPath("tsar", "textures/entity/smoke.png");

    public MushroomCloudRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // No ground shadow for the cloud.
        this.shadowRadius = 0f;
    }

    // Large (up to ~420 blocks) — never cull from the cloud's single anchor point.
    @Override
    public boolean shouldRender(MushroomCloudEntity entity, Frustum frustum,
                                double camX, double camY, double camZ) {
        // Always drawn, because the cloud can be far larger than its bounding box.
        return true;
    }

    @Override
    public void render(MushroomCloudEntity e, float entityYaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        float age = e.age(partialTick);
        // Nothing is drawn for the first 5 ticks or past LIFE.
        if (age < 5f || age > MushroomCloudEntity.LIFE) return;

        float R = e.blastRadius();
        // Overall fade only through the last 600 ticks, so it stays visible longest.
        float life = age > 1800f
                ? (MushroomCloudEntity.LIFE - age) / 600f : 1f;
        // Fades in over 12 ticks after tick 5. For example, age 11 gives 0.5. The fade-out above
        // falls linearly to zero at LIFE.
        life *= Mth.clamp((age - 5f) / 12f, 0f, 1f);

        // Glow lasts ~450 ticks, then every shade blends to a neutral grey.
        float fire = Mth.clamp(1f - age / 450f, 0f, 1f);

        // The rise completes at 220 ticks. The ease-out cubic gives riseFrac 0.875 at t 0.5, so
        // most of the climb happens early.
        double t = Mth.clamp(age / 220.0, 0.0, 1.0);
        double riseFrac = 1.0 - Math.pow(1.0 - t, 3.0);                 // fast ascent, then settle
        // Column height is capped at 420 blocks. R 100 gives 320; any R above 131.25 hits the cap.
        double stemTop = Math.min(R * 3.2, 420.0);
        double height = stemTop * riseFrac;                             // column height above detonation
        // The cap widens from 1.0 to 1.35 times its size over 1800 ticks.
        double broaden = 1.0 + 0.35 * Mth.clamp(age / 1800.0, 0.0, 1.0);
        double capMajor = R * (0.3 + 0.95 * riseFrac) * broaden;
        double capMinor = capMajor * 0.42;
        double roll = age * 0.01;   // slow continuous roll of the cap

        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucent(SMOKE));
        // A fixed seed per entity redraws the same puffs every frame. The sections below share
        // this stream, so changing the number of draws in one section reshuffles every later
        // section.
        Random rnd = new Random(e.getId() * 31L + 7L);
        Ctx c = new Ctx(pose, vc, life, rnd);

        // --- stem: tapered column, wider near the base, flaring into the cap ---
        double stemSafe = height - capMinor * 0.35;   // leave room for the stem-into-cap junction
        for (int i = 0; i < 200; i++) {
            double h = rnd.nextDouble();
            double y = h * stemSafe;
            // (1-h)² widens the column toward the ground.
            double base = Math.pow(1.0 - h, 2.0);
            double flare = smooth(0.72, 1.0, h);   // flare at the junction
            double r = R * (0.13 + 0.10 * base + 0.45 * flare) * (0.55 + 0.45 * riseFrac);
            double ang = rnd.nextDouble() * Math.PI * 2 + age * 0.003;
            // The square root spreads puffs evenly over the disc area instead of bunching them at
            // the centre.
            double rr = r * Math.sqrt(rnd.nextDouble());
            // Size never drops below 0.14 R, so the narrow upper stem still closes up.
            double sz = Math.max(R * 0.14, r * (1.3 + rnd.nextDouble() * 0.7));
            // higher puffs are lighter; lower puffs glow longer.
            double shade = 0.30 + 0.25 * (h);
            c.puff(Math.cos(ang) * rr, y, Math.sin(ang) * rr, sz,
                    mix(tone(shade, 0.10, rnd), FIRE, fire * (1 - h) * 0.90), 0.55f);
        }

        // --- cap: a rolling torus around the top of the stem ---
        for (int i = 0; i < 300; i++) {
            double tt = rnd.nextDouble() * Math.PI * 2;     // around the ring
            double pp = rnd.nextDouble() * Math.PI * 2 + roll;   // around the tube
            // The square root again gives an even spread over the tube cross-section.
            double d = capMinor * Math.sqrt(rnd.nextDouble());
            double rr = capMajor + d * Math.cos(pp);
            // Squashes the tube vertically to 75%.
            double y = height + d * Math.sin(pp) * 0.75;
            double sz = capMinor * (0.75 + rnd.nextDouble() * 0.5);
            double up = Math.sin(pp);  // −1 underside … +1 top
            double vert = 0.36 + 0.42 * up + 0.10 * (d / capMinor);  // bright top, darker underside
            c.puff(rr * Math.cos(tt), y, rr * Math.sin(tt), sz,
                    mix(tone(vert, 0.05, rnd), FIRE, fire * Math.max(0, -up) * 0.95), 0.60f);
        }

        // --- top: a soft, denser dome over the cap ---
        for (int i = 0; i < 150; i++) {
            double tt = rnd.nextDouble() * Math.PI * 2;
            double dd = Math.sqrt(rnd.nextDouble()) * capMajor * 1.05;
            // The dome height falls off with the squared normalised radius (0 at the centre to 1
            // at the rim). The rim sits 0.2 capMinor above the cap and the centre up to 1.3
            // capMinor, scaled by random 0.6..1.0.
            double y = height + capMinor * (0.20 + 1.10 * (1 - (dd / (capMajor * 1.05)) * (dd / (capMajor * 1.05)))
                    * (0.6 + 0.4 * rnd.nextDouble()));
            double sz = capMinor * (0.8 + rnd.nextDouble() * 0.5);
            c.puff(Math.cos(tt) * dd, y, Math.sin(tt) * dd, sz,
                    mix(tone(0.62 + 0.25 * (1 - (dd / (capMajor * 1.05)) * (dd / (capMajor * 1.05))), 0.03, rnd), FIRE,
                            fire * 0.25), 0.60f);
        }

        // --- skirt: low, spreading debris around the base. Emerges quickly with the detonation
        // rather than lingering as a slow-rising ring. ---
        double skirtRise = Mth.clamp(age / 90.0, 0, 1);
        // Full until age 500, half at 1000, gone at 1500. When it is zero the loop is skipped.
        // That changes only later draws, and the ring after it only runs before age 170.
        float skirtFade = (float) Mth.clamp(1.0 - (age - 500) / 1000.0, 0, 1);
        if (skirtFade > 0f) {
            for (int i = 0; i < 160; i++) {
                double tt = rnd.nextDouble() * Math.PI * 2;
                double dd = R * (0.30 + Math.sqrt(rnd.nextDouble()) * 2.3) * skirtRise;
                double sz = R * (0.28 + rnd.nextDouble() * 0.22) * (0.5 + 0.5 * skirtRise);
                double y = sz * (0.15 + 0.25 * rnd.nextDouble());
                int[] dust = mix(new int[]{150, 128, 100}, tone(0.45, 0.08, rnd), 0.40);
                c.puff(Math.cos(tt) * dd, y, Math.sin(tt) * dd, sz, dust, 0.45f * skirtFade);
            }
        }

        // --- condensation shockwave: one quick, tight ring right after detonation ---
        if (R > 20 && age > 20 && age < 170) {
            // The sine rises from 0 at age 20 to a peak of 0.5 at age 95 and returns to 0 at 170.
            float ringAlpha = (float) Math.sin(((age - 20) / 150.0) * Math.PI) * 0.5f;
            double ringY = height * 0.5, ringR = capMajor * 1.25;
            for (int i = 0; i < 60; i++) {
                double tt = rnd.nextDouble() * Math.PI * 2;
                double dd = ringR * (0.90 + 0.20 * rnd.nextDouble());
                c.puff(Math.cos(tt) * dd, ringY + (rnd.nextDouble() - 0.5) * capMinor * 0.3, Math.sin(tt) * dd,
                        capMinor * 0.45, new int[]{240, 240, 242}, ringAlpha);
            }
        }

        super.render(e, entityYaw, partialTick, pose, buffers, light);
    }

    private static final int[] FIRE = {255, 125, 40};   // colour target at full heat

    private static double smooth(double e0, double e1, double x) {
        double t = Mth.clamp((x - e0) / (e1 - e0), 0, 1);
        // Smoothstep between e0 and e1. For example, h 0.86 gives t 0.5, which gives 0.5.
        return t * t * (3 - 2 * t);
    }

    /** A cool smoke grey at brightness {@code b}, with a little per-puff jitter. */
    private static int[] tone(double b, double jitter, Random rnd) {
        b = Mth.clamp(b + (rnd.nextDouble() - 0.5) * jitter * 2, 0, 1);
        // Brightness 0..1 maps to a base of 55..220 with a slight blue bias. For example, b 0.5
        // gives base 137.5 and RGB 137,132,125.
        double base = 55 + 165 * b;
        return new int[]{(int) base, (int) (base * 0.96), (int) (base * 0.91)};
    }

    private static int[] mix(int[] a, int[] b, double k) {
        // k is clamped, so callers may pass unbounded products.
        k = Mth.clamp(k, 0, 1);
        return new int[]{(int) Mth.lerp(k, a[0], b[0]), (int) Mth.lerp(k, a[1], b[1]), (int) Mth.lerp(k, a[2], b[2])};
    }

    /** Emits camera-facing translucent billboard puffs into the buffer. */
    private final class Ctx {
        final PoseStack pose;
        final VertexConsumer vc;
        final float fade;
        final Random rnd;

        Ctx(PoseStack pose, VertexConsumer vc, float fade, Random rnd) {
            this.pose = pose; this.vc = vc; this.fade = fade; this.rnd = rnd;
        }

        void puff(double x, double y, double z, double size, int[] rgb, float alpha) {
            // The roll is drawn before the early return, so culled puffs still consume one value
            // and later puffs keep their positions.
            float roll = rnd.nextFloat() * 360f;
            // Alpha combines the puff alpha with the overall fade. Puffs under 4/255 or below 0.05
            // blocks are dropped.
            int a = (int) Mth.clamp(alpha * fade * 255, 0, 255);
            if (a < 4 || size < 0.05) return;
            pose.pushPose();
            pose.translate(x, y, z);
            // Camera orientation makes the quad face the viewer. The random Z roll keeps repeated
            // puffs from looking identical.
            pose.mulPose(entityRenderDispatcher.cameraOrientation());
            pose.mulPose(Axis.ZP.rotationDegrees(roll));
            float q = (float) size;
            pose.scale(q, q, q);
            PoseStack.Pose p = pose.last();
            Matrix4f m = p.pose();
            // V runs opposite to y so the texture stays upright. The corners go counter-clockwise.
            v(m, p, -1, -1, 0, 1, rgb, a);
            v(m, p, 1, -1, 1, 1, rgb, a);
            v(m, p, 1, 1, 1, 0, rgb, a);
            v(m, p, -1, 1, 0, 0, rgb, a);
            pose.popPose();
        }

        private void v(Matrix4f m, PoseStack.Pose p, float x, float y, float u, float vv, int[] rgb, int a) {
            // Full-bright light keeps puff colour independent of world lighting.
            vc.addVertex(m, x, y, 0).setColor(rgb[0], rgb[1], rgb[2], a)
                    .setUv(u, vv).setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(LightTexture.FULL_BRIGHT).setNormal(p, 0, 1, 0);
        }
    }

    @Override
    public ResourceLocation getTextureLocation(MushroomCloudEntity e) { return SMOKE; }
}
