/*
 * Shows a four-option radio group for picking an audio effect and sends the choice to the device.
 * onStart pre-checks the option given by the "EffektNummer" extra. Each option click plays a click
 * sound if sound is enabled, then sends the bytes 'S', 'E' and the option number.
 */
package net.ralverio.CarLight;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

public class audio_menue extends Activity {

	int EffektNummer;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_menue);
		CarLight.ImHintergrund = true;
	}

	@Override
	public void onStart() {
		super.onStart();

		// A missing extra gives 0, and like any value outside 1 to 3 it checks radio0 below.
		EffektNummer = getIntent().getIntExtra("EffektNummer", 0);

		
		this.setTitle("AudioEffekt");

		RadioGroup myCheck;
		myCheck = (RadioGroup) findViewById(R.id.radioGroup1);

		switch (EffektNummer) {
		case 1:
			myCheck.check(R.id.radio1);
			break;

		case 2:
			myCheck.check(R.id.radio2);
			break;

		case 3:
			myCheck.check(R.id.radio3);
			break;
			
		default:
			myCheck.check(R.id.radio0);
			break;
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
	public void onDestroy() {
		super.onDestroy();
	}

	public void myButtonClick(View mview) {
		if (CarLight.SoundAbspielen) {
			CarLight.playSound(this,4);
		}

		// Stays 0 for radio0 or any other view, so such clicks send effect 0.
		byte d = 0;

		if (mview.getId() == R.id.radio1) {
			d = 1;
		} else if (mview.getId() == R.id.radio2) {
			d = 2;
		}
		else if (mview.getId() == R.id.radio3) {
			d = 3;
		}

		byte[] ba = { 'S', 'E', d };
		CarLight.sendByteArray(ba);

	}

}
