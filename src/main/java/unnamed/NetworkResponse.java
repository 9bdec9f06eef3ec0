package unnamed;

import java.util.Map;

/**
 * Carries one response as final fields: status code, raw body bytes, header map and whether it
 * came from a cache. The body array and header map are stored by reference.
 */
public class NetworkResponse {
	public final int statusCode;
	public final byte[] body;
	public final Map<String, String> headers;
	public final boolean fromCache;

	public NetworkResponse(int statusCode, byte[] body,
			Map<String, String> headers, boolean fromCache) {
		this.statusCode = statusCode;
		this.body = body;
		this.headers = headers;
		this.fromCache = fromCache;
	}

	/**
	 * Shorthand for a status-200 response that did not come from a cache.
	 */
	public NetworkResponse(byte[] body, Map<String, String> headers) {
		this(200, body, headers, false);
	}
}
