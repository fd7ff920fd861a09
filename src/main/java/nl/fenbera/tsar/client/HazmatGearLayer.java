package nl.fenbera.tsar.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.block.Block;

import nl.fenbera.tsar.item.HazmatArmorItem;
import nl.fenbera.tsar.registry.ModRegistry;

/**
 * Draws the 3D hazmat gear on players: the gas mask of the worn mask's tier on the head
 * ({@link ModRegistry#GAS_MASK_PARTS}) and, with a hazmat suit on, the air tank on the back
 * ({@link ModRegistry#AIR_TANK_PART}). Both follow their model part.
 */
public class HazmatGearLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public HazmatGearLayer(PlayerRenderer renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // Any hazmat piece in the head slot counts as a mask. Tiers start at 1, so tier 1 uses the
        // first entry in GAS_MASK_PARTS.
        if (player.getItemBySlot(EquipmentSlot.HEAD).getItem() instanceof HazmatArmorItem mask) {
            pose.pushPose();
            getParentModel().head.translateAndRotate(pose);
            // Back to block space (+Y up, north to the front); the cell covers the head and 1px around it.
            pose.scale(-0.625f, -0.625f, 0.625f);
            // The -0.5 on X and Z centres the cell on the head. In scaled units -0.1 × 0.625 =
            // 1/16, which starts the cell 1px below the neck pivot.
            pose.translate(-0.5, -0.1, -0.5);
            part(ModRegistry.GAS_MASK_PARTS.get(mask.tier() - 1).get(), pose, buffers, light);
            pose.popPose();
        }
        // Any hazmat piece in the chest slot adds the tank.
        if (player.getItemBySlot(EquipmentSlot.CHEST).getItem() instanceof HazmatArmorItem) {
            pose.pushPose();
            getParentModel().body.translateAndRotate(pose);
            // A 12px cell hanging from the shoulders, its north face against the back.
            pose.scale(-0.75f, -0.75f, 0.75f);
            // -1.0 drops the whole 12px cell below the shoulder pivot. Z 1/6 × 12px = 2px, half
            // the body's depth, which puts the cell's north face on the back.
            pose.translate(-0.5, -1.0, 1 / 6.0);
            part(ModRegistry.AIR_TANK_PART.get(), pose, buffers, light);
            pose.popPose();
        }
    }

    private static void part(Block b, PoseStack pose, MultiBufferSource buffers, int light) {
        // The part is drawn with its block model at the current pose, with no hurt or white-flash
        // overlay.
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(b.defaultBlockState(), pose, buffers, light,
                OverlayTexture.NO_OVERLAY);
    }
}
