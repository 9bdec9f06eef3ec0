/*
 * Builds one image MessageItem from a JSON payload, with two fetch urls on the file proxy: one for
 * the full image and one for a preview. The size comes from the payload's width and height when
 * present, and otherwise from the calculator's getOriImageSize. The calculator then scales that
 * size down to the preview size. Unlike the list-based unpackers, the result is kept in a single
 * field read through getMessage, and fromId is used without Base64 decoding.
 */
package unnamed;

import android.graphics.Rect;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.itf.JsonPacker;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.service.IImageMsgPacker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageMessageUnpacker implements JsonPacker {

	/**
	 * Null until a parse succeeds; a failed parse leaves the item from an earlier call in place.
	 */
	private MessageItem message;
	private IImageMsgPacker packer;
	private String userId;
	private long tid;

	public ImageMessageUnpacker(IImageMsgPacker packer, String userId, long tid) {
		this.packer = new ImageSizeCalculator(IMChannel.c());
		this.userId = userId;
		this.tid = tid;
	}

	@Override
	public String packData() {
		return null;
	}

	@Override
	public int unpackData(String data) {
		try {
			JSONObject json = new JSONObject(data);
			String fromId = json.getString("fromId");
			int time = json.getInt("msgSendTime");
			long msgId = json.getLong("uuid");
			if (msgId == 0) {
				msgId = IdGenerator.nextId();
			}
			int tribeType = json.optInt("tribeType");
			JSONObject fileInfo = json.getJSONObject("msgContent");
			String extend = fileInfo.getString("fileextend");
			// The file name is the hash followed by the extension, so hash abc with .png gives
			// abc.png.
			String fileName = fileInfo.getString("filehash") + extend;
			int fileLen = fileInfo.getInt("filelen");
			String ftsIp = fileInfo.getString("ftsip");
			int ftsPort = fileInfo.getInt("ftsport");
			String session = fileInfo.getString("ssession");

			String urlPrefix = CloudHttpClient.getFtsProxyUrl() + "fetch?";
			ImageSizeCalculator calculator = new ImageSizeCalculator(
					IMChannel.c());
			String defaultFormat = calculator.getDefaultImageFormat();
			Rect rect = calculator.getOriImageSize();
			int width = rect.width();
			int height = rect.height();

			if (fileInfo.has("width")) {
				width = fileInfo.getInt("width");
			}
			if (fileInfo.has("height")) {
				height = fileInfo.getInt("height");
			}

			// format goes into the full url and defaultFormat into the preview. With no extension,
			// both use the calculator default. .gif sets only format, to gif, so the preview keeps
			// the default. Any other extension, minus its dot, sets both, so .jpg gives jpg.
			String format = null;
			if (TextUtils.isEmpty(extend)) {
				format = defaultFormat;
			} else {
				if (".gif".equals(extend)) {
					format = extend.substring(1, extend.length());
				} else {
					defaultFormat = extend.substring(1, extend.length());
					format = defaultFormat;
				}
			}

			// rect is reused to carry the final width and height into getPreImageSize.
			rect.left = 0;
			rect.right = width;
			rect.top = 0;
			rect.bottom = height;
			Rect preRect = calculator.getPreImageSize(rect);
			StringBuilder url = new StringBuilder(128);
			// Only uid is URL-encoded; the other values are appended as they are. The full url
			// uses thumbnail=0 with the original size, and the preview uses thumbnail=2 with the
			// scaled size.
			url.append(urlPrefix)
					.append("uid=")
					.append(URLEncoder.encode(this.userId, "UTF-8"))
					.append("&tid=").append(this.tid).append("&ftsip=")
					.append(ftsIp).append("&ftsport=").append(ftsPort)
					.append("&ssession=").append(session).append("&filesize=")
					.append(fileLen).append("&filename=").append(fileName)
					.append("&thumbnail=0&width=").append(width)
					.append("&height=").append(height).append("&format=")
					.append(format);
			StringBuilder preUrl = new StringBuilder();
			preUrl.append(urlPrefix)
					.append("uid=")
					.append(URLEncoder.encode(this.userId, "UTF-8"))
					.append("&tid=").append(this.tid).append("&ftsip=")
					.append(ftsIp).append("&ftsport=").append(ftsPort)
					.append("&ssession=").append(session).append("&filesize=")
					.append(fileLen).append("&filename=").append(fileName)
					.append("&thumbnail=2").append("&width=")
					.append(preRect.width()).append("&height=")
					.append(preRect.height()).append("&format=")
					.append(defaultFormat).append("&thumb_width=")
					.append(preRect.width()).append("&thumb_height=")
					.append(preRect.height());

			this.message = new MessageItem();
			this.message.a(fromId);
			this.message.setTime(time);
			this.message.setMsgId(msgId++);
			this.message.setFileSize(fileLen);
			this.message.b(fileName);
			this.message.setSubType(7);
			this.message.setWidth(width);
			this.message.setHeight(height);
			this.message.setContent(url.toString());
			this.message.setPreviewUrl(preUrl.toString());
			this.message.a(tribeType);
		} catch (JSONException e) {
			Logger.e("WxException", e.getMessage(), e);
		} catch (UnsupportedEncodingException e) {
			Logger.e("WxException", e.getMessage(), e);
		}
		return 0;
	}

	public MessageItem getMessage() {
		return this.message;
	}

}
