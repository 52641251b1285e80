/*
 * Registers the mod's content: a shield generator block with its item, a shaft visual block, a
 * generator block entity type, a menu type and a creative tab. Each static DeferredRegister queues
 * factories. Each DeferredHolder resolves to its built object only after the constructor has
 * attached its register to the mod event bus. The constructor also hooks network payload
 * registration, the common config spec and the explosion listener.
 */
package dev.brabemex;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(BrabeMex.MOD_ID)
public final class BrabeMex {
    public static final String MOD_ID = "brabemex";

    /**
     * Every register uses MOD_ID as its namespace, so a path such as shield_generator becomes
     * brabemex:shield_generator; the same path can repeat across registers because each registry
     * is separate.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, MOD_ID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, MOD_ID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD_ID);
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, MOD_ID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MOD_ID);

    public static final DeferredHolder<Block, ShieldGeneratorBlock> SHIELD_GENERATOR =
            BLOCKS.register("shield_generator", ShieldGeneratorBlock::new);

    public static final DeferredHolder<Block, ShieldShaftVisualBlock> SHIELD_SHAFT_VISUAL =
            BLOCKS.register("shield_shaft_visual", ShieldShaftVisualBlock::new);

    public static final DeferredHolder<Item, BlockItem> SHIELD_GENERATOR_ITEM =
            ITEMS.register("shield_generator", () -> new BlockItem(SHIELD_GENERATOR.get(), new Item.Properties()));

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> BRABEMEX_TAB =
            CREATIVE_MODE_TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.brabemex.main"))
                    .icon(() -> new ItemStack(SHIELD_GENERATOR_ITEM.get()))
                    .displayItems((parameters, output) -> output.accept(SHIELD_GENERATOR_ITEM.get()))
                    .build());

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ShieldGeneratorBlockEntity>> SHIELD_GENERATOR_BE =
            BLOCK_ENTITIES.register("shield_generator", () -> BlockEntityType.Builder
                    .<ShieldGeneratorBlockEntity>of(ShieldGeneratorBlockEntity::new, SHIELD_GENERATOR.get())
                    .build(null));

    public static final DeferredHolder<MenuType<?>, MenuType<ShieldGeneratorMenu>> SHIELD_GENERATOR_MENU =
            MENUS.register("shield_generator", () -> new MenuType<>(ShieldGeneratorMenu::new, FeatureFlags.DEFAULT_FLAGS));

    public BrabeMex(IEventBus modBus, ModContainer modContainer) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        MENUS.register(modBus);
        CREATIVE_MODE_TABS.register(modBus);
        // Payload handlers go on the mod bus, while the explosion listener is added to
        // NeoForge.EVENT_BUS because Detonate is fired on the game bus.
        modBus.addListener(BrabeMexNetwork::register);
        modContainer.registerConfig(ModConfig.Type.COMMON, BrabeMexConfig.SPEC);
        NeoForge.EVENT_BUS.addListener(ExplosionProtection::onExplosionDetonate);
    }
}
