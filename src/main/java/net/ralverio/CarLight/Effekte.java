/*
 * Lets the user choose a lighting effect and its speed for one lamp, or for every lamp of a group,
 * from a grid. The intent supplies the lamp, effect, attribute, speed and group, which are kept in
 * static fields. EffekteTabAdapter reads these fields to highlight the current effect. Choosing an
 * effect sends an 'S','D' command. The speed bar sends 'S','X' and remembers speeds per lamp and
 * effect in CarLight.LCXAktSpeed.
 */
package net.ralverio.CarLight;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

public class Effekte extends Activity {
	public static int EffektNummer;
	public static TextView tvFarbenAusgabe;
	public static int LampenNummer;
	public static int LampenSpeed;
	public static int LampenAttribut;
	public static SeekBar mybar2;
	public static SeekBar mybarWLED;
	public static int Gruppe;
	public static int Scrollblinker;


		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			LampenNummer = getIntent().getIntExtra("LampenNummer", 0);
			// The low six bits give the effect, and bit 6 is kept apart so it can be ORed back in
			// when sending. An extra of 70 gives effect 6 and Scrollblinker 64.
			EffektNummer = getIntent().getIntExtra("EffektNummer", 0)&63;
			Scrollblinker = getIntent().getIntExtra("EffektNummer", 0)&64;
			LampenAttribut = getIntent().getIntExtra("LampenAttribut", 0);
			LampenSpeed = getIntent().getIntExtra("LampenSpeed", 0);
			Gruppe = getIntent().getIntExtra("Gruppe", 0);
			setContentView(R.layout.effekte);
			// Wenn Effektnummer >30, wird die höchste Auswahlmöglichkeit (30) übernommen
			if(EffektNummer>30) EffektNummer=30;
			
			// SpeedBar initialisieren 
			mybar2 = (SeekBar)findViewById(R.id.seekBar5);
			mybar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				

				@Override
				public void onProgressChanged(SeekBar seekBar,
						int progress, boolean fromUser) {
					if(fromUser) {
						
						LampenSpeed=progress;
						if(Gruppe==0) {
						// The speed fills all three value bytes, and only the single-lamp case
						// stores it per lamp and effect.
						CarLight.sendByteArray(new byte[] {'S','X',(byte)LampenNummer,(byte) LampenSpeed,(byte) LampenSpeed,(byte) LampenSpeed});
						CarLight.LCXAktSpeed[LampenNummer][EffektNummer]=LampenSpeed;
						}
					}
					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

					// For a group, the speed goes out once on release, as one command per member
					// lamp.
					if(Gruppe>0) {
						int grpFlag = (int) Math.pow( 2 , (Gruppe-1) );
						for (int i = 1; i < 25; i++) {
							if(CarLight.LampenXY[i][2]>0&&(CarLight.LampenXY[i][13]&grpFlag)!=0)
							CarLight.sendByteArray(new byte[] {'S','X',(byte) i, (byte)LampenSpeed,(byte) LampenSpeed,(byte) LampenSpeed });
							}
						}						
				}
			});
			// The user is not moving the bar here, so restoring the stored speed sends nothing.
			mybar2.setProgress(CarLight.LCXAktSpeed[LampenNummer][EffektNummer]);
			if(EffektNummer==0) mybar2.setVisibility(View.INVISIBLE);
	
			else
				mybar2.setVisibility(View.VISIBLE);

		final GridView gridViewEffekte = (GridView) findViewById(R.id.lvEffekte);
		gridViewEffekte.setAdapter(new EffekteTabAdapter(this));
		
		gridViewEffekte.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
	
				EffektNummer=position;
				
				if(EffektNummer==0) mybar2.setVisibility(View.INVISIBLE);//Speedbar ausblenden
				else
					mybar2.setVisibility(View.VISIBLE);
					// This send runs for every position, including 0, because only the visibility
					// line belongs to the else.
					if(Gruppe>0) {
						int grpFlag = (int) Math.pow( 2 , (Gruppe-1) );
						for (int i = 1; i < 25; i++) {
							if(CarLight.LampenXY[i][2]>0&&(CarLight.LampenXY[i][13]&grpFlag)!=0) {
							int t = EffektNummer|Scrollblinker;
							byte[] ba = new byte[] { 'S', 'D',(byte) (i),(byte) (t),(byte) LampenAttribut};

							CarLight.sendByteArray(ba);
							// Each group command is followed by a 5 ms pause before the next lamp.
							SystemClock.sleep(5L);
							}
						}
						
					}
					else
					{
						int t = EffektNummer|Scrollblinker;
						byte[] ba = new byte[] { 'S', 'D',(byte) (LampenNummer),(byte) (t),(byte) (LampenAttribut)};
						CarLight.sendByteArray(ba);
					}
				
				// Restores the speed stored for the new effect. Redrawing the grid moves the
				// highlight, because the adapter reads EffektNummer.
				mybar2.setProgress(CarLight.LCXAktSpeed[LampenNummer][EffektNummer]);
				gridViewEffekte.invalidateViews();
			}
		});
		gridViewEffekte.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position,long id) {
				// This consumes long taps so they do not also select an effect.
				return true;
		}});


			}
		@Override
		protected void onDestroy() {
			super.onDestroy();
		
		} 

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			finish();
			return true;}
}
