/*
 * Offscreen drawing surface for a fixed 816×480 virtual screen: the constructor binds the canvas
 * to an RGB_565 bitmap, the drawing methods paint into it through one shared static Paint, and
 * rePaint copies the finished bitmap onto a real canvas. Static helpers load bitmaps and drawables
 * from the app assets, which needs setContext to have run first. Several drawing methods change
 * drawPaint for one call (alpha, style, color filter, shader, path effect) and put it back, while
 * setColor, setAlpha and setColorFilter change it until the next call. The active clip is mirrored
 * in currentClip so clipped image draws and restoreClip can return to it with Region.Op.REPLACE.
 */
package velnerel.lib;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class Graphics extends Canvas {

    /**
     * Context used by every asset loader here and by LoadScript; it stays null until setContext is
     * called.
     */
    public static Context mContext;
    /**
     * Size of the virtual screen; the back buffer, resetClip and the full-screen fills all use it.
     */
    public static final int STATIC_SIZE_WIDTH = 816, STATIC_SIZE_HEIGHT = 480;

    /**
     * Real surface size and its ratio to the virtual size, set by setScale; only the int drawText
     * overload reads scaleW and scaleH.
     */
    public static float W, H, scaleW, scaleH;
    /**
     * One Paint shared by every instance and static method, so a change one caller makes (color,
     * alpha, text size) is seen by all later draws until it is reset.
     */
    public static Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    Rect tempRect;
    /**
     * Mirror of the clip last set through this class; the windowed image draws and restoreClip go
     * back to it with REPLACE, which drops any intersection they applied.
     */
    Rect currentClip = new Rect();
    /**
     * Used only by rePaint; FILTER_BITMAP_FLAG smooths the copy when the target canvas is scaled.
     */
    Paint bufferPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    Bitmap _buffer;
    /**
     * Single slot for saveClip and restoreClip, so saves do not nest: a second saveClip overwrites
     * the first.
     */
    Rect saveRt = new Rect();

    public Graphics() {
        // RGB_565 has no alpha channel, so the buffer is always opaque and translucent draws blend
        // with what is already in it.
        _buffer = Bitmap.createBitmap(STATIC_SIZE_WIDTH, STATIC_SIZE_HEIGHT, Bitmap.Config.RGB_565);
        setBitmap(_buffer);
        drawPaint.setStyle(Paint.Style.FILL);
        drawPaint.setSubpixelText(true);
        drawPaint.setLinearText(true);
        drawPaint.setTextSize(20);
        drawPaint.setStrokeWidth(2);
        // Right after setBitmap the clip bounds cover the whole buffer, 0,0 to 816,480.
        currentClip = getClipBounds();

    }

    public static void setFontSize(float fs) {
        drawPaint.setTextSize(fs);
    }

    /**
     * Returns null when the asset cannot be opened; the stream is closed after decoding and errors
     * on close are ignored.
     */
    public static Drawable loadDrawable(String file) {

        InputStream stream;
        Drawable drawable = null;

        try {
            stream = mContext.getAssets().open(file);
        } catch (IOException e) {
            return null;
        }

        drawable = Drawable.createFromStream(stream, null);
        try {
            stream.close();
        } catch (IOException e) {
        }

        return drawable;
    }

    /**
     * Any IOException from open or close yields null, and BitmapFactory returns null for data it
     * cannot decode, so callers must check the result.
     */
    public static Bitmap loadBitmap(String file) {
        Bitmap bitmap = null;

        try {
            AssetManager am = mContext.getAssets();
            try (InputStream in = am.open(file)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            bitmap = null;
        }
        return bitmap;
    }

    public static void setContext(Context context) {
        mContext = context;
    }

    /**
     * W and H are floats, so the division is not truncated: a 1632×960 surface gives scaleW =
     * 1632/816 = 2.0 and scaleH = 960/480 = 2.0.
     */
    public static void setScale(int width, int height) {
        W = width;
        H = height;
        scaleW = (W / STATIC_SIZE_WIDTH);
        scaleH = (H / STATIC_SIZE_HEIGHT);
    }

    public void drawImage(Bitmap draw, float x, float y) {
        drawBitmap(draw, x, y, drawPaint);
    }

    /**
     * Scales the canvas so the bitmap's own size maps to w×h, and divides x and y by the same
     * factors so the position stays in unscaled coordinates. Example: a 50 px wide bitmap with w =
     * 100 gives isx = 2, and x = 40 is drawn at 20 in scaled space, which is 40 on screen. save
     * and restore undo the scale.
     */
    public void drawImageScale(Bitmap draw, float x, float y, float w, float h) {

        float isx, isy;
        isx = w / draw.getWidth();
        isy = h / draw.getHeight();
        save();
        scale(isx, isy);
        drawBitmap(draw, x / isx, y / isy, drawPaint);
        restore();
    }

    /**
     * Draws the bitmap four times, shifted 2 px left, right, up and down, with whatever alpha
     * drawPaint holds on entry, so the caller sets a lower alpha first for the copies to blend;
     * alpha is forced back to 255 afterwards.
     */
    public void blurScreen(Bitmap bitmap) {
        drawImage(bitmap, -2, 0);
        drawImage(bitmap, 2, 0);

        drawImage(bitmap, 0, -2);
        drawImage(bitmap, 0, 2);
        drawPaint.setAlpha(255);
    }

    public void drawImageAlpha(Bitmap draw, int x, int y, int alpha) {

        drawPaint.setAlpha(alpha);
        drawBitmap(draw, x, y, drawPaint);
        drawPaint.setAlpha(255);
    }

    /**
     * Draws only an imgW×imgH window of a sprite sheet at x,y: the clip is narrowed to that window
     * and the bitmap is shifted left and up by the offsets. Example: x = 100, y = 50, a 32×32
     * window and offsetX = 64 put the bitmap at 36,50, so its columns 64 to 95 show in 100 to 131.
     * The clip then returns to currentClip.
     */
    public void drawImage(int x, int y, int imgW, int imgH, Bitmap draw, int offsetX, int offsetY) {

        int xx, yy;
        xx = draw.getWidth();
        yy = draw.getHeight();
        float isx = xx;
        float isy = yy;
        float aw = isx * 0, ah = isy * 0;
        int left = (int) (x - aw);
        int top = (int) (y - ah);

        clipRect(x, y, x + imgW, y + imgH, Region.Op.INTERSECT);
        drawBitmap(draw, left - offsetX, top - offsetY, drawPaint);
        clipRect(currentClip, Region.Op.REPLACE);
    }

    /**
     * Same windowed draw with a temporary alpha, set back to 255 afterwards.
     */
    public void drawImageAlpha(int x, int y, int imgW, int imgH, Bitmap draw, int offsetX, int offsetY, int alpha) {

        int xx, yy;
        xx = draw.getWidth();
        yy = draw.getHeight();
        float isx = xx;
        float isy = yy;
        float aw = isx * 0, ah = isy * 0;
        int left = (int) (x - aw);
        int top = (int) (y - ah);
        clipRect(left, top, imgW + left, imgH + top, Region.Op.INTERSECT);
        drawPaint.setAlpha(alpha);
        drawBitmap(draw, left - offsetX, top - offsetY, drawPaint);
        drawPaint.setAlpha(255);
        clipRect(currentClip, Region.Op.REPLACE);
    }

    /**
     * SRC_ATOP keeps each pixel's alpha and paints the filter color over it, so an opaque color
     * turns the sprite into a silhouette of that color and a translucent one tints it; the filter
     * is removed right after.
     */
    public void drawImageColor(Bitmap draw, int x, int y, int color) {

        int xx, yy;
        xx = draw.getWidth();
        yy = draw.getHeight();
        float fw = xx;
        float fh = yy;
        float aw = fw * 0, ah = fh * 0;

        drawPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        int left = (int) (x - aw);
        int top = (int) (y - ah);
        drawBitmap(draw, left, top, drawPaint);
        drawPaint.setColorFilter(null);
    }

    /**
     * Stays on drawPaint until resetColorFilter, affecting every later draw, text and rectangles
     * included.
     */
    public void setColorFilter(int color) {
        drawPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }

    public void resetColorFilter() {
        drawPaint.setColorFilter(null);
    }

    /**
     * Draws an animated border: the small path is stamped every 8 px along the outline, rotated to
     * follow it, starting at a phase taken from Timer.getFrame so successive frames shift the
     * pattern; ComposePathEffect applies CornerPathEffect first, rounding the corners with radius
     * 10. Style and path effect return to FILL and none.
     */
    public void drawEffectRect(int x, int y, int w, int h) {

        float phase = Timer.getFrame(0, 500, 50);

        Path p = new Path();
        p.moveTo(-2, 0);
        p.lineTo(2, -4);
        p.lineTo(-2, -4);
        p.lineTo(-6, 0);
        p.lineTo(-2, 4);
        p.lineTo(2, 4);
        PathEffect pe = (new PathDashPathEffect(p, 8, phase, PathDashPathEffect.Style.ROTATE));
        PathEffect pe1 = new ComposePathEffect(pe, new CornerPathEffect(10));
        drawPaint.setPathEffect(pe1);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawRect(x, y, w + x, h + y, drawPaint);
        drawPaint.setStyle(Paint.Style.FILL);
        drawPaint.setPathEffect(null);
    }



    /**
     * drawText puts y on the baseline, so adding 19 makes y roughly the top of the text at the
     * default 20 px size; no scaling is applied here.
     */
    public void drawString(String string, float x, float y) {
        drawText(string, x, y + 19, drawPaint);
    }

    /**
     * Overload for int coordinates: they are multiplied by scaleW and scaleH, and the text is
     * drawn with drawPaint rather than the paint argument.
     */
    public void drawText(String string, int x, int y, Paint paint) {
        drawText(string, x * scaleW, y * scaleH, drawPaint);
    }

    /**
     * Lasts until changed; setColor also overwrites it because a color carries its own alpha.
     */
    public void setAlpha(int alpha) {
        drawPaint.setAlpha(alpha);
    }

    /***
     * Sets an opaque color; the alpha bits are ignored.
     **/
    public void setColor(int color) {
        drawPaint.setColor(color | 0xff000000);
    }

    /*************************************************
     * load
     **************************************************/

    public static Bitmap loadImg(String name) {
        Bitmap img = null;
        try {
            img = loadBitmap(name);
        } catch (Exception e) {
        }
        return img;
    }

    /**
     * Outline only: the style becomes STROKE for this rectangle and returns to FILL, the style
     * other calls rely on.
     */
    public void drawRect(int x, int y, int w, int h) {
        drawPaint.setStyle(Paint.Style.STROKE);
        drawRect(x, y, w + x, h + y, drawPaint);
        drawPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Filled because drawPaint keeps the FILL style between calls.
     */
    public void fillRect(float x, float y, float w, float h) {

        drawRect(x, y, (x + w), (y + h), drawPaint);
    }

    /**
     * When type equals def.V the gradient runs top to bottom over the rectangle's height,
     * otherwise left to right over its width; CLAMP holds the end colors past the ends. The shader
     * is removed afterwards so later draws use the plain color.
     */
    public void gradientFillRect(float x, float y, float w, float h, int color0, int color1, int type) {
        LinearGradient grad = null;

        if (type == def.V) {
            grad = new LinearGradient(0, y, 0, (y + h), color0, color1, Shader.TileMode.CLAMP);
        } else {
            grad = new LinearGradient(x, 0, (x + w), 0, color0, color1, Shader.TileMode.CLAMP);

        }
        drawPaint.setShader(grad);
        drawRect(x, y, (x + w), (y + h), drawPaint);
        drawPaint.setShader(null);
    }


    /***
     * clip
     */
    public void setClip(int x, int y, int w, int h) {
        // REPLACE sets the clip outright instead of intersecting it, and currentClip records it so
        // windowed image draws return to it.
        currentClip.left = x;
        currentClip.top = y;
        currentClip.right = x + w;
        currentClip.bottom = y + h;

        clipRect(currentClip, Region.Op.REPLACE);
    }

    public void setClip(RECT clip) {
        currentClip.left = clip.x;
        currentClip.top = clip.y;
        currentClip.right = clip.x + clip.w;
        currentClip.bottom = clip.y + clip.h;

        clipRect(currentClip, Region.Op.REPLACE);
    }

    /**
     * Copies field by field so later setClip calls, which mutate currentClip in place, leave the
     * saved copy unchanged.
     */
    public void saveClip() {
        saveRt.left = currentClip.left;
        saveRt.top = currentClip.top;
        saveRt.right = currentClip.right;
        saveRt.bottom = currentClip.bottom;
    }

    public void restoreClip() {
        currentClip.left = saveRt.left;
        currentClip.top = saveRt.top;
        currentClip.right = saveRt.right;
        currentClip.bottom = saveRt.bottom;
        clipRect(saveRt, Region.Op.REPLACE);
    }

    public void resetClip() {
        currentClip.left = 0;
        currentClip.top = 0;
        currentClip.right = STATIC_SIZE_WIDTH;
        currentClip.bottom = STATIC_SIZE_HEIGHT;
        clipRect(0,0, STATIC_SIZE_WIDTH,STATIC_SIZE_HEIGHT, Region.Op.REPLACE);
    }

    public int getPixelColor(Bitmap bitmap, int x, int y) {
        return bitmap.getPixel(x, y);
    }

    /**
     * Wraps text into lines measured with drawPaint's current text size. A line grows one
     * character at a time while its measured width is still below width, and spaces are appended
     * regardless; a newline ends the line and is dropped. Since the check runs before the
     * character is added, a line can exceed width by one character and words may be split. The
     * first pass only counts lines to size the array and the second fills it with the same rule,
     * so both loops must stay identical. Empty text yields an empty array.
     */
    public static String[] getMultiString(String text, int width) {
        int count = 0;
        int focus = 0;
        int start = 0;
        String line;
        while (focus < text.length()) {
            line = "";
            while (true) {
                if (focus >= text.length()) {
                    break;
                } else if (drawPaint.measureText(line) < width || text.substring(focus, focus + 1).equals(" ")) {
                    if (text.charAt(focus) == '\n') {
                        focus += 1;
                        break;
                    }

                    focus += 1;
                    line = text.substring(start, focus);
                } else {
                    break;
                }
            }
            start = focus;
            count += 1;
        }
        String[] multilineString = new String[count];

        focus = 0;
        start = 0;
        count = 0;
        while (focus < text.length()) {
            multilineString[count] = "";
            while (true) {
                if (focus >= text.length()) {
                    break;
                } else if (drawPaint.measureText(multilineString[count]) < width
                        || text.substring(focus, focus + 1).equals(" ")) {
                    if (text.charAt(focus) == '\n') {
                        focus += 1;
                        break;
                    }
                    focus += 1;
                    multilineString[count] = text.substring(start, focus);
                } else {
                    break;
                }
            }
            start = focus;
            count += 1;
        }
        return multilineString;
    }

    /**
     * The color's alpha bits are replaced by the given alpha for this fill; afterwards drawPaint
     * keeps this color at alpha 255.
     */
    public void fillScreenAlpha(int color, int alpha) {
        drawPaint.setColor(color | 0xff000000);
        drawPaint.setAlpha(alpha);
        drawRect(0, 0, STATIC_SIZE_WIDTH, STATIC_SIZE_HEIGHT, drawPaint);
        drawPaint.setAlpha(255);
    }

    /**
     * Covers the whole virtual screen opaquely, and drawPaint keeps this color for later draws.
     */
    public void clearScreen(int color) {
        drawPaint.setColor(color | 0xff000000);
        drawRect(0, 0, STATIC_SIZE_WIDTH, STATIC_SIZE_HEIGHT, drawPaint);
    }

    public void drawLine(float x1, float y1, float x2, float y2) {

        drawLine(x1, y1, x2, y2, drawPaint);

    }

    /**
     * Copies the intensity into the red, green and blue bytes with full alpha: 0x80 gives
     * 0xff808080. Values above 255 give black.
     */
    public static int getColorGrayScale(int intensity) {// 0~255
        if (intensity > 255) {
            intensity = 0;
        }
        int temp = intensity;
        int temp16 = intensity;
        temp16 = (temp16 << 16);
        temp = (temp << 8) + temp + temp16;

        return 0xff000000 + temp;
    }

    public void drawRoundRect(int x, int y, int w, int h, int rx, int ry) {
        drawPaint.setAntiAlias(true);
        RectF rect = new RectF(x, y, (x + w), (y + h));
        drawRoundRect(rect, rx, ry, drawPaint);
    }

    /**
     * Maps 0 to 999 onto a hue ramp in 250-step bands: red to yellow by raising green, yellow to
     * green by lowering red, green to cyan by raising blue, then cyan to blue by lowering green;
     * values outside clamp to red or blue. Example: 300 gives 0xffff00 − (50 << 16) = 0xcdff00.
     * The alpha byte is zero, so passing the result through setColor makes it opaque.
     */
    public int gradientColor(int idx) {
        if (idx < 0) {
            return 0xff0000;
        } else if (idx < 250) {
            return 0xff0000 + (idx << 8);
        } else if (idx < 500) {
            idx = idx - 250;
            return 0xffff00 - (idx << 16);
        } else if (idx < 750) {
            idx = idx - 500;
            return 0x00ff00 + idx;
        } else if (idx < 1000) {
            idx = idx - 750;
            return 0x00ffff - (idx << 8);
        } else {
            return 0x0000ff;
        }
    }

    public Bitmap getBuffer() {
        return _buffer;
    }

    /**
     * Copies the whole buffer at 0,0 without scaling; any fit to the real screen has to come from
     * the target canvas.
     */
    public void rePaint(Canvas canvas) {
        canvas.drawBitmap(_buffer, 0, 0, bufferPaint);
    }

}
