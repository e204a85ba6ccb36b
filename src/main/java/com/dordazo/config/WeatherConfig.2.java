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
package com.dordazo.config;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Final and used here as the enclosing type for Client; it declares no state of its own. Every
 * setting value lives in a ModConfigSpec handle that Client owns.
 */
public final class WeatherConfig {

    /** Client-side values: how DordaZo draws and behaves. */
    public static final class Client {
        /**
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
        public final ModConfigSpec.IntValue cloudShadowStrength, cloudShadowSoftness, cloudShadowHeight,
                            cloudShadowBlockLight;
        /**
         * Defined inside the shaderpack section with a default of false. A fresh file therefore
         * starts with the shaderpack workarounds switched off until a user turns them on.
         */
        public final ModConfigSpec.BooleanValue shaderpackFixes;
        /**
         * Accepts -1 to 15. The extra value below zero is the detect setting, and 0-15 map
         * one-to-one onto the sixteen buffer numbers the help names. Readers must treat -1 as
         * "detect", never as a buffer index.
         */
        public final ModConfigSpec.IntValue shaderpackSceneBuffer;
        /**
         * Enum whose default is AFTER_PARTICLES. The help lists the stages in frame order, so the
         * constant order in CloudDrawStage is what a user steps through when sweeping this value.
         */
        public final ModConfigSpec.EnumValue<CloudDrawStage> cloudDrawStage;
        /**
         * The only key in the distant_horizons section. It is a plain boolean with a default of
         * true.
         */
        public final ModConfigSpec.BooleanValue distantHorizonsDepth;
        /**
         * Dither choice defined in the denoising section. Its default, BLUE, pairs with
         * cloudTemporal's default of 0, which is the combination the help recommends for a still
         * pattern.
         */
        public final ModConfigSpec.EnumValue<CloudDither> cloudDither;
        /**
         * Denoise strength in percent, 0-100. It is separate from the radius, mode and colour keys
         * below, and every one of those is checked only against its own bounds.
         */
        public final ModConfigSpec.IntValue cloudDenoise;
        /**
         * Kernel choice. It changes what cloudDenoiseRadius means, since the stored radius number
         * counts texels for RING and passes for ATROUS.
         */
        public final ModConfigSpec.EnumValue<DenoiseMode> cloudDenoiseMode;
        /**
         * Declared together but ranged differently: cloudTemporal accepts 0-90 and
         * cloudDenoiseRadius accepts 1-3. Neither can be zeroed through the other.
         */
        public final ModConfigSpec.IntValue cloudTemporal, cloudDenoiseRadius;
        /**
         * Two first-pass refinements, both defaulting to true. By the help's tap counts, each adds
         * 8 taps, so the pair costs 16 extra taps on the first pass.
         */
        public final ModConfigSpec.BooleanValue cloudDenoiseFirefly, cloudDenoiseVariance;
        /**
         * A ratio of the coverage filter's strength rather than an absolute strength. It scales
         * whatever cloudDenoise is set to.
         */
        public final ModConfigSpec.IntValue cloudDenoiseColor;
        /**
         * Sharpen strength, edge hold and sharpen edge override, all percentages from 0 to 100.
         * cloudSharpenEdge only has an effect while cloudSharpen is nonzero.
         */
        public final ModConfigSpec.IntValue cloudSharpen, cloudDenoiseEdgeHold, cloudSharpenEdge;
        /**
         * Extends the denoise passes to the in-front-of-terrain layer. Per its help, this costs a
         * second pair of buffers at the render scale.
         */
        public final ModConfigSpec.BooleanValue cloudDenoiseFog;
        /**
         * Display unit for wind speeds, defined in the universal section with MPH as the default.
         */
        public final ModConfigSpec.EnumValue<SpeedUnit> speedUnit;
        /**
         * The only key defined directly in raymarching rather than in one of its subsections.
         */
        public final ModConfigSpec.IntValue cloudRenderDistance;
        /**
         * Step quality for the march, in the range 5-50. It sits in the performance section, not
         * in denoising.
         */
        public final ModConfigSpec.IntValue cloudRayQuality;
        /**
         * Funnel density in the range 0-200. Like tornadoCoverage, it is defined under
         * raymarching.performance.advanced.
         */
        public final ModConfigSpec.IntValue tornadoDensity;
        /**
         * Funnel coverage credit in the range 0-200, where 100 is the even-credit point.
         */
        public final ModConfigSpec.IntValue tornadoCoverage;
        /**
         * Four values with different units and ranges: stormTumble is a percentage up to 200,
         * cameraTumble a percentage up to 100, windLeanDegrees is in degrees up to 40, and
         * cameraLean is a percentage of the body's lean.
         */
        public final ModConfigSpec.IntValue stormTumble, cameraTumble, windLeanDegrees, cameraLean;
        /**
         * Defined last, after every section is closed. It therefore sits at the builder's starting
         * level beside cloudRenderMode.
         */
        public final ModConfigSpec.IntValue weatherDebugView;
        /**
         * One of only three double-valued settings. The whole range of 20-20000 is in metres per
         * second.
         */
        public final ModConfigSpec.DoubleValue soundSpeedMps;
        /**
         * Render scale in percent, 25-200. weatherFitToRefresh treats this value as its ceiling.
         */
        public final ModConfigSpec.IntValue weatherRenderScalePercent;
        /**
         * Selects between following the measured frame rate and using weatherMaxFps. Both keys
         * stay stored whichever one is in force.
         */
        public final ModConfigSpec.BooleanValue weatherFpsFollowsRefreshRate;
        /**
         * Budget percentage, stored under the key weatherFrameBudgetPercent rather than under the
         * field's own name.
         */
        public final ModConfigSpec.IntValue weatherFrameBudget;
        /**
         * Lets resolution share the shortfall with the re-render rate. Its 25% floor matches the
         * lower bound of weatherRenderScalePercent.
         */
        public final ModConfigSpec.BooleanValue weatherFitToRefresh;
        /**
         * Tint fade distance in blocks, 0-512, where 0 switches the tint off.
         */
        public final ModConfigSpec.IntValue glassTintDistance;
        /**
         * Edge smear switch. It is designed to work together with cloudGuardCeiling rather than as
         * a replacement for it.
         */
        public final ModConfigSpec.BooleanValue stretchCloudEdge;
        /**
         * Guard band width as a percentage of the screen's own span, 100-300.
         */
        public final ModConfigSpec.IntValue cloudGuardCeiling;
        /**
         * Manual re-render cap, 0-240. Here 0 means uncapped, not stopped.
         */
        public final ModConfigSpec.IntValue weatherMaxFps;
        /**
         * Billboard draw distance. It is a separate key from cloudRenderDistance, so tuning one
         * engine leaves the other untouched.
         */
        public final ModConfigSpec.IntValue billboardCloudDistance;
        /**
         * Stored in thousands: a stored 12 stands for 12000 puffs, so a reader must multiply by
         * 1000.
         */
        public final ModConfigSpec.IntValue billboardCloudBudget;
        /**
         * Puff size as a percentage of normal, 40-200.
         */
        public final ModConfigSpec.IntValue billboardCloudSize;
        /**
         * Siren loudness percentage, 0-250, defined in the audio section alongside easVolume and
         * thunderVolume.
         */
        public final ModConfigSpec.IntValue sirenVolume;
        /**
         * EAS radio loudness percentage, 0-250. The same range is used for the siren and thunder
         * keys.
         */
        public final ModConfigSpec.IntValue easVolume;
        /**
         * Thunder loudness percentage, 0-250. It multiplies on top of the distance falloff.
         */
        public final ModConfigSpec.IntValue thunderVolume;
        /**
         * Draw cap for radar panels. It cannot go below 1.
         */
        public final ModConfigSpec.IntValue maxRenderedRadars;
        /**
         * Animation cap for instruments, also at least 1. The cap applies to anemometers and
         * weather vanes separately, so the allowed total is twice the stored number.
         */
        public final ModConfigSpec.IntValue maxRenderedInstruments;
        /**
         * The one lighting master switch that defaults to false. Block lights stay off in a fresh
         * file while beacon and obstruction lights start on.
         */
        public final ModConfigSpec.BooleanValue blockLightsEnabled;
        /**
         * Beam lighting master switch, default true. The other beacon keys are still stored and
         * range-checked while it is off.
         */
        public final ModConfigSpec.BooleanValue beaconBeamLight;
        /**
         * Six beacon values: strength, radius, search range, count cap, saturation and fade. Each
         * has its own unit and range.
         */
        public final ModConfigSpec.IntValue beaconBeamStrength, beaconBeamRadius, beaconBeamRange,
                            beaconBeamMax, beaconBeamSaturation, beaconBeamFade;
        /**
         * Master switch for obstruction lights, default true.
         */
        public final ModConfigSpec.BooleanValue obstructionLight;
        /**
         * Obstruction glow strength as a percentage, plus radius and search range in blocks.
         */
        public final ModConfigSpec.IntValue obstructionLightStrength, obstructionLightRadius, obstructionLightRange;
        /**
         * Shared coarse volume for sources past the exact slots. The help gives those slots as 4
         * obstruction lights and 16 beacons.
         */
        public final ModConfigSpec.BooleanValue farLightVolume;
        /**
         * Volume resolution in cells per axis, and its rebuild interval in ticks.
         */
        public final ModConfigSpec.IntValue farLightVolumeSize, farLightVolumeTicks;
        /**
         * Obstruction count cap, pulse period in ticks, and the block-face glow percentage.
         */
        public final ModConfigSpec.IntValue obstructionLightMax, obstructionLightPeriod, obstructionLightGlow;
        /**
         * Block light cap, search radius, rescan interval and grid resolution, all integers.
         */
        public final ModConfigSpec.IntValue blockLightCount, blockLightRadius, blockLightScanTicks,
                            blockLightGridSize;
        /**
         * The two doubles in the block light section: glow reach in blocks and an overall strength
         * multiplier.
         */
        public final ModConfigSpec.DoubleValue blockLightReach, blockLightStrength;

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
}
