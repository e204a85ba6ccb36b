#version 150

// The fullscreen passes draw one quad whose corners are already in clip space (-1..1).
in vec3 Position;

out vec2 texCoord;

void main() {
    gl_Position = vec4(Position.xy, 0.0, 1.0);
    texCoord = Position.xy * 0.5 + 0.5;
}
