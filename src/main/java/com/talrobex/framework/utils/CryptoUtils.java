/*
 * Static hashing and encryption helpers: an in-place XOR scrambler driven by a 32-bit shift
 * register the caller seeds, MD5 hex digests of strings, byte arrays and files, DES encryption and
 * decryption with a given key or the built-in default, and Base64 encoding. The MD5 methods all
 * end in toHexString and uppercase the result on request. The DES pair share CipherConstants and
 * differ only in cipher mode. Errors caught inside their try blocks are logged and turn into null
 * or an empty string.
 */
package com.talrobex.framework.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import ad.config.Logger;

/**
 * 加密工具类
 */
public class CryptoUtils {
    /**
     * Interface fields are implicitly public static final. DEFAULT_KEY feeds
     * desEncryptStringDefault and desDecryptDefault.
     */
    interface CipherConstants {
        String DEFAULT_KEY = "DES_KEY_PLACEHOLDER";
        String ALGORITHM = "DES";
        String TRANSFORMATION = "DES/ECB/PKCS5Padding";
    }

    private static final String TAG = CryptoUtils.class.getSimpleName();
    private static final String CHARSET_UTF8 = "UTF-8";
    private static final String MD5_ALGORITHM = "MD5";

    /**
     * 用seed生成的伪随机序列与输入字符串异或，用同样的seed再处理一次即可还原
     *
     * @param input 要处理的字符串
     * @param seed  伪随机序列的种子
     */
    public static String scrambleString(String input, int seed) {
        String result = input;
        // Null or empty input is returned as is. Any error is logged and yields null.
        if (!(null == input || input.isEmpty())) {
            try {
                byte[] data = input.getBytes(CHARSET_UTF8);
                scrambleBytes(data, seed);
                result = new String(data);

            } catch (Throwable t) {
                Logger.error(TAG, "", t);
                result = null;
            }
        }
        return result;
    }

    /**
     * 用seed生成的伪随机序列与输入字节数组原地异或，用同样的seed再处理一次即可还原
     *
     * @param input 要处理的字节数组
     * @param seed  伪随机序列的种子
     */
    public static void scrambleBytes(byte[] input, int seed) {
        if (!(input == null || input.length == 0)) {
            int n = input.length;
            // Warms up the register with 64 steps. Each step shifts the seed left and sets bit 0
            // to the XOR of bits 3, 7, 15 and 23 of the shifted value.
            for (int i = 0; i < 64; i++) {
                seed = (seed << 1);
                boolean mask = (((seed >> 3) & 1) ^ ((seed >> 15) & 1) ^ ((seed >> 23) & 1) ^ ((seed >> 7) & 1)) == 1;
                if (mask){
                    seed = (seed | 1);
                }
            }
            // For each input byte, eight more register steps each contribute the current bit 31 to
            // a keystream byte. The same seed always gives the same keystream, so a second pass
            // undoes the first.
            for (int i = 0; i < n; i++) {
                byte encryptedByte = (byte) 0;
                for (int j = 0; j < 8; j++) {
                    if ((seed >> 31 & 1) == 1) {
                        encryptedByte = (byte) (encryptedByte | 1);
                    }
                    encryptedByte = (byte) (encryptedByte << 1);
                    seed = seed << 1;
                    if ((((seed >> 3) & 1) ^ ((seed >> 15) & 1) ^ ((seed >> 23) & 1) ^ ((seed >> 7) & 1)) == 1) {
                        seed = (seed | 1);
                    }
                }
                // Applies the keystream byte to the data in place; the caller's array is the
                // output.
                input[i] = (byte) (encryptedByte ^ input[i]);
            }
        }
    }

    public static String md5ofString(String input) {
        return md5ofStringWithCase(input, false);
    }

    /**
     * A null input throws inside the try and yields "" rather than an exception.
     */
    public static String md5ofStringWithCase(String input, boolean upperCase) {
        String result = "";
        try {
            byte[] data = input.getBytes(CHARSET_UTF8);
            result = md5ofBytesWithCase(data, upperCase);
        } catch (Throwable t) {
            Logger.log(TAG, t);
        }
        return result;
    }

