package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/**
 * Images for the app's image URLs (host img.example): /image.png?w=&h=&color=RRGGBB renders a PNG
 * of that size filled with that colour.
 */
public class ImageEndpoints {

    public static void register(BackendServer server) {
        server.route("img.example", "/image.png", r -> {
            BufferedImage image = new BufferedImage(Integer.parseInt(r.param("w", "48")),
                    Integer.parseInt(r.param("h", "48")), BufferedImage.TYPE_INT_RGB);
            int rgb = Integer.parseInt(r.param("color", "ff8800"), 16);
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new BackendServer.Reply(200, "image/png", png.toByteArray());
        });
    }
}
