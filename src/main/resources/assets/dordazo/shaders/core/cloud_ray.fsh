#version 150

// The cloud ray-march. Each fragment marches its view ray through the cloud band. Drawn directly
// (Premult 0) it stops at the scene and writes fragColor only. Offscreen (Premult 1) fragColor is the
// sky layer, marched on through the scene, and fogColor the same march cut at the scene, which the
// composite lays over terrain. WF_FUNNEL adds the tornado funnels and wall clouds; WF_DEBUG adds the
// DebugView colourings and switches.

// Scene depth and colour copies, history, and the data textures.
uniform sampler2D DepthSampler;
uniform sampler2D DhDepth;
uniform sampler2D GlassDepth;
uniform sampler2D FrameColor;
uniform sampler2D SkyColor;
uniform sampler2D HistColor;
uniform sampler2D BlueNoise;
uniform sampler2D AmbCov;
uniform sampler2D LightGrid;
uniform sampler2D FarLight;
uniform sampler2D TerrainGrid;

// The view, the target and how the march is laid out on it.
uniform mat4 InvViewProj;
uniform mat4 ViewProj;
uniform mat4 PrevViewProj;
uniform vec3 CameraPos;
uniform vec3 CamForward;
uniform vec2 TargetSize;
uniform float CylMode;
uniform vec2 CylCenter;
uniform vec2 CylHalf;
uniform vec2 GuardScale;
uniform vec2 GuardShift;
uniform float Premult;
uniform float Temporal;
uniform float BakeMode;
uniform vec4 AmbWin;
uniform vec4 DhDepthParams;
uniform float DebugView;
uniform float Quality;
uniform float SkipScale;
uniform float DetailOct;
uniform float DitherMode;
uniform float DitherPhase;
uniform vec4 Integrate;
uniform vec4 CloudParams;

// The cloud field and its shape.
uniform vec2 CloudBand;
uniform vec2 WindScroll;
uniform vec2 TexScroll;
uniform vec2 SeedOffset;
uniform vec3 RollOffset;
uniform float WindDir;
uniform vec4 WindShear;
uniform float Wetness;
uniform float Overcast;
uniform float DeckHeightVar;
uniform vec2 SkyCfg;
uniform vec4 CloudShape;
uniform vec4 CloudShape2;
uniform vec2 CloudErode;
uniform vec4 CloudGenus;
uniform vec4 Anvil;
uniform vec4 Anvil2;
uniform vec4 RainShaft;

// Storm cells, squall lines and the cyclone, drift-aged to now.
uniform vec4 Cell0;
uniform vec4 Cell1;
uniform vec4 Cell2;
uniform vec4 Cell3;
uniform vec4 Cell4;
uniform vec4 Cell5;
uniform vec4 Cell6;
uniform vec4 Cell7;
uniform vec4 CellTint;
uniform vec4 CellTint2;
uniform vec4 Squall0A;
uniform vec4 Squall0B;
uniform vec4 Squall1A;
uniform vec4 Squall1B;
uniform vec4 Squall2A;
uniform vec4 Squall2B;
uniform vec4 CycloneA;
uniform vec4 CycloneB;
uniform vec4 CycloneC;

// The terrain heightmap, for lenticular and orographic cloud.
uniform vec4 TerrainGridInfo;
uniform vec4 TerrainGridRange;
uniform vec4 TerrainCloudGate;

// Sun and sky.
uniform vec3 SunDir;
uniform vec3 SunColor;
uniform vec4 SunCfg;
uniform vec3 SkyTint;
uniform float Twilight;
uniform float DayBright;
uniform float RainDarken;
uniform vec4 SurfaceStorm;
uniform float SurfaceStormDensity;

// Coloured lights.
uniform vec4 LightGridOrigin;
uniform vec4 LightGridDims;
uniform vec4 FarLightOrigin;
uniform vec4 FarLightDims;
uniform float BeamCount;
uniform float BeamFade;
uniform vec4 Beam0;
uniform vec4 Beam1;
uniform vec4 Beam2;
uniform vec4 Beam3;
uniform vec4 Beam4;
uniform vec4 Beam5;
uniform vec4 Beam6;
uniform vec4 Beam7;
uniform vec4 Beam8;
uniform vec4 Beam9;
uniform vec4 Beam10;
uniform vec4 Beam11;
uniform vec4 Beam12;
uniform vec4 Beam13;
uniform vec4 Beam14;
uniform vec4 Beam15;
uniform vec4 BeamCol0;
uniform vec4 BeamCol1;
uniform vec4 BeamCol2;
uniform vec4 BeamCol3;
uniform vec4 BeamCol4;
uniform vec4 BeamCol5;
uniform vec4 BeamCol6;
uniform vec4 BeamCol7;
uniform vec4 BeamCol8;
uniform vec4 BeamCol9;
uniform vec4 BeamCol10;
uniform vec4 BeamCol11;
uniform vec4 BeamCol12;
uniform vec4 BeamCol13;
uniform vec4 BeamCol14;
uniform vec4 BeamCol15;
uniform vec4 Obs0;
uniform vec4 Obs1;
uniform vec4 Obs2;
uniform vec4 Obs3;
uniform vec4 ObsCol0;
uniform vec4 ObsCol1;
uniform vec4 ObsCol2;
uniform vec4 ObsCol3;
uniform vec4 Flash0;
uniform vec4 Flash1;
uniform vec4 Flash2;
uniform vec4 Flash3;

