// Marks painted pixels in the accumulating stroke target: every piece already painted, plus the
// piece (Pen = colour index, Piece = piece index in that colour) of this stroke. Masks are read as
// alpha: the colour mask holds colour index + 1 (0 outside every colour); the piece mask holds
// piece index + 1 for pieces not yet painted and 255 for painted ones (0 outside every piece).
precision mediump float;
uniform sampler2D PieceMask;
uniform sampler2D PenMask;
uniform float Pen;
uniform float Piece;
varying vec2 v_TexCoord;

void main() {
    float colour = texture2D(PenMask, v_TexCoord).a * 255.0 - 1.0;
    float piece = texture2D(PieceMask, v_TexCoord).a * 255.0 - 1.0;
    bool painted = colour > -0.5 && piece > 253.5;
    bool hit = abs(colour - Pen) < 0.5 && abs(piece - Piece) < 0.5;
    if (!painted && !hit) {
        discard;
    }
    gl_FragColor = vec4(1.0);
}
