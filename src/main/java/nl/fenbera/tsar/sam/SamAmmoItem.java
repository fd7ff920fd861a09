package nl.fenbera.tsar.sam;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;

/** SAM ammunition. A sneak-click still reaches the SAM site, which then loads the whole held stack. */
public class SamAmmoItem extends Item {

  public SamAmmoItem(Properties props) {
    super(props);
  }

  @Override
  public boolean doesSneakBypassUse(ItemStack stack, LevelReader level, BlockPos pos, Player player) {
    // Makes the SAM site's own use run even when the player sneaks.
    return true;
  }
}
