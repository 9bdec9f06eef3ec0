// Stand-in for the app's server, which cannot be had: the few things it serves by GET besides
// uploads: a small picture for every seeded image link, and plain pages for the web links
// (news articles, agreements and the other baseInfo pages).
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;

class Pages {
    /** A 64x64 picture in a colour taken from the name, so different seeded images differ. */
    static byte[] png(String name) {
        try {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** pages/news/<id> shows that news item; pages/<name> the seed's config.pages[name]. */
    static String html(BackendState s, String path) {
        String title, body;
        if (path.startsWith("news/")) {
            JSONObject n = s.find("news", Req.toLong(path.substring(5), 0));
            if (n == null) return null;
            title = n.optString("title");
            body = n.optString("content", n.optString("desc"));
        } else {
            JSONObject pages = s.config.optJSONObject("pages");
            if (pages == null || !pages.has(path)) return null;
            title = pages.optString(path);
            body = title;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1><p>" + esc(body) + "</p></body></html>";
    }

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
