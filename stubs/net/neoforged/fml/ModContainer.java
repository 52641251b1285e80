// Stand-in for FML's ModContainer: a loaded mod's id, its event bus and its configs.
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModContainer {
    private final String modId;
    private final IEventBus eventBus;

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public String getModId() {
        return modId;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    /** No config file is read here: the spec is loaded with its defaults. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        spec.loadDefaults();
    }
}
