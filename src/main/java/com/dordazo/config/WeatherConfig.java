/*
 * Defines the mod's settings as two NeoForge ModConfigSpec trees, one built from Server and one
 * from Client, both created once in the static initializer when the class first loads. Each spec
 * is paired with a holder object whose fields are the typed value handles, so callers read
 * settings through SERVER or CLIENT. Alongside them sit volatile collections of block and tag
 * overrides and lists, plus concurrent per-block caches, all shared static state. The enums give
 * the fixed choices that the enum-valued settings accept.
 */
package com.dordazo.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Declared final so it cannot be extended. The settings themselves live in the nested Server type,
 * and the list definitions in Server's constructor point back at this class for their entry
 * validators.
 */
public final class WeatherConfig {
    /**
     * Built spec for the server holder; it and SERVER come from the same configure call, so every
     * handle in SERVER is a node of this spec.
     */
    public static final ModConfigSpec SPEC;
    /**
     * Server-side settings, read live by the accessors below. Only the block lists parsed by rebuild
     * are copied out of it.
     *
     * Source for every SERVER-backed accessor below: the cloud band and overcast, wind, storm and
     * tornado spawning, debris, surface layers, sirens and radar.
     */
    public static final Server SERVER;
    /**
     * Client counterpart of SPEC, built by a separate builder so client and server settings form
     * independent trees.
     */
    public static final ModConfigSpec CLIENT_SPEC;
    /**
     * Client-side settings, read live on every accessor call.
     *
     * Source for every CLIENT-backed accessor below: cloud denoising, billboards, lights, the End
     * planet, volumes, particle budget and the speed unit.
     */
    public static final Client CLIENT;
    /**
     * Overrides are split into a map keyed by block id and a map keyed by tag, each giving a
     * float. Volatile makes a newly assigned map visible to other threads without locking.
     *
     * These collections are always replaced whole by rebuild and never changed after assignment. A
     * reader therefore sees either the old complete collection or the new one, never a half-filled
     * one.
     */
    private static volatile Map<ResourceLocation, Float> blockOverrides;
    private static volatile Map<TagKey<Block>, Float> tagOverrides;
    /**
     * The blacklist uses the same split, a set of ids plus a list of tags, and is volatile for the
     * same reason.
     */
    private static volatile Set<ResourceLocation> blacklistBlocks;
    private static volatile List<TagKey<Block>> blacklistTags;
    /**
     * Same id-set plus tag-list split as the blacklist.
     */
    private static volatile Set<ResourceLocation> noDebrisBlockSet;
    private static volatile List<TagKey<Block>> noDebrisTags;
    /**
     * Natural blocks follow the same id-set plus tag-list split.
     *
     * A null value means rebuild has not run yet; isNaturalProtected uses that as its trigger for a
     * lazy build.
     */
    private static volatile Set<ResourceLocation> naturalBlocks;
    private static volatile List<TagKey<Block>> naturalTags;
    // Per-block lookup caches
    /**
     * Keyed by Block, not BlockState, so every state of a block shares one answer. Tag results are
     * fixed at first lookup; if tag contents change, the entries stay stale until
     * invalidateBlockCaches runs.
     */
    private static final ConcurrentHashMap<Block, Float> windThresholdByBlock;
    /**
     * ConcurrentHashMap admits no null keys or values, so each cache holds an explicit Float or
     * Boolean for a block. Concurrent reads and writes need no outside locking.
     */
    private static final ConcurrentHashMap<Block, Boolean> naturalByBlock;
    private static final ConcurrentHashMap<Block, Boolean> noDebrisByBlock;
    private static final ConcurrentHashMap<Block, Boolean> blacklistByBlock;

    static {
        // configure runs Server::new against a fresh builder, letting that constructor define its
        // values, then builds the spec and returns both: the left side is the holder and the right
        // side is the spec.
        Pair<Server, ModConfigSpec> pair = new ModConfigSpec.Builder().configure(Server::new);
        SERVER = pair.getLeft();
        SPEC = pair.getRight();
        // A new builder rather than the server one, so no client value ends up inside SPEC.
        Pair<Client, ModConfigSpec> cpair = new ModConfigSpec.Builder().configure(Client::new);
        CLIENT = cpair.getLeft();
        CLIENT_SPEC = cpair.getRight();
        // The caches are created in the same initializer, so they exist before any code can reach
        // them. Being final, the same map objects last for the life of the class.
        windThresholdByBlock = new ConcurrentHashMap<>();
        naturalByBlock = new ConcurrentHashMap<>();
        noDebrisByBlock = new ConcurrentHashMap<>();
        blacklistByBlock = new ConcurrentHashMap<>();
    }

    /**
     * No instances; all state is static.
     */
    private WeatherConfig() {}

    /**
     * Choices for cloudRenderMode. ModConfigSpec matches enum settings by constant name, so
     * renaming or removing a constant changes which values in an existing config file are
     * accepted.
     *
     * OFF is the only value that makes passiveClouds return false.
     */
    public enum CloudRenderMode {
        RAYMARCHED,
        BILLBOARD,
        OFF
    }

    /**
     * Choices for cloudDrawStage; the same naming rule applies.
     */
    public enum CloudDrawStage {
        AFTER_TRANSLUCENT_BLOCKS,
        AFTER_TRIPWIRE_BLOCKS,
        AFTER_PARTICLES,
        AFTER_WEATHER,
        AFTER_LEVEL
    }

    /**
     * Choices for cloudDenoiseMode.
     */
    public enum DenoiseMode {
        RING,
        ATROUS
    }

    /**
     * Choices for cloudDither. The set is closed, so the setting can only select a dithering
     * option that has a constant here.
     */
    public enum CloudDither {
        NONE,
        ORDERED,
        INTERLEAVED_GRADIENT,
        WHITE_NOISE,
        ANIMATED,
        ANIMATED_WHITE,
        ANIMATED_R2,
        ANIMATED_TRIANGULAR,
        ANIMATED_DRIFT,
        ANIMATED_GOLDEN,
        ANIMATED_R2_TRIANGULAR,
        ANIMATED_HASH,
        ANIMATED_BLUE,
        BLUE,
        R2,
        TRIANGULAR,
        ORDERED_TRIANGULAR,
        BLUE_TRIANGULAR
    }

    /**
     * Supplies the choices for chunkyBorderShape. The config entry refers to a constant by its
     * name, so renaming SQUARE or CIRCLE changes which values existing config files accept.
     * Reordering the constants also changes their ordinal() values.
     */
    public enum BorderShape {
        SQUARE,
        CIRCLE
    }

    //The direction tornadoes spin in.
    /** Direction a tornado's funnel rotates. */
    public enum TornadoRotation {
        COUNTERCLOCKWISE,
        CLOCKWISE
    }

    /**
     * Holder for client settings. Each field is a handle into CLIENT_SPEC rather than a value, so
     * reading one goes through get(), and its default and any range come from how the builder
     * defined it. The fields are final, so all of them must be assigned during construction while
     * the builder is still open.
     *
     * Client-side values: how DordaZo draws and behaves.
     */
    public static final class Client {
        /**
         * Enum-valued handles such as this one accept only constants of their own enum type.
         *
         * Enum-backed handle. The file stores the constant's name, so renaming a CloudRenderMode
         * constant leaves older files holding a name that no longer matches. The enum types are
         * used without an import, so Java resolves them from this package or from inside
         * WeatherConfig.
         */
        public final ModConfigSpec.EnumValue<CloudRenderMode> cloudRenderMode;
        /**
         * Four percentages that the constructor defines under raymarching.cloud_shadows, each
         * 0-100. Declaration order here has no effect on the file: a key's place comes only from
         * the push and pop calls that surround its define.
         */
        public final ModConfigSpec.IntValue        cloudShadowStrength;
        public final ModConfigSpec.IntValue        cloudShadowSoftness;
        public final ModConfigSpec.IntValue        cloudShadowHeight;
        public final ModConfigSpec.IntValue        cloudShadowBlockLight;
        /**
         * Defined inside the shaderpack section with a default of false. A fresh file therefore
         * starts with the shaderpack workarounds switched off until a user turns them on.
         */
        public final ModConfigSpec.BooleanValue    shaderpackFixes;
        /**
         * Accepts -1 to 15. The extra value below zero is the detect setting, and 0-15 map
         * one-to-one onto the sixteen buffer numbers the help names. Readers must treat -1 as
         * "detect", never as a buffer index.
         */
        public final ModConfigSpec.IntValue        shaderpackSceneBuffer;
        /**
         * Enum whose default is AFTER_PARTICLES. The help lists the stages in frame order, so the
         * constant order in CloudDrawStage is what a user steps through when sweeping this value.
         */
        public final ModConfigSpec.EnumValue<CloudDrawStage> cloudDrawStage;
        /**
         * The only key in the distant_horizons section. It is a plain boolean with a default of
         * true.
         */
        public final ModConfigSpec.BooleanValue    distantHorizonsDepth;
        /**
         * Dither choice defined in the denoising section. Its default, BLUE, pairs with
         * cloudTemporal's default of 0, which is the combination the help recommends for a still
         * pattern.
         */
        public final ModConfigSpec.EnumValue<CloudDither> cloudDither;
        /**
         * Display unit for wind speeds, defined in the universal section with MPH as the default.
         */
        public final ModConfigSpec.EnumValue<SpeedUnit>   speedUnit;
        /**
         * The only key defined directly in raymarching rather than in one of its subsections.
         */
        public final ModConfigSpec.IntValue        cloudRenderDistance;
        /**
         * Step quality for the march, in the range 5-50. It sits in the performance section, not
         * in denoising.
         */
        public final ModConfigSpec.IntValue        cloudRayQuality;
        /**
         * Funnel density in the range 0-200. Like tornadoCoverage, it is defined under
         * raymarching.performance.advanced.
         */
        public final ModConfigSpec.IntValue        tornadoDensity;
        /**
         * Funnel coverage credit in the range 0-200, where 100 is the even-credit point.
         */
        public final ModConfigSpec.IntValue        tornadoCoverage;
        /**
         * Four values with different units and ranges: stormTumble is a percentage up to 200,
         * cameraTumble a percentage up to 100, windLeanDegrees is in degrees up to 40, and
         * cameraLean is a percentage of the body's lean.
         */
        public final ModConfigSpec.IntValue        stormTumble;
        public final ModConfigSpec.IntValue        cameraTumble;
        public final ModConfigSpec.IntValue        windLeanDegrees;
        public final ModConfigSpec.IntValue        cameraLean;
        /**
         * Defined last, after every section is closed. It therefore sits at the builder's starting
         * level beside cloudRenderMode.
         */
        public final ModConfigSpec.IntValue        weatherDebugView;
        /**
         * Unlike most numeric settings here, this one is a DoubleValue, so get() returns a Double
         * rather than an Integer.
         *
         * One of only three double-valued settings. The whole range of 20-20000 is in metres per
         * second.
         */
        public final ModConfigSpec.DoubleValue     soundSpeedMps;
        /**
         * Render scale in percent, 25-200. weatherFitToRefresh treats this value as its ceiling.
         */
        public final ModConfigSpec.IntValue        weatherRenderScalePercent;
        /**
         * Selects between following the measured frame rate and using weatherMaxFps. Both keys
         * stay stored whichever one is in force.
         */
        public final ModConfigSpec.BooleanValue    weatherFpsFollowsRefreshRate;
        /**
         * Denoise strength in percent, 0-100. It is separate from the radius, mode and colour keys
         * below, and every one of those is checked only against its own bounds.
         */
        public final ModConfigSpec.IntValue        cloudDenoise;
        /**
         * Kernel choice. It changes what cloudDenoiseRadius means, since the stored radius number
         * counts texels for RING and passes for ATROUS.
         */
        public final ModConfigSpec.EnumValue<DenoiseMode>  cloudDenoiseMode;
        /**
         * Declared together but ranged differently: cloudTemporal accepts 0-90 and
         * cloudDenoiseRadius accepts 1-3. Neither can be zeroed through the other.
         */
        public final ModConfigSpec.IntValue        cloudTemporal;
        public final ModConfigSpec.IntValue        cloudDenoiseRadius;
        /**
         * Two first-pass refinements, both defaulting to true. By the help's tap counts, each adds
         * 8 taps, so the pair costs 16 extra taps on the first pass.
         */
        public final ModConfigSpec.BooleanValue    cloudDenoiseFirefly;
        public final ModConfigSpec.BooleanValue    cloudDenoiseVariance;
        /**
         * A ratio of the coverage filter's strength rather than an absolute strength. It scales
         * whatever cloudDenoise is set to.
         */
        public final ModConfigSpec.IntValue        cloudDenoiseColor;
        /**
         * Sharpen strength, edge hold and sharpen edge override, all percentages from 0 to 100.
         * cloudSharpenEdge only has an effect while cloudSharpen is nonzero.
         */
        public final ModConfigSpec.IntValue        cloudSharpen;
        public final ModConfigSpec.IntValue        cloudDenoiseEdgeHold;
        public final ModConfigSpec.IntValue        cloudSharpenEdge;
        /**
         * Extends the denoise passes to the in-front-of-terrain layer. Per its help, this costs a
         * second pair of buffers at the render scale.
         */
        public final ModConfigSpec.BooleanValue    cloudDenoiseFog;
        /**
         * Guard band width as a percentage of the screen's own span, 100-300.
         */
        public final ModConfigSpec.IntValue        cloudGuardCeiling;
        /**
         * Edge smear switch. It is designed to work together with cloudGuardCeiling rather than as
         * a replacement for it.
         */
        public final ModConfigSpec.BooleanValue    stretchCloudEdge;
        /**
         * Budget percentage, stored under the key weatherFrameBudgetPercent rather than under the
         * field's own name.
         */
        public final ModConfigSpec.IntValue        weatherFrameBudget;
        /**
         * Lets resolution share the shortfall with the re-render rate. Its 25% floor matches the
         * lower bound of weatherRenderScalePercent.
         */
        public final ModConfigSpec.BooleanValue    weatherFitToRefresh;
        /**
         * Tint fade distance in blocks, 0-512, where 0 switches the tint off.
         */
        public final ModConfigSpec.IntValue        glassTintDistance;
        /**
         * Manual re-render cap, 0-240. Here 0 means uncapped, not stopped.
         */
        public final ModConfigSpec.IntValue        weatherMaxFps;
        /**
         * Billboard draw distance. It is a separate key from cloudRenderDistance, so tuning one
         * engine leaves the other untouched.
         */
        public final ModConfigSpec.IntValue        billboardCloudDistance;
        /**
         * Stored in thousands: a stored 12 stands for 12000 puffs, so a reader must multiply by
         * 1000.
         */
        public final ModConfigSpec.IntValue        billboardCloudBudget;
        /**
         * Puff size as a percentage of normal, 40-200.
         */
        public final ModConfigSpec.IntValue        billboardCloudSize;
        /**
         * Siren loudness percentage, 0-250, defined in the audio section alongside easVolume and
         * thunderVolume.
         */
        public final ModConfigSpec.IntValue        sirenVolume;
        /**
         * EAS radio loudness percentage, 0-250. The same range is used for the siren and thunder
         * keys.
         */
        public final ModConfigSpec.IntValue        easVolume;
        /**
         * Thunder loudness percentage, 0-250. It multiplies on top of the distance falloff.
         */
        public final ModConfigSpec.IntValue        thunderVolume;
        /**
         * Draw cap for radar panels. It cannot go below 1.
         */
        public final ModConfigSpec.IntValue        maxRenderedRadars;
        /**
         * Animation cap for instruments, also at least 1. The cap applies to anemometers and
         * weather vanes separately, so the allowed total is twice the stored number.
         */
        public final ModConfigSpec.IntValue        maxRenderedInstruments;
        /**
         * The one lighting master switch that defaults to false. Block lights stay off in a fresh
         * file while beacon and obstruction lights start on.
         */
        public final ModConfigSpec.BooleanValue    blockLightsEnabled;
        /**
         * Beam lighting master switch, default true. The other beacon keys are still stored and
         * range-checked while it is off.
         */
        public final ModConfigSpec.BooleanValue    beaconBeamLight;
        /**
         * Six beacon values: strength, radius, search range, count cap, saturation and fade. Each
         * has its own unit and range.
         */
        public final ModConfigSpec.IntValue        beaconBeamStrength;
        public final ModConfigSpec.IntValue        beaconBeamRadius;
        public final ModConfigSpec.IntValue        beaconBeamRange;
        public final ModConfigSpec.IntValue        beaconBeamMax;
        public final ModConfigSpec.IntValue        beaconBeamSaturation;
        public final ModConfigSpec.IntValue        beaconBeamFade;
        /**
         * Master switch for obstruction lights, default true.
         */
        public final ModConfigSpec.BooleanValue    obstructionLight;
        /**
         * Obstruction glow strength as a percentage, plus radius and search range in blocks.
         */
        public final ModConfigSpec.IntValue        obstructionLightStrength;
        public final ModConfigSpec.IntValue        obstructionLightRadius;
        public final ModConfigSpec.IntValue        obstructionLightRange;
        /**
         * Shared coarse volume for sources past the exact slots. The help gives those slots as 4
         * obstruction lights and 16 beacons.
         */
        public final ModConfigSpec.BooleanValue    farLightVolume;
        /**
         * Volume resolution in cells per axis, and its rebuild interval in ticks.
         */
        public final ModConfigSpec.IntValue        farLightVolumeSize;
        public final ModConfigSpec.IntValue        farLightVolumeTicks;
        /**
         * Obstruction count cap, pulse period in ticks, and the block-face glow percentage.
         */
        public final ModConfigSpec.IntValue        obstructionLightMax;
        public final ModConfigSpec.IntValue        obstructionLightPeriod;
        public final ModConfigSpec.IntValue        obstructionLightGlow;
        /**
         * Block light cap, search radius, rescan interval and grid resolution, all integers.
         */
        public final ModConfigSpec.IntValue        blockLightCount;
        public final ModConfigSpec.IntValue        blockLightRadius;
        public final ModConfigSpec.IntValue        blockLightScanTicks;
        public final ModConfigSpec.IntValue        blockLightGridSize;
        /**
         * Reach and strength are also doubles, while the other block-light settings are whole
         * numbers.
         *
         * The two doubles in the block light section: glow reach in blocks and an overall strength
         * multiplier.
         */
        public final ModConfigSpec.DoubleValue     blockLightReach;
        public final ModConfigSpec.DoubleValue     blockLightStrength;
        public final ModConfigSpec.BooleanValue    endPlanetEnabled;
        public final ModConfigSpec.IntValue        endPlanetRadius;
        public final ModConfigSpec.IntValue        endPlanetDepth;
        public final ModConfigSpec.IntValue        endPlanetRingInner;
        public final ModConfigSpec.IntValue        endPlanetRingOuter;
        public final ModConfigSpec.IntValue        endPlanetRingTilt;
        public final ModConfigSpec.IntValue        endPlanetRingAzimuth;
        public final ModConfigSpec.IntValue        endPlanetRingOpacity;
        public final ModConfigSpec.IntValue        endPlanetBrightness;
        public final ModConfigSpec.IntValue        endPlanetLightYaw;
        public final ModConfigSpec.IntValue        endPlanetLightPitch;
        public final ModConfigSpec.IntValue        endPlanetQuality;
        public final ModConfigSpec.IntValue        endPlanetBandStrength;
        public final ModConfigSpec.IntValue        endPlanetSunSize;
        public final ModConfigSpec.IntValue        endPlanetSunBrightness;
        public final ModConfigSpec.IntValue        endPlanetStars;
        public final ModConfigSpec.IntValue        endPlanetOrbitMinutes;
        public final ModConfigSpec.IntValue        endPlanetSpinMinutes;
        public final ModConfigSpec.IntValue        endPlanetNightDarkness;
        public final ModConfigSpec.IntValue        endPlanetSkyBlack;
        public final ModConfigSpec.IntValue        endPlanetShine;
        public final ModConfigSpec.BooleanValue    hideVanillaClouds;
        /**
         * Handles are read on demand, so a reloaded value is seen by the next get() without
         * rebuilding this holder.
         */
        public final ModConfigSpec.IntValue        maxClientParticles;

