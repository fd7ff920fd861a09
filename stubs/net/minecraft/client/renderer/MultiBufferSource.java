// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.HashMap;
import java.util.Map;
import org.joml.Matrix4f;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Draws nothing; counts the vertices each render type was given. */
    class BufferSource implements MultiBufferSource {
        public final Map<RenderType, Integer> vertices = new HashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return new VertexConsumer() {
                @Override
                public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
                    vertices.merge(type, 1, Integer::sum);
                    return this;
                }
            };
        }
    }
}
