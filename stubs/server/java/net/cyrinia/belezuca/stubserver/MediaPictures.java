/*
 * Part of the stub of the app's backend (see StubServer): the pictures the seed names by URL
 * (https://prd.belezuca.example/media/...). Each is drawn on request: a square in a colour taken
 * from its path, with the name of the seed item that holds the URL written on it, as PNG.
 */
package net.cyrinia.belezuca.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

class MediaPictures {

    private static final int SIZE = 240;
    private static final String[] LABEL_FIELDS = {"name", "title", "real", "storeName", "description"};

    /** The PNG of the seed picture at the path, or null when no seed item names that URL. */
    static byte[] render(JsonElement seed, String path) {
        String label = findLabel(seed, "https://" + StubServer.APP_HOST + path, "");
        if (label == null) return null;
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        float hue = (path.hashCode() & 0xffff) / 65536f;
        g.setColor(Color.getHSBColor(hue, 0.55f, 0.55f));
        g.fillRect(0, 0, SIZE, SIZE);
        try {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));
            FontMetrics metrics = g.getFontMetrics();
            int y = (SIZE - metrics.getHeight() * 2) / 2 + metrics.getAscent();
            for (String line : wrap(label, metrics)) {
                g.drawString(line, Math.max(8, (SIZE - metrics.stringWidth(line)) / 2), y);
                y += metrics.getHeight();
            }
        } catch (Throwable noFonts) {
            // A machine without fonts gets the plain colour.
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }

    /** The label in at most two lines that fit the picture. */
    private static String[] wrap(String label, FontMetrics metrics) {
        int cut = label.lastIndexOf(' ');
        if (metrics.stringWidth(label) <= SIZE - 16 || cut < 0) return new String[] {label};
        return new String[] {label.substring(0, cut), label.substring(cut + 1)};
    }

    /**
     * The name of the innermost seed item around the URL (e.g. a reward group for its image
     * list), "" when none has one, or null when the URL is not in the seed.
     */
    private static String findLabel(JsonElement element, String url, String label) {
        if (element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) {
                String found = findLabel(e, url, label);
                if (found != null) return found;
            }
        } else if (element.isJsonObject()) {
            JsonObject o = element.getAsJsonObject();
            for (String field : LABEL_FIELDS) {
                if (o.has(field) && o.get(field).isJsonPrimitive()) {
                    label = o.get(field).getAsString();
                    break;
                }
            }
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                JsonElement v = e.getValue();
                if (v.isJsonPrimitive() && url.equals(v.getAsString())) return label;
                String found = findLabel(v, url, label);
                if (found != null) return found;
            }
        }
        return null;
    }
}
