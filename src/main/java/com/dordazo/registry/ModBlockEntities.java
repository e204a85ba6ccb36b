/*
 * Declares deferred block-entity types under "dordazo", each binding a block-entity constructor to
 * the block or blocks it may belong to. The valid blocks come from ModBlocks suppliers, which are
 * resolved inside the factory lambdas only when registration runs, so the block register must
 * already be filled. Each type is built with build(null), which gives it no data-fixer type.
 */
package com.dordazo.registry;

import com.dordazo.block.AnemometerBlockEntity;
import com.dordazo.block.EasRadioBlockEntity;
import com.dordazo.block.ObstructionLightBlockEntity;
import com.dordazo.block.RadarBlockEntity;
import com.dordazo.block.RadarBlockEntity5x5;
import com.dordazo.block.RainSensorBlockEntity;
import com.dordazo.block.SirenBlockEntity;
import com.dordazo.block.TornadoProbeBlockEntity;
import com.dordazo.block.WeatherVaneBlockEntity;
import com.dordazo.block.WindSensorBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    private ModBlockEntities() {
    }

    public static final DeferredRegister<BlockEntityType<?>> REGISTER =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "dordazo");

    /**
     * The registry id matches the block id in ModBlocks, and that pairing holds for every entry in
     * this class.
     */
    public static final Supplier<BlockEntityType<RadarBlockEntity>> RADAR =
            REGISTER.register("weather_radar_station", () -> BlockEntityType.Builder
                    .of(RadarBlockEntity::new, ModBlocks.WEATHER_RADAR_BLOCK.get()).build(null));

    /**
     * The large radar has its own type and entity class, bound only to the 5x5 block, so the two
     * radar entities cannot be swapped between blocks.
     */
    public static final Supplier<BlockEntityType<RadarBlockEntity5x5>> RADAR_5X5 =
            REGISTER.register("weather_radar_station_large", () -> BlockEntityType.Builder
                    .of(RadarBlockEntity5x5::new, ModBlocks.WEATHER_RADAR_BLOCK_5X5.get()).build(null));

    /**
     * A single type serves all three light blocks; a new light colour must be added to this list,
     * or its block is not a valid holder for this entity type.
     */
    public static final Supplier<BlockEntityType<ObstructionLightBlockEntity>> OBSTRUCTION_LIGHT =
            REGISTER.register("obstruction_light", () -> BlockEntityType.Builder
                    .of(ObstructionLightBlockEntity::new,
                            ModBlocks.OBSTRUCTION_LIGHT_RED.get(),
                            ModBlocks.OBSTRUCTION_LIGHT_GREEN.get(),
                            ModBlocks.OBSTRUCTION_LIGHT_BLUE.get())
                    .build(null));

    /**
     * Each remaining entry follows the same one-block pattern: the constructor reference plus the
     * matching ModBlocks supplier.
     */
    public static final Supplier<BlockEntityType<SirenBlockEntity>> SIREN =
            REGISTER.register("tornado_siren", () -> BlockEntityType.Builder
                    .of(SirenBlockEntity::new, ModBlocks.TORNADO_SIREN.get()).build(null));

    public static final Supplier<BlockEntityType<TornadoProbeBlockEntity>> TORNADO_PROBE =
            REGISTER.register("tornado_probe", () -> BlockEntityType.Builder
                    .of(TornadoProbeBlockEntity::new, ModBlocks.TORNADO_PROBE.get()).build(null));

    public static final Supplier<BlockEntityType<EasRadioBlockEntity>> EAS_RADIO =
            REGISTER.register("eas_radio", () -> BlockEntityType.Builder
                    .of(EasRadioBlockEntity::new, ModBlocks.EAS_RADIO.get()).build(null));

    public static final Supplier<BlockEntityType<WindSensorBlockEntity>> WIND_SENSOR =
            REGISTER.register("wind_sensor", () -> BlockEntityType.Builder
                    .of(WindSensorBlockEntity::new, ModBlocks.WIND_SENSOR.get()).build(null));

    /**
     * The anemometer, weather vane and rain sensor each get their own entity type, even though the
     * sensors could share one class.
     */
    public static final Supplier<BlockEntityType<AnemometerBlockEntity>> ANEMOMETER =
            REGISTER.register("anemometer", () -> BlockEntityType.Builder
                    .of(AnemometerBlockEntity::new, ModBlocks.ANEMOMETER.get()).build(null));

    public static final Supplier<BlockEntityType<WeatherVaneBlockEntity>> WEATHER_VANE =
            REGISTER.register("weather_vane", () -> BlockEntityType.Builder
                    .of(WeatherVaneBlockEntity::new, ModBlocks.WEATHER_VANE.get()).build(null));

    public static final Supplier<BlockEntityType<RainSensorBlockEntity>> RAIN_SENSOR =
            REGISTER.register("rain_sensor", () -> BlockEntityType.Builder
                    .of(RainSensorBlockEntity::new, ModBlocks.RAIN_SENSOR.get()).build(null));
}
