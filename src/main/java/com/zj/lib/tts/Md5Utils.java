package com.zj.lib.tts;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Md5Utils {
	/**
	 * @param plainText
	 * @return 加密后的明文
	 */
	public static String md5(String plainText) {
		// Returns "" if MD5 is unavailable. getBytes uses the platform charset, so hashes of
		// non-ASCII text depend on it.
		String ret = "";
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(plainText.getBytes(), 0,
					plainText.getBytes().length);
			ret = toHex(messageDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return ret;
	}

	private static void appendHexByte(StringBuffer buf, byte b) {
		// Emits the high nibble and then the low one. The & 0x0f removes sign extension, so byte
		// -1 gives "ff".
		buf.append("0123456789abcdef".charAt((b >> 4) & 0x0f)).append(
				"0123456789abcdef".charAt(b & 0x0f));
	}

    /**
     * Create a string representation of the array of bytes,
     * where each byte is converted into two hexadecimal digits.
     */
    public static String toHex(byte[] bytes) {
    	// An empty array also gives "". An MD5 digest of 16 bytes gives 32 characters.
    	if(bytes == null)
    		return "";
    	
        StringBuffer buffer = new StringBuffer(bytes.length * 2);
        for(int i=0; i<bytes.length; i++) {
            appendHexByte(buffer, bytes[i]);
        }
        return buffer.toString();
    }
}
