#version 150

// Lays the cached cloud image over the scene with straight alpha, reprojected into this frame.
uniform sampler2D CloudColor;
uniform sampler2D CloudRaw;
uniform sampler2D CloudDepth;
uniform sampler2D FogColor;
uniform sampler2D SceneDepth;
uniform sampler2D DhDepth;
uniform sampler2D GlassDepth;
uniform sampler2D FrameColor;
uniform sampler2D SkyColor;

uniform mat4 InvViewProj;
uniform mat4 ViewProj;
uniform mat4 CachedViewProj;
uniform vec2 Guard;
uniform vec2 GuardShift;
uniform float EdgeStretch;
uniform float CylMode;
uniform vec2 CylCenter;
uniform vec2 CylHalf;
uniform vec4 CylScreen;
uniform float SplitLayers;
uniform float MarchDist;
uniform vec4 DhDepthParams;
uniform vec3 CamForward;
uniform float GlassOpacity;
uniform float PaneMaxDist;
uniform vec3 SkyTint;
uniform float DebugView;

in vec2 texCoord;
out vec4 fragColor;

const float PI = 3.14159265;
const float NONE = 1e30;

// Camera-relative position of this pixel at window depth d.
vec3 unproject(vec2 ndc, float d) {
    vec4 p = InvViewProj * vec4(ndc, d * 2.0 - 1.0, 1.0);
    return p.xyz / p.w;
}

void main() {
    vec2 ndc = texCoord * 2.0 - 1.0;
    vec3 dir = normalize(unproject(ndc, 1.0));

    // Where this ray lies in the cached image: the cylinder of azimuth/elevation, or the cached projection.
    vec2 cuv;
    vec4 cp = CachedViewProj * vec4(dir, 0.0);
    if (CylMode > 0.5) {
        float az = atan(-dir.x, dir.z) - CylCenter.x;
        az -= 2.0 * PI * floor((az + PI) / (2.0 * PI));
        float el = asin(clamp(dir.y, -1.0, 1.0));
        cuv = vec2(az / (2.0 * CylHalf.x), (el - CylCenter.y) / (2.0 * CylHalf.y)) + 0.5;
    } else {
        cuv = cp.w > 1e-4 ? cp.xy / cp.w * 0.5 + 0.5 : vec2(-1.0);
    }
    bool outside = any(lessThan(cuv, vec2(0.0))) || any(greaterThan(cuv, vec2(1.0)));

    // Distance to the scene along the ray: the block depth, then Distant Horizons, else open sky.
    float sceneZ = texture(SceneDepth, texCoord).r;
    float sceneDist = NONE;
    if (sceneZ < 1.0) {
        sceneDist = length(unproject(ndc, sceneZ));
    } else if (DhDepthParams.z > 0.5) {
        float dz = texture(DhDepth, texCoord).r;
        if (dz < 1.0) {
            float n = DhDepthParams.x, f = DhDepthParams.y;
            float viewZ = 2.0 * n * f / (f + n - (dz * 2.0 - 1.0) * (f - n));
            sceneDist = viewZ / max(dot(dir, CamForward), 1e-3);
        }
    }
    bool solid = sceneDist < NONE;

    // Past the edge of the cached image the outermost cloud is smeared outward, over open sky only.
    bool drop = outside && (EdgeStretch < 0.5 || solid);
    cuv = clamp(cuv, vec2(0.0), vec2(1.0));

    // Distance of the cloud along the ray, solved from the cached depth; the depth rows of the
    // guarded and plain projections are the same, so this holds in both mappings.
    float cd = texture(CloudDepth, cuv).r;
    float cloudDist = NONE;
    if (cd < 1.0 && cp.w > 1e-4) cloudDist = CachedViewProj[3][2] / ((cd * 2.0 - 1.0) * cp.w - cp.z);

    // Over terrain the fog layer, which the march stopped at the terrain; elsewhere the sky layer, depth-tested.
    vec4 c;
    if (SplitLayers > 0.5 && solid) {
        c = texture(FogColor, cuv);
    } else {
        c = texture(CloudColor, cuv);
        if (cloudDist > sceneDist) c = vec4(0.0);
    }

    float glassZ = texture(GlassDepth, texCoord).r;
    if ((DebugView > 17.5 && DebugView < 21.5) || (DebugView > 22.5 && DebugView < 23.5)) {
        // 18 raw sky layer, 19 filtered sky layer, 20 fog layer, 21 cloud distance, 23 guard band.
        vec3 dbg;
        if (DebugView < 18.5) dbg = texture(CloudRaw, cuv).rgb;
        else if (DebugView < 19.5) dbg = texture(CloudColor, cuv).rgb;
        else if (DebugView < 20.5) dbg = texture(FogColor, cuv).rgb;
        else if (DebugView < 21.5) dbg = vec3(cloudDist < NONE ? clamp(cloudDist / MarchDist, 0.0, 1.0) : 1.0);
        else {
            // The part of the cached image that was the screen when it was marched.
            vec4 scr = CylMode > 0.5 ? CylScreen
                    : vec4((vec2(-0.5) - GuardShift) / Guard + 0.5, (vec2(0.5) - GuardShift) / Guard + 0.5);
            bool band = any(lessThan(cuv, scr.xy)) || any(greaterThan(cuv, scr.zw));
            dbg = outside ? vec3(1.0, 0.0, 0.0) : c.rgb + (band ? vec3(0.0, 0.0, 0.35) : vec3(0.0));
        }
        fragColor = vec4(dbg, 1.0);
        gl_FragDepth = glassZ;
        return;
    }
    if (drop || c.a < 0.002) discard;

    vec3 col = c.rgb / c.a;
    // Cloud near the end of the march distance fades into the sky colour.
    if (cloudDist < NONE) col = mix(col, SkyTint, smoothstep(0.8 * MarchDist, MarchDist, cloudDist));
    // Seen through stained glass: tinted by what the glass did to the colour behind it, fading out
    // over the far half of PaneMaxDist.
    if (GlassOpacity > 0.0 && glassZ < sceneZ - 1e-6) {
        float pane = length(unproject(ndc, glassZ));
        float fade = 1.0 - smoothstep(0.5 * PaneMaxDist, PaneMaxDist, pane);
        vec3 tint = clamp(texture(FrameColor, texCoord).rgb / max(texture(SkyColor, texCoord).rgb, vec3(0.02)), 0.0, 1.0);
        col *= mix(vec3(1.0), tint, GlassOpacity * fade);
    }
    fragColor = vec4(col, c.a);

    // Mostly opaque cloud writes its own depth in this frame, elsewhere the scene depth is kept.
    float depth = glassZ;
    if (c.a >= 0.5 && cloudDist < NONE) {
        vec4 q = ViewProj * vec4(dir * cloudDist, 1.0);
        depth = min(depth, clamp(q.z / q.w * 0.5 + 0.5, 0.0, 1.0));
    }
    gl_FragDepth = depth;
}
