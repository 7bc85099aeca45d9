/*
 * Runs the main screen of an Android remote for a light controller reached over Bluetooth. It
 * connects through BluetoothChatService, polls the controller every second with "G" and "P", and
 * parses tagged reply packets in mHandler. A packet tagged LEDS becomes Empfangsdaten, and
 * Bildaufbau uses it to fill the shared LampenXY table and paint every lamp, relay and status
 * symbol onto an off-screen bitmap shown by imgTarget. Touches are scaled back into that bitmap's
 * coordinates to open a lamp or relay menu or, after a long press, to drag a lamp to a new place.
 * Positions, texts, background and settings are stored per device address in private files and
 * preferences.
 */
package net.ralverio.CarLight;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles touch, click and long click on the lamp image. onTouch runs first on each gesture and
 * sets LampeGefunden, which onClick and onLongClick then read to decide what to open.
 */
public class CarLight extends Activity implements View.OnTouchListener, View.OnClickListener, View.OnLongClickListener {
    /**
     * Request codes for startActivityForResult. onActivityResult switches on them, so they must
     * stay distinct from REQUEST_CONNECT_DEVICE (1) and REQUEST_ENABLE_BT (2).
     */
    private static final int REQUEST_OptionsMenue = 5;
    private static final int REQUEST_load_save_cloud = 6;
    /**
     * Byte offsets into a lamp packet, read by Bildaufbau. Offset 7 holds the effect in its low
     * nibble and the audio mode in its high nibble.
     */
    public static final int cAktLampe = 6;
    public static final int cAktEffekt = 7;
    /**
     * Used as a slot index into soundPoolMap, not as a packet offset. Slot 5 holds S5.
     */
    public static final int cBTtoggle = 5;
    /**
     * Packet byte that selects the red or green power icon and whether the power button sends "NO"
     * or "OFF".
     */
    public static final int cBTstart = 8;
    public static final int cAktSlot = 9;
    /**
     * Packet byte copied into StPuffer. Each bit selects one status symbol.
     */
    public static final int cBitStatus = 10;
    /**
     * First of two little-endian bytes holding the raw board voltage; the second is at offset 12.
     */
    public static final int cAktSpannung = 11;
    /**
     * Lamp records start here, 13 bytes each.
     */
    public static final int cLampenOffset = 14;
    /**
     * cMaxLampen*6 gives the 24 module rows of cTexte. Row 0 holds all lamps and rows 25 to 28
     * hold groups A to D.
     */
    public static final int cMaxLampen = 4;
    /**
     * Lamp type codes found in LampenXY column 11. Both of these draw the ButtonLed image; type 3
     * is drawn as a relay instead.
     */
    public static final int cTypLCX = 2;
    public static final int cTypLCX328 = 6;
    /**
     * Bit 16 of this byte shows the underbody button and bit 1 carries its state.
     */
    public static final int cUnterboden =13;
    /**
     * Single-bit values, each a distinct power of two, so they can be OR-ed into one byte.
     */
    public static final int eLCXBlinker = 4;
    public static final int eUnterboden = 8;
    public static final int eBlinkerR = 16;
    public static final int eBlinkerL = 32;
    public static final int eAudio =    64;
    public static final int eFading =    128;
    public static String TAG = "CarLight";
    /**
     * Kept so that SetObjekte can put the title back after each setContentView replaces the title
     * view.
     */
    public static String myTitle = "";
    // Intent request codes
    public static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    public static BluetoothChatService mChatService = null;
    // Key names received from the BluetoothChatService Handler
    public static final String DEVICE_NAME = "device_name";
    public static final String DEVICE_ADDR = "";
    public static final String TOAST = "toast";
    // Message types sent from the BluetoothChatService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_OptionsMenue_BT = 6;
    /**
     * bps counts redraws in the current window, bpstmp holds the count from the last full second
     * shown on screen, and bpsTime marks when the window started.
     */
    static int bps = 0;
    static int bpstmp = 0;
    static long bpsTime = System.currentTimeMillis();
    /**
     * Counts STATE_LISTEN messages since the last STATE_CONNECTING. The second one opens the
     * device list.
     */
    public static int btTemp = 0;
    /**
     * True from onStop until the next onStart or onResume. While it is set, incoming lamp packets
     * are stored but not drawn.
     */
    public static boolean ImHintergrund = false;
    /**
     * Row of the lamp under the last ACTION_DOWN, or -1 when the touch hit no lamp.
     */
    public static int LampeGefunden = 0;
    public static int AktuelleLampe;
    /**
     * Address of the connected or chosen device, used in every per-device file name.
     * my_macadressStart is the address loaded from preferences and matched against paired devices
     * by setupChat.
     */
    public static String my_macadress = "";
    public static float my_btVersion = 0.0f;
    public static String my_macadressStart = "";
    /**
     * Labels for 29 rows of four texts: the row name and three relay names. onCreate sets defaults
     * and LoadTexte replaces them on connect.
     */
    public static String[][] cTexte = new String[29][4];
    public static int Effekt = 0;
    public static int Audio = 0;
    /**
     * Rows 0 to 24 start 58 pixels apart along y=40 in bitmap coordinates. LoadLampenXY and drags
     * overwrite x and y, while Bildaufbau overwrites columns 2 to 12 from each lamp packet. Column
     * 13 holds group bits 1, 2, 4 and 8, tested by SucheGruppe.
     */
    public static int[][] LampenXY = { // x, y, gefunden, R, G, B, an, Hell, attribut, speed, effekt, typ, anzahl, flags
            {   36, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            {   94, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            {  152, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            {  210, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            {  268, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            {  326, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            {  384, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            {  442, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            {  500, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            {  558, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            {  616, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            {  674, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            {  732, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            {  790, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            {  848, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            {  906, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            {  964, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 1022, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 1080, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 1138, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 1196, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 1254, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 1312, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 1370, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 1428, 40, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            {    0,  0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0 },	// Gruppe A
            {    0,  0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0 },	// Gruppe B
            {    0,  0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0 },	// Gruppe C
            {    0,  0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0 }	// Gruppe D
    };
    /**
     * Each entry is six hex digits, or eight as accepted by LoadPrefs; any other length is reset
     * to the default when loaded.
     */
    public static String[] Lastcolors = {"ff0000", "00ff00", "0000ff", "E66550"};
    public static int AktSlot = 0;
    /**
     * Filled from a SPED packet as 30 values from 0 to 255. Index 30 is never written here.
     */
    public static int[] AktSpeed = new int[31];
    /**
     * One row of 30 speeds per LampenXY row, saved and loaded together with the positions.
     */
    public static int[][] LCXAktSpeed = new int[29][31];
    public static String [][] myImageTxt = new String[50][2];
    public static int AnzahlBilder = 0;
    /**
     * Raw sound resources. initSounds loads S1 to S4 into slots 1 to 4 and S5 into slot cBTtoggle
     * (5).
     */
    public static final int   S1 = R.raw.online;
    public static final int   S2 = R.raw.search;
    public static final int   S3 = R.raw.search2;
    public static final int   S4 = R.raw.select;
    public static final int   S5 = R.raw.system_check;
    /**
     * Device-list intent, started by the second listen message or by option 0.
     */
    static Intent serverIntent = null;
    public static boolean SoundAbspielen = true;
    public static boolean AlarmBlitz = true;
    /**
     * Background picture drawn behind the lamp bitmap. It is saved as a PNG per device address on
     * exit and after a cloud load.
     */
    public static Bitmap bmpBG = null;
    /**
     * Full wake lock, acquired in onResume and released in onPause, so the screen stays on only
     * while the activity is in front.
     */
    PowerManager pm;
    PowerManager.WakeLock wl;
    // Name of the connected device
    private String mConnectedDeviceName = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Created in setupChat. The send methods only clear it.
     */
    private static StringBuffer mOutStringBuffer;
    /**
     * Off-screen w by h bitmap and its canvas. Bildaufbau draws into it and imgTarget shows it
     * scaled.
     */
    public Bitmap bmp = null;
    public Canvas mycanvas;

    // Lampendarstellung Zeug
    public static int mySizeLampen = 0;
    public static int mySizeLampen2 = 0;
    public static int picBreite = 0;
    /**
     * Pixel size of the drawing bitmap. onTouch scales touch points by w and h divided by the
     * view's size.
     */
    public static int w = 1462;
    public static int h = 1020;
    private Paint myPaintLampe = new Paint();
    /**
     * Set by onLongClick and cleared on ACTION_UP. While it is set, onClick does nothing and
     * ACTION_MOVE drags the marker.
     */
    public boolean LongGedrueckt = false;
    /**
     * Number images z0 to z24 from the assets, indexed by lamp row.
     */
    private final Bitmap[] LampenZahlen = new Bitmap[25];
    /**
     * Starts as all zeros, so a redraw before the first packet sees an empty status. Each lamp
     * packet replaces the array, so its length can differ from 1024.
     */
    public static byte[] Empfangsdaten = new byte[1024];
    /**
     * Four-byte tags that SucheToken matches at the very start of a received packet.
     */
    private byte[] TokenLEDS = {'L', 'E', 'D', 'S'};
    private byte[] TokenVERS = {'V', 'E', 'R', 'S'};
    private byte[] TokenSPED = {'S', 'P', 'E', 'D'};
    /**
     * Marker view laid over the lamp image to show the touched lamp and follow a drag.
     */
    ImageView LampeMoveView;
    /**
     * Measured from the zuendung_an drawable. The extra 2 pixels of width space out the status
     * icons.
     */
    public int Symbol_width;
    public int Symbol_height;
    private Bitmap Button = null;
    private Bitmap ButtonLed = null;
    private Bitmap Relais = null;
    /**
     * Set by SetObjekte and cleared by each lamp packet. While set, all 25 rows are drawn and
     * touchable, whether found or not.
     */
    private boolean mitUndefLampen = false;
    private float Boardspannung = 0;
    /**
     * Status byte copied by Bildaufbau. Its bits choose the status icons and also decide which
     * command the demo and radio buttons send.
     */
    int StPuffer = 255;
    public long LastTime = 0;
    /**
     * Factor applied to the voltage, entered through option 3 and saved in preferences.
     */
    public static float bsKorrektur=1.0f;
    /**
     * Display brightness from 0 to 255, sent to the controller as 'S','I',value.
     */
    public static int dispHell = 1;
    public static AlertDialog verbindeDialog;
    public static ImageView imgTarget;
    ImageButton myRadioButton;
    ImageButton myDemoButton;
    ImageButton myOnOffButton;
    ImageButton myBankButton;
    ImageButton myUBButton;
    TextView textVolt;
    TextView textEffekt;
    /**
     * Reset to 0 by every received packet and counted up by the timer.
     */
    private int myMessageLastTime = 0;
    private Timer myTimer;
    /**
     * Runs on the Timer thread, so it hands the work to the UI thread. Timer_Tick then shares
     * fields with mHandler without racing it.
     */
    private void TimerMethod()
    {
        //This method is called directly by the timer
        //and runs in the same thread as the timer.

        //We call the method that will work with the UI
        //through the runOnUiThread method.
        this.runOnUiThread(Timer_Tick);
    }

    /**
     * On each tick the counter goes up by one if it is under 100, so it is at least 1 afterwards.
     * The branch therefore fires every time: the counter is reset to 0 and "G" then "P" are sent
     * once a second while connected.
     */
    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            //This method runs in the same thread as the UI.
            if (mChatService.getState() == BluetoothChatService.STATE_CONNECTED)
            {
                if (myMessageLastTime<100) myMessageLastTime++;
                if (myMessageLastTime > 0)
                {
                    myMessageLastTime = 0;
                    sendMessage("G");
                    sendMessage("P");
                }

            }

        }

    };

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Must run before setupChat, which matches paired devices against the my_macadressStart
        // loaded here.
        LoadPrefs();
        serverIntent = new Intent( this, DeviceListActivity.class);
        myTitle=this.getString(R.string.app_name);

        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Everything below needs a Bluetooth adapter. Without one the activity finishes, and the
        // platform then goes straight to onDestroy, which still saves preferences.
        if (mBluetoothAdapter != null) {
            initSounds(this);
            // If the adapter is null, then Bluetooth is not supported
            AssetManager assetMgr = this.getAssets();
            // Loads z0.png to z24.png. A missing asset is only logged and leaves that slot null.
            for (int i = 0; i < LampenZahlen.length; i++)
            {
                try {
                    InputStream stream = assetMgr.open("z" + i + ".png");
                    LampenZahlen[i] = BitmapFactory.decodeStream(stream);
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
            try {
                InputStream stream = assetMgr.open("button.png");
                Button = BitmapFactory.decodeStream(stream);
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();

            }
            try {
                InputStream stream = assetMgr.open("button2.png");
                ButtonLed = BitmapFactory.decodeStream(stream);
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                InputStream stream = assetMgr.open("relais.png");
                Relais = BitmapFactory.decodeStream(stream);
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Rows 1 to 24 get the default labels "Modul i" and three relay names. Row 0 and rows
            // 25 to 28 get their own names with empty relay texts.
            for (int i=1;i<cMaxLampen*6+1;i++)
            {
                cTexte[i][0]="Modul "+i;
                cTexte[i][1]="Relais 1";
                cTexte[i][2]="Relais 2";
                cTexte[i][3]="Relais 3";
            }
            cTexte[0][0]="Alle Lampen";
            cTexte[0][1]="";
            cTexte[0][2]="";
            cTexte[0][3]="";
            cTexte[cMaxLampen*6+1][0]="Gruppe A";
            cTexte[cMaxLampen*6+1][1]="";
            cTexte[cMaxLampen*6+1][2]="";
            cTexte[cMaxLampen*6+1][3]="";
            cTexte[cMaxLampen*6+2][0]="Gruppe B";
            cTexte[cMaxLampen*6+2][1]="";
            cTexte[cMaxLampen*6+2][2]="";
            cTexte[cMaxLampen*6+2][3]="";
            cTexte[cMaxLampen*6+3][0]="Gruppe C";
            cTexte[cMaxLampen*6+3][1]="";
            cTexte[cMaxLampen*6+3][2]="";
            cTexte[cMaxLampen*6+3][3]="";
            cTexte[cMaxLampen*6+4][0]="Gruppe D";
            cTexte[cMaxLampen*6+4][1]="";
            cTexte[cMaxLampen*6+4][2]="";
            cTexte[cMaxLampen*6+4][3]="";

            // The wake lock is only created here; onResume acquires it.
            pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, TAG);
            bmp = null;
            // The bitmap size is fixed whatever the screen size, and all lamp coordinates live in
            // this space.
            bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mycanvas = new Canvas(bmp);
        } else {
            Toast.makeText(this, "Bluetooth nicht verfügbar!", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        ImHintergrund = false;
        // If BT is not on, request that it be enabled.
        // setupChat() will then be called during onActivityResult

        LayoutInflater factory = LayoutInflater.from(this);
        View dialoglayout = factory.inflate(R.layout.verbinde_view, null);
        verbindeDialog = new AlertDialog.Builder(this).create();
        verbindeDialog.setView(dialoglayout);

       myPaintLampe.setStyle(Style.FILL);
        myPaintLampe.setAntiAlias(true);

        // The symbol size measured here is the step between status icons in Bildaufbau.
        BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.zuendung_an);
        Symbol_width = bd.getBitmap().getWidth()+2;
        Symbol_height = bd.getBitmap().getHeight();

        // If Bluetooth is off, the user is asked to enable it and setupChat runs from
        // onActivityResult. mChatService is static, so the null check stops a second service from
        // being created when the activity starts again.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            // Otherwise, setup the session
        } else {
            if (mChatService == null) setupChat();
        }
        // Reloads the layout for the current orientation and draws once, with all slots visible.
        SetObjekte();
        mySetTitle(myTitle);
        // Slot cBTtoggle (5) plays S5.
        if (SoundAbspielen) playSound(this, cBTtoggle);

    }

    /**
     * Fires when a touch ends without a long press, using the LampeGefunden set by onTouch at
     * ACTION_DOWN. A relay row (type 3) opens relais_menue with its bit value from column 10. Any
     * other row opens lamp_menue with that row's fields and Gruppe 0.
     */
    public void onClick(View v) {
        if (!LongGedrueckt)
        {
            if (LampeGefunden >= 0) {

                if (SoundAbspielen) playSound(this, 4);
                if (LampenXY[LampeGefunden][11] != 3)
                {
                    Intent serverIntent4 = new Intent(this, lampen_menue.class);
                    serverIntent4.putExtra("LampenNummer", LampeGefunden);
                    // Passes the stored raw R, G and B from columns 3 to 5, not the
                    // brightness-scaled values that Bildaufbau draws with.
                    serverIntent4.putExtra("LampenFarbe", Color.argb(255, LampenXY[LampeGefunden][3], LampenXY[LampeGefunden][4], LampenXY[LampeGefunden][5]));
                    serverIntent4.putExtra("Helligkeit", LampenXY[LampeGefunden][7]);
                    serverIntent4.putExtra("LampenAttribut", LampenXY[LampeGefunden][8]);
                    serverIntent4.putExtra("LampenSpeed", LampenXY[LampeGefunden][9]);
                    serverIntent4.putExtra("EffektNummer", LampenXY[LampeGefunden][10]);
                    serverIntent4.putExtra("Lampentyp", LampenXY[LampeGefunden][11]);
                    serverIntent4.putExtra("LampenAnzahl", LampenXY[LampeGefunden][12]);
                    serverIntent4.putExtra("Gruppe", 0);
                    startActivity(serverIntent4);
                }
                else
                {
                    Intent serverIntent5 = new Intent(this, relais_menue.class);
                    serverIntent5.putExtra("RelaisNummer", LampeGefunden);
                    serverIntent5.putExtra("RelaisWert", LampenXY[LampeGefunden][10]);
                    startActivity(serverIntent5);
                }
            }
        }
    }
    /**
     * Returning true consumes the long press, so onClick does not follow. LongGedrueckt lets the
     * next moves drag the lamp. On an empty spot the options menu opens and its choice comes back
     * through onActivityResult.
     */
    public boolean onLongClick(View v) {
        if (SoundAbspielen) playSound(this, 3);
        LongGedrueckt = true;
        if (LampeGefunden < 0) {
            Intent serverIntent3 = new Intent( this, Options_Menue.class );
            startActivityForResult(serverIntent3, REQUEST_OptionsMenue);
        }
        return true;
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        ImHintergrund = false;
        // Balanced by the release in onPause.
        wl.acquire();
        // Performing this check in onResume() covers the case in which BT was
        // not enabled during onStart(), so we were paused to enable it...
        // onResume() will be called when ACTION_REQUEST_ENABLE activity
        // returns.
        if (mChatService != null) {
            // Only if the state is STATE_NONE, do we know that we haven't
            // started already
            if (mChatService.getState() == BluetoothChatService.STATE_NONE) {
                // Start the Bluetooth chat services
                mChatService.start();
            }
        }
    }

    /**
     * Creates the service with mHandler, shows the connect dialog and connects to the first paired
     * device whose address contains my_macadressStart. A one-second poll timer is then started.
     */
    private void setupChat() {

        // Initialize the BluetoothChatService to perform bluetooth connections
        mChatService = new BluetoothChatService(this, mHandler);

        if (mBluetoothAdapter != null)
        {
            verbindeDialog.show();

            //Suche gepaartes Device
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            // If there are paired devices
            if (pairedDevices.size() > 0) {
                // Loop through paired devices
                for (BluetoothDevice device : pairedDevices) {
                    // Only the first matching paired device is connected; the break stops the
                    // search.
                    if (device.getAddress().contains(my_macadressStart))
                    {
                        // Connect the device through the service
                        mChatService.connect(device);
                        break;
                    }
                }

            }
        }
        // Initialize the buffer for outgoing messages
        mOutStringBuffer = new StringBuffer("");
        // The first tick comes after 50 ms and the rest follow every 1000 ms, each posted to the
        // UI thread by TimerMethod.
        myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerMethod();
            }

        }, 50, 1000);
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
        wl.release();
    }

    @Override
    public void onStop() {
        super.onStop();
        // From now on, lamp packets update Empfangsdaten without a redraw.
        ImHintergrund = true;

    }
    @Override
    public void onDestroy() {
        // Saves settings, lamp positions and the background under names that contain the address,
        // then stops the service and timer. System.exit ends the process, so static state such as
        // mChatService and LampenXY starts fresh on the next launch.
        super.onDestroy();

        SavePrefs();
        // Nothing is written per device until an address is known, because the file names contain
        // it.
        if (my_macadress.length()>0)
        {
            SaveLampenXY("Lampenpositionen"+my_macadress+".out");
        }
        if (bmpBG != null && my_macadress.length()>0)
            SaveImagetoFile("CarLightBG" + my_macadress + ".png", bmpBG);

        if (mChatService != null) mChatService.stop();
        if (myTimer != null) myTimer.cancel();
        if (myTimer != null) myTimer.purge();
        myTimer = null;
        finish();
        System.runFinalization();
        System.exit(0);
    }



    // The Handler that gets information back from the BluetoothChatService
    final Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {

                        // Uses the current value of my_macadress, as last set by
                        // MESSAGE_DEVICE_NAME or the device list, to load that device's positions,
                        // texts and background. It then asks for a lamp packet and the version.
                        case BluetoothChatService.STATE_CONNECTED:
                            myTitle=getString(R.string.app_name) + " - " + mConnectedDeviceName;
                            mySetTitle(myTitle);
                            // A missing file is only logged and the table stays as it was. A short
                            // file replaces the rows read before the end and leaves the rest.
                            LoadLampenXY("Lampenpositionen"+my_macadress+".out");
                            LoadTexte("Controllertexte"+my_macadress+".txt");
                            bmpBG = LoadImagefromFile("CarLightBG" + my_macadress + ".png");
                            sendMessage("P");
                            sendMessage("VER");
                            if (SoundAbspielen) playSound(CarLight.this, 1);
                            SetObjekte();
                            verbindeDialog.dismiss();
                            break;

                        case BluetoothChatService.STATE_CONNECTING:
                            myTitle=getString(R.string.app_name) + " - " + getString(R.string.title_connecting);
                            verbindeDialog.show();
                            mySetTitle(myTitle);
                            btTemp = 0;
                            // Returns at once, so the counter reset here starts a new count of
                            // listen messages.
                            return true;

                        // Example: connecting sets btTemp to 0, the first listen makes it 1 and
                        // the second makes it 2 and opens the device list. A third listen makes it
                        // 3 and opens nothing. It then falls through to the not-connected title.
                        case BluetoothChatService.STATE_LISTEN:
                            btTemp++;
                            if (btTemp==2) startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                            // fall through
                        case BluetoothChatService.STATE_NONE:
                            myTitle=getString(R.string.app_name) + " - " + getString(R.string.title_not_connected);
                            mySetTitle(myTitle);
                            verbindeDialog.dismiss();
                            break;
                    }
                    break;
                case MESSAGE_WRITE:
                    break;
                case MESSAGE_READ:
                    byte[] paket = (byte[]) msg.obj;

                    // A lamp packet makes only found lamps touchable and drawn. In the background
                    // nothing is drawn or re-polled, so polling then relies on the timer alone.
                    // Only a lamp packet becomes Empfangsdaten, which the buttons and menus read.
                    if (SucheToken(paket, TokenLEDS))
                    {
                        Empfangsdaten = paket;
                        mitUndefLampen=false;
                        if (ImHintergrund == false)
                        {
                            Bildaufbau();
                            sendMessage("G");
                        }
                    }
                    else if (SucheToken(paket, TokenSPED))
                    {
                        // Bytes 4 to 33 go into AktSpeed[0] to AktSpeed[29]. A negative byte gains
                        // 256, so -1 is stored as 255.
                        for(int i=0;i<30;i++)
                            AktSpeed[i] = paket[i+4]<0 ? paket[i+4]+256 : paket[i+4];
                    }
                    else
                    if (SucheToken(paket, TokenVERS))
                    {
                        // The three characters at offsets 4 to 6 are appended to the title.
                        myTitle=getString(R.string.app_name) + " - " + mConnectedDeviceName + " " + (char) paket[4] + (char) paket[5] + (char) paket[6];
                        mySetTitle(myTitle);
                        // The three characters are parsed after a leading "0". For example, bytes
                        // '1','2','3' give "0123" and so 123.0. Characters that do not form a
                        // number make parseFloat throw NumberFormatException.
                        my_btVersion = Float.parseFloat("0" + (char) paket[4] + (char) paket[5] + (char) paket[6] );
                    }
                    // Any received packet resets the poll counter used by Timer_Tick.
                    myMessageLastTime=0;
                    break;
                case MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    // The address read here names the per-device files that are loaded when the
                    // connected state arrives.
                    my_macadress = msg.getData().getString(DEVICE_ADDR);
                    Toast.makeText(getApplicationContext(),
                            "Verbunden mit " + mConnectedDeviceName, Toast.LENGTH_LONG).show();
                    break;
                case MESSAGE_TOAST:
                    Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST),
                            Toast.LENGTH_LONG).show();
                    break;
                case MESSAGE_OptionsMenue_BT:
                    break;
            }
            return true;
        }
    });

    /**
     * Sends only while connected, and only a non-empty string, as the bytes from String.getBytes
     * in the platform default charset. In any other state the message is dropped without notice.
     */
    public void sendMessage(String message) {
        // Check that we're actually connected before trying anything
        if (mChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
            // Check that there's actually something to send
            if (message.length() > 0) {
                // Get the message bytes and tell the BluetoothChatService to write
                byte[] send = message.getBytes();
                mChatService.write(send);
                // Reset out string buffer to zero
                mOutStringBuffer.setLength(0);
            }
        }
    }
    /**
     * Sends one byte as a single write and drops it when not connected.
     */
    public static void sendByte(byte i) {
        // Check that we're actually connected before trying anything
        if (mChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
            // Get the message bytes and tell the BluetoothChatService to write
            byte[] send = new byte[]{i};
            mChatService.write(send);
            // Reset out string buffer to zero
            mOutStringBuffer.setLength(0);
        }
    }

    /**
     * Sends the whole array as one write, so a command such as 'S','U',1 reaches the service in a
     * single call.
     */
    public static void sendByteArray(byte[] i) {

        // Check that we're actually connected before trying anything
        if (mChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
            mChatService.write(i);
            // Reset out string buffer to zero
            mOutStringBuffer.setLength(0);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    // Get the device MAC address
                    my_macadress = data.getExtras()
                            .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // Get the BLuetoothDevice object
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(my_macadress);
                    // Stops the current session before connecting, so only one connection is
                    // attempted.
                    mChatService.stop();
                    // Attempt to connect to the device
                    mChatService.connect(device);
                }
                break;
            // If the user enables Bluetooth, setupChat runs here because onStart skipped it,
            // followed by a redraw. If not, the activity finishes.
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled, so set up a session
                    setupChat();
                    SetObjekte();
                } else {
                    // User did not enable Bluetooth or an error occurred
                    Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            case REQUEST_OptionsMenue:
                // When the request to Options_Menue activity returns
                if (resultCode == Activity.RESULT_OK)
                {
                    // The option index selects: 0 device list, 1 text editor, 2 background screen,
                    // 3 voltage factor, 4 and 5 cloud save or load, 6 display brightness, 7
                    // controller reset.
                    int Optionsauswahl = data.getExtras().getInt(Options_Menue.Menueauswahl);
                    Intent serverIntent6;
                    Dialog d;
                    TextView tv;
                    switch (Optionsauswahl)
                    {
                        case 0: //BT
                            serverIntent = new Intent(this, DeviceListActivity.class);
                            startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                            break;
                        case 1: //Text
                            Intent serverIntent2 = new Intent(this, edit_text.class);
                            startActivity(serverIntent2);
                            break;
                        case 2: //BG
                            Intent serverIntent3 = new Intent(this, hg_bilder_text.class);
                            startActivity(serverIntent3);
                            break;
                        case 3: //Kalibrieren
                            AlertDialog.Builder alert = new AlertDialog.Builder(this);
                            alert.setTitle("Korrekturwert für Voltanzeige");
                            final EditText input = new EditText(this);
                            input.setText("" + bsKorrektur);
                            input.setInputType(InputType.TYPE_CLASS_NUMBER| InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            alert.setView(input);
                            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    try {
                                        // Text that does not parse keeps the old factor and only
                                        // logs the error. A valid value is saved at once.
                                        bsKorrektur = Float.parseFloat(input.getText().toString());
                                        SavePrefs();
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    dialog.dismiss();
                                }
                            });
                            d = alert.show();
                            // Finds the platform dialog title view by its resource name so it can
                            // be coloured.
                            int textViewId = d.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
                            tv = (TextView) d.findViewById(textViewId);
                            tv.setTextColor(Color.parseColor("#97efff"));
                            break;
                        case 4: //Datenausladen
                            serverIntent6 = new Intent(this, load_save_cloud.class);
                            serverIntent6.putExtra("funktion",0);
                            startActivityForResult(serverIntent6, REQUEST_load_save_cloud);
                            break;
                        case 5: //Datenladen
                            serverIntent6 = new Intent(this, load_save_cloud.class);
                            serverIntent6.putExtra("funktion",1);
                            startActivityForResult(serverIntent6, REQUEST_load_save_cloud);
                            break;
                        case 6: // Helligkeit einstellen
                            AlertDialog.Builder alert2 = new AlertDialog.Builder(this);
                            alert2.setTitle("Helligkeit des Displays");
                            final EditText input2 = new EditText(this);
                            input2.setText("" + dispHell);
                            input2.setInputType(InputType.TYPE_CLASS_NUMBER| InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            alert2.setView(input2);
                            alert2.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    // Text that does not parse as an int, including a decimal such
                                    // as "12.5", becomes -1 and is ignored. Only 0 to 255 is
                                    // accepted: "128" is saved and sent as 'S','I',128, while
                                    // "300" changes nothing.
                                    int i;
                                    try {
                                        i = Integer.parseInt(input2.getText().toString());
                                    } catch (NumberFormatException e) {
                                        i = -1;
                                    }
                                    if (i >= 0 && i < 256)
                                    {
                                        dispHell = i;
                                        SavePrefs();
                                        // The cast keeps the low eight bits, so 200 is held as -56
                                        // in Java but sent as the byte 0xC8.
                                        byte[] ba = {'S', 'I', (byte) dispHell};
                                        sendByteArray(ba);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            d = alert2.show();
                            textViewId = d.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
                            tv = (TextView) d.findViewById(textViewId);
                            tv.setTextColor(Color.parseColor("#97efff"));
                            break;
                        case 7: // Reset

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(R.string.app_name);
                            builder.setMessage(R.string.resetDialog);
                            builder.setPositiveButton("JA",
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            // "RES" is sent only on JA; NEIN just closes the
                                            // dialog.
                                            sendMessage("RES");
                                            dialog.dismiss();
                                        }
                                    });

                            builder.setNegativeButton("NEIN",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            Dialog de = builder.show();
                            int textViewId2 = de.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
                            TextView tv2 = (TextView) de.findViewById(textViewId2);
                            tv2.setTextColor(Color.parseColor("#97efff"));

                            break;
                    }
                }
            break;
            case REQUEST_load_save_cloud :
                 if (resultCode == Activity.RESULT_OK)
                 {
                     // The returned ergebnis counts as success when it is 4 or more, for both save
                     // and load.
                     int funktion = data.getExtras().getInt("funktion");
                     int ergebnis = data.getExtras().getInt("ergebnis");
                     switch(funktion)
                     {
                         case 0: //Save
                             if (ergebnis>=4) Toast.makeText(getApplicationContext(), "Daten in der Cloud gespeichert.", Toast.LENGTH_LONG).show();
                             else Toast.makeText(getApplicationContext(), "Fehler beim Speichern in die Cloud.", Toast.LENGTH_LONG).show();
                             break;
                         case 1: //Load
                             if (ergebnis>=4)
                             {
                                 // The background is read back from imgTarget, so whatever
                                 // drawable imgTarget carries now becomes bmpBG and is saved under
                                 // this device's name. The cast needs it to be a BitmapDrawable.
                                 bmpBG = ((BitmapDrawable) imgTarget.getBackground()).getBitmap();
                                 SaveImagetoFile("CarLightBG" + my_macadress + ".png", bmpBG);
                                 SetObjekte();
                                 Toast.makeText(getApplicationContext(), "Daten aus der Cloud geladen.", Toast.LENGTH_LONG).show();
                             }
                             else Toast.makeText(getApplicationContext(), "Fehler beim Laden aus der Cloud.", Toast.LENGTH_LONG).show();
                             break;
                     }
                 }
            break;
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SetObjekte();
    }
    /**
     * True only when there is an active network and it reports connected; a null network gives
     * false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Picks the portrait or landscape layout, sets the lamp sizes and rebinds every view and
     * listener, because setContentView has replaced them. It then adds a fresh drag marker and
     * redraws with all slots visible.
     */
    public void SetObjekte()
    {
        if (getWindowManager().getDefaultDisplay().getHeight()>getWindowManager().getDefaultDisplay().getWidth())
        {
            CarLight.this.setContentView(R.layout.main);
        }
        else
        {
            CarLight.this.setContentView(R.layout.mainquer);
        }
        mySetTitle(myTitle);
        // Lampenauswahl für Tablets und Handys
        if ((getWindowManager().getDefaultDisplay().getHeight()+getWindowManager().getDefaultDisplay().getWidth())/2 > 1040)
        {
            mySizeLampen = 100;
            mySizeLampen2 = mySizeLampen/2;
            picBreite = 280;
        }
        else
        {
            mySizeLampen = 72;
            mySizeLampen2 = mySizeLampen/2;
            picBreite = 500;
        }
        myRadioButton = (ImageButton) this.findViewById(R.id.imageButton8);
        myDemoButton = (ImageButton) this.findViewById(R.id.imageButton3);
        myOnOffButton = (ImageButton) this.findViewById(R.id.imageButtonOff);
        myBankButton = (ImageButton) this.findViewById(R.id.imageButton13);
        myUBButton = (ImageButton) this.findViewById(R.id.imageButton14);
        imgTarget = (ImageView) this.findViewById(R.id.imageView2);
        imgTarget.setOnTouchListener(this);
        imgTarget.setOnClickListener(this);
        imgTarget.setOnLongClickListener(this);
        // The same bitmap object carries over, so the drawing survives a layout change.
        imgTarget.setImageBitmap(bmp);
        if (bmpBG != null)
        {
            Drawable d = new BitmapDrawable(getResources(), bmpBG);
            imgTarget.setBackgroundDrawable(d);
        }
        FrameLayout myFrameCar = (FrameLayout) CarLight.this.findViewById(R.id.FrameCar);
        // A new marker is added each time, into the FrameCar of the newly set layout.
        LampeMoveView = null;
        LampeMoveView = new ImageView(this);
        LampeMoveView.setImageResource(R.drawable.button_s);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mySizeLampen, mySizeLampen);
        params.leftMargin = 0;
        params.topMargin = 0;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        myFrameCar.addView(LampeMoveView, params);
        LampeMoveView.setVisibility(View.INVISIBLE);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/LCD_0.ttf");
        textVolt = (TextView) this.findViewById(R.id.textViewVolt);
        textVolt.setTypeface(tf);
        textEffekt = (TextView) this.findViewById(R.id.TextViewFrei);
        textEffekt.setTypeface(tf);

        // Until the next lamp packet clears this, all 25 rows are drawn and can be touched.
        mitUndefLampen = true;
        Bildaufbau();

    }
    /**
     * Returns false except on the ACTION_UP that ends a drag. Returning true there consumes the
     * UP, so the view does not also report a click.
     */
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        if (v.getId() == R.id.imageView2)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                // Converts view pixels to bitmap pixels. For example, a view 731 pixels wide gives
                // a zoom of 1462 / 731 = 2.0, so a touch at x=100 is tested at x=200.
                float mWZoom  = (float) w / v.getWidth();
                float mHZoom  = (float) h / v.getHeight();
                int tx = (int) (event.getX() * mWZoom );
                int ty = (int) (event.getY() * mHZoom );
                // Suche gedrückte Lampe auf dem Bildschirm
                LampeGefunden = SucheLampeAufScreen(tx, ty);
                if (LampeGefunden >= 0) {
                    // Centres the marker over the lamp, converting the lamp's bitmap position back
                    // into view pixels.
                    LampeMoveView.setX(LampenXY[LampeGefunden][0] / mWZoom - mySizeLampen2);
                    LampeMoveView.setY(LampenXY[LampeGefunden][1] / mHZoom - mySizeLampen2);
                    LampeMoveView.setVisibility(View.VISIBLE);
                }
            }
            else if (event.getAction() == MotionEvent.ACTION_MOVE)
            {
                // Works in view pixels: the point is clamped inside the view and snapped to a
                // 10-pixel grid. For example, with size 72, half 36 and width 731, x=400 becomes
                // 364, then 360, and the marker is placed at 324.
                if (LongGedrueckt)
                {
                    int tx = (int) event.getX();
                    int ty = (int) event.getY();
                    if (tx < mySizeLampen) tx = mySizeLampen;
                    if (ty < mySizeLampen) ty = mySizeLampen;
                    if (tx < v.getWidth() - mySizeLampen2)
                        tx = tx - mySizeLampen2;
                    else
                        tx = v.getWidth() - mySizeLampen2;
                    if (ty < v.getHeight() - mySizeLampen2)
                        ty = ty - mySizeLampen2;
                    else
                        ty = v.getHeight() - mySizeLampen2;
                    tx = tx - (tx % 10);
                    ty = ty - (ty % 10);
                    LampeMoveView.setX(tx - mySizeLampen2);
                    LampeMoveView.setY(ty - mySizeLampen2);
                }
            }
            else if (event.getAction() == MotionEvent.ACTION_UP)
            {
                // After a drag, the marker centre is scaled back into bitmap pixels and stored as
                // the lamp's position. In the example above, (324 + 36) times 2.0 stores x=720.
                LampeMoveView.setVisibility(View.INVISIBLE);
                if ((LampeGefunden >= 0) && (LongGedrueckt))
                {
                    LongGedrueckt = false;
                    float mWZoom  = (float) w / v.getWidth();
                    float mHZoom  = (float) h / v.getHeight();
                    LampenXY[LampeGefunden][0] = (int) ((LampeMoveView.getX() + mySizeLampen2) * mWZoom);
                    LampenXY[LampeGefunden][1] = (int) ((LampeMoveView.getY() + mySizeLampen2) * mHZoom);
                    Bildaufbau();
                    result = true;
                }
                // Also clears a long press that landed on no lamp, so the next tap works as a
                // plain click again.
                if (LongGedrueckt)
                {
                    LongGedrueckt = false;
                }
            }

        }
        return result;

    }

    /**
     * Always returns false, so the activity does not consume touches that reach it.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE )
        {
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
        }
        return false;
    }

    /**
     * Returns the first row from 0 to 24 whose square, mySizeLampen wide and centred on its bitmap
     * position, strictly contains the point, or -1 if none does. Rows that are not found count
     * only while mitUndefLampen is set. Group rows 25 to 28 are never hit. For example, lamp 0 at
     * (36,40) with half 36 matches x from 1 to 71 and y from 5 to 75.
     */
    public int SucheLampeAufScreen(int x, int y)
    {
        int result = -1;
        for (int i=0 ;i<25;i++)
        {
            if ((LampenXY[i][2] != 0) || mitUndefLampen)// liegt im Bereich über gesetzte Lampen?
            {
                if ((x > (LampenXY[i][0] - mySizeLampen2)) && (x < (LampenXY[i][0] + mySizeLampen2)) && (y > (LampenXY[i][1] - mySizeLampen2)) && (y < (LampenXY[i][1] + mySizeLampen2))) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Decodes Empfangsdaten into the LampenXY rows and the status fields, repaints the bitmap and
     * updates the buttons and text views. It runs after each lamp packet while in front and from
     * SetObjekte.
     */
    private void Bildaufbau()
    {
        int j,L0r,L0g,L0b,i;
        Matrix MySizeLampen = new Matrix();
        bps++;

        // Clears the bitmap to transparent so that the background drawable shows behind the lamps.
        mycanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        ImageView   iv =(ImageView) findViewById(R.id.imageView1);
        if (Empfangsdaten[5] == 1)
            iv.setImageResource(R.drawable.transfer);
        else
            iv.setImageResource(R.drawable.transfer0);
        AktuelleLampe = GetByteValue(Empfangsdaten[cAktLampe]);
        // For example, a byte of 0x93 gives effect 3 and audio mode 9.
        Effekt = GetByteValue(Empfangsdaten[cAktEffekt]) & 0xf;
        Audio = GetByteValue(Empfangsdaten[cAktEffekt]) >> 4;
        // Taken as a signed byte, so values over 127 come out negative.
        AktSlot = Empfangsdaten[cAktSlot];
        int unterbodenVorhanden = Empfangsdaten[cUnterboden] & 16;
        // Bytes 16 to 18 scaled by byte 20 are the colour and brightness fields of the first
        // record at cLampenOffset. This colour is used for lamps that follow lamp 0.
        L0r = sGetRGBValue(Empfangsdaten[16], Empfangsdaten[20]);
        L0g = sGetRGBValue(Empfangsdaten[17], Empfangsdaten[20]);
        L0b = sGetRGBValue(Empfangsdaten[18], Empfangsdaten[20]);
        // Each 13-byte record holds: index, found, R, G, B, on, brightness, attribute, speed,
        // effect, type, count low and count high. An index outside 0 to 24 is read as 0, and a 0
        // after the first record ends the loop.
        j = cLampenOffset;
        i = Empfangsdaten[j];
        if (i > 24 || i < 0) i = 0;
        do {
            LampenXY[i][2] = GetByteValue(Empfangsdaten[j + 1]);
            LampenXY[i][3] = GetByteValue(Empfangsdaten[j + 2]);
            LampenXY[i][4] = GetByteValue(Empfangsdaten[j + 3]);
            LampenXY[i][5] = GetByteValue(Empfangsdaten[j + 4]);
            LampenXY[i][6] = GetByteValue(Empfangsdaten[j + 5]);
            LampenXY[i][7] = GetByteValue(Empfangsdaten[j + 6]);
            LampenXY[i][8] = GetByteValue(Empfangsdaten[j + 7]);
            LampenXY[i][9] = GetByteValue(Empfangsdaten[j + 8]);
            LampenXY[i][10] = GetByteValue(Empfangsdaten[j + 9]);
            LampenXY[i][11] = GetByteValue(Empfangsdaten[j + 10]);
            // Little-endian count. For example, bytes 0x2C and 0x01 give 44 + 256 = 300.
            LampenXY[i][12] = GetByteValue(Empfangsdaten[j + 11]) + (GetByteValue(Empfangsdaten[j + 12]) * 256);

            {
                // Caps the low 15 bits at 320 and keeps the top bit. For example, 400 becomes 320,
                // and 0x8000|500 becomes 0x8000|320.
                if ((LampenXY[i][12] & 0x7FFF) > 320)
                    LampenXY[i][12] = LampenXY[i][12] & 0x8000 | 320;

                // Starts from black, so a lamp that is switched off stays black. A switched-on
                // lamp other than row 0 takes its own scaled colour or the lamp-0 colour,
                // depending on the effect, on whether a single lamp is selected (AktuelleLampe),
                // on whether row 0 is on, and in effect 9 on attribute bit 128.
                myPaintLampe.setARGB(255, 0, 0, 0);
                if ((i > 0) && (LampenXY[i][6] != 0)) {
                    if (AktuelleLampe == 0)
                    {
                        if ((Effekt == 2) || (Effekt == 3))
                            myPaintLampe.setARGB(255, sGetRGBValue((byte)LampenXY[i][3], (byte)LampenXY[i][7]), sGetRGBValue((byte)LampenXY[i][4], (byte)LampenXY[i][7]), sGetRGBValue((byte)LampenXY[i][5], (byte)LampenXY[i][7]));
                        else
                        if (Effekt == 4)
                        {
                            if (LampenXY[0][6] != 0)
                                myPaintLampe.setARGB(255,L0r,L0g,L0b);
                        }
                        else
                        if (Effekt == 9)
                        {
                            if ((LampenXY[i][8] & 128) > 0)
                            {
                                myPaintLampe.setARGB(255,L0r,L0g,L0b);
                            }
                            else
                                myPaintLampe.setARGB(255, sGetRGBValue((byte)LampenXY[i][3], (byte)LampenXY[i][7]), sGetRGBValue((byte)LampenXY[i][4], (byte)LampenXY[i][7]), sGetRGBValue((byte)LampenXY[i][5], (byte)LampenXY[i][7]));
                        }
                        else
                            myPaintLampe.setARGB(255,L0r,L0g,L0b);
                    }
                    else
                    {
                        if  (Effekt == 4)
                        {
                            if (LampenXY[0][6] > 0)
                            {
                                myPaintLampe.setARGB(255, sGetRGBValue((byte)LampenXY[i][3], (byte)LampenXY[i][7]), sGetRGBValue((byte)LampenXY[i][4], (byte)LampenXY[i][7]), sGetRGBValue((byte)LampenXY[i][5], (byte)LampenXY[i][7]));
                            }
                        }
                        else
                        if (Effekt == 9)
                        {
                            if ((LampenXY[i][8] & 128) > 0)
                            {
                                myPaintLampe.setARGB(255,L0r,L0g,L0b);
                            }
                            else
                                myPaintLampe.setARGB(255, sGetRGBValue((byte)LampenXY[i][3], (byte)LampenXY[i][7]), sGetRGBValue((byte)LampenXY[i][4], (byte)LampenXY[i][7]), sGetRGBValue((byte)LampenXY[i][5], (byte)LampenXY[i][7]));
                        }
                        else
                            myPaintLampe.setARGB(255, sGetRGBValue((byte)LampenXY[i][3], (byte)LampenXY[i][7]), sGetRGBValue((byte)LampenXY[i][4], (byte)LampenXY[i][7]), sGetRGBValue((byte)LampenXY[i][5], (byte)LampenXY[i][7]));
                    }
                }
                else
                if (LampenXY[i][6] > 0)
                {
                    myPaintLampe.setARGB(255,L0r,L0g,L0b);
                }
                // Both operands are plain booleans, so the non-short-circuit | gives the same
                // result as ||.
                if ((LampenXY[i][2] != 0) | mitUndefLampen) {
                    MySizeLampen.reset();
                    // Scales the button image to mySizeLampen square and centres it on the lamp,
                    // drawn over a filled circle 5 pixels smaller than half the size.
                    MySizeLampen.postScale((float) mySizeLampen / Button.getWidth(), (float) mySizeLampen / Button.getHeight());
                    MySizeLampen.postTranslate(LampenXY[i][0] - mySizeLampen2, LampenXY[i][1] - mySizeLampen2);
                    if (LampenXY[i][11] != 3) {
                        mycanvas.drawCircle(LampenXY[i][0], LampenXY[i][1], mySizeLampen2 - 5, myPaintLampe); // Lampe
                        if ((LampenXY[i][11] == cTypLCX) || (LampenXY[i][11] == cTypLCX328))
                            mycanvas.drawBitmap(ButtonLed, MySizeLampen, null);
                        else
                            mycanvas.drawBitmap(Button, MySizeLampen, null);
                        // The number image is placed at a fixed offset from the centre, whatever
                        // mySizeLampen is.
                        mycanvas.drawBitmap(LampenZahlen[i], LampenXY[i][0] - 19, LampenXY[i][1] - 20, null);
                    } else // Relais !!
                    {
                        // A relay is drawn as three bands for bits 1, 2 and 4 of column 10, green
                        // when the bit is set and red when it is clear. The bands run from minus
                        // half to -12, from -11 to +11 and from +12 to plus half around the
                        // centre.
                        if ((LampenXY[i][10] & 1) > 0)
                            myPaintLampe.setARGB(255, 0, 255, 0);
                        else
                            myPaintLampe.setARGB(255, 255, 0, 0);
                        mycanvas.drawRect(LampenXY[i][0] - mySizeLampen2, LampenXY[i][1] - mySizeLampen2,LampenXY[i][0] + mySizeLampen2, LampenXY[i][1] -12, myPaintLampe);

                        if ((LampenXY[i][10] & 2) > 0)
                            myPaintLampe.setARGB(255, 0, 255, 0);
                        else
                            myPaintLampe.setARGB(255, 255, 0, 0);
                        mycanvas.drawRect(LampenXY[i][0] - mySizeLampen2, LampenXY[i][1] - 11, LampenXY[i][0] + mySizeLampen2, LampenXY[i][1] + 11, myPaintLampe);

                        if ((LampenXY[i][10] & 4) > 0)
                            myPaintLampe.setARGB(255, 0, 255, 0);
                        else
                            myPaintLampe.setARGB(255, 255, 0, 0);
                        mycanvas.drawRect(LampenXY[i][0] - mySizeLampen2, LampenXY[i][1] + 12, LampenXY[i][0] + mySizeLampen2, LampenXY[i][1] + mySizeLampen2, myPaintLampe);
                        mycanvas.drawBitmap(Relais, MySizeLampen, null);
                        mycanvas.drawBitmap(LampenZahlen[i], LampenXY[i][0] - 19, LampenXY[i][1] - 20, null);
                    }
                }
            }

            // Steps to the next record. With mitUndefLampen the rows run 1, 2 and so on up to 24
            // instead of following the packet's indices, so all 25 rows get drawn.
            j += 13;
            // Stops before a record that would run past the packet. For example, with a 1024-byte
            // buffer the loop ends once j + 12 reaches 1024.
            if (j + 12 >= Empfangsdaten.length)
                i = 0;
            else if (mitUndefLampen)
                i++;
            else
                i = Empfangsdaten[j];
            if (i > 24 || i < 0) i = 0;
        } while (i > 0);
        StPuffer = GetByteValue(Empfangsdaten[cBitStatus]);
        myPaintLampe.setARGB(255, 255, 255, 255);
        MySizeLampen.reset();
        // Status icons sit in a row along the bottom edge of the bitmap, one Symbol_width apart.
        // Both blinker icons share the same spot because no shift happens between them. Each icon
        // is decoded from resources on every redraw.
        MySizeLampen.postTranslate(0,h - Symbol_height);
        if (((StPuffer) & 16 )>0)
            mycanvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.zuendung_an),MySizeLampen, null);
        else
            mycanvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.zuendung_aus),MySizeLampen, null);
        MySizeLampen.postTranslate(Symbol_width, 0);
        if (((StPuffer) & 128 )>0)
            mycanvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.auto_zu),MySizeLampen, null);
        else
            mycanvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.auto_auf),MySizeLampen, null);
        MySizeLampen.postTranslate(Symbol_width, 0);
        if (((StPuffer) & 32 )>0)
            mycanvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.innenraum_an),MySizeLampen, null);
        else
            mycanvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.innenraum_aus),MySizeLampen, null);
        MySizeLampen.postTranslate(Symbol_width, 0);
        if (((StPuffer) & 64 )>0)
            mycanvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.standlicht_an),MySizeLampen, null);
        else
            mycanvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.standlicht_aus),MySizeLampen, null);
        MySizeLampen.postTranslate(Symbol_width, 0);
        if (((StPuffer) & 1 )>0)
            mycanvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.blinker_links_an),MySizeLampen, null);
        else
            mycanvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.blinker_links_aus),MySizeLampen, null);
        if (((StPuffer) & 2 )>0)
            mycanvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.blinker_rechts_an),MySizeLampen, null);
        else
            mycanvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.blinker_rechts_aus),MySizeLampen, null);
        MySizeLampen.postTranslate(Symbol_width, 0);
        // Radio und Demo in den Buttons
        if (((StPuffer) & 8 )>0)
        {
            myRadioButton.setImageResource(R.drawable.cbutton_radio_rot);
            mycanvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.radio_an),MySizeLampen, null);
        }
        else
        {
            myRadioButton.setImageResource(R.drawable.cbutton_radio_gruen);
            mycanvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.radio_aus),MySizeLampen, null);
        }
        MySizeLampen.postTranslate(Symbol_width, 0);

        if (((StPuffer) & 4 )>0)
        {
            myDemoButton.setImageResource(R.drawable.cbuttonz6);
            mycanvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.demo_an),MySizeLampen, null);
        }
        else
        {
            myDemoButton.setImageResource(R.drawable.cbuttonz3);
            mycanvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.demo_aus),MySizeLampen, null);
        }
        // A zero start byte shows the green power icon, and the power button then sends "NO"; a
        // non-zero byte shows red and sends "OFF".
        if (GetByteValue(Empfangsdaten[cBTstart]) == 0 )
        {
            myOnOffButton.setImageResource(R.drawable.cbutton_pow_gruen);
        }
        else
        {
            myOnOffButton.setImageResource(R.drawable.cbutton_pow_rot);
        }
        // The underbody button is visible only when bit 16 of byte 13 is set. It shows
        // cbutton_ub_on while bit 1 is clear, and in that state a tap sends 'S','U',1.
        if (unterbodenVorhanden !=0)
        {
            myUBButton.setVisibility(View.VISIBLE);
            if ((Empfangsdaten[cUnterboden]&1)==0)
            {
                myUBButton.setImageResource(R.drawable.cbutton_ub_on);
            }
            else
            {
                myUBButton.setImageResource(R.drawable.cbutton_ub_off);
            }
        }
        else
        {
            myUBButton.setVisibility(View.INVISIBLE);
        }

        if (AktSlot == 0)
        {
            myBankButton.setImageResource(R.drawable.cbuttonz16);
        }
        else
        {
            myBankButton.setImageResource(R.drawable.cbuttonz13);
        }

        // A 16-bit little-endian value times 0.0171 times the factor. For example, 700 with a
        // factor of 1.0 gives 11.97 V, shown as "12.0" in yellow; anything under 10.7 is shown in
        // red.
        Boardspannung=(float) (((GetByteValue(Empfangsdaten[cAktSpannung])+((GetByteValue(Empfangsdaten[cAktSpannung+1]))*256)))*0.0171*bsKorrektur);
        if (Boardspannung < 10.7)
            textVolt.setTextColor(Color.RED);
        else
            textVolt.setTextColor(Color.YELLOW);
        textVolt.setText(new DecimalFormat("#0.0").format(Boardspannung));
        textEffekt.setText(AktSlot +"\n" +Effekt+"-"+Audio);
        LastTime = System.currentTimeMillis();
        TextView txt = (TextView) findViewById(R.id.textorientation);
        txt.setText("al:"+ AktuelleLampe +" bps:" +bpstmp);
        // Once more than 1000 ms have passed, the redraw count moves to bpstmp and is shown on the
        // next redraw.
        long t = System.currentTimeMillis();
        if ((t-bpsTime)>1000)
        {
            bpstmp = bps;
            bps = 0;
            bpsTime = t;
        }
        // bmp was changed in place, so the view has to be told to redraw it.
        imgTarget.invalidate();
    }

    /**
     * Maps a signed byte to 0 to 255. For example, -1 gives 255 and 127 stays 127.
     */
    public static final int GetByteValue(byte b )
    {
        int i = b;
        return  (i < 0) ? i + 256 : i;
    }

    /**
     * Scales a channel by a brightness, both read as 0 to 255. For example, 128 and 128 give 16384
     * / 255 = 64.
     */
    public static final int GetRGBValue(byte b,byte h )
    {
        int i = b;
        int j = h;
        i = (i < 0) ? i + 256 : i;
        j = (j < 0) ? j + 256 : j;
        return  (i* j )/255 ;
    }


    /**
     * Scales like GetRGBValue, then lifts any non-zero result into 80 to 255 so a dim lamp stays
     * visible, while 0 stays black. For example, 1 gives 80, 64 gives 80 + 43.9 = 123, and 255
     * gives 255.
     */
    public static final int sGetRGBValue(byte b,byte h )
    {
        int i = b;
        int j = h;
        i = (i < 0) ? i + 256 : i;
        j = (j < 0) ? j + 256 : j;
        i = i * j / 255;
        i = (i > 0) ? (int) (80+i*0.6863) : 0;
        return  i;
    }

    /**
     * The loop covers only as many source bytes as the token is long, and a mismatch resets the
     * count. So the result is true only when the packet starts with all four token bytes, and the
     * source must have at least that many bytes.
     */
    private boolean SucheToken(byte[] source, byte[] such)
    {
        int j = such.length;
        int aktZeichen = 0;
        boolean result = false;
        for (int i=0; i<j; i++)
        {
            if (source[i] == such[aktZeichen])
            {
                if (aktZeichen > 2)
                {
                    result = true;
                    break;
                }
                aktZeichen++;
            }
            else
            {
                aktZeichen = 0;
            }
        }
        return result;
    }

    /**
     * Sends one controller command chosen by the clicked view's id. For demo, radio, bank,
     * underbody and power it sends the opposite of the state shown by the last packet. Any id not
     * listed only shows a toast with its content description.
     */
    public void myButtonClick(View mview) {
        if (SoundAbspielen) CarLight.playSound(this, 4);
        if (mview.getId() == R.id.imageButton1)
            CarLight.sendByte((byte) 64 );
        else
        if (mview.getId() == R.id.imageButton4)
            CarLight.sendByte((byte) 65 );
        else
        if (mview.getId() == R.id.imageButton2)
            CarLight.sendByte((byte) 2);
        else
        if (mview.getId() == R.id.imageButton5)
            CarLight.sendByte((byte) 5);
        else
        if (mview.getId() == R.id.imageButton3)
        {
            // The demo button sends 64 while status bit 4 is set and 3 otherwise.
            if (((StPuffer) & 4 )>0)
                CarLight.sendByte((byte) 64);
            else
                CarLight.sendByte((byte) 3);
        }
        else
        if (mview.getId() == R.id.imageButton8)
        {
            // The radio button sends "SR0" while status bit 8 is set and "SR1" otherwise.
            if (((StPuffer) & 8 )>0)
                sendMessage("SR0");
            else
                sendMessage("SR1");
        }
        else
        if (mview.getId() == R.id.imageButton13)
        {

            if (AktSlot == 0)
                sendMessage("SL1");
            else
                sendMessage("SL0");
        }
        else
        if (mview.getId() == R.id.imageButton10)
        {
            // Sends "SM" to the controller and also saves the settings and lamp positions on the
            // phone.
            sendMessage("SM");
            SavePrefs();
            if (my_macadress.length()>0) SaveLampenXY("Lampenpositionen"+my_macadress+".out");
            Toast.makeText(this, "Daten gespeichert!", Toast.LENGTH_LONG).show();
        }
        else
        if (mview.getId() == R.id.imageButton15)
        {
            Intent serverIntent7 = new Intent(this, blink_menue_neu.class);
            startActivity(serverIntent7);
        }
        else
        if (mview.getId() == R.id.imageButton14)
        {
            if ((Empfangsdaten[cUnterboden]&1)==0)
            {
                byte[] ba = {'S', 'U', (byte) 1};
                CarLight.sendByteArray(ba);
            }
            else
            {
                byte[] ba = {'S', 'U', (byte) 0};
                CarLight.sendByteArray(ba);
            }
        }
        else
        if (mview.getId() == R.id.imageButtonOff)
        {
            if (Empfangsdaten[cBTstart] == 0 )
                sendMessage("NO");
            else
                sendMessage("OFF");
        }
        else
        if (mview.getId() == R.id.button1)
        {
            // ohne Funktion
        }
        else
        if (mview.getId() == R.id.ibGruppe1)
        {
            // Opens the lamp menu for group row 25, 26 or 27 with Gruppe 1 to 3, but only if a
            // found lamp carries that group's bit; otherwise it shows a toast.
            if (SucheGruppe(1))
            {
                Intent serverIntent4 = new Intent(this, lampen_menue.class);
                serverIntent4.putExtra("LampenNummer", 25);
                serverIntent4.putExtra("LampenFarbe", Color.argb(255, LampenXY[25][3], LampenXY[25][4], LampenXY[25][5]));
                serverIntent4.putExtra("Helligkeit", LampenXY[25][7]);
                serverIntent4.putExtra("LampenAttribut", LampenXY[25][8]);
                serverIntent4.putExtra("LampenSpeed", LampenXY[25][9]);
                serverIntent4.putExtra("EffektNummer", LampenXY[25][10]);
                serverIntent4.putExtra("Lampentyp", LampenXY[25][11]);
                serverIntent4.putExtra("LampenAnzahl", LampenXY[25][12]);
                serverIntent4.putExtra("Gruppe", 1);
                startActivity(serverIntent4);
            }
            else
                Toast.makeText(this, "Für "+ mview.getContentDescription()+ " keine Controller gefunden! ", Toast.LENGTH_LONG).show();
        }
        else
        if (mview.getId() == R.id.ibGruppe2)
        {
            if (SucheGruppe(2))
            {
                Intent serverIntent4 = new Intent(this, lampen_menue.class);
                serverIntent4.putExtra("LampenNummer", 26);
                serverIntent4.putExtra("LampenFarbe", Color.argb(255, LampenXY[26][3], LampenXY[26][4], LampenXY[26][5]));
                serverIntent4.putExtra("Helligkeit", LampenXY[26][7]);
                serverIntent4.putExtra("LampenAttribut", LampenXY[26][8]);
                serverIntent4.putExtra("LampenSpeed", LampenXY[26][9]);
                serverIntent4.putExtra("EffektNummer", LampenXY[26][10]);
                serverIntent4.putExtra("Lampentyp", LampenXY[26][11]);
                serverIntent4.putExtra("LampenAnzahl", LampenXY[26][12]);
                serverIntent4.putExtra("Gruppe", 2);
                startActivity(serverIntent4);
            }
            else
                Toast.makeText(this, "Für "+ mview.getContentDescription()+ " keine Controller gefunden! ", Toast.LENGTH_LONG).show();
        }
        else
        if (mview.getId() == R.id.ibGruppe3)
        {
            if (SucheGruppe(3))
            {
                Intent serverIntent4 = new Intent(this, lampen_menue.class);
                serverIntent4.putExtra("LampenNummer", 27);
                serverIntent4.putExtra("LampenFarbe", Color.argb(255, LampenXY[27][3], LampenXY[27][4], LampenXY[27][5]));
                serverIntent4.putExtra("Helligkeit", LampenXY[27][7]);
                serverIntent4.putExtra("LampenAttribut", LampenXY[27][8]);
                serverIntent4.putExtra("LampenSpeed", LampenXY[27][9]);
                serverIntent4.putExtra("EffektNummer", LampenXY[27][10]);
                serverIntent4.putExtra("Lampentyp", LampenXY[27][11]);
                serverIntent4.putExtra("LampenAnzahl", LampenXY[27][12]);
                serverIntent4.putExtra("Gruppe", 3);
                startActivity(serverIntent4);
            }
            else
                Toast.makeText(this, "Für "+ mview.getContentDescription()+ " keine Controller gefunden! ", Toast.LENGTH_LONG).show();
        }
        else
        Toast.makeText(this, mview.getContentDescription() + " geklickt! ", Toast.LENGTH_SHORT).show();
    }
    /**
     * The flag is 2 to the power Gruppe-1, so groups 1, 2 and 3 test bits 1, 2 and 4 of column 13
     * in found rows 1 to 24.
     */
    private boolean SucheGruppe(int Gruppe)
    {
        int grpFlag = (int) Math.pow(2,Gruppe-1);
        for (int i=1;i<25;i++)
        {
                if ((LampenXY[i][2]>0) && ((LampenXY[i][13] &  grpFlag)!= 0))
                    return true;
        }
        return false;
    }
    /**
     * Big-endian split. For example, 300 gives {0, 0, 1, 44}.
     */
    public static final byte[] intToByteArray(int value) {
        return new byte[] {
                (byte) (value >>> 24),
                (byte) (value >>> 16),
                (byte) (value >>> 8),
                (byte) value};
    }
    /**
     * Writes 33 big-endian ints for each of the 29 rows: x, y, flags and 30 speeds, 3828 bytes in
     * all. LoadLampenXY reads them back in the same order, so both must change together.
     */
    public void SaveLampenXY(String myfilename)
    {
        try {
            FileOutputStream outputStream = openFileOutput(myfilename, Context.MODE_PRIVATE);
            DataOutputStream writer = new DataOutputStream( new BufferedOutputStream(outputStream));
            for(int i=0; i< LampenXY.length;i++)
            {
                writer.writeInt(LampenXY[i][0]);  //Koordinate
                writer.writeInt(LampenXY[i][1]);  //Koordinate
                writer.writeInt(LampenXY[i][13]); //flags
                for (int j =0;j< 30;j++)
                    writer.writeInt(LCXAktSpeed[i][j]);
            }
            writer.flush();
            writer.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the layout that SaveLampenXY writes. A missing or short file is only logged, and rows
     * read before the end stay replaced.
     */
    public void LoadLampenXY(String myfilename)
    {
        try {
            FileInputStream inputStream = openFileInput(myfilename);
            DataInputStream reader = new DataInputStream( new BufferedInputStream(inputStream));
            for(int i=0; i< LampenXY.length;i++)
            {
                LampenXY[i][0] = reader.readInt();  //Koordinate
                LampenXY[i][1] = reader.readInt();  //Koordinate
                LampenXY[i][13] = reader.readInt();  //flags
                for (int j =0;j< 30;j++)
                    LCXAktSpeed[i][j] = reader.readInt();
            }
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads four modified-UTF strings for each of the 29 rows in row order. A missing file keeps
     * the default texts, and a short file keeps the defaults for the rows it did not reach.
     */
    public void LoadTexte(String myfilename)
    {
        try (DataInputStream in  = new  DataInputStream(CarLight.this.openFileInput(myfilename))) {

            for(int i=0; i< cTexte.length;i++)
            {
                cTexte[i][0] = in.readUTF();
                cTexte[i][1] = in.readUTF();
                cTexte[i][2] = in.readUTF();
                cTexte[i][3] = in.readUTF();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Writes a PNG; the quality value has no effect on this lossless format. A null bitmap writes
     * nothing and leaves any old file in place.
     */
    public void SaveImagetoFile(String myfilename , Bitmap buffer)
    {
        if (buffer != null)
        {
            try {
                FileOutputStream outputStream = openFileOutput(myfilename, Context.MODE_PRIVATE);
                buffer.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e1) {

                e1.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the file is missing or cannot be decoded, and callers then draw with no
     * background.
     */
    public Bitmap LoadImagefromFile(String myfilename)
    {
       return BitmapFactory.decodeFile(getFilesDir()+ "/" +myfilename);
    }

    // Sound Management
    private static final int MAX_SOUND_POOL = 6;

    /**
     * Six slots so sound IDs 1 to 5 can be used directly as indexes; slot 0 is never loaded.
     */
    private static SoundPool soundPool;
    private static int[] soundPoolMap = new int[MAX_SOUND_POOL];

    public static void initSounds(Context context) {
        // Two streams at once, on the music stream.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
        // The ID returned by load is stored per slot, and playSound passes it to play.
        soundPoolMap[cBTtoggle] = soundPool.load(context, S5, 1);
        soundPoolMap[1] = soundPool.load(context, S1, 1);
        soundPoolMap[2] = soundPool.load(context, S2, 1);
        soundPoolMap[3] = soundPool.load(context, S3, 1);
        soundPoolMap[4] = soundPool.load(context, S4, 1);
    }

    /**
     * Creates the pool on first use. soundID is a slot index from 1 to 5, not a resource ID.
     */
    public static void playSound(Context context, int soundID) {
        if (soundPool == null || soundPoolMap == null) {
            initSounds(context);
        }
        float volume = 1.0f;
        soundPool.play(soundPoolMap[soundID], volume, volume, 1, 0, 1f);
    }
    // Settings Management
    private final void SavePrefs() {
        // All values go to the private "CarLight" preferences. LoadPrefs reads them back with
        // defaults on the next start.
        SharedPreferences settings = getSharedPreferences("CarLight", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("SoundAbspielen", SoundAbspielen);
        // Saved as the current address but loaded back into my_macadressStart, which setupChat
        // uses to pick a paired device. While none is known, the saved one stays.
        if (my_macadress.length()>0) editor.putString("my_macadress", my_macadress);

        editor.putString("farbe0", Lastcolors[0]);
        editor.putString("farbe1", Lastcolors[1]);
        editor.putString("farbe2", Lastcolors[2]);
        editor.putString("farbe3", Lastcolors[3]);

        // Stores the voltage factor, the alarm-flash setting and the display brightness so they
        // survive a restart.
        editor.putFloat("bsKorrektur", bsKorrektur);
        editor.putBoolean("AlarmBlitz", AlarmBlitz);
        editor.putInt("dispHell", dispHell);
        editor.commit();
    }
    private final void LoadPrefs ()
    {
        // Missing keys fall back to: sound on, no address, the four default colours, factor 1.0,
        // alarm flash on and brightness 255.
        SharedPreferences settings = getSharedPreferences("CarLight", MODE_PRIVATE);
        SoundAbspielen =settings.getBoolean("SoundAbspielen", true);
        my_macadressStart =settings.getString("my_macadress", "");
        String s=settings.getString("farbe0", "FF0000");
        // A stored colour of six characters, or eight with the brightness first, is kept; any
        // other falls back to its default.
        if (s.length() != 6 && s.length() != 8) s="FF0000";
        Lastcolors[0]=s;
        s=settings.getString("farbe1", "00FF00");
        if (s.length() != 6 && s.length() != 8) s="00FF00";
        Lastcolors[1]=s;
        s=settings.getString("farbe2", "0000FF");
        if (s.length() != 6 && s.length() != 8) s="0000FF";
        Lastcolors[2]=s;
        s=settings.getString("farbe3", "E66550");
        if (s.length() != 6 && s.length() != 8) s="E66550";
        Lastcolors[3]=s;
        bsKorrektur = settings.getFloat("bsKorrektur", 1.0f);
        AlarmBlitz = settings.getBoolean("AlarmBlitz", true);
        dispHell = settings.getInt("dispHell", 255);
    }

    /**
     * Looks up titleBar in the current layout, so it works only after setContentView. SetObjekte
     * calls it again after switching layouts.
     */
    public void mySetTitle(String t)
    {
        TextView tv = (TextView)findViewById(R.id.titleBar);
        tv.setText(t);
    }

}
