package nl.fenbera.tsar.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredBlock;

import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.warhead.MissileTier;

/**
 * Draws a missile from its part blocks in {@link ModRegistry#MISSILE_PARTS}: part 0 at the
 * base, one ring per body cell (body, interstage or upper stage), then part 2 on top.
 * Centred on X/Z with the base at the origin, scaled by the tier's {@code renderScale}.
 */
public final class MissileModel {

    /** Height in blocks of a tier (base part + body cells + top part, scaled). */
    public static float length(MissileTier tier) { return (tier.bodies + 2) * tier.renderScale; }

    /**
     * Draws only the base part and the first-stage {@code body} rings (up to
     * {@link MissileTier#stage1Bodies()}), in the same coordinate frame as {@link #render}.
     */
    public static void renderEngine(PoseStack pose, MultiBufferSource buffers, int light, MissileTier tier) {
        BlockRenderDispatcher br = Minecraft.getInstance().getBlockRenderer();
        // Part indices are fixed: 0 base, 1 body, 2 top, 3 interstage, 4 upper. Entries 3 and 4
        // are read only when the tier reports such a cell.
        List<DeferredBlock<Block>> parts = ModRegistry.MISSILE_PARTS.get(tier);
        pose.pushPose();
        // Scale comes first, so the half-block shift below is in scaled units and still centres
        // the model. A block fills 0..1, so shifting by -0.5 puts its middle on the X/Z origin.
        pose.scale(tier.renderScale, tier.renderScale, tier.renderScale);
        pose.translate(-0.5, 0, -0.5);
        br.renderSingleBlock(parts.get(0).get().defaultBlockState(), pose, buffers, light, OverlayTexture.NO_OVERLAY);
        for (int i = 0; i < tier.stage1Bodies(); i++) {
            // Each ring sits one block above the previous one, so first-stage ring i occupies
            // height i+1, the same as in the full render.
            pose.translate(0, 1, 0);
            br.renderSingleBlock(parts.get(1).get().defaultBlockState(), pose, buffers, light, OverlayTexture.NO_OVERLAY);
        }
        pose.popPose();
    }

    /**
     * The ring for body cell {@code i}: the interstage segment when
     * {@link MissileTier#isInterstage(int)}, the {@code upper} segment when {@link
     * MissileTier#isUpperStage(int)}, plain {@code body} otherwise.
     */
    private static Block segment(List<DeferredBlock<Block>> parts, MissileTier t, int i) {
        // Interstage is checked before upper stage, so a cell that is both draws as interstage.
        if (t.isInterstage(i)) return parts.get(3).get();   // interstage
        if (t.isUpperStage(i)) return parts.get(4).get();   // upper
        return parts.get(1).get();                          // body
    }

    /** Draws the whole missile (base part, every body/interstage/upper ring, and the top part). */
    public static void render(PoseStack pose, MultiBufferSource buffers, int light, MissileTier tier) {
        render(pose, buffers, light, tier, false);
    }

    /**
     * Like {@link #render(PoseStack, MultiBufferSource, int, MissileTier)}, but
     * {@code upperStageOnly} skips the base part and the first-stage rings, drawing only the
     * remaining rings and the top part.
     */
    public static void render(PoseStack pose, MultiBufferSource buffers, int light, MissileTier tier,
                              boolean upperStageOnly) {
        BlockRenderDispatcher br = Minecraft.getInstance().getBlockRenderer();
        List<DeferredBlock<Block>> parts = ModRegistry.MISSILE_PARTS.get(tier);
        pose.pushPose();
        pose.scale(tier.renderScale, tier.renderScale, tier.renderScale);
        pose.translate(-0.5, 0, -0.5);

        int first = 0;
        if (upperStageOnly) {
            // Start drawing from the upper-stage section onward (always at least one ring).
            first = Math.min(tier.bodies - 1, tier.stage1Bodies());
            pose.translate(0, first, 0);
        } else {
            br.renderSingleBlock(parts.get(0).get().defaultBlockState(), pose, buffers, light, OverlayTexture.NO_OVERLAY);
        }
        for (int i = first; i < tier.bodies; i++) {
            pose.translate(0, 1, 0);
            br.renderSingleBlock(segment(parts, tier, i).defaultBlockState(), pose, buffers, light, OverlayTexture.NO_OVERLAY);
        }
        // The top part sits at bodies+1, so the model spans bodies+2 blocks before scaling,
        // matching length().
        pose.translate(0, 1, 0);
        br.renderSingleBlock(parts.get(2).get().defaultBlockState(), pose, buffers, light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }

    private MissileModel() {}
}
