/*
 * Robolectric tests that drive CarLight as a whole against the simulated controller from
 * stubs.CarLightStart. launch() brings the app up, idleUntil() runs it until a condition holds,
 * and controller.log holds each command the controller received, as text. Most tests start from
 * connected(), then check what reaches the controller, what the screen shows after status packets,
 * and which activity or toast follows. CarLight keeps its state in static fields, so tests set and
 * read those directly.
 */
package net.ralverio.CarLight;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.CarLightStart.ADDRESS;
import static stubs.CarLightStart.controller;
import static stubs.CarLightStart.idleUntil;
import static stubs.CarLightStart.launch;
import static stubs.CarLightStart.pairController;
import static stubs.CarLightStart.text;

/** Start, link, live status, main buttons and kept settings, through CarLight as it starts. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The expected title holds the controller's name and version, which the tests treat as the
     * sign that the link is up.
     */
    static CarLight connected() throws Exception {
        CarLight app = launch();
        idleUntil(() -> text(app, R.id.titleBar).equals("CarLight - Lichtsteuerung 1.2"));
        return app;
    }

    /**
     * Waits instead of asserting, because commands go out over the link's thread and reach the log
     * only later.
     */
    static void received(String command) {
        idleUntil(() -> controller.log.contains(command));
    }

    @Test
    public void startLoadsSettingsAndConnectsToTheSavedController() throws Exception {
        // The preferences are written before launch, so CarLight reads them on start and connects
        // to ADDRESS without opening the device list.
        RuntimeEnvironment.getApplication().getSharedPreferences("CarLight", Context.MODE_PRIVATE).edit()
                .putBoolean("SoundAbspielen", false).putString("my_macadress", ADDRESS).commit();
        CarLight app = launch();
        idleUntil(() -> text(app, R.id.titleBar).endsWith("1.2"));
        // The connect dialog is the latest dialog shown, and it is closed again once the link is
        // up.
        assertEquals(CarLight.verbindeDialog, ShadowDialog.getLatestDialog());
        assertFalse(CarLight.SoundAbspielen);
        assertEquals(ADDRESS, CarLight.my_macadress);
        assertFalse(CarLight.verbindeDialog.isShowing());
        assertEquals("Verbunden mit Lichtsteuerung", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.log.contains("VER"));
    }

    @Test
    public void linkPollsEverySecondAndPassesEveryPacketOn() throws Exception {
        connected();
        // Marks the log's length, so only polls sent after connecting are counted.
        int polls = controller.log.size();
        long start = System.currentTimeMillis();
        // A P and a G must both appear after the mark. The 2.5 s bound below checks that they come
        // from a repeating poll, not from one send at start.
        idleUntil(() -> controller.log.subList(polls, controller.log.size()).contains("P") && controller.log.lastIndexOf("G") > polls);
        assertTrue(System.currentTimeMillis() - start < 2500);
        // 15 comes from the controller's reply, which shows that read packets reach CarLight's
        // state.
        idleUntil(() -> CarLight.AktSpeed[3] == 15);
    }

    @Test
    public void secondFallOfAFailedLinkOpensTheDeviceList() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("CarLight", Context.MODE_PRIVATE);
        prefs.edit().putString("my_macadress", ADDRESS).commit();
        // The address is saved and paired, but the controller is closed, so the socket connect
        // fails. That runs connectionFailed, which posts LISTEN twice.
        pairController();
        controller.close();
        CarLight app = org.robolectric.Robolectric.buildActivity(CarLight.class).setup().get();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Verbindung zum Gerät fehlgeschlagen", ShadowToast.getTextOfLatestToast());
        assertEquals("CarLight - nicht verbunden", text(app, R.id.titleBar));
        // The second LISTEN is what opens the device list, started for a result.
        Intent list = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(DeviceListActivity.class.getName(), list.getComponent().getClassName());
        // saving while unconnected keeps the saved controller's address
        app.findViewById(R.id.imageButton10).performClick();
        assertEquals(ADDRESS, prefs.getString("my_macadress", ""));
    }

    @Test
    public void lostLinkFallsBackToListening() throws Exception {
        CarLight app = connected();
        controller.close();
        // Closing the controller ends the read loop, which runs connectionLost and start(),
        // leaving the state at LISTEN.
        idleUntil(() -> CarLight.mChatService.getState() == BluetoothChatService.STATE_LISTEN);
        idleUntil(() -> "Verbindung zum Gerät verloren".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("CarLight - nicht verbunden", text(app, R.id.titleBar));
        // A lost link posts LISTEN only once, so, unlike a failed connect, it does not open the
        // device list.
        assertEquals(null, shadowOf(app).getNextStartedActivityForResult());
    }

    @Test
    public void statusPacketRedrawsLampsRelaysVoltageAndButtons() throws Exception {
        CarLight app = connected();
        TextView volt = app.findViewById(R.id.textViewVolt);
        // The first status shows 12.3 in yellow; setVoltage(600) below turns it into 10.3 in red.
        idleUntil(() -> volt.getText().toString().equals("12.3"));
        assertEquals(Color.YELLOW, volt.getCurrentTextColor());
        // Fixed pixels of app.bmp: a lamp drawn white, then two spots drawn green and red from the
        // status.
        assertEquals(Color.WHITE, app.bmp.getPixel(114, 55));
        assertEquals(Color.GREEN, app.bmp.getPixel(232, 10));
        assertEquals(Color.RED, app.bmp.getPixel(232, 40));
        // The bytes are lamp 0, brightness 255, then red 0, green 0, blue 255, which is the SC
        // layout ColorPickerNeu sends.
        CarLight.sendByteArray(new byte[]{'S', 'C', 0, (byte) 255, 0, 0, (byte) 255});
        controller.setVoltage(600);
        idleUntil(() -> app.bmp.getPixel(114, 55) == Color.BLUE && volt.getText().toString().equals("10.3"));
        assertEquals(Color.RED, volt.getCurrentTextColor());
        assertEquals("0\n0-0", text(app, R.id.TextViewFrei));
        assertEquals(View.VISIBLE, app.findViewById(R.id.imageButton14).getVisibility());
    }

    @Test
    public void mainButtonsSendTheirCommands() throws Exception {
        CarLight app = connected();
        // Each button sends one command. The link is one ordered stream, so once the last one, 5,
        // is logged, the earlier ones are logged too.
        for (int id : new int[]{R.id.imageButton1, R.id.imageButton4, R.id.imageButton2, R.id.imageButton5}) app.findViewById(id).performClick();
        received("5");
        assertTrue(controller.log.containsAll(java.util.Arrays.asList("64", "65", "2", "5")));
        int[] toggles = {R.id.imageButton8, R.id.imageButton3, R.id.imageButton13, R.id.imageButtonOff, R.id.imageButton14};
        for (int id : toggles) app.findViewById(id).performClick();
        received("SU 1");
        assertTrue(controller.log.containsAll(java.util.Arrays.asList("SR1", "3", "SL1", "NO")));
        // the next status shows every toggle, so a second tap sends the opposite
        idleUntil(() -> CarLight.AktSlot == 1 && CarLight.Empfangsdaten[8] == 1);
        for (int id : toggles) app.findViewById(id).performClick();
        received("SU 0");
        assertTrue(controller.log.containsAll(java.util.Arrays.asList("SR0", "SL0", "OFF")));
        assertEquals(2, java.util.Collections.frequency(controller.log, "64"));

        app.findViewById(R.id.imageButton10).performClick();
        received("SM");
        // The save button writes lamp positions to a file named after the controller's address and
        // also sends SM.
        assertTrue(new File(app.getFilesDir(), "Lampenpositionen" + ADDRESS + ".out").exists());
        assertEquals("Daten gespeichert!", ShadowToast.getTextOfLatestToast());

        app.findViewById(R.id.imageButton15).performClick();
        assertEquals(blink_menue_neu.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void groupButtonOpensTheLampMenuOnlyWithMembers() throws Exception {
        CarLight app = connected();
        app.findViewById(R.id.ibGruppe2).performClick();
        // No lamp has group 2's bit in column 13 yet, so the button only shows a toast.
        assertEquals("Für Gruppe 2 keine Controller gefunden! ", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // Value 2 is bit 1, which is group 2's flag: 2^(2-1), as ColorPickerNeu computes it.
        CarLight.LampenXY[4][13] = 2;
        app.findViewById(R.id.ibGruppe2).performClick();
        Intent menu = shadowOf(app).getNextStartedActivity();
        assertEquals(lampen_menue.class.getName(), menu.getComponent().getClassName());
        // A group opens the lamp menu with LampenNummer 26 in place of a single lamp's number.
        assertEquals(26, menu.getIntExtra("LampenNummer", 0));
        assertEquals(2, menu.getIntExtra("Gruppe", 0));
    }

    @Test
    public void settingsSavedByTheSaveButtonComeBackOnTheNextStart() throws Exception {
        CarLight app = connected();
        // Set directly in CarLight's statics; the save button below stores them.
        CarLight.SoundAbspielen = false;
        CarLight.Lastcolors[1] = "80FF0010";
        CarLight.bsKorrektur = 1.25f;
        CarLight.AlarmBlitz = false;
        CarLight.dispHell = 90;
        CarLight.LampenXY[2][0] = 500;
        CarLight.LampenXY[2][13] = 5;
        app.findViewById(R.id.imageButton10).performClick();

        // Changed in memory so that the checks after the second connected() can pass only if that
        // start loads the saved copy.
        CarLight.SoundAbspielen = true;
        CarLight.Lastcolors[1] = "00FF00";
        CarLight.bsKorrektur = 1f;
        CarLight.AlarmBlitz = true;
        connected();
        assertFalse(CarLight.SoundAbspielen);
        assertEquals("80FF0010", CarLight.Lastcolors[1]);
        assertEquals(1.25f, CarLight.bsKorrektur, 0);
        assertFalse(CarLight.AlarmBlitz);
        assertEquals(90, CarLight.dispHell);
        // The address saved with the settings comes back as the start address.
        assertEquals(ADDRESS, CarLight.my_macadressStart);
        assertEquals(500, CarLight.LampenXY[2][0]);
        assertEquals(5, CarLight.LampenXY[2][13]);
    }
}
