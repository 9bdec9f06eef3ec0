/*
 * Uploads a file as a series of multipart POST requests, one per chunk, and can resume from a
 * saved position. upload picks a chunk size from the file length, then fetches or creates an
 * UploadPosition through the ChunkPosition store. It then loops: readBlock reads the next chunk,
 * sendChunk posts it with a Content-Range header and the params as form fields, and the position
 * is advanced and saved after each accepted chunk. sendChunk writes each response body or error
 * text into the shared errorMessage field, and upload returns that field as bytes. Progress and
 * results go to the IWxCallback, and events are committed when IMChannel.f() is 2, 3 or 8.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.upload.ChunkPosition;
import com.taobao.statistic.TBS;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

public class ChunkUploader {

	private static final String TAG = ChunkUploader.class.getSimpleName();
	private File file;
	private String url;
	private IWxCallback callback;
	/**
	 * Holds the last response body or error text from sendChunk, or a message set by upload; on
	 * success it carries the final chunk's response body, which is passed to onSuccess and
	 * returned.
	 */
	private String errorMessage;
	/**
	 * Form fields sent with every chunk; upload needs this map non-null and adds filecrc to it
	 * when that field is missing.
	 */
	private Map<String, String> params;
	private ChunkPosition position;
	/**
	 * Default only; upload replaces it according to the file length before any chunk is read.
	 */
	private int chunkSize = 20460;

	// params[property:sequence]-->text
	// params[property:filecrc]-->text
	// params[property:filename]-->text
	// param [file]-->file
	private String boundary = UUID.randomUUID().toString().replace("-", "");

	/**
	 * Maps a file extension, matched case-sensitively, to the Content-Type of the file part; the
	 * null key serves names without a dot.
	 */
	private static final Map<String, String> mimeTypes;
	static {
		mimeTypes = new HashMap<String, String>();
		mimeTypes.put(null, "image/jpep");
		mimeTypes.put("jpg", "image/jpep");
		mimeTypes.put("JPG", "image/jpep");
		mimeTypes.put("jpeg", "image/jpep");
		mimeTypes.put("JPEG", "image/jpep");
		mimeTypes.put("png", "image/png");
		mimeTypes.put("PNG", "image/png");
		mimeTypes.put("amr", "application/octet-stream");
		mimeTypes.put("AMR", "application/octet-stream");
		mimeTypes.put("zip", "application/zip");
		mimeTypes.put("ZIP", "application/zip");
		mimeTypes.put("rar", "application/zip");
		mimeTypes.put("RAR", "application/zip");
	}

	/**
	 * 
	 * @param action
	 *            上传的路径
	 * @param file
	 *            上传的文件
	 * @param params
	 *            上传时附带的参数
	 * @param position
	 *            上传记录保存地址
	 */
	public ChunkUploader(String action, File file, Map<String, String> params,
			ChunkPosition position, IWxCallback callback) {
		this.url = action;
		this.file = file;
		this.params = params;
		this.callback = callback;
		this.position = position;
	}

	/**
	 * Runs the whole upload on the calling thread and returns errorMessage as bytes, or null if it
	 * was never set. A failed chunk stops the loop but leaves the saved position, so a later call
	 * resumes at that chunk unless sendChunk deleted the record.
	 */
	public byte[] upload() {
		// The CRC is computed once and stored in params, so it goes out as a form field with every
		// chunk and tags the committed events.
		String crc = params.get("filecrc");
		if (TextUtils.isEmpty(crc)) {
			crc = FileUtil.getFileCrc(file);
			params.put("filecrc", crc);
		}
		long totalFileLength = file.length();
		boolean error = false;
		// 读取续传位置
		if (totalFileLength > 0) {
			// Example: a 3,000,000-byte file is over 2,097,152 and at most 4,194,304 bytes, so it
			// uses 81,840-byte chunks; every file over 6,291,456 bytes uses 122,880.
			if (totalFileLength <= 2097152L) {
				chunkSize = 20460;
			}
			else if (totalFileLength > 2097152L
					&& totalFileLength <= 4194304L) {
				chunkSize = 81840;
			}
			else if (totalFileLength > 4194304L
					&& totalFileLength <= 6291456L) {
				chunkSize = 102400;
			}
			else if (totalFileLength > 6291456L
					&& totalFileLength <= 8388608L) {
				chunkSize = 122880;
			}
			else {
				chunkSize = 122880;
			}
			String paramFileName = params.get("filename");
			// A saved record means an earlier run stopped part way. Its offset advanced in steps
			// of chunkSize, and chunkSize depends only on the file length, so the chunks line up
			// again.
			UploadPosition uploadPosition = position.fetchPosition(file);
			if (uploadPosition == null) {
				uploadPosition = new UploadPosition();
				uploadPosition.sequence = 0;
				uploadPosition.offset = 0L;
				// Without a filename param, a new upload's name is made unique by appending the
				// current time in milliseconds.
				uploadPosition.fileName = paramFileName == null ? file
						.getName() + "__" + System.currentTimeMillis()
						: paramFileName;
				uploadPosition.filePath = file.getAbsolutePath();
				position.savePosition(uploadPosition);
			}
			long fileOffset = uploadPosition.offset;
			int itemSequence = uploadPosition.sequence;
			if (callback != null) {
				// Resumed progress is reported first, e.g. offset 163,680 of 3,000,000 gives
				// 16,368,000 / 3,000,000 = 5 percent.
				int per = (int) ((fileOffset * 100) / totalFileLength);
				callback.onProgress(per);
			}
			// 开始上传
			while (fileOffset < totalFileLength) {
				// The block can be shorter than chunkSize, as the last one is; null means end of
				// file or a read exception.
				byte[] content = readBlock(fileOffset, chunkSize);
				if (content == null) {
					error = true;
					errorMessage = "read block from position:" + fileOffset
							+ " cause error in file:" + file.getAbsolutePath();
					if (callback != null) {
						callback.onError(998, errorMessage);
					}
					// Events are committed only when this value is 2, 3 or 8: event 2 with the
					// offset when itemSequence is above 0, otherwise event 3.
					int channelbiztag = IMChannel.f();
					if (channelbiztag == 2 || channelbiztag == 3
							|| channelbiztag == 8) {
						TBS.Ext.commitEvent("file_chunk_upload", 24222, 400, 998,
								errorMessage);
						if (itemSequence > 0)// 续传问题
						{
							TBS.Ext.commitEvent("file_chunk_upload", 24222, 2, crc,
									fileOffset);
						}
						else {
							TBS.Ext.commitEvent("file_chunk_upload", 24222, 3, crc);
						}
					}
					break;
				}
				// limit is the inclusive last byte index. In the 3,000,000-byte example the last
				// chunk starts at 2,946,240 and is capped to 2,999,999, so it holds 53,760 bytes.
				long limit = fileOffset + chunkSize > totalFileLength ? totalFileLength - 1
						: fileOffset + chunkSize - 1;// 当前块的limit
				if (limit == totalFileLength - 1) {
					Logger.d("test", "upload last block!");
				}
				// On failure the loop stops without advancing the position, so the saved record
				// still points at this chunk; sendChunk has already reported the error.
				if (!sendChunk(itemSequence, fileOffset, limit, content,
						uploadPosition.fileName)) {

					error = true;

					int channelbiztag = IMChannel.f();
					if (channelbiztag == 2 || channelbiztag == 3
							|| channelbiztag == 8) {
						if (itemSequence > 0)// 续传问题
						{
							TBS.Ext.commitEvent("file_chunk_upload", 24222, 2, crc,
									fileOffset);
						}
						else {
							TBS.Ext.commitEvent("file_chunk_upload", 24222, 3, crc);
						}
					}
					break;
				}
				else {
					if (callback != null) {
						// After the first 81,840-byte chunk of 3,000,000 bytes, progress is
						// 8,184,000 / 3,000,000 = 2 percent by integer division.
						int per = (int) (((limit + 1) * 100) / totalFileLength);
						callback.onProgress(per);
					}
				}
				itemSequence += 1;
				// Advancing by chunkSize ends the loop: after the last chunk, fileOffset reaches
				// or passes totalFileLength.
				fileOffset = fileOffset + chunkSize;
				// 更新位置数据
				uploadPosition.offset = fileOffset;
				uploadPosition.sequence = itemSequence;
				// Saved after each accepted chunk, so an interruption repeats at most the chunk
				// that was in flight.
				position.updatePosition(uploadPosition);
			}
			if (!error) {
				if (callback != null) {
					callback.onProgress(100);
					callback.onSuccess(errorMessage);
				}
				// The resume record is cleared after a successful upload.
				position.deletePosition(uploadPosition.fileName);
				int channelbiztag = IMChannel.f();
				if (channelbiztag == 2 || channelbiztag == 3
						|| channelbiztag == 8) {
					TBS.Ext.commitEvent("file_chunk_upload", 24222, 1, crc);
				}
				Logger.d("file_chunk_upload", "24222" + "--" + 1 + "--" + crc);
			}
		}
		else {
			// A missing file also has length 0 and lands here; nothing is sent and no resume
			// record is touched.
			errorMessage = "file length is zero, please check!";
			if (callback != null) {
				callback.onError(996, errorMessage);
			}
		}
		return errorMessage == null ? null : errorMessage.getBytes();
	}

	/**
	 * Posts one chunk and returns true only when the status is 200, 206 or 302 and the body's JSON
	 * code is neither 410 nor 1003. Statuses 409 and 205 and JSON code 1003 delete the resume
	 * record, so the next upload starts over. A 410 and any exception keep the record.
	 */
	private boolean sendChunk(long sequence, long startPos, long limitPos,
			byte[] content, String fileName) {
		HttpURLConnection conn = null;
		OutputStream out = null;
		InputStream in = null;
		int channelbiztag = IMChannel.f();
		try {
			// 固定上传地址按固定域名校验证书
			HostnameVerifier hv = new HostnameVerifier() {
				@Override
				public boolean verify(String s, SSLSession sslsession) {
					HostnameVerifier hv = HttpsURLConnection
							.getDefaultHostnameVerifier();
					return hv.verify("upload-gateway.example", sslsession);
				}
			};

			URL targetUrl = new URL(url);
			long start = System.currentTimeMillis();
			conn = (HttpURLConnection) targetUrl.openConnection();
			// The fixed-name verifier applies only to this exact URL over HTTPS; any other URL
			// keeps the default hostname check.
			if (url != null
					&& url.equals("https://upload-gateway.example/ul")
					&& conn instanceof HttpsURLConnection) {
				((HttpsURLConnection) conn).setHostnameVerifier(hv);
			}
			// A 30-second read timeout surfaces as SocketTimeoutException and is reported as 997.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			// 开启connection的keep-alive特性
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data" + "; boundary=" + boundary);
			conn.setRequestProperty("Accept-Charset", "utf-8");
			// 使用Content-Range,内容格式为bytes start-limit/totalSize
			conn.setRequestProperty("Content-Range", " bytes " + startPos
					+ "-" + limitPos + "/" + file.length());
			conn.connect();
			long connTime = System.currentTimeMillis();
			Logger.d(TAG, "connecting spent time:" + (connTime - start));
			out = conn.getOutputStream();
			// When upload calls this, params always holds filecrc, so these parts are written;
			// filename and sequence come from the arguments only if params lacks them.
			if (params != null && params.size() > 0) {
				for (Map.Entry<String, String> item : params.entrySet()) {
					StringBuilder sb = new StringBuilder();
					sb.append("--").append(boundary).append("\r\n");
					sb.append(
							"Content-Disposition: form-data; name=\"")
							.append(item.getKey()).append("\"").append("\r\n")
							.append("\r\n");// 空一行
					sb.append(item.getValue()).append("\r\n");// 写入内容
					out.write(sb.toString().getBytes());
				}
				if (!params.containsKey("filename")) {
					StringBuilder sb = new StringBuilder();
					sb.append("--").append(boundary).append("\r\n");
					sb.append(
							"Content-Disposition: form-data; name=\"")
							.append("filename").append("\"")
							.append("\r\n").append("\r\n");// 空一行
					sb.append(fileName).append("\r\n");// 写入内容
					out.write(sb.toString().getBytes());
				}
				if (!params.containsKey("sequence")) {
					StringBuilder sb = new StringBuilder();
					sb.append("--").append(boundary).append("\r\n");
					sb.append(
							"Content-Disposition: form-data; name=\"")
							.append("sequence").append("\"")
							.append("\r\n").append("\r\n");// 空一行
					sb.append(sequence).append("\r\n");// 写入内容
					out.write(sb.toString().getBytes());
				}
			}
			StringBuilder readSplitter = new StringBuilder();
			readSplitter.append("--").append(boundary).append("\r\n");

			// 写入文件信息
			String fieldName = "file";
			// The part's filename is the local absolute path, not the upload name sent in the
			// filename field.
			readSplitter.append(
					String.format(
							"Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"",
							fieldName, file.getAbsolutePath())).append("\r\n");
			readSplitter.append("Content-Type:" + getMimeType(file)).append(
					"\r\n");
			readSplitter.append("\r\n");
			// 写入头部信息
			out.write(readSplitter.toString().getBytes());
			// 写入文件内容过程
			out.write(content);
			// 写入结束符
			out.write("\r\n".getBytes());
			out.write(("--" + boundary + "--\r\n")
					.getBytes());
			out.write("\r\n".getBytes());
			// getResponseCode blocks until the server answers the flushed body.
			out.flush();
			long uploadEnd = System.currentTimeMillis();
			int rc = conn.getResponseCode();
			Logger.d(TAG, "send content spent time:" + (uploadEnd - connTime));
			// A 200, 206 or 302 status is not final: the JSON code field can still reject the
			// chunk.
			if (rc == 200 || rc == 206
					|| rc == 302) {// parse results
				in = conn.getInputStream();
				ByteArrayOutputStream message_bos = new ByteArrayOutputStream();
				byte[] buff = new byte[512];
				int count;
				while ((count = in.read(buff)) != -1) {
					message_bos.write(buff, 0, count);
				}
				// Decoded with the platform default charset and kept in errorMessage, so upload
				// can return the final response.
				errorMessage = new String(message_bos.toByteArray());
				try {
					JSONObject responseInfo = new JSONObject(errorMessage);
					// optInt gives 0 when code is missing or not a number, and the chunk then
					// counts as accepted.
					int resCode = responseInfo.optInt("code");
					switch (resCode) {// response服务器处理结果
					case 410:
						// 业务服务器报错
						if (channelbiztag == 2 || channelbiztag == 3
								|| channelbiztag == 8) {
							TBS.Ext.commitEvent("file_chunk_upload", 24222, 400, rc, "token过期");
						}
						// The resume record is kept here, so a later upload continues from this
						// chunk.
						callback.onError(resCode, "token 过期");
						return false;
					case 1003:
						// 单块文件过大
						if (channelbiztag == 2 || channelbiztag == 3
								|| channelbiztag == 8) {
							TBS.Ext.commitEvent("file_chunk_upload", 24222, 400, rc, "上传文件大小超过服务器限制");
						}
						// An oversized chunk makes the saved progress useless, so the record is
						// removed.
						position.deletePosition(fileName);
						String errorMsg = responseInfo
								.optString("errmsg");
						callback.onError(resCode, errorMsg);
						return false;
					}
				} catch (JSONException e) {
					Logger.d(TAG + "OriginalPic",
							"responseInfo json 解析出错");
				}
				if (channelbiztag == 2 || channelbiztag == 3
						|| channelbiztag == 8) {
					TBS.Ext.commitEvent("file_chunk_upload", 24222, 0, rc);
				}
			}
			else {
				if (rc == 409) {
					if (channelbiztag == 2 || channelbiztag == 3
							|| channelbiztag == 8) {
						TBS.Ext.commitEvent("file_chunk_upload", 24222, 400, rc, "crc不合法");
					}
					callback.onError(rc, "上传文件验证不合法");
					position.deletePosition(fileName);
					return false;
				}
				if (rc == 410) {
					if (channelbiztag == 2 || channelbiztag == 3
							|| channelbiztag == 8) {
						TBS.Ext.commitEvent("file_chunk_upload", 24222, 400, rc, "token过期");
					}
					callback.onError(rc, "token 过期");
					return false;
				}
				// A 205 status turns the body into the error text and drops the record.
				if (rc == 205) {
					in = conn.getInputStream();
					position.deletePosition(fileName);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buff = new byte[512];
					int count;
					while ((count = in.read(buff)) != -1) {
						bos.write(buff, 0, count);
					}
					errorMessage = new String(bos.toByteArray());
					callback.onError(rc, errorMessage);
					if (channelbiztag == 2 || channelbiztag == 3
							|| channelbiztag == 8) {
						TBS.Ext.commitEvent("file_chunk_upload", 24222, 400, rc, "单块存储错误");
					}
					return false;
				}
				if (channelbiztag == 2 || channelbiztag == 3
						|| channelbiztag == 8) {
					TBS.Ext.commitEvent("file_chunk_upload", 24222, 400, rc);
				}
				in = conn.getErrorStream();
				if (null == in) {
					if (callback != null) {
						callback.onError(rc, "unknow error!");
					}
					return false;
				}
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buff = new byte[512];
				int count;
				while ((count = in.read(buff)) != -1) {
					bos.write(buff, 0, count);
				}
				errorMessage = new String(bos.toByteArray());
				if (callback != null) {
					callback.onError(rc, errorMessage);
				}
				return false;
			}
		} catch (SocketTimeoutException e) {
			errorMessage = e.toString();
			if (callback != null) {
				callback.onError(997, errorMessage);
			}
			if (channelbiztag == 2 || channelbiztag == 3 || channelbiztag == 8) {
				TBS.Ext.commitEvent("file_chunk_upload", 24222, 400, 997, "连接超时");
			}
			return false;
		} catch (Exception e) {
			errorMessage = e.toString();
			if (callback != null) {
				callback.onError(999, errorMessage);
			}
			if (channelbiztag == 2 || channelbiztag == 3 || channelbiztag == 8) {
				TBS.Ext.commitEvent("file_chunk_upload", 24222, 400, 999, e.getMessage());
			}
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return true;
	}

	/**
	 * Opens the file for each block, seeks to the offset and makes a single read, so the result
	 * can be shorter than blockSize. It returns null at end of file or on any exception, and
	 * upload reports that as 998.
	 */
	private byte[] readBlock(long offset, int blockSize) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buff = new byte[blockSize];
		RandomAccessFile aFile = null;
		byte[] content = null;
		try {
			aFile = new RandomAccessFile(file, "r");
			aFile.seek(offset);
			int count = aFile.read(buff);
			if (count != -1) {
				bos.write(buff, 0, count);
				content = bos.toByteArray();
			}
		} catch (Exception e) {
			Logger.e(TAG, "getBlockBytes cause error:" + e.toString());
		} finally {
			if (aFile != null) {
				try {
					aFile.close();
				} catch (IOException e) {
				}
			}
		}
		return content;
	}

	/**
	 * Looks up the text after the last dot: photo.JPG maps, while photo.Jpg and a.tar.gz give
	 * null; a name without a dot uses the null-key entry.
	 */
	private String getMimeType(File file) {
		String media = null;
		String tmp = file.getName();
		int lastIndex = tmp.lastIndexOf(".");
		if (lastIndex == -1) {
			media = mimeTypes.get(null);
		}
		else {
			tmp = tmp.substring(lastIndex + 1);
			media = mimeTypes.get(tmp);
		}
		return media;
	}
}
