/*
 * Robolectric tests for the colour and effect screens. Each starts from AppTest.connected() and
 * checks the text commands the simulated controller logs. userMoves() drives a SeekBar the way a
 * finger does. click() fires a grid item with the view its adapter builds. The Screens helpers
 * open the lamp menu, follow the activities it starts and send touches.
 */
package net.ralverio.CarLight;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static net.ralverio.CarLight.AppTest.connected;
import static net.ralverio.CarLight.AppTest.received;
import static net.ralverio.CarLight.Screens.lampMenu;
import static net.ralverio.CarLight.Screens.open;
import static net.ralverio.CarLight.Screens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.CarLightStart.controller;
import static stubs.CarLightStart.idleUntil;
import static stubs.CarLightStart.text;

/** Colour picker screen, colour grid, LED effects grid, effects ring and audio menu. */
@RunWith(RobolectricTestRunner.class)
public class ColourEffectTest {

    /**
     * setProgress() alone reports the change as not coming from the user, so the listener is
     * called directly with fromUser true, then with the stop-tracking callback that a real release
     * triggers.
     */
    static void userMoves(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
    }

    static void click(AdapterView<?> grid, int position) {
        // performItemClick needs a view. Building it from the adapter hands the listener the same
        // kind of view a real tap would.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, grid.getAdapter().getItemId(position));
    }

    @Test
    public void pickerScreenSendsTheTouchedColourToTheLamp() throws Exception {
        CarLight app = connected();
        lampen_menue menu = lampMenu(app, 2);
        menu.findViewById(R.id.imageButton9).performClick();
        ColorPickerActivity picker = open(menu, ColorPickerActivity.class);
        // The picker opens on the lamp's current colour: green at brightness 255.
        assertEquals("R:0 G:255 B:0 H:255", text(picker, R.id.tvFarbe));
        View field = picker.findViewById(R.id.colorPicker);
        // At (0,0), ColorPickerNeu gets hue 0 and saturation 1, which is red. Only the ACTION_UP
        // that follows sends it.
        touch(field, MotionEvent.ACTION_DOWN, 0, 0);
        touch(field, MotionEvent.ACTION_UP, 0, 0);
        // SC, lamp 2, brightness 255, then 255 0 0 for red.
        received("SC 2 255 255 0 0");
        assertEquals("R:255 G:0 B:0 H:255", text(picker, R.id.tvFarbe));
        assertEquals(Color.RED, lampen_menue.LampenFarbe);
        // Sending a colour does not close the picker.
        assertFalse(picker.isFinishing());
    }

    @Test
    public void colourGridPicksSetsBrightnessAndStoresQuickColours() throws Exception {
        CarLight app = connected();
        lampen_menue menu = lampMenu(app, 2);
        menu.findViewById(R.id.imageButton12).performClick();
        ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.gridViewColors);
        // The grid has 20 swatches; position 2 sends pure blue to lamp 2.
        assertEquals(20, grid.getAdapter().getCount());
        click(grid, 2);
        received("SC 2 255 0 0 255");
        userMoves((SeekBar) dialog.findViewById(R.id.seekBar1), 100);
        received("SH 2 100");
        // A long press on position 17 stores the current brightness 100 as the alpha byte, 0x64,
        // together with blue: 640000FF.
        grid.getOnItemLongClickListener().onItemLongClick(grid, new ImageView(app), 17, grid.getAdapter().getItemId(17));
        assertEquals("640000FF", CarLight.Lastcolors[1]);
        // the stored quick colour carries its brightness onto the bar when picked again
        userMoves((SeekBar) dialog.findViewById(R.id.seekBar1), 255);
        click(grid, 17);
        // The 100 comes from the stored alpha, not from the 255 the bar was set to just before.
        received("SC 2 100 0 0 255");
    }

    @Test
    public void effectsGridSendsEffectAndSpeedToTheLampOrEachGroupMember() throws Exception {
        CarLight app = connected();
        lampen_menue menu = lampMenu(app, 2);
        menu.findViewById(R.id.imageButton15).performClick();
        Effekte effects = open(menu, Effekte.class);
        GridView grid = effects.findViewById(R.id.lvEffekte);
        assertEquals(11, grid.getAdapter().getCount());
        click(grid, 3);
        // Grid position 3 becomes effect 3 for lamp 2.
        received("SD 2 3 0");
        userMoves((SeekBar) effects.findViewById(R.id.seekBar5), 40);
        received("SX 2 40 40 40");
        assertEquals(40, CarLight.LCXAktSpeed[2][3]);

        // Lamps 2 and 4 both get group 1's bit, so the group menu sends each command to both. The
        // test waits for lamp 4's command and then checks lamp 2's, which assumes members are sent
        // in lamp order, as in ColorPickerNeu's loop.
        CarLight.LampenXY[2][13] = 1;
        CarLight.LampenXY[4][13] = 1;
        app.findViewById(R.id.ibGruppe1).performClick();
        lampen_menue group = open(app, lampen_menue.class);
        group.findViewById(R.id.imageButton15).performClick();
        Effekte groupEffects = open(group, Effekte.class);
        click((GridView) groupEffects.findViewById(R.id.lvEffekte), 5);
        received("SD 4 5 0");
        assertTrue(controller.log.contains("SD 2 5 0"));
        userMoves((SeekBar) groupEffects.findViewById(R.id.seekBar5), 20);
        received("SX 4 20 20 20");
        assertTrue(controller.log.contains("SX 2 20 20 20"));
    }

    @Test
    @Config(qualifiers = "w400dp-h760dp-xhdpi")
    public void effectsRingSendsTheDrawnSegmentsSpeedAndOpensTheAudioMenu() throws Exception {
        CarLight app = connected();
        app.findViewById(R.id.imageButton15).performClick();
        blink_menue_neu ring = open(app, blink_menue_neu.class);
        View wheel = ring.findViewById(R.id.imageView1);
        // breite is set only once the ring is laid out, and every touch below is placed relative
        // to it.
        idleUntil(() -> ring.breite > 0);
        int b = ring.breite;
        // 87% of the width, on the vertical middle; the press must leave that point opaque in
        // bh[2].
        int right = b * 87 / 100;
        touch(wheel, MotionEvent.ACTION_DOWN, right, b / 2f);
        assertEquals(255, Color.alpha(blink_menue_neu.bh[2].getPixel(right, b / 2)));
        touch(wheel, MotionEvent.ACTION_UP, right, b / 2f);
        // Lifting there sends SB 5. The mirrored lift near the top, at x = b/2 and y = b - right,
        // sends SB 0.
        received("SB 5");
        SeekBar speed = ring.findViewById(R.id.seekBar5);
        assertEquals(100, speed.getMax());
        userMoves(speed, 30);
        assertEquals(30, CarLight.AktSpeed[5]);
        // The bar's maximum is 100. The value 30 is kept in AktSpeed[5], the same index as SB 5,
        // and sent as SS 30.
        received("SS 30");
        touch(wheel, MotionEvent.ACTION_UP, b / 2f, b - right);
        received("SB 0");

        // A lift 10 pixels below the centre opens the audio menu instead of choosing a segment.
        touch(wheel, MotionEvent.ACTION_UP, b / 2f, b / 2f + 10);
        audio_menue audio = open(ring, audio_menue.class);
        audio.findViewById(R.id.radio2).performClick();
        received("SE 2");
        // The mode comes back in the high four bits of status byte 7, so SE 2 reads as 2 there.
        idleUntil(() -> CarLight.Empfangsdaten[7] >> 4 == 2);
    }
}
