#version 120
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform sampler2D u_mask;

// colore dalla foto (unita' 0), trasparenza dalla maschera (unita' 1)
void main() {
    gl_FragColor = vec4(texture2D(u_texture, v_texCoords).rgb * v_color.rgb,
            texture2D(u_mask, v_texCoords).a * v_color.a);
}
