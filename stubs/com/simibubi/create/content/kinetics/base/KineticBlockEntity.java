// Stand-in for Create's KineticBlockEntity: speed, the network it turns in, and its stress.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.content.kinetics.KineticNetwork;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public abstract class KineticBlockEntity extends SmartBlockEntity {
    protected float lastStressApplied;
    private float speed;
    @Nullable
    private KineticNetwork network;

    protected KineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * No overstress check here; Create's getSpeed returns 0 while the network is overstressed.
     */
    public float getSpeed() {
        return speed;
    }

    public float getTheoreticalSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void onSpeedChanged(float previousSpeed) {
    }

    public boolean hasNetwork() {
        return network != null;
    }

    public void setNetwork(@Nullable KineticNetwork network) {
        this.network = network;
    }

    public KineticNetwork getOrCreateNetwork() {
        if (network == null) {
            network = new KineticNetwork();
        }
        return network;
    }

    public float calculateStressApplied() {
        // Always 0 here; Create returns the block's configured stress impact.
        lastStressApplied = 0.0F;
        return 0.0F;
    }

    /** Leaves the network and stops: speed 0. */
    public void detachKinetics() {
        float previous = speed;
        speed = 0.0F;
        network = null;
        onSpeedChanged(previous);
    }
}