// Stained glass between the camera and the sky, tinted on the direct path only.
uniform float GlassOpacity;
uniform float PaneMaxDist;

// The three nearest tornadoes (used by WF_FUNNEL only).
uniform vec4 Tornado0;
uniform vec4 Tornado1;
uniform vec4 TornadoM;
uniform vec4 Tornado0B;
uniform vec4 Tornado1B;
uniform vec4 TornadoMB;
uniform vec4 Tornado0C;
uniform vec4 Tornado1C;
uniform vec4 TornadoMC;
uniform vec4 TornadoSwirl;
uniform vec4 WallCloud;
uniform float WallDrop;
uniform float FunnelDensity;
uniform float FunnelCoverage;
uniform float TornadoShade;

out vec4 fragColor;
out vec4 fogColor;

// DBG(v) is true only in the debug variants, with DebugView at v.
#ifdef WF_DEBUG
#define DBG(v) (abs(DebugView - float(v)) < 0.5)
#else
#define DBG(v) false
#endif

// Hash of a lattice point to 0..1.
float hash(vec3 c) {
    uvec3 q = uvec3(ivec3(c)) * uvec3(1597334673u, 3812015801u, 2798796415u);
    return float((q.x ^ q.y ^ q.z) * 1597334673u) * (1.0 / 4294967296.0);
}

// Value noise, 0..1.
float vnoise(vec3 p) {
    vec3 i = floor(p), f = p - i;
    f = f * f * (3.0 - 2.0 * f);
    return mix(mix(mix(hash(i), hash(i + vec3(1, 0, 0)), f.x), mix(hash(i + vec3(0, 1, 0)), hash(i + vec3(1, 1, 0)), f.x), f.y),
               mix(mix(hash(i + vec3(0, 0, 1)), hash(i + vec3(1, 0, 1)), f.x), mix(hash(i + vec3(0, 1, 1)), hash(i + vec3(1, 1, 1)), f.x), f.y), f.z);
}

// Up to four octaves of value noise, 0..1.
float fbm(vec3 p, int oct) {
    float s = 0.0, a = 0.5, w = 0.0;
    for (int i = 0; i < 4; i++) {
        if (i >= oct) break;
        s += a * vnoise(p);
        w += a;
        p = p * 2.03 + 17.1;
        a *= 0.5;
    }
    return s / w;
}

// The ambient field at field position f (world xz less the scroll, plus the seed offset):
// x = coverage, y = deck base offset, z = where undulatus banding may show.
vec3 ambientField(vec2 f) {
    float base = fbm(vec3(f * 0.0021 + vec2(37.0, -61.0), 0.0), 3);
    float broad = (fbm(vec3(f * 0.00006 + vec2(88.0, 12.0), 0.0), 2) - 0.5) * 1.3;
    float size = (fbm(vec3(f * 0.00028 + vec2(153.0, 71.0), 0.0), 2) - 0.5) * 0.55;
    // The threshold is the CPU field's 0.4, moved up by this noise's higher mean.
    float cov = clamp((base - 0.525 + broad + size + (Wetness - 0.5) * 0.45) / 0.24, 0.0, 1.0) * SkyCfg.x;
    float off = (vnoise(vec3(f * 0.0012, 0.0)) - 0.5) * 30.0 + (fbm(vec3(f * 0.0002 + vec2(413.0, 29.0), 0.0), 2) - 0.5) * 2.0 * DeckHeightVar;
    return vec3(cov, off, smoothstep(0.55, 0.7, vnoise(vec3(f * 0.0005, 5.0))));
}

// The ambient field, from the baked window when it covers f.
vec3 ambient(vec2 f) {
    if (DBG(29)) return vec3(0.0);
    if (AmbWin.w > 0.5 && !DBG(53)) {
        vec2 uv = (f - AmbWin.xy) / AmbWin.z;
        if (all(greaterThan(uv, vec2(0.0))) && all(lessThan(uv, vec2(1.0)))) return texture(AmbCov, uv).rgb;
    }
    return ambientField(f);
}

