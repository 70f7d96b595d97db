/*
 * Integer status codes: zero means success and minus one means failure.
 */
package cn.com.pelnofen.facelib;

public class AraErrorCode {

	public static final int ARA_OK = 0;
	public static final int ARA_FAIL = -1;
}
