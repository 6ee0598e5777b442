/*
 * Converts strings to and from a single-entry zip byte form, with ByteUtil turning those bytes
 * into and out of text, and builds MD5 request signatures. encrypt zips the text and passes the
 * bytes to ByteUtil.ByteToString; decrypt runs ByteUtil.StringToByte and unzips the result, so the
 * pair round-trips only as far as the ByteUtil pair does. signature concatenates fixed JSON fields
 * and a suffix, hashes them, and renders the digest as lowercase hex through byte2hex.
 */
package com.yp.h5game.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

public class DecryptUtil {
	/**
	 * Prints an encrypt and decrypt round trip for a sample string.
	 */
	public static void main(String[] args) throws Exception {
		String plaintext = "YOUR_APP_KEY";
		String enctext = encrypt(plaintext);
		System.out.println("加密结果:" + enctext);
		System.out.println("加密原文:" + plaintext);
		System.out.println("解密结果:" + decrypt(enctext));
	}
	
	public static final String encrypt(String s) {
        // 压缩
        return ByteUtil.ByteToString(StringToByte(s));
    }
	
	public static final String decrypt(String s) {
		// 解压
		return ByteToString(ByteUtil.StringToByte(s));
	}

	/**
	 * Writes the string's bytes, in the platform default charset, as one zip entry named "0"; null
	 * input or an IOException gives null. The array is copied after closeEntry and before close,
	 * so it holds the entry header and data, which is what ZipInputStream reads back in
	 * ByteToString.
	 */
	static final byte[] StringToByte(String str) {
		if (str == null) {
			return null;
		} else {
			ZipOutputStream zipOut = null;
			ByteArrayOutputStream byteOut = null;
			byte[] b = null;

			try {
				byteOut = new ByteArrayOutputStream();
				zipOut = new ZipOutputStream(byteOut);
				zipOut.putNextEntry(new ZipEntry("0"));
				zipOut.write(str.getBytes());
				zipOut.closeEntry();
				b = byteOut.toByteArray();
			} catch (IOException e) {
				// 压缩失败时返回 null
			} finally {
				try {
					if (zipOut != null) {
						zipOut.close();
					}

					if (byteOut != null) {
						byteOut.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			return b;
		}
	}
	/**
	 * Unzips only the first entry and decodes it with the platform default charset; null input or
	 * an IOException gives null. Bytes with no entry give an empty string, because read then
	 * returns -1 at once.
	 */
	final static String ByteToString(byte[] b) {
		if (b == null) {
			return null;
		} else {
			ZipInputStream zipIn = null;
			ByteArrayInputStream byteIn = null;
			ByteArrayOutputStream byteOut = null;
			String str = null;

			try {
				byteOut = new ByteArrayOutputStream();
				byteIn = new ByteArrayInputStream(b);
				zipIn = new ZipInputStream(byteIn);
				zipIn.getNextEntry();
				byte[] buffer = new byte[1024];

				int len;
				while ((len = zipIn.read(buffer)) != -1) {
					byteOut.write(buffer, 0, len);
				}

				str = byteOut.toString();
			} catch (IOException e) {
				// 解压失败时返回 null
			} finally {
				try {
					if (zipIn != null) {
						zipIn.close();
					}

					if (byteIn != null) {
						byteIn.close();
					}

					if (byteOut != null) {
						byteOut.close();
					}
				} catch (IOException e) {
					// 关闭流失败时忽略
				}

			}

			return str;
		}
	}
	
	   /**
     * 将2进制转换成16进制
     */
    public static String byte2hex(byte[] bt) {
        StringBuilder sb = new StringBuilder("");
        int num = 0;
        for (int n = 0; n < bt.length; n++) {
            // Masking maps negative bytes into 0..255, e.g. -1 becomes 255 and prints "ff", while
            // 10 prints "a" and is padded to "0a", so every byte yields two hex digits.
            num = (bt[n] & 0xFF);
            String stmp = (Integer.toHexString(num));
            if (stmp.length() < 2) {
                sb.append(0);
            }
            sb.append(stmp);

        }
        return sb.toString();
    }
    
    public static String signature(JSONObject object, String prepare) throws Exception {
        StringBuilder builder = new StringBuilder("");
        // Each absent key contributes "-" and an absent timestamp contributes 0, keeping the field
        // order fixed for the hash; os is lowercased first.
        builder.append(object.opt("appkey") == null ? "-" : object.getString("appkey"))
                .append(object.opt("appver") == null ? "-" : object.getString("appver"))
                .append(object.opt("channel") == null ? "-" : object.getString("channel"))
                .append(object.opt("os") == null ? "-" : object.getString("os").toLowerCase())
                .append(object.opt("osver") == null ? "-" : object.getString("osver"))
                .append(object.opt("idfa") == null ? "-" : object.getString("idfa"))
                .append(object.opt("device") == null ? "-" : object.getString("device"))
                .append(object.opt("serial") == null ? "-" : object.getString("serial"))
                .append(object.opt("server") == null ? "-" : object.getString("server"))
                .append(object.opt("account") == null ? "-" : object.getString("account"))
                .append(object.opt("uid") == null ? "-" : object.getString("uid"))
                .append(object.opt("method") == null ? "-" : object.getString("method"))
                .append(object.opt("sdkver") == null ? "-" : object.getString("sdkver"))
                .append(object.opt("timestamp") == null ? 0 : object.getLong("timestamp"))
                .append(String.format("@%s-analytics-game-hbase", prepare));

        return byte2hex(MessageDigest.getInstance("MD5").digest(builder.toString().getBytes()));
    }

}
