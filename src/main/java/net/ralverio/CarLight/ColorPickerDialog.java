/*
 * Lets the user set colour and brightness for lampen_menue.LampenNummer, or for every lamp of
 * lampen_menue.Gruppe when that is above zero. A swatch tap sends an 'S','C' command with
 * brightness and RGB, then updates lampen_menue and notifies the listener. The brightness bar
 * sends 'S','H' commands through sendBefehl. A long tap on a saved-colour swatch stores the
 * current brightness and RGB in CarLight.Lastcolors. The fields r, g and b hold the last chosen
 * colour and are shared by these handlers.
 */
package net.ralverio.CarLight;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerDialog extends Dialog {
	/**
	 * The bar is read when a colour is sent and set when a saved colour brings its own brightness.
	 */
	SeekBar mybar1;
	 public interface OnColorPickedListener {

	        /**
	         * Interface zum erkennen, wann eine Farbe gewählt wurde. Wird ein
	         * Empfangsobjekt übergeben, wird die an dieses weitergeleitet.
	         * 
	         * @param color
	         *            Farbe im Integer-Format.
	         */
	        void colorPicked(int color);
	    }

	    /**
	     * If this is null, taps and long taps only play the sound.
	     */
	    OnColorPickedListener colorPickedListener;
		int r;
		int g;
		int b;

	    /**
	     * Erstellt einen neuen ColoPickerDialog.
	     * 
	     * @param context
	     *            Context, in dem der Dialog gestartet wird
	     * @param listener
	     *            Listener sich für das 'picken' einer Farbe interessiert
	     */
	    public ColorPickerDialog(Context context, OnColorPickedListener listener) {
	        super(context);
	        // Hier kommt der Fenstertitel hin
	        this.setTitle(this.getContext().getResources()
	                .getString(R.string.FarbeWaehlen));
	        colorPickedListener = listener;
	    }
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.color_picker);
			mySetTitle("Farbe setzen für " + CarLight.cTexte[lampen_menue.LampenNummer][0]);
		    final GridView gridViewColors = (GridView) findViewById(R.id.gridViewColors);		

				gridViewColors.setAdapter(new ColorPickerAdapter(this.getContext()));
				byte[] mycolor = CarLight.intToByteArray(lampen_menue.LampenFarbe);
				// Seeds r, g and b from the lamp's current colour, so a long tap before any colour
				// tap saves that colour.
				r=CarLight.GetByteValue(mycolor[1]);
				g=CarLight.GetByteValue(mycolor[2]);
				b=CarLight.GetByteValue(mycolor[3]);
				
			
			
				mybar1 = (SeekBar)findViewById(R.id.seekBar1);
				// The listener is attached only after this call, so the initial value sends
				// nothing.
				mybar1.setProgress(lampen_menue.Helligkeit);
				mybar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						// Helligkeit follows the bar even for changes made in code, such as the
						// brightness set from a saved-colour tap.
						lampen_menue.Helligkeit=progress;
						// Einzellampe sofort senden, Gruppen erst beim Loslassen
						if(fromUser && lampen_menue.Gruppe==0) {
							sendBefehl();
						}
						
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						
					}
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if(lampen_menue.Gruppe>0) {
							sendBefehl();
						}
						
					}
				});
				gridViewColors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if(CarLight.SoundAbspielen)
							CarLight.playSound(getContext(), 4);
	                    if (colorPickedListener != null) {


							// id is the swatch's ARGB int; indices 1 to 3 give r, g and b, and
							// index 0 is read as brightness for saved colours.
							byte[] mycolor = CarLight.intToByteArray((int)id);
							 r=CarLight.GetByteValue(mycolor[1]);
							 g=CarLight.GetByteValue(mycolor[2]);
							 b=CarLight.GetByteValue(mycolor[3]);
							 
							 //Helligkeit übertragen, falls Quickbar-Farben (nur wenn länger als 6 Stellen)
							 if (position>15&&CarLight.Lastcolors[position-16].length()>6) 
								 mybar1.setProgress(CarLight.GetByteValue(mycolor[0]));
							
	                    	if(lampen_menue.Gruppe>0) {
	                    		// Group n selects bit n-1, so Gruppe 3 gives grpFlag 4. Each lamp
	                    		// 1 to 24 with that bit in column 13 and column 2 above zero gets
	                    		// its own command.
	                    		int grpFlag = (int) Math.pow( 2 , (lampen_menue.Gruppe-1) );
								for (int i = 1; i < 25; i++) {
									if(CarLight.LampenXY[i][2]>0&&(CarLight.LampenXY[i][13]&grpFlag)!=0)
									CarLight.sendByteArray(new byte[] {'S','C',(byte) i, (byte)mybar1.getProgress(),(byte) r,(byte) g,(byte) b });
														}
	                    		}
	                    	else
	                    	CarLight.sendByteArray(new byte[] {'S','C',(byte) lampen_menue.LampenNummer, (byte)mybar1.getProgress(),(byte) r,(byte) g,(byte) b });
	                       // Lamp state is updated only after sending, and the listener receives
	                       // the full ARGB id including alpha.
	                       lampen_menue.LampenFarbe = (int) id;
	                       lampen_menue.Helligkeit = 	mybar1.getProgress();
	                       colorPickedListener.colorPicked((int) id);
	                        

	                   } 
						
					}
				});
				gridViewColors.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent, View view,
							int position, long id) {
						if(CarLight.SoundAbspielen)
							CarLight.playSound(getContext(), 4);
	                    
	                    if (colorPickedListener != null) {
		           				if(position>15)
		           				{
	
		           				// Saves brightness and RGB as eight hex digits; Helligkeit 200
		           				// with r 255, g 0, b 0 gives "C8FF0000".
		           				CarLight.Lastcolors[position-16] = String.format("%02X", lampen_menue.Helligkeit)+String.format("%02X", r)+String.format("%02X", g)+String.format("%02X", b);
		           				// Repaints the swatch and replaces the adapter's stored value, so
		           				// recycled views and later taps see the new colour with brightness
		           				// in its alpha.
		           				int farbe = Color.parseColor("#"+CarLight.Lastcolors[position-16]);
		           				view.setBackgroundColor(farbe);
		           				((ColorPickerAdapter) parent.getAdapter()).colorList.set(position, farbe);
		           				}
		           		   } 
		           				// Returning true consumes the long tap, so no ordinary tap
		           				// follows.
		           				return true;
					}
				});
			
		}
		/**
		 * Sends lampen_menue.Helligkeit as 'S','H' to the single lamp, or to each group member
		 * chosen by the same bit test as colour taps.
		 */
		private void sendBefehl()	{
			if(lampen_menue.Gruppe>0) {
				int grpFlag = (int) Math.pow( 2 , (lampen_menue.Gruppe-1) );
				for (int i = 1; i < 25; i++) {
					if(CarLight.LampenXY[i][2]>0&&(CarLight.LampenXY[i][13]&grpFlag)!=0)
					CarLight.sendByteArray(new byte[] {'S','H',(byte) i, (byte)lampen_menue.Helligkeit });
	
				}
				
		        
		        
				}
			else
			CarLight.sendByteArray(new byte[] {'S','H',(byte)lampen_menue.LampenNummer, (byte)lampen_menue.Helligkeit });
		}
	 
	private void mySetTitle(String t)
	{
		TextView tv = (TextView)findViewById(R.id.titleBar);
		tv.setText(t);
		
	}
}
