/* Stand-in for Minecraft's NativeImage. */
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Holds a BufferedImage and has no close, while Minecraft's NativeImage holds native memory that
 * close frees.
 */
public record class_1011(BufferedImage image) {
    public static class_1011 method_4309(InputStream in) throws IOException {
        BufferedImage image = ImageIO.read(in);
        if (image == null) throw new IOException("Not an image");
        return new class_1011(image);
    }

    public int method_4307() { return image.getWidth(); }
    public int method_4323() { return image.getHeight(); }
}
