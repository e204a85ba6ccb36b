#version 150

// Lengths on the planet side are in planet radii, so the numbers stay near 1 and keep their precision.
uniform sampler2D DepthSampler;
uniform mat4 InvViewProj;
uniform vec2 TargetSize;
uniform vec4 Planet; // centre relative to the camera (xyz), radius in blocks (w)
uniform vec4 Ring;   // inner and outer radius in blocks, opacity, band strength
uniform vec4 Axis;   // ring normal, which is also the spin axis (xyz), atmosphere steps (w)
uniform vec4 Orbit;  // orbit axis (xyz)
uniform vec4 Light;  // unit direction to the sun (xyz), brightness (w)
uniform vec4 Sun;    // cosine of the sun's radius, sun brightness, star brightness, sky black
uniform vec4 Spin;   // orbit, spin and ring-spin angles, night darkness
uniform vec4 Extra;  // z is the planetshine strength

in vec2 texCoord;

out vec4 fragColor;

const vec3 PLANET_COLOR = vec3(0.56, 0.80, 0.84);
const float SHELL = 0.025; // atmosphere thickness

// The planet's own frame: e1 and e2 lie in its equator and turn with the orbit.
vec3 e1;
vec3 e2;

// Premultiplied colour f laid over b.
vec4 over(vec4 f, vec4 b) {
    return f + b * (1.0 - f.a);
}

float hash(vec3 p) {
    p = fract(p * 0.3183099 + 0.1) * 17.0;
    return fract(p.x * p.y * p.z * (p.x + p.y + p.z));
}

// Ring opacity at a point q of the ring plane.
float ringAt(vec3 q) {
    float x = (length(q) - Ring.x / Planet.w) / ((Ring.y - Ring.x) / Planet.w);
    if (x < 0.0 || x > 1.0) return 0.0;
    // Ringlets, one dark gap and soft edges.
    float d = 0.55 + 0.45 * sin(x * 61.0) * sin(x * 23.0 + 1.0);
    d *= 1.0 - 0.85 * (smoothstep(0.55, 0.57, x) - smoothstep(0.60, 0.62, x));
    d *= smoothstep(0.0, 0.04, x) * (1.0 - smoothstep(0.9, 1.0, x));
    // Faint clumps carried round at the ring's own spin.
    float ang = atan(dot(q, e2), dot(q, e1));
    d *= 1.0 + 0.15 * sin(6.0 * (ang - Spin.z));
    return clamp(d * Ring.z * 0.5, 0.0, 1.0);
}

