#version 150

// One rung of the edge-aware a-trous ladder over the premultiplied cloud image.
uniform sampler2D CloudColor;
uniform sampler2D CloudDepth;

uniform float Denoise;
uniform float StepSize;
uniform float Firefly;
uniform float Variance;
uniform float ColorShare;
uniform float EdgeHold;
uniform float FogLayer;

in vec2 texCoord;
out vec4 fragColor;

// B3-spline weights; the 5x5 kernel is their outer product.
const float K[5] = float[5](0.0625, 0.25, 0.375, 0.25, 0.0625);

// Window depth turned into a value proportional to distance, so two depths compare by ratio.
float dist(float d) {
    return 1.0 / max(1.0 - d, 1e-6);
}

void main() {
    vec2 texel = 1.0 / vec2(textureSize(CloudColor, 0));
    vec4 c = texture(CloudColor, texCoord);
    float cd = dist(texture(CloudDepth, texCoord).r);

    // Coverage statistics of the 3x3 neighbourhood, one texel apart.
    vec4 lo = vec4(1.0), hi = vec4(0.0);
    float sum = c.a, sum2 = c.a * c.a;
    for (int y = -1; y <= 1; y++) {
        for (int x = -1; x <= 1; x++) {
            if (x == 0 && y == 0) continue;
            vec4 s = texture(CloudColor, texCoord + vec2(x, y) * texel);
            lo = min(lo, s); hi = max(hi, s);
            sum += s.a; sum2 += s.a * s.a;
        }
    }
    float mean = sum / 9.0;
    float sd = sqrt(max(sum2 / 9.0 - mean * mean, 0.0));
    // An outlier centre is clamped to the range its eight neighbours span.
    if (Firefly > 0.5) c = clamp(c, lo, hi);
    // The coverage guard follows the measured grain, or a fixed threshold; more strength widens it.
    float sigma = (Variance > 0.5 ? 2.0 * sd + 0.02 : 0.1) * (0.25 + Denoise);

    float wsum = 0.0, asum = 0.0, cw = 0.0;
    vec3 csum = vec3(0.0);
    for (int j = 0; j < 5; j++) {
        for (int i = 0; i < 5; i++) {
            vec2 uv = texCoord + vec2(i - 2, j - 2) * StepSize * texel;
            vec4 s = (i == 2 && j == 2) ? c : texture(CloudColor, uv);
            float w = K[i] * K[j] * exp(-abs(s.a - c.a) / sigma);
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
    }
    float a = mix(c.a, asum / max(wsum, 1e-6), Denoise);
    vec3 own = c.rgb / max(c.a, 1e-4);
    vec3 avg = cw > 1e-4 ? csum / cw : own;
    vec3 col = mix(own, avg, Denoise * ColorShare);
    vec4 outc = vec4(col * a, a);
    // A texel on a real edge keeps some of itself once the taps reach past one texel.
    float edge = clamp(2.0 * (hi.a - lo.a) - (Variance > 0.5 ? 2.0 * sd : 0.2), 0.0, 1.0);
    float hold = StepSize > 1.5 ? EdgeHold * edge : 0.0;
    fragColor = mix(outc, c, hold);
}
