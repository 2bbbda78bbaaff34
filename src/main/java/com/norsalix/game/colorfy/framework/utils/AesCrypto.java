/*
 * Decrypts byte arrays with AES using a key supplied by the caller. decrypt hands off to cipher,
 * which builds the key spec and the Cipher and picks its setup from AppUtil.isArtRuntime(). When
 * that check reports true, the cipher runs in ECB mode with no IV. Otherwise it runs in CBC mode
 * with the fixed IV from getIv. getTransformation and cipher each query the check separately, so
 * both must see the same answer for init to get the parameters its mode expects.
 */
package com.norsalix.game.colorfy.framework.utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
    private static String algorithm;

    private static String transformation;
    private static String ivString;

    /**
     * AES 解密
     * @param content 内容
     * @param password 密钥
     */
    public static byte[] decrypt(byte[] content, byte[] password)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException,
            UnsupportedEncodingException {
        return cipher(content, password, Cipher.DECRYPT_MODE);
    }

    /**
     * 对内容进行加密或解密的操作
     * @param content 具体内容
     * @param password 密钥
     * @param mode 加密或解密标识
     */
    private static byte[] cipher(byte[] content, byte[] password, int mode) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // For AES the password bytes must be 16, 24 or 32 long, or init throws
        // InvalidKeyException.
        SecretKeySpec key = new SecretKeySpec(password, getAlgorithm());
        Cipher cipher = Cipher.getInstance(getTransformation());
        if (AppUtil.isArtRuntime()) {
            cipher.init(mode, key);
        } else {
            // CBC needs a 16-byte IV, and the getIv string is 16 ASCII characters, so its UTF-8
            // form is exactly 16 bytes.
            byte[] ivBytes = getIv().getBytes("UTF-8");
            cipher.init(mode, key, new IvParameterSpec(ivBytes));
        }
        // Content whose length is not a multiple of 16, or whose PKCS5 padding does not check out,
        // throws IllegalBlockSizeException or BadPaddingException here.
        return cipher.doFinal(content);
    }

    private static String getTransformation() {
        if (AppUtil.isArtRuntime()) {
            return "AES/ECB/PKCS5Padding";
        }
        return "AES/CBC/PKCS5Padding";
    }

    private static String getAlgorithm() {
        return "AES";
    }

    private static String getIv() {
        return "A-16-Byte-String";
    }
}
