/*
 * Holds the mod's server and client settings and turns them into the units and ranges the rest of
 * the mod reads. Most accessors read one value from SERVER or CLIENT on every call, often dividing
 * a percent by 100 or converting mph to m/s. rebuild parses the block-list settings into id sets
 * and tag lists, and publishes them through volatile fields. The block queries then answer per
 * Block from those lists and memoise the result in concurrent maps. Any change to the lists must
 * go through rebuild, which clears those caches as its last step.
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class WeatherConfig {

  /**
   * Server-side settings, read live by the accessors below. Only the block lists parsed by rebuild
   * are copied out of it.
   */
  public static final Server SERVER;

  /**
   * Client-side settings, read live on every accessor call.
   */
  public static final Client CLIENT;

  /**
   * OFF is the only value that makes passiveClouds return false.
   */
  public enum CloudRenderMode {
    RAYMARCHED, BILLBOARD, OFF
  }

  public enum CloudDrawStage {
    AFTER_TRANSLUCENT_BLOCKS, AFTER_TRIPWIRE_BLOCKS, AFTER_PARTICLES, AFTER_WEATHER, AFTER_LEVEL
  }

  public enum DenoiseMode {
    RING, ATROUS
  }

  public enum CloudDither {
    NONE, ORDERED, INTERLEAVED_GRADIENT, WHITE_NOISE, ANIMATED, ANIMATED_WHITE,
    ANIMATED_R2, ANIMATED_TRIANGULAR, ANIMATED_DRIFT, ANIMATED_GOLDEN,
    ANIMATED_R2_TRIANGULAR, ANIMATED_HASH, ANIMATED_BLUE,
    BLUE, R2, TRIANGULAR, ORDERED_TRIANGULAR, BLUE_TRIANGULAR
  }

  public enum BorderShape {
    SQUARE, CIRCLE
  }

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
   * These collections are always replaced whole by rebuild and never changed after assignment. A
   * reader therefore sees either the old complete collection or the new one, never a half-filled
   * one.
   */
  private static volatile Map<ResourceLocation, Float> blockOverrides;
  private static volatile Map<TagKey<Block>, Float> tagOverrides;
  private static volatile Set<ResourceLocation> blacklistBlocks;
  private static volatile List<TagKey<Block>> blacklistTags;
  private static volatile Set<ResourceLocation> noDebrisBlockSet;
  private static volatile List<TagKey<Block>> noDebrisTags;

  /**
   * A null value means rebuild has not run yet; isNaturalProtected uses that as its trigger for a
   * lazy build.
   */
  private static Set<ResourceLocation> naturalBlocks;
  private static List<TagKey<Block>> naturalTags;

  /**
   * Keyed by Block, not BlockState, so every state of a block shares one answer. Tag results are
   * fixed at first lookup; if tag contents change, the entries stay stale until
   * invalidateBlockCaches runs.
   */
  private static final ConcurrentHashMap<Block, Float> windThresholdByBlock;
  private static final ConcurrentHashMap<Block, Boolean> naturalByBlock;
  private static final ConcurrentHashMap<Block, Boolean> noDebrisByBlock;
  private static final ConcurrentHashMap<Block, Boolean> blacklistByBlock;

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
    blockOverrides = blocks;
    tagOverrides = tags;

    Set<ResourceLocation> blBlocks = new HashSet<>();
    List<TagKey<Block>> blTags = new ArrayList<>();
    parseBlockList(SERVER.reinforcementBlacklist.get(), blBlocks, blTags);
    blacklistBlocks = blBlocks;
    blacklistTags = blTags;

    Set<ResourceLocation> npBlocks = new HashSet<>();
    List<TagKey<Block>> npTags = new ArrayList<>();
    parseBlockList(SERVER.naturalProtectedBlocks.get(), npBlocks, npTags);
    naturalBlocks = npBlocks;
    naturalTags = npTags;

    Set<ResourceLocation> ndBlocks = new HashSet<>();
    List<TagKey<Block>> ndTags = new ArrayList<>();
    parseBlockList(SERVER.noDebrisBlocks.get(), ndBlocks, ndTags);
    noDebrisBlockSet = ndBlocks;
    noDebrisTags = ndTags;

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

}
