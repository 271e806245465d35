/*
 * Encrypts and decrypts strings with AES in CBC mode, under a key that PBKDF2 derives from the
 * password KeyHelper.getKey returns. Each encrypt call draws a fresh 8-byte salt and a block-sized
 * IV, then joins ciphertext, IV and salt as unpadded Base64 with ']' between them. Decrypt splits
 * that string, derives the key again from the stored salt and reverses the steps. Both public
 * methods are synchronized on the class and turn every failure into a null result.
 */
package com.pridalio.android.paycologin.crypto;

import android.os.Build;
import android.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    private static final String TAG = "b";

    /**
     * Stretches the password with 1000 PBKDF2 iterations into 128 bits, which is a 16-byte AES
     * key. Returns null for a null or empty password or salt, or when the factory or key spec
     * fails. Callers pass the result straight to Cipher.init, and any exception it raises ends in
     * their null result.
     */
    private static SecretKey deriveKey(char[] password, byte[] salt) {
        SecretKey key;

        if (password == null || password.length == 0 || salt == null || salt.length == 0) {
            return null;
        }

        try {
            SecretKeyFactory f;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1And8bit");
            } else {
                f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            }

            KeySpec ks = new PBEKeySpec(password, salt, 1000, 128);
            try {
                byte[] encoded = f.generateSecret(ks).getEncoded();
                key = new SecretKeySpec(encoded, "AES");
            } catch (InvalidKeySpecException e) {
                e.printStackTrace();
                key = null;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            key = null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            key = null;
        }
        return key;
    }

    // Output format: ciphertext]iv]salt, each Base64 encoded.
    public static synchronized String encrypt(String text) {
        try {
            // A null string from getKey throws here and is caught below, so it also yields null.
            char[] password = KeyHelper.getKey().toCharArray();

            if (text == null || text.length() == 0 || password == null || password.length == 0) {
                return null;
            }

            SecureRandom prng = new SecureRandom();
            byte[] salt = new byte[8];
            prng.nextBytes(salt);
            SecretKey key = deriveKey(password, salt);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The AES block size is 16, so the IV is 16 bytes.
            final byte[] iv = new byte[cipher.getBlockSize()];
            prng.nextBytes(iv);
            IvParameterSpec ivParams = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, key, ivParams);

            byte[] cryptoLog = cipher.doFinal(text.getBytes("UTF-8"));
            // Example: encrypting "hello" gives 5 UTF-8 bytes padded to 16. The ciphertext is then
            // 22 Base64 characters, the 16-byte IV 22 and the 8-byte salt 11, with no '=' and no
            // line breaks.
            String cryptoString = Base64.encodeToString(cryptoLog, Base64.NO_PADDING | Base64.NO_WRAP);
            String ivSring = Base64.encodeToString(iv, Base64.NO_PADDING | Base64.NO_WRAP);
            String saltString = Base64.encodeToString(salt, Base64.NO_PADDING | Base64.NO_WRAP);

            return cryptoString + "]" + ivSring + "]" + saltString;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static synchronized String decrypt(String text) {
        try {
            char[] password = KeyHelper.getKey().toCharArray();

            if (text == null || text.length() == 0 || password == null || password.length == 0) {
                return null;
            }

            // Base64 never emits ']', so the separator cannot appear inside a field. Fields beyond
            // the third are ignored, and fewer than three give null.
            String[] fields = text.split("]");
            if (fields != null && fields.length >= 3) {
                byte[] cryptoLog = Base64.decode(fields[0], Base64.DEFAULT);
                byte[] iv = Base64.decode(fields[1], Base64.DEFAULT);
                byte[] salt = Base64.decode(fields[2], Base64.DEFAULT);

                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                IvParameterSpec ivParams = new IvParameterSpec(iv);
                cipher.init(Cipher.DECRYPT_MODE, deriveKey(password, salt), ivParams);

                return new String(cipher.doFinal(cryptoLog), "UTF-8");
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