// Storm lift at world xz q from the cells, squall lines and cyclone, with the cell radii scaled by
// rs; y is the same at 1.6x the radius, for a storm's wide base. tint gets the strongest cell's
// hail flag.
vec2 storm(vec2 q, float rs, out float tint) {
    vec4 cell[8] = vec4[8](Cell0, Cell1, Cell2, Cell3, Cell4, Cell5, Cell6, Cell7);
    float flag[8] = float[8](CellTint.x, CellTint.y, CellTint.z, CellTint.w, CellTint2.x, CellTint2.y, CellTint2.z, CellTint2.w);
    vec4 sqA[3] = vec4[3](Squall0A, Squall1A, Squall2A);
    vec4 sqB[3] = vec4[3](Squall0B, Squall1B, Squall2B);
    vec2 s = vec2(0.0);
    tint = 0.0;
    if (DBG(47)) return s;
    float lump = 0.85 + 0.5 * vnoise(vec3(q * 0.004, 3.0));
    for (int i = 0; i < 8; i++) {
        float r = cell[i].z * rs, d = distance(q, cell[i].xy);
        if (r <= 0.0 || DBG(8)) continue;
        float lift = cell[i].w * (1.0 - smoothstep(r * 0.3, r * lump, d));
        if (lift > s.x) tint = flag[i];
        s = max(s, vec2(lift, cell[i].w * (1.0 - smoothstep(r * 0.5, r * lump * 1.6, d))));
    }
    // A squall line: a bowed front arc (B.x blocks of bow) with cloud trailing behind it.
    for (int i = 0; i < 3; i++) {
        if (sqA[i].z <= 1.0 || sqA[i].w <= 1.0 || DBG(30)) continue;
        vec2 fw = vec2(cos(sqB[i].w), sin(sqB[i].w)), d = q - sqA[i].xy;
        float u = dot(d, vec2(-fw.y, fw.x)) / (0.5 * sqA[i].z);
        float behind = -sqB[i].x * u * u - dot(d, fw);
        float line = sqB[i].z * (1.0 - smoothstep(0.45, 1.0, abs(u))) * smoothstep(-10.0, sqA[i].w * 0.04, behind)
                * (1.0 - smoothstep(sqA[i].w * 0.6, sqA[i].w, behind)) * (0.72 + 0.5 * vnoise(vec3(u * 6.0 + sqB[i].y, behind * 0.01, 5.0)));
        s = max(s, vec2(line));
    }
    // The cyclone: two spiral arms turning with CycloneC.x, a solid eyewall and a clearing eye.
    if (CycloneA.z > 1.0) {
        vec2 d = q - CycloneA.xy;
        float r = length(d), rmw = max(CycloneA.w * 1.3, 1.0);
        float arms = 0.5 + 0.5 * cos(2.0 * (atan(d.y, d.x) * CycloneB.z + log(max(r, rmw * 0.5) / rmw) * 1.6 - CycloneC.x + CycloneB.w));
        float eye = mix(1.0, smoothstep(rmw * 0.38, rmw * 0.81, r), CycloneB.x);
        float c = (1.0 - smoothstep(CycloneA.z * 0.55, CycloneA.z, r)) * eye * CycloneB.y
                * max(1.0 - smoothstep(rmw, rmw * 3.0, r), mix(0.35, 1.0, arms));
        s = max(s, vec2(c));
    }
    return s;
}

// One texel of the terrain grid: 16 bits of height over the grid's range.
float texelHeight(ivec2 c) {
    vec2 rg = texelFetch(TerrainGrid, clamp(c, ivec2(0), ivec2(int(TerrainGridInfo.w) - 1)), 0).rg;
    return TerrainGridRange.x + (rg.r * 65280.0 + rg.g * 255.0) / 65535.0 * TerrainGridRange.y;
}

// Terrain height at world xz, bilinear; -1e4 off the grid or with the grid off.
float terrainY(vec2 xz) {
    if (TerrainGridInfo.w < 0.5) return -1e4;
    vec2 c = (xz - TerrainGridInfo.xy) / TerrainGridInfo.z - 0.5;
    if (any(lessThan(c, vec2(-0.5))) || any(greaterThan(c, vec2(TerrainGridInfo.w - 0.5)))) return -1e4;
    ivec2 i = ivec2(floor(c));
    vec2 f = c - floor(c);
    return mix(mix(texelHeight(i), texelHeight(i + ivec2(1, 0)), f.x), mix(texelHeight(i + ivec2(0, 1)), texelHeight(i + ivec2(1, 1)), f.x), f.y);
}

// Light from a slab-atlas grid (cell x, y, z at texel z*n+x, y); origin.w is the cell size, dims.w = on.
vec3 gridLight(sampler2D grid, vec4 origin, vec4 dims, vec3 p) {
    if (dims.w < 0.5) return vec3(0.0);
    vec3 c = (p - origin.xyz) / origin.w;
    if (any(lessThan(c, vec3(0.0))) || any(greaterThanEqual(c, dims.xyz))) return vec3(0.0);
    ivec3 i = ivec3(c);
    return texelFetch(grid, ivec2(i.z * int(dims.x) + i.x, i.y), 0).rgb;
}

