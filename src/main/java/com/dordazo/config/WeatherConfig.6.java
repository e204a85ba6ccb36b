/*
 * Exposes the weather settings as static accessors over two holders: SERVER for clouds, wind,
 * storms, tornadoes, debris and warnings, and CLIENT for rendering, lighting, volume, particles
 * and display units. Nothing in the class caches a value, so every call reads the holder again.
 * Most accessors convert stored units into the ones callers use. Whole percentages become
 * fractions by dividing by 100, and seconds become game ticks by multiplying by 20. Miles per hour
 * become metres per second by dividing by 2.23694, or per-tick distances by also dividing by 20. A
 * few accessors clamp or reorder values so callers see consistent ranges.
 */
package com.dordazo.config;

import net.minecraft.world.level.Level;

public final class WeatherConfig {

    /**
     * Source for every SERVER-backed accessor below: the cloud band and overcast, wind, storm and
     * tornado spawning, debris, surface layers, sirens and radar.
     */
    public static final Server SERVER;
    /**
     * Source for every CLIENT-backed accessor below: cloud denoising, billboards, lights, the End
     * planet, volumes, particle budget and the speed unit.
     */
    public static final Client CLIENT;

    //The direction tornadoes spin in.
    public enum TornadoRotation { COUNTERCLOCKWISE, CLOCKWISE }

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
