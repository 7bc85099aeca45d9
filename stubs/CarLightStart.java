/*
 * The start: Robolectric stands in for the Android host. Bluetooth is switched on with the
 * controller stand-in paired, the web stand-in runs, and CarLight starts as the launcher starts
 * it. The run lets it connect and poll, writes the main screen to target/carlight-main.png and
 * prints the title bar, the voltage shown and the controller's log.
 */
package stubs;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import net.ralverio.CarLight.CarLight;
import net.ralverio.CarLight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarLightStart {
    public static final String ADDRESS = "00:11:22:33:44:55";
    public static LightController controller;
    private static CarLight last;
    private static int[][] initialLampen;

    /**
     * A new process each time: the last run's timer and link end, the app's static state is set
     * back to what a fresh start has, and the controller gets a new socket.
     */
    public static BluetoothDevice pairController() throws IOException {
        WebServer.start();
        if (last != null) {
            ReflectionHelpers.<Timer>getField(last, "myTimer").cancel();
            if (CarLight.mChatService != null) CarLight.mChatService.stop();
            ShadowBluetoothDevice.reset();
        }
        if (initialLampen == null) {
            initialLampen = new int[CarLight.LampenXY.length][];
            for (int i = 0; i < initialLampen.length; i++) initialLampen[i] = CarLight.LampenXY[i].clone();
        }
        for (int i = 0; i < initialLampen.length; i++) CarLight.LampenXY[i] = initialLampen[i].clone();
        CarLight.mChatService = null;
        CarLight.bmpBG = null;
        CarLight.my_macadress = "";
        CarLight.Empfangsdaten = new byte[1024];
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Lichtsteuerung");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        controller = new LightController(device);
        return device;
    }

    public static CarLight launch() throws IOException {
        pairController();
        ActivityController<CarLight> app = Robolectric.buildActivity(CarLight.class).setup();
        last = app.get();
        return last;
    }

    /** Runs the main thread's queue until the condition holds; the app's threads post to it. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void screenshot(Activity activity, String file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    @Config(qualifiers = "w400dp-h760dp-xhdpi")
    public void start() throws Exception {
        CarLight app = launch();
        idleUntil(() -> text(app, R.id.titleBar).endsWith("1.2"));
        long polls = System.currentTimeMillis() + 2500;
        idleUntil(() -> System.currentTimeMillis() > polls);
        screenshot(app, "target/carlight-main.png");
        System.out.println("Titel:    " + text(app, R.id.titleBar));
        System.out.println("Spannung: " + text(app, R.id.textViewVolt));
        System.out.println("Bild:     target/carlight-main.png");
        System.out.println("Controller-Log: " + controller.log);
    }
}
