// Stand-in for Create's IWrenchable: a wrench click sets the block's rotated state.
package com.simibubi.create.content.equipment.wrench;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public interface IWrenchable {
    /**
     * Returns the state unchanged here; Create's default turns a facing or axis property about the
     * clicked face.
     */
    default BlockState getRotatedBlockState(BlockState originalState, Direction targetedFace) {
        return originalState;
    }

    default void onWrenched(Level level, BlockPos pos, Direction targetedFace) {
        level.setBlock(pos, getRotatedBlockState(level.getBlockState(pos), targetedFace), Block.UPDATE_ALL);
    }
}