        /*
         * Declares the client-side settings schema for the weather renderer on NeoForge's ModConfigSpec.
         * The nested Client class holds one typed handle per setting. Its constructor registers each
         * handle's file key, default, allowed range and help lines on a builder that the caller supplies.
         * Nesting comes only from the push and pop calls placed between the defines. These put each key
         * under a path such as raymarching.performance.denoising, billboard, universal, audio or
         * shaderpack. Every final field is assigned exactly once in that constructor. Because the fields
         * are handles, whoever holds a Client reads the loaded value through get() rather than keeping a
         * copy.
         */
        /**
         * Records every client entry on the builder, in the order the file will show them. push
         * opens a nested section and pop closes the innermost one, so a define's path is the chain
         * of pushes still open when it runs. The constructor makes fifteen pushes and fifteen
         * pops, leaving the builder at the depth it arrived with. Moving a define across a push or
         * pop changes its path, and a value a user saved under the old path is then no longer
         * read. Package-private, so only code in this package can build a Client.
         */
        Client(ModConfigSpec.Builder b) {
            // Defined before the first push, so this key sits at the builder's starting level
            // rather than inside raymarching, even though RAYMARCHED is the default. Each string
            // passed to comment becomes its own comment line written above the key.
            cloudRenderMode = b
                    .comment(
                        "Which engine draws the clouds.",
                        "RAYMARCHED = volumetric, highest quality, costs the most GPU.",
                        "BILLBOARD = the same clouds built from camera-facing puffs. Much",
                        "cheaper on weak GPUs -- there is no per-pixel march -- and softer,",
                        "with no fog, no god rays and no shadowing. Tune it under [billboard].",
                        "OFF = no clouds.",
                        "OFF hides the CLOUDS only; rain, wind and storms still run."
                    )
                    .defineEnum("cloudRenderMode", CloudRenderMode.RAYMARCHED);
            // Opens raymarching, which stays open until the second pop after end_planet. The
            // performance, lighting, cloud_shadows and end_planet sections all nest inside it, so
            // their full paths begin with raymarching.
            b.push("raymarching");
            // Range 256-16000 blocks, default 2048. billboardCloudDistance is a separate key with
            // its own range and the same default, so the two start equal but never move together.
            cloudRenderDistance = b
                    .comment("How far clouds render in blocks.")
                    .defineInRange("cloudRenderDistance", 2048, 256, 16000);
            // Nested under raymarching, giving raymarching.performance. The denoising and advanced
            // sections open inside it before it is closed.
            b.push("performance");
            // The file key is weatherFrameBudgetPercent while the field is weatherFrameBudget, so
            // searching the file text for the field name finds nothing. Range 0-100, default 75.
            // Because 0 is in range, the "off" setting is an ordinary stored number, and whatever
            // reads it must treat 0 as no budget.
            weatherFrameBudget = b
                    .comment(
                        "The most of each second the weather may spend re-rendering itself,",
                        "percent. This makes the fps caps below a CEILING rather than a target.",
                        "Why it exists: a second holds (cap x one march) plus every displayed",
                        "frame's own work, and your frame rate is what is LEFT OVER divided by",
                        "the cost of a cheap frame -- a small number, so the leftover is very",
                        "sensitive. At a 120 cap that is roughly 120 fps lost per millisecond",
                        "the march gains. Worse, once cap x march exceeds one second the cap",
                        "cannot be met at all, the weather re-renders every single frame and",
                        "the throttle stops existing. Measured either side of that: about 1400",
                        "fps against 102, for a march that had merely doubled in cost.",
                        "So the march is timed on the GPU and its rate is lowered until it",
                        "fits this budget. It can only ever go BELOW your cap, never above.",
                        "75 = the default.",
                        "30 = measured: it holds a steady ~700 fps on hardware",
                        "     that was dropping to ~102 in the same overcast before this",
                        "     existed. The sky updates less often under heavy cloud, which the",
                        "     reprojection hides for turning and the gap fill repairs for",
                        "     walking, so what you actually notice is the frame rate not moving.",
                        "70 = fresher sky, less headroom, closer to the old behaviour.",
                        "0  = off. Your cap is obeyed exactly, cliff included.",
                        "If it backs off further than you like, the real fixes are a lower",
                        "weatherRenderScalePercent or a shorter cloudRenderDistance -- both",
                        "make the march itself cheaper, which raises the rate it can afford."
                    )
                    .defineInRange("weatherFrameBudgetPercent", 75, 0, 100);
            // Boolean, default true. While it is true the manual weatherMaxFps is bypassed. That
            // key keeps its own stored value, so switching this off brings back whatever cap was
            // there before.
            weatherFpsFollowsRefreshRate = b
                    .comment(
                        "Cap the weather at the frame rate you are actually getting (up to",
                        "240), ignoring the manual setting below. Rendering the sky more often",
                        "than a frame is drawn is work nobody sees, so this is the right answer",
                        "for most people. Follows the GAME rather than the monitor: on a 240 Hz",
                        "screen running at 90 fps those are very different numbers, and the",
                        "monitor's is the one that marches the sky for frames that never come.",
                        "Smoothed over a few seconds, so it drifts rather than chases."
                    )
                    .define("weatherFpsFollowsRefreshRate", true);
            // Boolean, default true, stored with no link to weatherRenderScalePercent or
            // weatherFrameBudgetPercent. The builder checks each key alone, so the described
            // ceiling, floor and budget relations have to be kept by the code that reads all three
            // together.
            weatherFitToRefresh = b
                    .comment(
                        "Shrink the weather's render resolution automatically when the",
                        "weather cannot afford its frame budget, so that RESOLUTION and",
                        "RE-RENDER RATE come down together instead of resolution taking the",
                        "whole shortfall on its own.",
                        "Both governors act on one product -- how long a re-render takes,",
                        "multiplied by how often it happens -- and the budget above is the",
                        "limit on it. Left to the rate alone, a heavy scene drops the",
                        "re-render rate into the low teens at full sharpness. Left to",
                        "resolution alone, it runs the resolution down to 25% to keep the",
                        "rate up. Splitting it takes the square root of the shortfall out of",
                        "each, which costs about half as much of either.",
                        "Cost goes with AREA, so a resolution step is worth twice a rate",
                        "step -- that is why they are not reduced by equal amounts.",
                        "WHAT THIS GIVES UP. It used to target one refresh of your monitor,",
                        "which guaranteed a re-render always finished inside a single refresh.",
                        "That matters: a re-render is a single draw, so while it runs no frame",
                        "can finish, and one that outlasts a refresh leaves the same image on",
                        "screen for its whole length. Measured on a 239 Hz screen (4.2 ms a",
                        "refresh): a 7 ms re-render ~47 times a second read as 60-80 fps motion",
                        "while the counter said 671 -- the counter reports the average and",
                        "averages the freeze away; your eyes do not. Sharing the shortfall",
                        "means that can happen again under load. Raise the frame budget above",
                        "to buy back both the rate and the sharpness.",
                        "It moves because the cost does: looking up through the cloud deck",
                        "costs roughly twice what looking at the ground does, so a fixed",
                        "weatherRenderScalePercent has to be set for the worst case and gives",
                        "away sharpness everywhere else. This spends the sharpness only where",
                        "it is actually needed and hands it back immediately.",
                        "Never raises the resolution above weatherRenderScalePercent -- that",
                        "setting stays your ceiling. Bottoms out at 25%.",
                        "false = your render scale is obeyed exactly, judder included."
                    )
                    .define("weatherFitToRefresh", true);
            // Range 0-240, default 240, the top of its range, so a stored cap can only ever be
            // lowered from the default. The upper bound matches the 240 limit named for the
            // refresh-following option.
            weatherMaxFps = b
                    .comment(
                        "Manual cap on how often the weather re-renders. Ignored while the",
                        "refresh-rate option above is on. 0 = uncapped, every frame.",
                        "Lower caps let the clouds lag a frame or two behind a fast pan."
                    )
                    .defineInRange("weatherMaxFps", 240, 0, 240);
            // Range 25-200, default 100. Cost goes with area, so the pixel factor is the
            // percentage squared over 10,000: 50 gives 0.25, 100 gives 1 and 200 gives 4. Worked
            // from the 44 bytes a pixel quoted in the help, a 1920x1080 screen at 100 holds about
            // 2.07 million pixels, or roughly 91 MB, and at 200 about 365 MB.
            weatherRenderScalePercent = b
                    .comment(
                        "Resolution the weather is drawn at, as a percent of the screen, then",
                        "resampled to fit. The single biggest performance lever here:",
                        "50 looks close to 100 on soft cloud for about a quarter of the cost.",
                        "100 = native, no resample.",
                        "ABOVE 100 IS SUPERSAMPLING, and it is priced as area: 200 marches",
                        "4x the pixels of 100 and costs about that. What it buys is the",
                        "detail the march resolves rather than the filter that resolves it --",
                        "rain shafts, funnel edges and distant deck edges stop crawling",
                        "because they were sampled finely, not because they were smoothed.",
                        "200 is the ceiling because the composite resolves with the same",
                        "four taps it upsamples with: past 2x it is discarding most of what",
                        "the march paid for, so the range stops where the return does.",
                        "MEMORY, and it is the real limit rather than frame rate: the march",
                        "keeps about 44 bytes of buffers per rendered pixel, so 200% of a",
                        "5120x1440 screen is roughly 1.3 GB of VRAM. Anything wider than the",
                        "GPU's maximum texture size is clamped back down silently.",
                        "With weatherFitToRefresh on this is a CEILING the governor may",
                        "never reach; turn that off to hold a scale above 100 under load."
                    )
                    .defineInRange("weatherRenderScalePercent", 100, 25, 200);
            // Range 5-50, default 18. It sits in performance, not denoising, even though its help
            // speaks of crawl and banding. With cost in proportion to quality, 36 would cost about
            // twice what 18 does.
            cloudRayQuality = b
                    .comment(
                        "Ray-march quality: how finely the clouds are sampled.",
                        "Higher is softer and more detailed, and costs FPS in proportion.",
                        "Raise it if thin rain fog crawls or bands as you walk through it.",
                        "The default 18 is already most of what the march can use; the top of",
                        "this range is there for stills, not for play."
                    )
                    .defineInRange("cloudRayQuality", 18, 5, 50);
            // Opens raymarching.performance.denoising. The pop just before advanced closes it, so
            // every dither, denoise, temporal and sharpen key defined in between lands here.
            b.push("denoising");
            // Default BLUE, which the list places among the still modes. The help pairs still
            // modes with cloudTemporal at 0, and that key's default is 0, so the shipped pair
            // agrees. The accepted names come from the CloudDither enum, not from this text, so a
            // new constant must also be added to these lines to appear in the file's help.
            cloudDither = b
                    .comment(
                        "How the ray-march hides the seams between its sampling steps.",
                        "Without it the steps show as banded shells around you.",
                        "Each of these puts the quantisation error somewhere different so the",
                        "eye cannot reassemble it. They trade how evenly the error spreads",
                        "across the SCREEN against how evenly it spreads over TIME, and no one",
                        "of them wins both -- an ordered matrix is perfectly even in space and",
                        "visibly repeats; a hash repeats never and is even nowhere; the",
                        "low-discrepancy sequences sit between. Which reads best depends on how",
                        "fast you move, so try them rather than trusting the list order.",
                        "  NONE                    raw banding, for seeing what the rest hide",
                        "  ORDERED                 4x4 matrix, still",
                        "  INTERLEAVED_GRADIENT    still, finer than ordered",
                        "  WHITE_NOISE             still, no pattern but grainy",
                        "  ANIMATED                interleaved gradient, advanced per frame",
                        "  ANIMATED_WHITE          white noise reseeded every frame",
                        "  ANIMATED_R2             Roberts R2 lattice, the most even in space",
                        "  ANIMATED_TRIANGULAR     triangular error, not uniform -- the standard",
                        "                          fix for banding on smooth gradients",
                        "  ANIMATED_DRIFT          the pattern slides across the screen",
                        "  ANIMATED_GOLDEN         golden-ratio phase step, never repeats",
                        "  ANIMATED_R2_TRIANGULAR  R2 in space, triangular in error",
                        "  ANIMATED_HASH           a fresh hash every frame, maximum grain",
                        "  ANIMATED_BLUE           a baked 64x64 blue-noise tile, golden-ratio",
                        "                          phase per frame. Error is HIGH-frequency in",
                        "                          space -- the least visible place, and the",
                        "                          easiest for the denoiser to average away",
                        "  BLUE                    the same tile, HELD STILL",
                        "  R2                      Roberts lattice, held still",
                        "  TRIANGULAR              interleaved gradient, triangular error",
                        "  ORDERED_TRIANGULAR      4x4 matrix, triangular error",
                        "  BLUE_TRIANGULAR         still blue tile, triangular error",
                        "STILL VERSUS ANIMATED IS THE REAL CHOICE HERE, and it is decided by the",
                        "fact that the march runs far below your frame rate. An animated mode",
                        "hands the denoiser a different error field every march, and the composite",
                        "holds each one for several displayed frames before it jumps whole -- less",
                        "noise averaged over a second, but a visible PULSE at the march rate. A",
                        "still mode is a fixed function of screen position, so an unchanged view",
                        "marches to the identical error twice running and nothing pulses.",
                        "What still gives up is cloudTemporal: averaging a march against the same",
                        "noise converges on nothing, so set that to 0 when you pick a still mode",
                        "and raise cloudDenoise instead. The two are alternatives, not a stack.",
                        "Within the still family the question is how much STRUCTURE the fixed",
                        "pattern has. ORDERED and INTERLEAVED_GRADIENT are regular, so whatever",
                        "survives the denoiser survives as a legible crosshatch or diagonal. BLUE",
                        "is even without being regular -- all its energy sits above the denoiser's",
                        "cutoff, so most of it is removed and the rest has no pattern to read.",
                        "None of these removes the banding -- they scatter it. What removes it",
                        "is the material not saturating inside one sample; see rainShaftOpacity,",
                        "which is that fix applied to rain."
                    )
                    .defineEnum("cloudDither", CloudDither.BLUE);
            // Percent 0-100, default 100, so the denoiser ships at full strength. 0 is the
            // documented off value. To the builder it is simply the lowest number in range, and
            // the branch that skips the filter lives wherever the value is read.
            cloudDenoise = b
                    .comment(
                        "How strongly the cloud image is DENOISED before it is composited,",
                        "in percent. 0 = off.",
                        "The ray march jitters every ray's start so its step banding dissolves",
                        "into noise instead of into visible contour rings -- the right trade, but",
                        "it leaves grain, and a render scale below 100% magnifies that grain on",
                        "the way up. This is a four-tap filter on the cloud image, weighted by",
                        "alpha so a cloud's edge against the sky is preserved rather than smeared.",
                        "Cheap because the cloud layer carries no terrain silhouettes, so it needs",
                        "no depth test. Raise it if you run a low render scale; lower it if the",
                        "clouds start looking soft.",
                        "CLIENT-side: it changes how the sky is drawn on your machine and nothing",
                        "the server simulates, so it is yours alone and is not synced."
                    )
                    .defineInRange("cloudDenoise", 100, 0, 100);
            // Range 0-90 rather than 0-100, so the previous march's share can never reach the
            // whole of the blend. Default 0. Read as a kept fraction, the top value 90 blends 90%
            // history with 10% of the new march, and 50 weights the two equally.
            cloudTemporal = b
                    .comment(
                        "How much of the PREVIOUS ray march is kept and blended into the next",
                        "one, in percent. 0 = off.",
                        "The march jitters every ray's start so its step banding dissolves into",
                        "noise instead of into visible contour rings, and with cloudDither set to",
                        "ANIMATED that jitter is different every march -- so the noise, and only",
                        "the noise, averages away when consecutive marches are blended. Noise",
                        "falls roughly as the square root of the marches that survive the",
                        "rejects, so 50 is about a third less than none.",
                        "OFF BY DEFAULT, and that follows from the default dither being a",
                        "STILL one. This averages consecutive marches to cancel the jitter,",
                        "which only works if the jitter DIFFERS between them -- against a still",
                        "pattern it averages a march with the same noise and converges on",
                        "nothing, for the cost of a copy and a fetch. Raise it only alongside",
                        "one of the ANIMATED dithers; the two are alternatives, not a stack.",
                        "Cheap: one full-resolution copy per MARCH (not per displayed frame --",
                        "the march runs at the rate shown in the debug HUD, well under your fps)",
                        "plus one texture fetch per pixel.",
                        "It is reprojected for camera ROTATION only, and a pixel is dropped from",
                        "the blend where the previous frame did not cover it or where the cloud",
                        "coverage disagrees -- an edge that moved, or cloud that formed or",
                        "cleared. Raise it if the sky looks grainy; lower it if fast-moving cloud",
                        "smears. This is separate from cloudDenoise, which blurs one march in",
                        "SPACE; this averages several in TIME and does not soften detail.",
                        "CLIENT-side: it changes how the sky is drawn on your machine and nothing",
                        "the server simulates."
                    )
                    .defineInRange("cloudTemporal", 0, 0, 90);
            // Integer 1-3, default 2. Under RING it is a radius, with the help's tap counts of 8,
            // 16 and 20 for 1, 2 and 3. Under ATROUS the same stored number is a pass count, so
            // its meaning depends on cloudDenoiseMode. The default of 2 therefore means 16 taps or
            // two passes.
            cloudDenoiseRadius = b
                    .comment(
                        "How WIDE the cloud denoiser reaches, in source texels (1-3).",
                        "This is the cost dial as much as the quality one. Noise falls as the",
                        "effective sample count, and each ring costs fetches that land on EVERY",
                        "DISPLAY FRAME -- the composite is not rate-capped the way the ray march",
                        "is, so this is the one setting here that is paid for every frame:",
                        "  1 =  8 taps, about 1.8x less noise than unfiltered",
                        "  2 = 16 taps, about 3.2x   (default)",
                        "  3 = 20 taps, about 4.0x",
                        "Lower it first if the denoiser costs you frames; cloudDenoise 0 turns the",
                        "whole thing off through a uniform branch and is genuinely free."
                    )
                    .defineInRange("cloudDenoiseRadius", 2, 1, 3);
            // Default ATROUS. At the default cloudDenoiseRadius of 2, this runs two passes with
            // taps 1 and then 2 texels apart. Switching to RING reinterprets the same stored 2 as
            // the 16-tap ring.
            cloudDenoiseMode = b
                    .comment(
                        "Which kernel does the denoising.",
                        "RING   = one pass of a 20-tap four-ring kernel, 3 texels of reach.",
                        "ATROUS = an edge-guarded B3-spline wavelet ladder: each pass is a",
                        "         5x5 kernel whose taps sit 1, then 2, then 4 texels apart,",
                        "         so the reach doubles per pass while the cost stays linear.",
                        "         cloudDenoiseRadius is the PASS COUNT here (1-3), and every",
                        "         pass runs at march completion -- nothing intermediate is",
                        "         ever displayed, so the grain level cannot pulse.",
                        "Both kernels refuse cut-short taps (the block-edge halo fix) and",
                        "guard cloud-to-cloud contrast the same way; ATROUS at 3 passes",
                        "reaches a 17-texel footprint the ring kernel cannot, which is what",
                        "flattens low-render-scale grain instead of merely dimming it.",
                        "CLIENT-side: it changes how the sky is drawn on your machine and",
                        "nothing the server simulates."
                    )
                    .defineEnum("cloudDenoiseMode", DenoiseMode.ATROUS);
            // Boolean, default true. The clamp runs on the first pass only, so its 8 taps are paid
            // once however many ATROUS passes cloudDenoiseRadius asks for.
            cloudDenoiseFirefly = b
                    .comment(
                        "Remove isolated outlier texels before the denoiser blurs them.",
                        "A single ray whose jittered start landed badly can accumulate far more",
                        "or far less than its neighbours -- one texel, wildly out. A blur cannot",
                        "remove that: it SPREADS it, and one speck becomes a kernel-wide smudge",
                        "that is dimmer but larger. So the outlier is clamped to the range its",
                        "immediate neighbours span BEFORE the kernel sees it, which costs 8 taps",
                        "and removes the speck outright instead of averaging it in.",
                        "Clamped, not rejected: a texel that is genuinely at the edge of its",
                        "neighbourhood keeps the nearest value that neighbourhood supports, so a",
                        "real cloud edge is never pulled toward the sky behind it.",
                        "The clamp runs on the FIRST denoise pass only -- later a-trous rungs",
                        "read an already-clamped image and there is nothing left to catch.",
                        "CLIENT-side: it changes how the sky is drawn on your machine and nothing",
                        "the server simulates."
                    )
                    .define("cloudDenoiseFirefly", true);
            // Boolean, default true, and also limited to the first pass. With cloudDenoiseFirefly
            // also on, that pass carries 16 extra taps, 8 for each.
            cloudDenoiseVariance = b
                    .comment(
                        "Decide how hard the denoiser guards an edge from the MEASURED noise",
                        "level rather than a fixed threshold.",
                        "The guard's job is to tell a real cloud edge from grain, and both are a",
                        "difference in alpha between neighbouring texels. A fixed threshold has to",
                        "pick one number for both, so it is wrong in opposite directions depending",
                        "on the scene: too tight in a grainy sky (it refuses the taps it exists to",
                        "average) and too loose in a clean one (it smears detail that was never",
                        "noisy). Estimating the local variance in a 3x3 window gives the kernel the",
                        "noise floor for THAT texel, so the test becomes whether a difference is",
                        "bigger than the grain here -- which is the same question at every noise",
                        "level. Costs 8 taps on the first pass.",
                        "This is what lets cloudDenoise run high without softening: the strength",
                        "dial stops being a trade against detail and becomes a trade against noise",
                        "only. Turn it off to get the old fixed-threshold behaviour back.",
                        "It matters most under ATROUS, where every rung filters a quieter image",
                        "than the last and a fixed threshold cannot tighten to follow.",
                        "CLIENT-side: it changes how the sky is drawn on your machine and nothing",
                        "the server simulates."
                    )
                    .define("cloudDenoiseVariance", true);
            // Range 0-100, default 100. It is a fraction of the coverage strength, not a strength
            // of its own. With cloudDenoise at 80 and this at 50, colour is filtered at half of
            // that 80, an effective 40, while coverage keeps the full 80.
            cloudDenoiseColor = b
                    .comment(
                        "How much of the denoiser's strength the cloud's COLOUR gets, in percent",
                        "of what its coverage gets. 100 = filter both identically (the old",
                        "behaviour); 0 = filter coverage only and leave colour untouched.",
                        "The march's jitter perturbs how far each ray travels, which scales the",
                        "colour it gathers and the coverage it gathers TOGETHER -- so the ratio of",
                        "the two, the cloud's colour per unit coverage, is very nearly free of the",
                        "grain that both carry. Splitting them lets the filter run its full radius",
                        "on the noisy half while barely touching the clean one, and the clean one",
                        "is where the lighting lives: the sun's terminator across a cloud top, the",
                        "shadowed underside, the warm rim at dawn. Those survive a radius that",
                        "would otherwise flatten them.",
                        "Lower it if the clouds look correctly shaped but flatly lit; raise it if",
                        "colour speckle survives a strength that cleared the coverage grain."
                    )
                    .defineInRange("cloudDenoiseColor", 100, 0, 100);
            // Range 0-100, default 100. At 0 the sharpen step is off and cloudSharpenEdge has
            // nothing to act on, although both keys remain stored and range-checked.
            cloudSharpen = b
                    .comment(
                        "How strongly the cloud image is re-sharpened after denoising, percent.",
                        "0 = off.",
                        "Contrast-adaptive: each texel is sharpened in proportion to how much",
                        "contrast its own neighbourhood already has, so flat regions -- where any",
                        "residual grain lives -- are left alone and only real structure is",
                        "steepened. That is the difference from an ordinary sharpen, which raises",
                        "detail and noise by the same factor and undoes the denoiser's work.",
                        "Runs once per MARCH at march resolution, immediately after the denoise",
                        "ladder and before anything reads it: 8 taps on the pass that already",
                        "exists, so it is the cheapest thing on this list.",
                        "IT DOES NOT INVENT DETAIL. Sharpening restores apparent acuity to edges",
                        "the denoiser rounded off; where the kernel genuinely averaged two",
                        "different clouds together there is nothing left to recover. Pair it with",
                        "cloudDenoiseVariance, which is what stops that happening in the first",
                        "place.",
                        "Raise it if the clouds read as soft after denoising; lower it if their",
                        "edges start showing a bright or dark outline.",
                        "CLIENT-side: it changes how the sky is drawn on your machine and nothing",
                        "the server simulates."
                    )
                    .defineInRange("cloudSharpen", 100, 0, 100);
            // Range 0-100, default 60, where 0 keeps the earlier behaviour. The one-texel pass is
            // exempt at every value, so with cloudDenoiseRadius at 1 under ATROUS only that pass
            // runs and this key has no reach to act on.
            cloudDenoiseEdgeHold = b
                    .comment(
                        "How much of ITSELF a texel sitting on a real cloud edge keeps, when",
                        "the denoiser reaches past one texel. Percent. 0 = the old behaviour.",
                        "This is the setting that owns how SOFT your cloud borders look.",
                        "The contrast guard deliberately stops biting where either side is",
                        "near-empty, because the rim is where the march's dither leaves the worst",
                        "grain and a guard there refuses exactly the taps that are wanted. The",
                        "consequence is that a cloud border then receives the widest reach in the",
                        "image with nothing guarding it at all -- the softest treatment given to",
                        "the one place detail is most missed.",
                        "So this resolves it by REACH rather than refusal: no tap is turned away",
                        "and the rim still averages, but a texel on a real transition keeps more",
                        "of itself as the taps move further out. The tightest pass is never",
                        "affected at any setting -- one texel of reach is antialiasing, which is",
                        "what a rim should get.",
                        "An edge is found by the SPREAD of coverage across a texel's neighbours,",
                        "not its level, less what the grain alone would account for. A cloud rim",
                        "and the body of a thin wisp sit at the same level and are nothing alike",
                        "in spread, and telling those two apart is the whole difficulty.",
                        "Raise it if borders look soft; lower it if they come back grainy.",
                        "CLIENT-side: it changes how the sky is drawn on your machine and nothing",
                        "the server simulates."
                    )
                    .defineInRange("cloudDenoiseEdgeHold", 60, 0, 100);
            // Range 0-100, default 70. Its dependence on cloudSharpen exists only in the help; the
            // builder validates each define alone, so a nonzero value here is accepted even while
            // cloudSharpen is 0.
            cloudSharpenEdge = b
                    .comment(
                        "How far a real cloud edge may override the sharpener's own caution,",
                        "percent. 0 = plain contrast-adaptive sharpening.",
                        "The sharpener asks how much HEADROOM a neighbourhood has before it",
                        "clips, and sharpens in proportion -- which is lowest at a cloud border,",
                        "where coverage spans the whole range. That caution is right when you are",
                        "sharpening a finished frame, where an overshoot is a visible halo. Here",
                        "the border is the thing being asked for and the overshoot lands nowhere:",
                        "coverage that undershoots clamps to zero, which is a crisper silhouette",
                        "rather than an artifact, and the colour cannot ring across a rim because",
                        "an empty neighbour has no colour of its own to ring with.",
                        "So this lets how much TRANSITION is present have a say against how much",
                        "room there is. Raise it for harder cloud outlines; lower it if edges",
                        "start looking cut out rather than sharp.",
                        "Does nothing when cloudSharpen is 0.",
                        "CLIENT-side: it changes how the sky is drawn on your machine and nothing",
                        "the server simulates."
                    )
                    .defineInRange("cloudSharpenEdge", 70, 0, 100);
            // Boolean, default true, so the second pair of full-resolution buffers at the render
            // scale is part of the shipped cost. Turning it off roughly halves the denoise work,
            // which runs once per march.
            cloudDenoiseFog = b
                    .comment(
                        "Denoise the IN-FRONT-OF-TERRAIN layer as well as the sky.",
                        "The march writes two layers from one ray: the whole sky, and whatever",
                        "sat in front of the terrain. The composite picks between them per pixel",
                        "from this frame's depth, so ANY pixel with a block behind it reads the",
                        "second one -- and until now only the first was ever filtered. Looking",
                        "down at ground through haze therefore showed the march's raw dither at",
                        "full strength while the sky above it was clean, with the join falling",
                        "exactly on the terrain silhouette.",
                        "It was left out because the layer carries a marker at an exact value,",
                        "and any filter destroys it. True -- but only for the texels that carry",
                        "it, and the sky layer solved the identical problem years earlier by",
                        "refusing marked texels as taps and copying them as centres, which brings",
                        "the marker through untouched.",
                        "Taps are also refused across a CLIP-DISTANCE mismatch, which has no",
                        "equivalent on the sky layer: fog in front of terrain is an integral that",
                        "stops at the terrain, so a texel clipped at 20 blocks and one clipped at",
                        "400 are not two samples of the same quantity and averaging them means",
                        "nothing. That distance comes from the depth buffer, so unlike the",
                        "coverage the guards elsewhere use, it carries none of the march's grain.",
                        "COSTS a second pair of full-resolution buffers at your render scale and",
                        "runs the same kernels again -- roughly double the denoise pass, which is",
                        "once per MARCH, not per frame. Turn it off to halve that and get the raw",
                        "layer back.",
                        "CLIENT-side: it changes how the sky is drawn on your machine and nothing",
                        "the server simulates."
                    )
                    .define("cloudDenoiseFog", true);
            // Closes denoising and returns to raymarching.performance, so advanced opens as a
            // sibling of denoising rather than inside it.
            b.pop();
            // Opens raymarching.performance.advanced, which holds the glass tint, edge and guard
            // band keys and both tornado keys.
            b.push("advanced");
            // Range 0-512, default 256. The fade spans the last half, so at 256 the tint is full
            // out to 128 blocks and fades to nothing between 128 and 256. At the maximum of 512 it
            // stays full to 256.
            glassTintDistance = b
                    .comment(
                        "How far away stained glass may be and still colour the cloud seen",
                        "through it, in blocks. The tint fades out over the last half of this.",
                        "It exists because 'a translucent surface with open sky behind it'",
                        "describes a window AND describes the ocean at the edge of the loaded",
                        "chunks -- and taking the sea for glass tints the fog into the shape of",
                        "the water, which is the chunk-edge bleeding. Lower it if distant water",
                        "still colours the clouds; raise it for tall windows viewed from far",
                        "off. 0 disables the tint entirely."
                    )
                    .defineInRange("glassTintDistance", 256, 0, 512);
            // Boolean, default true. It is designed as the partner of cloudGuardCeiling, so
            // changing either default shifts how much of a fast turn falls to the smear instead of
            // to real cloud.
            stretchCloudEdge = b
                    .comment(
                        "What to do at the edge of the screen when the view turns faster than",
                        "the weather fps cap can keep up with. The cached cloud frame only",
                        "covers so much sky, and a fast turn can look past the edge of it.",
                        "THIS IS THE PARTNER TO cloudGuardCeiling, not a fallback for when it",
                        "is set too low. That band is a PREDICTION, made when a re-render",
                        "starts, from the turn happening at that instant -- so a turn beginning",
                        "a moment later cannot be predicted at all, and the image still has to",
                        "serve until the next one is ready. The two split the work: the band",
                        "covers ordinary turning with real cloud, this covers what no width",
                        "could have known about. Turning it off does not make the band cover",
                        "more; it only makes the uncovered part a hard edge instead of a smear.",
                        "true  = smear the outermost cloud outward to fill the gap. Soft, and",
                        "        slightly wrong, for the fraction of a second it takes to",
                        "        re-render. Only ever happens over open sky.",
                        "false = draw nothing there, which is a hard-edged strip of bare sky",
                        "        cutting across the cloud deck."
                    )
                    .define("stretchCloudEdge", true);
            // Range 100-300, default 200. The screen's share of the rendered span is 100 divided
            // by this value: 200 gives 50%, 300 about 33%, and 100 the whole image with no band.
            // The pixel count is fixed, so widening the band lowers sharpness and not frame rate.
            cloudGuardCeiling = b
                    .comment(
                        "How much WIDER than your screen the weather may be rendered while",
                        "you turn, percent. This is the guard band's ceiling.",
                        "The sky is re-rendered on a timer, and every displayed frame",
                        "reprojects that image onto your current view -- so a direction the",
                        "render never covered has no cloud to show, which is the strip of bare",
                        "sky at the edge when you turn. The band pre-covers sky beyond the",
                        "screen so ordinary turning stays inside it.",
                        "WHAT IT COSTS IS SHARPNESS, NEVER FRAME RATE. The offscreen image is",
                        "a fixed pixel count; widening the field spreads those pixels over more",
                        "sky, so the march takes exactly as long and the screen occupies 1/this",
                        "of the image. 155 means your screen is 65% of what was rendered.",
                        "IT IS A MULTIPLE OF YOUR SCREEN'S OWN SPAN, so it means the same",
                        "amount of turn on every field of view. The buffer is curved, which",
                        "is what makes that true: it stores direction as an ANGLE, so every",
                        "degree of coverage costs the same as the last one however far out it",
                        "is. On a flat buffer it did not -- coverage scaled the TANGENT of the",
                        "half-angle, the last few degrees before 90 cost more than all the",
                        "rest together, and on a 21:9 screen no setting could reach past about",
                        "30 degrees of turn at any price.",
                        "So: raise it if you see bare sky at the edge while turning and would",
                        "rather spend sharpness than see the gap; lower it if the sky looks",
                        "soft and you would rather the edge stretch handled turns.",
                        "200 = the default, and chosen as a DIVISION OF LABOUR rather than as",
                        "      a value that covers everything -- because no value does. It",
                        "      covers ordinary turning with real cloud, and stretchCloudEdge",
                        "      (on by default) smears the remainder for the fraction of a",
                        "      second a faster turn needs it.",
                        "100 = no band at all; every turn relies on stretchCloudEdge.",
                        "Above ~250 the resolution cost is severe and a hard flick still",
                        "outruns it -- the buffer is re-rendered on a timer, and a fast enough",
                        "gesture leaves the covered sky whatever its width. That is why the",
                        "stretch is the partner to this setting and not an alternative to it."
                    )
                    .defineInRange("cloudGuardCeiling", 200, 100, 300);
            // Range 0-200, default 200, the top of the range, so the shipped funnel uses the
            // heaviest over-credit allowed. 100 is the point where each step is credited by
            // exactly its covered share.
            tornadoCoverage = b
                    .comment(
                        "How solid a tornado funnel's column reads.",
                        "100 credits each step by how much of it is inside the funnel.",
                        "Lower thins and speckles the column; 0 is the old point-sampled look.",
                        "Above 100 over-credits that coverage: edges saturate and the column",
                        "reads heavier and harder-edged than its true width. 200 is double.",
                        "Costs no FPS at any value."
                    )
                    .defineInRange("tornadoCoverage", 200, 0, 200);
            // Range 0-200, default 200, again at the ceiling. The help's reference marks are 0, 80
            // and 160, so the default lies past the last of them, and its cost rises with the
            // value.
            tornadoDensity = b
                    .comment(
                        "How much denser a tornado funnel is than the cloud it is made of.",
                        "0 = the same thin, see-through substance as the deck. 80 = solid,",
                        "no background light through the column. 160 = crusty edges.",
                        "Costs FPS, and higher costs more."
                    )
                    .defineInRange("tornadoDensity", 200, 0, 200);
            // Closes advanced and returns to raymarching.performance.
            b.pop();
            // Closes performance and returns to raymarching, so lighting opens next as its
            // sibling.
            b.pop();
            // Opens raymarching.lighting. The three far-light keys sit directly in it, ahead of
            // the beacon_lights, obstruction_lights and block_lights subsections.
            b.push("lighting");
            // Boolean, default true. When it is off, the exact slots cap sources at 4 obstruction
            // lights and 16 beacons, the same counts given in obstructionLightMax and
            // beaconBeamMax.
            farLightVolume = b
                    .comment(
                        "Let obstruction lights and beacon beams past the exact-slot counts",
                        "still light the weather, through one shared coarse volume.",
                        "Off caps them at the nearest 4 and 16 respectively."
                    )
                    .define("farLightVolume", true);
            // Range 8-48 cells per axis, default 24. Cost grows with the cube: 24 gives 13,824
            // cells, while 48 gives 110,592, eight times the default. 8 gives only 512.
            farLightVolumeSize = b
                    .comment(
                        "Resolution of the far-light volume, in cells per axis. The box spans",
                        "the larger of the obstruction and beacon search ranges, so this trades",
                        "sharpness against cost -- and cost grows with the CUBE of it.",
                        "Only ever affects DISTANT sources; the near ones are drawn exactly."
                    )
                    .defineInRange("farLightVolumeSize", 24, 8, 48);
            // Range 1-40 ticks, default 2. At 20 ticks a second, 2 rebuilds ten times a second and
            // 40 rebuilds once every two seconds. 0 is outside the range, so the volume can never
            // be set to rebuild every tick-free frame.
            farLightVolumeTicks = b
                    .comment(
                        "Ticks between far-light volume rebuilds (20 = one second). Low keeps",
                        "distant obstruction lights pulsing smoothly; high is cheaper and makes",
                        "them step. Beacon beams do not care either way."
                    )
                    .defineInRange("farLightVolumeTicks", 2, 1, 40);
            // Opens raymarching.lighting.beacon_lights; the pop after beaconBeamFade closes it.
            b.push("beacon_lights");
            // Boolean, default true, acting as the beam lighting master switch. The other beacon
            // keys below are stored and range-checked regardless of its value.
            beaconBeamLight = b
                    .comment(
                        "Let beacon beams light the weather they pass through, in the beam's",
                        "own colour. A beam reaches far past the cloud deck, so without this",
                        "it vanishes into an overcast sky -- where it should be most striking."
                    )
                    .define("beaconBeamLight", true);
            // Percent 0-400, default 50, so the shipped glow is half of the 100 reference. The
            // maximum is four times that reference.
            beaconBeamStrength = b
                    .comment("Brightness of the beam's glow in the weather, percent.")
                    .defineInRange("beaconBeamStrength", 50, 0, 400);
            // Range 4-256 blocks, default 128. It sets the lit patch around the beam, not the
            // drawn beam's width.
            beaconBeamRadius = b
                    .comment(
                        "How far the glow spreads sideways from the beam, in blocks. The beam",
                        "itself stays as thin as ever -- this is only how wide a patch of cloud",
                        "it lights up around itself."
                    )
                    .defineInRange("beaconBeamRadius", 128, 4, 256);
            // Range 16-1024 blocks, default 512. The far-light box spans the larger of this and
            // obstructionLightRange. At the defaults 512 beats 128, so the beacon search decides
            // the box size, and the 24 cells per axis are spread over it.
            beaconBeamRange = b
                    .comment(
                        "How far away a beacon is looked for, in blocks. Mostly decides which",
                        "beams win when more than the cap are in range -- the nearest always do."
                    )
                    .defineInRange("beaconBeamRange", 512, 16, 1024);
            // Range 1-128, default 8. The default is below the 16 exact slots, so at the defaults
            // every admitted beam is drawn exactly and none falls to the far volume. Raising it
            // past 16 sends the excess to the far volume.
            beaconBeamMax = b
                    .comment(
                        "How many beacon beams can light the weather at once. The nearest win,",
                        "so lowering this drops the far ones first.",
                        "The nearest 16 are drawn exactly; beyond that they join the far-light",
                        "volume, which is softer but costs the same at any count."
                    )
                    .defineInRange("beaconBeamMax", 8, 1, 128);
            // Percent 0-300, default 200, so the shipped glow is pushed past the beam's own colour
            // toward pure hue. 0 gives white.
            beaconBeamSaturation = b
                    .comment(
                        "How saturated the beam's glow is, percent. 100 is the beam's own colour.",
                        "Lower washes toward white, which is what deep cloud really does to it.",
                        "Higher pushes toward pure hue for the unmistakable, unrealistic look."
                    )
                    .defineInRange("beaconBeamSaturation", 200, 0, 300);
            // Range 0-2048 blocks, default 0, where 0 means no fade at all. At 400 the glow dies
            // out over the first 400 blocks above the beacon.
            beaconBeamFade = b
                    .comment(
                        "Distance above the beacon over which its glow dies out, in blocks.",
                        "0 never fades, which is what a real beam does and lights even cirrus.",
                        "Set ~400 if an evenly-lit beam reads as a painted stripe; that leaves",
                        "the main deck lit and lets the high layers go."
                    )
                    .defineInRange("beaconBeamFade", 0, 0, 2048);
            // Closes beacon_lights and returns to raymarching.lighting.
            b.pop();
            // Opens raymarching.lighting.obstruction_lights; the pop after obstructionLightGlow
            // closes it.
            b.push("obstruction_lights");
            // Boolean, default true. The help describes switching it off as also stopping the scan
            // that finds these blocks, not merely hiding their glow.
            obstructionLight = b
                    .comment(
                        "Whether obstruction light blocks pulse and light the clouds at all.",
                        "CLIENT-SIDE AND COMPLETE: off, they are ordinary decorative blocks --",
                        "no glow on the block, nothing in the sky, and the block scan that finds",
                        "them stops running. The blocks themselves stay placed and keep their",
                        "steady world light, so turning this off never changes anyone else's",
                        "world or breaks a build that used them."
                    )
                    .define("obstructionLight", true);
            // Percent 0-400, default 100, set separately from obstructionLightGlow, which drives
            // the block's own face.
            obstructionLightStrength = b
                    .comment("Brightness of an obstruction light's glow in the weather, percent.")
                    .defineInRange("obstructionLightStrength", 100, 0, 400);
            // Range 8-384 blocks, default 90. It ends at this distance rather than trailing off,
            // so at 90 the lit sphere is 180 blocks across.
            obstructionLightRadius = b
                    .comment(
                        "How far the glow reaches into cloud, in blocks. This is a point",
                        "source, not a beam, so it is a sphere around the block rather than a",
                        "width -- and it ends at this distance rather than trailing off, so a",
                        "light marks ONE structure instead of tinting the whole deck faintly."
                    )
                    .defineInRange("obstructionLightRadius", 90, 8, 384);
            // Range 16-256 blocks, default 128. This value also feeds the far-light box size
            // whenever it exceeds beaconBeamRange, which at their defaults it does not.
            obstructionLightRange = b
                    .comment(
                        "How far away an obstruction light is looked for, in blocks.",
                        "Cheap to raise: sections that hold no lit light are skipped whole,",
                        "and almost every section in the world holds none.",
                        "Raise it if lights on a distant mast should light cloud you can see."
                    )
                    .defineInRange("obstructionLightRange", 128, 16, 256);
            // Range 1-128, default 32. With 4 exact slots, the default sends the next 28 nearest
            // lights through the far volume. When farLightVolume is off, only those 4 remain.
            obstructionLightMax = b
                    .comment(
                        "How many obstruction lights can light the weather at once. The nearest",
                        "win, so lowering this drops the far ones first.",
                        "The nearest 4 are drawn exactly; beyond that they join the far-light",
                        "volume, which is softer but costs the same at any count."
                    )
                    .defineInRange("obstructionLightMax", 32, 1, 128);
            // Range 10-600 ticks, default 90. At 20 ticks a second, 90 is a 4.5-second cycle, 10
            // is half a second and 600 is thirty seconds.
            obstructionLightPeriod = b
                    .comment(
                        "One full swell-and-fade cycle, in ticks (20 = one second). Slow on",
                        "purpose: an obstruction light eases, it does not strobe, and a fast",
                        "cycle over a build reads as an alarm rather than as a beacon."
                    )
                    .defineInRange("obstructionLightPeriod", 90, 10, 600);
            // Percent 0-100, default 85. This value only drives the block face, so it can be 0
            // while obstructionLightStrength still lights the sky.
            obstructionLightGlow = b
                    .comment(
                        "How strongly the block's own face glows at the top of its pulse,",
                        "percent. Independent of the light it puts into cloud, so a subtle",
                        "block can still light an overcast sky and vice versa. 0 leaves the",
                        "block's texture static while the sky still responds."
                    )
                    .defineInRange("obstructionLightGlow", 85, 0, 100);
            // Closes obstruction_lights and returns to raymarching.lighting.
            b.pop();
            // Opens raymarching.lighting.block_lights; the pop after blockLightGridSize closes it.
            b.push("block_lights");
            // Boolean, default false, the only lighting master switch that ships off. The block
            // light keys below therefore have no visible effect in a fresh file until this is
            // turned on.
            blockLightsEnabled = b
                    .comment(
                        "Let nearby light-emitting blocks illuminate the weather in their own",
                        "colour -- torches warm, sea lanterns cold, portals violet, lava orange.",
                        "Most visible on what sits near the ground: rain fog, sandstorm haze and",
                        "a tornado's dust. The deck is too far overhead to notice."
                    )
                    .define("blockLightsEnabled", false);
            // Range 0-2048, default 256. 0 is legal and bakes no lights, while the scan settings
            // stay stored.
            blockLightCount = b
                    .comment(
                        "How many nearby lights may be baked into the light grid.",
                        "The real limit is how many emitters are loaded around you."
                    )
                    .defineInRange("blockLightCount", 256, 0, 2048);
            // Range 4-1024 blocks, default 64. The grid cube's side is twice this value, so the
            // default covers 128 blocks. Because the cell count is fixed, a larger radius makes
            // each cell coarser.
            blockLightRadius = b
                    .comment(
                        "How far to look for emitting blocks, in blocks. Also sets the size of",
                        "the light grid, which holds a fixed number of cells whatever the",
                        "radius -- so a larger radius trades resolution for coverage."
                    )
                    .defineInRange("blockLightRadius", 64, 4, 1024);
            // A double in the range 2.0-512.0, default 18.0. It is the reach of a source at full
            // brightness, so a dimmer source reaches proportionally less: a half-bright source at
            // the default reaches 9 blocks.
            blockLightReach = b
                    .comment(
                        "How far a light's glow carries into the weather, in blocks, at full",
                        "brightness. Dimmer sources reach proportionally less far.",
                        "At the default 18 nothing reaches the cloud deck. Raise it past the",
                        "deck's height and lit ground glows on the underside of the clouds."
                    )
                    .defineInRange("blockLightReach", 18.0, 2.0, 512.0);
            // A double in the range 0.0-10.0, default 1.0. At 0.0 the effect vanishes while the
            // scan keeps running, which blockLightsEnabled false would not do.
            blockLightStrength = b
                    .comment(
                        "Overall brightness of block lighting on the weather. 1.0 is deliberately",
                        "subtle -- a torch tints the fog around it rather than lighting the sky.",
                        "0 disables the effect while leaving the scan running."
                    )
                    .defineInRange("blockLightStrength", 1.0, 0.0, 10.0);
            // Range 0-400 ticks, default 40. At 20 ticks a second, 40 means a rescan every 2
            // seconds and 400 every 20 seconds. 0 is the per-frame extreme rather than an off
            // value.
            blockLightScanTicks = b
                    .comment(
                        "Ticks between rescans for emitting blocks. Lights do not move, so a",
                        "slow cadence costs nothing visually, and a scan also fires whenever you",
                        "cross a grid cell -- walking never outruns it.",
                        "0 rescans every FRAME and is the most expensive setting here."
                    )
                    .defineInRange("blockLightScanTicks", 40, 0, 400);
            // Range 16-128 cells per axis, default 48. Cost is the cube: 16 gives 4,096 cells, 48
            // gives 110,592 and 128 gives 2,097,152. At the default radius of 64 each cell spans
            // 128/48, about 2.7 blocks, and at radius 1024 it spans about 42.7 blocks.
            blockLightGridSize = b
                    .comment(
                        "Resolution of the light grid, in cells per axis. The grid is a cube of",
                        "side 2 x blockLightRadius centred on you, so this is the detail dial.",
                        "Cost grows with the CUBE of it: 48 is ~110k cells, 128 is ~2.1M.",
                        "Raise blockLightScanTicks alongside it."
                    )
                    .defineInRange("blockLightGridSize", 48, 16, 128);
            // Closes block_lights and returns to raymarching.lighting.
            b.pop();
            // Closes lighting and returns to raymarching, so cloud_shadows opens as its sibling
            // under raymarching.
            b.pop();
            // Opens raymarching.cloud_shadows. The shadow keys therefore live under the
            // raymarching path, even though the shadow pass is described separately from the
            // march.
            b.push("cloud_shadows");
            // Percent 0-100, default 50. At 0 the pass is skipped outright rather than drawn at
            // zero strength, so a reader must branch on zero.
            cloudShadowStrength = b
                    .comment(
                        "How much the cloud deck darkens the ground beneath it, percent.",
                        "0 = off, and the pass is skipped entirely rather than drawn at",
                        "zero strength.",
                        "Reads what the ray-march reads -- the same baked coverage field",
                        "for the ordinary deck, and the same storm cells for supercells --",
                        "so a shadow agrees with the cloud overhead rather than being a",
                        "second guess at where cloud is. Costs one texture lookup and a",
                        "handful of distance tests per on-screen pixel, far below the",
                        "march itself.",
                        "WITH A SHADERPACK: the pack has already lit and shadowed the",
                        "ground by the time this runs, and this darkens the result, so the",
                        "two stack. Start lower than you would without a pack."
                    )
                    .defineInRange("cloudShadowStrength", 50, 0, 100);
            // Percent 0-100, default 50. It shapes only the ramp at a shadow's edge, never the
            // darkest value, which cloudShadowStrength alone sets.
            cloudShadowSoftness = b
                    .comment(
                        "How soft the edge of a cloud shadow is, percent.",
                        "0 tracks coverage directly, so a shadow appears as abruptly as the",
                        "cloud above it does. 100 feathers the ramp, so the thin outskirts",
                        "of a cloud cast a faint penumbra and only its solid middle casts",
                        "full strength. Does not change how dark the darkest part gets."
                    )
                    .defineInRange("cloudShadowSoftness", 50, 0, 100);
            // Percent 0-100, default 15, near the base of the band. The empty strings passed to
            // comment each produce a blank comment line, which splits the help into paragraphs.
            cloudShadowHeight = b
                    .comment(
                        "Which height in the cloud band throws the shadow, percent.",
                        "0 = the base of the deck, 100 = its top.",
                        "",
                        "Low means the shadow is cast by cloud nearer the ground, so it",
                        "lands closer to straight underneath what casts it and the low deck",
                        "dominates. High hands the throw to the tops, where a storm anvil",
                        "sits, and the shadow slides further from the cloud as the sun gets",
                        "low.",
                        "",
                        "This does NOT filter clouds by altitude -- the shadow reads a flat",
                        "coverage field that has no height in it. Moving the casting plane",
                        "is the honest approximation of \"only low cloud casts\", not the",
                        "thing itself."
                    )
                    .defineInRange("cloudShadowHeight", 15, 0, 100);
            // Percent 0-100, default 100, so full exemption ships on, along with the lightmap edit
            // it needs. 0 is the value that leaves the lightmap untouched. Like the strings above,
            // each empty string becomes a blank comment line.
            cloudShadowBlockLight = b
                    .comment(
                        "How far a torch, lantern or glowstone exempts the ground it",
                        "lights from a cloud shadow, percent.",
                        "",
                        "A cloud shadow removes SUN, and a lantern is not the sun -- but",
                        "the shadow is a multiply over the finished frame, which has no",
                        "record of which light made a pixel bright, so at 0 a glowstone",
                        "block is dimmed exactly as much as the dirt beside it and goes",
                        "out under a passing cloud. At 100 a fully block-lit surface takes",
                        "no cloud shadow at all and a light pool stays lit through one.",
                        "",
                        "Costs one texture lookup in the shadow pass. What it does cost is",
                        "a small edit to vanilla's lightmap: block light is written into",
                        "the lightmap's alpha channel so it survives into the frame, which",
                        "leaves water and stained glass up to 10% more transparent where",
                        "block light is weakest. Set to 0 to leave the lightmap alone.",
                        "",
                        "Cutout blocks -- leaves, tall grass, flowers -- carry an alpha of",
                        "their own that mipmapping softens with distance, and it cannot be",
                        "told apart from the tag. They therefore give up some of their",
                        "shield rather than gaining a false one, so a lantern under a tree",
                        "lights the ground fully and the leaves above it a little less.",
                        "",
                        "WITH A SHADERPACK: does nothing. Iris replaces the terrain",
                        "programs with the pack's own, and those sample the lightmap's",
                        "colour without its alpha, so the tag never reaches the frame."
                    )
                    .defineInRange("cloudShadowBlockLight", 100, 0, 100);
            // Closes cloud_shadows and returns to raymarching.
            b.pop();
            // Opens raymarching.end_planet. The two pops after endPlanetNightDarkness close it and
            // then raymarching.
            b.push("end_planet");
            // Boolean, default true. While it is false the other planet keys remain stored and
            // range-checked.
            endPlanetEnabled = b
                    .comment("Draw the planet and its rings in the End.")
                    .define("endPlanetEnabled", true);
            // Range 1000-64000 blocks, default 64000, at the top of the range, so the planet can
            // only be made smaller than shipped. The ring keys are percentages of this value, so
            // lowering it shrinks the rings too.
            endPlanetRadius = b
                    .comment(
                        "Planet radius in blocks. This is the scale dial: the rings are sized",
                        "as multiples of it, so raising this grows the whole system together."
                    )
                    .defineInRange("endPlanetRadius", 64000, 1000, 64000);
            // Range 200-32000 blocks, default 2500. It is measured to the surface, so the centre
            // lies this depth plus the radius below y=0: at the defaults, 2500 + 64000 puts the
            // centre at y = -66,500.
            endPlanetDepth = b
                    .comment(
                        "Distance from y=0 down to the planet's SURFACE, in blocks. Measured to",
                        "the surface, so changing the radius does not also move it.",
                        "With the radius, this sets how much sky the planet covers.",
                        "Widen the rings if you push it back, or they stop clearing the island."
                    )
                    .defineInRange("endPlanetDepth", 2500, 200, 32000);
            // Range 4-64 steps, default 10. It affects only the atmosphere shell, since the body
            // and rings are exact intersections.
            endPlanetQuality = b
                    .comment(
                        "Steps through the planet's atmosphere shell -- the only marched part,",
                        "since the body and rings are exact intersections. It affects only the",
                        "softness of the limb glow and is cheap."
                    )
                    .defineInRange("endPlanetQuality", 10, 4, 64);
            // Percent 10-400, default 90. The floor of 10 means the planet cannot be dimmed to
            // nothing here; endPlanetEnabled is the way to remove it.
            endPlanetBrightness = b
                    .comment(
                        "Overall brightness of the planet and rings, percent. The End is very",
                        "dark, so this is mostly how much you want it to dominate."
                    )
                    .defineInRange("endPlanetBrightness", 90, 10, 400);
            // Percent 0-200, default 200, the top of the range. About 35 is the blander value the
            // help describes.
            endPlanetBandStrength = b
                    .comment(
                        "Strength of the planet's zonal wind bands, percent.",
                        "The default is deliberately overstated; drop toward 35 for the",
                        "truthful, much blander Uranus."
                    )
                    .defineInRange("endPlanetBandStrength", 200, 0, 200);
            // Percent of the planet radius, 102-350, default 140. The minimum of 102 keeps the
            // inner edge outside the surface at 100%. At the default radius, 140 is 89,600 blocks
            // from the centre.
            endPlanetRingInner = b
                    .comment("Inner edge of the ring system, as a PERCENT of the planet radius.")
                    .defineInRange("endPlanetRingInner", 140, 102, 350);
            // Percent of the radius, 105-400, default 290, which is 185,600 blocks at the default
            // radius. Its bounds are checked on their own, independent of endPlanetRingInner's
            // value.
            endPlanetRingOuter = b
                    .comment(
                        "Outer edge of the ring system, as a percent of the planet radius.",
                        "Must exceed the inner edge or the rings vanish."
                    )
                    .defineInRange("endPlanetRingOuter", 290, 105, 400);
            // Degrees from -80 to 80, default 20. The sign is allowed, and the bounds stop ten
            // degrees short of 90, where the rings would lie flat.
            endPlanetRingTilt = b
                    .comment(
                        "Angle between the island's orbit and the ring plane, in degrees.",
                        "0 holds the rings at one fixed attitude. Anything else makes them",
                        "sweep open and closed once per orbit, and this is the maximum tilt.",
                        "Approaching 90 lays them flat and loses the effect."
                    )
                    .defineInRange("endPlanetRingTilt", 20, -80, 80);
            // Degrees from 0 to 359, default 255. 360 is left out because it would repeat 0.
            endPlanetRingAzimuth = b
                    .comment(
                        "Compass direction the ring plane faces, in degrees. Purely which way",
                        "the arcs run across your sky."
                    )
                    .defineInRange("endPlanetRingAzimuth", 255, 0, 359);
            // Percent 0-200, default 110, just above the 100 reference and below the roughly 150
            // where the rings start to read as solid.
            endPlanetRingOpacity = b
                    .comment(
                        "Ring opacity, percent. Real ring systems are faint; above ~150 they",
                        "read as solid bands rather than a swarm of particles."
                    )
                    .defineInRange("endPlanetRingOpacity", 110, 0, 200);
            // Degrees from 0 to 359, default 135. It is a free choice, because nothing else in the
            // End fixes a light direction.
            endPlanetLightYaw = b
                    .comment(
                        "Direction the light comes from, in degrees. There is no sun in the End,",
                        "so this is a free choice -- it sets which limb is lit and where the",
                        "terminator falls."
                    )
                    .defineInRange("endPlanetLightYaw", 135, 0, 359);
            // Degrees from -89 to 89, default 25. The bounds stop short of straight up and
            // straight down, and negative values light from below.
            endPlanetLightPitch = b
                    .comment(
                        "Height of that light above the horizon, in degrees. Negative lights the",
                        "planet from below, which puts the crescent on top."
                    )
                    .defineInRange("endPlanetLightPitch", 25, -89, 89);
            // Stored in tenths of a degree: the default 4 is 0.4 degrees, the minimum 1 is 0.1,
            // and the maximum 120 is 12 degrees. Readers must divide by ten.
            endPlanetSunSize = b
                    .comment(
                        "Angular radius of the sun, in tenths of a degree. From Uranus the sun",
                        "really is nearly a point -- about a fifth the width it has from Earth."
                    )
                    .defineInRange("endPlanetSunSize", 4, 1, 120);
            // Percent 0-300, default 300, the top of the range. 0 removes the sun entirely.
            endPlanetSunBrightness = b
                    .comment("Sun brightness, percent. 0 removes it entirely.")
                    .defineInRange("endPlanetSunBrightness", 300, 0, 300);
            // Percent 0-300, default 50. 0 removes the stars.
            endPlanetStars = b
                    .comment(
                        "Star brightness, percent. 0 removes them.",
                        "These stars hold their positions rather than wheeling overhead the",
                        "way vanilla's do."
                    )
                    .defineInRange("endPlanetStars", 50, 0, 300);
            // Percent 0-100, default 100, so fresh files replace the vanilla End sky with plain
            // black.
            endPlanetSkyBlack = b
                    .comment(
                        "How far to black out vanilla's purple End sky, percent.",
                        "100 leaves plain black space, which is what it should be: the mottled",
                        "violet reads as a wall a short way off and fights with a planet tens",
                        "of thousands of blocks away. 0 leaves the vanilla sky alone."
                    )
                    .defineInRange("endPlanetSkyBlack", 100, 0, 100);
            // Percent 0-200, default 20. 0 disables the effect.
            endPlanetShine = b
                    .comment(
                        "PLANETSHINE: how strongly the planet's colour lands on the UNDERSIDE",
                        "of blocks, percent. A body filling that much of sky is a light source,",
                        "and the surest sign it is not one is the island's bottom matching its",
                        "top. 0 disables it."
                    )
                    .defineInRange("endPlanetShine", 20, 0, 200);
            // Minutes from 0 to 1440, default 5. The maximum, 1440, is one orbit a day, and 0
            // stops the orbit along with the phases and eclipse that follow it.
            endPlanetOrbitMinutes = b
                    .comment(
                        "Real-time minutes for the End to orbit the planet once.",
                        "The planet holds still below you and the sky turns instead, so this",
                        "is also how long its phases and its eclipse take. 0 stops the orbit."
                    )
                    .defineInRange("endPlanetOrbitMinutes", 5, 0, 1440);
            // Minutes from 0 to 1440, default 1, so one spin takes a fifth of the default orbit. 0
            // stops both the planet and the rings.
            endPlanetSpinMinutes = b
                    .comment(
                        "Real-time minutes for the planet to turn once on its axis, drifting",
                        "the wind bands past. The rings turn faster, on their own orbits.",
                        "0 stops both."
                    )
                    .defineInRange("endPlanetSpinMinutes", 1, 0, 1440);
            // Percent 0-100, default 75, giving a block multiplier of (100 - 75)/100 = 0.25. At 60
            // the multiplier is 0.4. Open sky takes about a third, so the default darkens it by
            // roughly 25%.
            endPlanetNightDarkness = b
                    .comment(
                        "How dark the End goes at night, percent. Literal: blocks are",
                        "multiplied by (100 - this)/100, so 100 is an unnavigable blackout.",
                        "60 reads as a clear night, 75 is closer to the overworld.",
                        "Open sky takes about a third of it. 0 holds constant brightness."
                    )
                    .defineInRange("endPlanetNightDarkness", 75, 0, 100);
            // Closes end_planet and returns to raymarching.
            b.pop();
            // Closes raymarching and returns to the builder's starting level. Every section from
            // billboard onward is therefore a top-level sibling of raymarching.
            b.pop();
            // Opens billboard at the top level, so billboard keys are not nested under
            // raymarching.
            b.push("billboard");
            // Range 256-8192 blocks, default 2048. The last fifth fades, so at 2048 the fade runs
            // from about 1638 to 2048 blocks. Cost goes with the square, so 4096 costs about four
            // times the default.
            billboardCloudDistance = b
                    .comment(
                        "BILLBOARD cloud mode: how far (blocks) puffs are drawn.",
                        "This is SEPARATE from cloudRenderDistance, and deliberately much",
                        "shorter: puff cost grows with the square of it, and the last fifth",
                        "fades out rather than ending at a wall.",
                        "The whole disc draws whatever your render distance: puffs past the",
                        "game's far plane keep their true position and draw as sky-distance,",
                        "so the boundary you see is this circle's own fade, never a flat cut.",
                        "The ray-march's own distance is left alone, so switching engines",
                        "does not silently re-tune the other one."
                    )
                    .defineInRange("billboardCloudDistance", 2048, 256, 8192);
            // Stored in thousands, range 1-64, default 12: the default means 12,000 puffs, the
            // bounds 1,000 and 64,000. The budget sets lattice spacing, so lowering it yields
            // fewer, larger puffs over the same cloud.
            billboardCloudBudget = b
                    .comment(
                        "BILLBOARD cloud mode: cap on drawn puffs, in THOUSANDS (slider).",
                        "12 = 12000 puffs. The budget sets the lattice spacing, so lowering it",
                        "does not thin the sky out -- it makes fewer, larger puffs cover the",
                        "same cloud. Lower it for more FPS on a weak CPU."
                    )
                    .defineInRange("billboardCloudBudget", 12, 1, 64);
            // Percent 40-200, default 100. The floor of 40 limits how far puffs can shrink.
            billboardCloudSize = b
                    .comment(
                        "BILLBOARD cloud mode: puff size in PERCENT (slider), 100 = normal.",
                        "Above 100 the clouds read as solid with softer edges and cost more",
                        "fill rate; below 100 they look finer but show the gaps between puffs."
                    )
                    .defineInRange("billboardCloudSize", 100, 40, 200);
            // Closes billboard and returns to the top level.
            b.pop();
            // Opens universal at the top level. It holds the display unit, particle density,
            // render caps, tumble and lean settings, and the vanilla cloud toggle.
            b.push("universal");
            // Enum, default MPH. The file stores the constant's name, so the accepted spellings
            // are whatever SpeedUnit declares.
            speedUnit = b
                    .comment("Unit used to display wind speeds: MS (m/s), MPH, or KMH.")
                    .defineEnum("speedUnit", SpeedUnit.MPH);
            // Range 0-128, default 24. With 16 as normal, the default is 1.5 times normal and 128
            // is eight times. The range accepts any integer, not only multiples of 16.
            maxClientParticles = b
                    .comment(
                        "How dense rain and snow are, in steps of 16. 16 = normal, 128 = eight",
                        "times that, 0 = no precipitation particles at all."
                    )
                    .defineInRange("maxClientParticles", 24, 0, 128);
            // Range 1-64, default 12. It has no zero, so at least one radar panel may always draw.
            maxRenderedRadars = b
                    .comment("How many radar panels may draw at once.")
                    .defineInRange("maxRenderedRadars", 12, 1, 64);
            // Range 1-64, default 12. The cap applies to each instrument type separately, so at
            // the default up to 12 anemometers and 12 vanes animate, 24 in all.
            maxRenderedInstruments = b
                    .comment(
                        "How many anemometers, and how many weather vanes, may animate at once.",
                        "The limit applies to each type separately."
                    )
                    .defineInRange("maxRenderedInstruments", 12, 1, 64);
            // Percent 0-200, default 100. It changes only the visual spin, not the wind field that
            // moves the entity.
            stormTumble = b
                    .comment(
                        "How hard mobs and players tumble when a tornado has hold of them,",
                        "percent. 100 = normal, 200 = end over end twice as fast, 0 = they stay",
                        "bolt upright as they fly. Visual only -- the wind field is unchanged."
                    )
                    .defineInRange("stormTumble", 100, 0, 200);
            // Percent 0-100, default 100. It is a share of the body's own tumble, so it can lower
            // the first-person effect but never exceed what stormTumble gives the body.
            cameraTumble = b
                    .comment(
                        "How much of your own tumble the first-person view follows, percent.",
                        "100 = the view goes over exactly as your body does. 50 = the same",
                        "motion at half the angle. 0 = the horizon stays put while you fly.",
                        "Third-person and other players are unaffected -- see stormTumble."
                    )
                    .defineInRange("cameraTumble", 100, 0, 100);
            // Degrees from 0 to 40, default 11. It is the peak lean in the worst gale, and gusts
            // move the actual angle around below it.
            windLeanDegrees = b
                    .comment(
                        "How far a player leans downwind in a gale, in degrees at the worst of",
                        "it. Gusts move it around rather than holding it steady. 0 = no lean."
                    )
                    .defineInRange("windLeanDegrees", 11, 0, 40);
            // Percent of the body's lean, 0-100, default 60. At the defaults the view heels 60% of
            // 11 degrees, about 6.6 degrees.
            cameraLean = b
                    .comment(
                        "How much of your own wind lean the first-person CAMERA follows,",
                        "percent of the body's angle. The horizon heels over with the gusts in",
                        "a squall or a cyclone. 0 = the view stays level while the body leans.",
                        "Sheltered or underground players never lean, whatever this is set to."
                    )
                    .defineInRange("cameraLean", 60, 0, 100);
            // Boolean, default true. It takes effect only while this mod's own clouds are enabled,
            // which ties it to cloudRenderMode not being OFF.
            hideVanillaClouds = b
                    .comment("Hide Minecraft's own flat clouds while DordaZo clouds are enabled.")
                    .define("hideVanillaClouds", true);
            // Closes universal and returns to the top level.
            b.pop();
            // Opens audio at the top level, holding the three loudness percentages and the speed
            // of sound.
            b.push("audio");
            // Percent 0-250, default 100. The top of the range is 2.5 times normal, and it raises
            // loudness within a fixed reach rather than extending range.
            easVolume = b
                    .comment(
                        "EAS radio LOUDNESS, percent. 100 = normal, 0 = silent.",
                        "Loudness, not reach: the radio is audible over the same 256 blocks at",
                        "every setting. Minecraft spends volume above 1.0 on RANGE (gain clamps",
                        "at full scale, audible distance stretches), so this used to be a radio",
                        "heard from further away rather than a louder one. Now the falloff is",
                        "lifted inside a fixed reach instead: above 100 the sound holds its",
                        "level further out and the middle distance gets genuinely louder,",
                        "saturating at the recording's own level near the source -- one channel",
                        "cannot be driven past full scale."
                    )
                    .defineInRange("easVolume", 100, 0, 250);
            // Percent 0-250, default 100, using the same range and meaning as easVolume. It
            // changes only what this client hears.
            sirenVolume = b
                    .comment(
                        "Tornado siren LOUDNESS, percent. 100 = normal, 0 = muted.",
                        "Same contract as easVolume: fixed 256-block reach, the setting moves",
                        "loudness within it. Only affects what YOU hear."
                    )
                    .defineInRange("sirenVolume", 100, 0, 250);
            // Percent 0-250, default 100. It multiplies on top of the distance falloff, so above
            // 100 near strikes saturate first and distant rumbles are what rise.
            thunderVolume = b
                    .comment(
                        "Thunder LOUDNESS, percent. 100 = normal, 0 = silent.",
                        "Multiplies DordaZo's own delayed thunder -- the close crack and",
                        "the far rumble alike -- on top of its distance falloff. Above 100,",
                        "nearby strikes saturate at the recording's full level and the distant",
                        "rumbles are what rise."
                    )
                    .defineInRange("thunderVolume", 100, 0, 250);
            // A double in the range 20.0-20000.0 metres per second, default 343.0, with one block
            // counted as one metre. A strike 1000 blocks away is delayed by about 2.9 seconds. At
            // 20 the delay is 50 seconds, and at 20000 it is 0.05 seconds, one tick.
            soundSpeedMps = b
                    .comment(
                        "Speed of sound in metres per second (1 block = 1 m). Thunder is delayed",
                        "by its real flight time, so you see the flash and can count the gap.",
                        "343 is real air at 20 C. Lower for more lag, higher for none."
                    )
                    .defineInRange("soundSpeedMps", 343.0, 20.0, 20000.0);
            // Closes audio and returns to the top level.
            b.pop();
            // Opens shaderpack at the top level; the pop after cloudDrawStage closes it.
            b.push("shaderpack");
            // Boolean, default false, so the workarounds in this section start disabled in a fresh
            // file.
            shaderpackFixes = b
                    .comment(
                        "Master switch for every shaderpack workaround in this section.",
                        "Off means the clouds are drawn exactly as they are without a pack,",
                        "which is the right setting if a pack renders correctly on its own or",
                        "if a workaround here is making things worse."
                    )
                    .define("shaderpackFixes", false);
            // Range -1 to 15, default -1. The value below zero means detect, and 0-15 line up with
            // the sixteen buffer numbers. A pinned number belongs to one pack, so -1 is the
            // default.
            shaderpackSceneBuffer = b
                    .comment(
                        "Which of the pack's colour buffers (colortex0-15) holds the picture",
                        "the pack finally shows, so the clouds can be drawn into it.",
                        "",
                        "-1 = DETECT IT, and this is almost certainly what you want. The",
                        "     pack has already answered the question for itself: whatever",
                        "     buffer its terrain program writes first is where the world is.",
                        "     That gets read straight from the loaded pack, and re-read when",
                        "     you switch packs.",
                        "",
                        "0-15 pins it by hand, for a pack that does something stranger than",
                        "its own terrain program admits.",
                        "",
                        "PIN IT WITH CARE. The correct buffer differs BETWEEN PACKS -- one",
                        "pack's scene is another's normal buffer -- so a number left over",
                        "from a different pack does not merely hide the clouds, it writes",
                        "cloud colour into whatever that pack keeps there and corrupts its",
                        "lighting. -1 cannot make that mistake."
                    )
                    .defineInRange("shaderpackSceneBuffer", -1, -1, 15);
            // Enum, default AFTER_PARTICLES. The constants are meant to be stepped through in the
            // order the help lists them, and a stage that draws nothing is a legal stored value
            // that a user must step back from.
            cloudDrawStage = b
                    .comment(
                        "WHERE IN THE FRAME the ray-marched clouds are drawn. Listed in the",
                        "order they happen. A sweep knob, meant to be walked through.",
                        "",
                        "Anything drawn BEFORE this point can hide the clouds; anything drawn",
                        "after cannot, and will appear in front of them. That is the whole",
                        "trade. AFTER_PARTICLES is the default and is correct for vanilla,",
                        "Sodium, and every shaderpack tested that draws the world in the",
                        "ordinary places.",
                        "",
                        "Move it LATER when something draws world geometry after the clouds",
                        "and ends up on the wrong side of them -- Complementary Unbound plus",
                        "an LOD mod (Voxy, Distant Horizons) is the known case: the LOD chunks",
                        "are not in the depth buffer yet when the clouds draw, so the clouds",
                        "cannot clip against them.",
                        "",
                        "EXPECT SOME STAGES TO DRAW NOTHING AT ALL. AFTER_WEATHER and",
                        "AFTER_LEVEL have both been seen to lose the clouds entirely, cause",
                        "not yet found. If the sky goes empty, that is this setting; step",
                        "back one. Later stages also draw the clouds over rain, snow and",
                        "particles, since those are then behind."
                    )
                    .defineEnum("cloudDrawStage", CloudDrawStage.AFTER_PARTICLES);
            // Closes shaderpack and returns to the top level.
            b.pop();
            // Opens distant_horizons at the top level, a section holding the one depth-clipping
            // key.
            b.push("distant_horizons");
            // Boolean, default true. The help says it does nothing when the other mod is absent,
            // so a fresh file can keep it on unconditionally.
            distantHorizonsDepth = b
                    .comment(
                        "Clip clouds, fog and cloud shadows against Distant Horizons' LOD",
                        "terrain, read through DH's own API. DH keeps its terrain in a",
                        "depth buffer of its own -- it is in none the game exposes -- so",
                        "without this the sky treats an LOD mountain as open air: clouds",
                        "and haze draw in front of it and it casts into no shadow pass.",
                        "Does nothing when DH is not installed. Turn off if a DH update",
                        "breaks the handshake (one warning in the log says so)."
                    )
                    .define("distantHorizonsDepth", true);
            // Closes distant_horizons, which balances the last push and leaves the builder at its
            // starting level for the final key.
            b.pop();
            // Range 0-100, default 0, defined at the top level beside cloudRenderMode. The range
            // runs past the highest view number the help lists, so the builder accepts any number
            // in it. Views 23, 25 and 48-52 keep the weather fps cap while the others lift it, so
            // a reader must branch on those numbers.
            weatherDebugView = b
                    .comment(
                        "Diagnostic views of the cloud ray-march. 0 = off.",
                        "1-2 are cost heatmaps, 3-8 render normally with one subsystem off for",
                        "an FPS A/B, 9-17 are false-colour views of the stained glass and",
                        "sampling paths, and 18-22 show what the composite draws and what each",
                        "cached layer actually holds. 23 shows the cached frame, the guard band",
                        "and how far the reprojection is reaching -- red is where the view has",
                        "outrun the band and no cloud can be drawn at all.",
                        "24 answers why a given pixel of water or sky is visible through the",
                        "weather: MAGENTA = this pass draws nothing at all there, GREEN = it",
                        "draws thick fog there, RED = only a trace, BLUE = something solid is",
                        "behind it. Point it at water that bleeds through the clouds.",
                        "25 asks why the edge stretch fills over sky but not over ground.",
                        "Snap the view under a low weather fps cap and read the strip: RED = the",
                        "borrowed fog came back empty and the pixel is dropped, CYAN = fog IS",
                        "being borrowed and drawn (so it is too thin, not missing), YELLOW = the",
                        "clamp moved a pixel that already had real fog, MAGENTA = outside the",
                        "cached frame entirely, GREEN = the sky layer, BLUE = untouched fog.",
                        "See the source for the full key.",
                        "26 answers WHICH CLOUD a pixel is, when several could be there and",
                        "they need different fixes. Weighted the same way the colour is, so it",
                        "reports what you are looking AT rather than what the ray passed",
                        "through: RED = the ordinary deck and its wall cloud, GREEN = a storm's",
                        "own column and the anvil it carries, BLUE = the upper strata (the mid",
                        "level and the tropopause), YELLOW = rain shaft. Point it at a ceiling",
                        "you cannot identify.",
                        "27 paints the SUN TERM instead, after every shadow and pin, so a",
                        "'that is too bright/dark' can be read off a screenshot rather than",
                        "guessed at: BLUE = fully shadowed, RED = middling, WHITE = full sun.",
                        "A bright band reads as a white stripe between two red ones.",
                        "28-33 are an FPS A/B for the fields that run on EVERY sample, which",
                        "is what decides the cost of a sky with no cloud in it. Read them",
                        "against 28, never against 0: any view forces the offscreen path and",
                        "lifts the cap, so 28 is the baseline with nothing switched off and the",
                        "others differ from it by exactly one subsystem.",
                        "  28 = baseline, nothing disabled",
                        "  29 = the ambient coverage field off (runs at every in-band sample",
                        "       whether or not a cloud is anywhere near -- the prime suspect for",
                        "       a clear sky costing anything at all)",
                        "  30 = squall waves off",
                        "  31 = the cloud texture off (separates drawing cloud from finding it)",
                        "  32 = the anvil off, field and slab height together",
                        "  33 = the upper strata off (mid level and tropopause together)",
                        "  34 = the per-sample field work DOUBLED, not reduced. Switching the",
                        "       field off saves 2.2 ms while halving its lookups saved nothing,",
                        "       and both cannot be true of an arithmetic-bound shader. If 34",
                        "       costs about what 29 saves, it is ALU-bound and counting octaves",
                        "       is the right lever; if 34 is nearly free, arithmetic is not the",
                        "       cost at all and something else is (register pressure would do",
                        "       it -- an early return frees registers, a shorter loop does not).",
                        "  35 = the whole lighting/accumulate block off. Every other view",
                        "       disables a FIELD, and fields run everywhere; this is the work",
                        "       that happens only where material was actually found.",
                        "  36 = precipAmt off at BOTH sites (view 6 only covers one of them)",
                        "  37 = the rain shaft off entirely",
                        "  38 = the four coloured light lookups off (block/beam/obstruction/far)",
                        "  39 = the wispiness erosion off",
                        "  40 = HALF the samples, by doubling the step. THE DECISIVE ONE. If the",
                        "       frame time roughly halves, the cost is per-SAMPLE work and the",
                        "       field evaluations are the target. If it barely moves, the cost is",
                        "       per-PIXEL -- setup, register pressure, occupancy -- and removing",
                        "       work from inside the loop can never help, which would explain why",
                        "       three separate attempts at exactly that achieved nothing.",
                        "  41 = WHAT THE FUNNEL WAS WORTH against what it kept. All three",
                        "       channels are alphas, so they compare directly: RED is the",
                        "       column's alpha with the cloud texture's erosion removed, GREEN",
                        "       the same as it ships, BLUE the whole pixel's alpha. YELLOW means",
                        "       erosion is not the loss; RED over green is the texture chewing",
                        "       the column open; bright blue with neither is a pixel that went",
                        "       opaque on something other than the funnel.",
                        "  42 = WHICH MATERIAL earned each pixel's opacity: RED the funnel,",
                        "       GREEN the rain curtain, BLUE everything else. The three sum to",
                        "       the pixel's alpha. Orange through the column is the curtain",
                        "       sharing the funnel's samples and washing it out with no opacity",
                        "       going missing anywhere -- read it against 41, whose channels are",
                        "       both share-weighted and so cannot show that.",
                        "  46 = the march's OPACITY-ADAPTIVE step growth off, rendered normally",
                        "       otherwise. The A/B for banding on material seen THROUGH other",
                        "       material (cloud standing in rain fog): the curtain spends the",
                        "       transmittance budget before the ray reaches the cloud, so the",
                        "       growth lands its 3.2x coarser step exactly on the surface",
                        "       behind it -- the one place it is still visible.",
                        "  47 = EVERY STORM INFLUENCE off at once: cell lift AND squall waves",
                        "       (view 8 kills only the first, view 30 only the second, and",
                        "       gCell is the max of both). Ambient coverage and the rain fog",
                        "       stay, so this isolates everything keyed to gCell -- the storm",
                        "       dim, the shaft pins and the core-curtain blend -- from the",
                        "       fog those terms are drawn in.",
                        "Note the numbers: with clouds OFF entirely the pass is ~0.13 ms, so",
                        "whatever 28 minus one of these gives is the real weight of that field.",
                        "48-49 are an FPS A/B for the BELOW-NATIVE-SCALE path -- the cost that",
                        "only exists when weatherRenderScalePercent is under 100 or a weather",
                        "fps cap is on. They KEEP the cap and render normally with one suspect",
                        "off, read against view 0 at your normal settings:",
                        "  48 = the composite's silhouette-aware upsample filter off (nearest",
                        "       texel instead). Expect stipple and block-edge halos. This is",
                        "       the full-resolution per-display-frame cost.",
                        "  49 = the full-res depth/frame copies FROZEN at their last contents.",
                        "       Fog lags a beat behind anything that moves while it is on. The",
                        "       one suspect whose cost could track the depth buffer CHANGING",
                        "       (a block moving, camera still) rather than the camera moving.",
                        "  50 = NOTHING disabled -- renders exactly as view 0 does. It only",
                        "       turns on the march telemetry (march ms, rate in force against",
                        "       rate asked for, guard), so those numbers can be read in the",
                        "       failing case itself rather than from a view that changed it.",
                        "  51 = THE MARKER MAP. RED = terrain whose sky half was cut short at",
                        "       its surface, i.e. the texels the composite's display-rate fill",
                        "       is allowed to repair when a moving block reveals the sky behind",
                        "       them. GREEN = terrain whose accumulation saturated. BLUE = open",
                        "       sky. Red covering ALL near terrain is the design working.",
                        "  52 = CAN THE FOG LAYER BE RECONSTRUCTED FROM THE SKY LAYER? The",
                        "       guard band has no fog layer, and both answers tried for it fail",
                        "       visibly -- the whole sky smears cloud over cliffs, discarding",
                        "       leaves a hard rectangle of no fog. This holds a candidate",
                        "       reconstruction against the march's own answer everywhere the",
                        "       fog layer IS valid, so the question is settled by measurement",
                        "       instead of by shipping it and looking.",
                        "       GREEN = model within 0.02 of truth, RED = model too high (would",
                        "       over-fog, a dark slab), BLUE = too low (a pale hole), MAGENTA =",
                        "       the band itself, where there is no truth to compare -- judge it",
                        "       by the colours around it. GREY = open sky.",
                        "       Broadly green means the form is right and wants fitting; broadly",
                        "       red or blue, or flipping between them, means no function of sky",
                        "       alpha and distance can do this at all.",
                        "  53 = the ambient-coverage BAKE off: every sample pays the analytic",
                        "       field instead of the baked window's fetch, which is the march",
                        "       exactly as it was before the bake shipped. Read march ms against",
                        "       view 0 or 50 at the same spot -- in a clear sky the delta is",
                        "       most of the march, since the field is nearly all a clear march",
                        "       does.",
                        "  54 = WHAT THE SHADER THINKS THE GROUND LOOKS LIKE -- the heightmap",
                        "       the two ground clouds read, painted as an altitude map.",
                        "       This asks the only question that comes before every other one",
                        "       about lenticular and orographic: is the terrain data actually",
                        "       THERE. It has to be asked directly, because merely reading the",
                        "       grid proves nothing -- the texture is bound whether or not the",
                        "       server's window has arrived, so a dead-flat sea-level plate",
                        "       and a mountain range are indistinguishable from inside the",
                        "       march unless you look at the VALUES.",
                        "       Colours are ABSOLUTE heights, never normalised, so flat always",
                        "       reads as one recognisable colour:",
                        "       MAGENTA     = this ray never read the grid at all",
                        "       DEEP BLUE   = below y=64",
                        "       BLUE->GREEN = 64 to 100, sea level up to lowland",
                        "       GREEN->YELLOW = 100 to 150, hills",
                        "       YELLOW->RED = 150 to 200, mountains",
                        "       RED->WHITE  = 200 and above, peaks",
                        "       A whole screen of ONE flat colour means the window is not",
                        "       arriving and no threshold can matter. Structure that matches",
                        "       the landscape in front of you means the data is good and the",
                        "       fault is further down.",
                        "  55 = THE FUNNEL VARIANT'S COST. Renders exactly as 28 does but",
                        "       forces the build with the funnel tree compiled IN, so 28",
                        "       against 55 at one spot is an exact A/B of the two shader",
                        "       variants -- with no tornado needed, and nothing else changed",
                        "       between them.",
                        "       28 is what you actually play with in a clear sky; 55 is what",
                        "       you get the moment a tornado exists. The gap is what not",
                        "       compiling the funnel is worth, measured at 5.18 ms of a",
                        "       17.75 ms march when it was first found -- for code that in a",
                        "       clear sky executes no instructions at all.",
                        "Every other view lifts the weather fps cap, so what you are looking at",
                        "is THIS frame and an FPS A/B measures the march instead of the cap.",
                        "23, 25 and 48-52 keep the cap, because the cap is part of what they",
                        "measure.",
                        "A measuring tool, not an effect -- leave it at 0 for normal play."
                    )
                    .defineInRange("weatherDebugView", 0, 0, 100);
        }
    }

