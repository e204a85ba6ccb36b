#version 150

// Contrast-adaptive unsharp mask over the premultiplied cloud image.
uniform sampler2D CloudColor;
uniform sampler2D CloudDepth;

uniform float Sharpen;
uniform float SharpenEdge;

in vec2 texCoord;
out vec4 fragColor;

// Window depth turned into a value proportional to distance, so two depths compare by ratio.
float dist(float d) {
    return 1.0 / max(1.0 - d, 1e-6);
}

void main() {
    vec2 texel = 1.0 / vec2(textureSize(CloudColor, 0));
    vec4 c = texture(CloudColor, texCoord);
    float cd = dist(texture(CloudDepth, texCoord).r);
    vec4 blur = vec4(0.0);
    float lo = c.a, hi = c.a;
    for (int y = -1; y <= 1; y++) {
        for (int x = -1; x <= 1; x++) {
            if (x == 0 && y == 0) continue;
            vec2 uv = texCoord + vec2(x, y) * texel;
            vec4 s = texture(CloudColor, uv);
            // A covered tap at a different depth belongs to another cloud and is replaced by the centre.
            if (s.a > 0.01 && c.a > 0.01) {
                float sd = dist(texture(CloudDepth, uv).r);
                if (abs(sd - cd) / min(sd, cd) > 0.25) s = c;
            }
            blur += s;
            lo = min(lo, s.a); hi = max(hi, s.a);
        }
    }
    blur /= 8.0;
    // Headroom before the coverage clips at 0 or 1; the spread of coverage can override it.
    float room = sqrt(clamp(min(lo, 1.0 - hi) / max(hi, 1e-3), 0.0, 1.0));
    float k = Sharpen * max(room, SharpenEdge * (hi - lo));
    vec4 s = c + k * (c - blur);
    s.a = clamp(s.a, 0.0, 1.0);
    // Premultiplied colour may not exceed its coverage.
    s.rgb = clamp(s.rgb, vec3(0.0), vec3(s.a));
    fragColor = s;
}
