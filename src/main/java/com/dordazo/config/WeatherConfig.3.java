/*
 * Declares the typed handles through which the weather mod's server-side settings are read. These
 * cover cloud look, wind, tornadoes, debris, squalls, cyclones, storm damage, sirens and radar.
 * Each field of Server is a ModConfigSpec value object rather than a raw number, so callers read
 * the current setting through get() when they use it and see whatever the loaded config holds. The
 * two enums fix the allowed choices for Server's two EnumValue fields. All handles are final, so
 * every Server instance binds each one exactly once when it is built.
 */
package com.dordazo.config;
import java.util.List;
import net.neoforged.neoforge.common.ModConfigSpec;

// Holds the weather mod's configuration: enums for border shape and tornado rotation, plus the nested
// Server class with its config value fields.
public final class WeatherConfig {

	/**
	 * Supplies the choices for chunkyBorderShape. The config entry refers to a constant by its
	 * name, so renaming SQUARE or CIRCLE changes which values existing config files accept.
	 * Reordering the constants also changes their ordinal() values.
	 */
	public enum BorderShape { SQUARE, CIRCLE }

	/** Direction a tornado's funnel rotates. */
	public enum TornadoRotation { COUNTERCLOCKWISE, CLOCKWISE }

	/**
	 * Static, so it needs no WeatherConfig instance, and final, so it cannot be subclassed. Every
	 * field below is a blank final, so the language requires each constructor of Server to assign
	 * every one exactly once and rejects any path that leaves one unset.
	 */
	public static final class Server {