    // -------------------------------------------------------------------- server

    // Server-side settings, grouped into config sections by the constructor.
    /*
     * Declares the typed handles through which the weather mod's server-side settings are read. These
     * cover cloud look, wind, tornadoes, debris, squalls, cyclones, storm damage, sirens and radar.
     * Each field of Server is a ModConfigSpec value object rather than a raw number, so callers read
     * the current setting through get() when they use it and see whatever the loaded config holds. The
     * two enums fix the allowed choices for Server's two EnumValue fields. All handles are final, so
     * every Server instance binds each one exactly once when it is built.
     */
    /**
     * Static, so it needs no WeatherConfig instance, and final, so it cannot be subclassed. Every
     * field below is a blank final, so the language requires each constructor of Server to assign
     * every one exactly once and rejects any path that leaves one unset.
     */
    public static final class Server {

        // ------------------------------------------------------------ sun light
        // Cloud appearance.
        public final ModConfigSpec.IntValue cloudSunBrightness;   // brightness of clouds toward the sun
        /**
         * The cloud appearance settings are all IntValue handles, so they hold whole numbers only,
         * and get() yields an Integer.
         *
         * Percent from 0 to 200 with 100 as the neutral point, so the default leaves the hue alone
         * and the range allows the same distance in either direction.
         */
        public final ModConfigSpec.IntValue cloudSunWarmth;       // warmth of sunlit cloud colour
        /**
         * Percent from 0 to 200: 0 removes the sun's hue from the weather, 100 is the reference
         * and 200 doubles how strongly it shows.
         */
        public final ModConfigSpec.IntValue cloudSunSaturation;   // saturation of the sun glow on clouds
        /**
         * Percent from 20 to 400, so the apparent width of the sun can shrink to a fifth or grow
         * fourfold. It changes how gradually shadow builds through cloud, not how dark a fully
         * buried sample ends up.
         */
        public final ModConfigSpec.IntValue cloudSunSize;         // size of the sun glow on clouds
        // ------------------------------------------------------------ clouds
        public final ModConfigSpec.IntValue cloudDensity;         // cloud thickness/coverage
        /**
         * Percent from 0 to 200. One value governs breakup of shallow layers at every height, so
         * lowering it flattens high and mid layers together rather than one at a time.
         */
        public final ModConfigSpec.IntValue granulation;          // cloud texture granulation
        // Weather character.
        /**
         * Percent from 0 to 200. Its spec text limits the banding to layers shallow enough to be
         * granular, which ties its visible effect to the granulation value above.
         */
        public final ModConfigSpec.IntValue undulatus;            // amount of undulatus (wavy-base) clouds
        /**
         * Percent from 0 to 200; it acts on deep moist columns, the opposite end from granulation,
         * which acts on shallow ones.
         */
        public final ModConfigSpec.IntValue nimbostratus;         // amount of low nimbostratus decks
        /**
         * A BooleanValue switch, unlike the neighbouring IntValue amounts, so it has no
         * intermediate strength.
         *
         * Gate for the two clouds made by terrain. The lenticular, orographic, lenticularRise and
         * orographicHeight values below only have an effect while this is true.
         */
        public final ModConfigSpec.BooleanValue terrainClouds;    // terrain shapes cloud density
        /**
         * Percent from 0 to 250, defaulting to 100, whereas orographic defaults to 120 in the same
         * range.
         */
        public final ModConfigSpec.IntValue lenticular;           // amount of lenticular (lee-wave) clouds
        public final ModConfigSpec.IntValue orographic;           // amount of orographic lift clouds
        /**
         * Threshold in blocks of upwind rise, from 1 to 120. It is compared against blurred
         * terrain, so it reads lower than real relief would suggest.
         */
        public final ModConfigSpec.IntValue lenticularRise;       // how far lenticular clouds rise with terrain
        /**
         * Height threshold in blocks, from 0 to 320, also compared against blurred terrain.
         * Lowering it lets caps form on lower ground.
         */
        public final ModConfigSpec.IntValue orographicHeight;     // how high orographic clouds lift over terrain
        // Cloud deck shaping.
        /**
         * Exponent stored as a percent, so 200 is a power of 2.0 and 100 is a linear fade. The
         * default of 200 is also the top of its range, so the setting can only be lowered.
         */
        public final ModConfigSpec.IntValue cloudCrownRound;      // roundness of storm cloud crowns
        /**
         * Also an exponent in percent: 20 means a power of 0.2. The default sits at the bottom of
         * its 20 to 150 range, which is the most dome-like setting the spec accepts.
         */
        public final ModConfigSpec.IntValue cloudDomeCurve;       // curvature of the cloud deck toward the horizon
        /**
         * Multiplies everything the weather draws, ambient sky light included. stormBrightness and
         * ambientCloudBrightness below each scale only one kind of cloud.
         */
        public final ModConfigSpec.IntValue cloudExposure;        // cloud lighting exposure
        /**
         * Applies only to cloud that belongs to a storm cell. The range of 10 to 100 means this
         * can dim a storm but never brighten one past its tuned level.
         */
        public final ModConfigSpec.IntValue stormBrightness;      // brightness of storm clouds
        /**
         * Applies only to cloud with no cell field, the complement of stormBrightness. Its range
         * reaches 150, and the default of 130 lifts ordinary cloud 30 percent above the tuned
         * level.
         */
        public final ModConfigSpec.IntValue ambientCloudBrightness; // brightness of clouds lit by ambient sky light
        /**
         * Works as a pair with cloudDensity: lowering this thins each block of cloud optically,
         * and raising density restores solidity.
         */
        public final ModConfigSpec.IntValue cloudExtinction;      // light extinction through clouds
        /**
         * A per-sample opacity ceiling in percent. 100 applies no cap, and the floor of 20 means
         * at least five samples are needed to reach full opacity.
         */
        public final ModConfigSpec.IntValue cloudMaxStepAlpha;    // cap on per-sample cloud opacity
        /**
         * Percent from 0 to 200. cloudCoreErosion scales how much of this reaches a cloud's dense
         * middle, so the carving there is the product of the two.
         */
        public final ModConfigSpec.IntValue cloudErosion;         // erosion of cloud edges
        /**
         * A fraction of cloudErosion rather than an absolute amount. At the defaults, 100 times 45
         * percent gives the core 45; raising cloudErosion to 200 lifts the core to 90 without
         * touching this value.
         */
        public final ModConfigSpec.IntValue cloudCoreErosion;     // erosion of cloud interiors
        /**
         * One dimming factor for funnel, wall cloud and debris cloud together, in percent of
         * normal light. The range of 10 to 100 can only darken.
         */
        public final ModConfigSpec.IntValue tornadoShade;         // shading of the tornado funnel
        /**
         * Wall cloud size in percent. 0 removes it, and the height value below is then applied to
         * nothing.
         */
        public final ModConfigSpec.IntValue tornadoWallCloud;     // wall-cloud amount at the funnel top
        /**
         * Scales the wall cloud's drop below the base on top of its size. The default of 50 halves
         * the reference drop.
         */
        public final ModConfigSpec.IntValue tornadoWallCloudHeight; // wall-cloud height
        /**
         * Percent of a cloud's own height, from 5 to 100. Only 100 carries the hail tint through
         * the whole cloud.
         */
        public final ModConfigSpec.IntValue hailTintTop;          // tint of hail storm tops
        /**
         * Percent of the radar-requested amount of rain curtain. It sets how much curtain there
         * is; the opacity, brightness and blue values below set how it looks.
         */
        public final ModConfigSpec.IntValue rainShaftDensity;     // rain shaft density
        /**
         * Low by default (15 in a 5 to 200 range), so a curtain stays mostly see-through. Raising
         * it trades visibility behind the rain for a denser look.
         */
        public final ModConfigSpec.IntValue rainShaftOpacity;     // rain shaft opacity
        /**
         * Percent of daylight carried by a rain curtain. The default of 30 is three times the
         * level its spec text gives for the deck's fully shadowed underside.
         */
        public final ModConfigSpec.IntValue rainShaftBrightness;  // rain shaft brightness
        /**
         * Percent blend toward the surrounding sky colour, applied to the shaft's share of a
         * sample only, so 0 leaves the curtain neutral grey.
         */
        public final ModConfigSpec.IntValue rainShaftBlue;        // blue tint of rain shafts
        /**
         * Distance in blocks, from 40 to 460; the fog thins out over the lowest third of whatever
         * span is set here.
         */
        public final ModConfigSpec.IntValue rainFogDrop;          // how much rain reduces fog
        /**
         * Percent from 0 to 150. 0 stops a storm column dead at the cap; anything above spreads it
         * sideways downwind.
         */
        public final ModConfigSpec.IntValue anvilAmount;          // share of storms with an anvil
        /**
         * Downwind length of the spread in percent of the storm radius. Read it together with
         * anvilWidth, because the pair sets the anvil's aspect ratio.
         */
        public final ModConfigSpec.IntValue anvilReach;           // how far anvils reach
        /**
         * Half-width across the wind in percent of the storm radius. Equal to anvilReach at the
         * defaults, which gives a rounder footprint than a plume.
         */
        public final ModConfigSpec.IntValue anvilWidth;           // anvil width
        /**
         * Controls how far down the column the spread begins, from 60 to 900. The default of 600
         * is the point above which the onset keeps moving down.
         */
        public final ModConfigSpec.IntValue anvilThickness;       // anvil thickness
        /**
         * Lights the anvil separately from stormBrightness. Its range reaches 150, whereas
         * stormBrightness stops at 100.
         */
        public final ModConfigSpec.IntValue anvilBrightness;      // anvil brightness
        /**
         * Percent from 0 to 100 that scales only the anvil's contribution to the shadow march. The
         * default sits at the top of the range, so light carries furthest at the shipped setting.
         */
        public final ModConfigSpec.IntValue anvilSunReach;        // sunlit reach of anvils
        /**
         * Scales the buoyant tower footprint only, from 30 to 250 percent; the cell's own
         * footprint for rain, radar and hail keeps its true size.
         */
        public final ModConfigSpec.IntValue towerWidth;           // width of storm towers
        /**
         * Percent of column height for the wide base, from 10 to 70. Together with anvilThickness
         * it bounds the narrow waist of a storm's silhouette.
         */
        public final ModConfigSpec.IntValue towerBaseHeight;      // base height of storm towers
        // ----------------------------------------------------- block destruction
        /**
         * blocksPickedPerTick and globalBlocksPerTick are separate entries. Nothing in these
         * declarations makes one bound the other, so any relation between them is up to the code
         * that reads both.
         */
        public final ModConfigSpec.IntValue blocksPickedPerTick;
        /**
         * Shared budget across all tornadoes, separate from the per-tornado blocksPickedPerTick
         * cap; whichever limit is hit first stops block changes for that tick.
         */
        public final ModConfigSpec.IntValue globalBlocksPerTick;  // server-wide cap on blocks picked per tick
        /**
         * When true, wind scours grass-type ground cover to plain dirt instead of leaving it.
         */
        public final ModConfigSpec.BooleanValue grassToDirt;     // scoured grass turns to dirt
        /**
         * Percent of destroyed blocks that play a break sound; 0 silences destruction.
         */
        public final ModConfigSpec.IntValue blockBreakSoundPercent; // chance of a sound on block break, in percent
        /**
         * Percent for scoured ground cover. It defaults to 0, so scouring is silent unless raised.
         */
        public final ModConfigSpec.IntValue scourSoundPercent;      // chance of a sound on scouring, in percent
        /**
         * Per-tornado cap on wear-type changes, kept apart from the cap on whole-block removals.
         */
        public final ModConfigSpec.IntValue scourPerTick;
        /**
         * Distance in blocks from the nearest player beyond which a tornado keeps moving but stops
         * changing terrain.
         */
        public final ModConfigSpec.IntValue tornadoDamageRange;
        /**
         * Merge radius in blocks between funnel centres, from 8 to 128.
         */
        public final ModConfigSpec.IntValue tornadoMergeDistance; // distance within which tornadoes merge
        /**
         * windOverrides, noDebrisBlocks and the two reinforcement lists below are List<? extends
         * String> handles. get() returns the configured strings, and the wildcard type lets
         * callers read elements but not add them through this type.
         *
         * A list of strings in id=mph or #tag=mph form. The wildcard element type is what
         * defineListAllowEmpty returns, and each entry has been checked by isValidOverride.
         */
        public final ModConfigSpec.ConfigValue<List<? extends String>> windOverrides;
        /**
         * Plain block ids or #tags, checked by isValidReinforceable. Listed blocks are broken
         * rather than turned into flying debris.
         */
        public final ModConfigSpec.ConfigValue<List<? extends String>> noDebrisBlocks;
        /**
         * When true, block damage avoids the vanilla world border.
         */
        public final ModConfigSpec.BooleanValue respectWorldBorder; // respect the world border
        /**
         * An IntValue, so per its comment the margin past the border moves in whole blocks. It is
         * separate from the respectWorldBorder switch above.
         *
         * Extra inward clearance in blocks, applied to every border that damage respects.
         */
        public final ModConfigSpec.IntValue borderDamageMargin; // blocks past the border before damage starts
        // In-game Chunky border.
        /**
         * Switches on the manually described border that the shape, centre and radius values below
         * define.
         */
        public final ModConfigSpec.BooleanValue chunkyBorderEnabled;
        /**
         * Typed over BorderShape, so only SQUARE or CIRCLE can be chosen, and get() returns the
         * constant itself.
         *
         * Enum handle; the config accepts the constant names of BorderShape, and the default is
         * SQUARE.
         */
        public final ModConfigSpec.EnumValue<BorderShape> chunkyBorderShape;
        /**
         * Four blank-final IntValue fields in one declaration. Each is still its own config entry
         * and must be assigned separately. The X and Z radii are independent entries, so they may
         * differ, for example radiusX 500 with radiusZ 250.
         *
         * Centre coordinate, bounded to plus or minus 30,000,000, the limit of the vanilla world.
         *
         * Radius on X in blocks, at least 1. Equal X and Z radii give a square or a true circle
         * depending on the shape.
         */
        public final ModConfigSpec.IntValue chunkyBorderCenterX, chunkyBorderCenterZ, chunkyBorderRadiusX, chunkyBorderRadiusZ;
        // Wind damage & reinforced blocks.
        /**
         * Radius in blocks, from 10 to 100, for outlining reinforced blocks around a player
         * holding the wrench.
         */
        public final ModConfigSpec.IntValue reinforceHighlightRange; // range for highlighting reinforced blocks
        /**
         * A DoubleValue, so unlike the IntValue range above it, this bonus may be fractional.
         *
         * Extra MPH added to a reinforced block's base resistance from the wind list.
         */
        public final ModConfigSpec.DoubleValue reinforceBonusMph;    // wind speed bonus for reinforced blocks
        /**
         * Plain ids or #tags that the wrench may not reinforce; everything not listed can be
         * reinforced.
         */
        public final ModConfigSpec.ConfigValue<List<? extends String>> reinforcementBlacklist; // blocks that can't be reinforced
        /**
         * Plain ids or #tags of worldgen blocks that are left alone unless a player placed them;
         * blocks not listed fall back to the wind-threshold rules.
         */
        public final ModConfigSpec.ConfigValue<List<? extends String>> naturalProtectedBlocks; // natural blocks treated as protected
        // -------------------------------------------------------------------- winds
        public final ModConfigSpec.DoubleValue maxAmbientWindMph;    // ambient (non-storm) wind speed cap
        /**
         * Ceiling in MPH for non-tornado wind from storms and downbursts. A tornado's vortex is
         * not capped by it.
         */
        public final ModConfigSpec.DoubleValue maxStormWindMph;      // storm wind speed cap
        /**
         * Fraction from 0 to 1 of the swing in global wind speed over time.
         */
        public final ModConfigSpec.DoubleValue windSpeedVariation;    // strength of wind speed variation
        /**
         * Rate per tick at which the heading turns toward its current target.
         */
        public final ModConfigSpec.DoubleValue windDirDriftPerTick;   // wind direction drift per tick
        /**
         * The interval is a whole number of ticks, while the drift per tick just above it is a
         * double; they are two independent entries.
         *
         * Average interval in ticks between new heading targets; the value read here is paired
         * with windDirDriftPerTick to set how the wind wanders.
         */
        public final ModConfigSpec.IntValue windDirChangeIntervalTicks; // ticks between wind direction changes
        /**
         * Fraction from 0 to 1 of wind speed at which clouds drift; 1.0 means full wind speed.
         */
        public final ModConfigSpec.DoubleValue cloudDriftFactor;      // cloud drift relative to wind
        /** Percent of the storm's SPEED it travels while a tornado is down; 100 = unchanged. */
        public final ModConfigSpec.IntValue tornadicStormSlowdown;     // slowdown of tornadic storms
        /**
         * Reference tilt in blocks at a typical wind. Its spec text says the live wind speed
         * scales it, so the number is not a cap.
         */
        public final ModConfigSpec.IntValue stormTilt;                 // storm tilt with the wind
        /**
         * Degrees of turn between cloud base and cap, from -180 to 180; the sign picks the
         * direction of the turn.
         */
        public final ModConfigSpec.IntValue windVeer;                   // wind veer
        /**
         * Amplitude of rain-driven turbulence. The default of 0.0 means no gusts unless raised.
         */
        public final ModConfigSpec.DoubleValue gustStrength;
        /**
         * Threshold in MPH above which entities start being pushed.
         */
        public final ModConfigSpec.DoubleValue entityWindPushMph;    // wind speed used to push entities
        /**
         * Threshold in MPH for wind damage to exposed players and mobs; 0 turns wind damage off.
         */
        public final ModConfigSpec.DoubleValue windDamageThresholdMph; // wind speed where wind damage starts
        public final ModConfigSpec.IntValue ambientWindPushPercent;     // ambient wind push on entities, in percent
        public final ModConfigSpec.BooleanValue windAffectsItems;        // blow item entities with the wind too
        public final ModConfigSpec.IntValue radarWarningUpdateTicks; // ticks between radar warning updates
        /**
         * A count cap held as an IntValue. disableTornadoes further down is a separate
         * BooleanValue entry, so both exist side by side in the config.
         */
        public final ModConfigSpec.IntValue maxTornadoes;            // cap on live tornadoes
        public final ModConfigSpec.DoubleValue hailDamage;
        public final ModConfigSpec.IntValue cloudBandBottom;    // bottom of the cloud band
        public final ModConfigSpec.IntValue cloudBandTop;       // top of the cloud band
        public final ModConfigSpec.DoubleValue overcast;        // overcast amount
        public final ModConfigSpec.DoubleValue weatherRegimeSpeed; // speed of weather regime changes
        public final ModConfigSpec.IntValue deckHeightVariation; // variation of cloud deck height
        /**
         * This rearm time and the supercell spawn timings below are whole seconds (IntValue).
         * supercellFormSeconds and the tornado timings further down are DoubleValue, so only those
         * accept fractions such as 1.5.
         */
        public final ModConfigSpec.IntValue tornadoRearmSeconds;        // seconds before a tornado warning re-arms
        public final ModConfigSpec.IntValue supercellSpawnCooldownSeconds; // min seconds between supercell spawns
        public final ModConfigSpec.IntValue supercellSpawnAttemptSeconds;  // seconds between supercell spawn attempts
        public final ModConfigSpec.IntValue lightningRange;             // lightning strike range
        public final ModConfigSpec.DoubleValue sandstormWindMph;        // wind speed for sandstorms
        public final ModConfigSpec.DoubleValue blizzardWindMph;         // wind speed for blizzards
        public final ModConfigSpec.DoubleValue blizzardMaxTempC;        // highest temperature for blizzards (C)
        public final ModConfigSpec.IntValue surfaceLayerRate;           // rate of surface layer edits
        public final ModConfigSpec.IntValue surfaceLayerRadius;         // radius around players for surface layers
        public final ModConfigSpec.IntValue maxSurfaceLayers;           // cap on surface layers
        public final ModConfigSpec.DoubleValue tumbleweedRate;          // tumbleweed spawn rate
        public final ModConfigSpec.IntValue maxTumbleweeds;             // cap on tumbleweeds
        public final ModConfigSpec.IntValue tornadoSpawnDistance;       // tornado spawn distance
        public final ModConfigSpec.IntValue tornadoDropChance;          // chance a supercell drops a tornado
        public final ModConfigSpec.IntValue stormSpawnDistance;         // storm spawn distance
        public final ModConfigSpec.BooleanValue disableTornadoes;       // turns tornadoes off
        /**
         * EnumValue over TornadoRotation, so the choice is limited to COUNTERCLOCKWISE or
         * CLOCKWISE, and get() returns the constant, ready for switch or equality checks.
         */
        public final ModConfigSpec.EnumValue<TornadoRotation> tornadoRotation; // which way tornadoes rotate
        public final ModConfigSpec.BooleanValue tabletSurvivalSummon;   // tablet can summon in survival
        /**
         * Min and max are two independent DoubleValue entries, as are the tornado lifetime,
         * debris, squall and cyclone bounds below. The declarations do not link a pair, so any
         * ordering between min and max is up to the code that reads both.
         */
        public final ModConfigSpec.DoubleValue guaranteedSupercellsPerDayMin; // min guaranteed supercells per day
        public final ModConfigSpec.DoubleValue guaranteedSupercellsPerDayMax; // max guaranteed supercells per day
        public final ModConfigSpec.DoubleValue tornadoMaxTravelMph;     // tornado travel speed cap
        public final ModConfigSpec.DoubleValue supercellFormSeconds;     // seconds for a supercell to form
        public final ModConfigSpec.DoubleValue tornadoDamageDelaySeconds; // delay before a tornado does damage
        public final ModConfigSpec.DoubleValue tornadoFormSeconds;       // seconds for a tornado to form
        public final ModConfigSpec.DoubleValue tornadoMinLifetimeSeconds; // shortest tornado lifetime
        public final ModConfigSpec.DoubleValue tornadoMaxLifetimeSeconds; // longest tornado lifetime
        public final ModConfigSpec.BooleanValue debrisEnabled;          // tornado debris on/off
        /**
         * Kept apart from the debrisEnabled switch above, so this share stays in the config even
         * when debris is off.
         */
        public final ModConfigSpec.IntValue debrisPercent;              // share of blocks that become debris, in percent
        public final ModConfigSpec.IntValue maxDebris;                  // cap on live debris
        public final ModConfigSpec.DoubleValue debrisSpinSpeed;         // debris spin speed
        public final ModConfigSpec.DoubleValue debrisVelocityNoise;     // noise on debris velocity
        public final ModConfigSpec.DoubleValue debrisFlingSpeed;        // debris fling speed
        public final ModConfigSpec.IntValue debrisLifetimeMin;          // shortest debris lifetime
        /**
         * Unlike the tornado lifetime bounds above, these debris lifetime bounds are IntValue
         * entries, and their names carry no unit.
         */
        public final ModConfigSpec.IntValue debrisLifetimeMax;          // longest debris lifetime
        // Squalls.
        public final ModConfigSpec.DoubleValue squallDaysBetweenMin;    // min days between squalls
        /**
         * Day intervals are doubles, so a value such as 0.5 can be set between squalls. The squall
         * length and depth bounds below are IntValue pairs.
         */
        public final ModConfigSpec.DoubleValue squallDaysBetweenMax;    // max days between squalls
        public final ModConfigSpec.IntValue squallLengthMin;            // shortest squall length
        public final ModConfigSpec.IntValue squallLengthMax;            // longest squall length
        public final ModConfigSpec.IntValue squallDepthMin;             // smallest squall depth
        public final ModConfigSpec.IntValue squallDepthMax;             // largest squall depth
        public final ModConfigSpec.IntValue squallBowPercent;           // % of squalls that bow
        public final ModConfigSpec.DoubleValue squallSpeedMph;          // squall travel speed
        public final ModConfigSpec.DoubleValue squallMaxWindMph;        // squall wind cap
        public final ModConfigSpec.IntValue squallLifetimeSeconds;      // squall lifetime
        public final ModConfigSpec.IntValue squallTornadoDropChance;    // chance a squall drops a tornado
        public final ModConfigSpec.IntValue squallTornadoRearmSeconds;  // re-arm time for squall tornadoes
        public final ModConfigSpec.IntValue squallSpawnDistance;        // squall spawn distance
        // Cyclones.
        public final ModConfigSpec.BooleanValue disableCyclones;       // turns cyclones off
        public final ModConfigSpec.DoubleValue cycloneDaysBetweenMin;  // min days between cyclones
        public final ModConfigSpec.DoubleValue cycloneDaysBetweenMax;  // max days between cyclones
        public final ModConfigSpec.IntValue cycloneSpawnDistance;      // cyclone spawn distance
        public final ModConfigSpec.DoubleValue cycloneSpeedMph;        // cyclone travel speed
        public final ModConfigSpec.IntValue cycloneDiameterMin;        // cyclone diameter range
        /**
         * Upper bound of the cyclone diameter range. The eye range below is a second independent
         * pair, and nothing here ties the eye size to the overall diameter.
         */
        public final ModConfigSpec.IntValue cycloneDiameterMax;
        public final ModConfigSpec.IntValue cycloneEyeDiameterMin;     // cyclone eye diameter range
        public final ModConfigSpec.IntValue cycloneEyeDiameterMax;
        public final ModConfigSpec.DoubleValue cycloneMaxWindMph;      // cyclone wind cap
        public final ModConfigSpec.IntValue cycloneLifetimeSeconds;    // cyclone lifetime
        public final ModConfigSpec.IntValue cycloneTornadoDropChance;  // chance a cyclone drops a tornado
        public final ModConfigSpec.IntValue cycloneTornadoRearmSeconds; // re-arm time for cyclone tornadoes
        public final ModConfigSpec.IntValue cycloneWarningGridSize;    // size of the cyclone warning grid
        // Storm damage and surface storms.
        public final ModConfigSpec.BooleanValue stormBlockDamage; // storms damage blocks
        public final ModConfigSpec.IntValue stormDamageRadius;    // storm block damage radius
        public final ModConfigSpec.IntValue stormDamageRate;      // storm block damage rate
        /**
         * Same switch-plus-amount pattern as stormBlockDamage: rainMeltRate exists as its own
         * IntValue whatever this BooleanValue holds.
         */
        public final ModConfigSpec.BooleanValue rainMeltsSnow;     // rain melts snow
        public final ModConfigSpec.IntValue rainMeltRate;           // snow melt rate
        public final ModConfigSpec.IntValue surfaceStormDensityPercent; // surface storm density, in percent
        // Sirens and radar.
        public final ModConfigSpec.DoubleValue sirenRange;          // siren range
        /**
         * Whole seconds as an IntValue, while radarUpdateInterval below is a DoubleValue whose
         * name carries no unit.
         */
        public final ModConfigSpec.IntValue easConfirmSeconds;      // seconds before an EAS alert is confirmed
        public final ModConfigSpec.DoubleValue sirenWindThreshold;  // wind speed that sounds the siren
        public final ModConfigSpec.IntValue radarDefaultRange;      // default radar range
        /**
         * Last handle of Server. Like sirenRange and sirenWindThreshold, it is a DoubleValue and
         * accepts fractions, unlike the IntValue radarDefaultRange.
         */
        public final ModConfigSpec.DoubleValue radarUpdateInterval; // time between radar updates

