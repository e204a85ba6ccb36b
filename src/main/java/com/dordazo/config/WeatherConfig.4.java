/*
 * Defines the server-side settings of the weather system as a NeoForge config spec. The Server
 * constructor walks one ModConfigSpec.Builder through nested sections for sun light, clouds,
 * winds, storms (with three subsections), destruction, reinforcing, world border and radars. Each
 * definition returns a live value handle that is kept in a final field. The push and pop calls set
 * the path each key is written under, so their order decides where a key sits in the config file.
 * List settings check each entry with validator methods referenced from this class, and other code
 * reads the settings only through the stored handles.
 */
package com.dordazo.config;
import java.util.List;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Declared final so it cannot be extended. The settings themselves live in the nested Server type,
 * and the list definitions in Server's constructor point back at this class for their entry
 * validators.
 */
public final class WeatherConfig {

    // -------------------------------------------------------------------- server

    // Server-side settings, grouped into config sections by the constructor.
    public static final class Server {
        // ------------------------------------------------------------ sun light
        public final ModConfigSpec.IntValue cloudSunBrightness;
        /**
         * Percent from 0 to 200 with 100 as the neutral point, so the default leaves the hue alone
         * and the range allows the same distance in either direction.
         */
        public final ModConfigSpec.IntValue cloudSunWarmth;
        /**
         * Percent from 0 to 200: 0 removes the sun's hue from the weather, 100 is the reference
         * and 200 doubles how strongly it shows.
         */
        public final ModConfigSpec.IntValue cloudSunSaturation;
        /**
         * Percent from 20 to 400, so the apparent width of the sun can shrink to a fifth or grow
         * fourfold. It changes how gradually shadow builds through cloud, not how dark a fully
         * buried sample ends up.
         */
        public final ModConfigSpec.IntValue cloudSunSize;
        // ------------------------------------------------------------ clouds
        public final ModConfigSpec.IntValue cloudDensity;
        /**
         * Percent from 0 to 200. One value governs breakup of shallow layers at every height, so
         * lowering it flattens high and mid layers together rather than one at a time.
         */
        public final ModConfigSpec.IntValue granulation;
        /**
         * Percent from 0 to 200. Its spec text limits the banding to layers shallow enough to be
         * granular, which ties its visible effect to the granulation value above.
         */
        public final ModConfigSpec.IntValue undulatus;
        /**
         * Percent from 0 to 200; it acts on deep moist columns, the opposite end from granulation,
         * which acts on shallow ones.
         */
        public final ModConfigSpec.IntValue nimbostratus;
        /**
         * Gate for the two clouds made by terrain. The lenticular, orographic, lenticularRise and
         * orographicHeight values below only have an effect while this is true.
         */
        public final ModConfigSpec.BooleanValue terrainClouds;
        /**
         * Percent from 0 to 250, defaulting to 100, whereas orographic defaults to 120 in the same
         * range.
         */
        public final ModConfigSpec.IntValue lenticular;
        public final ModConfigSpec.IntValue orographic;
        /**
         * Threshold in blocks of upwind rise, from 1 to 120. It is compared against blurred
         * terrain, so it reads lower than real relief would suggest.
         */
        public final ModConfigSpec.IntValue lenticularRise;
        /**
         * Height threshold in blocks, from 0 to 320, also compared against blurred terrain.
         * Lowering it lets caps form on lower ground.
         */
        public final ModConfigSpec.IntValue orographicHeight;
        /**
         * Exponent stored as a percent, so 200 is a power of 2.0 and 100 is a linear fade. The
         * default of 200 is also the top of its range, so the setting can only be lowered.
         */
        public final ModConfigSpec.IntValue cloudCrownRound;
        /**
         * Also an exponent in percent: 20 means a power of 0.2. The default sits at the bottom of
         * its 20 to 150 range, which is the most dome-like setting the spec accepts.
         */
        public final ModConfigSpec.IntValue cloudDomeCurve;
        /**
         * Multiplies everything the weather draws, ambient sky light included. stormBrightness and
         * ambientCloudBrightness below each scale only one kind of cloud.
         */
        public final ModConfigSpec.IntValue cloudExposure;
        /**
         * Applies only to cloud that belongs to a storm cell. The range of 10 to 100 means this
         * can dim a storm but never brighten one past its tuned level.
         */
        public final ModConfigSpec.IntValue stormBrightness;
        /**
         * Applies only to cloud with no cell field, the complement of stormBrightness. Its range
         * reaches 150, and the default of 130 lifts ordinary cloud 30 percent above the tuned
         * level.
         */
        public final ModConfigSpec.IntValue ambientCloudBrightness;
        /**
         * Works as a pair with cloudDensity: lowering this thins each block of cloud optically,
         * and raising density restores solidity.
         */
        public final ModConfigSpec.IntValue cloudExtinction;
        /**
         * A per-sample opacity ceiling in percent. 100 applies no cap, and the floor of 20 means
         * at least five samples are needed to reach full opacity.
         */
        public final ModConfigSpec.IntValue cloudMaxStepAlpha;
        /**
         * Percent from 0 to 200. cloudCoreErosion scales how much of this reaches a cloud's dense
         * middle, so the carving there is the product of the two.
         */
        public final ModConfigSpec.IntValue cloudErosion;
        /**
         * A fraction of cloudErosion rather than an absolute amount. At the defaults, 100 times 45
         * percent gives the core 45; raising cloudErosion to 200 lifts the core to 90 without
         * touching this value.
         */
        public final ModConfigSpec.IntValue cloudCoreErosion;
        /**
         * One dimming factor for funnel, wall cloud and debris cloud together, in percent of
         * normal light. The range of 10 to 100 can only darken.
         */
        public final ModConfigSpec.IntValue tornadoShade;
        /**
         * Wall cloud size in percent. 0 removes it, and the height value below is then applied to
         * nothing.
         */
        public final ModConfigSpec.IntValue tornadoWallCloud;
        /**
         * Scales the wall cloud's drop below the base on top of its size. The default of 50 halves
         * the reference drop.
         */
        public final ModConfigSpec.IntValue tornadoWallCloudHeight;
        /**
         * Percent of a cloud's own height, from 5 to 100. Only 100 carries the hail tint through
         * the whole cloud.
         */
        public final ModConfigSpec.IntValue hailTintTop;
        /**
         * Percent of the radar-requested amount of rain curtain. It sets how much curtain there
         * is; the opacity, brightness and blue values below set how it looks.
         */
        public final ModConfigSpec.IntValue rainShaftDensity;
        /**
         * Low by default (15 in a 5 to 200 range), so a curtain stays mostly see-through. Raising
         * it trades visibility behind the rain for a denser look.
         */
        public final ModConfigSpec.IntValue rainShaftOpacity;
        /**
         * Percent of daylight carried by a rain curtain. The default of 30 is three times the
         * level its spec text gives for the deck's fully shadowed underside.
         */
        public final ModConfigSpec.IntValue rainShaftBrightness;
        /**
         * Percent blend toward the surrounding sky colour, applied to the shaft's share of a
         * sample only, so 0 leaves the curtain neutral grey.
         */
        public final ModConfigSpec.IntValue rainShaftBlue;
        /**
         * Distance in blocks, from 40 to 460; the fog thins out over the lowest third of whatever
         * span is set here.
         */
        public final ModConfigSpec.IntValue rainFogDrop;
        /**
         * Percent from 0 to 150. 0 stops a storm column dead at the cap; anything above spreads it
         * sideways downwind.
         */
        public final ModConfigSpec.IntValue anvilAmount;
        /**
         * Downwind length of the spread in percent of the storm radius. Read it together with
         * anvilWidth, because the pair sets the anvil's aspect ratio.
         */
        public final ModConfigSpec.IntValue anvilReach;
        /**
         * Half-width across the wind in percent of the storm radius. Equal to anvilReach at the
         * defaults, which gives a rounder footprint than a plume.
         */
        public final ModConfigSpec.IntValue anvilWidth;
        /**
         * Controls how far down the column the spread begins, from 60 to 900. The default of 600
         * is the point above which the onset keeps moving down.
         */
        public final ModConfigSpec.IntValue anvilThickness;
        /**
         * Lights the anvil separately from stormBrightness. Its range reaches 150, whereas
         * stormBrightness stops at 100.
         */
        public final ModConfigSpec.IntValue anvilBrightness;
        /**
         * Percent from 0 to 100 that scales only the anvil's contribution to the shadow march. The
         * default sits at the top of the range, so light carries furthest at the shipped setting.
         */
        public final ModConfigSpec.IntValue anvilSunReach;
        /**
         * Scales the buoyant tower footprint only, from 30 to 250 percent; the cell's own
         * footprint for rain, radar and hail keeps its true size.
         */
        public final ModConfigSpec.IntValue towerWidth;
        /**
         * Percent of column height for the wide base, from 10 to 70. Together with anvilThickness
         * it bounds the narrow waist of a storm's silhouette.
         */
        public final ModConfigSpec.IntValue towerBaseHeight;
        // ----------------------------------------------------- block destruction
        public final ModConfigSpec.IntValue blocksPickedPerTick;
        /**
         * Shared budget across all tornadoes, separate from the per-tornado blocksPickedPerTick
         * cap; whichever limit is hit first stops block changes for that tick.
         */
        public final ModConfigSpec.IntValue globalBlocksPerTick;
        /**
         * When true, wind scours grass-type ground cover to plain dirt instead of leaving it.
         */
        public final ModConfigSpec.BooleanValue grassToDirt;
        /**
         * Percent of destroyed blocks that play a break sound; 0 silences destruction.
         */
        public final ModConfigSpec.IntValue blockBreakSoundPercent;
        /**
         * Percent for scoured ground cover. It defaults to 0, so scouring is silent unless raised.
         */
        public final ModConfigSpec.IntValue scourSoundPercent;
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
        public final ModConfigSpec.IntValue tornadoMergeDistance;
        /**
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
        public final ModConfigSpec.BooleanValue respectWorldBorder;
        /**
         * Extra inward clearance in blocks, applied to every border that damage respects.
         */
        public final ModConfigSpec.IntValue borderDamageMargin;
        /**
         * Switches on the manually described border that the shape, centre and radius values below
         * define.
         */
        public final ModConfigSpec.BooleanValue chunkyBorderEnabled;
        /**
         * Enum handle; the config accepts the constant names of BorderShape, and the default is
         * SQUARE.
         */
        public final ModConfigSpec.EnumValue<BorderShape> chunkyBorderShape;
        /**
         * Centre coordinate, bounded to plus or minus 30,000,000, the limit of the vanilla world.
         */
        public final ModConfigSpec.IntValue chunkyBorderCenterX;
        public final ModConfigSpec.IntValue chunkyBorderCenterZ;
        /**
         * Radius on X in blocks, at least 1. Equal X and Z radii give a square or a true circle
         * depending on the shape.
         */
        public final ModConfigSpec.IntValue chunkyBorderRadiusX;
        public final ModConfigSpec.IntValue chunkyBorderRadiusZ;
        /**
         * Radius in blocks, from 10 to 100, for outlining reinforced blocks around a player
         * holding the wrench.
         */
        public final ModConfigSpec.IntValue reinforceHighlightRange;
        /**
         * Extra MPH added to a reinforced block's base resistance from the wind list.
         */
        public final ModConfigSpec.DoubleValue reinforceBonusMph;
        /**
         * Plain ids or #tags that the wrench may not reinforce; everything not listed can be
         * reinforced.
         */
        public final ModConfigSpec.ConfigValue<List<? extends String>> reinforcementBlacklist;
        /**
         * Plain ids or #tags of worldgen blocks that are left alone unless a player placed them;
         * blocks not listed fall back to the wind-threshold rules.
         */
        public final ModConfigSpec.ConfigValue<List<? extends String>> naturalProtectedBlocks;
        // -------------------------------------------------------------------- winds
        public final ModConfigSpec.DoubleValue maxAmbientWindMph;
        /**
         * Ceiling in MPH for non-tornado wind from storms and downbursts. A tornado's vortex is
         * not capped by it.
         */
        public final ModConfigSpec.DoubleValue maxStormWindMph;
        /**
         * Fraction from 0 to 1 of the swing in global wind speed over time.
         */
        public final ModConfigSpec.DoubleValue windSpeedVariation;
        /**
         * Rate per tick at which the heading turns toward its current target.
         */
        public final ModConfigSpec.DoubleValue windDirDriftPerTick;
        /**
         * Average interval in ticks between new heading targets; the value read here is paired
         * with windDirDriftPerTick to set how the wind wanders.
         */
        public final ModConfigSpec.IntValue windDirChangeIntervalTicks;
        /**
         * Fraction from 0 to 1 of wind speed at which clouds drift; 1.0 means full wind speed.
         */
        public final ModConfigSpec.DoubleValue cloudDriftFactor;
        /** Percent of the storm's SPEED it travels while a tornado is down; 100 = unchanged. */
        public final ModConfigSpec.IntValue tornadicStormSlowdown;
        /**
         * Reference tilt in blocks at a typical wind. Its spec text says the live wind speed
         * scales it, so the number is not a cap.
         */
        public final ModConfigSpec.IntValue stormTilt;
        /**
         * Degrees of turn between cloud base and cap, from -180 to 180; the sign picks the
         * direction of the turn.
         */
        public final ModConfigSpec.IntValue windVeer;
        /**
         * Amplitude of rain-driven turbulence. The default of 0.0 means no gusts unless raised.
         */
        public final ModConfigSpec.DoubleValue gustStrength;
        /**
         * Threshold in MPH above which entities start being pushed.
         */
        public final ModConfigSpec.DoubleValue entityWindPushMph;
        /**
         * Threshold in MPH for wind damage to exposed players and mobs; 0 turns wind damage off.
         */
        public final ModConfigSpec.DoubleValue windDamageThresholdMph;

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
}