		// Cloud appearance.
		public final ModConfigSpec.IntValue cloudSunBrightness;   // brightness of clouds toward the sun
		/**
		 * The cloud appearance settings are all IntValue handles, so they hold whole numbers only,
		 * and get() yields an Integer.
		 */
		public final ModConfigSpec.IntValue cloudSunWarmth;       // warmth of sunlit cloud colour
		public final ModConfigSpec.IntValue cloudSunSaturation;   // saturation of the sun glow on clouds
		public final ModConfigSpec.IntValue cloudSunSize;         // size of the sun glow on clouds
		public final ModConfigSpec.IntValue cloudDensity;         // cloud thickness/coverage
		public final ModConfigSpec.IntValue granulation;          // cloud texture granulation
		// Weather character.
		public final ModConfigSpec.IntValue undulatus;            // amount of undulatus (wavy-base) clouds
		public final ModConfigSpec.IntValue nimbostratus;         // amount of low nimbostratus decks
		/**
		 * A BooleanValue switch, unlike the neighbouring IntValue amounts, so it has no
		 * intermediate strength.
		 */
		public final ModConfigSpec.BooleanValue terrainClouds;    // terrain shapes cloud density
		public final ModConfigSpec.IntValue lenticular;           // amount of lenticular (lee-wave) clouds
		public final ModConfigSpec.IntValue orographic;           // amount of orographic lift clouds
		public final ModConfigSpec.IntValue lenticularRise;       // how far lenticular clouds rise with terrain
		public final ModConfigSpec.IntValue orographicHeight;     // how high orographic clouds lift over terrain
		// Cloud deck shaping.
		public final ModConfigSpec.IntValue cloudCrownRound;      // roundness of storm cloud crowns
		public final ModConfigSpec.IntValue cloudDomeCurve;       // curvature of the cloud deck toward the horizon
		public final ModConfigSpec.IntValue cloudExposure;        // cloud lighting exposure
		public final ModConfigSpec.IntValue stormBrightness;      // brightness of storm clouds
		public final ModConfigSpec.IntValue ambientCloudBrightness; // brightness of clouds lit by ambient sky light
		public final ModConfigSpec.IntValue cloudExtinction;      // light extinction through clouds
		public final ModConfigSpec.IntValue cloudMaxStepAlpha;    // cap on per-sample cloud opacity
		public final ModConfigSpec.IntValue cloudErosion;         // erosion of cloud edges
		public final ModConfigSpec.IntValue cloudCoreErosion;     // erosion of cloud interiors
		public final ModConfigSpec.IntValue tornadoShade;         // shading of the tornado funnel
		public final ModConfigSpec.IntValue tornadoWallCloud;     // wall-cloud amount at the funnel top
		public final ModConfigSpec.IntValue tornadoWallCloudHeight; // wall-cloud height
		public final ModConfigSpec.IntValue hailTintTop;          // tint of hail storm tops
		public final ModConfigSpec.IntValue rainShaftDensity;     // rain shaft density
		public final ModConfigSpec.IntValue rainShaftOpacity;     // rain shaft opacity
		public final ModConfigSpec.IntValue rainShaftBrightness;  // rain shaft brightness
		public final ModConfigSpec.IntValue rainShaftBlue;        // blue tint of rain shafts
		public final ModConfigSpec.IntValue rainFogDrop;          // how much rain reduces fog
		public final ModConfigSpec.IntValue anvilAmount;          // share of storms with an anvil
		public final ModConfigSpec.IntValue anvilReach;           // how far anvils reach
		public final ModConfigSpec.IntValue anvilWidth;           // anvil width
		public final ModConfigSpec.IntValue anvilThickness;       // anvil thickness
		public final ModConfigSpec.IntValue anvilBrightness;      // anvil brightness
		public final ModConfigSpec.IntValue anvilSunReach;        // sunlit reach of anvils
		public final ModConfigSpec.IntValue towerWidth;           // width of storm towers
		public final ModConfigSpec.IntValue towerBaseHeight;      // base height of storm towers
		/**
		 * blocksPickedPerTick and globalBlocksPerTick are separate entries. Nothing in these
		 * declarations makes one bound the other, so any relation between them is up to the code
		 * that reads both.
		 */
		public final ModConfigSpec.IntValue blocksPickedPerTick;
		public final ModConfigSpec.IntValue globalBlocksPerTick;  // server-wide cap on blocks picked per tick
		public final ModConfigSpec.BooleanValue grassToDirt;     // scoured grass turns to dirt
		public final ModConfigSpec.IntValue blockBreakSoundPercent; // chance of a sound on block break, in percent
		public final ModConfigSpec.IntValue scourSoundPercent;      // chance of a sound on scouring, in percent
		public final ModConfigSpec.IntValue scourPerTick;
		public final ModConfigSpec.IntValue tornadoDamageRange;
		public final ModConfigSpec.IntValue tornadoMergeDistance; // distance within which tornadoes merge
		/**
		 * windOverrides, noDebrisBlocks and the two reinforcement lists below are List<? extends
		 * String> handles. get() returns the configured strings, and the wildcard type lets
		 * callers read elements but not add them through this type.
		 */
		public final ModConfigSpec.ConfigValue<List<? extends String>> windOverrides;
		public final ModConfigSpec.ConfigValue<List<? extends String>> noDebrisBlocks;
		public final ModConfigSpec.BooleanValue respectWorldBorder; // respect the world border
		/**
		 * An IntValue, so per its comment the margin past the border moves in whole blocks. It is
		 * separate from the respectWorldBorder switch above.
		 */
		public final ModConfigSpec.IntValue borderDamageMargin; // blocks past the border before damage starts
		// In-game Chunky border.
		public final ModConfigSpec.BooleanValue chunkyBorderEnabled;
		/**
		 * Typed over BorderShape, so only SQUARE or CIRCLE can be chosen, and get() returns the
		 * constant itself.
		 */
		public final ModConfigSpec.EnumValue<BorderShape> chunkyBorderShape;
		/**
		 * Four blank-final IntValue fields in one declaration. Each is still its own config entry
		 * and must be assigned separately. The X and Z radii are independent entries, so they may
		 * differ, for example radiusX 500 with radiusZ 250.
		 */
		public final ModConfigSpec.IntValue chunkyBorderCenterX, chunkyBorderCenterZ, chunkyBorderRadiusX, chunkyBorderRadiusZ;
		// Wind damage & reinforced blocks.
		public final ModConfigSpec.IntValue reinforceHighlightRange; // range for highlighting reinforced blocks
		/**
		 * A DoubleValue, so unlike the IntValue range above it, this bonus may be fractional.
		 */
		public final ModConfigSpec.DoubleValue reinforceBonusMph;    // wind speed bonus for reinforced blocks
		public final ModConfigSpec.ConfigValue<List<? extends String>> reinforcementBlacklist; // blocks that can't be reinforced
		public final ModConfigSpec.ConfigValue<List<? extends String>> naturalProtectedBlocks; // natural blocks treated as protected
		public final ModConfigSpec.DoubleValue maxAmbientWindMph;    // ambient (non-storm) wind speed cap
		public final ModConfigSpec.DoubleValue maxStormWindMph;      // storm wind speed cap
		public final ModConfigSpec.DoubleValue windSpeedVariation;    // strength of wind speed variation
		public final ModConfigSpec.DoubleValue windDirDriftPerTick;   // wind direction drift per tick
		/**
		 * The interval is a whole number of ticks, while the drift per tick just above it is a
		 * double; they are two independent entries.
		 */
		public final ModConfigSpec.IntValue windDirChangeIntervalTicks; // ticks between wind direction changes
		public final ModConfigSpec.DoubleValue cloudDriftFactor;      // cloud drift relative to wind
		public final ModConfigSpec.IntValue tornadicStormSlowdown;     // slowdown of tornadic storms
		public final ModConfigSpec.IntValue stormTilt;                 // storm tilt with the wind
		public final ModConfigSpec.IntValue windVeer;                   // wind veer
		public final ModConfigSpec.DoubleValue gustStrength;
		public final ModConfigSpec.DoubleValue entityWindPushMph;    // wind speed used to push entities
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
	}
}
