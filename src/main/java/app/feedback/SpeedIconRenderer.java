/*
 * Renders a speed value over its unit into a single ALPHA_8 bitmap, which is then wrapped as an
 * Icon. The static block sizes the bitmap from the screen density and computes the shared paints,
 * x position and two baselines once. Each createIcon call clears that same bitmap, draws into it
 * and wraps it again, so every icon returned refers to the same pixels. Calls are not isolated
 * from one another, because the paints keep the scales set by earlier calls.
 */
package app.feedback;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.util.DisplayMetrics;

import com.talvovan.speed.meter.lite.ISMApplication;

/*
 * Draws the speed value and its unit into one shared ALPHA_8 bitmap that is used as the
 * notification icon; the same bitmap and paints are reused for every update.
 */
public final class SpeedIconRenderer {
    public static final SpeedIconRenderer instance = new SpeedIconRenderer();

    public static final Paint unitPaint;
    public static final Paint valuePaint;
    public static final Bitmap bmp;
    public static final Canvas bmpCanvas;
    /**
     * Both texts are centered on this x, which is half the bitmap width; the two y values are the
     * baselines of the value band and the unit band.
     */
    public static final float textXDownloadIcon;
    public static final float textYDownloadvalue;
    public static final float textYDownloadUnit;

    // Redraws the icon bitmap with the given speed value and unit.
    public final Icon createIcon(String value, String unit) {
        // CLEAR mode zeroes the alpha of the whole shared bitmap, so no pixels from the previous
        // value remain.
        bmpCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

        // A three-character value is drawn at 75% width, and any other length is drawn at 90%.
        if (value.length() == 3) {
            valuePaint.setTextScaleX(0.75f);
            bmpCanvas.drawText(value, textXDownloadIcon, textYDownloadvalue, valuePaint);
        } else {
            valuePaint.setTextScaleX(0.9f);
            bmpCanvas.drawText(value, textXDownloadIcon, textYDownloadvalue, valuePaint);
        }

        // The scale persists on the shared paint. A unit outside these four keeps whatever scale
        // the last matching unit set, or 1 before any match.
        switch (unit) {
            case "KB/s":
                unitPaint.setTextScaleX(1.05f);
                break;
            case "Kb/s":
                unitPaint.setTextScaleX(1.05f);
                break;
            case "MB/s":
                unitPaint.setTextScaleX(1);
                break;
            case "Mb/s":
                unitPaint.setTextScaleX(1);
                break;
        }

        bmpCanvas.drawText(unit, textXDownloadIcon, textYDownloadUnit, unitPaint);
        return Icon.createWithBitmap(bmp);
    }

    static {
        int iconBaseSizeDp;
        // If the registrar has no context, the density stays null and the size falls through to 72
        // px.
        Context context = ISMApplication.registrar.getContext();
        Resources resources = context != null ? context.getResources() : null;
        DisplayMetrics metrics = resources != null ? resources.getDisplayMetrics() : null;
        Integer density = metrics != null ? metrics.densityDpi : null;
        boolean small = false;
        if (density != null && density.intValue() == DisplayMetrics.DENSITY_LOW) {
            small = true;
        } else {
            if (density != null && density.intValue() == DisplayMetrics.DENSITY_DEFAULT) {
                small = true;
            }
        }
        // Low and medium density give 24 px, high 36, xhigh 48, xxhigh 72, xxxhigh 96, and any
        // other or unknown density 72.
        if (small) {
            iconBaseSizeDp = 24;
        } else if (density != null && density.intValue() == DisplayMetrics.DENSITY_HIGH) {
            iconBaseSizeDp = 36;
        } else if (density != null && density.intValue() == DisplayMetrics.DENSITY_XHIGH) {
            iconBaseSizeDp = 48;
        } else if (density != null && density.intValue() == DisplayMetrics.DENSITY_XXHIGH) {
            iconBaseSizeDp = 72;
        } else if (density != null && density.intValue() == DisplayMetrics.DENSITY_XXXHIGH) {
            iconBaseSizeDp = 96;
        } else {
            iconBaseSizeDp = 72;
        }
        int factor = 1;
        // Because factor is 1, the bitmap is a square of iconBaseSizeDp pixels with only an alpha
        // channel, which the white paints fill.
        Bitmap created = Bitmap.createBitmap(iconBaseSizeDp * factor, iconBaseSizeDp * factor, Bitmap.Config.ALPHA_8);
        bmp = created;
        bmpCanvas = new Canvas(bmp);
        int canvasWidth = bmpCanvas.getWidth();
        int canvasHeight = bmpCanvas.getHeight();
        float halfCanvasWidth = canvasWidth / 2.0f;
        textXDownloadIcon = halfCanvasWidth;
        // The top 65% holds the value and the rest holds the unit. At 72 px this gives a 46.8 px
        // value band and a 25.2 px unit band, with text centered at x = 36.
        float availableTextHeight = ((float) canvasHeight) * 0.65f;
        float unitSectionHeight = ((float) bmpCanvas.getHeight()) - availableTextHeight;
        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setColor(Color.WHITE);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
        // The text size is 1.2 times the band height, 56.16 at 72 px. Ascent plus descent then
        // gives the glyph height, since ascent is negative.
        valuePaint.setTextSize(1.2f * availableTextHeight);
        float downloadValueDescent = valuePaint.descent();
        float downloadValueHeight = Math.abs(valuePaint.ascent() + downloadValueDescent);
        float topSectionMargin = availableTextHeight - downloadValueHeight;
        float centerTopSectionMargin = topSectionMargin / 3;
        // The value baseline sits the glyph height down plus a third of the leftover band space.
        textYDownloadvalue = downloadValueHeight + Math.abs(centerTopSectionMargin);
        unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unitPaint.setColor(Color.WHITE);
        unitPaint.setTextAlign(Paint.Align.CENTER);
        unitPaint.setTypeface(Typeface.DEFAULT_BOLD);
        unitPaint.setTextSize(1.2f * unitSectionHeight);
        float downloadUnitDescent = unitPaint.descent();
        float downloadUnitHeight = Math.abs(unitPaint.ascent() + downloadUnitDescent);
        float bottomSectionMargin = unitSectionHeight - downloadUnitHeight;
        // The unit baseline is set up from the bottom edge by a quarter of the unit band's
        // leftover space. Its text size is 1.2 times the band height, 30.24 at 72 px.
        textYDownloadUnit = ((float) (iconBaseSizeDp * factor)) - Math.abs(bottomSectionMargin / 4);
    }
}
