/*
 * Joins two tiles' pixel colours into one number of up to 48 bits, fetching both images again on
 * every call.
 */
package ru.pellatec.mapper;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Reads the geometry id drawn under a click from the pair of click tiles. The pixel of the left
 * tile holds the upper 24 bits of the id as its RGB value and the pixel of the right tile the
 * lower 24 bits, so a pixel blank in both gives 0.
 */
public final class ClickMapper {

    private ClickMapper() {
    }

    /**
     * A tile that cannot be fetched, or is not an image, is an IOException.
     */
    public static long read(String leftTileUrl, String rightTileUrl, int x, int y) throws IOException {
        // The cast comes before the shift so that the upper half moves into a long. With 1 on the
        // left and 5 on the right this gives 16777216 + 5 = 16777221.
        return (long) readRGB(leftTileUrl, x, y) << 24 | readRGB(rightTileUrl, x, y);
    }

    private static int readRGB(String tileUrl, int x, int y) throws IOException {
        BufferedImage tile = ImageIO.read(new URL(tileUrl));
        if (tile == null) {
            throw new IOException("Not an image: " + tileUrl);
        }
        return tile.getRGB(x, y) & 0xFFFFFF;
    }
}
