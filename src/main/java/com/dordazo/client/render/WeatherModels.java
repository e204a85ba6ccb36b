package com.dordazo.client.render;

import com.dordazo.DordaZo;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;

/**
 * Client-only handles for the weather instrument models
 * ({@code block/anemometer_rotor} and {@code block/weather_vane_arrow}).
 *
 * <p>This registry does two things:
 *
 * <ul>
 *   <li>Registers each model via {@link ModelEvent.RegisterAdditional} so it gets baked.</li>
 *   <li>Hands back their {@link BakedModel} from the model manager.</li>
 * </ul>
 *
 * <p>{@code Bus.MOD} because {@link ModelEvent.RegisterAdditional} fires on the mod bus.
 */
@EventBusSubscriber(modid = "dordazo", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class WeatherModels {

    private WeatherModels() {}

    /** The anemometer rotor model. */
    public static final ModelResourceLocation ANEMOMETER_ROTOR =
            ModelResourceLocation.standalone(DordaZo.id("block/anemometer_rotor"));

    /** The weather vane arrow model. */
    public static final ModelResourceLocation WEATHER_VANE_ARROW =
            ModelResourceLocation.standalone(DordaZo.id("block/weather_vane_arrow"));

    @SubscribeEvent
    public static void onRegisterAdditional(ModelEvent.RegisterAdditional event) {
        // An unregistered location is not baked, and get then hands back the missing model.
        event.register(ANEMOMETER_ROTOR);
        event.register(WEATHER_VANE_ARROW);
    }

    /** The baked model for the given location. */
    public static BakedModel get(ModelResourceLocation loc) {
        // Valid only after model baking has run; call it from render code, not during mod setup.
        return Minecraft.getInstance().getModelManager().getModel(loc);
    }
}
