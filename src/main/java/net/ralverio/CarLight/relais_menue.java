/*
 * Edits the three on/off ports of one relay: row RelaisNummer of CarLight.cTexte gives the title
 * and the three checkbox labels, and bits 0 to 2 of RelaisWert set their checked state. Each click
 * updates one bit, stores the value back in the intent so onStart shows it again, and sends it to
 * the device at once, with an optional sound.
 */
package net.ralverio.CarLight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

public class relais_menue extends Activity {

	int RelaisNummer, RelaisWert;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relais_menue);
		CarLight.ImHintergrund = false;

	}


	@Override
	public void onStart() {
		super.onStart();
		
		Intent intent_in = getIntent();
		// Missing extras default to 0, so row 0 of cTexte is shown with every box unchecked.
		RelaisNummer = intent_in.getIntExtra("RelaisNummer", 0);
		RelaisWert = intent_in.getIntExtra("RelaisWert", 0);
		
		setTitle(CarLight.cTexte[RelaisNummer][0]);

		CheckBox myCheck = (CheckBox)findViewById(R.id.checkBox1);
		myCheck.setChecked((RelaisWert&1) > 0);
		myCheck.setText(CarLight.cTexte[RelaisNummer][1]);

		CheckBox myCheck1 = (CheckBox)findViewById(R.id.checkBox2);
		myCheck1.setChecked((RelaisWert&2) > 0);
		myCheck1.setText(CarLight.cTexte[RelaisNummer][2]);

		CheckBox myCheck2 = (CheckBox)findViewById(R.id.checkBox3);
		myCheck2.setChecked((RelaisWert&4) > 0);
		myCheck2.setText(CarLight.cTexte[RelaisNummer][3]);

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
    public void onDestroy()
    {
        super.onDestroy();
		CarLight.ImHintergrund = false;
    }


	// Button drücken
	public void myButtonClick(View mview) 
	{
		if (mview.getId() == R.id.checkBox1)
		{
			// Checking ORs the port bit in; unchecking ANDs with a low-byte mask that clears it.
			// Example: value 5 with box 1 unchecked gives 5 & 254 = 4, and checking box 2 then
			// gives 4 | 2 = 6.
			RelaisWert = ((CheckBox)mview).isChecked() ? (RelaisWert | 1) : (RelaisWert &254);// Bit 0 = Port 0
		} else if (mview.getId() == R.id.checkBox2)
		{
			RelaisWert = ((CheckBox)mview).isChecked() ? (RelaisWert | 2) : (RelaisWert &253);// Bit 1 = Port 1
		} else if (mview.getId() == R.id.checkBox3)
		{
			RelaisWert = ((CheckBox)mview).isChecked() ? (RelaisWert | 4) : (RelaisWert &251);// Bit 2 = Port 2
		}
		// In den Intent zurückschreiben, wo onStart es liest
		getIntent().putExtra("RelaisWert", RelaisWert);

		// Befehl 'S','D', Relaisnummer, Relaiswert senden
	    byte[] ba = new byte[4];
	    ba[0] = 'S';
	    ba[1] = 'D';
	    // The cast keeps only the low 8 bits of the relay number.
	    ba[2] = (byte)RelaisNummer;
	    ba[3] = (byte)(RelaisWert&7); // 0-7
		CarLight.sendByteArray(ba);
		if(CarLight.SoundAbspielen)  CarLight.playSound(this, 4);

	}


}
