#version 150

// The march draws one quad whose corners are already in clip space (-1..1); the fragment shader
// builds each ray from gl_FragCoord.
in vec3 Position;

void main() {
    gl_Position = vec4(Position.xy, 0.0, 1.0);
}
