/*
 * A bare block with one six-way FACING property, so each state names one direction; the generator
 * renderer takes the state whose facing matches the generator and draws the half-shaft from
 * Create's cached block buffer for it.
 */
package dev.brabemex;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * Render-only block: never placed, its states only pick the half-shaft model the generator renderer
 * draws.
 */
public final class ShieldShaftVisualBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public ShieldShaftVisualBlock() {
        super(BlockBehaviour.Properties.of());
        // North is only the starting state; the renderer sets whichever facing it needs.
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }
}
