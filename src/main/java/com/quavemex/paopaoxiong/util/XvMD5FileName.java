/*
 * Names image cache files by hashing the image URI, so each URI always maps to the same
 * fixed-length name with no path characters.
 */
package com.quavemex.paopaoxiong.util;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 图片缓存文件名：图片地址的 MD5（32 位小写十六进制）
 */
public class XvMD5FileName implements FileNameGenerator {

    @Override
    public String generate(String imageUri) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(imageUri.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff makes a negative byte print as two hex digits, e.g. byte -1
                // becomes ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are required on every Java platform, so these branches rethrow
            // unchecked instead of declaring.
            throw new RuntimeException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
