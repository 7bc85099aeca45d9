/*
 * Shows a round effect menu drawn into a bitmap: eight ring segments, a center split into two
 * halves, and a speed bar below. onStart turns the received effect code into a segment index. A
 * pre-draw callback then sizes the bitmap, center radius and bar to the measured view width before
 * the first draw. Touches highlight a segment. On release, the lower center half opens
 * audio_menue, and any other segment sends 'S', 'B' and its effect code and switches the bar to
 * that effect. Decoded images are cached in static arrays and recycled in onDestroy.
 */
package net.ralverio.CarLight;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

public class blink_menue_neu extends Activity implements View.OnTouchListener {

	/**
	 * Eight ring segments, so each covers 1/8 of a full turn in onTouch.
	 */
	final static public double AnzahlSegmente = 8;
	int breite;
	int centerRadius;
	/**
	 * Maps a segment index to the effect code sent to the device. Index 0 keeps 0, so segment 0
	 * sends code 0. onStart searches it the other way to turn a code into an index.
	 */
	byte[] segmentEffekt = new byte[10];
	{
		segmentEffekt[0x1] = 1;
		segmentEffekt[0x2] = 5;
		segmentEffekt[0x3] = 2;
		segmentEffekt[0x4] = 3;
		segmentEffekt[0x5] = 6;
		segmentEffekt[0x6] = 7;
		segmentEffekt[0x7] = 4;
		segmentEffekt[0x8] = 8;
		segmentEffekt[0x9] = 9;
	}
	public int EffektNummer;
	public static SeekBar mybar2=null;
	/**
	 * Segment under the latest touch: 0 to 7 on the ring, 8 or 9 in the center.
	 */
	int segment = -1;
	/**
	 * Segment drawn highlighted; -1 means no highlight.
	 */
	int segmentHoover = -1;
	/**
	 * Highlight value last drawn. -2 matches no hover value, so the next MyDraw always repaints.
	 */
	static int LastSegment;
	/**
	 * bs holds the selected-state image and bh the highlight image for each segment, decoded on
	 * first use from the ids in bIds and bIdh.
	 */
	public static Bitmap[] bs = new Bitmap[10];
	public static Bitmap[] bh = new Bitmap[10];
	public static int[] bIds = new int[10];
	public static int[] bIdh = new int[10];

	public static Bitmap bg= null;

