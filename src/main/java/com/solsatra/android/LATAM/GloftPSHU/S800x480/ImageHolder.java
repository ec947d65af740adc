package com.solsatra.android.LATAM.GloftPSHU.S800x480;

/** Holds an item's icon image. */
final class ImageHolder {
    RasterImage iconImage;
}
