/*
 * Builds a busy scene and checks that its client side renders. Every launch site, air-defence
 * site, radar and siren is placed on a grid beside a data cable; a missile of each tier, a V-1, an
 * interceptor and a spent booster are put in flight; a bomb is detonated. After a few ticks each
 * client entity must have a renderer, the frame must draw each entity and block entity, and each
 * one drawn on its own must add work and leave the PoseStack as it found it. Wearing a hazmat head
 * and chest piece must add two block draws per frame.
 */
package nl.fenbera.tsar.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import nl.fenbera.tsar.TestHost;
import nl.fenbera.tsar.entity.FlightManager;
import nl.fenbera.tsar.entity.InterceptorEntity;
import nl.fenbera.tsar.entity.MissileEntity;
import nl.fenbera.tsar.entity.SpentBoosterEntity;
import nl.fenbera.tsar.entity.V1Entity;
import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.warhead.MissileTier;
import nl.fenbera.tsar.warhead.Warheads;

import org.junit.jupiter.api.Test;

class RendererTest {

    /**
     * Clicks the top of the block at y 63; a consumed stack is the sign that placement worked.
     */
    static void place(TestHost h, Item item, int x, int z) {
        BlockPos at = new BlockPos(x, 63, z);
        ItemStack stack = new ItemStack(item);
        h.click(stack, at);
        assertTrue(stack.isEmpty(), item + " placed");
    }

    /**
     * Adds the blocks the block renderer has drawn to every vertex buffered so far, so any rise
     * shows that a renderer produced geometry.
     */
    static long drawn(Minecraft mc, MultiBufferSource.BufferSource buffers) {
        return mc.getBlockRenderer().blocksRendered + buffers.vertices.values().stream().mapToInt(i -> i).sum();
    }

    @Test
    void everyEntityBlockEntityAndTheHazmatLayerRender() {
        try (TestHost h = new TestHost()) {
            List<Supplier<? extends Item>> sites = new ArrayList<>(List.of(ModRegistry.LAUNCH_PAD_ITEM,
                    ModRegistry.LAUNCH_PAD_2_ITEM, ModRegistry.LAUNCH_PAD_3_ITEM, ModRegistry.MISSILE_SILO_ITEM,
                    ModRegistry.MISSILE_SILO_2_ITEM, ModRegistry.MISSILE_SILO_3_ITEM, ModRegistry.V2_TABLE_ITEM,
                    ModRegistry.V2_BUNKER_ITEM, ModRegistry.V1_RAMP_ITEM, ModRegistry.COMMAND_POST_ITEM,
                    ModRegistry.SAM_SITE_ITEM, ModRegistry.SAM_SITE_2_ITEM, ModRegistry.SAM_SITE_3_ITEM,
                    ModRegistry.SAM_SITE_4_ITEM, ModRegistry.RADAR_ITEM, ModRegistry.RADAR_2_ITEM,
                    ModRegistry.RADAR_3_ITEM));
            sites.addAll(ModRegistry.SIREN_ITEMS.values());
            // Eight sites per row, 14 blocks apart from x -49, rows 28 apart from z -35; site 9,
            // the command post, lands at x -35, z -7, which is why the cable at x -34, z -7 sits
            // beside it.
            for (int i = 0; i < sites.size(); i++) place(h, sites.get(i).get(), -49 + i % 8 * 14, -35 + i / 8 * 28);
            place(h, ModRegistry.DATA_CABLE_ITEM.get(), -34, -7); // beside the command post: its socket draws
            Vec3 from = new Vec3(0, 70, 20);
            // One missile per tier, all aimed at 900, 64, 900 from the same start.
            for (MissileTier t : MissileTier.values())
                FlightManager.launch(h.level, new MissileEntity(h.level, from, new Vec3(900, 64, 900), t,
                        Warheads.get("moab")));
            FlightManager.launch(h.level, new V1Entity(h.level, from, new BlockPos(600, 64, 0), Warheads.get("v1_amatol")));
            // The interceptor is given the id of the first track within 50 blocks of the start, so
            // the flights above must already be launched and tracked.
            h.level.addFreshEntity(new InterceptorEntity(h.level, from.add(-30, 0, 0), 2,
                    FlightManager.tracks(h.level, from, 50).get(0).id(), from.add(0, 50, 0),
                    BlockPos.containing(from), new Vec3(0, 1, 0)));
            h.level.addFreshEntity(new SpentBoosterEntity(h.level, from.add(0, 30, 0), Vec3.ZERO, MissileTier.ICBM));
            // The six ticks give the client time to receive the entities and the blast.
            h.run("/tsar detonate davy_crockett 20 64 40");
            h.tick(6);

            Minecraft mc = Minecraft.getInstance();
            List<Entity> copies = new ArrayList<>();
            mc.level.entitiesForRendering().forEach(copies::add);
            // The check compares the client copies, not the server entities.
            assertEquals(MissileTier.values().length + 5, copies.size(), copies.toString());
            for (Entity e : copies) assertNotNull(mc.getEntityRenderDispatcher().getRenderer(e), e.toString());
            List<BlockEntity> bes = new ArrayList<>();
            mc.level.blockEntities().forEach(bes::add);
            // Each placed site has one block entity; the data cable adds none to the count.
            assertEquals(sites.size(), bes.size());
            mc.render(0.5f);
            assertEquals(copies.size() + 1, mc.entitiesRendered);
            assertEquals(bes.size(), mc.blockEntitiesRendered);
            MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
            Vec3 camera = mc.player.getEyePosition();
            Frustum frustum = new Frustum(camera, 1000);
            List<Object> subjects = new ArrayList<>(copies);
            subjects.addAll(bes);
            for (Object o : subjects) {
                // Every subject renders into the same buffers, so the before and after totals
                // isolate its own output.
                long before = drawn(mc, buffers);
                PoseStack pose = new PoseStack();
                PoseStack.Pose base = pose.last();
                if (o instanceof Entity e)
                    mc.getEntityRenderDispatcher().render(e, 0.5f, pose, buffers, camera, frustum, 0xF000F0);
                else
                    mc.getBlockEntityRenderDispatcher().render((BlockEntity) o, 0.5f, pose, buffers, camera, frustum, 0xF000F0);
                assertTrue(drawn(mc, buffers) > before, o + " drew nothing");
                // The last pose must be the very object seen before rendering, which means every
                // push was matched by a pop.
                assertSame(base, pose.last(), o + " left the pose stack pushed");
            }

            // A frame without armour gives the baseline block count.
            long blocks = mc.getBlockRenderer().blocksRendered;
            mc.render(0.5f);
            long plain = mc.getBlockRenderer().blocksRendered - blocks;
            // Index 12 is the tier IV gas mask, as TooltipTest shows; the mask and the chest piece
            // together must add exactly two blocks a frame.
            h.player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModRegistry.HAZMAT_ITEMS.get(12).get()));
            h.player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModRegistry.HAZMAT_ITEMS.get(13).get()));
            blocks = mc.getBlockRenderer().blocksRendered;
            mc.render(0.5f);
            assertEquals(plain + 2, mc.getBlockRenderer().blocksRendered - blocks, "gas mask and air tank");
        }
    }
}
