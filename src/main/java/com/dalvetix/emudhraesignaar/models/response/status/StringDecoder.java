/*
 * Gson model for a status reply, holding a Status flag and a StatusInfo under Value, plus a static
 * XOR helper unrelated to them.
 */
package com.dalvetix.emudhraesignaar.models.response.status;

import com.google.gson.annotations.SerializedName;

public class StringDecoder {

    @SerializedName("Status")
    private boolean status;

    @SerializedName("Value")
    private StatusInfo value;

    // XORs every character with a single key
    public static String decodeString(Object obj) {
        String encoded = (String) obj;
        char[] decoded = new char[encoded.length()];
        int key = 122;
        // Each char is XORed on its own, so the loop direction does not matter, and applying the
        // method twice returns the input.
        for (int i = decoded.length - 1; i >= 0; i--) {
            decoded[i] = (char) (encoded.charAt(i) ^ key);
        }
        return new String(decoded);
    }

    // Getters
    public boolean getStatus() { return status; }
    public StatusInfo getValue() { return value; }
}
