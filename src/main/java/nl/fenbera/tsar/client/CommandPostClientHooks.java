/*
 * Opens the command post screen for a block position on the client, replacing whatever screen is
 * showing.
 */
package nl.fenbera.tsar.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/** Client-only hooks for the command post. */
public final class CommandPostClientHooks {
	private CommandPostClientHooks() {}

	public static void open(BlockPos pos) {
		Minecraft.getInstance().setScreen(new CommandPostScreen(pos));
	}
}
