package com.dordazo.mixin;

import com.mojang.blaze3d.platform.NativeImage;
import com.dordazo.client.EndDayNight;
import com.dordazo.config.WeatherConfig;

import net.minecraft.client.renderer.LightTexture;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Rewrites the lightmap texture right before the GPU upload.
 *
 * The 16x16 block/sky light grid is darkened by the End night factor (strongest at low block
 * light, with a slight blue/green bias), then lifted toward white by the ambient factor. When
 * cloud shadows are enabled, the alpha channel is replaced by a block-light ramp.
 */
@Mixin(LightTexture.class)
public abstract class LightTextureMixin {

    @Shadow @Final private NativeImage lightPixels;

    /**
     * Injected just before the texture upload so the edited pixels reach the GPU on this update.
     * Edits made after the upload would only show once the lightmap is next uploaded.
     */
    @Inject(method = "updateLightTexture", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/texture/DynamicTexture;upload()V"))
    private void dordazo$endNight(float partialTick, CallbackInfo ci) {
        float f = EndDayNight.get();
        float amb = EndDayNight.ambient();
        // The cloud pass needs both cloud-shadow settings to be active.
        boolean doCloud = WeatherConfig.cloudShadowStrength() > 0f && WeatherConfig.cloudShadowBlockLight() > 0f;
        // Factors at or below 0.002 count as off, so the 256-pixel loop is skipped when neither
        // pass applies.
        boolean doEnd = f > 0.002f || amb > 0.002f;
        if (!doEnd && !doCloud) return;
        // With only the cloud pass active, darkening and lift become no-ops.
        if (!doEnd) { f = 0f; amb = 0f; }
        for (int sky = 0; sky < 16; sky++) {
            for (int block = 0; block < 16; block++) {
                // Darkening falls off quadratically as block light rises.
                float six = 1f - block / 15f;
                // Example: f = 0.5, block = 5 gives six = 2/3 and scale = 1 - 0.5 * 4/9 ≈ 0.78. At
                // block 15 scale is always 1.
                float scale = 1f - f * six * six;
                // x is block light and y is sky light. Red sits in the low byte and blue in bits
                // 16-23.
                int pixel = lightPixels.getPixelRGBA(block, sky);
                int r = pixel & 0xFF;
                int g = (pixel >> 8) & 0xFF;
                int b = (pixel >> 16) & 0xFF;
                // The cloud pass stores a block-light ramp in the alpha channel.
                int alpha = doCloud ? 230 + Math.round(20f * block / 15f) << 24 : pixel & 0xFF000000;
                r = (int) (r * scale);
                // Green and blue keep at least 3% and 12% of their value even when scale is 0,
                // which gives the blue/green bias.
                g = (int) (g * (0.97f * scale + 0.03f));
                b = (int) (b * (0.88f * scale + 0.12f));
                // Example: amb = 0.25, r = 100 gives 100 + 155 * 0.25 = 138.
                r = (int) (r + (255 - r) * amb);
                g = (int) (g + (255 - g) * amb);
                b = (int) (b + (255 - b) * amb);
                // Each channel is capped at 255 so it cannot spill into the next byte when packed.
                lightPixels.setPixelRGBA(block, sky,
                        alpha | (Math.min(b, 255) << 16) | (Math.min(g, 255) << 8) | Math.min(r, 255));
            }
        }
    }

}
