/*
 * Fetches a URL with HTTP GET and returns the body as bytes or as UTF-8 text, turning every
 * failure into null. get delegates to getByteArray, which first percent-encodes unsafe bytes
 * through encode and then opens the connection with a 15-second timeout. A single shared instance
 * is exposed, and it holds no per-request state.
 */
package cn.mellerex.ict.loveetong.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP GET 访问，失败时返回 null
 */
public class HttpClient {

	/**
	 * Milliseconds, applied separately to connecting and to each read, so a slow download can take
	 * longer than 15 s overall.
	 */
	private static final int TIMEOUT = 15000;
	private static final HttpClient INSTANCE = new HttpClient();

	public static HttpClient getINSTANCE() {
		return INSTANCE;
	}

	/**
	 * 返回UTF-8文本，失败时为null
	 */
	public String get(String url) {
		byte[] datas = getByteArray(url);
		return datas == null ? null : new String(datas, StandardCharsets.UTF_8);
	}

	public byte[] getByteArray(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(encode(url)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Any status other than 200, including other 2xx codes, returns null just as an
			// exception would.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			// Runs on every path, including the early null return, so the connection is always
			// released.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 对URL中不能直接携带的字符(非ASCII、空格、控制字符及 "<>\^`{|})做百分号编码，其余原样保留
	 */
	private static String encode(String url) {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			// Java bytes are signed, so the UTF-8 bytes of non-ASCII characters are negative and b
			// <= ' ' catches them along with space and control bytes; for example é is bytes C3 A9
			// and becomes %C3%A9 after masking with 0xff.
			if (b <= ' ' || b == 127 || "\"<>\\^`{|}".indexOf(b) >= 0) {
				sb.append(String.format("%%%02X", b & 0xff));
			} else {
				// Only bytes 33..126 outside the listed set reach this branch, so the cast gives
				// back the same ASCII character; '%' is kept as is, so input that is already
				// percent-encoded is not encoded twice.
				sb.append((char) b);
			}
		}
		return sb.toString();
	}
}
