/*
 * Draws a hue and saturation field and turns touches into lamp colours. setColor() takes an ARGB
 * value whose alpha is the brightness, keeps hue and saturation in mHsv and forces value to full.
 * onDraw() rings the point those two map to. onTouchEvent() writes the touch back into mHsv, shows
 * RGB and brightness in ColorPickerActivity's text view and, when the finger lifts, sends an SC
 * command to the lamp or group chosen in lampen_menue. Touches never change the brightness; only
 * setColor() sets it, and touches pass it through.
 */
package net.ralverio.CarLight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour field of ColorPickerActivity: the hue runs from left to right, the saturation from full
 * at the top to white at the bottom. The current colour is ringed; lifting the finger sends it.
 */
public class ColorPickerNeu extends View {
    /**
     * The last stop repeats red so the hue wraps: the left and right edges both draw as hue 0.
     */
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Hue in degrees, saturation and value from 0 to 1. Value stays 1 because the brightness is
     * sent as its own byte.
     */
    private final float[] mHsv = {0f, 1f, 1f};
    private int mHelligkeit = 255;

    public ColorPickerNeu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The alpha byte carries the brightness, red, green and blue the colour.
     */
    public void setColor(int color) {
        mHelligkeit = Color.alpha(color);
        // Example: 0x80FF0000 gives brightness 128, hue 0 and saturation 1.
        Color.colorToHSV(color | 0xff000000, mHsv);
        mHsv[2] = 1f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, mPaint);
        // A white overlay, clear at the top and opaque at the bottom, fades each hue to white
        // going down, which matches saturation 1 - y/h.
        mPaint.setShader(new LinearGradient(0, 0, 0, h, 0x00ffffff, 0xffffffff, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, mPaint);
        mPaint.setShader(null);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        mPaint.setColor(Color.BLACK);
        // This is the touch mapping run backwards. Hue 120 at saturation 1 on a field 400 pixels
        // wide puts the ring at x 133, y 0.
        canvas.drawCircle(mHsv[0] / 360f * w, (1f - mHsv[1]) * h, 16, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches outside the view are clamped to its edges. The % 360 turns the right edge's 360
        // into 0, so x = width gives red, the same as x = 0.
        mHsv[0] = Math.max(0f, Math.min(1f, event.getX() / getWidth())) * 360f % 360f;
        mHsv[1] = 1f - Math.max(0f, Math.min(1f, event.getY() / getHeight()));
        int color = Color.HSVToColor(mHsv);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // Updated on every move so the readout follows the finger, while the lamp gets the colour
        // only on ACTION_UP.
        ColorPickerActivity.tv.setText("R:" + r + " G:" + g + " B:" + b + " H:" + mHelligkeit);
        invalidate();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (lampen_menue.Gruppe > 0) {
                // Every found member of the group, as ColorPickerDialog sends it.
                int grpFlag = (int) Math.pow(2, (lampen_menue.Gruppe - 1));
                for (int i = 1; i < 25; i++) {
                    if (CarLight.LampenXY[i][2] > 0 && (CarLight.LampenXY[i][13] & grpFlag) != 0)
                        CarLight.sendByteArray(new byte[]{'S', 'C', (byte) i, (byte) mHelligkeit, (byte) r, (byte) g, (byte) b});
                }
            } else
                CarLight.sendByteArray(new byte[]{'S', 'C', (byte) lampen_menue.LampenNummer, (byte) mHelligkeit, (byte) r, (byte) g, (byte) b});
            // Saved only when the finger lifts, after the command has been sent.
            lampen_menue.LampenFarbe = color;
        }
        return true;
    }
}
