/*
 * Checks what a client-side load leaves behind: every registry holder resolves, the item places
 * the generator block, the creative tab lists the item first under its translation key, the config
 * reports its defaults, both filter payloads are registered in their directions, and the menu has
 * a screen while the block entity type gets a ShieldGeneratorRenderer. DedicatedServerLoadingTest
 * is the server counterpart and expects the screen and the renderer to be absent.
 */
package dev.brabemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

class LoadingTest {
    @Test
    void clientLoadBindsEveryHolderAndRegistersConfigPayloadsScreenAndRenderer() {
        TestHost.loadMod();

        assertSame(BrabeMex.SHIELD_GENERATOR.get(), BrabeMex.SHIELD_GENERATOR_ITEM.get().getBlock());
        assertNotNull(BrabeMex.SHIELD_SHAFT_VISUAL.get());
        assertNotNull(BrabeMex.SHIELD_GENERATOR_BE.get());
        assertSame(BrabeMex.SHIELD_GENERATOR_ITEM.get(), BrabeMex.BRABEMEX_TAB.get().getDisplayItems().get(0).getItem());
        assertEquals("itemGroup.brabemex.main", BrabeMex.BRABEMEX_TAB.get().getDisplayName().getString());

        // These offsets of 1, 2 and 1 are what the mounted hull box in RenderingTest is widened by
        // on each side.
        assertEquals(1.0, BrabeMexConfig.xOffset());
        assertEquals(2.0, BrabeMexConfig.yOffset());
        assertEquals(1.0, BrabeMexConfig.zOffset());
        assertEquals(false, BrabeMexConfig.defaultAllowMobs());
        assertEquals(false, BrabeMexConfig.defaultAllowProjectiles());
        assertEquals(2048, BrabeMexConfig.stressUnits());

        assertTrue(PayloadRegistrar.TO_SERVER.containsKey(PlayerFilterUpdatePayload.TYPE));
        assertTrue(PayloadRegistrar.TO_CLIENT.containsKey(PlayerFilterSyncPayload.TYPE));

        assertNotNull(MenuScreens.getConstructor(BrabeMex.SHIELD_GENERATOR_MENU.get()));
        assertInstanceOf(ShieldGeneratorRenderer.class, BlockEntityRenderers
                .createEntityRenderers(new BlockEntityRendererProvider.Context()).get(BrabeMex.SHIELD_GENERATOR_BE.get()));
    }
}
