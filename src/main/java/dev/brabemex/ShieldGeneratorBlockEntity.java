/*
 * Runs a kinetic shield generator. Each server tick it keeps the POWERED block-state flag in step
 * with rotation. While it spins, it marks itself for explosion protection and hands off to
 * ShieldPhysics: tick() takes the static path, and sable$tick takes the mounted path inside a
 * sub-level. Range, the mob, projectile and border toggles, and the access mode live in
 * block-state properties and change through updateState. The owner and the player-name list live
 * in fields that are saved to NBT and sent to clients. The entity also keeps per-shield state for
 * ShieldPhysics: the previous shield centre and a hull-box cache stamped with game time.
 */
package dev.brabemex;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ShieldGeneratorBlockEntity extends KineticBlockEntity implements BlockEntitySubLevelActor {
    /**
     * Both addPlayerFilterName and read enforce this cap, so the list never holds more than 64
     * names.
     */
    public static final int MAX_PLAYER_FILTER_NAMES = 64;

    /**
     * Centre passed to the previous updateShieldCenter call; null after a reset or before the
     * first powered tick.
     */
    private Vec3 lastShieldCenter;
    private List<AABB> cachedHullBoxes = List.of();
    private ShieldHullIndex cachedHullIndex;
    /**
     * Game time at which the hull cache was filled; isHullCacheValid accepts it for 40 ticks and
     * only while boxes are non-empty and an index is set.
     */
    private long hullCacheGameTime = Long.MIN_VALUE;
    private final List<String> playerFilterNames = new ArrayList<>();
    private UUID ownerUuid;
    private String ownerName = "";
    /**
     * Non-OPEN mode read from saved NBT while the block state still said OPEN; the next server
     * tick moves it onto the block state and clears it.
     */
    private PlayerAccessMode pendingLegacyPlayerAccessMode;

    public ShieldGeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(BrabeMex.SHIELD_GENERATOR_BE.get(), pos, state);
    }

    @Override
    public void tick() {
        super.tick();
        // Everything below runs only on the server.
        if (!(level instanceof ServerLevel server)) return;

        applyPendingLegacyPlayerMode();
        // A vertical facing is rewritten to NORTH and this tick ends early; the next tick runs
        // with the corrected state.
        if (getBlockState().getValue(ShieldGeneratorBlock.FACING).getAxis() == Direction.Axis.Y) {
            updateState(getBlockState().setValue(ShieldGeneratorBlock.FACING, Direction.NORTH));
            return;
        }
        syncPoweredVisual();

        // Mounted generators are driven through sable$tick instead of this static path.
        if (isMounted()) return;
        // Losing rotation drops the stored centre and the player tracking, so the next powered
        // tick starts fresh.
        if (!isShieldPowered()) {
            resetShieldTracking();
            return;
        }

        ExplosionProtection.markActive(this);
        ShieldPhysics.tickStatic(this, server);
    }

    @Override
    public void sable$tick(ServerSubLevel subLevel) {
        // Unlike tick(), there is no level-type check or facing correction here; both helpers
        // return on their own when on the client.
        applyPendingLegacyPlayerMode();
        syncPoweredVisual();
        if (!isShieldPowered()) {
            resetShieldTracking();
            return;
        }

        ExplosionProtection.markActive(this);
        ShieldPhysics.tickMounted(this, subLevel);
    }

    public boolean isMounted() {
        return SableCompanion.INSTANCE.getContaining(this) != null;
    }

    public boolean isShieldPowered() {
        // Any speed above 0.0001 in magnitude counts as powered; calculateStressApplied uses the
        // same threshold.
        return Math.abs(getSpeed()) > 0.0001F;
    }

    public int getGroundRange() {
        return getBlockState().getValue(ShieldGeneratorBlock.RANGE);
    }

    public boolean allowsMobs() {
        return getBlockState().getValue(ShieldGeneratorBlock.ALLOW_MOBS);
    }

    public boolean allowsProjectiles() {
        return getBlockState().getValue(ShieldGeneratorBlock.ALLOW_PROJECTILES);
    }

    public boolean showsBorder() {
        return getBlockState().getValue(ShieldGeneratorBlock.SHOW_BORDER);
    }

    public void toggleBorderVisible() {
        if (level == null) return;
        updateState(getBlockState().cycle(ShieldGeneratorBlock.SHOW_BORDER));
    }

    public void setOwner(Player player) {
        // First claim wins: once an owner UUID is set, later calls change nothing.
        if (player == null || ownerUuid != null) return;
        ownerUuid = player.getUUID();
        ownerName = player.getGameProfile().getName();
        // The owner bypasses the filter in allowsPlayer, so player tracking is cleared and the
        // change is synced.
        markPlayerFilterChanged();
    }

    public void claimOwnerIfUnset(Player player) {
        setOwner(player);
    }

    public boolean isOwner(Player player) {
        return player != null && ownerUuid != null && ownerUuid.equals(player.getUUID());
    }

    private boolean isOwnerName(String name) {
        // Case-insensitive; a blank owner name matches nothing, so with no owner every valid name
        // may be listed.
        return name != null && !ownerName.isBlank() && ownerName.equalsIgnoreCase(name);
    }

    public void adjustGroundRange(int delta) {
        // Range is fixed while mounted. The sum is clamped to MIN_RANGE..MAX_RANGE, and no state
        // is written when the result equals the current value, for example when pressing up at the
        // maximum.
        if (isMounted() || level == null) return;
        final int current = getGroundRange();
        final int next = Mth.clamp(current + delta, ShieldGeneratorBlock.MIN_RANGE, ShieldGeneratorBlock.MAX_RANGE);
        if (next != current) updateState(getBlockState().setValue(ShieldGeneratorBlock.RANGE, next));
    }

    public void toggleMobsAllowed() {
        if (level == null) return;
        updateState(getBlockState().cycle(ShieldGeneratorBlock.ALLOW_MOBS));
    }

    public void toggleProjectilesAllowed() {
        if (level == null) return;
        updateState(getBlockState().cycle(ShieldGeneratorBlock.ALLOW_PROJECTILES));
    }

    public PlayerAccessMode getPlayerAccessMode() {
        return PlayerAccessMode.fromId(getBlockState().getValue(ShieldGeneratorBlock.PLAYER_ACCESS_MODE));
    }

    public void cyclePlayerAccessMode() {
        setPlayerAccessMode(getPlayerAccessMode().next());
    }

    public void setPlayerAccessMode(PlayerAccessMode mode) {
        // An unchanged mode is a no-op; otherwise the new id goes into the block state and
        // tracking built under the old mode is dropped.
        if (mode == null || getPlayerAccessMode() == mode || level == null) return;
        updateState(getBlockState().setValue(ShieldGeneratorBlock.PLAYER_ACCESS_MODE, mode.id()));
        ShieldPhysics.clearPlayerTracking(this);
    }

    public List<String> getPlayerFilterNames() {
        // Returns an unmodifiable copy, so callers cannot change the stored list.
        return List.copyOf(playerFilterNames);
    }

    public boolean addPlayerFilterName(String rawName) {
        final String name = sanitizePlayerName(rawName);
        // Rejects invalid names, the owner's own name, and additions beyond 64. Duplicates are
        // matched case-insensitively, so "Steve" blocks "steve". The list stays sorted
        // case-insensitively.
        if (name == null || isOwnerName(name) || playerFilterNames.size() >= MAX_PLAYER_FILTER_NAMES) return false;
        for (String existing : playerFilterNames) {
            if (existing.equalsIgnoreCase(name)) return false;
        }
        playerFilterNames.add(name);
        playerFilterNames.sort(String.CASE_INSENSITIVE_ORDER);
        markPlayerFilterChanged();
        return true;
    }

    public boolean removePlayerFilterName(String rawName) {
        final String name = sanitizePlayerName(rawName);
        if (name == null) return false;
        final boolean removed = playerFilterNames.removeIf(existing -> existing.equalsIgnoreCase(name));
        if (removed) markPlayerFilterChanged();
        return removed;
    }

    public boolean allowsPlayer(Player player) {
        // Spectators and the owner pass in every mode, even BLACKLIST_ALL.
        if (player.isSpectator()) return true;
        if (isOwner(player)) return true;
        final String name = player.getGameProfile().getName();
        boolean listed = false;
        for (String configured : playerFilterNames) {
            if (configured.equalsIgnoreCase(name)) {
                listed = true;
                break;
            }
        }
        // Example: in WHITELIST with the list ["Alex"], "alex" is let in and "Steve" is not; in
        // BLACKLIST it is the other way round.
        return switch (getPlayerAccessMode()) {
            case OPEN -> true;
            case BLACKLIST -> !listed;
            case WHITELIST -> listed;
            case BLACKLIST_ALL -> false;
        };
    }

    private void markPlayerFilterChanged() {
        // Marks the entity for saving and clears tracking; on the server it also pushes the new
        // data to clients.
        setChanged();
        ShieldPhysics.clearPlayerTracking(this);
        if (level != null && !level.isClientSide) {
            sendData();
            notifyUpdate();
        }
    }

    /**
     * After trimming, accepts 1 to 16 characters, each an ASCII letter, a digit or an underscore;
     * anything else returns null. Example: "  Alex_1 " becomes "Alex_1", while "Al ex" gives null.
     */
    private static String sanitizePlayerName(String rawName) {
        if (rawName == null) return null;
        final String name = rawName.trim();
        if (name.length() < 1 || name.length() > 16) return null;
        for (int i = 0; i < name.length(); i++) {
            final char c = name.charAt(i);
            final boolean valid = c >= 'A' && c <= 'Z'
                    || c >= 'a' && c <= 'z'
                    || c >= '0' && c <= '9'
                    || c == '_';
            if (!valid) return null;
        }
        return name;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // The mode is written by enum name even though the live value sits in the block state;
        // read uses it only as a fallback.
        tag.putString("BrabeMexPlayerAccessMode", getPlayerAccessMode().name());
        if (ownerUuid != null) {
            // Owner fields are written only when an owner exists, so an unowned generator saves no
            // owner keys.
            tag.putString("BrabeMexOwnerUuid", ownerUuid.toString());
            tag.putString("BrabeMexOwnerName", ownerName == null ? "" : ownerName);
        }
        final ListTag names = new ListTag();
        for (String name : playerFilterNames) names.add(StringTag.valueOf(name));
        tag.put("BrabeMexPlayerFilterNames", names);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // A stored mode is only carried over onto the block state on the next server tick
        if (!clientPacket && tag.contains("BrabeMexPlayerAccessMode", Tag.TAG_STRING)) {
            final PlayerAccessMode legacy = PlayerAccessMode.fromName(tag.getString("BrabeMexPlayerAccessMode"));
            // Only a non-OPEN saved mode over an OPEN block state is queued, so a mode already
            // held in the block state wins.
            if (legacy != PlayerAccessMode.OPEN && getPlayerAccessMode() == PlayerAccessMode.OPEN) {
                pendingLegacyPlayerAccessMode = legacy;
            }
        }
        if (tag.contains("BrabeMexOwnerUuid", Tag.TAG_STRING)) {
            try {
                // A malformed UUID leaves the generator unowned, but a stored owner name is still
                // read below.
                ownerUuid = UUID.fromString(tag.getString("BrabeMexOwnerUuid"));
            } catch (IllegalArgumentException ignored) {
                ownerUuid = null;
            }
            if (tag.contains("BrabeMexOwnerName", Tag.TAG_STRING)) {
                ownerName = tag.getString("BrabeMexOwnerName");
            }
        }
        // The list is replaced only when the key is present. Entries are sanitized again,
        // deduplicated case-insensitively and capped at 64. The owner's name is then removed,
        // which relies on ownerName having been read above, so the list may end with fewer than
        // 64.
        if (tag.contains("BrabeMexPlayerFilterNames", Tag.TAG_LIST)) {
            playerFilterNames.clear();
            final ListTag names = tag.getList("BrabeMexPlayerFilterNames", Tag.TAG_STRING);
            for (int i = 0; i < names.size() && playerFilterNames.size() < MAX_PLAYER_FILTER_NAMES; i++) {
                final String name = sanitizePlayerName(names.getString(i));
                if (name == null) continue;
                boolean duplicate = false;
                for (String existing : playerFilterNames) {
                    if (existing.equalsIgnoreCase(name)) {
                        duplicate = true;
                        break;
                    }
                }
                if (!duplicate) playerFilterNames.add(name);
            }
            playerFilterNames.removeIf(this::isOwnerName);
            playerFilterNames.sort(String.CASE_INSENSITIVE_ORDER);
        }
    }

    private void applyPendingLegacyPlayerMode() {
        // The queued mode is used once. It is re-checked because the block state may have gained a
        // mode since the NBT was read.
        if (pendingLegacyPlayerAccessMode == null || level == null || level.isClientSide) return;
        final PlayerAccessMode mode = pendingLegacyPlayerAccessMode;
        pendingLegacyPlayerAccessMode = null;
        if (getPlayerAccessMode() != PlayerAccessMode.OPEN || mode == PlayerAccessMode.OPEN) return;
        updateState(getBlockState().setValue(ShieldGeneratorBlock.PLAYER_ACCESS_MODE, mode.id()));
    }

    private void updateState(BlockState newState) {
        if (level == null) return;
        // UPDATE_ALL notifies neighbours and sends the new state to clients.
        level.setBlock(worldPosition, newState, Block.UPDATE_ALL);
        setChanged();
    }

    @Override
    public float calculateStressApplied() {
        final float speed = Math.abs(getTheoreticalSpeed());
        // Impact is stressUnits divided by speed, so impact times speed stays constant. Example:
        // 256 units at speed 32 gives 8, and at 64 gives 4. Zero speed gives 0 instead of dividing
        // by zero.
        final float impact = speed > 0.0001F ? BrabeMexConfig.stressUnits() / speed : 0.0F;
        lastStressApplied = impact;
        return impact;
    }

    @Override
    public void onSpeedChanged(float previousSpeed) {
        super.onSpeedChanged(previousSpeed);
        if (level == null || level.isClientSide || !hasNetwork()) return;
        // Impact depends on speed, so the network's stress entry is refreshed whenever speed
        // changes.
        getOrCreateNetwork().updateStressFor(this, calculateStressApplied());
    }

    private void syncPoweredVisual() {
        if (level == null || level.isClientSide) return;
        final boolean powered = isShieldPowered();
        final BlockState state = getBlockState();
        // Writes only when the flag differs, so a steady state causes no block update each tick.
        if (state.getValue(ShieldGeneratorBlock.POWERED) == powered) return;
        level.setBlock(worldPosition, state.setValue(ShieldGeneratorBlock.POWERED, powered), Block.UPDATE_ALL);
        setChanged();
    }

    public Vec3 updateShieldCenter(Vec3 currentCenter) {
        final Vec3 previous = lastShieldCenter;
        lastShieldCenter = currentCenter;
        // Stores the new centre and returns the one from the previous call, or the current centre
        // on the first call. Example: calls with A and then B return A and then A.
        return previous == null ? currentCenter : previous;
    }

    public void resetShieldTracking() {
        lastShieldCenter = null;
        ShieldPhysics.clearPlayerTracking(this);
    }

    public List<AABB> getCachedHullBoxes() {
        return cachedHullBoxes;
    }

    public boolean isHullCacheValid(long gameTime) {
        // Example: a cache filled at tick 100 is valid through tick 139.
        return !cachedHullBoxes.isEmpty() && cachedHullIndex != null && gameTime - hullCacheGameTime < 40L;
    }

    public ShieldHullIndex getCachedHullIndex() {
        return cachedHullIndex;
    }

    public void setHullCache(List<AABB> hullBoxes, ShieldHullIndex hullIndex, long gameTime) {
        // Copies the boxes so later changes to the caller's list do not reach the cache.
        cachedHullBoxes = List.copyOf(hullBoxes);
        cachedHullIndex = hullIndex;
        hullCacheGameTime = gameTime;
    }

    public void invalidateHullCache() {
        hullCacheGameTime = Long.MIN_VALUE;
        cachedHullBoxes = List.of();
        cachedHullIndex = null;
    }
}
