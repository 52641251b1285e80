// Stand-in for Create's KineticBlock: a state change that is not kinetically equivalent detaches the block from its network.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public abstract class KineticBlock extends Block implements IRotate {
    protected KineticBlock(Properties properties) {
        super(properties);
    }

    protected boolean areStatesKineticallyEquivalent(BlockState oldState, BlockState newState) {
        return oldState.getBlock() == newState.getBlock() && getRotationAxis(oldState) == getRotationAxis(newState);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Detaches at once here; Create's onPlace only sets preventSpeedUpdate so that kinetically
        // equivalent changes skip re-propagation.
        if (oldState.getBlock() == state.getBlock() && !areStatesKineticallyEquivalent(oldState, state)
                && level.getBlockEntity(pos) instanceof KineticBlockEntity kinetic) {
            kinetic.detachKinetics();
        }
    }
}
