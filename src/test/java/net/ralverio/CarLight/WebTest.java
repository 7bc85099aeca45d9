package net.ralverio.CarLight;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.WebServer;

import static net.ralverio.CarLight.AppTest.connected;
import static net.ralverio.CarLight.Screens.chooseOption;
import static net.ralverio.CarLight.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.CarLightStart.idleUntil;
import static stubs.CarLightStart.text;

/** Background pictures and the cloud, against the web stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    /**
     * The picture list is held back so the screen can be turned while it is still loading. The
     * download then runs on real threads, and the test waits on the main looper for the results.
     */
    @Test
    public void backgroundPictureIsChosenFromTheLoadedList() throws Exception {
        CarLight app = connected();
        chooseOption(app, 2);
        List<Runnable> downloads = new ArrayList<>();
        // Sends each AsyncTask's work to the list instead of running it.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        ActivityController<hg_bilder_text> loading = Robolectric.buildActivity(hg_bilder_text.class, shadowOf(app).getNextStartedActivity()).setup();
        // turning the device while the list loads opens the pictures only once it is loaded
        shadowOf(app).clearNextStartedActivities();
        loading.recreate();
        assertNull(shadowOf(loading.get()).getNextStartedActivity());
        // Restores the normal executor. The held tasks then run on their own threads, and
        // idleUntil lets their results post back to the main thread.
        ShadowPausedAsyncTask.reset();
        downloads.forEach(download -> new Thread(download).start());
        idleUntil(() -> loading.get().isFinishing());
        assertEquals(3, CarLight.AnzahlBilder);
        assertEquals("Blauer Wagen", CarLight.myImageTxt[1][0]);
        // The loading screen is torn down before hg_bilder is built from the intent it started.
        loading.pause().stop().destroy();
        hg_bilder pictures = open(loading.get(), hg_bilder.class);
        idleUntil(() -> pictures.myBitmaps[0] != null);
        assertEquals(100, pictures.myBitmaps[0].getWidth());
        Gallery gallery = pictures.findViewById(R.id.myGallery);
        // Selecting picture 1 must show its name. OK then sets bmpBG to the 731-pixel-wide picture
        // and makes it the car view's background.
        gallery.setSelection(1);
        idleUntil(() -> text(pictures, R.id.mySelection).equals("Blauer Wagen"));
        pictures.findViewById(R.id.button_ok).performClick();
        idleUntil(pictures::isFinishing);
        assertEquals(731, CarLight.bmpBG.getWidth());
        int blue = CarLight.bmpBG.getPixel(5, 5);
        assertTrue(Color.blue(blue) > 150 && Color.red(blue) < 30);
        assertEquals(CarLight.bmpBG, ((BitmapDrawable) CarLight.imgTarget.getBackground()).getBitmap());
    }

    /**
     * Opens a cloud screen from an options row, waits until it finishes by itself, and passes its
     * result back to the app.
     */
    static void cloud(CarLight app, int row) {
        chooseOption(app, row);
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        load_save_cloud cloud = Robolectric.buildActivity(load_save_cloud.class, started.intent).setup().get();
        idleUntil(cloud::isFinishing);
        shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(cloud).getResultIntent());
    }

    /**
     * Each saved value is set to something distinct and then overwritten, so only the load can
     * bring the first values back.
     */
    @Test
    public void cloudSaveThenLoadGivesEverythingBack() throws Exception {
        CarLight app = connected();
        CarLight.bmpBG = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        CarLight.bmpBG.eraseColor(Color.MAGENTA);
        CarLight.cTexte[3][0] = "Rücklicht";
        CarLight.LampenXY[2][0] = 700;
        CarLight.LampenXY[2][13] = 3;
        CarLight.Lastcolors[2] = "112233";
        CarLight.bsKorrektur = 1.5f;
        cloud(app, 4);
        assertEquals("Daten in der Cloud gespeichert.", ShadowToast.getTextOfLatestToast());

        CarLight.bmpBG = null;
        CarLight.cTexte[3][0] = "Modul 3";
        CarLight.LampenXY[2][0] = 152;
        CarLight.LampenXY[2][13] = 0;
        CarLight.Lastcolors[2] = "0000FF";
        CarLight.bsKorrektur = 1f;
        cloud(app, 5);
        assertEquals("Daten aus der Cloud geladen.", ShadowToast.getTextOfLatestToast());
        assertEquals("Rücklicht", CarLight.cTexte[3][0]);
        assertEquals(700, CarLight.LampenXY[2][0]);
        assertEquals(3, CarLight.LampenXY[2][13]);
        assertEquals("112233", CarLight.Lastcolors[2]);
        assertEquals(1.5f, CarLight.bsKorrektur, 0);
        assertEquals(Color.MAGENTA, CarLight.bmpBG.getPixel(1, 1));
        // The loaded background is also written to a file named with the colon-separated address.
        assertTrue(new java.io.File(app.getFilesDir(), "CarLightBG00:11:22:33:44:55.png").exists());
    }

    @Test
    public void cloudLoadOfABadLineFailsButKeepsThePictureForTheNextSave() throws Exception {
        CarLight app = connected();
        CarLight.bmpBG = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        cloud(app, 4);
        // start returns the single running server, so this replaces the saved lamp-position file
        // with one whose second line is not a number. The file is keyed by the address with ':'
        // turned into '-'.
        WebServer.start().saves.put("Lampenpositionen00-11-22-33-44-55.txt", "10\r\nzehn\r\n".getBytes());
        CarLight.bmpBG = null;
        cloud(app, 5);
        // A save right after the failed load, with bmpBG cleared before it, must still succeed.
        assertEquals("Fehler beim Laden aus der Cloud.", ShadowToast.getTextOfLatestToast());
        cloud(app, 4);
        assertEquals("Daten in der Cloud gespeichert.", ShadowToast.getTextOfLatestToast());
    }
}
