/*
 * Client-only entry point that uses the mod bus to bind the shield generator menu type to its
 * screen and the generator block entity type to its renderer. Both holders are read inside the
 * event handlers, after registration has filled them.
 */
package dev.brabemex;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@Mod(value = BrabeMex.MOD_ID, dist = Dist.CLIENT)
public final class BrabeMexClient {
    public BrabeMexClient(IEventBus modBus) {
        modBus.addListener(BrabeMexClient::registerScreens);
        modBus.addListener(BrabeMexClient::registerRenderers);
    }

    private static void registerScreens(RegisterMenuScreensEvent event) {
        // Without this binding, the client has no screen to open for the generator menu the server
        // sends.
        event.register(BrabeMex.SHIELD_GENERATOR_MENU.get(), ShieldGeneratorScreen::new);
    }

    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Adds the client renderer to the block entity type registered in BrabeMex.
        event.registerBlockEntityRenderer(BrabeMex.SHIELD_GENERATOR_BE.get(), ShieldGeneratorRenderer::new);
    }
}
