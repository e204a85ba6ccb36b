#version 150

uniform vec4 ColorModulator;

in vec2 texCoord0;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    // The quad's UVs run 0..1, so p is 0 at the centre and 1 at the middle of each edge.
    vec2 p = texCoord0 * 2.0 - 1.0;
    float r2 = dot(p, p);
    // A soft round puff: full in the middle, fading to nothing at the inscribed circle.
    float fade = 1.0 - smoothstep(0.0, 1.0, r2);
    vec4 color = vertexColor * ColorModulator;
    color.a *= fade * fade;
    // The corners are empty, so they are dropped.
    if (color.a < 0.004) discard;
    fragColor = color;
}
