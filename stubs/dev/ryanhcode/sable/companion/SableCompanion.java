// Stand-in for Sable's SableCompanion: finds the sub-level whose plot holds a position.
package dev.ryanhcode.sable.companion;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

public final class SableCompanion {
    public static final SableCompanion INSTANCE = new SableCompanion();

    private SableCompanion() {
    }

    @Nullable
    public SubLevelAccess getContaining(BlockEntity blockEntity) {
        return blockEntity.getLevel() == null ? null : getContaining(blockEntity.getLevel(), blockEntity.getBlockPos());
    }

    @Nullable
    public SubLevelAccess getContaining(Level level, BlockPos pos) {
        for (SubLevel subLevel : SubLevelContainer.getContainer(level).getSubLevels()) {
            if (subLevel.getPlot().getBoundingBox().contains(pos)) {
                return subLevel;
            }
        }
        return null;
    }
}