    public static String md5ofBytes(byte[] input) {
        return md5ofBytesWithCase(input, false);
    }

    /**
     * MD5 gives 16 bytes, so the digest is 32 hex characters, lowercase unless upperCase is set;
     * on failure it is "".
     */
    public static String md5ofBytesWithCase(byte[] input, boolean upperCase) {
        String digest = "";
        try {
            MessageDigest md = MessageDigest.getInstance(MD5_ALGORITHM);
            md.update(input);
            byte[] md5Bytes = md.digest();
            digest = toHexString(md5Bytes);
        } catch (Throwable t) {
            Logger.log(TAG, t);
        }
        return upperCase ? digest.toUpperCase() : digest;
    }

    public static String md5ofFile(File file) {
        return md5ofFileWithCase(file, false);
    }

    /**
     * Reads the file in 1 KB chunks so large files are never held in memory at once. A missing or
     * unreadable file is logged and gives "".
     */
    public static String md5ofFileWithCase(File file, boolean upperCase) {
        InputStream fis = null;
        String digest = "";
        byte[] buffer = new byte[1024];
        try {
            fis = new FileInputStream(file);
            MessageDigest md = MessageDigest.getInstance(MD5_ALGORITHM);
            int numRead = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((numRead = fis.read(buffer)) > 0) {
                md.update(buffer, 0, numRead);
            }
            byte[] md5Bytes = md.digest();
            digest = toHexString(md5Bytes);
        } catch (Exception e) {
            Logger.log(TAG, e);
        } finally {
            IoUtils.closeQuietly(fis);
        }
        return upperCase ? digest.toUpperCase() : digest;
    }

    /**
     * Each byte is masked to 0..255 and written as two lowercase digits: byte -1 gives "ff" and
     * byte 10 gives "0a".
     */
    private static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte element : b) {
            String hex = Integer.toHexString(0xFF & element);
            if (hex.length() == 1) {
                sb.append("0").append(hex);
            } else {
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    public static byte[] desEncryptString(String data, String key) {
        return desEncrypt(data.getBytes(), key);
    }

    public static byte[] desEncryptStringDefault(String data) {
        return desEncrypt(data.getBytes(), CipherConstants.DEFAULT_KEY);
    }

    /**
     * Key and data strings are turned into bytes with the platform default charset. Any failure,
     * such as a key shorter than 8 bytes, is logged and gives null.
     */
    public static byte[] desEncrypt(byte[] data, String key) {
        byte[] value = null;
        try {
            // DESKeySpec uses only the first 8 bytes of the key.
            DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());

            SecretKeyFactory factory = SecretKeyFactory.getInstance(CipherConstants.ALGORITHM);
            SecretKey secretKey = factory.generateSecret(desKeySpec);

            Cipher cipher = Cipher.getInstance(CipherConstants.TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // PKCS5 padding always adds 1 to 8 bytes up to a multiple of 8: a 5-byte input gives 8
            // bytes and an 8-byte input gives 16.
            value = cipher.doFinal(data);
        } catch (Throwable t) {
            Logger.log(TAG, t.getMessage());
        }
        return value;
    }

    public static byte[] desDecryptDefault(byte[] data) {
        return desDecrypt(data, CipherConstants.DEFAULT_KEY);
    }

    /**
     * Needs the same key as encryption. A wrong key or input that is not a multiple of 8 bytes
     * usually fails padding or block checks, which are logged and give null.
     */
    public static byte[] desDecrypt(byte[] data, String key) {
        byte[] value = null;
        try {
            DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());

            SecretKeyFactory factory = SecretKeyFactory.getInstance(CipherConstants.ALGORITHM);
            SecretKey secretKey = factory.generateSecret(desKeySpec);

            Cipher cipher = Cipher.getInstance(CipherConstants.TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            value = cipher.doFinal(data);
        } catch (Exception e) {
            Logger.log(TAG, e.getMessage());
        }
        return value;
    }

    /**
     * NO_WRAP leaves out line breaks, so the output is a single line; a failure gives "".
     */
    public static String base64Encode(byte[] data) {
        String encodedString = "";
        try {
            encodedString = Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Throwable t) {
            Logger.log(TAG, t);
        }
        return encodedString;
    }
}
