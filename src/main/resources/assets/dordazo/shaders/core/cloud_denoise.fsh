#version 150

// Single-pass edge-aware ring filter over the premultiplied cloud image.
uniform sampler2D CloudColor;
uniform sampler2D CloudDepth;

uniform float Denoise;
uniform float DenoiseTaps;
uniform float Firefly;
uniform float Variance;
uniform float ColorShare;
uniform float EdgeHold;
uniform float FogLayer;

in vec2 texCoord;
out vec4 fragColor;

// Rings at 1, 2 and 3 texels; DenoiseTaps (8, 16 or 20) says how many are used.
const vec2 RING[20] = vec2[20](
    vec2(1, 0), vec2(-1, 0), vec2(0, 1), vec2(0, -1), vec2(1, 1), vec2(-1, 1), vec2(1, -1), vec2(-1, -1),
    vec2(2, 0), vec2(-2, 0), vec2(0, 2), vec2(0, -2), vec2(2, 2), vec2(-2, 2), vec2(2, -2), vec2(-2, -2),
    vec2(3, 0), vec2(-3, 0), vec2(0, 3), vec2(0, -3));

// Window depth turned into a value proportional to distance, so two depths compare by ratio.
float dist(float d) {
    return 1.0 / max(1.0 - d, 1e-6);
}

void main() {
    vec2 texel = 1.0 / vec2(textureSize(CloudColor, 0));
    vec4 c = texture(CloudColor, texCoord);
    float cd = dist(texture(CloudDepth, texCoord).r);

    // Coverage statistics of the first ring, the 3x3 neighbourhood.
    vec4 lo = vec4(1.0), hi = vec4(0.0);
    float sum = c.a, sum2 = c.a * c.a;
    for (int i = 0; i < 8; i++) {
        vec4 s = texture(CloudColor, texCoord + RING[i] * texel);
        lo = min(lo, s); hi = max(hi, s);
        sum += s.a; sum2 += s.a * s.a;
    }
    float mean = sum / 9.0;
    float sd = sqrt(max(sum2 / 9.0 - mean * mean, 0.0));
    // An outlier centre is clamped to the range its eight neighbours span.
    if (Firefly > 0.5) c = clamp(c, lo, hi);
    // The coverage guard follows the measured grain, or a fixed threshold; more strength widens it.
    float sigma = (Variance > 0.5 ? 2.0 * sd + 0.02 : 0.1) * (0.25 + Denoise);

    // The centre counts with weight 1.
    float wsum = 1.0, asum = c.a, cw = c.a;
    vec3 csum = c.rgb;
    for (int i = 0; i < 20; i++) {
        if (float(i) >= DenoiseTaps) break;
        vec2 uv = texCoord + RING[i] * texel;
        vec4 s = texture(CloudColor, uv);
        // Gaussian falloff with distance, times the coverage guard.
        float w = exp(-dot(RING[i], RING[i]) / 4.5) * exp(-abs(s.a - c.a) / sigma);
        // Depth only guards between two covered texels; the fog layer refuses a clip mismatch outright.
        if (s.a > 0.01 && c.a > 0.01) {
            float sd2 = dist(texture(CloudDepth, uv).r);
            float rel = abs(sd2 - cd) / min(sd2, cd);
            w *= FogLayer > 0.5 ? step(rel, 0.1) : exp(-4.0 * rel);
        }
        wsum += w;
        asum += s.a * w;
        // Colour per unit coverage: the premultiplied sum over the coverage sum.
        csum += s.rgb * w;
        cw += s.a * w;
    }
    float a = mix(c.a, asum / wsum, Denoise);
    vec3 own = c.rgb / max(c.a, 1e-4);
    vec3 avg = cw > 1e-4 ? csum / cw : own;
    vec3 col = mix(own, avg, Denoise * ColorShare);
    vec4 outc = vec4(col * a, a);
    // A texel on a real edge keeps some of itself when the rings reach past one texel.
    float edge = clamp(2.0 * (hi.a - lo.a) - (Variance > 0.5 ? 2.0 * sd : 0.2), 0.0, 1.0);
    float hold = DenoiseTaps > 8.5 ? EdgeHold * edge : 0.0;
    fragColor = mix(outc, c, hold);
}
