/*
 * Builds the password that CryptoUtil feeds to PBKDF2 from the app's own signing certificate. The
 * first signature is hashed with SHA-256 into a 32-byte AES key, that key encrypts its own bytes,
 * and the result is Base64-encoded. The package info is read twice per getKey call, through
 * AuthSession's application context. The password depends on every one of these steps, so changing
 * any of them stops existing ciphertext from decrypting.
 */
package com.pridalio.android.paycologin.crypto;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.pridalio.android.paycologin.auth.AuthSession;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class KeyHelper {
    private static final String TAG = "a";

    // Password derived from the app signing certificate, with a fixed fallback.
    public static String getKey() {
        String key;
        try {
            // If getSecretKey returns null, getEncoded throws and the fixed fallback string is
            // used instead. A null from encrypt is returned unchanged.
            key = encrypt(getSecretKey().getEncoded());
        } catch (Exception e) {
            e.printStackTrace();
            key = "FALLBACK_KEY_PLACEHOLDER";
        }

        return key;
    }

    private static SecretKey getSecretKey() {
        SecretKey secretKey = null;

        try {
            PackageInfo info = AuthSession.getInstance().getAppContext().getPackageManager().getPackageInfo(
                    AuthSession.getInstance().getAppContext().getPackageName(), PackageManager.GET_SIGNATURES);

            Signature[] signs = info.signatures;

            // Only the first signature is used; with none, the key stays null.
            if (signs.length > 0) {
                Signature signature = signs[0];
                MessageDigest md;
                md = MessageDigest.getInstance("SHA-256");
                md.update(signature.toByteArray());
                byte[] digest = md.digest();
                secretKey = new SecretKeySpec(digest, "AES");

            }
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return secretKey;
    }

    private static String encrypt(byte[] secret) {
        Cipher cipher;
        byte[] encrypted;
        String base64;

        try {
            cipher = Cipher.getInstance("AES");
            // The cipher key is the same digest key whose bytes are being encrypted, fetched again
            // from the package manager.
            cipher.init(Cipher.ENCRYPT_MODE, getSecretKey());
            encrypted = cipher.doFinal(secret);
            base64 = Base64.encodeToString(encrypted, Base64.DEFAULT);
            return base64;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        return null;
    }
}
