/*
 * For each of the six neighbouring blocks, draws a socket on the post when that neighbour is a
 * data cable connected on the side that faces the post.
 */
package nl.fenbera.tsar.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.state.BlockState;

import nl.fenbera.tsar.block.CommandPostBlockEntity;
import nl.fenbera.tsar.block.DataCableBlock;

/**
 * Draws a data socket on each face of the command post that a data cable plugs into; the post
 * itself is a plain block model.
 */
public class CommandPostRenderer implements BlockEntityRenderer<CommandPostBlockEntity> {

    @Override
    public void render(CommandPostBlockEntity post, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        Level level = post.getLevel();
        // With no level there are no neighbours to look up, so nothing is drawn.
        if (level == null) return;
        BlockPos pos = post.getBlockPos();
        for (Direction d : Direction.values()) {
            BlockState ns = level.getBlockState(pos.relative(d));
            // The cable's own property is checked from its point of view. For a cable above the
            // post, d is UP, so the cable's DOWN connection must be set.
            if (ns.getBlock() instanceof DataCableBlock
                    && ns.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(d.getOpposite()))) {
                PortRenderer.render(d, pos, pos, pose, buffers, light);
            }
        }
    }
}
