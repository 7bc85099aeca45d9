/*
 * Lets the user pick a car picture from a gallery whose thumbnails download on demand, then
 * downloads the full picture and sets it as the background of CarLight.imgTarget. The adapter
 * starts a LoadImagefromUrl task for each thumbnail not yet cached in myBitmaps. Selecting an item
 * updates the caption and auswahl. OK starts the same task with no ImageView, which marks the
 * full-picture request. Each task shows the progress dialog before it runs and dismisses it when
 * done. The full-picture task also stores the bitmap in CarLight.bmpBG and closes the screen.
 */
package net.ralverio.CarLight;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class hg_bilder extends Activity {

	/**
	 * Index of the selected gallery item, or -1 when none; OK does nothing while it is -1.
	 */
	int auswahl = -1;
	Gallery myGallery;
	TextView mySelection;
	/**
	 * Thumbnail cache indexed by gallery position, filled by the background tasks.
	 */
	Bitmap[] myBitmaps = new Bitmap[50];

	private ProgressDialog pDialog;
	public static final int progress_bar_type = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hg_bilder);
		CarLight.ImHintergrund = true;

		Button okButton = (Button) findViewById(R.id.button_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (auswahl >= 0) {
					if (CarLight.SoundAbspielen) {
						CarLight.playSound(hg_bilder.this,2);
					}

					// Arguments are view, URL and cache index. The null view makes onPostExecute
					// treat the result as the new background. The URL lacks the klein prefix used
					// for thumbnails, and the result goes into slot 0.
					new LoadImagefromUrl().execute(null,"http://www.images.example/carlight/cars/"+CarLight.myImageTxt[auswahl][1],0);

				}
			}
		});

		mySelection = (TextView) findViewById(R.id.mySelection);

		myGallery = (Gallery) findViewById(R.id.myGallery);
		myGallery.setAdapter(new ImageAdapter(this));

		myGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {

				mySelection.setText(CarLight.myImageTxt[position][0]);
				auswahl = position;
			}

			public void onNothingSelected(AdapterView<?> parent) {
				mySelection.setText("Nothing selected");
				auswahl = -1;
			}

		});
	}

	@Override
	public void onStart() {
		super.onStart();
		this.setTitle("Autobild ändern");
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

	/**
	 * Scales by display density; e.g. 100 dip at density 2.0 gives 200 px.
	 */
	public float dipToPixels(float dipValue) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return dipValue * metrics.density;
	}

	public class ImageAdapter extends BaseAdapter {
		private Context myContext;

		public ImageAdapter(Context c) {
			myContext = c;
		}

		public int getCount() {
			return CarLight.AnzahlBilder;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is built on every call and convertView goes unused, so only the myBitmaps
			// cache prevents a second download.
			ImageView iv = new ImageView(myContext);

			if (myBitmaps[position] != null) {
				iv.setImageBitmap(myBitmaps[position]);
			} else {
				new LoadImagefromUrl().execute(iv,"http://www.images.example/carlight/cars/klein"+CarLight.myImageTxt[position][1],position);
			}
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

			// Each item is picBreite dip wide and 0.6 of that high, e.g. 150 by 90.
			iv.setLayoutParams(new Gallery.LayoutParams((int) dipToPixels(CarLight.picBreite), (int) dipToPixels((float) (CarLight.picBreite*0.6))));

			return iv;
		}
	}

	private class LoadImagefromUrl extends AsyncTask<Object, Void, Bitmap> {

		ImageView ivPreview = null;

		@Override
		protected Bitmap doInBackground(Object... args) {
			Bitmap bitmap = null;
			// Runs off the UI thread. The arguments must come in the order view or null, URL
			// string, Integer index, or the casts fail.
			ivPreview = (ImageView) args[0];
			String url =  (String) args[1];
			int index = (Integer) args[2];

			myBitmaps[index] = loadBitmap(url);
			bitmap = myBitmaps[index];

			return bitmap;
		}

		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// Runs on the UI thread, so the view and background can be touched here.
			if(ivPreview!=null) ivPreview.setImageBitmap(result);
			dismissDialog(progress_bar_type);
			if(ivPreview==null) {
				CarLight.bmpBG = result; 
				Drawable d = new BitmapDrawable(getResources(),CarLight.bmpBG);
				CarLight.imgTarget.setBackgroundDrawable(d);
				finish();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(progress_bar_type);	
		}
	}

	/**
	 * Returns null when the URL is malformed, the connection fails or the data cannot be decoded;
	 * errors are only printed.
	 */
	public Bitmap loadBitmap(String url) {
		Bitmap bitmap = null;
		URL newurl;
		try {
			newurl = new URL(url);
			
			InputStream in = newurl.openConnection().getInputStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case progress_bar_type: // we set this to 0
			pDialog = new ProgressDialog(this);
			pDialog.setMessage("Lade Bilder. Bitte warten...");
			pDialog.setIndeterminate(false);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setCancelable(true);
			pDialog.show();
			return pDialog;
		default:
			return null;
		}
	}
}
