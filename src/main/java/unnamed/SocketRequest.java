/*
 * Performs one blocking exchange over a plain TCP socket: it connects to host and port, writes
 * requestBody followed by two CRLFs, reads until the peer closes, and hands all bytes to the
 * subclass's parse. Subclasses must set host, port and requestBody before request runs. Any
 * exception is logged and the method returns null.
 */
package unnamed;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

abstract class SocketRequest<T> {
	protected static final String TAG = SocketRequest.class.getSimpleName();
	protected static byte[] CRLF = new byte[] { (byte) 0x0d, (byte) 0x0a };
	protected String host;
	protected int port;
	protected String requestBody;

	public T request() {
		Socket socket = null;
		OutputStream out = null;
		InputStream in = null;
		T result = null;
		try {
			socket = new Socket();
			// 1000 ms to connect; each read may then block for up to 2000 ms.
			socket.connect(new InetSocketAddress(host, port), 1000);
			socket.setSoTimeout(2000);

			out = socket.getOutputStream();

			if (!TextUtils.isEmpty(requestBody)) {
				// getBytes uses the platform default charset; an empty or null body sends only the
				// two CRLFs.
				out.write(requestBody.getBytes());
			}

			// Two CRLFs end an HTTP-style header block.
			out.write(CRLF);
			out.write(CRLF);
			out.flush();

			in = socket.getInputStream();

			ByteArrayOutputStream readOutPut = new ByteArrayOutputStream();
			byte[] bytes = new byte[1024];
			int len = 0;
			// Reads until end of stream, so the server must close the connection; a read idle for
			// over 2000 ms throws, and the method returns null.
			while ((len = in.read(bytes)) != -1) {
				readOutPut.write(bytes, 0, len);
			}

			byte[] reads = readOutPut.toByteArray();
			// An empty response skips parse and returns null.
			if (reads != null && reads.length > 0) {
				result = parse(reads);
			}

		} catch (Exception e) {
			Logger.e(TAG, e.toString());
		} finally {
			// Each stream and the socket is closed independently, so one failed close does not
			// stop the others.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// can ignore
				}
			}

			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// can ignore
				}
			}

			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}

		return result;
	}

	public abstract T parse(byte[] readOut);
}
