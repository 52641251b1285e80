/*
 * Loads the mod the way a dedicated server would and checks that the common registrations happen
 * while the client-only ones do not: the menu type and the client-to-server payload exist, yet no
 * screen is bound to the menu and no block entity renderer is created. Passing the client class as
 * well checks that the loader itself leaves it out on that side.
 */
package dev.brabemex;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

/** Runs in its own JVM (surefire forks per class), so nothing was loaded for the client before. */
class DedicatedServerLoadingTest {
    @Test
    void serverLoadSkipsTheClientModClass() throws ReflectiveOperationException {
        ModLoader.load(Dist.DEDICATED_SERVER, BrabeMex.class, BrabeMexClient.class);

        assertNotNull(BrabeMex.SHIELD_GENERATOR_MENU.get());
        assertTrue(PayloadRegistrar.TO_SERVER.containsKey(PlayerFilterUpdatePayload.TYPE));
        assertNull(MenuScreens.getConstructor(BrabeMex.SHIELD_GENERATOR_MENU.get()));
        assertTrue(BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context()).isEmpty());
    }
}
