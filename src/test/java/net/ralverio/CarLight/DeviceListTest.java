/*
 * Robolectric tests of DeviceListActivity, both on its own and as opened by CarLight. The first
 * test starts CarLight with a saved address that does not connect, opens the list from the options
 * menu and taps the paired controller. It then passes the result back by hand, because Robolectric
 * does not deliver activity results itself. The second test covers an empty paired list, a scan
 * that finds nothing, and a device found afterwards.
 */
package net.ralverio.CarLight;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.CarLightStart.idleUntil;
import static stubs.CarLightStart.launch;
import static stubs.CarLightStart.text;

/** The device list: opened from the options menu, a tap connects CarLight to the chosen controller. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    /**
     * Reads the adapter's item rather than the view, so it sees the row text as it was added:
     * name, newline, address.
     */
    static String row(ListView list, int position) {
        return list.getAdapter().getItem(position).toString();
    }

    @Test
    public void optionsConnectRowOpensTheListAndATapConnects() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("CarLight", Context.MODE_PRIVATE).edit()
                .putString("my_macadress", "AA:BB:CC:DD:EE:FF").commit();
        CarLight app = launch();
        idleUntil(() -> text(app, R.id.titleBar).equals("CarLight - nicht verbunden"));
        Screens.chooseOption(app, 0);
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, started.intent).setup().get();
        ListView paired = list.findViewById(R.id.device_list);
        assertEquals("Lichtsteuerung\n00:11:22:33:44:55", row(paired, 0));
        // Tapping row 0 puts the text after the newline into the result intent.
        paired.performItemClick(paired.getAdapter().getView(0, null, paired), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Delivers the list's result to CarLight as onActivityResult would receive it; CarLight
        // then connects and keeps the address.
        shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        idleUntil(() -> text(app, R.id.titleBar).equals("CarLight - Lichtsteuerung 1.2"));
        assertEquals("00:11:22:33:44:55", CarLight.my_macadress);
    }

    @Test
    public void scanListsOtherDevicesOrSaysNoneWereFound() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Enabled before the list opens, because the list reads the bonded devices in onCreate.
        shadowOf(adapter).setEnabled(true);
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView paired = list.findViewById(R.id.device_list);
        // With no bonded devices there is only the placeholder row. Tapping it leaves the result
        // cancelled because its text has no newline.
        assertEquals("Keine gekoppelten Geräte", row(paired, 0));
        paired.performItemClick(paired.getAdapter().getView(0, null, paired), 0, 0);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());

        list.findViewById(R.id.button_scan).performClick();
        assertTrue(adapter.isDiscovering());
        assertEquals("Suche Geräte…", list.getTitle().toString());
        // Discovery-finished is broadcast by hand. With nothing found, the receiver adds the
        // placeholder row and resets the title.
        list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idleUntil(() -> list.getTitle().toString().equals("Gerät wählen"));
        ListView others = list.findViewById(R.id.new_devices);
        assertEquals("Keine Geräte gefunden", row(others, 0));

        BluetoothDevice found = adapter.getRemoteDevice("66:55:44:33:22:11");
        shadowOf(found).setName("Andere Steuerung");
        // A found unbonded device is appended after the placeholder, so it becomes row 1.
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        idleUntil(() -> others.getAdapter().getCount() == 2);
        others.performItemClick(others.getAdapter().getView(1, null, others), 1, 1);
        assertEquals("66:55:44:33:22:11", shadowOf(list).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
        // The heading for new devices stays visible after the scan ends.
        assertEquals(View.VISIBLE, list.findViewById(R.id.title_new_devices).getVisibility());
        assertEquals("Andere Steuerung\n66:55:44:33:22:11", ((TextView) others.getAdapter().getView(1, null, others)).getText().toString());
    }
}
