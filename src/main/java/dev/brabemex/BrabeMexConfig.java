/*
 * Builds the common config spec once at class load, grouping values into the sections
 * mountedShield, newGeneratorDefaults and power, and exposes each value through a static getter
 * that returns the loaded value.
 */
package dev.brabemex;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Common config.
 */
public final class BrabeMexConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.DoubleValue MOUNTED_X_OFFSET;
    public static final ModConfigSpec.DoubleValue MOUNTED_Y_OFFSET;
    public static final ModConfigSpec.DoubleValue MOUNTED_Z_OFFSET;
    public static final ModConfigSpec.BooleanValue DEFAULT_ALLOW_MOBS;
    public static final ModConfigSpec.BooleanValue DEFAULT_ALLOW_PROJECTILES;
    public static final ModConfigSpec.IntValue SHIELD_STRESS_UNITS;

    static {
        // Each push opens a section and the matching pop closes it, so keys end up as
        // mountedShield.xOffset and so on; a missing pop would nest every later section.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.push("mountedShield");
        // These per-axis amounts are added to each side of every cached hull box by
        // ExplosionProtection; with the defaults 1, 2, 1, a 3x2x3 box protects a 5x6x5 region.
        MOUNTED_X_OFFSET = builder
                .comment("Mounted shield stand-off in blocks on the X axis.",
                         "Default: 1.0")
                .defineInRange("xOffset", 1.0D, 0.0D, 16.0D);
        MOUNTED_Y_OFFSET = builder
                .comment("Mounted shield stand-off in blocks on the Y/vertical axis.",
                         "Default: 2.0")
                .defineInRange("yOffset", 2.0D, 0.0D, 16.0D);
        MOUNTED_Z_OFFSET = builder
                .comment("Mounted shield stand-off in blocks on the Z axis.",
                         "Default: 1.0")
                .defineInRange("zOffset", 1.0D, 0.0D, 16.0D);
        builder.pop();

        builder.push("newGeneratorDefaults");
        // Both defaults are only read when a generator is placed, so editing them leaves existing
        // generators untouched.
        DEFAULT_ALLOW_MOBS = builder
                .comment("Default mob permission copied into NEWLY PLACED generators only.",
                         "Changing this does not overwrite generators that already exist.",
                         "false = mobs are blocked by default.")
                .define("allowMobs", false);
        DEFAULT_ALLOW_PROJECTILES = builder
                .comment("Default projectile permission copied into NEWLY PLACED generators only.",
                         "Changing this does not overwrite generators that already exist.",
                         "false = arrows/tridents/fireballs/etc. are blocked by default.")
                .define("allowProjectiles", false);
        builder.pop();

        builder.push("power");
        // Accepted range is 0 to 1,000,000 SU; the spec corrects a value outside it on load.
        SHIELD_STRESS_UNITS = builder
                .comment("Create rotational stress consumed by an ACTIVE Shield Generator, in SU.",
                         "The generator still requires non-zero rotational speed to work.",
                         "Default: 2048 SU")
                .defineInRange("stressUnits", 2048, 0, 1_000_000);
        builder.pop();

        // SPEC is built only after every define call, so all the final value fields are assigned
        // before the spec exists.
        SPEC = builder.build();
    }

    public static double xOffset() {
        return MOUNTED_X_OFFSET.get();
    }

    public static double yOffset() {
        return MOUNTED_Y_OFFSET.get();
    }

    public static double zOffset() {
        return MOUNTED_Z_OFFSET.get();
    }

    public static boolean defaultAllowMobs() {
        return DEFAULT_ALLOW_MOBS.get();
    }

    public static boolean defaultAllowProjectiles() {
        return DEFAULT_ALLOW_PROJECTILES.get();
    }

    public static int stressUnits() {
        return SHIELD_STRESS_UNITS.get();
    }

    private BrabeMexConfig() {
    }
}