void main() {
    vec3 L = Light.xyz;
    vec3 A = Axis.xyz;
    // World up turned about the orbit axis, made perpendicular to the spin axis.
    vec3 v = vec3(0.0, cos(Spin.x), 0.0) + cross(Orbit.xyz, vec3(0.0, 1.0, 0.0)) * sin(Spin.x);
    e1 = normalize(v - A * dot(v, A));
    e2 = cross(A, e1);

    // The ray runs from the near plane to the far plane, so a translation in the projection cancels out.
    vec2 ndc = texCoord * 2.0 - 1.0;
    vec4 pn = InvViewProj * vec4(ndc, -1.0, 1.0);
    vec4 pf = InvViewProj * vec4(ndc, 1.0, 1.0);
    vec3 dir = normalize(pf.xyz / pf.w - pn.xyz / pn.w);

    float depth = texture(DepthSampler, gl_FragCoord.xy / TargetSize).r;
    // The pass leaves the depth as it was.
    gl_FragDepth = depth;
    // The camera-relative point drawn here and its face normal, taken outside any branch.
    vec4 pw = InvViewProj * vec4(ndc, depth * 2.0 - 1.0, 1.0);
    vec3 pos = pw.xyz / pw.w;
    vec3 nrm = normalize(cross(dFdx(pos), dFdy(pos)));
    nrm *= -sign(dot(nrm, pos));

    vec3 o = -Planet.xyz / Planet.w; // the camera, relative to the planet centre
    // Half the planet's face toward us is lit when the sun is behind us.
    float phase = 0.5 + 0.5 * dot(normalize(o), L);

    if (depth < 1.0) {
        // Planetshine: faces turned to the planet take on its colour.
        float facing = smoothstep(0.8, 0.95, dot(nrm, normalize(Planet.xyz - pos)));
        float a = clamp(Extra.z * 0.35 * facing * phase, 0.0, 1.0);
        if (a <= 0.0) discard;
        fragColor = vec4(PLANET_COLOR * Light.w, a);
        return;
    }

    // Planet: the nearer root of the ray-sphere hit, if it is ahead.
    float b = dot(o, dir);
    float c = dot(o, o) - 1.0;
    float h = b * b - c;
    float tP = h > 0.0 ? -b - sqrt(h) : -1.0;

    vec4 back;
    if (tP > 0.0) {
        vec3 n = normalize(o + dir * tP);
        float lat = dot(n, A);
        float lon = atan(dot(n, e2), dot(n, e1)) - Spin.y;
        float band = sin(lat * 22.0 + 0.6 * sin(lon * 2.0 + lat * 9.0));
        vec3 albedo = PLANET_COLOR * (1.0 + 0.1 * Ring.w * band);
        float lit = smoothstep(-0.05, 0.4, dot(n, L));
        // The ring's shadow: where a ray from here to the sun crosses the ring plane.
        float tS = -dot(n, A) / dot(L, A);
        if (tS > 0.0) lit *= 1.0 - 0.8 * ringAt(n + L * tS);
        back = vec4(albedo * (lit * Light.w + 0.02), 1.0);
    } else {
        // Sun disc with a small halo.
        float cs = dot(dir, L);
        float w = 1.0 - Sun.x;
        float sun = smoothstep(Sun.x - w * 0.5, Sun.x, cs) + 0.25 * exp(-(1.0 - cs) / w * 0.1);
        // Hashed stars fixed in the world: one in a few hundred cells holds a dot.
        vec3 g = dir * 300.0;
        vec3 cell = floor(g);
        float s = hash(cell);
        float star = step(0.997, s) * (1.0 - smoothstep(0.1, 0.4, length(g - cell - 0.5))) * (0.3 + 2.0 * fract(s * 97.0));
        vec3 e = vec3(1.0, 0.96, 0.9) * sun * Sun.y + vec3(0.9, 0.95, 1.0) * star * Sun.z;
        // Emitted light over the blacked-out sky.
        back = over(vec4(e, min(max(e.r, max(e.g, e.b)), 1.0)), vec4(0.0, 0.0, 0.0, Sun.w));
    }

    // Atmosphere: a short march through the shell, up to the planet or out the far side.
    vec4 atm = vec4(0.0);
    float tA = 1e9;
    float hs = h + 2.0 * SHELL + SHELL * SHELL;
    if (hs > 0.0) {
        tA = max(-b - sqrt(hs), 0.0);
        float t1 = tP > 0.0 ? tP : -b + sqrt(hs);
        int steps = int(clamp(Axis.w, 1.0, 64.0));
        float dt = max(t1 - tA, 0.0) / float(steps);
        float glow = 0.0, tau = 0.0;
        for (int i = 0; i < 64; i++) {
            if (i >= steps) break;
            vec3 p = o + dir * (tA + (float(i) + 0.5) * dt);
            float r = length(p);
            float dens = exp(-(r - 1.0) / (SHELL * 0.25)) * 10.0 * dt;
            glow += dens * smoothstep(-0.2, 0.3, dot(p / r, L));
            tau += dens;
        }
        float a = 1.0 - exp(-tau);
        atm = vec4(vec3(0.5, 0.8, 1.0) * Light.w * glow / max(tau, 1e-5) * a, a);
    }

    // Ring: where the ray crosses the ring plane, unless the planet is nearer.
    vec4 ring = vec4(0.0);
    float tR = -dot(o, A) / dot(dir, A);
    if (tR > 0.0 && (tP < 0.0 || tR < tP)) {
        vec3 q = o + dir * tR;
        float a = ringAt(q);
        // The planet's shadow on the ring.
        float bq = dot(q, L);
        float shade = bq < 0.0 ? 1.0 - smoothstep(0.0, 0.02, bq * bq - dot(q, q) + 1.0) : 1.0;
        vec3 col = vec3(0.78, 0.75, 0.70) * Light.w * (0.25 + 0.75 * abs(dot(A, L))) * (0.03 + 0.97 * shade);
        ring = vec4(col * a, a);
    }

    vec4 col = tR < tA ? over(ring, over(atm, back)) : over(atm, over(ring, back));
    if (col.a <= 0.0) discard;
    fragColor = vec4(col.rgb / col.a, col.a);
}
