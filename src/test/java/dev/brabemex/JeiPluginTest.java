/*
 * Loads the mod, then creates the JEI plugin reflectively from its annotated class, as JEI would
 * find it, and hands it collecting lambdas in place of JEI's registration objects. The extras list
 * should get only the generator item, and the info callback records the item, the key of its first
 * line and the line count, which must be one.
 */
package dev.brabemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class JeiPluginTest {
    @Test
    void jeiListsTheGeneratorWithItsInfoPage() throws ReflectiveOperationException {
        TestHost.loadMod();
        assertTrue(BrabeMexJeiPlugin.class.isAnnotationPresent(JeiPlugin.class));
        IModPlugin plugin = (IModPlugin) BrabeMexJeiPlugin.class.getDeclaredConstructor().newInstance();
        List<ItemStack> extras = new ArrayList<>();
        List<Object> info = new ArrayList<>();

        plugin.registerExtraIngredients(extras::addAll);
        plugin.registerRecipes((stack, lines) -> info.addAll(List.of(stack.getItem(), lines[0].getString(), lines.length)));

        assertEquals("brabemex:jei_plugin", plugin.getPluginUid().toString());
        assertEquals(1, extras.size());
        assertSame(BrabeMex.SHIELD_GENERATOR_ITEM.get(), extras.get(0).getItem());
        assertEquals(List.of(BrabeMex.SHIELD_GENERATOR_ITEM.get(), "jei.brabemex.shield_generator.info", 1), info);
    }
}
