/*
 * Parses a raw HTTP/1.1 response read by SocketRequest. Lines up to the first blank line are the
 * head: an exact 200 or 302 status line sets the ok flag and other lines fill the header map. The
 * remaining lines form the body, rejoined with CRLF. The body is returned and also kept in a
 * field, and hasOkStatus reflects what earlier parses saw.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class HttpSocketRequest extends SocketRequest {
	
	private String response;
	private Map<String, String> headers;
	private boolean ok;

	public HttpSocketRequest(String host, int port, String requestBody) {
		headers = new HashMap<String, String>();
		this.host = host;
		this.port = port;
		this.requestBody = requestBody;
	}

	public String parseResponse(byte[] readOut) {
		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(readOut)));

			String line;
			while (true) {
				line = br.readLine();
				// If no blank line appears, readLine returns null, which reaches split and throws;
				// the catch logs it and the body stays empty.
				if ("".equals(line)) {
					break;
				}
				// Only these exact strings match, so "HTTP/1.0 200 OK" leaves ok false.
				if ("HTTP/1.1 200 OK".equals(line) || "HTTP/1.1 302 Found".equals(line)) {
					ok = true;
				} else {
					// "Content-Type: text/html" stores Content-Type → text/html; a value
					// containing a further ": " keeps only the part before it, and a repeated name
					// keeps its last value.
					String[] values = line.split(": ");
					if (values.length > 1) {
						headers.put(values[0], values[1]);
					}
				}
			}

			while ((line = br.readLine()) != null) {
				sb.append(line);
				// Every body line gets CRLF, whatever line ending it had in the input.
				sb.append(new String(CRLF));
			}
		} catch (Exception e) {
			Logger.e(TAG, e.toString());
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		// Drops the CRLF appended after the last body line; an empty body leaves length 0, so
		// the response is then empty.
		response = sb.length() >= 2 ? sb.substring(0, sb.length() - 2) : sb.toString();
		return response;
	}

	@Override
	public Object parse(byte[] readOut) {
		return parseResponse(readOut);
	}
	
	public boolean hasOkStatus() {
		return ok;
	}
}
