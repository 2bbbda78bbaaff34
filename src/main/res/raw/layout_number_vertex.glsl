// A number shows once its glyph is large enough on screen, and always at the largest zoom; a
// cleared cell (scale 0) never shows.
uniform mat4 uMatrix;
uniform float uScale;
uniform float uMaxScale;
uniform float uScaleThreshold;
attribute vec4 aPosition;
attribute vec2 aTexCoord;
attribute float aScale;
varying vec2 vTexCoord;
varying float vAlpha;

void main() {
    vTexCoord = aTexCoord;
    float shown = max(step(uScaleThreshold, aScale * uScale), step(uMaxScale, uScale));
    vAlpha = shown * step(0.000001, aScale);
    gl_Position = uMatrix * aPosition;
}
