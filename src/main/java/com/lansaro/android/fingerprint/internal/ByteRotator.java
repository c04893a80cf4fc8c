package com.lansaro.android.fingerprint.internal;

import java.util.Random;

final class ByteRotator {

    /**
     * Rotates every byte right by a random amount and inserts that amount
     * at the middle position of the output.
     */
    static byte[] rotate(byte[] bytesIn) {
        // Output is one byte longer than the input to hold the rotation amount.
        byte[] encrypted = new byte[(bytesIn.length + 1)];

        int outIndex;
        int inIndex = outIndex = 0;

        // Rotation is 1 to 7 bits, so every byte really changes position.
        int key = new Random().nextInt(7) + 1;

        while (outIndex < encrypted.length) {
            // Key sits at output index mid minus one; for 4 or 5 input bytes mid is 2 or 3, so
            // index 1 or 2. For empty input mid is 0, the key is never written and the single
            // output byte stays zero.
            int mid = ((bytesIn.length % 2 != 0) ? bytesIn.length + 1 : bytesIn.length) / 2;
            int f = outIndex + 1;

            if (mid == f) {
                encrypted[outIndex] = (byte) key;
            } else if (inIndex < bytesIn.length) {
                int cByte;
                cByte = ((bytesIn[inIndex] & 255) << (8 - key)) | ((bytesIn[inIndex] & 255) >>> key);
                encrypted[outIndex] = (byte) cByte;
                inIndex++;
            }
            outIndex = f;
        }

        return encrypted;
    }
}