	public static Canvas myCanvas;
	public static ImageView iv;
	public static Matrix MySizeMenue;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.blink_menue_neu);

		LastSegment = -2;

		bg = BitmapFactory.decodeResource(getResources(),R.drawable.menue_effekte);

		bIds[0] = R.drawable.menue_effekte_0s;
		bIdh[0] = R.drawable.menue_effekte_0h;

		bIds[1] = R.drawable.menue_effekte_1s;
		bIdh[1] = R.drawable.menue_effekte_1h;

		bIds[2] = R.drawable.menue_effekte_2s;
		bIdh[2] = R.drawable.menue_effekte_2h;

		bIds[3] = R.drawable.menue_effekte_3s;
		bIdh[3] = R.drawable.menue_effekte_3h;

		bIds[4] = R.drawable.menue_effekte_4s;
		bIdh[4] = R.drawable.menue_effekte_4h;

		bIds[5] = R.drawable.menue_effekte_5s;
		bIdh[5] = R.drawable.menue_effekte_5h;

		bIds[6] = R.drawable.menue_effekte_6s;
		bIdh[6] = R.drawable.menue_effekte_6h;

		bIds[7] = R.drawable.menue_effekte_7s;
		bIdh[7] = R.drawable.menue_effekte_7h;

		bIds[8] = R.drawable.menue_effekte_8s;
		bIdh[8] = R.drawable.menue_effekte_8h;

		bIds[9] = R.drawable.menue_effekte_9s;
		bIdh[9] = R.drawable.menue_effekte_9h;
	}

	@Override
	public void onStart() {
		super.onStart();

		// The low four bits hold the active effect code, and the loop turns it into a segment
		// index. If no entry matches, the code itself stays as the index.
		EffektNummer = CarLight.Empfangsdaten[CarLight.cAktEffekt] & 0xf;

		for(int i=0;i<10;i++)
		{
			if(segmentEffekt[i]==EffektNummer)
			{
				EffektNummer = i;
				break;
			}
		}

		this.mySetTitle("Effekte setzen für "+CarLight.cTexte[0][0]);
		// Reset so the first MyDraw after a restart repaints even when nothing is highlighted.
		LastSegment = -2;
		iv = (ImageView) findViewById(R.id.imageView1);

		iv.setOnTouchListener(this);
		ViewTreeObserver vto = iv.getViewTreeObserver(); 
		// The view's width is unknown until layout, so sizing waits for the first pre-draw. The
		// listener removes itself, so this runs once per onStart. It runs after onStart returns,
		// by which time mybar2 below is set.
		vto.addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						iv.getViewTreeObserver().removeOnPreDrawListener(this);

						breite = iv.getMeasuredWidth();
						// Scales 120 out of a 520-wide image; e.g. a width of 1040 gives a radius
						// of 240.
						centerRadius = (int) ((float) breite / 520f * 120f);


						//Seekbar anpassen
						ViewGroup.LayoutParams lp = mybar2.getLayoutParams();
						lp.width = breite;
						mybar2.setLayoutParams(lp);

						MySizeMenue = iv.getMatrix();
						Bitmap bmp = Bitmap.createBitmap(breite,breite, Bitmap.Config.ARGB_8888);
						myCanvas = new Canvas(bmp);

						iv.setImageBitmap(bmp);
						MyDraw();
						return true;
					}
				}
				);

		mybar2 = (SeekBar) findViewById(R.id.seekBar5);
		SetSeekbar1Max(segmentEffekt[EffektNummer]); 
		mybar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// When the seekbar progress changes
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user moves are recorded, so setProgress calls from SetSeekbar1Max never
				// change the speed that gets sent.
				if(fromUser)
				{
					speed=progress;
				}
			}
			int speed=0;
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Segment 0 sends no speed. The speed is kept per effect code in AktSpeed so
				// SetSeekbar1Max can restore it later.
				if(EffektNummer>0)
				{
					CarLight.AktSpeed[segmentEffekt[EffektNummer]]=speed;

					// The bar's max is at most 100, so the speed fits in a signed byte.
					byte[] ba={'S','S',(byte) speed};

					CarLight.sendByteArray(ba);
				}
			}

		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The bitmaps are shared statics, so freeing them here makes the next menu decode them
		// again.
		if (bg!=null) bg.recycle();
		bg=null;
		for(int i=0;i<10;i++)
		{
			if(bs[i]!=null) bs[i].recycle();
			if(bh[i]!=null) bh[i].recycle();
			bs[i]=null;
			bh[i]=null;
		}
		System.gc();
	}

	/**
	 * Takes the effect value from segmentEffekt, not the segment index. Values not listed get max
	 * 100 and progress 0.
	 */
	private void SetSeekbar1Max(int effekt) {

		// The widest max first, so the stored speed is not cut by the last effect's max.
		mybar2.setMax(100);
		// E.g. a stored 80 for effect 2 ends at 50 once setMax(50) clamps it; effect 8 has no case
		// and shows 0.
		mybar2.setProgress(CarLight.AktSpeed[effekt]);
		switch (effekt) {
		case 0x2:
			mybar2.setMax(50);
			break;

		case 0x3:
			mybar2.setMax(50);
			break;

		case 0x4:
			mybar2.setMax(50);
			break;

		case 0x5:
			mybar2.setMax(100);
			break;

		case 0x6:
			mybar2.setMax(50);
			break;

		case 0x7:
			mybar2.setMax(50);
			break;

		case 0x9:
			mybar2.setMax(10);
			break;
			
		case 0x1:
			mybar2.setMax(100);
			break;

		default:
			mybar2.setMax(100);
			mybar2.setProgress(0);
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Offsets from the center of the square breite-by-breite bitmap.
		float mx = event.getX() - breite/2;
		float my = event.getY() - breite/2;
		boolean inCenter = Math.sqrt(mx*mx+my*my) <= centerRadius;

		// With 1/8 = 0.125, startPosTopSegment is 0.3125. atan2 divided by a full turn gives -0.5
		// to 0.5 with y pointing down. Straight up is -0.25, which shifts to 0.0625 and gives
		// segment 0; straight right is 0, which shifts to 0.3125 and gives segment 2.
		float segmentSize = (float) (1/AnzahlSegmente);
		double startPosTopSegment = 2*segmentSize + segmentSize/2;
		float angle = (float) Math.atan2(my,mx);
		angle = (float) (angle/(2*Math.PI));
		angle += startPosTopSegment;
		if(angle<0) angle += 1;
		// angle2 is the unshifted turn fraction wrapped to 0 to 1. Below 0.5 means the touch is
		// below the center on screen, giving 8; the upper half gives 9.
		float angle2 = (float) Math.atan2(my,mx);
		angle2 = (float) (angle2/(2*Math.PI));

		if(angle2<0) angle2 += 1;
		segment = (int) (angle/segmentSize);
		if(inCenter) {
			segment = angle2<0.5?8:9;
		}

		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			segmentHoover = segment;
		}
		else if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
			segmentHoover = segment;
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			if (CarLight.SoundAbspielen) {
				CarLight.playSound(this,4);
			}

			if(segment==8) {
				//Audiomenü aufrufen
				Intent serverIntent = new Intent(this,
						audio_menue.class);
				// Segment 8 sends nothing itself; audio_menue gets the received effect byte
				// shifted right by four as its preselection.
				serverIntent.putExtra("EffektNummer", (CarLight.Empfangsdaten[CarLight.cAktEffekt]>>4));
				startActivity(serverIntent);
			} else {

				byte[] ba = { 'S', 'B', segmentEffekt[segment] };
				CarLight.sendByteArray(ba);
				// The released segment becomes the selected one, and the bar switches to that
				// effect's stored speed and max.
				EffektNummer=segment;
				SetSeekbar1Max(segmentEffekt[EffektNummer]);
			}
			// Clearing the highlight makes MyDraw repaint even when the finger lifts on the
			// hovered segment.
			segmentHoover = -1;
		}

		MyDraw();
		return true;
	}

	/**
	 * Reached only by touches the image view did not consume, since onTouch returns true; these
	 * close the menu.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	void MyDraw()   {
		// Skips repainting while the highlight is unchanged, e.g. during moves inside one segment.
		if(LastSegment != segmentHoover) {
			myCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			myCanvas.drawBitmap(bg,MySizeMenue, null);
			// EffektNummer is a segment index here, and a decoded image stays cached in the static
			// arrays until onDestroy.
			if(bs[EffektNummer]==null) bs[EffektNummer]=BitmapFactory.decodeResource(getResources(), bIds[EffektNummer]); 
			if(EffektNummer>=0) if(bs[EffektNummer]!=null) myCanvas.drawBitmap(bs[EffektNummer],MySizeMenue, null);
			if(segmentHoover>=0) {
				if(bh[segmentHoover]==null) bh[segmentHoover]=BitmapFactory.decodeResource(getResources(), bIdh[segmentHoover]); 
				if(bh[segmentHoover]!=null) myCanvas.drawBitmap(bh[segmentHoover],MySizeMenue, null);
			}
			iv.invalidate();
			LastSegment= segmentHoover;
			// Stores the selected effect code, not the segment index, in this activity's own
			// intent.
			getIntent().putExtra("EffektNummer", segmentEffekt[EffektNummer]);
		}
	}

	public void mySetTitle(String t) {
		TextView tv = (TextView) findViewById(R.id.titleBar);
		tv.setText(t);
	}
}
