// Stand-in for smack-android's initializer (smack-android 4.4.8 is not served): Smack loads it
// by name at start and it gives Smack Android's Base64, which SASL login needs.
package org.jivesoftware.smack.android;

import android.util.Base64;

import org.jivesoftware.smack.initializer.SmackInitializer;

import java.util.Collections;
import java.util.List;

public class AndroidSmackInitializer implements SmackInitializer {
    @Override
    public List<Exception> initialize() {
        org.jivesoftware.smack.util.stringencoder.Base64.setEncoder(new org.jivesoftware.smack.util.stringencoder.Base64.Encoder() {
            @Override
            public byte[] decode(String string) {
                return Base64.decode(string, Base64.DEFAULT);
            }

            @Override
            public String encodeToString(byte[] input) {
                return Base64.encodeToString(input, Base64.NO_WRAP);
            }

            @Override
            public String encodeToStringWithoutPadding(byte[] input) {
                return Base64.encodeToString(input, Base64.NO_WRAP | Base64.NO_PADDING);
            }

            @Override
            public byte[] encode(byte[] input) {
                return Base64.encode(input, Base64.NO_WRAP);
            }
        });
        // Only the Base64 encoder is set here; smack-android's initializer also sets Smack's
        // default hostname verifier.
        return Collections.emptyList();
    }
}
