/*
 * Integer result codes: 0 means success and the other values name request, token, content, account
 * and server failures.
 */
package cn.com.pelnofen.facelib;

public class ResultCode {


	/**
	 * 错误编码
	 */
	public static final int OK = 0;
	/**
	 * The request, token, content and account codes run in order from 100001 to 100008; the
	 * internal server error uses 999999.
	 */
	public static final int Request_packet_format_error = 100001;
	public static final int Request_packet_checksum_failure = 100002;
	public static final int Request_packet_data_missing = 100003;
	public static final int Token_checksum_failure = 100004;
	public static final int Token_time_out = 100005;
	public static final int Content_requested_does_not_exist = 100006;
	public static final int Wrong_account_or_password = 100007;
	public static final int The_item_has_exits = 100008;
	public static final int Internal_server_error = 999999;

}
