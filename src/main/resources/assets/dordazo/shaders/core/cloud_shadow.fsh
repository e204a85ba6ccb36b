#version 150

// Cloud shadow on the scene: a grey the multiply blend scales the frame by.
uniform sampler2D SceneDepth;
uniform sampler2D DhDepth;
uniform sampler2D SolidColor;
uniform sampler2D EarlyColor;
uniform sampler2D AmbCov;

uniform mat4 InvViewProj;
uniform vec3 CameraPos;
uniform vec3 CamForward;
uniform vec4 DhDepthParams;
uniform vec3 SunDir;
uniform vec2 CloudBand;
uniform vec4 AmbWin;
uniform vec2 WindScroll;
uniform vec2 SeedOffset;
uniform float ShadowStrength;
uniform float ShadowSoftness;
uniform float ShadowHeight;
uniform float BlockShield;
uniform float EarlyTagOn;
uniform vec4 Cell0;
uniform vec4 Cell1;
uniform vec4 Cell2;
uniform vec4 Cell3;
uniform vec4 Cell4;
uniform vec4 Cell5;
uniform vec4 Cell6;
uniform vec4 Cell7;

in vec2 texCoord;
out vec4 fragColor;

// Block light from the lightmap tag: frame alpha 230..250 of 255 for block light 0..15; untagged is 255.
float blockTag(float a) {
    return a > 251.0 / 255.0 ? 0.0 : clamp((a * 255.0 - 230.0) / 20.0, 0.0, 1.0);
}

// A storm cell (x, z, radius, cover) covers its middle fully and fades over its outer half.
float cell(vec4 c, vec2 p) {
    if (c.z <= 0.0) return 0.0;
    return c.w * (1.0 - smoothstep(0.5 * c.z, c.z, distance(p, c.xy)));
}

void main() {
    vec2 ndc = texCoord * 2.0 - 1.0;
    vec4 far = InvViewProj * vec4(ndc, 1.0, 1.0);
    vec3 dir = normalize(far.xyz / far.w);

    // Camera-relative position of the surface: block depth first, then Distant Horizons; sky stays lit.
    vec3 rel;
    float d = texture(SceneDepth, texCoord).r;
    float dz = texture(DhDepth, texCoord).r;
    if (d < 1.0) {
        vec4 p = InvViewProj * vec4(ndc, d * 2.0 - 1.0, 1.0);
        rel = p.xyz / p.w;
    } else if (DhDepthParams.z > 0.5 && dz < 1.0) {
        float n = DhDepthParams.x, f = DhDepthParams.y;
        float viewZ = 2.0 * n * f / (f + n - (dz * 2.0 - 1.0) * (f - n));
        rel = dir * viewZ / max(dot(dir, CamForward), 1e-3);
    } else {
        fragColor = vec4(1.0);
        return;
    }
    vec3 world = CameraPos + rel;

    // Step toward the sun to the casting plane inside the cloud band.
    float plane = mix(CloudBand.x, CloudBand.y, ShadowHeight);
    if (SunDir.y < 0.02 || world.y >= plane) {
        fragColor = vec4(1.0);
        return;
    }
    vec2 hit = world.xz + SunDir.xz * ((plane - world.y) / SunDir.y);

    // The baked window is in field space: scroll removed, seed offset added.
    vec2 fuv = (hit - WindScroll + SeedOffset - AmbWin.xy) / AmbWin.z;
    float cov = 0.0;
    if (AmbWin.w > 0.5 && all(greaterThanEqual(fuv, vec2(0.0))) && all(lessThanEqual(fuv, vec2(1.0)))) {
        cov = texture(AmbCov, fuv).r;
    }
    cov = max(cov, max(max(cell(Cell0, hit), cell(Cell1, hit)), max(cell(Cell2, hit), cell(Cell3, hit))));
    cov = max(cov, max(max(cell(Cell4, hit), cell(Cell5, hit)), max(cell(Cell6, hit), cell(Cell7, hit))));

    // Softness feathers the thin outskirts; full cover always reaches full strength.
    float amount = pow(clamp(cov, 0.0, 1.0), 1.0 + 2.0 * ShadowSoftness);
    // A sun near the horizon casts a fading shadow.
    amount *= smoothstep(0.02, 0.15, SunDir.y);

    // Block-lit ground is exempt by BlockShield; the early copy holds the tag where later passes drew over it.
    float tag = blockTag(texture(SolidColor, texCoord).a);
    if (EarlyTagOn > 0.5) tag = max(tag, blockTag(texture(EarlyColor, texCoord).a));
    amount *= 1.0 - BlockShield * tag;

    fragColor = vec4(vec3(1.0 - ShadowStrength * amount), 1.0);
}
