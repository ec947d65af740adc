package javax.microedition.b;

import android.graphics.Paint;
import android.graphics.Typeface;

/** The J2ME Font, over an Android text Paint. */
public class r {
    public static final int FACE_SYSTEM = 0, FACE_MONOSPACE = 32, FACE_PROPORTIONAL = 64;
    public static final int STYLE_PLAIN = 0, STYLE_BOLD = 1, STYLE_ITALIC = 2, STYLE_UNDERLINED = 4;
    public static final int SIZE_MEDIUM = 0, SIZE_SMALL = 8, SIZE_LARGE = 16;

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private r(int face, int style, int size) {
        paint.setTypeface(Typeface.create(face == FACE_MONOSPACE ? Typeface.MONOSPACE : Typeface.SANS_SERIF,
                style & (STYLE_BOLD | STYLE_ITALIC)));
        paint.setUnderlineText((style & STYLE_UNDERLINED) != 0);
        paint.setTextSize(size == SIZE_SMALL ? 16 : size == SIZE_LARGE ? 26 : 20);
    }

    /** J2ME getFont(face, style, size). */
    public static r A(int face, int style, int size) {
        return new r(face, style, size);
    }

    public int stringWidth(String text) {
        return (int) Math.ceil(paint.measureText(text));
    }

}
