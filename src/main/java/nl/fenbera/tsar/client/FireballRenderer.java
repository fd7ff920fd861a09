/*
 * Renders a fireball entity as three nested translucent spheres, sized and tinted each frame from
 * the entity's interpolated age as a share of FireballEntity.LIFE. render derives a growth factor,
 * a fade and a heat value, turns heat into a colour, then has sphere emit one quad per latitude
 * band and longitude slice for each shell, with v placing every corner on the sphere's surface.
 * Nothing is drawn once age reaches LIFE.
 */
package nl.fenbera.tsar.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import nl.fenbera.tsar.entity.FireballEntity;

import org.joml.Matrix4f;

/**
 * Draws the fireball as layered translucent spheres: a white-hot core flash, the main
 * ball cooling from white through yellow to orange, and a faint outer haze. Size, colour
 * and fade are driven live off the entity age.
 */
public class FireballRenderer extends EntityRenderer<FireballEntity> {

    /**
     * Each shell is cut into LAT bands by LON slices, so one sphere emits 14 * 24 = 336 quads of
     * four vertices.
     */
    private static final int LAT = 14;
    private static final int LON = 24;

    public FireballRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0f;
    }

    @Override
    public boolean shouldRender(FireballEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        // Returns true for every frustum, so the spheres are drawn even when the entity's own
        // bounding box is outside the view.
        return true;
    }

    @Override
    public void render(FireballEntity fb, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        float age = fb.age(partialTick);
        float life = age / FireballEntity.LIFE;
        if (life >= 1f) return;
        float max = fb.maxRadius();
        // base burst balloons fast then keeps growing slowly
        float grow = age < 12f ? age / 12f : 1f + ((age - 12f) / 220f) * 0.35f;
        float r = max * 0.85f * grow;
        // Fade stays at 1 until 55% of life, then falls linearly to 0 at the end. Life 0.775 gives
        // 1 - 0.225 / 0.45 = 0.5.
        float fade = life < 0.55f ? 1f : 1f - (life - 0.55f) / 0.45f;
        float heat = 1f - life;
        int cr = 255;
        // Heat 1 gives green 255 and blue 255 * 0.45 * 2.2 ≈ 252, so near white. Blue reaches 0
        // once heat drops to 0.55, and green keeps falling toward 80, giving yellow and then
        // orange.
        int cg = (int) Mth.clamp(80f + 175f * heat, 40f, 255f);
        int cb = (int) Mth.clamp(255f * (heat - 0.55f) * 2.2f, 0f, 255f);

        VertexConsumer vc = buffers.getBuffer(RenderType.lightning());
        Matrix4f m = pose.last().pose();

        if (life < 0.5f) { // white-hot initial flash
            // The core's alpha falls from 220 at life 0 to 0 at life 0.5. Fade is still 1 over
            // this whole span.
            sphere(vc, m, r * 0.55f, 255, 255, 240, (int) (220f * fade * (1f - life * 2f)));
        }
        sphere(vc, m, r * 0.85f, cr, cg, cb, (int) (170f * fade));
        sphere(vc, m, r * 1.15f, 255, (int) (cg * 0.6f), 20, (int) (70f * fade)); // heat haze

        super.render(fb, yaw, partialTick, pose, buffers, light);
    }

    private static void sphere(VertexConsumer vc, Matrix4f m, float r, int red, int green, int blue, int alpha) {
        // Integer truncation of a small alpha gives 0 near the end of life, and such shells emit
        // nothing.
        if (alpha <= 0) return;
        for (int i = 0; i < LAT; i++) {
            // Latitudes run from -π/2 at one pole to +π/2 at the other, one band per i.
            double t0 = Math.PI * i / LAT - Math.PI / 2;
            double t1 = Math.PI * (i + 1) / LAT - Math.PI / 2;
            for (int j = 0; j < LON; j++) {
                double lon0 = 2 * Math.PI * j / LON;
                double lon1 = 2 * Math.PI * (j + 1) / LON;
                v(vc, m, r, t0, lon0, red, green, blue, alpha);
                v(vc, m, r, t0, lon1, red, green, blue, alpha);
                v(vc, m, r, t1, lon1, red, green, blue, alpha);
                v(vc, m, r, t1, lon0, red, green, blue, alpha);
            }
        }
    }

    private static void v(VertexConsumer vc, Matrix4f m, float r, double lat, double lon,
                          int red, int green, int blue, int alpha) {
        float x = (float) (Math.cos(lat) * Math.cos(lon) * r);
        float y = (float) (Math.sin(lat) * r);
        float z = (float) (Math.cos(lat) * Math.sin(lon) * r);
        // Only position and colour are supplied for each vertex. No texture coordinates, light or
        // normal are written.
        vc.addVertex(m, x, y, z).setColor(red, green, blue, alpha);
    }

    // Required by EntityRenderer; the lightning render type ignores the texture binding.
    @Override
    public ResourceLocation getTextureLocation(FireballEntity entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
