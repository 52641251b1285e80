/*
 * Defines the shield generator block, a Create directional kinetic block tied to
 * ShieldGeneratorBlockEntity through IBE. Its block state holds the shield settings: range, mob
 * and projectile permission, player access mode, powered flag and border visibility. Placement
 * sets the shaft side from the player's look direction. On the server, placing the block by a
 * player, and using it, record ownership, and using it also opens the generator menu.
 */
package dev.brabemex;

import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

public final class ShieldGeneratorBlock extends DirectionalKineticBlock implements IBE<ShieldGeneratorBlockEntity> {

    public static final int MIN_RANGE = 4;
    public static final int MAX_RANGE = 64;
    public static final int DEFAULT_RANGE = 12;
    public static final int STEP = 2;

    /**
     * Range values must lie in 4..64 for this property; setting a value outside that range fails.
     */
    public static final IntegerProperty RANGE = IntegerProperty.create("range", MIN_RANGE, MAX_RANGE);
    public static final BooleanProperty ALLOW_MOBS = BooleanProperty.create("allow_mobs");
    public static final BooleanProperty ALLOW_PROJECTILES = BooleanProperty.create("allow_projectiles");
    /**
     * Access mode ids are limited to 0..3, so PlayerAccessMode ids stored here must fit that
     * range.
     */
    public static final IntegerProperty PLAYER_ACCESS_MODE = IntegerProperty.create("player_access_mode", 0, 3);
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final BooleanProperty SHOW_BORDER = BooleanProperty.create("show_border");

    public ShieldGeneratorBlock() {
        // Hardness 4 and blast resistance 8, and it drops only when mined with the correct tool.
        super(BlockBehaviour.Properties.of().strength(4.0F, 8.0F).requiresCorrectToolForDrops());
        this.registerDefaultState(this.stateDefinition.any()
            .setValue(FACING, Direction.NORTH)
            .setValue(RANGE, DEFAULT_RANGE)
            .setValue(ALLOW_MOBS, false)
            .setValue(ALLOW_PROJECTILES, false)
            .setValue(PLAYER_ACCESS_MODE, PlayerAccessMode.OPEN.id())
            .setValue(POWERED, false)
            .setValue(SHOW_BORDER, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(RANGE, ALLOW_MOBS, ALLOW_PROJECTILES, PLAYER_ACCESS_MODE, POWERED, SHOW_BORDER);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The shaft normally faces the player's horizontal look direction reversed, which is the
        // side toward the player. A player looking north gets a SOUTH shaft; sneaking puts it on
        // the far side, NORTH. Mob and projectile defaults come from config here, not the false
        // values in the default state.
        Direction horizontalFacing = context.getHorizontalDirection();
        boolean sneaking = context.getPlayer() != null && context.getPlayer().isShiftKeyDown();
        Direction shaftFace = sneaking ? horizontalFacing : horizontalFacing.getOpposite();
        return defaultBlockState()
            .setValue(FACING, shaftFace)
            .setValue(RANGE, DEFAULT_RANGE)
            .setValue(ALLOW_MOBS, BrabeMexConfig.defaultAllowMobs())
            .setValue(ALLOW_PROJECTILES, BrabeMexConfig.defaultAllowProjectiles())
            .setValue(PLAYER_ACCESS_MODE, PlayerAccessMode.OPEN.id())
            .setValue(POWERED, false)
            .setValue(SHOW_BORDER, true);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only a player placing the block on the server becomes the owner; other placers set no
        // owner.
        if (!level.isClientSide && placer instanceof Player player && level.getBlockEntity(pos) instanceof ShieldGeneratorBlockEntity generator) {
            generator.setOwner(player);
        }
    }

    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        // The shaft connects only on the FACING side, and only when that side is horizontal.
        return face.getAxis().isHorizontal() && face == state.getValue(FACING);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return state.getValue(FACING).getAxis();
    }

    @Override
    public BlockState getRotatedBlockState(BlockState originalState, Direction targetedFace) {
        // The wrench ignores the clicked face and always turns FACING 90 degrees clockwise about
        // Y, for example NORTH to EAST.
        Direction current = originalState.getValue(FACING);
        return originalState.setValue(FACING, current.getClockWise(Direction.Axis.Y));
    }

    @Override
    protected boolean areStatesKineticallyEquivalent(BlockState oldState, BlockState newState) {
        // Only the block and FACING count for kinetics, so state changes that touch only the
        // settings properties count as equivalent.
        return oldState.getBlock() == newState.getBlock() && oldState.getValue(FACING) == newState.getValue(FACING);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The owner is claimed before the menu opens, so the first user of an unowned generator
        // becomes its owner. sidedSuccess returns SUCCESS on the client and CONSUME on the server.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof ShieldGeneratorBlockEntity generator) {
            generator.claimOwnerIfUnset(serverPlayer);
            serverPlayer.openMenu(
                new SimpleMenuProvider(
                    (containerId, inventory, menuPlayer) -> new ShieldGeneratorMenu(containerId, inventory, generator),
                    Component.translatable("menu.brabemex.shield_generator")
                )
            );
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public Class<ShieldGeneratorBlockEntity> getBlockEntityClass() {
        return ShieldGeneratorBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends ShieldGeneratorBlockEntity> getBlockEntityType() {
        return BrabeMex.SHIELD_GENERATOR_BE.get();
    }
}
