// Stand-in for Minecraft's SoundEvents (net.minecraft.sounds): the vanilla sounds the mod and host name.
package net.minecraft.sounds;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers every listed sound in the built-in sound registry during class loading; block sound
 * types are five-element arrays, unlike Minecraft's separate fields.
 */
public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent DEEPSLATE_PLACE = reg("block.deepslate.place");

    // stand-in: the five sounds of each block sound type (break, step, place, hit, fall)
    public static final SoundEvent[] STONE = type("stone");
    public static final SoundEvent[] WOOD = type("wood");
    public static final SoundEvent[] GRAVEL = type("gravel");
    public static final SoundEvent[] GRASS = type("grass");
    public static final SoundEvent[] METAL = type("metal");
    public static final SoundEvent[] GLASS = type("glass");
    public static final SoundEvent[] WOOL = type("wool");
    public static final SoundEvent[] SAND = type("sand");
    public static final SoundEvent[] SNOW = type("snow");
    public static final SoundEvent[] POLISHED_DEEPSLATE = type("polished_deepslate");
    public static final SoundEvent[] DEEPSLATE = {reg("block.deepslate.break"), reg("block.deepslate.step"), DEEPSLATE_PLACE,
            reg("block.deepslate.hit"), reg("block.deepslate.fall")};

    private static SoundEvent[] type(String name) {
        String p = "block." + name + ".";
        return new SoundEvent[]{reg(p + "break"), reg(p + "step"), reg(p + "place"), reg(p + "hit"), reg(p + "fall")};
    }

    private static SoundEvent reg(String id) {
        ResourceLocation rl = ResourceLocation.withDefaultNamespace(id);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, rl, SoundEvent.createVariableRangeEvent(rl));
    }
}
