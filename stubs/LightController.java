/*
 * Stand-in for the car's light controller, a device that can't be had here. It sits on the far
 * end of the Bluetooth socket that Robolectric's shadows hand the app, answers the polls from its
 * own state, applies the commands whose effect its status packet reports, and logs every command.
 */
package stubs;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * The constructor opens an RFCOMM socket to the device and starts a daemon thread. run waits for
 * the app to connect, then reads one command byte at a time and dispatches it; next polls every 2
 * ms and throws EOFException once the socket is no longer connected. The status packet is a
 * 14-byte header followed by one 13-byte record per LAMPS row, so five rows give 79 bytes. record
 * finds a lamp by the index byte at the start of each record, and the 'S' subcommands write into
 * offsets from there. The speed packet holds 30 values after its four-byte tag.
 */
public class LightController implements Runnable {
    static final UUID SERIAL = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /** Lamp records: index, type, R, G, B, count; row 0 is "all lamps". */
    static final int[][] LAMPS = {{0, 0, 255, 255, 255, 0}, {1, 1, 255, 0, 0, 0}, {2, 2, 0, 255, 0, 30}, {3, 3, 0, 0, 0, 0}, {4, 6, 0, 0, 255, 60}};

    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final byte[] status = new byte[14 + 13 * LAMPS.length];
    private final byte[] speeds = new byte[34];
    private final BluetoothSocket socket;
    private final InputStream commands;
    private final OutputStream answers;

    public LightController(BluetoothDevice device) throws IOException {
        socket = device.createRfcommSocketToServiceRecord(SERIAL);
        commands = shadowOf(socket).getOutputStreamSink();
        answers = shadowOf(socket).getInputStreamFeeder();
        reset();
        Thread thread = new Thread(this, "LightController");
        thread.setDaemon(true);
        thread.start();
    }

    private void reset() {
        System.arraycopy("LEDS".getBytes(), 0, status, 0, 4);
        System.arraycopy("SPED".getBytes(), 0, speeds, 0, 4);
        for (int i = 0; i < 30; i++) speeds[4 + i] = (byte) (5 * i);
        status[10] = 16 | 64;                 // ignition and side light on
        setVoltage(720);                      // 720 * 0.0171 = 12.3 V
        status[13] = 16;                      // underbody fitted, off
        for (int k = 0; k < LAMPS.length; k++) {
            int j = 14 + 13 * k;
            int[] l = LAMPS[k];
            byte[] record = {(byte) l[0], 1, (byte) l[2], (byte) l[3], (byte) l[4], 1, (byte) 255, 0, 0, (byte) (l[1] == 3 ? 1 : 0), (byte) l[1], (byte) l[5], 0};
            System.arraycopy(record, 0, status, j, 13);
        }
    }

    public void setVoltage(int raw) {
        status[11] = (byte) (raw & 255);
        status[12] = (byte) (raw >> 8);
    }

    /** Ends the link from the controller's side. */
    public void close() throws IOException {
        socket.close();
    }

    public void run() {
        try {
            while (!socket.isConnected()) Thread.sleep(5);
            while (true) serve(next());
        } catch (IOException | InterruptedException e) {
            // the app closed the link
        } finally {
            try {
                answers.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private int next() throws IOException, InterruptedException {
        while (commands.available() == 0) {
            if (!socket.isConnected()) throw new EOFException();
            Thread.sleep(2);
        }
        return commands.read();
    }

    private void serve(int c) throws IOException, InterruptedException {
        switch (c) {
            case 'G': send(speeds); log.add("G"); break;
            case 'P': send(status); log.add("P"); break;
            case 'V': next(); next(); send("VERS1.2".getBytes()); log.add("VER"); break;
            case 'N': next(); status[8] = 1; log.add("NO"); break;
            case 'O': next(); next(); status[8] = 0; log.add("OFF"); break;
            case 'R': next(); next(); reset(); log.add("RES"); break;
            case 3: status[10] |= 4; log.add("3"); break;
            case 64: status[10] &= ~4; log.add("64"); break;
            case 'S': command(next()); break;
            default: log.add(String.valueOf(c));
        }
    }

    /** 'S' commands: the letter picks how many argument bytes follow. */
    private void command(int c) throws IOException, InterruptedException {
        int lamp = -1;
        int count = "RLUBESIJ".indexOf(c) >= 0 ? 1 : "HA".indexOf(c) >= 0 ? 2 : "a".indexOf(c) >= 0 ? 3 : c == 'X' ? 4 : c == 'C' ? 5 : 0;
        if (c == 'D') {
            lamp = next();
            count = record(lamp) >= 0 && status[record(lamp) + 10] == 3 ? 1 : 2;
        }
        int[] a = new int[count];
        for (int i = 0; i < count; i++) a[i] = next();
        StringBuilder entry = new StringBuilder("S" + (char) c);
        if (c == 'R' || c == 'L') entry.append((char) a[0]);
        if (lamp >= 0) entry.append(' ').append(lamp);
        for (int i = 0; i < count && c != 'R' && c != 'L'; i++) entry.append(' ').append(a[i]);
        if (lamp < 0 && count > 0) lamp = a[0];
        int j = record(lamp);
        switch (c) {
            case 'R': status[10] = (byte) (a[0] == '1' ? status[10] | 8 : status[10] & ~8); break;
            case 'L': status[9] = (byte) (a[0] - '0'); break;
            case 'U': status[13] = (byte) (status[13] & ~1 | a[0] & 1); break;
            case 'B': status[7] = (byte) (status[7] & 0xf0 | a[0] & 0xf); break;
            case 'E': status[7] = (byte) (status[7] & 0x0f | a[0] << 4); break;
            case 'S': speeds[4 + (status[7] & 0xf)] = (byte) a[0]; break;
            case 'C': if (j >= 0) { status[j + 6] = (byte) a[1]; status[j + 2] = (byte) a[2]; status[j + 3] = (byte) a[3]; status[j + 4] = (byte) a[4]; } break;
            case 'H': if (j >= 0) status[j + 6] = (byte) a[1]; break;
            case 'D': if (j >= 0 && count == 1) status[j + 9] = (byte) a[0];
                      if (j >= 0 && count == 2) { status[j + 9] = (byte) a[0]; status[j + 7] = (byte) a[1]; } break;
            case 'X': if (j >= 0) status[j + 8] = (byte) a[1]; break;
            case 'A': if (j >= 0) status[j + 11] = (byte) a[1]; break;
            case 'a': if (j >= 0) { status[j + 11] = (byte) a[1]; status[j + 12] = (byte) a[2]; } break;
        }
        log.add(entry.toString());
    }

    private int record(int lamp) {
        for (int j = 14; j < status.length; j += 13) if (status[j] == lamp) return j;
        return -1;
    }

    /** One packet at a time: waits until the app has read the last one. */
    private void send(byte[] packet) throws IOException, InterruptedException {
        for (int i = 0; i < 200 && socket.getInputStream().available() > 0; i++) Thread.sleep(5);
        answers.write(packet.clone());
        answers.flush();
    }
}
