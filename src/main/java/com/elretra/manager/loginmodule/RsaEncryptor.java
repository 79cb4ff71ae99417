/*
 * Encrypts short text with an embedded RSA public key and returns the result as Base64.
 * initPublicKey must run first to parse the key; encrypt then applies RSA/ECB/PKCS1Padding to the
 * text's bytes in the platform default charset.
 */
package com.elretra.manager.loginmodule;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaEncryptor {
    /**
     * Base64 of an X.509 SubjectPublicKeyInfo structure, the form X509EncodedKeySpec expects.
     */
    private String publicKeyBase64 = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDlq7YNTZ0iFlnSG9CvCtfuMJaHZteQVOC2lOQ5brjffRw1uabPfj1cIK3lNqpU5BdlR2X1knKmY12kKbQox665Q2pqXZVuYsX7g1PXW3DTmXyJ8CSVMvmTQTdrRvIy2FRjSft4unjLhlha5aiVY5YcX0DnNWIGSBS1nZlM6Q3qnwIDAQAB";
    private RSAPublicKey publicKey;

    public void initPublicKey() {
        try {
            byte[] buffer = fromBase64(publicKeyBase64);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // If parsing fails, the error is only printed and publicKey stays null.
            publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every Throwable is caught, including those from an unparsed key or from input longer than
     * PKCS#1 padding allows for the key size, so the method returns null instead of throwing.
     */
    public String encrypt(String rawText){
        String result = null;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            result = toBase64(cipher.doFinal(rawText.getBytes()));
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Throwable throwable){
        }
        return result;
    }

    private static String toBase64(byte[] buffer) {
        // DEFAULT wraps the output with newlines, which callers may need to strip.
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    private static byte[] fromBase64(String base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }
}
