package nl.fenbera.tsar.block;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import nl.fenbera.tsar.registry.ModRegistry;
import nl.fenbera.tsar.warhead.Warhead;
import nl.fenbera.tsar.warhead.Warheads;

/**
 * Holds the {@link Warhead} of a placed {@link WarheadBlock}, saved and synced by id. Server-side
 * copies register themselves while loaded, so a blast can find the warheads around it to cook off.
 */
public class WarheadBlockEntity extends BlockEntity {

	/** Positions of the loaded warhead block entities, per server level. */
	private static final Map<ServerLevel, Set<BlockPos>> LOADED = new WeakHashMap<>();

	/**
	 * Saved and synced as an id rather than the Warhead itself. Null means unset, and loading
	 * turns an id that Warheads no longer knows into null.
	 */
	private String warheadId;

	public WarheadBlockEntity(BlockPos pos, BlockState state) {
		super(ModRegistry.WARHEAD_BLOCK_BE.get(), pos, state);
	}

	/** The positions of warhead block entities loaded in {@code level}; live, so copy before removing blocks. */
	public static Set<BlockPos> loaded(ServerLevel level) {
		// For a level with nothing loaded this returns an empty immutable set, so callers can only
		// read through it.
		return LOADED.getOrDefault(level, Set.of());
	}

	/** The stored warhead, or null when unset. */
	public Warhead warhead() {
		return warheadId == null ? null : Warheads.get(warheadId);
	}

	public void setWarhead(Warhead w) {
		// Marks the entity for saving, then pushes the new id to clients. The push is skipped
		// while the entity has no level yet.
		warheadId = w == null ? null : w.id();
		setChanged();
		if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
	}

	/** The stored warhead as its item; empty when none. */
	public ItemStack asItem() {
		// An unset id, or one without a registered item, gives an empty stack rather than failing.
		if (warheadId == null || !ModRegistry.WARHEADS.containsKey(warheadId)) return ItemStack.EMPTY;
		return new ItemStack(ModRegistry.WARHEADS.get(warheadId).get());
	}

	@Override
	public void onLoad() {
		super.onLoad();
		// Only server copies register, keyed by an immutable position so the set entry cannot
		// shift. The level keys are weak, so a dropped level's entry goes with it.
		if (level instanceof ServerLevel server)
			LOADED.computeIfAbsent(server, k -> new HashSet<>()).add(worldPosition.immutable());
	}

	@Override
	public void setRemoved() {
		super.setRemoved();
		// Also runs when the chunk unloads, so the set holds only warheads that are currently
		// loaded.
		if (level instanceof ServerLevel server && LOADED.containsKey(server))
			LOADED.get(server).remove(worldPosition);
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		if (warheadId != null) tag.putString("Warhead", warheadId);
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		warheadId = tag.contains("Warhead") ? tag.getString("Warhead") : null;
		// An id no longer in Warheads reads as unset, so warhead() never looks up an unknown id.
		if (warheadId != null && Warheads.get(warheadId) == null) warheadId = null;
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		// The full save data goes to clients when the chunk is sent, so they learn the warhead id.
		return saveWithoutMetadata(registries);
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}
}