// Coloured light reaching p: the light grids, beacon beams, obstruction lights and lightning.
vec3 lights(vec3 p) {
    vec4 beam[16] = vec4[16](Beam0, Beam1, Beam2, Beam3, Beam4, Beam5, Beam6, Beam7, Beam8, Beam9, Beam10, Beam11, Beam12, Beam13, Beam14, Beam15);
    vec4 beamCol[16] = vec4[16](BeamCol0, BeamCol1, BeamCol2, BeamCol3, BeamCol4, BeamCol5, BeamCol6, BeamCol7,
            BeamCol8, BeamCol9, BeamCol10, BeamCol11, BeamCol12, BeamCol13, BeamCol14, BeamCol15);
    vec4 obs[4] = vec4[4](Obs0, Obs1, Obs2, Obs3);
    vec4 obsCol[4] = vec4[4](ObsCol0, ObsCol1, ObsCol2, ObsCol3);
    vec4 flash[4] = vec4[4](Flash0, Flash1, Flash2, Flash3);
    vec3 l = gridLight(LightGrid, LightGridOrigin, LightGridDims, p) + gridLight(FarLight, FarLightOrigin, FarLightDims, p);
    // A beam is a vertical column of glow above its base, fading over BeamFade blocks (0 = never).
    for (int i = 0; i < 16; i++) {
        if (float(i) >= BeamCount) break;
        vec2 d = (p.xz - beam[i].xz) / max(beam[i].w, 1.0);
        float up = p.y - beam[i].y, fade = BeamFade > 0.0 ? clamp(1.0 - up / BeamFade, 0.0, 1.0) : 1.0;
        if (up > 0.0) l += beamCol[i].rgb * beamCol[i].w * max(1.0 - dot(d, d), 0.0) * fade;
    }
    for (int i = 0; i < 4; i++) {
        vec3 d = (p - obs[i].xyz) / max(obs[i].w, 1e-3);
        float k = obs[i].w > 0.0 ? max(1.0 - dot(d, d), 0.0) : 0.0;
        l += obsCol[i].rgb * obsCol[i].w * k * k;
        vec3 e = (p - flash[i].xyz) / 300.0;
        l += vec3(0.8, 0.85, 1.0) * flash[i].w / (1.0 + dot(e, e));
    }
    return l;
}

#ifdef WF_FUNNEL
// Funnel radius in core radii at height h (0 ground, 1 cloud) for rope, cone, trunk, wedge, stovepipe.
float styleWidth(float style, float h) {
    vec2 w[5] = vec2[5](vec2(0.5, 0.5), vec2(0.45, 1.8), vec2(0.9, 0.7), vec2(1.5, 0.8), vec2(1.0, 0.2));
    vec2 k = w[int(clamp(style, 0.0, 4.0) + 0.5)];
    return k.x + k.y * h * h;
}

// One funnel's density. t0 = (x, z, core diameter, descend), t1 = (bottom, height, phase,
// style + 10 * dust), tm = (previous style, style blend, spin, wobble), sw = spin sign.
// dust gets the dust share near the foot.
float funnel(vec3 p, vec4 t0, vec4 t1, vec4 tm, float sw, float ds, inout float dust) {
    float h = (p.y - t1.x) / max(t1.y, 1.0);
    if (t0.w <= 0.0 || h < 1.0 - t0.w || h > 1.0) return 0.0;
    vec2 d = p.xz - t0.xy - vec2(cos(tm.w + h * 4.0), sin(tm.w + h * 4.0)) * t0.z * 0.4 * h;
    float r = 0.5 * t0.z * mix(styleWidth(tm.x, h), styleWidth(mod(t1.w, 10.0), h), tm.y);
    // The share of this step inside the funnel, credited FunnelCoverage times; 0 point-samples.
    float inside = clamp((r - length(d)) / max(ds, 1.0) + 0.5, 0.0, 1.0);
    float cov = FunnelCoverage > 0.0 ? min(inside * FunnelCoverage, 1.0) : step(length(d), r);
    float a = atan(d.y, d.x) - sw * (tm.z + h * 3.0);
    dust = max(dust, floor(t1.w / 10.0) / 99.0 * (1.0 - smoothstep(0.05, 0.3, h)));
    return cov * (0.5 + vnoise(vec3(cos(a) * 2.0, sin(a) * 2.0, p.y * 0.03 + t1.z))) * (1.0 + FunnelDensity * 0.05);
}

// How much of tornado t0's wall cloud (amount w) hangs over xz.
float wallCloud(vec2 xz, vec4 t0, float w) {
    float r = max(80.0, t0.z * 5.0);
    return t0.w > 0.0 ? clamp(w, 0.0, 1.0) * (1.0 - smoothstep(r * 0.35, r, distance(xz, t0.xy))) : 0.0;
}
#endif

// What the march finds at one point. d is the total density; the others split it by material.
struct Mat {
    float d, storm, anvil, rain, terrain, funnel;
    float dust;  // the funnels' dust share, 0..1
    float hc;    // height in the column, 0 base .. 1 top
    float tint;  // hail tint, 0..1
    float deep;  // a deep raining column, for the nimbostratus darkening
    bool open;   // nothing can be in this column here, so the march may stride
};

