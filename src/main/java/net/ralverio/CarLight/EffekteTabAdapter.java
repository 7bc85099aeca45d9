/*
 * Fills the effects grid with a name and picture for each effect, and marks the entry equal to
 * Effekte.EffektNummer with a star and an orange background. The number of entries shown depends
 * on the lamp type stored for Effekte.LampenNummer.
 */
package net.ralverio.CarLight;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class EffekteTabAdapter extends BaseAdapter{
	
	private final Context context;
	/**
	 * The names and pictures are parallel by index and both hold 31 entries, which matches the
	 * largest count from getCount.
	 */
	private String[] EffektBezeichnung ={
            "00 Effekt aus","01 Color Race","02 VU-Meter","03 Knight Rider","04 TriBlock","05 Rainbow","06 Bounce","07 Theatre","08 Needles","09 Twinkle","10 Light","11 Twinkle Dim","12 Raindrops 1","13 Raindrops 2","14 Comet 1","15 Comet 2","16 Meteor Blast 1","17 Meteor Blast 2","18 Comet Storm 1","19 Comet Storm 2","20 Thunder","21 Sparkle","22 Sparkle Color","23 Twinkle Color","24 Fire","25 Pulse","26 Pulse Off","27 Pulse On","28","29","30"};	
	private int[] EffekteBilder = {

			R.drawable.bild0,R.drawable.bild1,R.drawable.bild2,R.drawable.bild3,R.drawable.bild4,R.drawable.bild5,R.drawable.bild6,R.drawable.bild7,R.drawable.bild8,R.drawable.bild9,R.drawable.bild10
			,R.drawable.bild11	,R.drawable.bild12	,R.drawable.bild13,R.drawable.bild14,R.drawable.bild15,R.drawable.bild16,R.drawable.bild17	,R.drawable.bild18,R.drawable.bild19,R.drawable.bild20,R.drawable.bild21	
			,R.drawable.bild22,R.drawable.bild23,R.drawable.bild24,R.drawable.bild25,R.drawable.bild26	
			,R.drawable.bild27,R.drawable.bild28,R.drawable.bild29		,R.drawable.bild30

			};


	public EffekteTabAdapter(Context mcontext) {
		super();
		
		this.context = mcontext;
		}


	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View gridView = convertView;
		// A view is inflated only when none is recycled. A reused view still gets its text,
		// picture, star and background set below, so nothing carries over.
		if (convertView == null) {
			
			
			LayoutInflater inflater = LayoutInflater.from(context);
	        gridView = inflater.inflate(R.layout.lv_effekteeintrag, parent, false);
	    } 

		ImageView myImageView = (ImageView)gridView.findViewById(R.id.imageViewEffekte);
		ImageView myImageViewAktuell = (ImageView)gridView.findViewById(R.id.imageview_aktuell);

		TextView myTextView = (TextView) gridView
				.findViewById(R.id.textViewEffekte);
		
		myTextView.setText(EffektBezeichnung[position]);
				myImageView.setImageResource(EffekteBilder[position]);
				
				if(Effekte.EffektNummer == position) {
					// The selected effect gets opaque orange, and the others get black with alpha
					// 0xD0.
					gridView.setBackgroundColor (Color.parseColor("#fff0a000"));
		                myImageViewAktuell.setImageResource(R.drawable.star);
		                
				}
				else {
					myImageViewAktuell.setImageResource(R.drawable.star_disabled);
					gridView.setBackgroundColor(Color.parseColor("#d0000000"));
				}
				return gridView;
	}

	@Override
	public int getCount() {
		// Column 11 of the lamp's CarLight.LampenXY row sets the count: 31 entries for cTypLCX328,
		// and 11 (effects 0 to 10) for any other value.
		if(CarLight.LampenXY[Effekte.LampenNummer][11]==CarLight.cTypLCX) return 11;
		else if(CarLight.LampenXY[Effekte.LampenNummer][11]==CarLight.cTypLCX328) return 31;
		else return 11;
				

	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		// The id equals the position, and Effekte uses the position itself as the effect number.
		return position;
	}

}