        /*
         * Defines the server-side settings of the weather system as a NeoForge config spec. The Server
         * constructor walks one ModConfigSpec.Builder through nested sections for sun light, clouds,
         * winds, storms (with three subsections), destruction, reinforcing, world border and radars. Each
         * definition returns a live value handle that is kept in a final field. The push and pop calls set
         * the path each key is written under, so their order decides where a key sits in the config file.
         * List settings check each entry with validator methods referenced from this class, and other code
         * reads the settings only through the stored handles.
         */
        /**
         * Defines every key once, in the order the file lays them out. Each builder call returns
         * the handle kept in a final field, so each field must be assigned exactly once here or
         * the class will not compile. Sections are opened with push and closed with pop, and
         * storms holds three nested sections, so the pops must mirror the pushes exactly or later
         * keys land under the wrong path. The constructor is package-private, so only code in this
         * package can build the spec.
         */
        Server(ModConfigSpec.Builder b) {
            // ---------------------------------------------------------- sun light
            b.push("sun_light");
                // Default 100 in a range of 0 to 250, so the sun's share of cloud lighting can be
                // removed outright or raised to two and a half times the tuned level.
                cloudSunBrightness = b
                        .comment("How bright the sun is TO THE WEATHER, percent.",
                                "Every one of these four affects the ray-marched clouds, fog and rain",
                                "and nothing else: they shape a sun colour that only this shader reads,",
                                "so the world's own lighting, shadows, sky and entities are untouched.",
                                "Distinct from cloudExposure, which scales everything the weather draws",
                                "including the ambient sky light. This scales only the SUN's share, so",
                                "it changes the contrast between a cloud's lit and shaded faces rather",
                                "than the overall level.")
                        .defineInRange("cloudSunBrightness", 100, 0, 250);
                // Default 100 in a range of 0 to 200, with the neutral point in the middle so
                // cooler and warmer shifts have equal room.
                cloudSunWarmth = b
                        .comment("Colour temperature of the weather's sun, percent. 100 = unchanged.",
                                "Below 100 is cooler and bluer, above is warmer and redder. Built as a",
                                "see-saw between the red and blue ends, so neutral stays neutral and the",
                                "total amount of light does not change with the hue.",
                                "The sun is already warm at dawn and dusk and cold at night; this",
                                "shifts that whole curve rather than replacing it.")
                        .defineInRange("cloudSunWarmth", 100, 0, 200);
                // Default 100 in a range of 0 to 200; 0 keeps the sun white at every hour and 200
                // doubles the tint.
                cloudSunSaturation = b
                        .comment("How strongly the sun's colour shows on cloud, percent.",
                                "0 pulls it to pure white light at every hour, so sunsets stop tinting",
                                "the deck; 100 is the tuned colour; above that exaggerates it.",
                                "Applied BEFORE warmth, so the two do not fight -- pulling toward grey",
                                "after a warmth shift would simply undo the shift.")
                        .defineInRange("cloudSunSaturation", 100, 0, 200);
                // Default 100 in a range of 20 to 400. The lower bound of 20 stops the source from
                // being narrowed to a point, which would give hard shadow edges inside cloud.
                cloudSunSize = b
                        .comment("How large the sun is, percent -- which is really how SOFT the shadows",
                                "inside cloud are. A point source gives a hard edge; a wider one throws",
                                "a soft one, and the sun is half a degree across rather than a point.",
                                "Higher widens the source, so less of it is blocked at a given depth and",
                                "the falloff through a cloud is gentler. It does not lift shadows -- a",
                                "fully buried sample is still fully shaded, it just takes further to get",
                                "there. 100 is the tuned value the deck underside and funnel crown are",
                                "matched to.")
                        .defineInRange("cloudSunSize", 100, 20, 400);
            // Closes sun_light so the cloud keys that follow sit in their own section rather than
            // nested inside it.
            b.pop();

            // ------------------------------------------------------------ clouds
            b.push("clouds");
                // Default 320 in a range of 0 to 1024. The other cloud heights in this section are
                // measured from this base.
                cloudBandBottom = b.comment(
                        "Cloud band bottom Y (cloud bases sit around here, undulating).")
                        .defineInRange("cloudBandBottom", 320, 0, 1024);
                // Default 720, so with the default bottom of 320 the band is 400 blocks deep.
                // Raising the top to 1120 doubles that depth to 800, and the same step budget then
                // covers twice the height per step.
                cloudBandTop = b
                        .comment("Cloud band top Y (the tallest towers reach toward here).",
                                "The march's ceiling scales with the band depth, so a very tall band",
                                "spends its fixed step budget over a longer span -- the sky costs the",
                                "same to draw but is sampled a little more coarsely per block.")
                        .defineInRange("cloudBandTop", 720, 0, 4096);
                // Default 141 blocks either side of the band bottom, so at defaults the deck base
                // wanders between roughly y 179 and y 461 from region to region.
                deckHeightVariation = b
                        .comment("How much the main deck's altitude varies region to region, in blocks",
                                "either side of the band bottom. Regions are ~1000 blocks across, so a",
                                "short flight takes you from a low deck to a high one.",
                                "Purely local -- the whole sky never rises together. 0 = one altitude.")
                        .defineInRange("deckHeightVariation", 141, 0, 200);
                // A double from 0.0 to 3.0. The 0.0 end removes ambient cloud and rain completely,
                // which leaves storm cells as the only cloud.
                overcast = b.comment(
                        "How much ambient cloud fills the sky (0.0 - 3.0).",
                        "1.0 = normal skies. 0.0 = NO ambient clouds or ambient rain at all --",
                        "only storm cells appear. Above 1.0 = denser/taller, heavier overcast.")
                        .defineInRange("overcast", 1.0, 0.0, 3.0);
                // A double from 0.0 to 10.0 with a default of 2.0; 0.0 stops the drift and leaves
                // a steady average sky.
                weatherRegimeSpeed = b
                        .comment("How fast the sky drifts between calm days and rainy ones. A slow,",
                                "world-wide wander rather than a fixed cycle, so some stretches stay",
                                "clear and others turn broad and wet. 0.0 = a steady average sky.")
                        .defineInRange("weatherRegimeSpeed", 2.0, 0.0, 10.0);
                // Default 100 in a range of 0 to 200. 0 makes every shallow layer featureless, and
                // values above 100 break layers up more strongly.
                granulation = b
                        .comment("How strongly SHALLOW layers break into separate elements,",
                                "percent. This is the one control behind four named clouds, because",
                                "they are one thing seen at two heights:",
                                "  altocumulus  a shallow mid layer, broken into coarse elements",
                                "  cirrocumulus the same, higher, where the elements are finer",
                                "  altostratus  a DEEP mid layer, which cannot overturn -> featureless",
                                "  cirrostratus the same, higher -- the milky halo veil",
                                "Depth decides cumulus-or-stratus and height decides the element",
                                "size; nothing here names a cloud. 0 = every layer goes featureless.")
                        .defineInRange("granulation", 100, 0, 200);
                // Default 100 in a range of 0 to 200; 0 removes banding everywhere, not only in
                // the regions where it would appear.
                undulatus = b
                        .comment("Gravity-wave banding across a stable layer, percent -- the parallel",
                                "ripples that make a mackerel sky read as rows rather than as spots.",
                                "Only appears in some regions, and only where a layer is shallow",
                                "enough to be granular at all. 0 = no banding anywhere.")
                        .defineInRange("undulatus", 100, 0, 200);
                // Default 100 in a range of 0 to 200; 0 leaves deep columns as bright and broken
                // as shallow ones.
                nimbostratus = b
                        .comment("How dark and solid a DEEP moist column goes, percent. Where the",
                                "saturated slab reaches from near the cloud base well up into the",
                                "middle levels there is no structure left to see -- it is one",
                                "featureless rain-bearing mass, and it is dark because it is thick.",
                                "0 = deep columns stay as bright and broken as shallow ones.")
                        .defineInRange("nimbostratus", 100, 0, 200);
                // Defined with define rather than defineInRange because it is a plain on/off
                // switch, defaulting to true.
                terrainClouds = b
                        .comment("Master switch for the two clouds MADE BY the ground: lenticular and",
                                "orographic. These are the only clouds here that need to know what the",
                                "terrain under them looks like, so they cost a coarse heightmap around",
                                "you that nothing else uses. Off = no heightmap is baked at all.",
                                "ON BY DEFAULT. The heightmap is coarse and baked once per region, and",
                                "what it buys is the only cloud in this sky that is anchored to a place",
                                "rather than drifting through it -- a lens standing over a ridge reads",
                                "as terrain the way none of the others can. Turn it off on a flat world,",
                                "where neither cloud can form and the bake is spent for nothing.")
                        .define("terrainClouds", true);
                // Default 100 in a range of 0 to 250. With terrainClouds false or flat ground, no
                // value here produces a lens.
                lenticular = b
                        .comment("Standing lens clouds in the wave downwind of a ridge, percent.",
                                "Air forced over high ground rises, condenses at the crest and",
                                "evaporates again as it descends -- so the cloud stands still while",
                                "the wind pours through it, which is why a lens looks frozen in place.",
                                "Needs real high ground: flat worlds will never show one.")
                        .defineInRange("lenticular", 100, 0, 250);
                // Default 120, higher than lenticular's 100, in the same 0 to 250 range.
                orographic = b
                        .comment("Cap cloud sitting directly on high ground, percent. The same forced",
                                "ascent as the lens above, caught at the crest instead of downwind of",
                                "it -- a hood over the peak that thins as the summit warms.",
                                "Needs real high ground: flat worlds will never show one.")
                        .defineInRange("orographic", 120, 0, 250);
                // Default 10 in a range of 1 to 120. The floor of 1 stops the threshold from
                // reaching zero, where any upwind rise at all would qualify.
                lenticularRise = b
                        .comment("How much RISING GROUND upwind it takes before a lens cloud forms,",
                                "in blocks. Lower = lenses over gentler country, higher = only over",
                                "serious ranges.",
                                "Read this against the BLURRED terrain, not the map: the heightmap is",
                                "averaged over 240 blocks before the sky sees it, so a lone peak counts",
                                "for far less than its real height. The rise is also a weighted mean",
                                "over twelve samples out to 2160 blocks upwind, and a ridge only lands",
                                "on two or three of them, which dilutes it again.",
                                "10 = the default. Lenses appear from about 8 on ordinary vanilla",
                                "terrain; 10 keeps them to ground that has actually earned one. The old",
                                "hard-coded 20 is why none had ever been seen.")
                        .defineInRange("lenticularRise", 10, 1, 120);
                // Default 95 in a range of 0 to 320. As a worked case, its spec text puts a y 180
                // peak in y 80 country at about y 115 once blurred, which clears this default but
                // would not clear 120.
                orographicHeight = b
                        .comment("How HIGH the ground must be before a cap cloud sits on it, in blocks.",
                                "Same caveat as the rise above -- this is compared against terrain",
                                "already averaged over 240 blocks, so a y=180 peak in y=80 country",
                                "reads as roughly y=115 here, not y=180.",
                                "95 = the default. Raise it if caps start appearing on ordinary hills",
                                "(a cap on a hill reads as fog); lower it for a mistier, more alpine",
                                "look. The old hard-coded 110 sat above what blurred terrain reaches.")
                        .defineInRange("orographicHeight", 95, 0, 320);
                // Default 100 in a range of 10 to 150. Raising it makes cloud more solid and less
                // detailed, so pair any change with cloudExtinction.
                cloudDensity = b
                        .comment("Overall cloud presence, percent. Under 100 on purpose: the texture",
                                "saturates above it and clouds lose their billow, coming out as bare",
                                "envelopes -- which is smooth undersides and pointy cone tops.",
                                "Raising this makes cloud more solid and less detailed; the two trade",
                                "directly against each other.")
                        .defineInRange("cloudDensity", 100, 10, 150);
                // Default 200, the top of its 10 to 200 range, which holds the crown wide before
                // turning it over; 100 gives the linear fade that comes to a point.
                cloudCrownRound = b
                        .comment("How rounded a cloud's crown is, as a power in percent. 100 is the",
                                "plain linear fade, which comes to a point; lower pulls the shoulder",
                                "outward so the cloud holds its width and then turns over.")
                        .defineInRange("cloudCrownRound", 200, 10, 200);
                // Default 20, the bottom of its 20 to 150 range; 100 would make height
                // proportional to width and give cones.
                cloudDomeCurve = b
                        .comment("How cloud HEIGHT follows coverage, as a power in percent. This is",
                                "what decides the silhouette of a whole cloud rather than of one",
                                "column: at 100 height is proportional to width, which is a cone by",
                                "definition. Lower holds height up across the body and drops it near",
                                "the edge, which is a dome.")
                        .defineInRange("cloudDomeCurve", 20, 20, 150);
                // Default 100 in a range of 20 to 150. Lowering it dims everything uniformly,
                // which restores shading detail that would otherwise clip at white.
                cloudExposure = b
                        .comment("Overall exposure of the weather, percent -- every cloud, the rain fog",
                                "and the storm haze together.",
                                "It exists because a sunlit cloud top saturates to flat white long",
                                "before the sun is overhead, and once a surface is clipped at white it",
                                "has no shading left: the billow, the erosion and the shadow march are",
                                "all still being computed and none of them can be seen. Lowering this",
                                "is what brings that detail back, and it costs nothing to do.",
                                "Distinct from cloudDensity, which changes how much cloud there IS.",
                                "This changes only how brightly what is there is lit.")
                        .defineInRange("cloudExposure", 100, 20, 150);
                // Default 130 in a range of 20 to 150. It is a flat factor for all non-storm
                // cloud, so it cannot outline any one storm or anvil.
                ambientCloudBrightness = b
                        .comment("How brightly ORDINARY cloud is lit, percent -- the deck standing",
                                "around a storm rather than belonging to it.",
                                "This exists because stormBrightness cannot reach it. That slider keys",
                                "to the storm's own cell field, so it moves a supercell's body and",
                                "leaves every cloud beside it exactly as bright as before -- including",
                                "the deck sitting under an anvil's overhang, which has no cell of its",
                                "own and so reports full sun.",
                                "IT IS NOT LOCAL TO THE ANVIL, deliberately. Darkening cloud by whether",
                                "an anvil happens to be overhead means keying to the sheet's footprint,",
                                "and a footprint has an edge: five attempts at exactly that painted the",
                                "anvil's outline onto the storm as a dark shaft with a bright ring",
                                "around it. This is a flat brightness for non-storm cloud everywhere,",
                                "which cannot draw an edge anywhere.")
                        .defineInRange("ambientCloudBrightness", 130, 20, 150);
                // Default 80 in a range of 10 to 100, so storm towers start 20 percent below the
                // tuned level and cannot be set brighter than it.
                stormBrightness = b
                        .comment("How brightly a storm's own tower is lit, percent.",
                                "A tower is the tallest thing in the sky, so its sun march finds",
                                "nothing above it and reports full sun, which blows the crown out to",
                                "flat white. Lower this to bring the body of the storm down.",
                                "Ordinary cloud has no cell field and is untouched at any value.")
                        .defineInRange("stormBrightness", 80, 10, 100);
                // Default 20 in a range of 5 to 100, which keeps the green cast in the lower fifth
                // of a storm unless raised.
                hailTintTop = b
                        .comment("How far up a storm the green hail cast reaches, percent of the",
                                "cloud's own height. It fades out over the last quarter below this,",
                                "so there is no line where it stops.",
                                "Green sky is what a hail core does to light coming through it from",
                                "UNDER a storm -- a property of the base, seen from beneath. Carried",
                                "to the top it puts a cyan cast on the sunlit crown, which is the one",
                                "part of a storm with clear air above it and reads white in every",
                                "photograph. 100 restores the old behaviour of tinting the whole cloud.")
                        .defineInRange("hailTintTop", 20, 5, 100);
                // Default 100 in a range of 0 to 200. 0 leaves the smooth coverage shape uncarved,
                // and high values can eat through thin parts of a storm.
                cloudErosion = b
                        .comment("How hard the cloud texture CARVES INTO the cloud, in percent.",
                                "A cloud's shape comes from the coverage field, which is smooth. This",
                                "is the noise that eats into that shape and gives it crevices, frayed",
                                "edges and lobes you can pick out. At 0 the sky is a field of glossy",
                                "dunes: right in outline, and obviously not cloud.",
                                "Raise it for a rougher, more broken, more detailed sky. Too high and",
                                "the noise eats all the way through, so cloud goes lacy and a storm",
                                "gets holes punched clean through its middle.",
                                "Pairs with cloudCoreErosion below, which decides how much of this",
                                "reaches the DENSE middle of a cloud as opposed to its edges.")
                        .defineInRange("cloudErosion", 100, 0, 200);
                // Default 45 in a range of 0 to 100, so at default erosion the core is carved a
                // little under half as hard as the edges.
                cloudCoreErosion = b
                        .comment("How much of cloudErosion still reaches the dense CORE of a cloud,",
                                "in percent. 100 = the core is carved exactly as hard as the edges.",
                                "Erosion is entrainment -- dry air mixing in at the boundary and",
                                "shredding it -- so it belongs at the edges. A supercell updraft is",
                                "opaque; you cannot see daylight through one. But a core with NO",
                                "carving has no crevices between its lobes, so it cannot shade itself,",
                                "and that internal contrast is most of what makes a photographed",
                                "cumulus read as solid rather than as a painted blob.",
                                "These two trade against each other and no single value serves both",
                                "ends: raise cloudErosion for an etched deck and a storm eventually",
                                "goes porous; lower this to keep the storm solid and the deck smooths",
                                "out along with it. Tune them as a pair.")
                        .defineInRange("cloudCoreErosion", 45, 0, 100);
                // Default 100, which is also its maximum, so out of the box the three tornado
                // parts are not dimmed at all; the floor of 10 keeps them from going fully black.
                tornadoShade = b
                        .comment("How dark a tornado is, in percent of the light everything else gets.",
                                "100 = no darkening. ONE setting for all three of its parts: the funnel,",
                                "the wall cloud it hangs from, and the debris cloud at its foot.",
                                "This is a DIM, and that distinction is the whole reason it exists. Each",
                                "of those three already carries a deep shadow, but a shadow only darkens",
                                "SUNLIGHT -- and a tornado hangs under a storm, where almost every bit of",
                                "light a point receives is ambient skylight bouncing in from the sides.",
                                "Shadowing something that is barely sunlit changes nothing you can see,",
                                "which is why a funnel could come out pale against its own storm however",
                                "deep its shadow was set. A dim scales ambient and sunlight together.",
                                "The wall cloud is only dimmed BELOW the cloud base. A lowering reaches",
                                "up inside the deck on purpose -- stopping at the base leaves a visible",
                                "dip -- and dimming the part that is inside the cloud stamps a hard-edged",
                                "dark disc into it, which reads as a saucer parked under the deck rather",
                                "than as the cloud base coming down.",
                                "Lower for a blacker, more menacing tornado; 100 leaves all three lit",
                                "exactly as the cloud around them.")
                        .defineInRange("tornadoShade", 100, 10, 100);
                // Default 100 in a range of 0 to 200; 0 removes the wall cloud and leaves the
                // funnel attached straight to the deck.
                tornadoWallCloud = b
                        .comment("Size of the rotating WALL CLOUD that hangs under the supercell base",
                                "over a tornado, percent. 100 = normal, 150 = a very low, broad",
                                "lowering, 0 = no wall cloud (the funnel comes straight off the deck).")
                        .defineInRange("tornadoWallCloud", 100, 0, 200);
                // Default 50 in a range of 0 to 300, applied on top of the size above; 200 hangs
                // twice as far as 100 at the same width.
                tornadoWallCloudHeight = b
                        .comment("How far the WALL CLOUD hangs BELOW the cloud base, percent,",
                                "applied on top of Wall Cloud Size. 50 is the default; 100 is the",
                                "old height from before this option existed, 200 hangs twice that",
                                "far at the same width, 0 = flat against the deck.",
                                "Still capped at just over half the funnel's own height, so a low",
                                "cloud base cannot drop the lowering most of the way to the ground.")
                        .defineInRange("tornadoWallCloudHeight", 50, 0, 300);
                // Default 100, also its maximum, in a range of 15 to 100, so this can only thin
                // cloud per block, never thicken it.
                cloudExtinction = b
                        .comment("How much light one block of cloud absorbs, percent of the tuned value.",
                                "THE REAL CURE FOR STEP BANDING, unlike the dithers, which scatter it.",
                                "At 100 a dense cloud saturates inside a single march sample, so opacity",
                                "can only move in whole jumps and the step boundaries draw as contour",
                                "lines -- switch dithering to NONE and they are what you see. Lowering",
                                "this makes cloud optically thinner per block, so saturation takes tens",
                                "of samples and the accumulation is smooth before any dither touches it.",
                                "Rain already works this way; this brings the deck the same fix.",
                                "The cost is solidity, which cloudDensity buys back -- treat the two as",
                                "a pair: lower this, raise that, until the banding is gone and clouds",
                                "are as solid as before.")
                        .defineInRange("cloudExtinction", 100, 15, 100);
                // Default 100, meaning no cap, in a range of 20 to 100. Below about 40, dense
                // cores take visibly longer to turn opaque.
                cloudMaxStepAlpha = b
                        .comment("The most opacity a single march sample may contribute, percent.",
                                "A hard ceiling on the other half of the same problem: however dense the",
                                "material, no one step may finish the pixel by itself, so a step",
                                "boundary can never be a whole contour on its own.",
                                "100 = uncapped. Below ~40 dense cores take visibly longer to go",
                                "opaque, which reads as softer cloud hearts.")
                        .defineInRange("cloudMaxStepAlpha", 100, 20, 100);
                // Default 107 in a range of 10 to 200, so the curtain starts slightly above what
                // the radar asks for.
                rainShaftDensity = b
                        .comment("How much rain curtain hangs under a storm, percent of what the radar",
                                "asks for. This is HOW MUCH is there; the two below are how it looks.",
                                "Lower makes the shafts wispier and more broken, so individual fall",
                                "streaks separate out instead of merging into one mass.")
                        .defineInRange("rainShaftDensity", 107, 10, 200);
                // Default 15 in a range of 5 to 200, which sits near the see-through end of its
                // range.
                rainShaftOpacity = b
                        .comment("How fast a rain curtain blocks what is behind it, percent. This is the",
                                "one that decides whether you see INTO a shaft or only at it.",
                                "Everything that makes distant rain read as rain is BEHIND it -- the",
                                "horizon, the far shore, the hills showing through. A curtain that",
                                "saturates has no internal structure left to show, so it collapses onto",
                                "its own envelope and draws as a flat dark box under the cloud.",
                                "Raise it only if rain is too easy to see through to feel like weather.")
                        .defineInRange("rainShaftOpacity", 15, 5, 200);
                // Default 30 in a range of 0 to 100. Past about 80 a curtain starts to read as
                // cloud rather than rain.
                rainShaftBrightness = b
                        .comment("How much daylight a rain curtain carries, percent.",
                                "Rain is optically THIN: light passes through it and scatters, which is",
                                "why distant rain photographs LIGHTER than the cloud base it falls out",
                                "of, not darker. For reference the deck's own fully-shadowed underside",
                                "sits at 10 on this scale -- and the shaft used to be pinned there with",
                                "it, which is what made a downpour a black slab.",
                                "Above ~80 rain starts reading as more cloud rather than as rain.")
                        .defineInRange("rainShaftBrightness", 30, 0, 100);
                // Default 40 in a range of 0 to 100; 0 leaves the curtain neutral grey.
                rainShaftBlue = b
                        .comment("How far a rain curtain is pushed toward the blue of the sky, percent.",
                                "Rain scatters SKYLIGHT far more than it scatters direct sun, so a",
                                "distant shaft takes the colour of the sky around it rather than the",
                                "neutral grey of the cloud it falls out of. Without this it reads as",
                                "dead grey, which is the one thing distant rain never looks like.",
                                "Applies to the shaft only, scaled by its share of the sample, so the",
                                "deck overhead keeps its own colour. 0 = the old pure grey.")
                        .defineInRange("rainShaftBlue", 40, 0, 100);
                // Default 270 in a range of 40 to 460. With the base at the default band bottom of
                // 320, the fog ends near y 50 and fades over the last 90 blocks, from about y 140
                // down.
                rainFogDrop = b
                        .comment("How far below the cloud base the rain fog reaches, in blocks.",
                                "The fog fades out across the lowest third of this span, so the",
                                "bottom edge is a thinning-out rather than a line -- which is what",
                                "virga is. Where the deck rides high the whole span shifts down so",
                                "the fog still reaches the ground, exactly as before; this sets the",
                                "reach, not an altitude.",
                                "Lower it toward ~150 for rain that hangs under the storm and thins",
                                "before ground level; raise it to push the haze deeper into valleys",
                                "and caves under the storm.",
                                "244 was the hardcoded reach before this became a setting, so that",
                                "value is the pre-0.7.444 look exactly; the default is 26 blocks",
                                "past it.")
                        .defineInRange("rainFogDrop", 270, 40, 460);
                // Default 125 in a range of 0 to 150; 0 stops a column dead at the cap with no
                // overhang.
                anvilAmount = b
                        .comment("THE CAP SPREAD, in percent. 0 = none, and a storm's column simply stops",
                                "dead at the cap with no overhang at all.",
                                "There is no anvil in this sky. There is ONE cloud, spanning the cloud",
                                "base to the cap, and an anvil is what happens at the top of it: a column",
                                "lifted hard enough to reach the cap cannot rise further, so everything",
                                "it carries goes sideways instead -- downwind, and widening as it runs.",
                                "This is how far that sideways reading extends.",
                                "Nothing decides which cloud 'gets' an anvil. A column that reaches the",
                                "cap spreads; a fair-weather cumulus topping out a fifth of the way up",
                                "never does. The clear air under the overhang is the same fact seen from",
                                "below -- downwind of a storm there is lift high up and none low down.")
                        .defineInRange("anvilAmount", 125, 0, 150);
                // Default 200 in a range of 100 to 600, so the plume always reaches at least one
                // storm radius downwind.
                anvilReach = b
                        .comment("How far the anvil runs DOWNWIND, as a percent of the storm's own",
                                "radius. The upwind edge is fixed short and blunt, which is what makes",
                                "the sheet read as blown off the top of the storm rather than centred",
                                "on it. Raise this for long trailing plumes; lower it for compact",
                                "storms that carry their anvil directly overhead.")
                        .defineInRange("anvilReach", 200, 100, 600);
                // Default 200 in a range of 40 to 400. Against the default reach of 200 this gives
                // a near-round footprint; lowering it to 100 halves the width for a plume.
                anvilWidth = b
                        .comment("Half-width of the anvil across the wind, as a percent of the storm's",
                                "own radius. The sheet widens as it goes downwind, so this is its width",
                                "over the core; out along the plume it opens roughly half again.",
                                "READ IT AGAINST anvilReach -- the two together are the aspect ratio,",
                                "and that is what decides whether the anvil is a plume or a disc. At",
                                "200 against a reach of 300 the footprint came out 5.2 radii long by",
                                "3.7 wide, which is 1.4:1 and reads as round from above however",
                                "asymmetric the upwind and downwind edges are.",
                                "The default pairs 200 with a reach of 200, which is rounder still --",
                                "lower this, or raise anvilReach, for a plume rather than a disc.")
                        .defineInRange("anvilWidth", 200, 40, 400);
                // Default 600 in a range of 60 to 900. Its spec text traces the onset at about 30
                // percent up the column at 600 and about 9 percent at 900, so the upper end of the
                // range is nearly all overhang.
                anvilThickness = b
                        .comment("How DEEP the overhang is: how far down the column the cap spread starts.",
                                "There is no sheet to give a thickness to any more, so this says the same",
                                "thing the only way left to say it -- a high setting begins the spread",
                                "around halfway up and gives a deep overhang, a low one pins it just",
                                "under the cap for a thin lid.",
                                "Too thin and it falls between ray-march samples and comes out speckled",
                                "at distance. At 256 the overhang's underside floated in clear air as a",
                                "hard horizontal line (~y 970 on a 320-720 band); 600 starts the spread",
                                "low enough to blend into the deck tops, which is where an anvil's",
                                "underside belongs.",
                                "Past 600 the spread's onset keeps moving DOWN the column -- ~30% up at",
                                "600, ~9% at 900 -- for a storm that is nearly all mushroom. 600 and",
                                "below are exactly the old curve, so existing configs keep their look.")
                        .defineInRange("anvilThickness", 600, 60, 900);
                // Default 100 in a range of 10 to 150, set independently of stormBrightness
                // because the two keys light different parts of the same column.
                anvilBrightness = b
                        .comment("How brightly the anvil sheet is lit, percent. SEPARATE from",
                                "stormBrightness, which cannot reach it: that one keys to the storm's",
                                "cell field, and the cell is strongest over the updraft -- exactly where",
                                "the tower and the sheet are the same column -- so pulling the storm",
                                "down pulled the anvil down with it and the two could never be set",
                                "independently.",
                                "100 leaves the sheet at full daylight, which is usually right: an",
                                "anvil top is the one surface in the sky with nothing above it to shade",
                                "it, and it reads brilliant white in every photograph. Lower it if the",
                                "sheet blows out before the storm beneath it looks correct.")
                        .defineInRange("anvilBrightness", 100, 10, 150);
                // Default 100, also its maximum, in a range of 0 to 100; 0 makes the anvil as
                // opaque to the sun march as deck cloud.
                anvilSunReach = b
                        .comment("How deep sunlight reaches INTO the anvil sheet, percent.",
                                "The sun march is two taps over 42 blocks while the sheet is 135 to 300",
                                "blocks thick, so both land inside it and everything below the top few",
                                "dozen blocks pins at about a tenth of full sun -- the sheet goes dark",
                                "immediately under its own lit crown. Real anvils glow through, because",
                                "ice absorbs far less per block than the water cloud below it.",
                                "0 = as opaque as deck cloud, the old behaviour. 100 = light carries",
                                "most of the way through. Scales only what the anvil contributes to the",
                                "shadow march; its presence, silhouette and density are untouched.")
                        .defineInRange("anvilSunReach", 100, 0, 100);
                // Default 100 in a range of 30 to 250. Base, waist and top scale together, so the
                // tower keeps its storm shape at any width.
                towerWidth = b
                        .comment("How WIDE a supercell's tower is, percent of the shipped profile.",
                                "Scales the BUOYANCY footprint -- the column that rises: the flared",
                                "inflow base, the pinched mid-level waist and the mushrooming top all",
                                "scale together, so the shape stays a storm and not a cylinder.",
                                "It does not touch the cell's own footprint: the rain, the radar, the",
                                "hail tint and the wide base skirt keep the storm's true size, so the",
                                "map and the sky stay in agreement at every setting.")
                        .defineInRange("towerWidth", 100, 30, 250);
                // Default 34 in a range of 10 to 70. Raising it widens the storm without deepening
                // it, because the base adds coverage only.
                towerBaseHeight = b
                        .comment("How far up the column a supercell's WIDE BASE reaches before it is",
                                "gone, percent. The visible constriction of a storm's silhouette is the",
                                "band between where this base fades and where the anvil spread begins",
                                "(anvilThickness), so raising this lifts the narrow point off the base.",
                                "34 is the shipped profile. The base is coverage only -- it cannot lift",
                                "anything, so raising it widens the storm without deepening it.")
                        .defineInRange("towerBaseHeight", 34, 10, 70);
            // Closes clouds; winds opens as a sibling at the same level, not inside clouds.
            b.pop();

            // -------------------------------------------------------------- winds
            b.push("winds");
                // A double from 0 to 300 mph with a default of 40, reached only in the windiest
                // regions.
                maxAmbientWindMph = b
                        .comment("Wind speed the WINDIEST ambient regions reach, in MPH.",
                                "Most of the world is far calmer; only rare pockets approach it.")
                        .defineInRange("maxAmbientWindMph", 40.0, 0.0, 300.0);
                // A double from 0 to 400 mph with a default of 70. This is the field that
                // anemometers, probe, HUD and radar read, so changing it moves all of those
                // readings together.
                maxStormWindMph = b
                        .comment("Cap on storm and downburst wind added in heavy rain, in MPH.",
                                "The ceiling every non-tornado reading runs into -- anemometers, the",
                                "probe, the HUD and the radar wind product all measure this field.",
                                "Does NOT cap a tornado's vortex, which comes from its EF strength.")
                        .defineInRange("maxStormWindMph", 70.0, 0.0, 400.0);
                // A double from 0.0 to 1.0 with a default of 0.25; 1 swings the whole way between
                // calm and the ceiling.
                windSpeedVariation = b
                        .comment(
                                "How much the global wind speed scrolls up and down over time.",
                                "0 = perfectly steady, 1 = swings between calm and the ceiling.")
                        .defineInRange("windSpeedVariation", 0.25, 0.0, 1.0);
                // A double from 0.0 to 5.0. It defaults to 0.0, so rain adds no turbulence unless
                // this is raised.
                gustStrength = b
                        .comment("Amplitude of the storm-driven turbulence added in rain.")
                        .defineInRange("gustStrength", 0.0, 0.0, 5.0);
                // A double from 0.0 to 0.05 per tick. At 20 ticks a second the default of 0.001 is
                // 0.02 per second, and 0.0 stops the heading from turning at all.
                windDirDriftPerTick = b.comment(
                        "How fast the wind heading rotates toward its slowly-changing target,",
                        "per tick. Higher = the wind veers faster.")
                        .defineInRange("windDirDriftPerTick", 0.001, 0.0, 0.05);
                // Default 600 ticks, which is 30 seconds; the floor of 200 is 10 seconds, and the
                // ceiling of 2,000,000 ticks is about 27.8 hours, roughly 83 Minecraft days of
                // 24,000 ticks.
                windDirChangeIntervalTicks = b.comment(
                        "Average ticks between the wind picking a new heading to drift toward.",
                        "20 ticks = 1 second.")
                        .defineInRange("windDirChangeIntervalTicks", 600, 200, 2000000);
                // Default 950 blocks in a range of 0 to 4000, scaled by live wind speed; 0 leaves
                // every storm upright.
                stormTilt = b
                        .comment("How far the TOP of a storm is carried downwind of its base, in blocks,",
                                "at a typical wind. Wind strengthens with height, so a tower leans --",
                                "and this is how much. Scaled by the LIVE wind speed, so a gale leans a",
                                "storm harder than a breeze; this number is the reference, not a cap.",
                                "It tilts everything the column carries: the tower, the anvil above it,",
                                "the fibres of the high cloud and how far ahead of the weather the high",
                                "deck sits. 0 = every storm stands bolt upright.")
                        .defineInRange("stormTilt", 950, 0, 4000);
                // Default 55 degrees in a range of -180 to 180. The sign sets the direction of the
                // corkscrew, and 0 keeps the lean in one plane.
                windVeer = b
                        .comment("How far the wind TURNS between the cloud base and the cap, in degrees.",
                                "Real wind veers steadily with height -- the hodograph -- so a storm does",
                                "not lean along a straight line, it CORKSCREWS, and its anvil streams off",
                                "at an angle to the wind you feel on the ground rather than straight",
                                "downwind of the base. That angle is most of what makes a storm read as a",
                                "solid three-dimensional object from underneath. 0 = one wind at every",
                                "height, and the tower leans in a flat plane.")
                        .defineInRange("windVeer", 55, -180, 180);
                // Default 45 in a range of 10 to 100. For example, a storm moving at 20 mph
                // travels at 9 mph while a funnel is down; the floor of 10 keeps a tornadic storm
                // from stopping completely.
                tornadicStormSlowdown = b
                        .comment("How much a supercell SLOWS DOWN while it has a tornado on the ground,",
                                "as a percent of its normal speed. 100 = no slowdown at all.",
                                "Every storm otherwise travels at exactly the cloud deck's own rate,",
                                "so storms move with the sky around them rather than across it. This is",
                                "the one thing that changes that, and only while a funnel is down.",
                                "Eased in over a few seconds, so a touchdown does not jerk the storm.")
                        .defineInRange("tornadicStormSlowdown", 45, 10, 100);
                // A double from 0.0 to 1.0 with a default of 1.0, so clouds move at full wind
                // speed unless lowered.
                cloudDriftFactor = b
                        .comment("Clouds drift at this fraction of the wind speed, so they crawl across",
                                "the sky slower than the wind blows. 1.0 = full wind speed.")
                        .defineInRange("cloudDriftFactor", 1.0, 0.0, 1.0);
                // Default 35 in a range of 0 to 200. A 90 mph downburst at 35 drags entities at
                // 31.5 mph; 200 drags them at twice the actual wind.
                ambientWindPushPercent = b
                        .comment("How hard non-tornado wind -- ambient, storm outflow, a squall's gust",
                                "front -- drags mobs and players, as a percent of its actual speed.",
                                "100 = a 90 mph downburst hauls things at 90 mph. 35 = shoved around",
                                "without being flung. A tornado's vortex ignores this entirely.")
                        .defineInRange("ambientWindPushPercent", 35, 0, 200);
                // A double from 0 to 500 mph with a default of 80; entities are not pushed below
                // this speed.
                entityWindPushMph = b
                        .comment("Wind speed above which entities start being physically pushed, in MPH.")
                        .defineInRange("entityWindPushMph", 80.0, 0.0, 500.0);
                // A double from 0 to 500 mph with a default of 120. Working from its spec text, a
                // 160 mph wind is 40 over, two steps of 20, so it deals half a heart plus a full
                // heart, 1.5 hearts a second.
                windDamageThresholdMph = b
                        .comment("Wind speed in MPH above which exposed players and mobs take damage,",
                                "scaling up the further past the threshold the wind gets (about half a",
                                "heart per second right at it, plus half a heart per 20 mph over).",
                                "Shelter protects, as does creative/spectator. The default sits above",
                                "a stock squall's 100 mph gust front, so only tornadoes (or cranked",
                                "squall/storm winds) reach it. 0 disables wind damage entirely.")
                        .defineInRange("windDamageThresholdMph", 120.0, 0.0, 500.0);
                // Defaults to false, so dropped items and experience orbs stay where they fell
                // unless enabled.
                windAffectsItems = b
                        .comment("Whether dropped items and experience orbs can be moved by wind and",
                                "tornadoes. False keeps them where they fell.")
                        .define("windAffectsItems", false);
            // Closes winds before the storms section opens.
            b.pop();

            // ---------------------------------------------------------------- storms
            b.push("storms");
                // Default 4096 blocks in a range of 256 to 16000, measured from a player.
                lightningRange = b.comment(
                        "How far from a player ambient lightning can strike, in blocks.")
                        .defineInRange("lightningRange", 4096, 256, 16000);
                // A double from 0 to 20 half-hearts with a default of 0.15, well under one
                // half-heart per strike; 0 stops hail damage while the pellets still fall.
                hailDamage = b
                        .comment("Damage one hailstone strike deals, in half-hearts. 0 disables hail",
                                "damage entirely (the pellets still fall -- that is client-side and",
                                "costs the server nothing).",
                                "Rolled twice a second against a player standing out in hail, and the",
                                "odds rise with how hard it is coming down, so at the default a player",
                                "in a core loses roughly half a heart every ten to thirty seconds --",
                                "weather to shelter from, not a threat to your life.",
                                "Hail only falls where the radar reads magenta or hotter, which is a",
                                "small core inside a strong storm and never ordinary rain, so this is",
                                "already a rare thing to be standing in.",
                                "Shelter protects, as does creative/spectator, and armour reduces it --",
                                "unlike wind damage, which bypasses armour because plate does nothing",
                                "against moving air. It does plenty against falling ice.")
                        .defineInRange("hailDamage", 0.15, 0.0, 20.0);

                // Nested under storms, so these keys are written under
                // storms.supercells_tornadoes.
                b.push("supercells_tornadoes");
                // Default 4096 blocks in a range of 128 to 8192; cells are placed upwind and
                // synced to radar at this range.
                stormSpawnDistance = b.comment(
                        "How far from a player a storm cell can form, in blocks. Cells are",
                        "placed UPWIND, so weather arrives from somewhere rather than appearing",
                        "on top of you, and they sync to radar at this range too.")
                        .defineInRange("stormSpawnDistance", 4096, 128, 8192);
                // A double from 0.1 to 10.0, so fractional storm counts are accepted; the roll
                // happens once per day at dawn, between this and the Max below.
                guaranteedSupercellsPerDayMin = b.comment(
                        "With the Max below, the range the day's storm count is rolled from at",
                        "dawn. That number is both the quota the scheduler works toward and the",
                        "day's ceiling on tornado-capable storms, so some days are quiet and",
                        "some are outbreaks. The STORM is guaranteed, not the funnel.")
                        .defineInRange("guaranteedSupercellsPerDayMin", 1.0, 0.1, 10.0);
                // Default 3.0 in the same 0.1 to 10.0 range, making the default daily range 1 to 3
                // storms.
                guaranteedSupercellsPerDayMax = b
                        .comment("High end of that daily range.")
                        .defineInRange("guaranteedSupercellsPerDayMax", 3.0, 0.1, 10.0);
                // Default 180 seconds. A Minecraft day is 24,000 ticks, or 1,200 seconds at 20
                // ticks a second, so that allows about 6.7 attempts a day.
                supercellSpawnAttemptSeconds = b.comment(
                        "How often the scheduler looks for somewhere to put a supercell, in",
                        "seconds. It only accepts a spot already under yellow-or-heavier",
                        "reflectivity, so most attempts find nothing and wait for the next.")
                        .defineInRange("supercellSpawnAttemptSeconds", 180, 1, 600);
                // Default 600 seconds, half of a 1,200-second Minecraft day; 0 lets the whole
                // quota spawn back to back.
                supercellSpawnCooldownSeconds = b.comment(
                        "Seconds after a supercell is conjured before another may be. Stops the",
                        "daily quota emptying in one burst. 0 = no wait.")
                        .defineInRange("supercellSpawnCooldownSeconds", 600, 0, 7200);
                // A double from 30 to 300 seconds with a default of 90. The same time applies to
                // dissipation, so a storm's fade in and out costs 3 minutes in total at the
                // default.
                supercellFormSeconds = b
                        .comment("Seconds a supercell takes to form in, and the same to dissipate.")
                        .defineInRange("supercellFormSeconds", 90.0, 30.0, 300.0);
                // Defaults to false. When true, tornadoes alone stop; the rest of storm behaviour
                // carries on.
                disableTornadoes = b
                        .comment("Turn OFF all tornadoes. No new funnels spawn and any that exist are",
                                "removed. Supercells, rain, hail and lightning still happen normally.")
                        .define("disableTornadoes", false);
                // Defined with defineEnum, so the config accepts TornadoRotation's constant names,
                // with COUNTERCLOCKWISE as the default.
                tornadoRotation = b
                        .comment("Which way tornadoes turn, seen from above. Real tornadoes are",
                                "overwhelmingly cyclonic: counter-clockwise in the northern",
                                "hemisphere, clockwise in the southern. 2% of funnels spawn the",
                                "OTHER way whatever this is set to, as anticyclonic ones do occur.")
                        .defineEnum("tornadoRotation", TornadoRotation.COUNTERCLOCKWISE);
                // Default 67, so roughly two capable supercells in three eventually drop a funnel;
                // the roll is stored once per storm.
                tornadoDropChance = b.comment(
                        "Percent chance a tornado-capable supercell will EVER drop a funnel.",
                        "Rolled once when the storm matures and remembered, so at 25 about one",
                        "supercell in four produces a tornado and the rest never do.",
                        "100 = every capable storm produces one, 0 = none do on their own.")
                        .defineInRange("tornadoDropChance", 67, 0, 100);
                // Default 4096 blocks in a range of 128 to 8192, measured from a player.
                tornadoSpawnDistance = b
                        .comment("How far from a player a supercell may drop a tornado, in blocks.",
                                "Radar syncs funnels to 5000 blocks, so one this far out shows on the",
                                "map long before you can see it. Lower it for tornadoes you could",
                                "walk to.")
                        .defineInRange("tornadoSpawnDistance", 4096, 128, 8192);
                // Default 6 in a range of 0 to 64; 0 allows no tornadoes to be alive at once.
                maxTornadoes = b.comment("Maximum tornadoes alive at once.")
                        .defineInRange("maxTornadoes", 6, 0, 64);
                // A double from 0 to 60 seconds with a default of 30, visual only; damage timing
                // uses the separate delay below.
                tornadoFormSeconds = b.comment(
                        "Seconds a funnel takes to fade into view. PURELY visual -- damage is",
                        "timed separately below. The clock starts when the tornado spawns,",
                        "after its supercell has finished forming. 0 = instantly visible.")
                        .defineInRange("tornadoFormSeconds", 30.0, 0.0, 60.0);
                // A double from 0 to 30 seconds. The default of 30 is also the top of the range,
                // so the delay can only be shortened.
                tornadoDamageDelaySeconds = b
                        .comment("Seconds after a funnel spawns before it starts destroying terrain.",
                                "Independent of the fade-in above. 0 = destroys as soon as it appears.")
                        .defineInRange("tornadoDamageDelaySeconds", 30.0, 0.0, 30.0);
                // Default 120 seconds in a range of 0 to 3600. After each rearm the storm rolls
                // the drop chance again.
                tornadoRearmSeconds = b.comment(
                        "Seconds after a funnel dies before the same storm may drop another.",
                        "A supercell is not spent after one tornado -- it re-rolls the drop",
                        "chance each time, so a long-lived one can produce a family.")
                        .defineInRange("tornadoRearmSeconds", 120, 0, 3600);
                // A double from 10 to 3600 seconds with a default of 200, which is 3 minutes 20
                // seconds for an EF0.
                tornadoMinLifetimeSeconds = b.comment(
                        "Minimum seconds a natural tornado stays touched down. The weakest",
                        "(EF0) live about this long; stronger ones run toward the max.")
                        .defineInRange("tornadoMinLifetimeSeconds", 200.0, 10.0, 3600.0);
                // A double from 10 to 3600 seconds with a default of 2000, about 33 minutes, or
                // 1.67 Minecraft days of 20 minutes each, for an EF5.
                tornadoMaxLifetimeSeconds = b.comment(
                        "Maximum seconds a natural tornado stays touched down -- the lifetime",
                        "of the strongest (EF5) ones.")
                        .defineInRange("tornadoMaxLifetimeSeconds", 2000.0, 10.0, 3600.0);
                // A double from 1 to 70 mph with a default of 25, capping the combined drift from
                // storm, wind field and wander.
                tornadoMaxTravelMph = b.comment(
                        "Maximum ground travel speed of a tornado, in MPH. Caps drift from",
                        "every source: parent storm, wind field and wander.",
                        "Real tornadoes average 10-20; the fastest observed moved ~70.")
                        .defineInRange("tornadoMaxTravelMph", 25.0, 1.0, 70.0);
                // Default 16 blocks in a range of 8 to 128. Per its spec text, funnels peaking at
                // 150 and 200 mph average to 175 and the survivor comes out at 262.5 mph.
                tornadoMergeDistance = b.comment(
                        "How close two funnel centres must come before they merge, in blocks.",
                        "The survivor takes the average of both peaks, wind and width, then",
                        "gains 50% -- stronger than either parent, without a chain of merges",
                        "escalating without bound. The weaker funnel is removed.")
                        .defineInRange("tornadoMergeDistance", 16, 8, 128);
                // Default 512 blocks in a range of 16 to 4096, measured from the nearest player.
                tornadoDamageRange = b.comment(
                        "Furthest from any player a tornado will damage terrain, in blocks.",
                        "Beyond it a tornado still moves but stops chewing blocks.")
                        .defineInRange("tornadoDamageRange", 512, 16, 4096);
                // Defaults to false; creative mode summons regardless of this value.
                tabletSurvivalSummon = b.comment(
                        "Let the Tornado Tablet summon in survival and adventure too.",
                        "Off by default: the tablet is a creative tool, and one player with",
                        "one in survival can flatten a shared world. Creative mode always",
                        "summons regardless of this.")
                        .define("tabletSurvivalSummon", false);
                // Closes supercells_tornadoes only; the storms section is still open, so the next
                // push nests inside storms again.
                b.pop();

                // Second subsection under storms, so these keys are written under
                // storms.blizzards_sandstorms.
                b.push("blizzards_sandstorms");
                // A double from 5 to 200 mph with a default of 40, for desert-type biomes.
                sandstormWindMph = b.comment(
                        "Wind speed a desert-type biome needs before a sandstorm runs, in MPH.",
                        "Desert-type means hot with no rainfall of its own, so modded biomes",
                        "qualify automatically. Badlands throw red sand, everything else pale.",
                        "A red radar return also starts one, whatever the wind is doing.")
                        .defineInRange("sandstormWindMph", 40.0, 5.0, 200.0);
                // A double from 5 to 200 mph with a default of 40. A blizzard also needs the
                // temperature limit below and real precipitation.
                blizzardWindMph = b.comment(
                        "Wind speed a freezing biome needs before a blizzard runs, in MPH.",
                        "Also needs the temperature below the limit below AND real",
                        "precipitation: wind over snow is just a cold day, snowfall just snow.",
                        "A red radar return also starts one, whatever the wind is doing.")
                        .defineInRange("blizzardWindMph", 40.0, 5.0, 200.0);
                // A double from -60 to 20 degrees Celsius with a default of 0.0, the freezing
                // point.
                blizzardMaxTempC = b.comment("Temperature at or below which a blizzard can form, in Celsius.")
                        .defineInRange("blizzardMaxTempC", 0.0, -60.0, 20.0);
                // Default 6 attempts per player per second at full strength; 0 makes the surface
                // storm purely visual.
                surfaceLayerRate = b.comment(
                        "How fast sand or snow LAYERS pile up during a surface storm:",
                        "attempted placements per player per second, at full storm strength.",
                        "0 disables accumulation entirely and leaves the storm purely visual.")
                        .defineInRange("surfaceLayerRate", 6, 0, 200);
                // Default 128, also its maximum, with a floor of 1. Halving the radius to 64
                // quarters the area, so the same 6 attempts a second land four times as often on
                // each column.
                surfaceLayerRadius = b.comment(
                        "How far from a player sand or snow layers may settle, in blocks.",
                        "The rate above is spread over this area, so widening it thins the",
                        "drifting out rather than adding more of it -- raise both together if",
                        "you want the same depth over a larger patch. Only columns already",
                        "loaded are touched, whatever this is set to.")
                        .defineInRange("surfaceLayerRadius", 128, 1, 128);
                // Range 1 to 8, matching the eight layers of vanilla snow; the default of 8 allows
                // full-block depth.
                maxSurfaceLayers = b.comment(
                        "How many layers deep sand or snow may stack (1-8, as vanilla snow).")
                        .defineInRange("maxSurfaceLayers", 8, 1, 8);
                // A double from 0.0 to 60.0. The default of 0.10 is one attempt every 10 seconds
                // per player at full strength.
                tumbleweedRate = b.comment(
                        "Tumbleweed spawn attempts per player per second at full storm",
                        "strength. Fractional on purpose -- one every few seconds is a detail",
                        "you notice, where a steady stream reads as litter. 0 disables them.")
                        .defineInRange("tumbleweedRate", 0.10, 0.0, 60.0);
                // Default 12 in a range of 0 to 200, counted per player; 0 prevents live
                // tumbleweeds.
                maxTumbleweeds = b.comment(
                        "Cap on live tumbleweeds per player. They despawn on their own when",
                        "they leave the storm, leave the biome, or get stuck.")
                        .defineInRange("maxTumbleweeds", 12, 0, 200);
                // Default 1000 in a range of 10 to 2000, ten times the 100 reference. It is visual
                // only and has no effect on freezing or accumulation.
                surfaceStormDensityPercent = b.comment(
                        "How thick the blizzard/sandstorm cloud and fog reads, percent.",
                        "100 is the thin original tuning; the default 1000 is a wall of",
                        "sand/snow you cannot see your own hand through. Purely visual --",
                        "the freezing and drift accumulation both key off storm strength,",
                        "not this.")
                        .defineInRange("surfaceStormDensityPercent", 1000, 10, 2000);
                // Defaults to true; melting only happens where the weather is actually rain, above
                // freezing.
                rainMeltsSnow = b.comment(
                        "Rain melts exposed snow: layers thin one at a time and snow blocks",
                        "thaw through their layered form, no break particles. Only where it is",
                        "actually RAINING (above freezing) -- the same storm that piles drifts",
                        "in a cold biome washes them away in a warm one.")
                        .define("rainMeltsSnow", true);
                // Default 6 attempts per player per second in a range of 0 to 100, spread over the
                // surfaceLayerRadius area.
                rainMeltRate = b.comment(
                        "Melt attempts per player PER SECOND in full rain, scattered over the",
                        "same radius the drifts accumulate in (surfaceLayerRadius).")
                        .defineInRange("rainMeltRate", 6, 0, 100);
            // Closes blizzards_sandstorms; storms remains open for squalls and cyclones.
            b.pop();

            // Third subsection under storms, written under storms.squalls.
            b.push("squalls");
                // A double from 0.1 to 60 Minecraft days with a default of 5, which is 100 real
                // minutes at 20 minutes a day.
                squallDaysBetweenMin = b.comment(
                        "Fewest MINECRAFT DAYS between squall lines. The gap is rolled fresh",
                        "each time somewhere between this and the Max, so they stay an event",
                        "rather than a fixture.")
                        .defineInRange("squallDaysBetweenMin", 5.0, 0.1, 60.0);
                // Default 12 days in the same range, so at defaults the gap falls between 100 and
                // 240 real minutes.
                squallDaysBetweenMax = b.comment("Most Minecraft days between squall lines.")
                        .defineInRange("squallDaysBetweenMax", 12.0, 0.1, 60.0);
                // Default 3000 blocks in a range of 256 to 12000, placed upwind of the line's own
                // heading.
                squallSpawnDistance = b.comment(
                        "How far (blocks) from a player a squall line is placed when it forms.",
                        "It is put UPWIND of its own heading so it sweeps toward you.")
                        .defineInRange("squallSpawnDistance", 3000, 256, 12000);
                // A double from 1 to 300 mph with a default of 15. 15 mph is about 6.7 blocks a
                // second, so a line spawned 3000 blocks away arrives in about 7.5 minutes.
                squallSpeedMph = b.comment(
                        "How fast a squall line travels, in MPH. A front holds its heading for",
                        "life, so this decides how long it takes to pass over you.")
                        .defineInRange("squallSpeedMph", 15.0, 1.0, 300.0);
                // Default 1800 seconds, which is 30 minutes. At 15 mph the deepest 4096-block band
                // takes about 611 seconds, roughly 10 minutes, to pass a point, about a third of
                // the lifetime.
                squallLifetimeSeconds = b.comment(
                        "How long (SECONDS) a squall line lives before it weakens away. Sized",
                        "with the band depth in mind: the deepest band takes ~10 minutes to",
                        "cross a point at stock speed, and it should do so on the plateau of",
                        "the wave's life, not during its final decay.")
                        .defineInRange("squallLifetimeSeconds", 1800, 30, 14400);
                // Default 10240 blocks in a range of 32 to 16384, measured across the wave.
                squallLengthMin = b.comment(
                        "Shortest squall line, in BLOCKS measured across the wave.")
                        .defineInRange("squallLengthMin", 10240, 32, 16384);
                // Default 16384, which is also the top of its range; each wave rolls a length
                // between this and the Min.
                squallLengthMax = b.comment(
                        "Longest squall line, in blocks. Each wave rolls a length between the",
                        "two, so no two look alike.")
                        .defineInRange("squallLengthMax", 16384, 32, 16384);
                // Default 2048 blocks in a range of 16 to 4096, from the leading edge back to
                // where the trailing rain ends.
                squallDepthMin = b.comment(
                        "Shallowest rain band, in BLOCKS from the leading edge back to where the",
                        "trailing rain dies out.")
                        .defineInRange("squallDepthMin", 2048, 16, 4096);
                // Default 4096, the top of its range, giving a default depth roll of 2048 to 4096
                // blocks.
                squallDepthMax = b.comment("Deepest rain band, in blocks.")
                        .defineInRange("squallDepthMax", 4096, 16, 4096);
                // Default 20 percent of length in a range of 0 to 60. A 10240-block line bows its
                // centre about 2048 blocks ahead of the ends.
                squallBowPercent = b.comment(
                        "How much the wave BOWS, as a percent of its own length: the centre of",
                        "the arc runs ahead and the ends trail behind. 0 = a straight line.")
                        .defineInRange("squallBowPercent", 20, 0, 60);
                // A double from 0 to 400 mph with a default of 100, peaking at the gust front and
                // easing through the trailing rain.
                squallMaxWindMph = b.comment(
                        "Peak wind (MPH) a squall drives, right at the gust front. The wind blows",
                        "along the line's direction of travel and eases through the trailing rain.")
                        .defineInRange("squallMaxWindMph", 100.0, 0.0, 400.0);
                // Default 30 percent, rolled once per wave.
                squallTornadoDropChance = b.comment(
                        "PERCENT chance a squall line produces a tornado, rolled once per wave.",
                        "Funnels appear anywhere along the LEADING EDGE, not at a single point.")
                        .defineInRange("squallTornadoDropChance", 30, 0, 100);
                // Default 180 seconds in a range of 0 to 3600 before the same wave may drop
                // another funnel.
                squallTornadoRearmSeconds = b.comment(
                        "How long (SECONDS) after a squall's funnel dies before that same wave",
                        "may drop another somewhere else along its front.")
                        .defineInRange("squallTornadoRearmSeconds", 180, 0, 3600);
            // Closes squalls; storms is still open for cyclones.
            b.pop();

            // Fourth subsection under storms, written under storms.cyclones.
            b.push("cyclones");
                // Defaults to false. When true, a live cyclone dissipates on the next tick rather
                // than fading out over its lifetime.
                disableCyclones = b
                        .comment("Turn tropical cyclones off entirely. Any live storm dissipates on the",
                                "next tick.")
                        .define("disableCyclones", false);
                // A double from 0.1 to 120 Minecraft days with a default of 8, which is 160 real
                // minutes. A failed search for warm ocean retries every minute and does not wait
                // for the next gap.
                cycloneDaysBetweenMin = b.comment(
                        "Fewest MINECRAFT DAYS between cyclone genesis attempts. The gap is",
                        "rolled fresh each time somewhere between this and the Max. A cyclone",
                        "additionally needs WARM OCEAN within reach of a player to actually",
                        "form -- a failed search retries every minute until it finds some, so",
                        "inland worlds simply never see one.")
                        .defineInRange("cycloneDaysBetweenMin", 8.0, 0.1, 120.0);
                // Default 16 days, so at defaults the gap falls between 160 and 320 real minutes.
                cycloneDaysBetweenMax = b.comment("Most Minecraft days between cyclones.")
                        .defineInRange("cycloneDaysBetweenMax", 16.0, 0.1, 120.0);
                // Default 8000 blocks in a range of 2000 to 16000. At the default 15 mph, about
                // 6.7 blocks a second, the centre needs roughly 1200 seconds, one Minecraft day,
                // to cover that distance.
                cycloneSpawnDistance = b.comment(
                        "How far (blocks) from a player the DEPRESSION's centre is seeded, over",
                        "warm ocean, aimed roughly at that player. Far enough that it arrives",
                        "grown; near enough that the radar sees it coming.")
                        .defineInRange("cycloneSpawnDistance", 8000, 2000, 16000);
                // A double from 1 to 100 mph with a default of 15, the same pace as the squall
                // default.
                cycloneSpeedMph = b.comment(
                        "How fast the storm's centre travels, in MPH -- squall pace by default,",
                        "so the whole passage of a 12k-block storm is a real event, not a flash.")
                        .defineInRange("cycloneSpeedMph", 15.0, 1.0, 100.0);
                // Default 12000 blocks across in a range of 2000 to 30000, so rain and wind reach
                // 6000 blocks from the centre.
                cycloneDiameterMin = b.comment(
                        "Smallest cyclone footprint, in BLOCKS across. Rain and wind end at",
                        "half this from the centre.")
                        .defineInRange("cycloneDiameterMin", 12000, 2000, 30000);
                // Default 24000, giving a default size roll of 12000 to 24000 blocks across, or
                // 6000 to 12000 in radius.
                cycloneDiameterMax = b.comment(
                        "Largest cyclone footprint, in blocks across. Each storm rolls a size",
                        "between the two.")
                        .defineInRange("cycloneDiameterMax", 24000, 2000, 30000);
                // Default 500 blocks in a range of 100 to 4000; below Category 4 the eye radius
                // only marks where the strongest winds sit.
                cycloneEyeDiameterMin = b.comment(
                        "Smallest EYE, in blocks across. The eye only OPENS -- calm, clear,",
                        "sunny -- once the storm reaches Category 4; below that the same radius",
                        "is just where the strongest winds sit.")
                        .defineInRange("cycloneEyeDiameterMin", 500, 100, 4000);
                // Default 1000. An eyewall replacement widens by half again, so a 1000-block eye
                // can reach 1500.
                cycloneEyeDiameterMax = b.comment(
                        "Largest eye, in blocks across. Eyewall replacement cycles widen a",
                        "storm's eye by half again, past this roll.")
                        .defineInRange("cycloneEyeDiameterMax", 1000, 100, 4000);
                // A double from 40 to 300 mph with a default of 200. Each category is about 0.45
                // times as likely as the one below, so Category 5 is about 0.45^4, roughly 0.04,
                // times as likely as Category 1.
                cycloneMaxWindMph = b.comment(
                        "Ceiling (MPH) on the peak wind a NATURAL cyclone can target -- the top",
                        "of the Category 5 roll. Categories follow the real Saffir-Simpson",
                        "bounds, and each category is ~45% as likely as the one below it.")
                        .defineInRange("cycloneMaxWindMph", 200.0, 40.0, 300.0);
                // Default 2400 seconds, which is 40 minutes or two Minecraft days, before decay is
                // forced regardless of water temperature.
                cycloneLifetimeSeconds = b.comment(
                        "How long (SECONDS) a cyclone lives before decay is forced even over",
                        "warm water. Until then its strength is driven by what the CENTRE is",
                        "over: warm ocean feeds it (and REGENERATES a storm that weakened over",
                        "land), ordinary ocean starves it slowly, land kills it in a few",
                        "in-game hours, cold water or frozen ground much faster.")
                        .defineInRange("cycloneLifetimeSeconds", 2400, 300, 14400);
                // Default 5 percent per storm, rolled again after each rearm.
                cycloneTornadoDropChance = b.comment(
                        "PERCENT chance a cyclone produces a tornado, rolled once per storm",
                        "(re-rolled after a re-arm, like supercells and squalls). Funnels come",
                        "off the eyewall and inner rain bands.")
                        .defineInRange("cycloneTornadoDropChance", 5, 0, 100);
                // Default 240 seconds in a range of 0 to 3600 before the same cyclone may drop
                // another funnel.
                cycloneTornadoRearmSeconds = b.comment(
                        "How long (SECONDS) after a cyclone's funnel dies before the same storm",
                        "may drop another.")
                        .defineInRange("cycloneTornadoRearmSeconds", 240, 0, 3600);
                // Default 1024 blocks in a range of 256 to 4096. A 24000-block storm spans about
                // 23 to 24 squares across, and halving the size roughly quadruples the squares to
                // draw.
                cycloneWarningGridSize = b.comment(
                        "Size (BLOCKS) of the squares in the cyclone warning grid. The grid is",
                        "fixed to the world and never moves or rotates: the storm moves through",
                        "it and each square is coloured by the storm's sustained wind over it,",
                        "so the squares under the eyewall carry the severest tier and the tiers",
                        "step down toward the rim. The EAS radio reads the square it stands in.",
                        "Smaller squares resolve the rings finer and cost more to draw.")
                        .defineInRange("cycloneWarningGridSize", 1024, 256, 4096);
            // Closes cyclones; the next pop is still needed to close storms itself.
            b.pop();

            // Closes storms. Without it, every section below would nest inside storms and the keys
            // would land under storms.destruction and so on.
            b.pop();

            // ----------------------------------------------------- block destruction
            b.push("destruction");
                // Defaults to true. Squalls and cyclones then share the tornado damage rules and
                // the global block budget.
                stormBlockDamage = b
                        .comment("Squall gust fronts and cyclone eyewalls tear blocks loose and loft",
                                "debris, using the SAME per-block wind thresholds, natural-terrain",
                                "protection, reinforcement and global block budget as tornadoes.",
                                "Only ever in already-loaded chunks near players.")
                        .define("stormBlockDamage", true);
                // Default 48 blocks in a range of 16 to 128 around each player.
                stormDamageRadius = b
                        .comment("How far (blocks) around each player storm-wind damage samples columns.")
                        .defineInRange("stormDamageRadius", 48, 16, 128);
                // Default 48 columns per player per second in a range of 0 to 400; 0 stops
                // storm-wind damage sampling.
                stormDamageRate = b
                        .comment("Columns tested per player PER SECOND at full storm strength. Each",
                                "column then rips only what the local wind actually exceeds the",
                                "threshold for, so this is a pace, not a damage amount.")
                        .defineInRange("stormDamageRate", 48, 0, 400);
                // Default 256 per tornado per tick. With maxTornadoes at 6, six funnels could ask
                // for 1536, which the global cap below trims to 1024.
                blocksPickedPerTick = b
                        .comment("Maximum blocks a single tornado may pick up / destroy per tick.")
                        .defineInRange("blocksPickedPerTick", 256, 1, 4096);
                // Default 1024 per tick in a range of 1 to 16384, so four tornadoes working at
                // full rate already reach it.
                globalBlocksPerTick = b
                        .comment(
                                "Hard cap on total block changes from ALL tornadoes combined, per tick.")
                        .defineInRange("globalBlocksPerTick", 1024, 1, 16384);
                // Default 512 per tornado per tick in a range of 0 to 4096; 0 stops all scouring,
                // debarking included.
                scourPerTick = b
                        .comment("Max scouring changes a single tornado makes per tick: loose vegetation",
                                "torn out, grass scraped to dirt, and bark peeled off logs. Debarking is",
                                "part of the scour rather than a pass of its own, so this one number caps",
                                "everything the wind WEARS AWAY, as against the blocks it rips out whole",
                                "(blocksPickedPerTick).")
                        .defineInRange("scourPerTick", 512, 0, 4096);
                // Defaults to true; scouring grass to dirt also counts against scourPerTick.
                grassToDirt = b
                        .comment(
                                "If true, wind scours grass, podzol and mycelium down to plain dirt.")
                        .define("grassToDirt", true);
                // Default 10 percent. A tornado removing 256 blocks in one tick plays about 26
                // break sounds.
                blockBreakSoundPercent = b
                        .comment("Percent of the blocks a tornado destroys that play their own break",
                                "sound -- stone, wood, glass and leaves each sound like themselves.",
                                "0 = silent destruction.")
                        .defineInRange("blockBreakSoundPercent", 10, 0, 100);
                // Default 0 percent, so scoured ground cover is silent unless raised.
                scourSoundPercent = b
                        .comment("Percent of SCOURED ground cover that plays its break sound -- the",
                                "grass, ferns, flowers and crops stripped off the surface, as opposed",
                                "to solid blocks torn out of structures. 0 = silent.")
                        .defineInRange("scourSoundPercent", 0, 0, 100);
                // Default list entries run from 40 mph for plants to 250 for the hardest blocks. A
                // new entry starts as the supplier's string, and every entry is checked by
                // isValidOverride. Blocks that match no entry are immune to being ripped out.
                windOverrides = b
                        .comment("Blocks and tags a tornado can rip out, with the wind in MPH each",
                                "withstands. Anything NOT listed is immune.",
                                "Roughly: plants ~40, dirt and sand ~72-80, wood ~85-100, stone",
                                "~140-160, metals ~180-215, obsidian-class 240+.",
                                "Format: \"id=mph\" or \"#tag=mph\". An ID entry beats a tag entry.")
                        .defineListAllowEmpty("windOverrides",
                                List.of("#minecraft:flowers=40", "#minecraft:small_flowers=40",
                                        "#minecraft:saplings=40", "#minecraft:crops=40", "#minecraft:candle_cakes=40",
                                        "#minecraft:rails=40", "minecraft:short_grass=40", "minecraft:tall_grass=40", "minecraft:fern=40",
                                        "minecraft:large_fern=40", "minecraft:dead_bush=40", "minecraft:seagrass=40",
                                        "minecraft:tall_seagrass=40", "minecraft:kelp=40", "minecraft:kelp_plant=40",
                                        "minecraft:lily_pad=40", "minecraft:moss_carpet=40", "minecraft:pink_petals=40",
                                        "minecraft:big_dripleaf=40", "minecraft:big_dripleaf_stem=40", "minecraft:small_dripleaf=40",
                                        "minecraft:hanging_roots=40", "minecraft:spore_blossom=40", "minecraft:glow_lichen=40",
                                        "minecraft:sculk_vein=40", "minecraft:nether_sprouts=40", "minecraft:crimson_roots=40",
                                        "minecraft:warped_roots=40", "minecraft:twisting_vines=40", "minecraft:twisting_vines_plant=40",
                                        "minecraft:weeping_vines=40", "minecraft:weeping_vines_plant=40", "minecraft:cave_vines=40",
                                        "minecraft:cave_vines_plant=40", "minecraft:sweet_berry_bush=40", "minecraft:cocoa=40",
                                        "minecraft:cake=40", "minecraft:frogspawn=40", "minecraft:torch=40", "minecraft:wall_torch=40",
                                        "minecraft:soul_torch=40", "minecraft:soul_wall_torch=40", "minecraft:redstone_torch=40",
                                        "minecraft:redstone_wall_torch=40", "minecraft:redstone_wire=40", "minecraft:tripwire=40",
                                        "minecraft:brown_mushroom=42", "minecraft:red_mushroom=42", "minecraft:crimson_fungus=42",
                                        "minecraft:warped_fungus=42", "minecraft:sea_pickle=42", "minecraft:turtle_egg=42",
                                        "minecraft:bamboo_sapling=42", "minecraft:sugar_cane=45", "minecraft:vine=45",
                                        "minecraft:cobweb=45", "minecraft:scaffolding=45", "minecraft:decorated_pot=45",
                                        "minecraft:flower_pot=45", "minecraft:lever=45", "minecraft:tripwire_hook=45",
                                        "minecraft:repeater=45", "minecraft:comparator=45", "minecraft:snow=49", "minecraft:moss_block=52",
                                        "#minecraft:leaves=54", "minecraft:azalea=54", "minecraft:flowering_azalea=54",
                                        "minecraft:ladder=55", "minecraft:chorus_plant=55", "minecraft:chorus_flower=55",
                                        "minecraft:lantern=55", "minecraft:soul_lantern=55", "minecraft:snow_block=56",
                                        "minecraft:powder_snow=56", "minecraft:sponge=56", "#minecraft:impermeable=58",
                                        "#minecraft:wool_carpets=58", "minecraft:wet_sponge=58", "minecraft:dried_kelp_block=58",
                                        "minecraft:slime_block=58", "minecraft:mushroom_stem=58", "minecraft:brown_mushroom_block=58",
                                        "minecraft:red_mushroom_block=58", "minecraft:bee_nest=58", "minecraft:glass_pane=58",
                                        "minecraft:white_stained_glass_pane=58", "minecraft:orange_stained_glass_pane=58",
                                        "minecraft:magenta_stained_glass_pane=58", "minecraft:light_blue_stained_glass_pane=58",
                                        "minecraft:yellow_stained_glass_pane=58", "minecraft:lime_stained_glass_pane=58",
                                        "minecraft:pink_stained_glass_pane=58", "minecraft:gray_stained_glass_pane=58",
                                        "minecraft:light_gray_stained_glass_pane=58", "minecraft:cyan_stained_glass_pane=58",
                                        "minecraft:purple_stained_glass_pane=58", "minecraft:blue_stained_glass_pane=58",
                                        "minecraft:brown_stained_glass_pane=58", "minecraft:green_stained_glass_pane=58",
                                        "minecraft:red_stained_glass_pane=58", "minecraft:black_stained_glass_pane=58",
                                        "minecraft:shroomlight=60", "minecraft:ochre_froglight=60", "minecraft:verdant_froglight=60",
                                        "minecraft:pearlescent_froglight=60", "minecraft:sculk=60", "minecraft:tnt=60",
                                        "#minecraft:wart_blocks=60", "#minecraft:wool=63", "minecraft:cactus=63", "minecraft:bamboo=63",
                                        "minecraft:honey_block=63", "minecraft:honeycomb_block=63", "minecraft:glowstone=63",
                                        "minecraft:tinted_glass=63", "minecraft:small_amethyst_bud=65", "minecraft:medium_amethyst_bud=65",
                                        "minecraft:large_amethyst_bud=65", "minecraft:amethyst_cluster=65",
                                        "minecraft:pointed_dripstone=65", "minecraft:hay_block=67", "minecraft:pumpkin=67",
                                        "minecraft:carved_pumpkin=67", "minecraft:jack_o_lantern=67", "minecraft:melon=67",
                                        "minecraft:target=70", "minecraft:end_rod=70", "minecraft:skeleton_skull=70",
                                        "minecraft:skeleton_wall_skull=70", "minecraft:wither_skeleton_skull=70",
                                        "minecraft:wither_skeleton_wall_skull=70", "minecraft:zombie_head=70",
                                        "minecraft:zombie_wall_head=70", "minecraft:player_head=70", "minecraft:player_wall_head=70",
                                        "minecraft:creeper_head=70", "minecraft:creeper_wall_head=70", "minecraft:dragon_head=70",
                                        "minecraft:dragon_wall_head=70", "minecraft:piglin_head=70", "minecraft:piglin_wall_head=70",
                                        "minecraft:sand=72", "minecraft:red_sand=72", "minecraft:farmland=72", "minecraft:dirt_path=72",
                                        "minecraft:mud=74", "#minecraft:dirt=76", "minecraft:grass_block=76", "minecraft:gravel=76",
                                        "minecraft:mycelium=76", "minecraft:podzol=76", "minecraft:clay=80", "minecraft:soul_sand=80",
                                        "minecraft:soul_soil=80", "minecraft:muddy_mangrove_roots=80", "minecraft:stone_button=80",
                                        "minecraft:polished_blackstone_button=80", "#minecraft:wooden_buttons=80",
                                        "#minecraft:wooden_pressure_plates=85", "#minecraft:shulker_boxes=85",
                                        "minecraft:mangrove_roots=85", "minecraft:sculk_sensor=85", "minecraft:calibrated_sculk_sensor=85",
                                        "minecraft:chain=85", "#minecraft:wooden_fences=89", "#minecraft:fence_gates=89",
                                        "#minecraft:wooden_doors=89", "#minecraft:wooden_trapdoors=89",
                                        "minecraft:white_concrete_powder=89", "minecraft:orange_concrete_powder=89",
                                        "minecraft:magenta_concrete_powder=89", "minecraft:light_blue_concrete_powder=89",
                                        "minecraft:yellow_concrete_powder=89", "minecraft:lime_concrete_powder=89",
                                        "minecraft:pink_concrete_powder=89", "minecraft:gray_concrete_powder=89",
                                        "minecraft:light_gray_concrete_powder=89", "minecraft:cyan_concrete_powder=89",
                                        "minecraft:purple_concrete_powder=89", "minecraft:blue_concrete_powder=89",
                                        "minecraft:brown_concrete_powder=89", "minecraft:green_concrete_powder=89",
                                        "minecraft:red_concrete_powder=89", "minecraft:black_concrete_powder=89", "minecraft:chest=90",
                                        "minecraft:trapped_chest=90", "minecraft:composter=90", "minecraft:beehive=90",
                                        "minecraft:daylight_detector=90", "minecraft:sculk_catalyst=90", "minecraft:sculk_shrieker=90",
                                        "minecraft:bamboo_block=90", "minecraft:stripped_bamboo_block=90", "minecraft:redstone_lamp=90",
                                        "minecraft:lightning_rod=90", "#minecraft:logs=94", "#minecraft:wooden_slabs=94",
                                        "#minecraft:wooden_stairs=94", "minecraft:barrel=94", "minecraft:lectern=94",
                                        "minecraft:bamboo_mosaic=94", "minecraft:bamboo_mosaic_slab=94",
                                        "minecraft:bamboo_mosaic_stairs=94", "minecraft:note_block=96", "#minecraft:planks=98",
                                        "minecraft:bookshelf=98", "minecraft:chiseled_bookshelf=98", "minecraft:crafting_table=98",
                                        "minecraft:cartography_table=98", "minecraft:fletching_table=98", "minecraft:smithing_table=98",
                                        "minecraft:loom=98", "#minecraft:beds=98", "#minecraft:banners=98", "#minecraft:all_signs=98",
                                        "#minecraft:candles=98", "minecraft:jukebox=100", "minecraft:magma_block=105",
                                        "minecraft:netherrack=107", "minecraft:crimson_nylium=110", "minecraft:warped_nylium=110",
                                        "minecraft:basalt=110", "minecraft:nether_gold_ore=110", "minecraft:nether_quartz_ore=110",
                                        "minecraft:light_weighted_pressure_plate=110", "minecraft:packed_mud=112",
                                        "#minecraft:terracotta=116", "minecraft:packed_ice=116", "minecraft:mud_bricks=116",
                                        "minecraft:mud_brick_slab=116", "minecraft:mud_brick_stairs=116", "minecraft:mud_brick_wall=116",
                                        "minecraft:polished_basalt=118", "minecraft:smooth_basalt=118",
                                        "minecraft:white_glazed_terracotta=118", "minecraft:orange_glazed_terracotta=118",
                                        "minecraft:magenta_glazed_terracotta=118", "minecraft:light_blue_glazed_terracotta=118",
                                        "minecraft:yellow_glazed_terracotta=118", "minecraft:lime_glazed_terracotta=118",
                                        "minecraft:pink_glazed_terracotta=118", "minecraft:gray_glazed_terracotta=118",
                                        "minecraft:light_gray_glazed_terracotta=118", "minecraft:cyan_glazed_terracotta=118",
                                        "minecraft:purple_glazed_terracotta=118", "minecraft:blue_glazed_terracotta=118",
                                        "minecraft:brown_glazed_terracotta=118", "minecraft:green_glazed_terracotta=118",
                                        "minecraft:red_glazed_terracotta=118", "minecraft:black_glazed_terracotta=118", "minecraft:ice=98",
                                        "minecraft:bone_block=120", "minecraft:heavy_weighted_pressure_plate=120",
                                        "minecraft:stone_pressure_plate=120", "minecraft:polished_blackstone_pressure_plate=120",
                                        "minecraft:blue_ice=121", "minecraft:sandstone=121", "minecraft:chiseled_sandstone=121",
                                        "minecraft:cut_sandstone=121", "minecraft:smooth_sandstone=121", "minecraft:red_sandstone=121",
                                        "minecraft:chiseled_red_sandstone=121", "minecraft:cut_red_sandstone=121",
                                        "minecraft:smooth_red_sandstone=121", "minecraft:sandstone_slab=121",
                                        "minecraft:sandstone_stairs=121", "minecraft:sandstone_wall=121",
                                        "minecraft:cut_sandstone_slab=121", "minecraft:smooth_sandstone_slab=121",
                                        "minecraft:smooth_sandstone_stairs=121", "minecraft:red_sandstone_slab=121",
                                        "minecraft:red_sandstone_stairs=121", "minecraft:red_sandstone_wall=121",
                                        "minecraft:cut_red_sandstone_slab=121", "minecraft:smooth_red_sandstone_slab=121",
                                        "minecraft:smooth_red_sandstone_stairs=121", "minecraft:dripstone_block=125",
                                        "minecraft:sea_lantern=128", "minecraft:prismarine=130", "minecraft:prismarine_slab=130",
                                        "minecraft:prismarine_stairs=130", "minecraft:prismarine_wall=130", "minecraft:piston=130",
                                        "minecraft:sticky_piston=130", "minecraft:iron_bars=130", "minecraft:white_concrete=130",
                                        "minecraft:orange_concrete=130", "minecraft:magenta_concrete=130",
                                        "minecraft:light_blue_concrete=130", "minecraft:yellow_concrete=130", "minecraft:lime_concrete=130",
                                        "minecraft:pink_concrete=130", "minecraft:gray_concrete=130", "minecraft:light_gray_concrete=130",
                                        "minecraft:cyan_concrete=130", "minecraft:purple_concrete=130", "minecraft:blue_concrete=130",
                                        "minecraft:brown_concrete=130", "minecraft:green_concrete=130", "minecraft:red_concrete=130",
                                        "minecraft:black_concrete=130", "minecraft:prismarine_bricks=134",
                                        "minecraft:prismarine_brick_slab=134", "minecraft:prismarine_brick_stairs=134",
                                        "minecraft:dark_prismarine=134", "minecraft:dark_prismarine_slab=134",
                                        "minecraft:dark_prismarine_stairs=134", "minecraft:quartz_block=134", "minecraft:quartz_pillar=134",
                                        "minecraft:chiseled_quartz_block=134", "minecraft:quartz_slab=134", "minecraft:quartz_stairs=134",
                                        "minecraft:calcite=135", "minecraft:smooth_quartz=136", "minecraft:smooth_quartz_slab=136",
                                        "minecraft:smooth_quartz_stairs=136", "minecraft:quartz_bricks=136", "minecraft:coal_ore=138",
                                        "minecraft:cobblestone=139", "minecraft:cobblestone_slab=139", "minecraft:cobblestone_stairs=139",
                                        "minecraft:cobblestone_wall=139", "minecraft:mossy_cobblestone=139",
                                        "minecraft:mossy_cobblestone_slab=139", "minecraft:mossy_cobblestone_stairs=139",
                                        "minecraft:mossy_cobblestone_wall=139", "minecraft:coal_block=140", "minecraft:tuff=140",
                                        "minecraft:tuff_slab=140", "minecraft:tuff_stairs=140", "minecraft:tuff_wall=140",
                                        "minecraft:brewing_stand=140", "minecraft:purpur_block=140", "minecraft:purpur_pillar=140",
                                        "minecraft:purpur_slab=140", "minecraft:purpur_stairs=140", "minecraft:stone=143",
                                        "minecraft:stone_slab=143", "minecraft:stone_stairs=143", "minecraft:andesite=143",
                                        "minecraft:granite=143", "minecraft:diorite=143", "minecraft:andesite_slab=143",
                                        "minecraft:andesite_stairs=143", "minecraft:andesite_wall=143", "minecraft:granite_slab=143",
                                        "minecraft:granite_stairs=143", "minecraft:granite_wall=143", "minecraft:diorite_slab=143",
                                        "minecraft:diorite_stairs=143", "minecraft:diorite_wall=143", "minecraft:smooth_stone=145",
                                        "minecraft:smooth_stone_slab=145", "minecraft:polished_andesite=145",
                                        "minecraft:polished_granite=145", "minecraft:polished_diorite=145",
                                        "minecraft:polished_andesite_slab=145", "minecraft:polished_andesite_stairs=145",
                                        "minecraft:polished_granite_slab=145", "minecraft:polished_granite_stairs=145",
                                        "minecraft:polished_diorite_slab=145", "minecraft:polished_diorite_stairs=145",
                                        "minecraft:polished_tuff=145", "minecraft:polished_tuff_slab=145",
                                        "minecraft:polished_tuff_stairs=145", "minecraft:polished_tuff_wall=145",
                                        "minecraft:tuff_bricks=145", "minecraft:tuff_brick_slab=145", "minecraft:tuff_brick_stairs=145",
                                        "minecraft:tuff_brick_wall=145", "minecraft:chiseled_tuff=145",
                                        "minecraft:chiseled_tuff_bricks=145", "minecraft:furnace=145", "minecraft:iron_ore=145",
                                        "minecraft:copper_ore=145", "minecraft:gold_ore=145", "minecraft:redstone_ore=145",
                                        "minecraft:lapis_ore=145", "minecraft:diamond_ore=148", "minecraft:emerald_ore=148",
                                        "#minecraft:stone_bricks=148", "minecraft:stone_brick_slab=148", "minecraft:stone_brick_stairs=148",
                                        "minecraft:stone_brick_wall=148", "minecraft:mossy_stone_brick_slab=148",
                                        "minecraft:mossy_stone_brick_stairs=148", "minecraft:mossy_stone_brick_wall=148",
                                        "minecraft:stonecutter=148", "minecraft:dispenser=148", "minecraft:dropper=148",
                                        "minecraft:nether_bricks=148", "minecraft:nether_brick_slab=148",
                                        "minecraft:nether_brick_stairs=148", "minecraft:nether_brick_wall=148",
                                        "minecraft:nether_brick_fence=148", "minecraft:red_nether_bricks=148",
                                        "minecraft:red_nether_brick_slab=148", "minecraft:red_nether_brick_stairs=148",
                                        "minecraft:red_nether_brick_wall=148", "minecraft:cracked_nether_bricks=148",
                                        "minecraft:chiseled_nether_bricks=148", "minecraft:redstone_block=150", "minecraft:lapis_block=150",
                                        "minecraft:grindstone=150", "minecraft:cauldron=150", "minecraft:observer=150",
                                        "minecraft:smoker=150", "minecraft:crafter=150", "minecraft:iron_door=150",
                                        "minecraft:iron_trapdoor=150", "minecraft:amethyst_block=150", "minecraft:bricks=152",
                                        "minecraft:brick_slab=152", "minecraft:brick_stairs=152", "minecraft:brick_wall=152",
                                        "minecraft:blast_furnace=155", "minecraft:cobbled_deepslate=157",
                                        "minecraft:cobbled_deepslate_slab=157", "minecraft:cobbled_deepslate_stairs=157",
                                        "minecraft:cobbled_deepslate_wall=157", "minecraft:blackstone=157", "minecraft:blackstone_slab=157",
                                        "minecraft:blackstone_stairs=157", "minecraft:blackstone_wall=157",
                                        "minecraft:polished_deepslate=159", "minecraft:polished_deepslate_slab=159",
                                        "minecraft:polished_deepslate_stairs=159", "minecraft:polished_deepslate_wall=159",
                                        "minecraft:chiseled_deepslate=159", "minecraft:cracked_deepslate_bricks=159",
                                        "minecraft:cracked_deepslate_tiles=159", "minecraft:polished_blackstone=159",
                                        "minecraft:polished_blackstone_slab=159", "minecraft:polished_blackstone_stairs=159",
                                        "minecraft:polished_blackstone_wall=159", "minecraft:chiseled_polished_blackstone=159",
                                        "minecraft:cracked_polished_blackstone_bricks=159", "minecraft:hopper=160",
                                        "minecraft:gilded_blackstone=160", "minecraft:polished_blackstone_bricks=160",
                                        "minecraft:polished_blackstone_brick_slab=160", "minecraft:polished_blackstone_brick_stairs=160",
                                        "minecraft:polished_blackstone_brick_wall=160", "minecraft:deepslate_coal_ore=160",
                                        "minecraft:deepslate=161", "minecraft:deepslate_bricks=161", "minecraft:deepslate_brick_slab=161",
                                        "minecraft:deepslate_brick_stairs=161", "minecraft:deepslate_brick_wall=161",
                                        "minecraft:deepslate_tiles=161", "minecraft:deepslate_tile_slab=161",
                                        "minecraft:deepslate_tile_stairs=161", "minecraft:deepslate_tile_wall=161",
                                        "minecraft:deepslate_iron_ore=163", "minecraft:deepslate_copper_ore=163",
                                        "minecraft:deepslate_gold_ore=163", "minecraft:deepslate_redstone_ore=163",
                                        "minecraft:deepslate_lapis_ore=163", "minecraft:deepslate_diamond_ore=165",
                                        "minecraft:deepslate_emerald_ore=165", "minecraft:raw_copper_block=165",
                                        "minecraft:end_stone_bricks=165", "minecraft:end_stone_brick_slab=165",
                                        "minecraft:end_stone_brick_stairs=165", "minecraft:end_stone_brick_wall=165",
                                        "minecraft:raw_gold_block=168", "minecraft:end_stone=170", "minecraft:raw_iron_block=170",
                                        "minecraft:conduit=170", "minecraft:copper_block=179", "minecraft:cut_copper=179",
                                        "minecraft:cut_copper_slab=179", "minecraft:cut_copper_stairs=179", "minecraft:chiseled_copper=179",
                                        "minecraft:copper_grate=179", "minecraft:copper_bulb=179", "minecraft:copper_door=179",
                                        "minecraft:copper_trapdoor=179", "minecraft:exposed_copper=179", "minecraft:exposed_cut_copper=179",
                                        "minecraft:exposed_cut_copper_slab=179", "minecraft:exposed_cut_copper_stairs=179",
                                        "minecraft:exposed_chiseled_copper=179", "minecraft:exposed_copper_grate=179",
                                        "minecraft:exposed_copper_bulb=179", "minecraft:exposed_copper_door=179",
                                        "minecraft:exposed_copper_trapdoor=179", "minecraft:weathered_copper=179",
                                        "minecraft:weathered_cut_copper=179", "minecraft:weathered_cut_copper_slab=179",
                                        "minecraft:weathered_cut_copper_stairs=179", "minecraft:weathered_chiseled_copper=179",
                                        "minecraft:weathered_copper_grate=179", "minecraft:weathered_copper_bulb=179",
                                        "minecraft:weathered_copper_door=179", "minecraft:weathered_copper_trapdoor=179",
                                        "minecraft:oxidized_copper=179", "minecraft:oxidized_cut_copper=179",
                                        "minecraft:oxidized_cut_copper_slab=179", "minecraft:oxidized_cut_copper_stairs=179",
                                        "minecraft:oxidized_chiseled_copper=179", "minecraft:oxidized_copper_grate=179",
                                        "minecraft:oxidized_copper_bulb=179", "minecraft:oxidized_copper_door=179",
                                        "minecraft:oxidized_copper_trapdoor=179", "minecraft:waxed_copper_block=179",
                                        "minecraft:waxed_cut_copper=179", "minecraft:waxed_cut_copper_slab=179",
                                        "minecraft:waxed_cut_copper_stairs=179", "minecraft:waxed_chiseled_copper=179",
                                        "minecraft:waxed_copper_grate=179", "minecraft:waxed_copper_bulb=179",
                                        "minecraft:waxed_copper_door=179", "minecraft:waxed_copper_trapdoor=179",
                                        "minecraft:waxed_exposed_copper=179", "minecraft:waxed_exposed_cut_copper=179",
                                        "minecraft:waxed_exposed_cut_copper_slab=179", "minecraft:waxed_exposed_cut_copper_stairs=179",
                                        "minecraft:waxed_exposed_chiseled_copper=179", "minecraft:waxed_exposed_copper_grate=179",
                                        "minecraft:waxed_exposed_copper_bulb=179", "minecraft:waxed_exposed_copper_door=179",
                                        "minecraft:waxed_exposed_copper_trapdoor=179", "minecraft:waxed_weathered_copper=179",
                                        "minecraft:waxed_weathered_cut_copper=179", "minecraft:waxed_weathered_cut_copper_slab=179",
                                        "minecraft:waxed_weathered_cut_copper_stairs=179", "minecraft:waxed_weathered_chiseled_copper=179",
                                        "minecraft:waxed_weathered_copper_grate=179", "minecraft:waxed_weathered_copper_bulb=179",
                                        "minecraft:waxed_weathered_copper_door=179", "minecraft:waxed_weathered_copper_trapdoor=179",
                                        "minecraft:waxed_oxidized_copper=179", "minecraft:waxed_oxidized_cut_copper=179",
                                        "minecraft:waxed_oxidized_cut_copper_slab=179", "minecraft:waxed_oxidized_cut_copper_stairs=179",
                                        "minecraft:waxed_oxidized_chiseled_copper=179", "minecraft:waxed_oxidized_copper_grate=179",
                                        "minecraft:waxed_oxidized_copper_bulb=179", "minecraft:waxed_oxidized_copper_door=179",
                                        "minecraft:waxed_oxidized_copper_trapdoor=179", "minecraft:beacon=180", "minecraft:gold_block=183",
                                        "minecraft:bell=185", "minecraft:iron_block=188", "#minecraft:anvil=190",
                                        "minecraft:emerald_block=197", "minecraft:diamond_block=201", "minecraft:lodestone=210",
                                        "minecraft:netherite_block=213", "minecraft:enchanting_table=220", "minecraft:heavy_core=220",
                                        "minecraft:ender_chest=225", "minecraft:ancient_debris=230", "minecraft:respawn_anchor=235",
                                        "minecraft:obsidian=240", "minecraft:crying_obsidian=245", "minecraft:dragon_egg=250"),
                                () -> "minecraft:stone=60", WeatherConfig::isValidOverride);
                // Defaults to true; when false, ripped blocks are removed without any flying
                // debris.
                debrisEnabled = b
                        .comment("Spawn ripped blocks as orbiting debris (false = just remove them).")
                        .define("debrisEnabled", true);
                // Default 25 percent. Of 256 blocks ripped in one tick, about 64 become flying
                // debris.
                debrisPercent = b
                        .comment(
                                "Percentage of ripped blocks that become flying block entities",
                                "(the rest are simply removed). Lower this to reduce entity count.")
                        .defineInRange("debrisPercent", 25, 0, 100);
                // Default 400 in a range of 0 to 5000. At 64 new pieces a tick, one tornado fills
                // the cap in about 7 ticks, after which each new piece replaces the oldest.
                maxDebris = b.comment("Maximum flying debris blocks alive at once. When a new block is picked",
                        "up at the cap, the OLDEST flying block despawns to make room -- the",
                        "tornado keeps chewing terrain either way (blocks are still destroyed",
                        "even when they can't become debris). 0 = no flying blocks at all.")
                        .defineInRange("maxDebris", 400, 0, 5000);
                // A double from 0 to 90 degrees per tick. The default of 20 completes a full turn
                // in 18 ticks, under one second.
                debrisSpinSpeed = b
                        .comment("Base tumble spin speed of each block (degrees/tick).")
                        .defineInRange("debrisSpinSpeed", 20.0, 0.0, 90.0);
                // A double from 0.0 to 5.0 with a default of 0.0, so no randomness is added to
                // debris motion unless raised.
                debrisVelocityNoise = b
                        .comment(
                                "Random noise added to debris velocities/directions for variation.")
                        .defineInRange("debrisVelocityNoise", 0.0, 0.0, 5.0);
                // A double from 0.0 to 5.0 blocks per tick. 1.0 is 20 blocks a second of extra
                // outward speed; 0.0 keeps the vortex velocity.
                debrisFlingSpeed = b.comment(
                        "Extra outward launch speed when debris detaches (blocks/tick).",
                        "0 = it simply keeps the vortex velocity it already had.")
                        .defineInRange("debrisFlingSpeed", 0.0, 0.0, 5.0);
                // Range 20 to 6000 ticks. The default of 20 ticks is one second at 20 ticks a
                // second.
                debrisLifetimeMin = b.comment("Minimum debris orbit lifetime (ticks).")
                        .defineInRange("debrisLifetimeMin", 20, 20, 6000);
                // Default 100 ticks, five seconds, so at defaults debris orbits between one and
                // five seconds.
                debrisLifetimeMax = b.comment("Maximum debris orbit lifetime (ticks).")
                        .defineInRange("debrisLifetimeMax", 100, 20, 6000);
                // Plain block ids and #tags checked by isValidReinforceable; a new entry starts as
                // "minecraft:stone". An empty list leaves every worldgen block to the ordinary
                // wind rules.
                naturalProtectedBlocks = b.comment(
                        "Weak, naturally-generated ground blocks a tornado will ONLY rip out if",
                        "a PLAYER placed them. Untouched worldgen of these types is left alone,",
                        "so funnels do not carve craters through hillsides. Everything not",
                        "listed here uses the ordinary wind-threshold rules.",
                        "Same format as the wind list: \"minecraft:stone\" for a block,",
                        "\"#minecraft:dirt\" for a tag. The two tags below cover the vanilla",
                        "dirt and sand families, and pick up modded additions to them.",
                        "Add \"#dordazo:tornado_natural_protected\" to also honour the block",
                        "tag, if you would rather keep editing it from a datapack.")
                        .defineListAllowEmpty("naturalProtectedBlocks",
                                List.of("#minecraft:dirt", "#minecraft:sand", "minecraft:stone", "minecraft:granite",
                                        "minecraft:diorite", "minecraft:andesite", "minecraft:deepslate", "minecraft:tuff",
                                        "minecraft:calcite", "minecraft:dripstone_block", "minecraft:gravel", "minecraft:clay",
                                        "minecraft:sandstone", "minecraft:red_sandstone", "minecraft:terracotta",
                                        "#minecraft:badlands_terracotta", "minecraft:snow_block", "minecraft:ice", "minecraft:packed_ice",
                                        "minecraft:blue_ice"),
                                () -> "minecraft:stone", WeatherConfig::isValidReinforceable);
                // Same entry format and validator as the protected list, with "minecraft:snow" as
                // the starting value for a new entry.
                noDebrisBlocks = b.comment("Blocks that are simply BROKEN (never become flying debris) when a",
                        "tornado rips them out -- plants, crops, snow layers, etc. Same format",
                        "as the wind list: \"minecraft:snow\" or \"#minecraft:crops\".")
                        .defineListAllowEmpty("noDebrisBlocks",
                                List.of("#minecraft:flowers", "#minecraft:small_flowers", "#minecraft:saplings",
                                        "#minecraft:crops", "minecraft:short_grass", "minecraft:tall_grass", "minecraft:fern",
                                        "minecraft:large_fern", "minecraft:dead_bush", "minecraft:vine", "minecraft:sugar_cane",
                                        "minecraft:bamboo", "minecraft:cactus", "minecraft:snow", "minecraft:cobweb", "minecraft:seagrass",
                                        "minecraft:tall_seagrass", "minecraft:glow_lichen", "minecraft:hanging_roots",
                                        "minecraft:warped_roots", "minecraft:crimson_roots", "minecraft:nether_sprouts"),
                                () -> "minecraft:snow", WeatherConfig::isValidReinforceable);
            // Closes destruction before reinforcing opens as a sibling.
            b.pop();

            // ------------------------------------------------------------- reinforcing
            b.push("reinforcing");
                // Plain ids and #tags checked by isValidReinforceable, with "minecraft:torch" as
                // the starting value for a new entry; an empty list makes every block
                // reinforceable.
                reinforcementBlacklist = b.comment(
                        "Blocks that CANNOT be reinforced by the wrench. Everything else is",
                        "reinforceable. Same format as the wind list: \"minecraft:torch\" for a",
                        "block, \"#minecraft:leaves\" for a tag. Decorative / non-structural blocks",
                        "belong here (plants, leaves, torches, chests, etc.).",
                        "DO NOT put #minecraft:sculk_replaceable here. It reads like a tag for",
                        "soft ground, and it is actually base_stone_overworld + dirt + terracotta",
                        "+ nylium + base_stone_nether + sand, gravel, clay, calcite, sandstone and",
                        "more -- very nearly the whole naturalProtectedBlocks list. It shipped in",
                        "this default until 0.7.500 and made stone, sand and dirt impossible to",
                        "wrench, which is exactly backwards: those are the blocks that become",
                        "destructible once a player places them, so they are the ones most worth",
                        "reinforcing.")
                        .defineListAllowEmpty("reinforcementBlacklist",
                                List.of("#minecraft:leaves", "#minecraft:flowers", "#minecraft:small_flowers",
                                        "#minecraft:saplings", "#minecraft:crops", "#minecraft:beds", "#minecraft:banners",
                                        "#minecraft:signs", "#minecraft:wall_signs", "#minecraft:candles", "#minecraft:buttons",
                                        "#minecraft:rails", "#minecraft:doors", "#minecraft:trapdoors", "#minecraft:wooden_pressure_plates",
                                        "minecraft:torch", "minecraft:wall_torch", "minecraft:soul_torch", "minecraft:soul_wall_torch",
                                        "minecraft:redstone_torch", "minecraft:redstone_wall_torch", "minecraft:lantern",
                                        "minecraft:soul_lantern", "minecraft:chest", "minecraft:trapped_chest", "minecraft:ender_chest",
                                        "minecraft:barrel", "minecraft:ladder", "minecraft:lever", "minecraft:tripwire", "minecraft:cobweb",
                                        "minecraft:vine", "minecraft:sugar_cane", "minecraft:short_grass", "minecraft:tall_grass",
                                        "minecraft:fern", "minecraft:large_fern", "minecraft:dead_bush", "minecraft:snow"),
                                () -> "minecraft:torch", WeatherConfig::isValidReinforceable);
                // A double from 0 to 500 mph with a default of 30. Stone at 143 mph in the default
                // wind list withstands 173 mph once reinforced.
                reinforceBonusMph = b.comment(
                        "Extra wind (MPH) a reinforced block can withstand, on top of its base",
                        "resistance. Applied once per reinforced block position.")
                        .defineInRange("reinforceBonusMph", 30.0, 0.0, 500.0);
                // Default 20 blocks in a range of 10 to 100; the scan runs once a second and only
                // for players holding the wrench.
                reinforceHighlightRange = b.comment(
                        "How far (blocks) reinforced blocks are outlined in red while a player",
                        "holds the Reinforcement Wrench. Only players actually holding one are",
                        "scanned, once a second, so raising this costs nothing for everyone else --",
                        "but a large radius does mean more positions on the wire per wrench holder.")
                        .defineInRange("reinforceHighlightRange", 20, 10, 100);
            // Closes reinforcing; world_border opens next at the same level.
            b.pop();

            // Holds the vanilla border options and the separate manually described border, written
            // under world_border.
            b.push("world_border");
                // Defaults to true. The check is skipped whenever a disaster sits wholly inside
                // the border.
                respectWorldBorder = b.comment(
                        "Never damage blocks outside the VANILLA world border (the one /worldborder",
                        "sets). Costs nothing when the border is the default 60,000,000 blocks, and",
                        "the check is skipped outright whenever a disaster is wholly inside it.")
                        .define("respectWorldBorder", true);
                // Default 0 blocks in a range of 0 to 512; 0 lets destruction run right up to the
                // line.
                borderDamageMargin = b.comment(
                        "Blocks of extra clearance INSIDE every border that damage also avoids.",
                        "0 lets destruction run right up to the line; raise it to keep the edge",
                        "itself intact.")
                        .defineInRange("borderDamageMargin", 0, 0, 512);
                // Defaults to false. When on, the shape, centre and radius keys below describe the
                // second border, and damage outside it is avoided as well.
                chunkyBorderEnabled = b.comment(
                        "A second, manually-described border, for when the real one is enforced by",
                        "a mod rather than by the vanilla border -- ChunkyBorder above all.", "",
                        "ChunkyBorder publishes no developer API and no maven artifact, so there is",
                        "nothing to read its border out of that would not be reflection into another",
                        "mod's internals, silently doing nothing the moment it is renamed. The",
                        "numbers below are the ones you already typed into Chunky, so copy them",
                        "across and the two agree exactly:", "  /chunky center   -> centerX / centerZ",
                        "  /chunky radius   -> radiusX / radiusZ (one value = both)",
                        "  /chunky shape    -> square, or circle for circle/ellipse")
                        .define("chunkyBorderEnabled", false);
                // Defined with defineEnum, so the config accepts BorderShape's constant names;
                // SQUARE is the default.
                chunkyBorderShape = b.comment(
                        "Shape of that border. SQUARE matches Chunky's square/rectangle, CIRCLE its",
                        "circle/ellipse.")
                        .defineEnum("chunkyBorderShape", BorderShape.SQUARE);
                // Default 0 in a range of plus or minus 30,000,000, the extent of the vanilla
                // world.
                chunkyBorderCenterX = b.comment(
                        "Border centre X (Chunky's /chunky center).")
                        .defineInRange("chunkyBorderCenterX", 0, -30000000, 30000000);
                // Same range and default as the X centre, so at defaults the border is centred on
                // the origin.
                chunkyBorderCenterZ = b.comment(
                        "Border centre Z (Chunky's /chunky center).")
                        .defineInRange("chunkyBorderCenterZ", 0, -30000000, 30000000);
                // Default 5000 with a floor of 1. With the matching Z default this gives a 10,000
                // by 10,000 square around the origin.
                chunkyBorderRadiusX = b.comment(
                        "Border radius on X, in blocks (Chunky's /chunky radius).")
                        .defineInRange("chunkyBorderRadiusX", 5000, 1, 30000000);
                // Default 5000. Setting it unequal to the X radius makes the square a rectangle
                // and the circle an ellipse.
                chunkyBorderRadiusZ = b.comment(
                        "Border radius on Z, in blocks. Equal to radiusX for a square",
                        "or a true circle; different for a rectangle or an ellipse.")
                        .defineInRange("chunkyBorderRadiusZ", 5000, 1, 30000000);
            // Closes world_border before the radar section opens.
            b.pop();
            // --------------------------------------------------------------- radars
            b.push("radars_sirens_alerts");
                // Default 640 blocks from centre to edge, so a new radar's map covers 1280 blocks
                // across; the range is 64 to 8192.
                radarDefaultRange = b
                        .comment("Default radar range in blocks (edge of the map to the center).",
                                "Placed radar blocks start at this and can be changed in-game.")
                        .defineInRange("radarDefaultRange", 640, 64, 8192);
                // A double from 0.5 to 60 seconds with a default of 3.0, which is 60 ticks between
                // scans.
                radarUpdateInterval = b
                        .comment("Seconds between radar re-scans (both radars). Higher = cheaper.",
                                "Default 3s; the fastest allowed is 0.5s.")
                        .defineInRange("radarUpdateInterval", 3.0, 0.5, 60.0);
                // Default 600 ticks, which is 30 seconds. Against the default 3-second scan, the
                // polygons move once every tenth scan.
                radarWarningUpdateTicks = b
                        .comment("How often (ticks) the radar warning polygons recompute their position/",
                                "size/shape. Much slower than the radar scan so they don't jitter.")
                        .defineInRange("radarWarningUpdateTicks", 600, 20, 24000);
                // A double from 8 to 2048 blocks with a default of 1024.
                sirenRange = b
                        .comment(
                                "Range (blocks) within which a siren block detects tornadoes / high wind.")
                        .defineInRange("sirenRange", 1024.0, 8.0, 2048.0);
                // Measured in metres per second, unlike the MPH keys elsewhere. For comparison,
                // the default storm cap of 70 mph is about 31.3 m/s, under this threshold, while a
                // 100 mph squall front is about 44.7 m/s, over it.
                sirenWindThreshold = b
                        .comment("Wind speed (m/s) that trips the siren even without a tornado.",
                                "35.76 m/s = 80 mph; 44.7 m/s = 100 mph.")
                        .defineInRange("sirenWindThreshold", 35.76, 0.0, 200.0);
                // Default 10 seconds in a range of 0 to 60 that a status change must hold before
                // it is announced; 0 announces at once.
                easConfirmSeconds = b
                        .comment("Seconds a change in warning status must hold before the EAS radio",
                                "announces it. 0 = announce immediately.")
                        .defineInRange("easConfirmSeconds", 10, 0, 60);
            // Closes radars_sirens_alerts, the last section opened, which leaves the builder back
            // at the top level.
            b.pop();

        }
    }