// Everything at world point p; ds is the march step, for the funnels' covered share.
Mat field(vec3 p, float ds) {
    float depth = max(CloudBand.y - CloudBand.x, 1.0);
    vec2 f = p.xz - WindScroll + SeedOffset;
    vec3 amb = ambient(f);
    float base = CloudBand.x + amb.y, cov = amb.x;
#ifdef WF_FUNNEL
    // A wall cloud lowers and fills the base around each tornado.
    float wall = max(wallCloud(p.xz, Tornado0, WallCloud.x), max(wallCloud(p.xz, Tornado0B, WallCloud.y), wallCloud(p.xz, Tornado0C, WallCloud.z))) * WallCloud.w;
    base -= wall * WallDrop * 60.0;
    cov = max(cov, wall);
#endif
    float hb = (p.y - base) / depth;
    vec2 wind = vec2(cos(WindDir), sin(WindDir));
    // Storms lean downwind with height, veering as they rise, and are narrowest at the waist.
    float hs = clamp(hb, 0.0, 1.0), veer = WindDir + WindShear.y * hs * 0.5;
    vec2 q = p.xz - vec2(cos(veer), sin(veer)) * WindShear.x * hs * hs;
    float rs = Anvil2.y * mix(mix(1.15, 0.84, smoothstep(0.01, 0.14, hb)), 1.25, smoothstep(0.52, 0.9, hb));
    float tint;
    vec2 st = storm(q, rs, tint);
    float lift = st.x;
    cov = max(cov, max(lift, st.y * (1.0 - smoothstep(Anvil2.z * 0.75, Anvil2.z, hb))));
    // The column rises with coverage and reaches the band top under storm lift.
    float reach = mix(0.18 + 0.62 * pow(clamp(amb.x, 0.0, 1.0), CloudShape.z), 1.0, smoothstep(0.04, 0.62, lift));
    float hc = hb / reach;
    float prof = smoothstep(0.0, 0.12, hc) * (1.0 - smoothstep(0.85 - 0.15 * CloudShape.y, 1.0, hc));
    // Shallow layers break up (granulation) and band across the wind (undulatus).
    float shallow = 1.0 - smoothstep(0.15, 0.4, reach);
    cov *= 1.0 - CloudGenus.y * 0.35 * shallow * amb.z * (0.5 + 0.5 * sin(dot(f, wind) * 0.05));
    // Detail texture, carried by the wind scroll and the roll.
    float n = 0.5;
    if (!DBG(31)) n = fbm((vec3(p.x - TexScroll.x, p.y, p.z - TexScroll.y) - RollOffset.xzy) * 0.018 + vec3(0.0, CloudParams.w * 0.0005, 0.0), 1 + int(DetailOct + 0.5));
    float ero = DBG(39) ? 0.0 : CloudErode.x * mix(1.0, CloudErode.y, clamp(cov * prof, 0.0, 1.0)) * mix(1.0, CloudGenus.x, shallow);
    float body = max(cov * prof - ero * (1.0 - n) * 0.6, 0.0) * CloudShape.x * 1.5;
    // The anvil: high up, a storm's top carried downwind and spread wider.
    float onset = mix(0.72, 0.30, clamp(Anvil.w / 600.0, 0.0, 1.5)), anv = 0.0, anvRaw = 0.0;
    if (Anvil.x > 0.0 && hb > onset && hb < 1.0 && !DBG(32)) {
        float s = smoothstep(onset, 0.94, hb) * Anvil.x, unused;
        anvRaw = storm(q - wind * Anvil.y * 450.0 * s, rs * (1.0 + 0.5 * Anvil.z * s), unused).x;
        anv = max(anvRaw * smoothstep(onset, onset + 0.08, hb) * (1.0 - smoothstep(0.9, 1.0, hb)) - ero * (1.0 - n) * 0.3, 0.0) * CloudShape.x;
    }
    // Rain fog under a raining base, thinning out over the lowest third of SkyCfg.y.
    float precip = max(smoothstep(0.3, 0.9, lift), clamp((amb.x - 0.45) * 1.2, 0.0, 1.0) * Wetness * 0.5), rain = 0.0;
    if (p.y < base && !DBG(37))
        rain = precip * (1.0 - smoothstep(SkyCfg.y * 0.66, SkyCfg.y, base - p.y)) * RainShaft.x * RainShaft.y * 0.25 * (0.5 + n);
    // Ground-made cloud: a cap on high ground, and a lens in the wave above a rise upwind.
    float terr = 0.0;
    bool terrSpan = TerrainGridInfo.w > 0.5 && TerrainGridRange.z + TerrainGridRange.w > 0.0
            && p.y < TerrainGridRange.x + TerrainGridRange.y + 210.0;
    if (terrSpan) {
        float h0 = terrainY(p.xz), ridge = terrainY(p.xz - wind * 500.0), far = terrainY(p.xz - wind * 1500.0);
        float oro = TerrainGridRange.w * smoothstep(TerrainCloudGate.z, TerrainCloudGate.w, h0) * (1.0 - smoothstep(10.0, 45.0, abs(p.y - h0 - 40.0)));
        float lens = TerrainGridRange.z * smoothstep(TerrainCloudGate.x, TerrainCloudGate.y, far > -1e3 ? ridge - far : 0.0)
                * (1.0 - smoothstep(4.0, 22.0, abs(p.y - ridge - 180.0)));
        terr = max(oro, lens) * smoothstep(0.3, 0.6, n) * CloudShape.x;
    }
    float fun = 0.0, dust = 0.0;
#ifdef WF_FUNNEL
    fun = funnel(p, Tornado0, Tornado1, TornadoM, TornadoSwirl.x, ds, dust)
        + funnel(p, Tornado0B, Tornado1B, TornadoMB, TornadoSwirl.y, ds, dust)
        + funnel(p, Tornado0C, Tornado1C, TornadoMC, TornadoSwirl.z, ds, dust);
#endif
    Mat m;
    m.d = body + anv + rain + terr + fun;
    m.storm = body * clamp(lift / max(cov, 1e-3), 0.0, 1.0);
    m.anvil = anv;
    m.rain = rain;
    m.terrain = terr;
    m.funnel = fun;
    m.dust = dust;
    m.hc = clamp(hc, 0.0, 1.0);
    m.tint = tint * smoothstep(0.3, 0.8, lift) * (1.0 - smoothstep(CloudShape2.y * 0.75, CloudShape2.y, hc));
    m.deep = smoothstep(0.5, 0.9, reach) * precip;
    m.open = cov <= 0.0 && lift <= 0.0 && anvRaw <= 0.0 && precip <= 0.0 && !terrSpan;
#ifdef WF_FUNNEL
    // A funnel is thinner than a stride, so the funnel variant never strides.
    m.open = false;
#endif
    return m;
}

