// Stand-in for FML's ModContainer: one per loaded mod; it takes the mod's configs.
package net.neoforged.fml;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModContainer {
    /** No config file is read here: the spec is loaded with its defaults. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        spec.loadDefaults();
    }
}