    /*
     * Holds the mod's server and client settings and turns them into the units and ranges the rest of
     * the mod reads. Most accessors read one value from SERVER or CLIENT on every call, often dividing
     * a percent by 100 or converting mph to m/s. rebuild parses the block-list settings into id sets
     * and tag lists, and publishes them through volatile fields. The block queries then answer per
     * Block from those lists and memoise the result in concurrent maps. Any change to the lists must
     * go through rebuild, which clears those caches as its last step.
     */
    /**
     * Accepts "key=number" strings. eq <= 0 rejects a missing '=' and also an empty key such as
     * "=5". Only the number is checked here, so "foo=1.5" passes but "minecraft:stone=abc" fails.
     * Whether the key parses as a resource location is left to rebuild, which silently skips bad
     * keys.
     */
    private static boolean isValidOverride(Object o) {
        if (!(o instanceof String s)) {
            return false;
        }
        int eq = s.indexOf('=');
        if (eq <= 0) {
            return false;
        }
        try {
            Float.parseFloat(s.substring(eq + 1).trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Accepts a block id or a "#"-prefixed tag id, checking only that the part after the optional
     * '#' parses as a resource location. The '#' is tested before trimming, so the prefix must be
     * the first character.
     */
    private static boolean isValidReinforceable(Object o) {
        if (!(o instanceof String s) || s.isBlank()) {
            return false;
        }
        String key = s.startsWith("#") ? s.substring(1) : s;
        return ResourceLocation.tryParse(key.trim()) != null;
    }

    /**
     * Clears only the memoised answers; the parsed lists stay. The next query recomputes each answer
     * from whatever lists are current.
     */
    public static void invalidateBlockCaches() {
        windThresholdByBlock.clear();
        naturalByBlock.clear();
        noDebrisByBlock.clear();
        blacklistByBlock.clear();
    }

    // A block is protected if its id or one of its tags is in the
    // naturalProtectedBlocks list. Cached per Block.
    public static boolean isNaturalProtected(BlockState state) {
        // Lazy first build, so the query works even if nothing called rebuild at startup.
        if (naturalBlocks == null) {
            rebuild();
        }
        Boolean cached = naturalByBlock.get(state.getBlock());
        if (cached != null) {
            return cached;
        }
        boolean answer;
        // An exact id match settles the answer without scanning tags.
        if (naturalBlocks.contains(BuiltInRegistries.BLOCK.getKey(
                state.getBlock()))) {
            answer = true;
        } else {
            answer = false;
            for (TagKey<Block> tag : naturalTags) {
                if (state.is(tag)) {
                    answer = true;
                    break;
                }
            }
        }
        // A false answer is cached too, so a block that is not listed costs one registry lookup and
        // one tag scan in total.
        naturalByBlock.put(state.getBlock(), answer);
        return answer;
    }

    // mph-configured values are stored in m/s; this converts back to mph.
    public static float msToMph(float ms) {
        // For example, 20 m/s becomes 20 * 2.23694 = 44.74 mph.
        return ms * 2.23694F;
    }

    // Parses windOverrides ("id=mph" or "#tag=mph") and the blacklist,
    // natural-protection and no-debris lists, then clears the per-block caches.
    public static void rebuild() {
        // All new collections are built in locals and assigned only when complete. A concurrent query
        // never sees a partial map.
        Map<ResourceLocation, Float> blocks = new HashMap<>();
        Map<TagKey<Block>, Float> tags = new HashMap<>();
        for (String entry : SERVER.windOverrides.get()) {
            int eq = entry.indexOf('=');
            // Skips entries with no '=' or with nothing before it.
            if (eq <= 0) {
                continue;
            }
            String key = entry.substring(0, eq).trim();
            float value;
            try {
                // The value stays in mph here. windThreshold converts it to m/s when it fills its cache.
                value = Float.parseFloat(entry.substring(eq + 1).trim());
            } catch (NumberFormatException e) {
                continue;
            }
            if (key.startsWith("#")) {
                ResourceLocation rl = ResourceLocation.tryParse(key.substring(1));
                if (rl != null) {
                    // Tag overrides live in a HashMap, so their iteration order does not follow config
                    // order. When a block matches several tags, which one windThreshold picks is not defined
                    // by the order of the list.
                    tags.put(TagKey.create(Registries.BLOCK, rl), value);
                }
            } else {
                ResourceLocation rl = ResourceLocation.tryParse(key);
                if (rl != null) {
                    // A repeated id keeps the value of its last entry.
                    blocks.put(rl, value);
                }
            }
        }
        tagOverrides = tags;
        blockOverrides = blocks;

        Set<ResourceLocation> blBlocks = new HashSet<>();
        List<TagKey<Block>> blTags = new ArrayList<>();
        parseBlockList(SERVER.reinforcementBlacklist.get(), blBlocks, blTags);
        blacklistTags = blTags;
        blacklistBlocks = blBlocks;

        Set<ResourceLocation> npBlocks = new HashSet<>();
        List<TagKey<Block>> npTags = new ArrayList<>();
        parseBlockList(SERVER.naturalProtectedBlocks.get(), npBlocks, npTags);
        naturalTags = npTags;
        naturalBlocks = npBlocks;

        Set<ResourceLocation> ndBlocks = new HashSet<>();
        List<TagKey<Block>> ndTags = new ArrayList<>();
        parseBlockList(SERVER.noDebrisBlocks.get(), ndBlocks, ndTags);
        noDebrisTags = ndTags;
        noDebrisBlockSet = ndBlocks;

        // Runs after every new collection has been assigned. Clearing earlier would let a concurrent
        // query re-cache an answer built from the old lists.
        invalidateBlockCaches();
    }

    /**
     * Unlike windOverrides, each entry is trimmed before the '#' test, so " #minecraft:logs" still
     * counts as a tag. Entries that fail to parse are dropped without notice. Repeated tags are
     * added again to the list but only slow the scan.
     */
    private static void parseBlockList(List<? extends String> entries,
            Set<ResourceLocation> outBlocks, List<TagKey<Block>> outTags) {
        for (String entry : entries) {
            String key = entry.trim();
            if (key.startsWith("#")) {
                ResourceLocation rl = ResourceLocation.tryParse(key.substring(1));
                if (rl != null) {
                    outTags.add(TagKey.create(Registries.BLOCK, rl));
                }
            } else {
                ResourceLocation rl = ResourceLocation.tryParse(key);
                if (rl != null) {
                    outBlocks.add(rl);
                }
            }
        }
    }

    // Whether the block is in the noDebrisBlocks list, by id or tag. Cached per Block.
    public static boolean isNoDebris(BlockState state) {
        // noDebrisBlockSet doubles as the built-yet flag, as naturalBlocks does above.
        if (noDebrisBlockSet == null) {
            rebuild();
        }
        Boolean cached = noDebrisByBlock.get(state.getBlock());
        if (cached != null) {
            return cached;
        }
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(
                state.getBlock());
        // The id check comes first; the tag scan runs only for blocks not listed by id.
        boolean answer = noDebrisBlockSet.contains(id);
        if (!answer) {
            for (TagKey<Block> tag : noDebrisTags) {
                if (state.is(tag)) {
                    answer = true;
                    break;
                }
            }
        }
        noDebrisByBlock.put(state.getBlock(), answer);
        return answer;
    }

    // Wind threshold (m/s) for this blockstate: its own override, else the first
    // matching tag override, else MAX_VALUE. Cached per Block.
    public static float windThreshold(BlockState state) {
        // A null blockOverrides means no build has happened yet.
        if (blockOverrides == null) {
            rebuild();
        }
        Float cached = windThresholdByBlock.get(state.getBlock());
        if (cached != null) {
            return cached;
        }
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(
                state.getBlock());
        float resolved;
        // A block's own override always beats any tag override, whatever the order of the list. For
        // example, "minecraft:oak_leaves=45" gives 45 / 2.23694 ≈ 20.12 m/s.
        Float direct = blockOverrides.get(id);
        if (direct != null) {
            resolved = mphToMs(direct);
        } else {
            // Float.MAX_VALUE is the "no threshold" result that callers compare against;
            // windThresholdMph keeps it unchanged.
            resolved = Float.MAX_VALUE;
            for (Map.Entry<TagKey<Block>, Float> e : tagOverrides.entrySet()) {
                if (state.is(e.getKey())) {
                    resolved = mphToMs(e.getValue());
                    break;
                }
            }
        }
        windThresholdByBlock.put(state.getBlock(), resolved);
        return resolved;
    }

    // Whether this blockstate can be reinforced (air/fluids never). The cache holds
    // whether the block is blacklisted.
    public static boolean isReinforceable(BlockState state) {
        if (blacklistBlocks == null) {
            rebuild();
        }
        // This per-state test has to run before the cache lookup. The cache is keyed by Block, so a
        // waterlogged state and a dry state of one block share an entry, but only the fluid test tells
        // them apart.
        if (state.isAir() || !state.getFluidState().isEmpty()) {
            return false;
        }
        Boolean cached = blacklistByBlock.get(state.getBlock());
        if (cached == null) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(
                    state.getBlock());
            boolean listed = blacklistBlocks.contains(id);
            if (!listed) {
                for (TagKey<Block> tag : blacklistTags) {
                    if (state.is(tag)) {
                        listed = true;
                        break;
                    }
                }
            }
            cached = listed;
            blacklistByBlock.put(state.getBlock(), cached);
        }
        // The cache stores "blacklisted", so the answer is its negation.
        return !cached;
    }

    public static int reinforceHighlightRange() {
        return SERVER.reinforceHighlightRange.get();
    }

    // Reinforcement bonus in m/s (configured in mph).
    public static float reinforceBonusMs() {
        // For example, a 10 mph bonus returns 10 / 2.23694 ≈ 4.47 m/s.
        return mphToMs(SERVER.reinforceBonusMph.get().floatValue());
    }

    // Reinforcement bonus in mph.
    public static float reinforceBonusMph() {
        return SERVER.reinforceBonusMph.get().floatValue();
    }

    // Effective wind threshold in mph.
    public static float windThresholdMph(BlockState state) {
        float ms = windThreshold(state);
        // Converting MAX_VALUE would give MAX_VALUE * 2.23694, which overflows to infinity. The
        // sentinel is passed through so callers can still compare it with Float.MAX_VALUE.
        return ms >= Float.MAX_VALUE ? Float.MAX_VALUE : msToMph(ms);
    }

    // mph -> m/s for the mph-configured values.
    private static float mphToMs(float mph) {
        // Inverse of msToMph. For example, 50 mph / 2.23694 ≈ 22.35 m/s.
        return mph / 2.23694F;
    }

    public static int blocksPerTick() {
        return SERVER.blocksPickedPerTick.get();
    }

    public static int globalBlocksPerTick() {
        return SERVER.globalBlocksPerTick.get();
    }

    public static int blockBreakSoundPercent() {
        return SERVER.blockBreakSoundPercent.get();
    }

    public static int scourSoundPercent() {
        return SERVER.scourSoundPercent.get();
    }

    public static boolean grassToDirt() {
        return SERVER.grassToDirt.get();
    }

    public static int scourPerTick() {
        return SERVER.scourPerTick.get();
    }

    public static boolean respectWorldBorder() {
        return SERVER.respectWorldBorder.get();
    }

    public static int borderDamageMargin() {
        return SERVER.borderDamageMargin.get();
    }

    public static boolean chunkyBorderEnabled() {
        return SERVER.chunkyBorderEnabled.get();
    }

    public static BorderShape chunkyBorderShape() {
        return SERVER.chunkyBorderShape.get();
    }

    public static double chunkyBorderCenterX() {
        return SERVER.chunkyBorderCenterX.get();
    }

    public static double chunkyBorderCenterZ() {
        return SERVER.chunkyBorderCenterZ.get();
    }

    public static double chunkyBorderRadiusX() {
        return SERVER.chunkyBorderRadiusX.get();
    }

    public static double chunkyBorderRadiusZ() {
        return SERVER.chunkyBorderRadiusZ.get();
    }

    public static boolean windAffectsItems() {
        return SERVER.windAffectsItems.get();
    }

    public static int tornadoDamageRange() {
        return SERVER.tornadoDamageRange.get();
    }

    public static int tornadoMergeDistance() {
        return SERVER.tornadoMergeDistance.get();
    }

    public static boolean hideVanillaClouds() {
        return CLIENT.hideVanillaClouds.get();
    }

    public static CloudRenderMode cloudRenderMode() {
        return CLIENT.cloudRenderMode.get();
    }

    public static float cloudShadowStrength() {
        // The setting is a percent; 75 becomes 0.75. The accessors below that divide by 100 follow the
        // same rule.
        return CLIENT.cloudShadowStrength.get() / 100.0F;
    }

    public static float cloudShadowSoftness() {
        return CLIENT.cloudShadowSoftness.get() / 100.0F;
    }

    public static float cloudShadowHeight() {
        return CLIENT.cloudShadowHeight.get() / 100.0F;
    }

    public static float cloudShadowBlockLight() {
        return CLIENT.cloudShadowBlockLight.get() / 100.0F;
    }

    public static boolean shaderpackFixes() {
        return CLIENT.shaderpackFixes.get();
    }

    public static int shaderpackSceneBuffer() {
        return CLIENT.shaderpackSceneBuffer.get();
    }

    public static CloudDrawStage cloudDrawStage() {
        return CLIENT.cloudDrawStage.get();
    }

    public static boolean distantHorizonsDepth() {
        return CLIENT.distantHorizonsDepth.get();
    }

    public static CloudDither cloudDither() {
        return CLIENT.cloudDither.get();
    }

    public static boolean passiveClouds() {
        // Derived from cloudRenderMode; there is no separate setting for it.
        return CLIENT.cloudRenderMode.get() != CloudRenderMode.OFF;
    }

    public static int cloudRenderDistance() {
        return CLIENT.cloudRenderDistance.get();
    }

    public static float cloudRayQuality() {
        // The setting is scaled by a thousand rather than a hundred, so 500 becomes 0.5.
        return CLIENT.cloudRayQuality.get() / 1000.0F;
    }

    public static float cloudGlassTint() {
        // Turns the distance into an on/off flag: any positive distance gives 1, zero or less gives 0.
        return glassTintDistance() > 0.0F ? 1.0F : 0.0F;
    }

    public static float glassTintDistance() {
        return CLIENT.glassTintDistance.get();
    }

    // Fixed at one detail-noise octave.
    public static float cloudDetailOctaves() {
        return 1.0F;
    }

    public static float cloudEmptySkip() {
        // A fixed value with no setting behind it.
        return 8.0F;
    }

    public static float tornadoDensity() {
        return CLIENT.tornadoDensity.get();
    }

    public static float tornadoCoverage() {
        return CLIENT.tornadoCoverage.get() / 100.0F;
    }

    public static float tornadoWallCloud() {
        // Read from SERVER, unlike tornadoDensity and tornadoCoverage, so it follows server settings.
        return SERVER.tornadoWallCloud.get() / 100.0F;
    }

    public static float tornadoWallCloudHeight() {
        return SERVER.tornadoWallCloudHeight.get() / 100.0F;
    }

    public static float stormTumble() {
        return CLIENT.stormTumble.get() / 100.0F;
    }

    public static float cameraTumble() {
        return CLIENT.cameraTumble.get() / 100.0F;
    }

    public static float windLeanDegrees() {
        return CLIENT.windLeanDegrees.get();
    }

    public static float cameraLean() {
        return CLIENT.cameraLean.get() / 100.0F;
    }

    public static float weatherDebugView() {
        return CLIENT.weatherDebugView.get();
    }

    public static double soundSpeedMps() {
        return CLIENT.soundSpeedMps.get();
    }

    public static float weatherRenderScale() {
        return CLIENT.weatherRenderScalePercent.get() / 100.0F;
    }

    public static boolean weatherFpsFollowsRefreshRate() {
        return CLIENT.weatherFpsFollowsRefreshRate.get();
    }

    public static int weatherMaxFps() {
        return CLIENT.weatherMaxFps.get();
    }

    public static boolean stretchCloudEdge() {
        return CLIENT.stretchCloudEdge.get();
    }

    public static float weatherFrameBudget() {
        return CLIENT.weatherFrameBudget.get() / 100.0F;
    }

    public static boolean weatherFitToRefresh() {
        return CLIENT.weatherFitToRefresh.get();
    }

    public static float stormBrightness() {
        return SERVER.stormBrightness.get() / 100.0F;
    }

    public static float cloudExposure() {
        return SERVER.cloudExposure.get() / 100.0F;
    }

    public static float hailTintTop() {
        return SERVER.hailTintTop.get() / 100.0F;
    }

    public static float tornadoShade() {
        return SERVER.tornadoShade.get() / 100.0F;
    }

    public static float cloudErosion() {
        return SERVER.cloudErosion.get() / 100.0F;
    }

    public static float cloudCoreErosion() {
        return SERVER.cloudCoreErosion.get() / 100.0F;
    }

    public static float cloudDensity() {
        return SERVER.cloudDensity.get() / 100.0F;
    }

    public static float granulation() {
        return SERVER.granulation.get() / 100.0F;
    }

    public static float undulatus() {
        return SERVER.undulatus.get() / 100.0F;
    }

    public static float nimbostratus() {
        return SERVER.nimbostratus.get() / 100.0F;
    }

    public static boolean terrainCloudsEnabled() {
        return SERVER.terrainClouds.get();
    }

    public static float lenticularAmount() {
        return SERVER.lenticular.get() / 100.0F;
    }

    public static float orographicAmount() {
        return SERVER.orographic.get() / 100.0F;
    }

    public static float lenticularRise() {
        return SERVER.lenticularRise.get();
    }

    public static float orographicHeight() {
        return SERVER.orographicHeight.get();
    }

    public static float lenticularRiseTop() {
        // Derived from lenticularRise; for example, a rise of 10 gives a top of 44.
        return lenticularRise() * 4.4F;
    }

    public static float orographicHeightTop() {
        // A fixed offset above orographicHeight; a height of 100 gives a top of 155.
        return orographicHeight() + 55.0F;
    }

    public static float cloudCrownRound() {
        return SERVER.cloudCrownRound.get() / 100.0F;
    }

    public static float cloudDomeCurve() {
        return SERVER.cloudDomeCurve.get() / 100.0F;
    }

    public static float anvilAmount() {
        return SERVER.anvilAmount.get() / 100.0F;
    }

    public static float anvilReach() {
        return SERVER.anvilReach.get() / 100.0F;
    }

    public static float anvilWidth() {
        return SERVER.anvilWidth.get() / 100.0F;
    }

    public static float anvilThickness() {
        return SERVER.anvilThickness.get();
    }

    public static float anvilBrightness() {
        return SERVER.anvilBrightness.get() / 100.0F;
    }

    // Percent setting mapped to a 1 - 0.85 * fraction factor.
    public static float anvilSunReach() {
        // 0% gives 1.0, 50% gives 1 - 0.425 = 0.575, and 100% gives 0.15. A higher setting therefore
        // lowers the returned factor.
        return 1.0F - 0.85F * (SERVER.anvilSunReach.get() / 100.0F);
    }

    public static float towerWidth() {
        return SERVER.towerWidth.get() / 100.0F;
    }

    public static float towerBaseHeight() {
        return SERVER.towerBaseHeight.get() / 100.0F;
    }

    public static float cloudSunBrightness() {
        return SERVER.cloudSunBrightness.get() / 100.0F;
    }

    public static float cloudSunWarmth() {
        return SERVER.cloudSunWarmth.get() / 100.0F;
    }

    public static float cloudSunSaturation() {
        return SERVER.cloudSunSaturation.get() / 100.0F;
    }

    public static float cloudSunSize() {
        return SERVER.cloudSunSize.get() / 100.0F;
    }

    public static float cloudExtinction() {
        return SERVER.cloudExtinction.get() / 100.0F;
    }

    public static float cloudMaxStepAlpha() {
        return SERVER.cloudMaxStepAlpha.get() / 100.0F;
    }

    public static float cloudDenoise() {
        return CLIENT.cloudDenoise.get() / 100.0F;
    }

    public static DenoiseMode cloudDenoiseMode() {
        return CLIENT.cloudDenoiseMode.get();
    }

    public static float cloudGuardCeiling() {
        return CLIENT.cloudGuardCeiling.get() / 100.0F;
    }

    // Denoise radius clamped to 1..3 passes.
    public static int cloudDenoisePasses() {
        // For example, a radius of 5 yields 3 passes, and 0 or a negative value yields 1.
        return Math.max(1, Math.min(3, CLIENT.cloudDenoiseRadius.get()));
    }

    public static float cloudTemporal() {
        // A percent scaled to a fraction like the other client settings; 90 becomes 0.9.
        return CLIENT.cloudTemporal.get() / 100.0F;
    }

    /*
     * Exposes the weather settings as static accessors over two holders: SERVER for clouds, wind,
     * storms, tornadoes, debris and warnings, and CLIENT for rendering, lighting, volume, particles
     * and display units. Nothing in the class caches a value, so every call reads the holder again.
     * Most accessors convert stored units into the ones callers use. Whole percentages become
     * fractions by dividing by 100, and seconds become game ticks by multiplying by 20. Miles per hour
     * become metres per second by dividing by 2.23694, or per-tick distances by also dividing by 20. A
     * few accessors clamp or reorder values so callers see consistent ranges.
     */
    //Getters for the cloud denoise and sharpen settings.
    public static float cloudDenoiseTaps() {
        // Maps the radius to a tap count in three steps. A radius of 1 or less, including 0 or
        // negative, gives 8. Exactly 2 gives 16. Anything 3 or above gives 20, so a radius of 5
        // still yields 20 taps.
        int r = CLIENT.cloudDenoiseRadius.get();
        return r <= 1 ? 8f : (r == 2 ? 16f : 20f);
    }
    public static boolean cloudDenoiseFirefly()   { return CLIENT.cloudDenoiseFirefly.get(); }
    public static boolean cloudDenoiseVariance()  { return CLIENT.cloudDenoiseVariance.get(); }
    /**
     * Percent settings are divided by 100f, so a stored 75 returns 0.75. The same holds for every
     * accessor below that divides by 100, and stored values above 100 give factors above 1.
     */
    public static float cloudDenoiseColor()       { return CLIENT.cloudDenoiseColor.get() / 100f; }
    public static float cloudSharpen()            { return CLIENT.cloudSharpen.get() / 100f; }
    public static float cloudDenoiseEdgeHold()    { return CLIENT.cloudDenoiseEdgeHold.get() / 100f; }
    public static float cloudSharpenEdge()        { return CLIENT.cloudSharpenEdge.get() / 100f; }
    public static boolean cloudDenoiseFog()       { return CLIENT.cloudDenoiseFog.get(); }

    public static float ambientCloudBrightness() { return SERVER.ambientCloudBrightness.get() / 100f; }
    public static float rainShaftDensity()       { return SERVER.rainShaftDensity.get() / 100f; }
    public static float rainShaftOpacity()       { return SERVER.rainShaftOpacity.get() / 100f; }
    public static float rainShaftBrightness()    { return SERVER.rainShaftBrightness.get() / 100f; }
    public static float rainShaftBlue()          { return SERVER.rainShaftBlue.get() / 100f; }
    /**
     * Unlike the rain shaft values beside it, this one is returned as stored, with no percent
     * scaling.
     */
    public static float rainFogDrop()            { return SERVER.rainFogDrop.get(); }
    public static float billboardCloudDistance() { return CLIENT.billboardCloudDistance.get(); }
    /**
     * Stored in thousands: a setting of 12 returns a budget of 12000.
     */
    public static int billboardCloudBudget()     { return CLIENT.billboardCloudBudget.get() * 1000; }
    public static float billboardCloudSize()     { return CLIENT.billboardCloudSize.get() / 100f; }
    /**
     * Siren, EAS and thunder volumes are percentages, so 50 returns 0.5.
     */
    public static float sirenVolume()       { return CLIENT.sirenVolume.get() / 100f; }
    public static float easVolume()         { return CLIENT.easVolume.get() / 100f; }
    public static float thunderVolume()     { return CLIENT.thunderVolume.get() / 100f; }
    public static int maxRenderedRadars()     { return CLIENT.maxRenderedRadars.get(); }
    public static int maxRenderedInstruments() { return CLIENT.maxRenderedInstruments.get(); }
    public static boolean blockLightsEnabled()    { return CLIENT.blockLightsEnabled.get(); }
    public static boolean beaconBeamLight()       { return CLIENT.beaconBeamLight.get(); }
    public static float beaconBeamStrength() { return CLIENT.beaconBeamStrength.get() / 100f; }
    /**
     * Beam radius, range and fade are returned unscaled, while strength and saturation are
     * percentages.
     */
    public static float beaconBeamRadius()    { return CLIENT.beaconBeamRadius.get(); }
    public static float beaconBeamRange() { return CLIENT.beaconBeamRange.get(); }
    public static int beaconBeamMax()     { return CLIENT.beaconBeamMax.get(); }
    public static float beaconBeamSaturation()     { return CLIENT.beaconBeamSaturation.get() / 100f; }
    public static float beaconBeamFade()             { return CLIENT.beaconBeamFade.get(); }
    public static int blockLightCount()       { return CLIENT.blockLightCount.get(); }
    public static int blockLightRadius()      { return CLIENT.blockLightRadius.get(); }
    /**
     * The stored value is a Number that floatValue narrows to float. Other floatValue accessors
     * below follow the same pattern.
     */
    public static float blockLightReach() { return CLIENT.blockLightReach.get().floatValue(); }
    public static float blockLightStrength()   { return CLIENT.blockLightStrength.get().floatValue(); }
    public static boolean obstructionLight()        { return CLIENT.obstructionLight.get(); }
    public static float obstructionLightStrength()  { return CLIENT.obstructionLightStrength.get() / 100f; }
    public static float obstructionLightRadius()    { return CLIENT.obstructionLightRadius.get(); }
    public static int obstructionLightRange()       { return CLIENT.obstructionLightRange.get(); }
    public static boolean farLightVolume()          { return CLIENT.farLightVolume.get(); }
    public static int farLightVolumeSize()          { return CLIENT.farLightVolumeSize.get(); }
    /**
     * Tick counts here are returned as stored, with no conversion from seconds.
     */
    public static int farLightVolumeTicks()         { return CLIENT.farLightVolumeTicks.get(); }
    public static int obstructionLightMax()         { return CLIENT.obstructionLightMax.get(); }
    public static float obstructionLightPeriod()    { return CLIENT.obstructionLightPeriod.get(); }
    public static float obstructionLightGlow()      { return CLIENT.obstructionLightGlow.get() / 100f; }
    public static int blockLightScanTicks()   { return CLIENT.blockLightScanTicks.get(); }
    public static int blockLightGridSize()    { return CLIENT.blockLightGridSize.get(); }
    //Accessors for the End planet settings.
    public static boolean endPlanetEnabled()      { return CLIENT.endPlanetEnabled.get(); }
    /**
     * Radius, depth, tilt, azimuth, light angles and quality are returned unscaled. Ring extents,
     * opacity, brightness, band strength, sun brightness, stars, night darkness, sky black and
     * shine are percentages divided by 100.
     */
    public static float endPlanetRadius()         { return CLIENT.endPlanetRadius.get(); }
    public static float endPlanetDepth()          { return CLIENT.endPlanetDepth.get(); }
    public static float endPlanetRingInner()      { return CLIENT.endPlanetRingInner.get() / 100f; }
    public static float endPlanetRingOuter()      { return CLIENT.endPlanetRingOuter.get() / 100f; }
    public static float endPlanetRingTilt()       { return CLIENT.endPlanetRingTilt.get(); }
    public static float endPlanetRingAzimuth()    { return CLIENT.endPlanetRingAzimuth.get(); }
    public static float endPlanetRingOpacity()    { return CLIENT.endPlanetRingOpacity.get() / 100f; }
    public static float endPlanetBrightness()     { return CLIENT.endPlanetBrightness.get() / 100f; }
    public static float endPlanetLightYaw()       { return CLIENT.endPlanetLightYaw.get(); }
    public static float endPlanetLightPitch()     { return CLIENT.endPlanetLightPitch.get(); }
    public static float endPlanetQuality()        { return CLIENT.endPlanetQuality.get(); }
    public static float endPlanetBandStrength()   { return CLIENT.endPlanetBandStrength.get() / 100f; }
    /**
     * Stored in tenths, not percent: a setting of 25 returns 2.5.
     */
    public static float endPlanetSunSize()        { return CLIENT.endPlanetSunSize.get() / 10f; }
    public static float endPlanetSunBrightness()  { return CLIENT.endPlanetSunBrightness.get() / 100f; }
    public static float endPlanetStars()          { return CLIENT.endPlanetStars.get() / 100f; }
    /**
     * Orbit and spin periods stay in minutes as doubles and are not converted to ticks.
     */
    public static double endPlanetOrbitMinutes()  { return CLIENT.endPlanetOrbitMinutes.get(); }
    public static double endPlanetSpinMinutes()   { return CLIENT.endPlanetSpinMinutes.get(); }
    public static float endPlanetNightDarkness()   { return CLIENT.endPlanetNightDarkness.get() / 100f; }
    public static float endPlanetSkyBlack()        { return CLIENT.endPlanetSkyBlack.get() / 100f; }
    public static float endPlanetShine()           { return CLIENT.endPlanetShine.get() / 100f; }

    //The altitude band clouds build in.
    public static int cloudBandBottom() { return SERVER.cloudBandBottom.get(); }
    /**
     * Bottom and top are each returned as stored, independently of each other.
     */
    public static int cloudBandTop() { return SERVER.cloudBandTop.get(); }

    //The baseline cloudiness: the fraction of the sky that is overcast.
    public static float overcast() { return SERVER.overcast.get().floatValue(); }

    //Weather runs only in natural dimensions.
    public static boolean weatherIn(Level level) {
        // A null level yields false rather than an exception, because the null check
        // short-circuits before dimensionType is called. Otherwise the result is the dimension
        // type's natural flag.
        return level != null && level.dimensionType().natural();
    }

    //How fast the weather regime changes.
    public static float weatherRegimeSpeed() { return SERVER.weatherRegimeSpeed.get().floatValue(); }

    //How far the cloud deck height varies.
    public static float deckHeightVariation() { return SERVER.deckHeightVariation.get(); }

    public static boolean disableTornadoes() { return SERVER.disableTornadoes.get(); }
    public static boolean tabletSurvivalSummon() { return SERVER.tabletSurvivalSummon.get(); }

    /**
     * The per-day range is returned as two separate doubles, exactly as stored.
     */
    public static double guaranteedSupercellsPerDayMin() { return SERVER.guaranteedSupercellsPerDayMin.get(); }
    public static double guaranteedSupercellsPerDayMax() { return SERVER.guaranteedSupercellsPerDayMax.get(); }

    /**
     * Converts mph to metres per second by dividing by 2.23694, then to a per-tick distance by
     * dividing by 20 ticks per second. For example, 45 mph becomes about 20.12 m/s and about 1.006
     * per tick.
     */
    public static double tornadoMaxTravelBt() { return SERVER.tornadoMaxTravelMph.get() / 2.23694 / 20.0; }

    /**
     * Seconds may be fractional. Multiplying by 20 and casting to int truncates toward zero, so
     * 2.57 seconds gives 51.4 and becomes 51 ticks.
     */
    public static int supercellFormTicks() { return (int) (SERVER.supercellFormSeconds.get() * 20); }
    public static int tornadoDamageDelayTicks() { return (int) (SERVER.tornadoDamageDelaySeconds.get() * 20); }

    public static int tornadoFormTicks() { return (int) (SERVER.tornadoFormSeconds.get() * 20); }
    /**
     * Min and max are taken across both settings, so a reversed pair is swapped. A minimum of 120
     * s and a maximum of 60 s give 1200 and 2400 ticks, which keeps this result at or below
     * tornadoMaxLifetimeTicks.
     */
    public static int tornadoMinLifetimeTicks() { return (int) (Math.min(SERVER.tornadoMinLifetimeSeconds.get(), SERVER.tornadoMaxLifetimeSeconds.get()) * 20); }
    public static int tornadoMaxLifetimeTicks() { return (int) (Math.max(SERVER.tornadoMinLifetimeSeconds.get(), SERVER.tornadoMaxLifetimeSeconds.get()) * 20); }

    //The ambient wind speed, derived from the configured mph.
    public static double baseWindSpeed() { return SERVER.maxAmbientWindMph.get() / 333.3; }

    //Converts the configured (mph) maximum storm wind into m/s.
    public static double maxStormWindMs()         { return SERVER.maxStormWindMph.get() / 2.23694; }
    /**
     * Returned as a float narrowed from the stored number, with no unit conversion.
     */
    public static float windSpeedVariation()         { return SERVER.windSpeedVariation.get().floatValue(); }
    public static double windDirDriftPerTick()        { return SERVER.windDirDriftPerTick.get(); }
    public static int windDirChangeIntervalTicks() { return SERVER.windDirChangeIntervalTicks.get(); }
    public static double cloudDriftFactor()       { return SERVER.cloudDriftFactor.get(); }
    /**
     * Stored as a percentage and returned as a double fraction: 40 returns 0.4.
     */
    public static double tornadicStormSlowdown() { return SERVER.tornadicStormSlowdown.get() / 100.0; }
    public static double stormTilt()        { return SERVER.stormTilt.get(); }
    /**
     * Stored in degrees and converted to radians, so 90 returns about 1.5708.
     */
    public static double windVeerRad()      { return Math.toRadians(SERVER.windVeer.get()); }
    public static float gustStrength()     { return SERVER.gustStrength.get().floatValue(); }
    /**
     * Uses the same mph-to-metres-per-second conversion as maxStormWindMs, so 10 mph gives about
     * 4.47.
     */
    public static double entityWindPushMs() { return SERVER.entityWindPushMph.get() / 2.23694; }
    /**
     * A threshold of zero or below returns exactly 0, never a negative speed. Positive values
     * convert normally, so 50 mph gives about 22.35 m/s.
     */
    public static double windDamageThresholdMs() { double m = SERVER.windDamageThresholdMph.get(); return m <= 0 ? 0 : m / 2.23694; }
    /**
     * Percentage to a double fraction: 25 returns 0.25.
     */
    public static double ambientWindPushFactor() { return SERVER.ambientWindPushPercent.get() / 100.0; }
    public static int radarWarningUpdateTicks() { return SERVER.radarWarningUpdateTicks.get(); }
    public static int maxTornadoes() { return SERVER.maxTornadoes.get(); }
    public static float hailDamage()    { return SERVER.hailDamage.get().floatValue(); }

    //The client particle budget; the setting is scaled by 16.
    public static int maxClientParticles() { return CLIENT.maxClientParticles.get() * 16; }

    //Settings for debris thrown by tornadoes.
    public static boolean debrisEnabled() { return SERVER.debrisEnabled.get(); }
    /**
     * Returned as a raw integer percentage, not divided by 100.
     */
    public static int debrisPercent()    { return SERVER.debrisPercent.get(); }
    public static int maxDebris()         { return SERVER.maxDebris.get(); }
    public static float debrisSpinSpeed()      { return SERVER.debrisSpinSpeed.get().floatValue(); }
    public static float debrisVelocityNoise() { return SERVER.debrisVelocityNoise.get().floatValue(); }
    public static float debrisFlingSpeed()     { return SERVER.debrisFlingSpeed.get().floatValue(); }
    /**
     * Debris lifetimes are returned as stored, without the min/max swap that the tornado lifetimes
     * use.
     */
    public static int debrisLifetimeMin() { return SERVER.debrisLifetimeMin.get(); }
    public static int debrisLifetimeMax() { return SERVER.debrisLifetimeMax.get(); }

    /**
     * An integer number of seconds times 20 gives ticks exactly, so 30 seconds becomes 600 ticks.
     * The setting is already an int, so no cast is needed.
     */
    public static int tornadoRearmTicks() { return SERVER.tornadoRearmSeconds.get() * 20; }

    public static double squallDaysBetweenMin() { return SERVER.squallDaysBetweenMin.get(); }
    public static double squallDaysBetweenMax() { return SERVER.squallDaysBetweenMax.get(); }
    public static int squallLengthMin()        { return SERVER.squallLengthMin.get(); }
    public static int squallLengthMax()        { return SERVER.squallLengthMax.get(); }
    public static int squallDepthMin()         { return SERVER.squallDepthMin.get(); }
    public static int squallDepthMax()         { return SERVER.squallDepthMax.get(); }
    /**
     * Percent to fraction: a bow of 30 returns 0.3.
     */
    public static float squallBow()          { return SERVER.squallBowPercent.get() / 100f; }
    //Configured mph to blocks per tick, the same conversion as the cyclone speed.
    public static double squallSpeed()         { return SERVER.squallSpeedMph.get() / 2.23694 / 20.0; }
    /**
     * Converts mph to metres per second only, without the per-tick division that squallSpeed
     * applies.
     */
    public static double squallMaxWindMs()     { return SERVER.squallMaxWindMph.get() / 2.23694; }

    public static boolean disableCyclones() { return SERVER.disableCyclones.get(); }
    public static double cycloneDaysBetweenMin() { return SERVER.cycloneDaysBetweenMin.get(); }
    public static double cycloneDaysBetweenMax() { return SERVER.cycloneDaysBetweenMax.get(); }
    public static int cycloneSpawnDistance()   { return SERVER.cycloneSpawnDistance.get(); }
    //Configured mph to blocks per tick.
    public static double cycloneSpeed()        { return SERVER.cycloneSpeedMph.get() / 2.23694 / 20.0; }
    public static int cycloneDiameterMin()    { return SERVER.cycloneDiameterMin.get(); }
    public static int cycloneDiameterMax()    { return SERVER.cycloneDiameterMax.get(); }
    public static int cycloneEyeDiameterMin() { return SERVER.cycloneEyeDiameterMin.get(); }
    public static int cycloneEyeDiameterMax() { return SERVER.cycloneEyeDiameterMax.get(); }
    /**
     * Unlike the other storm wind accessors, this one stays in mph and is not converted to metres
     * per second.
     */
    public static double cycloneMaxWindMph()  { return SERVER.cycloneMaxWindMph.get(); }
    /**
     * Whole seconds times 20 give ticks. The cyclone rearm time below uses the same rule.
     */
    public static int cycloneLifetimeTicks()   { return SERVER.cycloneLifetimeSeconds.get() * 20; }
    public static int cycloneTornadoDropChance() { return SERVER.cycloneTornadoDropChance.get(); }
    public static int cycloneTornadoRearmTicks() { return SERVER.cycloneTornadoRearmSeconds.get() * 20; }
    public static int cycloneWarningGridSize() { return SERVER.cycloneWarningGridSize.get(); }

    public static boolean stormBlockDamage() { return SERVER.stormBlockDamage.get(); }
    public static int stormDamageRadius()   { return SERVER.stormDamageRadius.get(); }
    public static int stormDamageRate()     { return SERVER.stormDamageRate.get(); }
    public static boolean rainMeltsSnow() { return SERVER.rainMeltsSnow.get(); }
    public static int rainMeltRate()   { return SERVER.rainMeltRate.get(); }
    /**
     * Percent to fraction: 60 returns 0.6.
     */
    public static float surfaceStormDensity()   { return SERVER.surfaceStormDensityPercent.get() / 100f; }

    /** Ticks a squall line lives. */
    public static int squallLifetimeTicks() { return SERVER.squallLifetimeSeconds.get() * 20; }
    public static int squallTornadoDropChance() { return SERVER.squallTornadoDropChance.get(); }
    /**
     * Rearm seconds become ticks by multiplying by 20, matching the tornado and cyclone rearm
     * accessors.
     */
    public static int squallTornadoRearmTicks() { return SERVER.squallTornadoRearmSeconds.get() * 20; }
    public static int squallSpawnDistance()    { return SERVER.squallSpawnDistance.get(); }

    public static int supercellSpawnCooldownTicks() { return SERVER.supercellSpawnCooldownSeconds.get() * 20; }

    public static int lightningRange() { return SERVER.lightningRange.get(); }

    // ---------- Weather zoo (server) ----------

    public static float sandstormWindMph() { return SERVER.sandstormWindMph.get().floatValue(); }
    public static float blizzardWindMph()  { return SERVER.blizzardWindMph.get().floatValue(); }
    /**
     * A temperature in degrees Celsius, narrowed to float with no conversion.
     */
    public static float blizzardMaxTempC() { return SERVER.blizzardMaxTempC.get().floatValue(); }
    public static int surfaceLayerRate()  { return SERVER.surfaceLayerRate.get(); }
    public static int surfaceLayerRadius(){ return SERVER.surfaceLayerRadius.get(); }
    public static int maxSurfaceLayers()  { return SERVER.maxSurfaceLayers.get(); }
    /**
     * The rate is a float narrowed from the stored number, while the tumbleweed cap below stays an
     * int.
     */
    public static float tumbleweedRate()   { return SERVER.tumbleweedRate.get().floatValue(); }
    public static int maxTumbleweeds()    { return SERVER.maxTumbleweeds.get(); }

    //Interval between supercell spawn attempts, in ticks.
    public static int supercellSpawnAttemptTicks() { return SERVER.supercellSpawnAttemptSeconds.get() * 20; }

    public static int tornadoSpawnDistance() { return SERVER.tornadoSpawnDistance.get(); }
    public static int tornadoDropChance() { return SERVER.tornadoDropChance.get(); }

    /**
     * Returns the stored enum value directly. The swirl sign below is derived from it.
     */
    public static TornadoRotation tornadoRotation() { return SERVER.tornadoRotation.get(); }

    //The +1/-1 sign for tornado swirl, taken from the configured rotation.
    public static float dominantSwirl() { return tornadoRotation() == TornadoRotation.CLOCKWISE ? 1f : -1f; }

    public static int stormSpawnDistance() { return SERVER.stormSpawnDistance.get(); }

    public static int easConfirmSeconds()     { return SERVER.easConfirmSeconds.get(); }

    public static double sirenRange() { return SERVER.sirenRange.get(); }
    public static float sirenWindThreshold() { return SERVER.sirenWindThreshold.get().floatValue(); }

    public static int radarDefaultRange()      { return SERVER.radarDefaultRange.get(); }
    public static int radarUpdateTicks()       {
        // Converts seconds to ticks with truncation, then enforces a floor of 10 ticks. An
        // interval of 0.2 seconds gives 4 ticks, which is raised to 10, while 3 seconds gives 60.
        return Math.max(10, (int) (SERVER.radarUpdateInterval.get() * 20));
    }

    // ---------- Client-only accessors ----------

    public static SpeedUnit speedUnit() { return CLIENT.speedUnit.get(); }

    /** Formats a wind speed (m/s internally) in the player's preferred unit for display. */
    public static String formatSpeed(float metersPerSecond) {
        // Passes the raw metres-per-second value to the current SpeedUnit's format, so both the
        // unit conversion and the text layout depend on that unit.
        return speedUnit().format(metersPerSecond);
    }

}