// Start jitter, 0..1, by DitherMode (the order of the cloudDither choices).
float dither(vec2 px) {
    int mode = int(DitherMode + 0.5);
    ivec2 ip = ivec2(px);
    float v;
    if (mode == 0) return 0.5;
    if (mode == 12 || mode == 13 || mode == 17) v = texelFetch(BlueNoise, ip & 63, 0).r;
    else if (mode == 1 || mode == 16) {
        // 4x4 Bayer matrix.
        ivec2 lo = ip & 1, hi = (ip >> 1) & 1;
        v = (float(4 * (2 * (lo.x ^ lo.y) + lo.y) + 2 * (hi.x ^ hi.y) + hi.y) + 0.5) / 16.0;
    }
    else if (mode == 6 || mode == 10 || mode == 14) v = fract(dot(px, vec2(0.7548777, 0.5698403)));
    else if (mode == 3 || mode == 5 || mode == 11) v = hash(vec3(ip, 0.0));
    else v = fract(52.9829189 * fract(dot(floor(px), vec2(0.06711056, 0.00583715))));
    // The animated modes move on by the frame's phase; the triangular ones reshape the error.
    if (mode >= 4 && mode <= 12) v = fract(v + DitherPhase);
    if (mode == 7 || mode == 10 || mode >= 15) v = v < 0.5 ? sqrt(2.0 * v) * 0.5 : 1.0 - sqrt(2.0 - 2.0 * v) * 0.5;
    return v;
}

#ifdef WF_DEBUG
// Blue through green to red for 0..1.
vec3 heat(float x) {
    x = clamp(x, 0.0, 1.0);
    return vec3(x, 1.0 - abs(2.0 * x - 1.0), 1.0 - x);
}

// Absolute altitude colours: deep blue under 64, blue-green-yellow-red up to 200, then white.
vec3 altitude(float y) {
    if (y < 64.0) return vec3(0.0, 0.0, 0.4);
    if (y < 100.0) return mix(vec3(0.0, 0.0, 1.0), vec3(0.0, 1.0, 0.0), (y - 64.0) / 36.0);
    if (y < 150.0) return mix(vec3(0.0, 1.0, 0.0), vec3(1.0, 1.0, 0.0), (y - 100.0) / 50.0);
    if (y < 200.0) return mix(vec3(1.0, 1.0, 0.0), vec3(1.0, 0.0, 0.0), (y - 150.0) / 50.0);
    return mix(vec3(1.0, 0.0, 0.0), vec3(1.0), clamp((y - 200.0) / 100.0, 0.0, 1.0));
}
#endif

// Depth of the point t blocks along dir, for gl_FragDepth.
float depthAt(vec3 dir, float t) {
    vec4 c = ViewProj * vec4(dir * t, 1.0);
    return c.w > 0.0 ? clamp(c.z / c.w * 0.5 + 0.5, 0.0, 1.0) : 1.0;
}

