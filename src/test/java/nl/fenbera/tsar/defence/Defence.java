package nl.fenbera.tsar.defence;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import nl.fenbera.tsar.TestHost;
import nl.fenbera.tsar.entity.FlightManager;
import nl.fenbera.tsar.entity.MissileEntity;
import nl.fenbera.tsar.warhead.MissileTier;
import nl.fenbera.tsar.warhead.Warheads;

/** The host calls a player makes in the defence tests. */
final class Defence {
    static InteractionResult use(TestHost h, ItemStack stack, BlockPos pos, boolean sneak) {
        h.player.setShiftKeyDown(sneak);
        h.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        InteractionResult r = h.player.gameMode.useItemOn(h.player, h.level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        h.player.setShiftKeyDown(false);
        return r;
    }

    /** Places a block item on the ground block under {@code pos}. */
    static void place(TestHost h, Item item, BlockPos pos) {
        use(h, new ItemStack(item), pos.below(), false);
    }

    static MissileEntity launch(TestHost h, MissileTier tier, Vec3 from, Vec3 to) {
        MissileEntity m = new MissileEntity(h.level, from, to, tier, Warheads.get("davy_crockett"));
        FlightManager.launch(h.level, m);
        return m;
    }

    private Defence() {}
}
