/*
 * Declares the mod's blocks under "dordazo" as deferred suppliers whose lambdas build each block
 * when registration runs. The properties set the map colour, hardness, sound, tool requirement
 * and, for some blocks, replaceability and occlusion. ModBlockEntities resolves several of these
 * suppliers when its own types are built, so this register has to be processed first.
 */
package com.dordazo.registry;

import com.dordazo.block.AnemometerBlock;
import com.dordazo.block.EasRadioBlock;
import com.dordazo.block.ObstructionLightBlock;
import com.dordazo.block.RadarBlock;
import com.dordazo.block.RadarBlock5x5;
import com.dordazo.block.RainSensorBlock;
import com.dordazo.block.SandLayerBlock;
import com.dordazo.block.SirenBlock;
import com.dordazo.block.TornadoProbeBlock;
import com.dordazo.block.WeatherVaneBlock;
import com.dordazo.block.WindSensorBlock;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    private ModBlocks() {
    }

    public static final DeferredRegister<Block> REGISTER =
            DeferredRegister.create(Registries.BLOCK, "dordazo");

    /**
     * strength(0.4f) sets both hardness and blast resistance to 0.4. replaceable() lets placing
     * another block overwrite this one, and noOcclusion() stops it from hiding the faces of
     * neighbouring blocks.
     */
    public static final Supplier<SandLayerBlock> SAND_LAYER = REGISTER.register("sand_layer", () -> new SandLayerBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.SAND)
                    .strength(0.4f)
                    .sound(SoundType.SAND)
                    .replaceable()
                    .noOcclusion()));

    /**
     * Identical to SAND_LAYER except for the orange map colour; both entries create the same
     * SandLayerBlock class.
     */
    public static final Supplier<SandLayerBlock> RED_SAND_LAYER =
            REGISTER.register("red_sand_layer", () -> new SandLayerBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_ORANGE)
                            .strength(0.4f)
                            .sound(SoundType.SAND)
                            .replaceable()
                            .noOcclusion()));

    /**
     * With requiresCorrectToolForDrops, breaking the block by hand or with a wrong tool drops
     * nothing; which tool counts as correct is decided by block tags, not here.
     */
    public static final Supplier<RadarBlock> WEATHER_RADAR_BLOCK =
            REGISTER.register("weather_radar_station", () -> new RadarBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(3.5f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.METAL)));

    /**
     * At 2.5f the probe breaks faster than the radar stations at 3.5f, while keeping the same tool
     * requirement and metal sound.
     */
    public static final Supplier<TornadoProbeBlock> TORNADO_PROBE =
            REGISTER.register("tornado_probe", () -> new TornadoProbeBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(2.5f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.METAL)));

    /**
     * The map colour is METAL while the sound is WOOD, so the colour on maps and the sound in play
     * come from different materials.
     */
    public static final Supplier<EasRadioBlock> EAS_RADIO =
            REGISTER.register("eas_radio", () -> new EasRadioBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(3.0f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.WOOD)));

    /**
     * Uses the same properties as the smaller radar; only the block class and the registry id
     * differ.
     */
    public static final Supplier<RadarBlock5x5> WEATHER_RADAR_BLOCK_5X5 =
            REGISTER.register("weather_radar_station_large", () -> new RadarBlock5x5(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(3.5f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.METAL)));

    /**
     * Red on maps, polished-deepslate sound, and the same 3.5f hardness as the radars.
     */
    public static final Supplier<SirenBlock> TORNADO_SIREN =
            REGISTER.register("tornado_siren", () -> new SirenBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_RED)
                            .strength(3.5f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.POLISHED_DEEPSLATE)));

    /**
     * Light grey map colour with metal sound, at the 3.0f strength shared by most of the sensors
     * below.
     */
    public static final Supplier<WindSensorBlock> WIND_SENSOR =
            REGISTER.register("wind_sensor", () -> new WindSensorBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_LIGHT_GRAY)
                            .strength(3.0f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.METAL)));

    /**
     * noOcclusion here, as on the weather vane, keeps neighbouring faces rendered around the
     * block.
     */
    public static final Supplier<AnemometerBlock> ANEMOMETER =
            REGISTER.register("anemometer", () -> new AnemometerBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(3.0f)
                            .requiresCorrectToolForDrops()
                            .noOcclusion()
                            .sound(SoundType.POLISHED_DEEPSLATE)));

    /** Obstruction lights, one per hue. */
    public static final Supplier<ObstructionLightBlock> OBSTRUCTION_LIGHT_RED =
            REGISTER.register("obstruction_light_red", () -> new ObstructionLightBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_RED)
                            .strength(3.0f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.GLASS), ObstructionLightBlock.Hue.RED));

    /**
     * The hue enum is a separate constructor argument from mapColor, so changing one does not
     * change the other; the three light entries differ only in these two values and their ids.
     */
    public static final Supplier<ObstructionLightBlock> OBSTRUCTION_LIGHT_GREEN =
            REGISTER.register("obstruction_light_green", () -> new ObstructionLightBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_GREEN)
                            .strength(3.0f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.GLASS), ObstructionLightBlock.Hue.GREEN));

    public static final Supplier<ObstructionLightBlock> OBSTRUCTION_LIGHT_BLUE =
            REGISTER.register("obstruction_light_blue", () -> new ObstructionLightBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_BLUE)
                            .strength(3.0f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.GLASS), ObstructionLightBlock.Hue.BLUE));

    /**
     * Same properties as the anemometer, including noOcclusion and the polished-deepslate sound.
     */
    public static final Supplier<WeatherVaneBlock> WEATHER_VANE =
            REGISTER.register("weather_vane", () -> new WeatherVaneBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(3.0f)
                            .requiresCorrectToolForDrops()
                            .noOcclusion()
                            .sound(SoundType.POLISHED_DEEPSLATE)));

    /**
     * A light-blue map colour with metal sound and the standard 3.0f strength and tool
     * requirement.
     */
    public static final Supplier<RainSensorBlock> RAIN_SENSOR =
            REGISTER.register("rain_sensor", () -> new RainSensorBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_LIGHT_BLUE)
                            .strength(3.0f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.METAL)));
}
