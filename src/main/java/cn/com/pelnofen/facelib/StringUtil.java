/*
 * Each byte becomes exactly two characters, so 256 bytes give 512; an empty array gives an empty
 * string.
 */
package cn.com.pelnofen.facelib;

public class StringUtil {

    /** Two upper-case hex digits per byte, e.g. {0x0A, (byte) 0xFF} gives "0AFF". */
    public static String bytes2HexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte value : b) {
            sb.append(String.format("%02X", value & 0xFF));
        }
        return sb.toString();
    }
}
