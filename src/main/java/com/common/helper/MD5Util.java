/*
 * Provides two string helpers: a reversible character XOR transform and a lowercase hexadecimal
 * MD5 digest of a string's UTF-8 bytes.
 */
package com.common.helper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

// Java 开发工具类 -- 字符串的MD5加密
public class MD5Util {

    /**
     * Each char is XORed with 't', so applying the method twice gives back the input.
     */
    public static String convertMD5(String inStr){

        char[] chars = inStr.toCharArray();
        for (int i = 0; i < chars.length; i++){
            chars[i] = (char) (chars[i] ^ 't');
        }
        return new String(chars);
    }

    // 使用MessageDigest类进行加密
    public static String string2MD5(String inStr){
        MessageDigest md5 = null;
        try{
            // If the algorithm cannot be obtained, the error is printed and an empty string is
            // returned instead of throwing.
            md5 = MessageDigest.getInstance("MD5");
        }catch (Exception e){
            System.out.println(e.toString());
            e.printStackTrace();
            return "";
        }

        byte[] byteArray = inStr.getBytes(StandardCharsets.UTF_8);
        byte[] md5Bytes = md5.digest(byteArray);

        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++){
            // Masking maps the signed byte to 0–255, and values below 16 get a leading zero. Each
            // byte therefore gives exactly two digits, e.g. 0x0a becomes "0a", and the result is
            // 32 characters long.
            int val = md5Bytes[i] & 0xff;
            if (val < 16){
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return  hexValue.toString();
    }
}
