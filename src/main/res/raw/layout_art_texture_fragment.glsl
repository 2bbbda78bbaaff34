// Masks hold one byte per pixel, read as alpha: the colour mask holds colour index + 1 (0 outside
// every colour); the pen stroke output is 1 where a piece is painted.
precision mediump float;
uniform sampler2D Texture;   // the finished picture
uniform sampler2D Outline;   // the line art: dark lines on white or on transparent
uniform sampler2D PieceMask; // painted pixels, from the pen stroke pass
uniform sampler2D PenMask;   // the colour mask
uniform float Pen;           // the colour to highlight, or -1
varying vec2 v_TexCoord;

void main() {
    vec4 picture = texture2D(Texture, v_TexCoord);
    vec4 line = texture2D(Outline, v_TexCoord);
    float painted = texture2D(PieceMask, v_TexCoord).a;
    float colour = texture2D(PenMask, v_TexCoord).a * 255.0 - 1.0;
    vec3 blank = abs(colour - Pen) < 0.5 ? vec3(0.8) : vec3(1.0);
    vec3 base = mix(blank, picture.rgb, painted);
    gl_FragColor = vec4(base * mix(vec3(1.0), line.rgb, line.a), 1.0);
}
