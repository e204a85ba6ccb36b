package com.dordazo.client.render;

import com.dordazo.config.WeatherConfig;

import net.minecraft.util.Mth;

/** Sun direction and key-light colour, computed from the time of day. */
public final class SunLight {

	private SunLight() {}

	/** Unit vector toward the light (x, y, z); below the horizon the mirrored (moon) direction is used. */
	public static float[] dir(float timeOfDay) {
		// 0 puts the light straight up (cos = 1), 0.25 at the horizon toward −x, and 0.5 straight
		// down before mirroring.
		float ang = timeOfDay * Mth.TWO_PI;
		float sunY = Mth.cos(ang);
		float sunX = -Mth.sin(ang);
		
		// Mirror below the horizon; a fixed z offset keeps it off exact overhead
		float lx = sunY >= 0f ? sunX : -sunX;
		float ly = sunY >= 0f ? sunY : -sunY;
		// Because lz is fixed and non-zero, ln is never zero.
		float lz = 0.18f;
		
		float ln = (float) Math.sqrt(lx * lx + ly * ly + lz * lz);
		return new float[] {lx / ln, ly / ln, lz / ln};
	}

	/** 0..1 golden-ness of the key light: 0 with the sun high (or low at night), 1 at the horizon.*/
	public static float golden(float timeOfDay) {
		float sunY = Mth.cos(timeOfDay * Mth.TWO_PI);
		// Example: |sunY| 0.175 gives 0.5; at 0.35 or above it is 0.
		return Mth.clamp(1f - Math.abs(sunY) / 0.35f, 0f, 1f);
	}

	/** Key-light colour: day or night base blended toward warm gold near the horizon, then
	 *  adjusted by the configured saturation, warmth and brightness.*/
	public static float[] color(float timeOfDay) {
		float sunY = Mth.cos(timeOfDay * Mth.TWO_PI);
		float g = golden(timeOfDay);
		// Near-white by day, cool tone at night, blended toward gold as g rises.
		float baseR = sunY >= 0f ? 1.0f : 0.55f, baseG = sunY >= 0f ? 0.98f : 0.62f, baseB = sunY >= 0f ? 0.92f : 0.85f;
		float r = Mth.lerp(g, baseR, 1.00f);
		float gn = Mth.lerp(g, baseG, 0.52f);
		float b  = Mth.lerp(g, baseB, 0.26f);
		// SATURATION
		float sat = WeatherConfig.cloudSunSaturation();
		// Rec. 601 luma weights. sat 0 gives grey at this luminance and 1 leaves the colour
		// unchanged.
		float lum = r * 0.299f + gn * 0.587f + b * 0.114f;
		r = Mth.lerp(sat, lum, r);
		gn = Mth.lerp(sat, lum, gn);
		b = Mth.lerp(sat, lum, b);
		// WARMTH
		float w = WeatherConfig.cloudSunWarmth();
		// w = 1 is neutral; w = 0 halves red and raises blue by half.
		r *= 0.5f + 0.5f * w;
		b *= 1.5f - 0.5f * w;
		// BRIGHTNESS
		float bright = WeatherConfig.cloudSunBrightness();
		return new float[] {r * bright, gn * bright, b * bright};
	}
}
