// Stand-in for FML's mod loading: constructs the @Mod classes of a side and posts the registration events on their bus.
package net.neoforged.fml;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private ModLoader() {
    }

    /** Mod classes whose dist leaves out this side are skipped; constructor arguments are injected by type. */
    public static void load(Dist dist, Class<?>... modClasses) throws ReflectiveOperationException {
        IEventBus modBus = BusBuilder.builder().build();
        Map<String, ModContainer> containers = new HashMap<>();
        for (Class<?> modClass : modClasses) {
            Mod mod = modClass.getAnnotation(Mod.class);
            if (mod == null || !Arrays.asList(mod.dist()).contains(dist)) {
                continue;
            }
            ModContainer container = containers.computeIfAbsent(mod.value(), id -> new ModContainer());
            Constructor<?> constructor = modClass.getConstructors()[0];
            // A parameter that is neither IEventBus nor ModContainer gets the Dist, whatever its
            // type; FML rejects unsupported parameter types.
            Object[] arguments = Arrays.stream(constructor.getParameterTypes())
                    .map(type -> type == IEventBus.class ? modBus : type == ModContainer.class ? container : dist)
                    .toArray();
            constructor.newInstance(arguments);
        }
        // RegisterEvent is posted only for these five registries, in this order; NeoForge posts it
        // for every registry.
        for (var registry : List.of(Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.MENU,
                Registries.CREATIVE_MODE_TAB)) {
            modBus.post(new RegisterEvent(registry));
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        if (dist.isClient()) {
            modBus.post(new RegisterMenuScreensEvent());
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
        }
    }
}
