/*
 * Registers the mod's items and its single creative tab through two NeoForge deferred registers,
 * then fills that tab. Each field holds the Supplier returned by register. The lambda inside runs
 * only when the register fires its registry event, so calls such as ModBlocks.SAND_LAYER.get()
 * wait until blocks exist. Items that stand for a block wrap it in a plain BlockItem, while tools
 * use their own item classes. The tab's display lambda reads the item suppliers again, so it works
 * only after item registration has finished.
 */
package com.dordazo.registry;

import com.dordazo.item.ProbeTabletItem;
import com.dordazo.item.RadarItem;
import com.dordazo.item.TornadoTabletItem;
import com.dordazo.item.WrenchItem;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    /**
     * The private constructor keeps this a holder of static registrations; nothing in this class
     * creates an instance.
     */
    private ModItems() {}

    /**
     * Both registers use the same namespace literal. Every id here becomes "dordazo:<name>",
     * so renaming a registered string changes the saved id of that item.
     */
    public static final DeferredRegister<Item> REGISTER = DeferredRegister.create(Registries.ITEM, "dordazo");
    /**
     * TABS, like REGISTER above, must stay declared before the fields that register into it.
     * Static fields initialize top to bottom, so a later declaration would still be null and
     * register would throw a NullPointerException.
     */
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "dordazo");

    /**
     * stacksTo(1) makes each of these tools fill a whole inventory slot; the tablets, the handheld
     * anemometer and the wrench get the same limit.
     */
    public static final Supplier<Item> WEATHER_RADAR =
            REGISTER.register("weather_radar", () -> new RadarItem(new Item.Properties().stacksTo(1)));
    /**
     * The sand-layer items keep default properties, so they stack normally, and they are not among
     * the items added to the creative tab below.
     */
    public static final Supplier<BlockItem> SAND_LAYER =
            REGISTER.register("sand_layer", () -> new BlockItem(ModBlocks.SAND_LAYER.get(), new Item.Properties()));
    public static final Supplier<BlockItem> RED_SAND_LAYER =
            REGISTER.register("red_sand_layer", () -> new BlockItem(ModBlocks.RED_SAND_LAYER.get(), new Item.Properties()));

    /**
     * The two radar station items place different blocks, WEATHER_RADAR_BLOCK and
     * WEATHER_RADAR_BLOCK_5X5, under ids that differ only by the "_large" suffix.
     */
    public static final Supplier<BlockItem> WEATHER_RADAR_STATION =
            REGISTER.register("weather_radar_station", () -> new BlockItem(ModBlocks.WEATHER_RADAR_BLOCK.get(), new Item.Properties()));
    public static final Supplier<BlockItem> WEATHER_RADAR_STATION_LARGE =
            REGISTER.register("weather_radar_station_large", () -> new BlockItem(ModBlocks.WEATHER_RADAR_BLOCK_5X5.get(), new Item.Properties()));
    public static final Supplier<Item> PROBE_TABLET =
            REGISTER.register("probe_tablet", () -> new ProbeTabletItem(new Item.Properties().stacksTo(1)));

    public static final Supplier<BlockItem> TORNADO_PROBE =
            REGISTER.register("tornado_probe", () -> new BlockItem(ModBlocks.TORNADO_PROBE.get(), new Item.Properties()));

    public static final Supplier<BlockItem> EAS_RADIO =
            REGISTER.register("eas_radio", () -> new BlockItem(ModBlocks.EAS_RADIO.get(), new Item.Properties()));

    public static final Supplier<BlockItem> OBSTRUCTION_LIGHT_RED =
            REGISTER.register("obstruction_light_red", () -> new BlockItem(ModBlocks.OBSTRUCTION_LIGHT_RED.get(), new Item.Properties()));
    public static final Supplier<BlockItem> OBSTRUCTION_LIGHT_GREEN =
            REGISTER.register("obstruction_light_green", () -> new BlockItem(ModBlocks.OBSTRUCTION_LIGHT_GREEN.get(), new Item.Properties()));
    public static final Supplier<BlockItem> OBSTRUCTION_LIGHT_BLUE =
            REGISTER.register("obstruction_light_blue", () -> new BlockItem(ModBlocks.OBSTRUCTION_LIGHT_BLUE.get(), new Item.Properties()));
    public static final Supplier<BlockItem> TORNADO_SIREN =
            REGISTER.register("tornado_siren", () -> new BlockItem(ModBlocks.TORNADO_SIREN.get(), new Item.Properties()));

    /**
     * Unlike the other hand tools, the handheld anemometer is a bare Item with no subclass, so it
     * has no behaviour of its own here.
     */
    public static final Supplier<Item> HANDHELD_ANEMOMETER =
            REGISTER.register("handheld_anemometer", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final Supplier<Item> REINFORCEMENT_WRENCH =
            REGISTER.register("reinforcement_wrench", () -> new WrenchItem(new Item.Properties().stacksTo(1)));
    public static final Supplier<Item> TORNADO_TABLET =
            REGISTER.register("tornado_tablet", () -> new TornadoTabletItem(new Item.Properties().stacksTo(1)));

    public static final Supplier<BlockItem> WIND_SENSOR =
            REGISTER.register("wind_sensor", () -> new BlockItem(ModBlocks.WIND_SENSOR.get(), new Item.Properties()));
    public static final Supplier<BlockItem> ANEMOMETER =
            REGISTER.register("anemometer", () -> new BlockItem(ModBlocks.ANEMOMETER.get(), new Item.Properties()));
    public static final Supplier<BlockItem> WEATHER_VANE =
            REGISTER.register("weather_vane", () -> new BlockItem(ModBlocks.WEATHER_VANE.get(), new Item.Properties()));
    public static final Supplier<BlockItem> RAIN_SENSOR =
            REGISTER.register("rain_sensor", () -> new BlockItem(ModBlocks.RAIN_SENSOR.get(), new Item.Properties()));

    /**
     * The tab is saved as "dordazo:main" and its title comes from a translation key. The icon is a
     * lambda, so WEATHER_RADAR is read only when the tab is drawn, after items exist.
     */
    public static final Supplier<CreativeModeTab> TAB = TABS.register("main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.dordazo.main"))
                    .icon(() -> WEATHER_RADAR.get().getDefaultInstance())
                    .displayItems((params, output) -> {
                        // The accept calls set the order of items in the tab; a newly registered
                        // item appears there only if a call is added here.
                        output.accept(WEATHER_RADAR.get());
                        output.accept(TORNADO_TABLET.get());
                        output.accept(PROBE_TABLET.get());
                        output.accept(HANDHELD_ANEMOMETER.get());
                        output.accept(WEATHER_RADAR_STATION.get());
                        output.accept(WEATHER_RADAR_STATION_LARGE.get());
                        output.accept(TORNADO_SIREN.get());
                        output.accept(EAS_RADIO.get());
                        output.accept(ANEMOMETER.get());
                        output.accept(WIND_SENSOR.get());
                        output.accept(WEATHER_VANE.get());
                        output.accept(RAIN_SENSOR.get());
                        output.accept(TORNADO_PROBE.get());
                        output.accept(OBSTRUCTION_LIGHT_RED.get());
                        output.accept(OBSTRUCTION_LIGHT_GREEN.get());
                        output.accept(OBSTRUCTION_LIGHT_BLUE.get());
                        output.accept(REINFORCEMENT_WRENCH.get());
                    })
                    .build());
}
