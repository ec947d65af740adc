package javax.microedition.b;

import android.graphics.Bitmap;

/** The J2ME Image, over an Android Bitmap. Images made by createImage(width, height) are mutable: cU() draws on them. */
public class Image {
    final Bitmap bitmap;
    private final boolean mutable;

    private Image(Bitmap bitmap, boolean mutable) {
        this.bitmap = bitmap;
        this.mutable = mutable;
    }

    /** A mutable image, white as in J2ME. */
    public static Image createImage(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        return new Image(bitmap, true);
    }

    /** An image of ARGB pixels; without processAlpha every pixel is opaque. */
    public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
        return createRGBImage(rgb, 0, width, width, height, processAlpha);
    }

    static Image createRGBImage(int[] rgb, int offset, int scanLength, int width, int height, boolean processAlpha) {
        int[] pixels = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                int pixel = rgb[offset + row * scanLength + column];
                pixels[row * width + column] = processAlpha ? pixel : pixel | 0xFF000000;
            }
        }
        return new Image(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888), false);
    }

    /** A Graphics drawing on this image (J2ME getGraphics); only mutable images have one. */
    public s cU() {
        if (!mutable) {
            throw new IllegalStateException("immutable image");
        }
        return new s(bitmap);
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    /** Copies ARGB pixels of a region into rgb, scanLength apart. */
    public void getRGB(int[] rgb, int offset, int scanLength, int x, int y, int width, int height) {
        bitmap.getPixels(rgb, offset, scanLength, x, y, width, height);
    }
}
