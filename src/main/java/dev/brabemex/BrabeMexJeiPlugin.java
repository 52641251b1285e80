/*
 * Integrates with JEI under the id brabemex:jei_plugin. It adds the shield generator as an extra
 * listed ingredient and attaches a translated info page to that item. JEI finds the class by its
 * annotation and calls both methods while loading.
 */
package dev.brabemex;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IExtraIngredientRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

@JeiPlugin
public final class BrabeMexJeiPlugin implements IModPlugin {
    private static final ResourceLocation PLUGIN_UID =
            ResourceLocation.fromNamespaceAndPath(BrabeMex.MOD_ID, "jei_plugin");

    @Override
    public ResourceLocation getPluginUid() {
        return PLUGIN_UID;
    }

    @Override
    public void registerExtraIngredients(IExtraIngredientRegistration registration) {
        // Both methods build a fresh ItemStack from the registered item, so they rely on item
        // registration having finished.
        registration.addExtraItemStacks(List.of(new ItemStack(BrabeMex.SHIELD_GENERATOR_ITEM.get())));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        registration.addItemStackInfo(
                new ItemStack(BrabeMex.SHIELD_GENERATOR_ITEM.get()),
                Component.translatable("jei.brabemex.shield_generator.info")
        );
    }
}
