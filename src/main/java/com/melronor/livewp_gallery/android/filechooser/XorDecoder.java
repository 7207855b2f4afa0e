/*
 * Decodes a string by XOR-ing each character with a repeating character key.
 */
package com.melronor.livewp_gallery.android.filechooser;

public final class XorDecoder {
    public static String decode(String encrypted) {
        char[] superSecretXorKey = {};
        StringBuilder sb = new StringBuilder();
        // Returns before the loop when the key has no characters, which also keeps i % length from
        // dividing by zero.
        if (superSecretXorKey.length == 0) return sb.toString(); // nessuna chiave: nessuna chiave decodificata
        for (int i = 0; i < encrypted.length(); ++i) {
            // The key index wraps: with a three-character key, character 4 uses key[1].
            int xor = superSecretXorKey[i % superSecretXorKey.length];
            char plain = (char) (encrypted.charAt(i) ^ xor);
            sb.append(plain);
        }
        return sb.toString();
    }
}
