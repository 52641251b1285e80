// Stand-in for JEI's IModPlugin: the calls JEI makes on a plugin, with its registrations handed in.
package mezz.jei.api;

import mezz.jei.api.registration.IExtraIngredientRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.resources.ResourceLocation;

public interface IModPlugin {
    ResourceLocation getPluginUid();

    default void registerExtraIngredients(IExtraIngredientRegistration registration) {
    }

    default void registerRecipes(IRecipeRegistration registration) {
    }
}
