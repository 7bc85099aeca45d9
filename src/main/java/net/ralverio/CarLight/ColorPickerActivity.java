/*
 * Shows the current lamp colour from lampen_menue in a picker view and a text line, titled with
 * the lamp's entry from CarLight.cTexte. Any touch that reaches the activity closes it.
 */
package net.ralverio.CarLight;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

public class ColorPickerActivity extends Activity {
	private ColorPickerNeu colorPicker;

	public static TextView tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to run before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.act_picker);
		mySetTitle("Farbe setzen für " + CarLight.cTexte[lampen_menue.LampenNummer][0]);
		colorPicker = (ColorPickerNeu) findViewById(R.id.colorPicker);
		// The brightness is packed in as alpha, so Helligkeit 128 with colour 0xFF8000 gives
		// 0x80FF8000.
		int myint = Color.argb(lampen_menue.Helligkeit, Color.red(lampen_menue.LampenFarbe), Color.green(lampen_menue.LampenFarbe), Color.blue(lampen_menue.LampenFarbe));
		colorPicker.setColor(myint);
		tv = (TextView)findViewById(R.id.tvFarbe);
		tv.setText("R:"+ Color.red(lampen_menue.LampenFarbe)+" G:"+Color.green(lampen_menue.LampenFarbe)+" B:"+Color.blue(lampen_menue.LampenFarbe)+" H:"+lampen_menue.Helligkeit);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes arrive here, so tapping outside the controls
		// dismisses the screen.
		finish();
		return true;
	}
	public void mySetTitle(String t)
	{
		TextView tv = (TextView)findViewById(R.id.titleBar);
		tv.setText(t);
		
	}
}
