package net.ralverio.CarLight;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static net.ralverio.CarLight.AppTest.connected;
import static net.ralverio.CarLight.AppTest.received;
import static net.ralverio.CarLight.Screens.chooseOption;
import static net.ralverio.CarLight.Screens.lampMenu;
import static net.ralverio.CarLight.Screens.longPressOffTheLamps;
import static net.ralverio.CarLight.Screens.open;
import static net.ralverio.CarLight.Screens.tapLamp;
import static net.ralverio.CarLight.Screens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.CarLightStart.ADDRESS;
import static stubs.CarLightStart.controller;
import static stubs.CarLightStart.idleUntil;
import static stubs.CarLightStart.text;

/** The lamps on the car, the options menu, names, the lamp menu and the relay menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /** Types into the latest dialog's input and presses one of its buttons. */
    static void answer(String input, int button) {
        // The shadow keeps the most recently shown AlertDialog, so this acts on whichever dialog
        // the last click opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null input leaves the view alone, for yes/no dialogs; otherwise the dialog's custom
        // view must itself be the EditText, or the cast fails.
        if (input != null) ((EditText) shadowOf(dialog).getView()).setText(input);
        dialog.getButton(button).performClick();
        // Runs what the click posted to the main thread, so the caller's assertions see its
        // result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Tapping lamp 1 opens lampen_menue with its number and name, while lamp 3 opens relais_menue
     * instead. A long press followed by a drag moves a lamp without opening any menu, and a long
     * press away from every lamp opens the options for a result.
     */
    @Test
    public void lampsOnTheCarOpenTheirMenusAndMoveByLongPress() throws Exception {
        CarLight app = connected();
        tapLamp(app, 1);
        lampen_menue lamp = open(app, lampen_menue.class);
        assertEquals(1, lampen_menue.LampenNummer);
        assertEquals("Modul 1", text(lamp, R.id.titleBar));
        // The relay menu shows the lamp's name as the activity title rather than in a titleBar
        // view.
        tapLamp(app, 3);
        relais_menue relay = open(app, relais_menue.class);
        assertEquals("Modul 3", relay.getTitle().toString());

        // The long click arms moving; the move and release at view point (150, 100) store new
        // coordinates for lamp 2, and the hit test must then find lamp 2 there.
        View car = Screens.pressLamp(app, 2);
        car.performLongClick();
        touch(car, MotionEvent.ACTION_MOVE, 150, 100);
        touch(car, MotionEvent.ACTION_UP, 150, 100);
        assertEquals(2, app.SucheLampeAufScreen(CarLight.LampenXY[2][0], CarLight.LampenXY[2][1]));
        assertTrue(CarLight.LampenXY[2][1] > 40);
        // A drag must not also start a lamp menu.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // Two pixels inside the bottom-right corner is off every lamp, so the long press starts
        // Options_Menue for a result.
        longPressOffTheLamps(app);
        assertEquals(Options_Menue.class.getName(), shadowOf(app).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * Lamp 1 sits at x 94, y 40. A point half-1 to its right still hits it, while one half+22 to
     * the right and half lower misses.
     */
    @Test
    public void lampHitTestIsStrictAndSkipsLampsTheControllerDoesNotReport() throws Exception {
        CarLight app = connected();
        int half = CarLight.mySizeLampen2;
        assertEquals(1, app.SucheLampeAufScreen(94 + half - 1, 40));
        assertEquals(-1, app.SucheLampeAufScreen(94 + half + 22, 40 + half));
        // Zeroing column 2 of lamp 7 must hide that lamp from the hit test even at its own x.
        CarLight.LampenXY[7][2] = 0;
        assertEquals(-1, app.SucheLampeAufScreen(CarLight.LampenXY[7][0], 40));
    }

    /**
     * With the link up all eight rows are enabled. Once the link drops only row 0 is, and the
     * alarm-flash box can no longer be switched on.
     */
    @Test
    public void optionsMenuRowsBoxesAndDialogs() throws Exception {
        CarLight app = connected();
        longPressOffTheLamps(app);
        Options_Menue options = Robolectric.buildActivity(Options_Menue.class, shadowOf(app).getNextStartedActivityForResult().intent).setup().get();
        ListAdapter rows = ((ListView) options.findViewById(R.id.listViewOptions)).getAdapter();
        for (int i = 0; i < 8; i++) assertTrue(rows.isEnabled(i));
        options.findViewById(R.id.mcheckBox1).performClick();
        assertFalse(CarLight.SoundAbspielen);
        options.findViewById(R.id.mcheckBox2).performClick();
        received("SJ 0");
        assertFalse(CarLight.AlarmBlitz);

        // Row 3 edits bsKorrektur: text that is not a number leaves 1, while 1.2 is taken.
        chooseOption(app, 3);
        answer("abc", DialogInterface.BUTTON_POSITIVE);
        assertEquals(1f, CarLight.bsKorrektur, 0);
        chooseOption(app, 3);
        answer("1.2", DialogInterface.BUTTON_POSITIVE);
        assertEquals(1.2f, CarLight.bsKorrektur, 0);
        // Row 6 refuses 300 and sends 200 as SI 200. Exactly one SI command in the log shows that
        // the refused value never reached the controller.
        chooseOption(app, 6);
        answer("300", DialogInterface.BUTTON_POSITIVE);
        chooseOption(app, 6);
        answer("200", DialogInterface.BUTTON_POSITIVE);
        received("SI 200");
        assertEquals(1, controller.log.stream().filter(c -> c.startsWith("SI")).count());
        // Row 7 asks first. The negative button sends nothing, so RES appears only once, from the
        // positive button.
        chooseOption(app, 7);
        answer(null, DialogInterface.BUTTON_NEGATIVE);
        chooseOption(app, 7);
        answer(null, DialogInterface.BUTTON_POSITIVE);
        received("RES");
        assertEquals(1, java.util.Collections.frequency(controller.log, "RES"));

        // Stopping the chat service ends the link, and waiting for the title to end with nicht
        // verbunden makes sure the app has noticed before the menu is rebuilt.
        CarLight.mChatService.stop();
        idleUntil(() -> text(app, R.id.titleBar).endsWith("nicht verbunden"));
        longPressOffTheLamps(app);
        options = Robolectric.buildActivity(Options_Menue.class, shadowOf(app).getNextStartedActivityForResult().intent).setup().get();
        rows = ((ListView) options.findViewById(R.id.listViewOptions)).getAdapter();
        assertTrue(rows.isEnabled(0));
        for (int i = 1; i < 8; i++) assertFalse(rows.isEnabled(i));
        // Clicking the alarm box while disconnected must leave both the flag and the box off.
        options.findViewById(R.id.mcheckBox2).performClick();
        assertFalse(CarLight.AlarmBlitz);
        assertFalse(((CheckBox) options.findViewById(R.id.mcheckBox2)).isChecked());
    }

    /**
     * Names are edited in two places: the name list from options row 1 and the lamp menu's title
     * bar. Both must come back after a new connection, and the per-address file
     * Controllertexte<address>.txt must exist.
     */
    @Test
    public void controllerNamesAreRenamedSavedPerDeviceAndLoadedOnConnect() throws Exception {
        CarLight app = connected();
        chooseOption(app, 1);
        edit_text names = open(app, edit_text.class);
        ListView list = names.findViewById(R.id.lv_edit_texte);
        // The row view comes from the adapter, so the same TextView can be read again after the
        // dialog renames it.
        View row = list.getAdapter().getView(2, null, list);
        list.performItemClick(row, 2, 2);
        answer("Heck", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Controller 2: Heck", ((android.widget.TextView) row).getText().toString());
        // OK closes the name list.
        names.findViewById(R.id.button_ok).performClick();
        assertTrue(names.isFinishing());

        lampen_menue lamp = lampMenu(app, 1);
        lamp.findViewById(R.id.titleBar).performClick();
        answer("Front", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Front", text(lamp, R.id.titleBar));

        // Connecting again must leave both names in cTexte.
        connected();
        assertEquals("Front", CarLight.cTexte[1][0]);
        assertEquals("Heck", CarLight.cTexte[2][0]);
        assertTrue(new File(app.getFilesDir(), "Controllertexte" + ADDRESS + ".txt").exists());
    }

    /**
     * Each box in lamp 2's menu sends a command for lamp 2, and after a restart the menu must show
     * the same state.
     */
    @Test
    public void lampMenuBoxesCountAndEffectsButton() throws Exception {
        CarLight app = connected();
        // Built through an ActivityController rather than open, so the test can restart the menu
        // and run onStart again.
        ActivityController<lampen_menue> menu = Robolectric.buildActivity(lampen_menue.class, lampIntent(app, 2)).setup();
        lampen_menue lamp = menu.get();
        lamp.findViewById(R.id.checkBox1).performClick();
        received("SD 2 0 128");
        // coming back from a sub-screen runs onStart again: the boxes keep what was set
        menu.pause().stop().restart().start().resume();
        lamp.findViewById(R.id.cbGruppe2).performClick();
        assertEquals(2, CarLight.LampenXY[2][13]);
        lamp.findViewById(R.id.cbRevers).performClick();
        received("SA 2 158");
        // textView1 asks for a number: 200 is refused and 12 is taken, giving SA 2 140. Exactly
        // two SA commands show that the refused value sent nothing.
        lamp.findViewById(R.id.textView1).performClick();
        answer("200", DialogInterface.BUTTON_POSITIVE);
        lamp.findViewById(R.id.textView1).performClick();
        answer("12", DialogInterface.BUTTON_POSITIVE);
        received("SA 2 140");
        assertEquals(2, controller.log.stream().filter(c -> c.startsWith("SA")).count());
        lamp.findViewById(R.id.cbScrollblinker).performClick();
        received("SD 2 0 132");
        // After a restart, the scroll-blinker box and the static fields must still hold what the
        // click set, with LampenAttribut 132 matching the last SD command.
        menu.pause().stop().restart().start().resume();
        assertTrue(((CheckBox) lamp.findViewById(R.id.cbScrollblinker)).isChecked());
        assertEquals(0, lampen_menue.EffektNummer);
        assertEquals(132, lampen_menue.LampenAttribut);
        // Lamp 2 shows the effects button, which starts Effekte.
        lamp.findViewById(R.id.imageButton15).performClick();
        assertEquals(Effekte.class.getName(), shadowOf(lamp).getNextStartedActivity().getComponent().getClassName());

        // For lamp 4, cbRevers sends the three-argument Sa form, here Sa 4 60 128. Lamp 1 hides
        // the effects button.
        lampen_menue rgb = Robolectric.buildActivity(lampen_menue.class, lampIntent(app, 4)).setup().get();
        rgb.findViewById(R.id.cbRevers).performClick();
        received("Sa 4 60 128");
        lampen_menue plain = Robolectric.buildActivity(lampen_menue.class, lampIntent(app, 1)).setup().get();
        assertEquals(View.GONE, plain.findViewById(R.id.imageButton15).getVisibility());
    }

    /**
     * Taps lamp n and returns the intent the app started, for tests that need an
     * ActivityController rather than the ready activity that open returns.
     */
    static android.content.Intent lampIntent(CarLight app, int n) {
        tapLamp(app, n);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Lamp 2 goes into group 1 and lamp 1 into group 2. As in the lamp menu, only the group
     * holding lamp 2 shows the effects button.
     */
    @Test
    public void groupMenuShowsTheEffectsButtonOnlyForGroupsWithAnLedController() throws Exception {
        CarLight app = connected();
        CarLight.LampenXY[2][13] = 1;
        CarLight.LampenXY[1][13] = 2;
        app.findViewById(R.id.ibGruppe1).performClick();
        lampen_menue first = open(app, lampen_menue.class);
        assertEquals(View.VISIBLE, first.findViewById(R.id.imageButton15).getVisibility());
        app.findViewById(R.id.ibGruppe2).performClick();
        lampen_menue second = open(app, lampen_menue.class);
        assertEquals(View.GONE, second.findViewById(R.id.imageButton15).getVisibility());
    }

    /**
     * Lamp 3's relay menu starts with relay 1 on, and each click sends the whole relay value after
     * SD 3. Switching relay 2 on sends 3, and then switching relay 1 off sends 2.
     */
    @Test
    public void relayMenuSendsTheRelayBitsAndTheCarShowsThem() throws Exception {
        CarLight app = connected();
        ActivityController<relais_menue> menu = Robolectric.buildActivity(relais_menue.class, lampIntent(app, 3)).setup();
        relais_menue relay = menu.get();
        CheckBox first = relay.findViewById(R.id.checkBox1);
        assertTrue(first.isChecked());
        assertEquals("Relais 1", first.getText().toString());
        relay.findViewById(R.id.checkBox2).performClick();
        received("SD 3 3");
        menu.pause().stop().restart().start().resume();
        first.performClick();
        received("SD 3 2");
        idleUntil(() -> CarLight.LampenXY[3][10] == 2);
        idleUntil(() -> app.bmp.getPixel(232, 40) == Color.GREEN && app.bmp.getPixel(232, 10) == Color.RED);
    }
}
