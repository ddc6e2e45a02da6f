// Stand-in for the web sites of the catalogue's pages (*.pages.service.example), which cannot be reached here.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * HTTP and HTTPS answers for the hosts of the page catalogue, so that what the app reads from a page
 * itself (its title and picture, through jsoup) comes from a real page: each catalogue page's
 * address answers a small HTML page with its title, an og:image and the same picture as an img;
 * every address on img.pages.service.example answers a JPEG picture (480x320, one colour per
 * address). Any other address answers 404, as a web site would.
 */
final class WebPages {
    static final String SUFFIX = ".pages.service.example";
    static final String IMG_HOST = "img" + SUFFIX;

    private final State state;

    WebPages(State state) {
        this.state = state;
    }

    void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        byte[] body = null;
        String type = null;
        if (host.equals(IMG_HOST)) {
            body = picture(path);
            type = "image/jpeg";
        } else if (host.endsWith(SUFFIX)) {
            State.Page p;
            synchronized (state) {
                p = state.pageByUrl("http://" + host + path + (query == null ? "" : "?" + query));
                if (p != null) body = html(p).getBytes(StandardCharsets.UTF_8);
            }
            type = "text/html; charset=utf-8";
        }
        int status = 200;
        if (body == null) {
            status = 404;
            type = "text/html; charset=utf-8";
            body = "<!DOCTYPE html><html><head><title>Not found</title></head><body>Not found</body></html>"
                    .getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static String html(State.Page p) {
        String title = escape(p.title);
        String pic = escape(p.pictureMed);
        return "<!DOCTYPE html>\n<html lang=\"" + escape(p.language) + "\">\n<head>\n<meta charset=\"utf-8\">\n"
                + "<title>" + title + "</title>\n"
                + "<meta property=\"og:title\" content=\"" + title + "\">\n"
                + "<meta property=\"og:image\" content=\"" + pic + "\">\n"
                + "</head>\n<body>\n<h1>" + title + "</h1>\n"
                + "<img src=\"" + pic + "\" width=\"480\" height=\"320\" alt=\"" + title + "\">\n"
                + "<p>" + escape(String.join(", ", p.tags)) + "</p>\n</body>\n</html>\n";
    }

    private static byte[] picture(String path) throws IOException {
        BufferedImage img = new BufferedImage(480, 320, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f));
        g.fillRect(0, 0, 480, 320);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private static String escape(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
