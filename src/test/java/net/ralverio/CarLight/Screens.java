package net.ralverio.CarLight;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opens the app's screens the way a user reaches them. */
class Screens {

    /** Starts the activity that the screen asked for last. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        android.content.Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Puts a finger on lamp n of the car picture, in view pixels scaled from the bitmap's. */
    static View pressLamp(CarLight app, int n) {
        View car = app.findViewById(R.id.imageView2);
        touch(car, MotionEvent.ACTION_DOWN, CarLight.LampenXY[n][0] * car.getWidth() / (float) CarLight.w, CarLight.LampenXY[n][1] * car.getHeight() / (float) CarLight.h);
        return car;
    }

    static void tapLamp(CarLight app, int n) {
        pressLamp(app, n).performClick();
    }

    static lampen_menue lampMenu(CarLight app, int n) {
        tapLamp(app, n);
        return open(app, lampen_menue.class);
    }

    static void longPressOffTheLamps(CarLight app) {
        View car = app.findViewById(R.id.imageView2);
        touch(car, MotionEvent.ACTION_DOWN, car.getWidth() - 2, car.getHeight() - 2);
        car.performLongClick();
        touch(car, MotionEvent.ACTION_UP, car.getWidth() - 2, car.getHeight() - 2);
    }

    /** Long press off the lamps, then a row of the options menu; its result goes back to CarLight. */
    static void chooseOption(CarLight app, int row) {
        longPressOffTheLamps(app);
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(Options_Menue.class.getName(), started.intent.getComponent().getClassName());
        Options_Menue options = Robolectric.buildActivity(Options_Menue.class, started.intent).setup().get();
        ListView list = options.findViewById(R.id.listViewOptions);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertTrue(options.isFinishing());
        shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(options).getResultIntent());
    }
}
