// Stand-in for Create's rotation propagation: a source hands its speed to the block beside it through a shaft face.
package com.simibubi.create.content.kinetics;

import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class RotationPropagator {
    private RotationPropagator() {
    }

    /**
     * A source at sourcePos turns the block on its side towards; only a face with a shaft takes it.
     * Speed is set first, then the block hears the old one.
     */
    public static boolean propagate(Level level, BlockPos sourcePos, Direction towards, float speed, KineticNetwork network) {
        // Only this neighbour turns; Create spreads speed over the whole connected network.
        BlockPos pos = sourcePos.relative(towards);
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof IRotate rotate) || !(level.getBlockEntity(pos) instanceof KineticBlockEntity kinetic)
                || !rotate.hasShaftTowards(level, pos, state, towards.getOpposite())) {
            return false;
        }
        float previous = kinetic.getSpeed();
        kinetic.setSpeed(speed);
        kinetic.setNetwork(network);
        kinetic.onSpeedChanged(previous);
        return true;
    }
}
