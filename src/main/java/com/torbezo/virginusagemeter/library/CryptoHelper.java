/*
 * Encrypts and decrypts short strings with AES and stores the ciphertext as unwrapped Base64.
 * encryptString and decryptString each build a fresh Cipher through getCiperWriter or
 * getCiperReader, and both of those call getKey, so the two directions use the same key. Text goes
 * to bytes with getBytes() and back with new String(), which both use the platform default
 * charset. Any failure is printed or logged and ends as an empty return value rather than an
 * exception.
 */
package com.torbezo.virginusagemeter.library;

import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {
    /**
     * Encrypts the string into a unicode string base64 encoded.
     * @param string (string to encrypt)
     * @return encrypted string
     */
    public String encryptString(String string){
        Cipher writer = getCiperWriter();
        String outStr = "";
        try {
            byte[] encryptedBytes = writer.doFinal(string.getBytes());
            outStr = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outStr;
    }
    
    /**
     * Turn an encrypted Base64 string to clear text
     * @param enryptedText
     * @return clear text
     */
    public String decryptString(String enryptedText) {
        Cipher reader = getCiperReader();
        String outStr = "";
        try {
            // NO_WRAP matches the encoding in encryptString, so the input carries no line breaks.
            byte [] decryptedBytes = Base64.decode(enryptedText.getBytes(), Base64.NO_WRAP);
            byte [] clearTextBytes = reader.doFinal(decryptedBytes);
            outStr = new String(clearTextBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outStr;
    }
    //private methods.
    private Cipher getCiperWriter() {
        Cipher cipher = null;
        try {
            cipher = javax.crypto.Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(
                    getKey(), "AES"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cipher;
    }
    /**
     * Takes the first 16 bytes of the SHA-1 digest of the UTF-8 bytes of
     * Settings.Secure.ANDROID_ID, giving a 128-bit AES key. Returns null on failure, which makes
     * cipher init throw, so the public methods then return an empty string.
     */
    private byte[] getKey() {
        byte[] bytes = null;
        try {
            String androidId = Settings.Secure.ANDROID_ID;
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(androidId.getBytes("utf-8"));
            bytes = new byte[16];
            System.arraycopy(digest.digest(), 0, bytes, 0, bytes.length);
        } catch (Exception e) {
            Log.e("VirginUsageMeter", "Could not generate key");
            bytes = null;
        }
        return bytes;
    }
    private Cipher getCiperReader() {
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(getKey(), "AES"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cipher;
    }
}