void main() {
    vec2 uv = gl_FragCoord.xy / TargetSize;
    // The bake pass paints the ambient field over the AmbWin window.
    if (BakeMode > 0.5) {
        fragColor = vec4(ambientField(AmbWin.xy + uv * AmbWin.z), 1.0);
        fogColor = vec4(0.0);
        gl_FragDepth = 1.0;
        return;
    }

    // The ray: through the pixel, or from the azimuth/elevation cylinder of the cached march.
    vec3 dir;
    if (CylMode > 0.5) {
        float az = CylCenter.x + (uv.x - 0.5) * 2.0 * CylHalf.x, el = CylCenter.y + (uv.y - 0.5) * 2.0 * CylHalf.y;
        dir = vec3(-sin(az) * cos(el), sin(el), cos(az) * cos(el));
    } else {
        vec4 fp = InvViewProj * vec4(uv * 2.0 - 1.0, 1.0, 1.0);
        dir = normalize(fp.xyz / fp.w);
    }

    // Where the ray is on screen (uvS), to read the depth copies; off screen there is no scene.
    vec4 sc = ViewProj * vec4(dir, 0.0);
    vec2 uvG = sc.xy / sc.w * 0.5 + 0.5;
    vec2 uvS = CylMode > 0.5 ? uvG : (uvG - 0.5) * GuardScale + 0.5 + GuardShift;
    bool onScreen = sc.w > 0.0 && all(greaterThanEqual(uvS, vec2(0.0))) && all(lessThanEqual(uvS, vec2(1.0)));
    float sceneDist = 1e9;
    if (onScreen) {
        float d = texture(DepthSampler, uvS).r;
        vec4 sp = InvViewProj * vec4(uvG * 2.0 - 1.0, d * 2.0 - 1.0, 1.0);
        if (d < 1.0) sceneDist = length(sp.xyz / sp.w);
        // Distant Horizons terrain, from its own near and far planes.
        float dh = texture(DhDepth, uvS).r;
        if (DhDepthParams.z > 0.5 && dh < 1.0) {
            float near = DhDepthParams.x, far = DhDepthParams.y;
            float viewZ = 2.0 * near * far / (far + near - (dh * 2.0 - 1.0) * (far - near));
            sceneDist = min(sceneDist, viewZ / max(dot(dir, CamForward), 1e-3));
        }
    }

    // The stretch of the ray inside the slab where anything can be; only the direct draw stops at the scene.
    float maxDist = CloudParams.z;
    float yLo = CloudBand.x - DeckHeightVar - SkyCfg.y - 60.0, yHi = CloudBand.y + DeckHeightVar + 40.0;
    if (TerrainGridInfo.w > 0.5) {
        yLo = min(yLo, TerrainGridRange.x);
        yHi = max(yHi, TerrainGridRange.x + TerrainGridRange.y + 210.0);
    }
#ifdef WF_FUNNEL
    yLo = min(yLo, min(Tornado1.x, min(Tornado1B.x, Tornado1C.x)));
#endif
    float tA = 0.0, tB = Premult > 0.5 ? maxDist : min(sceneDist, maxDist);
    if (abs(dir.y) > 1e-5) {
        float t1 = (yLo - CameraPos.y) / dir.y, t2 = (yHi - CameraPos.y) / dir.y;
        tA = max(min(t1, t2), 0.0);
        tB = min(tB, max(t1, t2));
    } else if (CameraPos.y < yLo || CameraPos.y > yHi) {
        tB = -1.0;
    }

    int steps = clamp(int(Quality * 4000.0), 16, 200);
    if (DBG(40)) steps /= 2;
    float dt = max((tB - tA) / float(steps), 1.0);
    float t = tA + dt * dither(gl_FragCoord.xy);
    float K = 0.06 * Integrate.x;
    // Skylight on cloud: the sky's colour, mostly greyed, warmer at twilight.
    vec3 skyAmb = mix(vec3(dot(SkyTint, vec3(0.3, 0.59, 0.11))), SkyTint, 0.4) * mix(vec3(1.0), vec3(1.15, 0.9, 0.75), 0.5 * Twilight);
    vec3 sun = SunColor * DayBright * (1.0 - 0.5 * clamp(Overcast, 0.0, 1.0)) * (0.7 + 1.5 * pow(max(dot(dir, SunDir), 0.0), 8.0));
    float dim = 1.0 - 0.4 * RainDarken;
    vec3 col = vec3(0.0), fog = vec3(0.0);
    // tFront is where the material reaches 10% opacity, tFirst where it starts; either gives the depth.
    // fog and Tcut hold the march as it stood at the scene.
    float T = 1.0, Tcut = 1.0, tFront = 1e9, tFirst = 1e9;
    // Debug tallies: steps taken, sun term, and alpha by material (storm, rain, terrain, funnel).
    float taken = 0.0, sunSum = 0.0;
    vec4 byMat = vec4(0.0);
    for (int i = 0; i < 512; i++) {
        if (t >= tB || T < 0.01) break;
        taken += 1.0;
        vec3 p = CameraPos + dir * t;
        Mat m = field(p, dt);
        if (m.d <= 0.0) {
            t += m.open ? dt * SkipScale : dt;
            continue;
        }
        // Sunlight through two taps toward the sun; the anvil lets Anvil2.x of its share through.
        Mat s1 = field(p + SunDir * 16.0, 32.0), s2 = field(p + SunDir * 48.0, 32.0);
        float od = (s1.d + s2.d - (s1.anvil + s2.anvil) * (1.0 - Anvil2.x)) * 32.0;
        float sunT = exp(-od * K / max(SunCfg.x, 0.05));
        vec4 share = vec4(m.storm, m.rain, m.terrain, m.funnel) / m.d;
        float anvS = m.anvil / m.d;
        vec3 alb = mix(vec3(1.0), mix(vec3(0.62), vec3(0.5, 0.6, 0.78), RainShaft.w) * (0.5 + RainShaft.z), share.y);
        alb *= mix(vec3(1.0), vec3(0.7, 1.0, 0.85), 0.6 * m.tint) * (1.0 - 0.35 * CloudGenus.z * m.deep);
        alb = mix(alb, vec3(0.55, 0.42, 0.3), m.dust * share.w);
        float bright = mix(mix(CloudShape2.w, CloudShape.w, share.x), CloudShape2.z, anvS) * mix(1.0, TornadoShade, share.w);
        vec3 lit = alb * bright * (sun * sunT + skyAmb * mix(0.45, 1.0, m.hc)) * dim;
        if (!DBG(38)) lit += lights(p);
        float a = min(1.0 - exp(-m.d * K * dt), Integrate.y) * (1.0 - smoothstep(maxDist * 0.8, maxDist, t));
        col += T * a * lit;
        if (t < sceneDist) {
            fog += T * a * lit;
            Tcut = T * (1.0 - a);
        }
        sunSum += T * a * sunT;
        byMat += T * a * vec4(share.x + anvS, share.yzw);
        tFirst = min(tFirst, t);
        if (T >= 0.9 && T * (1.0 - a) < 0.9) tFront = t;
        T *= 1.0 - a;
        t += dt;
    }
    float alpha = 1.0 - T, fogA = 1.0 - Tcut;

    // A surface storm's dust or snow: height fog over the ground, in front of everything.
    if (SurfaceStorm.w > 0.0) {
        float len = min(min(sceneDist, maxDist), 400.0), ground = terrainY(CameraPos.xz);
        if (ground < -1e3) ground = CameraPos.y - 2.0;
        float above = max(CameraPos.y + dir.y * len * 0.5 - ground, 0.0);
        float ha = 1.0 - exp(-SurfaceStorm.w * SurfaceStormDensity * 0.002 * len * exp(-above / 30.0));
        vec3 hc = SurfaceStorm.rgb * (skyAmb + sun * 0.3) * dim * ha;
        col = hc + col * (1.0 - ha);
        fog = hc + fog * (1.0 - ha);
        alpha = ha + alpha * (1.0 - ha);
        fogA = ha + fogA * (1.0 - ha);
        if (ha > 0.004) tFront = min(tFront, 1.0);
    }
    col *= CloudShape2.x;
    fog *= CloudShape2.x;

    // Direct path: cloud seen through stained glass takes the glass's tint, and is drawn over it.
    float glassDepth = 1.0;
    if (Premult < 0.5 && GlassOpacity > 0.0 && onScreen) {
        float gd = texture(GlassDepth, uvS).r;
        vec4 gp = InvViewProj * vec4(uvG * 2.0 - 1.0, gd * 2.0 - 1.0, 1.0);
        float gDist = length(gp.xyz / gp.w);
        if (gd < 1.0 && gDist < sceneDist - 0.5 && gDist < PaneMaxDist) {
            vec3 tint = clamp(texture(FrameColor, uvS).rgb / max(texture(SkyColor, uvS).rgb, vec3(0.04)), 0.0, 1.0);
            col *= mix(vec3(1.0), tint, GlassOpacity);
            glassDepth = gd;
        }
    }

    // Offscreen screen-box path: blend in the previous march where it lines up and agrees.
    if (Temporal > 0.0 && CylMode < 0.5) {
        vec4 pc = PrevViewProj * vec4(dir, 0.0);
        vec2 pu = pc.xy / pc.w * 0.5 + 0.5;
        if (pc.w > 0.0 && all(greaterThan(pu, vec2(0.0))) && all(lessThan(pu, vec2(1.0)))) {
            vec4 h = texture(HistColor, pu);
            if (abs(h.a - alpha) < 0.2) {
                col = mix(col, h.rgb, Temporal);
                alpha = mix(alpha, h.a, Temporal);
            }
        }
    }

#ifdef WF_DEBUG
    // Colour views: 1 steps taken, 24 what this pass draws (magenta nothing, blue scene behind,
    // green thick, red a trace), 26 which cloud (red deck, green storm and anvil, blue ground-made,
    // yellow rain), 27 the sun term (blue shadowed, red middling, white full), 42 which material
    // earned the alpha (red funnel, green rain, blue the rest), 54 the terrain height the ray ends
    // over (magenta where it reads no grid).
    vec3 dc = vec3(-1.0);
    float deck = max(alpha - byMat.x - byMat.y - byMat.z - byMat.w, 0.0);
    if (DBG(1)) dc = heat(taken / float(steps));
    else if (DBG(24)) dc = alpha < 0.004 ? vec3(1.0, 0.0, 1.0) : sceneDist < maxDist ? vec3(0.0, 0.0, 1.0) : alpha > 0.5 ? vec3(0.0, 1.0, 0.0) : vec3(1.0, 0.0, 0.0);
    else if (DBG(26)) dc = (deck * vec3(1.0, 0.0, 0.0) + (byMat.x + byMat.w) * vec3(0.0, 1.0, 0.0) + byMat.z * vec3(0.0, 0.0, 1.0) + byMat.y * vec3(1.0, 1.0, 0.0)) / max(alpha, 1e-4);
    else if (DBG(27)) {
        float s = sunSum / max(alpha, 1e-4);
        dc = s < 0.5 ? mix(vec3(0.0, 0.0, 1.0), vec3(1.0, 0.0, 0.0), s * 2.0) : mix(vec3(1.0, 0.0, 0.0), vec3(1.0), s * 2.0 - 1.0);
    }
    else if (DBG(42)) dc = vec3(byMat.w, byMat.y, alpha - byMat.w - byMat.y);
    else if (DBG(54)) {
        float g = terrainY(CameraPos.xz + dir.xz * min(max(tB, 0.0), sceneDist));
        dc = g < -1e3 ? vec3(1.0, 0.0, 1.0) : altitude(g);
    }
    if (dc.x >= 0.0) {
        col = fog = dc;
        alpha = fogA = 1.0;
    }
#endif

    if (alpha < 0.002) discard;
    gl_FragDepth = min(depthAt(dir, min(tFront < 1e9 ? tFront : tFirst, 1e6)), glassDepth);
    // Straight alpha for the blended direct draw, premultiplied for the offscreen target.
    fragColor = Premult > 0.5 ? vec4(col, alpha) : vec4(col / alpha, alpha);
    fogColor = Premult > 0.5 ? vec4(fog, fogA) : vec4(fog / max(fogA, 1e-4), fogA);
}
