/*
 * Defines the mod's settings as two NeoForge ModConfigSpec trees, one built from Server and one
 * from Client, both created once in the static initializer when the class first loads. Each spec
 * is paired with a holder object whose fields are the typed value handles, so callers read
 * settings through SERVER or CLIENT. Alongside them sit volatile collections of block and tag
 * overrides and lists, plus concurrent per-block caches, all shared static state. The enums give
 * the fixed choices that the enum-valued settings accept.
 */
package com.dordazo.config;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public final class WeatherConfig {
    /**
     * Built spec for the server holder; it and SERVER come from the same configure call, so every
     * handle in SERVER is a node of this spec.
     */
    public static final ModConfigSpec SPEC;
    public static final Server SERVER;
    /**
     * Client counterpart of SPEC, built by a separate builder so client and server settings form
     * independent trees.
     */
    public static final ModConfigSpec CLIENT_SPEC;
    public static final Client CLIENT;
    /**
     * Overrides are split into a map keyed by block id and a map keyed by tag, each giving a
     * float. Volatile makes a newly assigned map visible to other threads without locking.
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
     */
    private static Set<ResourceLocation> naturalBlocks;
    private static List<TagKey<Block>> naturalTags;
    // Per-block lookup caches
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

    public enum BorderShape {
        SQUARE,
        CIRCLE
    }

    public enum TornadoRotation {
        COUNTERCLOCKWISE,
        CLOCKWISE
    }

    /**
     * Holder for client settings. Each field is a handle into CLIENT_SPEC rather than a value, so
     * reading one goes through get(), and its default and any range come from how the builder
     * defined it. The fields are final, so all of them must be assigned during construction while
     * the builder is still open.
     */
    public static final class Client {
        /**
         * Enum-valued handles such as this one accept only constants of their own enum type.
         */
        public final ModConfigSpec.EnumValue<CloudRenderMode> cloudRenderMode;
        public final ModConfigSpec.IntValue        cloudShadowStrength;
        public final ModConfigSpec.IntValue        cloudShadowSoftness;
        public final ModConfigSpec.IntValue        cloudShadowHeight;
        public final ModConfigSpec.IntValue        cloudShadowBlockLight;
        public final ModConfigSpec.BooleanValue    shaderpackFixes;
        public final ModConfigSpec.IntValue        shaderpackSceneBuffer;
        public final ModConfigSpec.EnumValue<CloudDrawStage> cloudDrawStage;
        public final ModConfigSpec.BooleanValue    distantHorizonsDepth;
        public final ModConfigSpec.EnumValue<CloudDither> cloudDither;
        public final ModConfigSpec.EnumValue<SpeedUnit>   speedUnit;
        public final ModConfigSpec.IntValue        cloudRenderDistance;
        public final ModConfigSpec.IntValue        cloudRayQuality;
        public final ModConfigSpec.IntValue        tornadoDensity;
        public final ModConfigSpec.IntValue        tornadoCoverage;
        public final ModConfigSpec.IntValue        stormTumble;
        public final ModConfigSpec.IntValue        cameraTumble;
        public final ModConfigSpec.IntValue        windLeanDegrees;
        public final ModConfigSpec.IntValue        cameraLean;
        public final ModConfigSpec.IntValue        weatherDebugView;
        /**
         * Unlike most numeric settings here, this one is a DoubleValue, so get() returns a Double
         * rather than an Integer.
         */
        public final ModConfigSpec.DoubleValue     soundSpeedMps;
        public final ModConfigSpec.IntValue        weatherRenderScalePercent;
        public final ModConfigSpec.BooleanValue    weatherFpsFollowsRefreshRate;
        public final ModConfigSpec.IntValue        cloudDenoise;
        public final ModConfigSpec.EnumValue<DenoiseMode>  cloudDenoiseMode;
        public final ModConfigSpec.IntValue        cloudTemporal;
        public final ModConfigSpec.IntValue        cloudDenoiseRadius;
        public final ModConfigSpec.BooleanValue    cloudDenoiseFirefly;
        public final ModConfigSpec.BooleanValue    cloudDenoiseVariance;
        public final ModConfigSpec.IntValue        cloudDenoiseColor;
        public final ModConfigSpec.IntValue        cloudSharpen;
        public final ModConfigSpec.IntValue        cloudDenoiseEdgeHold;
        public final ModConfigSpec.IntValue        cloudSharpenEdge;
        public final ModConfigSpec.BooleanValue    cloudDenoiseFog;
        public final ModConfigSpec.IntValue        cloudGuardCeiling;
        public final ModConfigSpec.BooleanValue    stretchCloudEdge;
        public final ModConfigSpec.IntValue        weatherFrameBudget;
        public final ModConfigSpec.BooleanValue    weatherFitToRefresh;
        public final ModConfigSpec.IntValue        glassTintDistance;
        public final ModConfigSpec.IntValue        weatherMaxFps;
        public final ModConfigSpec.IntValue        billboardCloudDistance;
        public final ModConfigSpec.IntValue        billboardCloudBudget;
        public final ModConfigSpec.IntValue        billboardCloudSize;
        public final ModConfigSpec.IntValue        sirenVolume;
        public final ModConfigSpec.IntValue        easVolume;
        public final ModConfigSpec.IntValue        thunderVolume;
        public final ModConfigSpec.IntValue        maxRenderedRadars;
        public final ModConfigSpec.IntValue        maxRenderedInstruments;
        public final ModConfigSpec.BooleanValue    blockLightsEnabled;
        public final ModConfigSpec.BooleanValue    beaconBeamLight;
        public final ModConfigSpec.IntValue        beaconBeamStrength;
        public final ModConfigSpec.IntValue        beaconBeamRadius;
        public final ModConfigSpec.IntValue        beaconBeamRange;
        public final ModConfigSpec.IntValue        beaconBeamMax;
        public final ModConfigSpec.IntValue        beaconBeamSaturation;
        public final ModConfigSpec.IntValue        beaconBeamFade;
        public final ModConfigSpec.BooleanValue    obstructionLight;
        public final ModConfigSpec.IntValue        obstructionLightStrength;
        public final ModConfigSpec.IntValue        obstructionLightRadius;
        public final ModConfigSpec.IntValue        obstructionLightRange;
        public final ModConfigSpec.BooleanValue    farLightVolume;
        public final ModConfigSpec.IntValue        farLightVolumeSize;
        public final ModConfigSpec.IntValue        farLightVolumeTicks;
        public final ModConfigSpec.IntValue        obstructionLightMax;
        public final ModConfigSpec.IntValue        obstructionLightPeriod;
        public final ModConfigSpec.IntValue        obstructionLightGlow;
        public final ModConfigSpec.IntValue        blockLightCount;
        public final ModConfigSpec.IntValue        blockLightRadius;
        /**
         * Reach and strength are also doubles, while the other block-light settings are whole
         * numbers.
         */
        public final ModConfigSpec.DoubleValue     blockLightReach;
        public final ModConfigSpec.DoubleValue     blockLightStrength;
        public final ModConfigSpec.IntValue        blockLightScanTicks;
        public final ModConfigSpec.IntValue        blockLightGridSize;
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
    }

}
