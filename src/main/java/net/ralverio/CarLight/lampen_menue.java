/*
 * Edits the settings of one lamp controller, whose values arrive as intent extras. onStart unpacks
 * the extras into static fields and hides the views that do not apply to the lamp type, to lamp 0
 * or to group mode. It then ticks checkboxes from the attribute bits and from the group mask in
 * CarLight.LampenXY[n][13]. myButtonClick handles the clicks: it toggles bits, sends 'S' commands
 * through CarLight.sendByteArray, edits the channel count or the controller name, or opens
 * follow-up screens. Changed values are written back into the intent, so the next onStart shows
 * them.
 */
package net.ralverio.CarLight;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.IOException;

public class lampen_menue extends Activity implements View.OnTouchListener, ColorPickerDialog.OnColorPickedListener{
	 
	   
	   public static int LampenNummer = 0;
	   public static int LampenFarbe = 0;
	   public static int LampenAttribut = 0;
	   public static int Helligkeit = 0;
	   public static int Lampentyp = 0;
	   public static int LampenSpeed = 0;
	   public static int LampenAnzahl = 0;
	   /**
	    * Always 0 or 4, a copy of bit 2 of LampenAttribut.
	    */
	   public static int Scrollblinker = 0;
	   /**
	    * Holds the reverse flag in its wire position: 0x8000 for cTypLCX328 controllers, otherwise
	    * 128. It can then be ORed directly onto LampenAnzahl.
	    */
	   public static int LampenRevers = 0;
	   public static int EffektNummer = 0;
	   public static int Gruppe = 0;
	   
	   /**
	    * Set in onStart to true when the selected group contains at least one chaser-type
	    * controller.
	    */
	   public static boolean gef = false;
	   /**
	    * Scratch reference reused for whichever checkbox is being handled.
	    */
	   public static CheckBox cb;
	   
	   
	   @Override
	   public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      requestWindowFeature(Window.FEATURE_NO_TITLE);
	      setContentView(R.layout.lampen_menue);
	    

	   }
	   
	   
/**
 * Runs on every start, including a return from a child screen, so values written back into the
 * intent by the handlers are re-read here.
 */
@Override
public void onStart() {
	super.onStart();

	int mEffekt = getIntent().getIntExtra("EffektNummer",0x0000);
	LampenNummer = getIntent().getIntExtra("LampenNummer", 0);
	LampenFarbe = getIntent().getIntExtra("LampenFarbe", 0);
 	// Keeps the low six bits (0..63): 0x47 becomes 7, and 0x3F, which is 63, is then capped to 30.
 	EffektNummer = (mEffekt & 0b00111111);

	
	if (EffektNummer > 30){
		EffektNummer = 30;}
	
	Helligkeit = getIntent().getIntExtra("Helligkeit", 0);
	
	Lampentyp = getIntent().getIntExtra("Lampentyp", 0);
	
    LampenAttribut = getIntent().getIntExtra("LampenAttribut", 0);
    Scrollblinker = (LampenAttribut & 4);
    
    LampenSpeed = getIntent().getIntExtra("LampenSpeed", 0);
    
    // The branch tests the type stored in LampenXY, not the Lampentyp extra. cTypLCX328 packs
    // count and reverse into 16 bits, so 0x8140 gives 320 channels, reversed. Other types use one
    // byte, so 0x85 gives 5 channels, reversed.
    if (CarLight.LampenXY[LampenNummer][11] == CarLight.cTypLCX328){
        LampenAnzahl = getIntent().getIntExtra("LampenAnzahl", 0) & 0b0111111111111111;
        LampenRevers = getIntent().getIntExtra("LampenAnzahl", 0) & 0b1000000000000000;
        
    }
    else{
    LampenAnzahl = getIntent().getIntExtra("LampenAnzahl", 0) & 0b01111111;
    LampenRevers = getIntent().getIntExtra("LampenAnzahl", 0) & 0b10000000;
    }

    Gruppe = getIntent().getIntExtra("Gruppe", 0);
    

    // Name
	mySetTitle(CarLight.cTexte[LampenNummer][0]);

	LinearLayout iv = (LinearLayout)findViewById(R.id.LayoutLampenMenue);
	iv.setOnTouchListener(this);
	
	// Only the two chaser types keep the effect button, channel count, reverse and scroll
	// checkboxes.
	if ((Lampentyp == CarLight.cTypLCX)||(Lampentyp == CarLight.cTypLCX328)){
   	 // alles normal anzeigen
	}
	else
	{
		// nicht bei allen anzeigen
		ImageButton ib = (ImageButton) findViewById(R.id.imageButton15);
		ib.setVisibility(View.GONE);	
    	
		TextView ano = (TextView)findViewById(R.id.textView1);
    	ano.setVisibility(View.GONE);

    	cb = (CheckBox)findViewById(R.id.cbRevers);
    	cb.setVisibility(View.GONE);
    	
    	cb = (CheckBox)findViewById(R.id.cbScrollblinker);
    	cb.setVisibility(View.GONE);

	}
	
	// Lamp 0 gets no attribute checkboxes at all.
	if (LampenNummer == 0){
		// alles Ausblenden was nicht für 0 gilt
     	LinearLayout grp = (LinearLayout)findViewById(R.id.attributeFelder);
      	grp.setVisibility(View.GONE);
      	
	}	
	// In group mode the group checkboxes, channel count and reverse box are hidden, as they apply
	// to a single controller.
	if (Gruppe > 0){
		// alles Ausblenden was nicht für Gruppen gilt
     	 LinearLayout grp = (LinearLayout)findViewById(R.id.LayGruppe);
     	 grp.setVisibility(View.GONE);
     	 
     	 TextView ano = (TextView)findViewById(R.id.textView1);
     	 ano.setVisibility(View.GONE);

     	 cb = (CheckBox)findViewById(R.id.cbRevers);
     	 cb.setVisibility(View.GONE);
    	
     	 // Überprüfe ob Lauflichter in Gruppe aktiviert sind
    	 int grpFlag = (int)Math.pow(2, Gruppe-1);
    	 gef = false;
    	 // Scans controllers 1 to 24 whose column 2 is non-zero, the same filter SetAttribute
    	 // uses.
    	 for (int i=1; i< 25; i++){
    		 if (CarLight.LampenXY[i][2] > 0){
	    		 if ((CarLight.LampenXY[i][11] == CarLight.cTypLCX)||(CarLight.LampenXY[i][11] == CarLight.cTypLCX328)){
	    			 if ((CarLight.LampenXY[i][13] & grpFlag) != 0){
	    				 // es gibt ein Lauflicht, einfach abbrechen
	    				 gef = true;
	    				 break;
    				
	    		 }
    		 }
    	 	}
    	 } 
    	 
    	 // Without a chaser in the group the effect button disappears even if this lamp's own type
    	 // would show it.
    	 if (gef == false){
    		 ImageButton ib = (ImageButton) findViewById(R.id.imageButton15);
     		 ib.setVisibility(View.GONE);
    	 }
	}

	// Shows the count without the reverse bit.
	TextView et = (TextView)findViewById(R.id.textView1);
   	et.setText("Anz.Kanäle : " + LampenAnzahl);

   	cb= (CheckBox)findViewById(R.id.cbRevers);
   	if (LampenRevers > 0)
       	cb.setChecked(true);
   	else
       	cb.setChecked(false);
   	
   	cb= (CheckBox)findViewById(R.id.cbScrollblinker);
   	if (Scrollblinker > 0)
       	cb.setChecked(true);
   	else
       	cb.setChecked(false);

   	// wir checken alle Checkboxen ab
	if ((LampenAttribut & 0b10000000) != 0){
		 cb = (CheckBox)findViewById(R.id.checkBox1);
	     cb.setChecked(true);
	}
	if ((LampenAttribut & 0b01000000) != 0){
		 cb = (CheckBox)findViewById(R.id.checkBox2);
	     cb.setChecked(true);
	}
	if ((LampenAttribut & 0b00100000) != 0){
		 cb = (CheckBox)findViewById(R.id.checkBox3);
	     cb.setChecked(true);
	}
	if ((LampenAttribut & 0b00010000) != 0){
		 cb = (CheckBox)findViewById(R.id.checkBox4);
	     cb.setChecked(true);
	}
	// Underboden
	if ((LampenAttribut & 0b00001000) != 0){
		 cb = (CheckBox)findViewById(R.id.cbUnterboden);
	     cb.setChecked(true);
	}
	
	// Group membership comes from bits 0 to 2 of this lamp's column 13, not from the intent.
	if ((CarLight.LampenXY[LampenNummer][13] & 0b00000001) != 0){
		 cb = (CheckBox)findViewById(R.id.cbGruppe1);
	     cb.setChecked(true);
	}
	if ((CarLight.LampenXY[LampenNummer][13] & 0b00000010) != 0){
		 cb = (CheckBox)findViewById(R.id.cbGruppe2);
	     cb.setChecked(true);
	}
	if ((CarLight.LampenXY[LampenNummer][13] & 0b00000100) != 0){
		 cb = (CheckBox)findViewById(R.id.cbGruppe3);
	     cb.setChecked(true);
	}
}   
	
    @Override
    public synchronized void onResume() {
        super.onResume();

    }

	@Override
	public synchronized void onPause() {
		super.onPause();

	}
	@Override
	public void onStop() {
	    super.onStop();

	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    
	}

	/**
	 * Every click plays the sound first when enabled, then dispatches on the view id. Any id not
	 * matched below closes the screen.
	 */
	public void myButtonClick(View mview) {
		if (CarLight.SoundAbspielen)
		{
			CarLight.playSound(this, 4);
		}
 	
		if (mview.getId() == R.id.imageButton9){
			// Farbe ändern
	    	Intent serverIntent = new Intent(this, ColorPickerActivity.class);
	        startActivity(serverIntent);
		}
		else if (mview.getId() == R.id.imageButton12){
			// Farbe ändern
			getColorGrid();
		}
		else if (mview.getId() == R.id.imageButton15){
			
			// Chaser types get the full effect number. Other types get only the low four bits, so
			// 23 (0x17) is passed as 7.
			if ((Lampentyp == CarLight.cTypLCX)||(Lampentyp == CarLight.cTypLCX328))
			{
	    		Intent serverIntent = new Intent(this, Effekte.class);
	    		serverIntent.putExtra("LampenNummer", LampenNummer);
	    		serverIntent.putExtra("EffektNummer", (EffektNummer));
	    		serverIntent.putExtra("LampenAttribut", LampenAttribut);
	    		serverIntent.putExtra("LampenSpeed", LampenSpeed);
	    		serverIntent.putExtra("Gruppe", Gruppe);
	    		startActivity(serverIntent);
	    	}
	    	else
	    	{
	    		// ansonsten wird das Bild für "normale" Lampen angezeigt
	    		Intent serverIntent = new Intent(this, blink_menue_neu.class);
	    		serverIntent.putExtra("LampenNummer", LampenNummer);
	    		serverIntent.putExtra("EffektNummer", (EffektNummer & 0x000f));
	    		serverIntent.putExtra("Gruppe", Gruppe);
	    		startActivity(serverIntent);
	    	}
		}	
		else if (mview.getId() == R.id.checkBox1)
		{
			// Lenkbar aktiv
			cb = (CheckBox)mview;
			// The attribute boxes each flip one bit and send it via SetAttribute with the current
			// Gruppe, so in group mode every member of the group receives it.
			if (cb.isChecked()) 
				LampenAttribut = (LampenAttribut | 0b10000000);
			else
				LampenAttribut = (LampenAttribut & ~0b10000000);
		    SetAttribute(Gruppe, LampenNummer, EffektNummer, LampenAttribut);
		}
		else if (mview.getId() == R.id.checkBox2)
		{
			// Ansprechlicht aktiv
			cb = (CheckBox)mview;
			if (cb.isChecked()) 
				LampenAttribut = (LampenAttribut | 0b01000000);
			else
				LampenAttribut = (LampenAttribut & ~0b01000000);
			 SetAttribute(Gruppe, LampenNummer, EffektNummer, LampenAttribut);
		 
		}
		else if (mview.getId() == R.id.checkBox3)
		{
			// Lenkdimmung
			cb = (CheckBox)mview;
			if (cb.isChecked()) 
				LampenAttribut = (LampenAttribut | 0b00100000);
			else
				LampenAttribut = (LampenAttribut & ~0b00100000);
			 SetAttribute(Gruppe, LampenNummer, EffektNummer, LampenAttribut);
			
		}
		else if (mview.getId() == R.id.checkBox4)
		{
			cb = (CheckBox)mview;
			if (cb.isChecked()) 
				LampenAttribut = (LampenAttribut | 0b00010000);
			else
				LampenAttribut = (LampenAttribut & ~0b00010000);
			 SetAttribute(Gruppe, LampenNummer, EffektNummer, LampenAttribut);
		}
		else if (mview.getId() == R.id.cbUnterboden)
		{
			
			cb = (CheckBox)mview;
			if (cb.isChecked()) 
				LampenAttribut = (LampenAttribut | 0b00001000);
			else
				LampenAttribut = (LampenAttribut & ~0b00001000);
			 SetAttribute(Gruppe, LampenNummer, EffektNummer, LampenAttribut);
		}
		else if (mview.getId() == R.id.cbGruppe1)
		{
			// The group boxes change only the local table; nothing is sent to a controller.
			cb = (CheckBox)mview;
			if (cb.isChecked()) 
				CarLight.LampenXY[LampenNummer][13] = (CarLight.LampenXY[LampenNummer][13] | 0b00000001);
			else
				CarLight.LampenXY[LampenNummer][13] = (CarLight.LampenXY[LampenNummer][13] & ~0b00000001);
		}
		else if (mview.getId() == R.id.cbGruppe2)
		{
			cb = (CheckBox)mview;
			if (cb.isChecked()) 
				CarLight.LampenXY[LampenNummer][13] = (CarLight.LampenXY[LampenNummer][13] | 0b00000010);
			else
				CarLight.LampenXY[LampenNummer][13] = (CarLight.LampenXY[LampenNummer][13] & ~0b00000010);
		}
		else if (mview.getId() == R.id.cbGruppe3)
		{
			cb = (CheckBox)mview;
			if (cb.isChecked()) 
				CarLight.LampenXY[LampenNummer][13] = (CarLight.LampenXY[LampenNummer][13] | 0b00000100);
			else
				CarLight.LampenXY[LampenNummer][13] = (CarLight.LampenXY[LampenNummer][13] & ~0b00000100);
		}
		else if (mview.getId() == R.id.cbRevers)
		{
			cb = (CheckBox)mview;
			
	      // cTypLCX328 sends a 5-byte 'a' command with the value low byte first. 300 channels
	      // reversed is 0x812C, giving bytes 0x2C and 0x81. Other types send a 4-byte 'A' command
	      // with one byte, for example 0x85 for 5 channels reversed.
	      if (CarLight.LampenXY[LampenNummer][11] == CarLight.cTypLCX328){
	    	// RGB
	    	int tAnz = 0;
			if (cb.isChecked()) 
			{
				LampenRevers = 0b1000000000000000;
				tAnz = (LampenAnzahl | LampenRevers);
			}
			else
			{
				LampenRevers = (0b0000000000000000);
				tAnz = LampenAnzahl;
			}
			
	    	byte[] ba = new byte[5];
	    	ba[0]= 'S'; // Kommando immer S für sende Daten
	    	ba[1]= 'a'; // Kommando a für RGB
	    	ba[2]= (byte)LampenNummer;
	    	ba[3]= (byte)(tAnz & 0xff);
	    	ba[4]= (byte)(tAnz >> 8);
	 	    CarLight.sendByteArray(ba);	

	 	    // Stored back so that the next onStart restores the same count and reverse flag.
	 	    getIntent().putExtra("LampenAnzahl", tAnz);

	      }
	      else
	      {
	    	int tAnz = 0;
				if (cb.isChecked()) 
				{
					LampenRevers = 128;
					tAnz = (LampenAnzahl | LampenRevers);
				}
				else
				{
					LampenRevers = 0;
					tAnz = LampenAnzahl;
				}
				
		    	byte[] ba = new byte[4];
		    	ba[0]= 'S'; // Kommando immer S für sende Daten
		    	ba[1]= 'A'; // Kommando immer A für Anzahl Kanäle der Einfarbigen Lampe
		    	ba[2]= (byte)LampenNummer;
		    	ba[3]= (byte)tAnz;
		 	    CarLight.sendByteArray(ba);	

		 	    getIntent().putExtra("LampenAnzahl", tAnz);

	    }
		
		}
		else if (mview.getId() == R.id.cbScrollblinker)
		{
			cb = (CheckBox)mview;
			if (cb.isChecked()) 
			{
				Scrollblinker = 4;
				LampenAttribut = (LampenAttribut | Scrollblinker);
			}
			else
			{
				Scrollblinker = 0;			
				LampenAttribut = (LampenAttribut & ~4);
			}
			// Group 0 is passed on purpose, so the scroll flag always goes to this lamp alone,
			// even in group mode.
			SetAttribute(0, LampenNummer, EffektNummer, LampenAttribut);
			
			
			
		}
		
		else if (mview.getId() == R.id.textView1){
			
		    // Channel-count editor; the accepted value is sent at once together with the current
		    // reverse state.
		    AlertDialog.Builder alert = new AlertDialog.Builder(this);

		    alert.setTitle("Anz. Kanäle ändern für " + CarLight.cTexte[LampenNummer][0]);

		    
		    // Set an EditText view to get user input 
		    final EditText input = new EditText(this);
		    input.setText(String.valueOf(LampenAnzahl));
		    input.setInputType(InputType.TYPE_CLASS_NUMBER);
		    alert.setView(input);

		    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    int t;
		    try {
		    	t = Integer.parseInt(input.getText().toString());
		    } catch (NumberFormatException e) {
		    	return;
		    }
		    // Accepts 1 to 320, or 1 to 127 where the count shares a byte with the reverse bit.
		    // Other numbers and non-numeric input close the dialog without changing anything.
		    if ( (t > 0) && (t < (CarLight.LampenXY[LampenNummer][11] == CarLight.cTypLCX328 ? 321 : 128))) {
		    	LampenAnzahl = t;
		    	TextView et = (TextView)findViewById(R.id.textView1);
		    	et.setText("Anz.Kanäle :" + LampenAnzahl);

				
				// The reverse flag comes from the checkbox's current state and is combined with
				// the new count as in the cbRevers handler.
				cb = (CheckBox)findViewById(R.id.cbRevers);
				
				
				if (CarLight.LampenXY[LampenNummer][11] == CarLight.cTypLCX328){
					
			    	// RGB
			    	int tAnz = 0;
					if (cb.isChecked()) 
					{
						LampenRevers = 0b1000000000000000;
						tAnz = (LampenAnzahl | LampenRevers);
					}
					else
					{
						LampenRevers = (0b0000000000000000);
						tAnz = LampenAnzahl;
					}
					
			    	byte[] ba = new byte[5];
			    	ba[0]= 'S'; // Kommando immer S für sende Daten
			    	ba[1]= 'a'; // Kommando a für RGB
			    	ba[2]= (byte)LampenNummer;
			    	ba[3]= (byte)(tAnz & 0xff);
			    	ba[4]= (byte)(tAnz >> 8);
			 	    CarLight.sendByteArray(ba);	

			 	    getIntent().putExtra("LampenAnzahl", tAnz);

			      }
			      else
			      {
			    	int tAnz = 0;
						if (cb.isChecked()) 
						{
							LampenRevers = 128;
							tAnz = (LampenAnzahl | LampenRevers);
						}
						else
						{
							LampenRevers = 0;
							tAnz = LampenAnzahl;
						}
						
				    	byte[] ba = new byte[4];
				    	ba[0]= 'S'; // Kommando immer S für sende Daten
				    	ba[1]= 'A'; // Kommando immer A für Anzahl Kanäle der Einfarbigen Lampe
				    	ba[2]= (byte)LampenNummer;
				    	ba[3]= (byte)tAnz;
				 	    CarLight.sendByteArray(ba);	

				 	    getIntent().putExtra("LampenAnzahl", tAnz);

			    }
				
		    }
		}
		});

		    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		  // Canceled.
		  }
		});

		    Dialog d = alert.show();
		    // The dialog's title view is looked up by its platform resource name so that it can be
		    // recoloured after show().
		    int textViewId = d.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
		    TextView tv = (TextView) d.findViewById(textViewId);
		    tv.setTextColor(Color.parseColor("#97efff"));
		}
		
		else if (mview.getId() == R.id.titleBar){
			
		    AlertDialog.Builder alert = new AlertDialog.Builder(this);

		    alert.setTitle("Text ändern für Controller " + LampenNummer);

		    // Set an EditText view to get user input
		    final EditText input = new EditText(this);
		    input.setText(CarLight.cTexte[LampenNummer][0]);
		    alert.setView(input);

		    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	
		      	CarLight.cTexte[LampenNummer][0] = input.getText().toString();
	    		mySetTitle(CarLight.cTexte[LampenNummer][0]);
		    	
		      	// Texts are saved only when a MAC address is known; the file name includes it, so
		      	// each controller set has its own file.
		      	if (CarLight.my_macadress.length() > 0)
				 	 SaveTexte("Controllertexte" + CarLight.my_macadress+".txt");
		    }
		});

		    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		  // Canceled.
		  }
		});

		    Dialog d = alert.show();
		    int textViewId = d.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
		    TextView tv = (TextView) d.findViewById(textViewId);
		    tv.setTextColor(Color.parseColor("#97efff"));
		}
		else
		{
	        finish();
		}
	}
	    
    /**
     * With Gruppe > 0, the same 'D' command goes to each controller 1 to 24 that is present and
     * whose group mask has the matching bit. Otherwise it goes only to Lampe. effekt and attr are
     * cast to byte, so only their low eight bits are sent.
     */
    private void SetAttribute(int Gruppe, int Lampe, int effekt, int attr)
    {
    	// Written back into the intent, where onStart reads it on return.
    	getIntent().putExtra("LampenAttribut", attr);
    	if (Gruppe > 0)
    	{
    		int grpFlag = (int)Math.pow(2, Gruppe-1);
    		for(int i=1;i<25;i++){
    		
    			if (CarLight.LampenXY[i][2] > 0)
                {
    				// Gruppe
                    if ((CarLight.LampenXY[i][13] & grpFlag) != 0)
                    {
                		byte[] ba = new byte[5];
                    	ba[0]= 'S'; // Kommando immer S für sende Daten
        		    	ba[1]= 'D'; // Kommando immer D
                    	ba[2]= (byte)i;
                    	ba[3]= (byte)effekt;
        		    	ba[4]= (byte)attr;
        		 	    CarLight.sendByteArray(ba);	
        		 	    
        		 	    // Waits 5 ms between successive sends; this blocks the calling thread,
        		 	    // here the UI thread.
        		 	    SystemClock.sleep(5);

                    }
                 // ende Controller vorhanden   
                }
    			
    		}
    		
    		
    	}
    	else
    	{
    		// an eine Lampe senden
    		byte[] ba = new byte[5];
	    	ba[0]= 'S'; // Kommando immer S für sende Daten
		    ba[1]= 'D';
	    	ba[2]= (byte)Lampe;
	    	ba[3]= (byte)effekt;
		    ba[4]= (byte)attr;
		 	CarLight.sendByteArray(ba);	
    		
    		
    	}
    }

	@Override
	public void colorPicked(int color) {
		
	}

	// In case user clicks the colour grid button
    public void getColorGrid() {
        // This activity is passed as the listener, so a picked colour arrives in colorPicked.
        new ColorPickerDialog(this, this).show();
    }  
	
	

    //Handler für Touch-Events
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch on the main layout closes the menu; returning true consumes the event.
		finish();
		return true;
	}
	
    public void mySetTitle(String t) {

    	// The name is shown in a layout TextView because onCreate removed the window title bar.
    	TextView tv = (TextView)findViewById(R.id.titleBar);
    	tv.setText(t);

    }
	
  /**
   * Overwrites the private file with four writeUTF strings per cTexte entry, in index order. A
   * reader must use readUTF in the same order and count. On an IOException the stack trace is
   * printed and nothing else is done.
   */
  public void SaveTexte(String myfilename) {

   	try {

   		DataOutputStream out =
   			      new DataOutputStream(openFileOutput(myfilename, Context.MODE_PRIVATE));

   			for (int i = 0; i < CarLight.cTexte.length; ++i) {
   			       // Write the four texts of each entry
   			       out.writeUTF(CarLight.cTexte[i][0]);
   			       out.writeUTF(CarLight.cTexte[i][1]);
   			       out.writeUTF(CarLight.cTexte[i][2]);
   			       out.writeUTF(CarLight.cTexte[i][3]);

   			}


   		// Always close the file so the buffer gets flushed.
   		out.close();
   		
   	} catch (IOException e) {
   		e.printStackTrace();
   	}
   }


}
