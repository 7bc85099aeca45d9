/*
 * Synchronises the app's shared settings with a web server, in one direction per launch: the
 * integer extra "funktion" picks upload (0) or download (1), and any other value finishes the
 * activity at once. Upload runs four multipart POSTs, one per data set (preferences, controller
 * texts, lamp positions, background PNG), each built from static fields of CarLight by uploadFile.
 * Download fetches the same four sets as per-device files, parsing the text ones with loadURLWerte
 * and the image through downloadUrl, and writes the values straight back into CarLight's static
 * fields. Both tasks show a spinner dialog, then return funktion and a success count from 0 to 4
 * as the activity result before finishing.
 */
package net.ralverio.CarLight;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Locale;

public class load_save_cloud extends Activity {
	private ProgressDialog pDialog;
	public static final int progress_bar_type = 0;
	/**
	 * Direction of this launch, read from the intent and -1 until onCreate runs; it also picks the
	 * dialog message and is echoed back in the result intent.
	 */
	int funktion = -1;
	@Override			                                 
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    CarLight.ImHintergrund = true;
	    
	    Intent intent_in = getIntent();
	    
	    // A missing extra gives -1, which falls through to finish() below without any network
	    // work.
	    funktion = intent_in.getIntExtra("funktion", -1);
	    
	    
	    if (funktion == 0)
	    {
    	    // starting new Async Task
			new SavetoUrl().execute("http://www.cloudsave.example/carlight/saves/_blub.asp", null, "http://www.cloudsave.example/carlight/saves/_blub.asp");

	    }
	    else if (funktion == 1)
	    {
	    	new LoadfromUrl().execute("http://www.cloudsave.example/carlight/saves/", null, "http://www.cloudsave.example/carlight/saves/");
	    }
	    else
	    	finish();
	    
		
	}

    @Override
    public void onDestroy()
    {
        super.onDestroy();

    }
    
	@Override
	public void onStart() {
		super.onStart();

		
		setTitle("Datenabgleich mit der Cloud...");
		

	}

  
  @Override
    public synchronized void onResume() {
     
        super.onResume();
    }

  @Override
  public synchronized void onPause() {
       
      super.onPause();
  }
		
	 /**
	  * Sends one data set as a hand-built multipart/form-data POST and returns 1 if the server
	  * answers HTTP 200, else 0, so callers can add results to count successes. The parameter
	  * funktion selects the body: 0 preferences, 1 controller texts, 2 lamp positions, 3
	  * background image, and any other value sends an empty part. Exceptions are printed and also
	  * give 0. sourceFileUri is only a name, sent as the part's filename and as a request header;
	  * no local file is read.
	  */
	 public int uploadFile(String upLoadServerUri, String sourceFileUri, int funktion) {
		 
         String fileName = sourceFileUri;
         String lineEnd = "\r\n";
         String twoHyphens = "--";
         String boundary = "*****";

             try {
                     URL url = new URL(upLoadServerUri);
         
                     // Open a HTTP  connection to  the URL
                     HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                     conn.setDoInput(true); // Allow Inputs
                     conn.setDoOutput(true); // Allow Outputs
                     conn.setUseCaches(false); // Don't use a Cached Copy
                     conn.setRequestMethod("POST");
                     conn.setRequestProperty("Connection", "Keep-Alive");
                     conn.setRequestProperty("User-Agent", CarLight.TAG);
                     conn.setRequestProperty("Server", CarLight.TAG);
                     conn.setRequestProperty("ENCTYPE", "multipart/form-data");
                     conn.setRequestProperty("Content-Type",
                                               "multipart/form-data;boundary="
                                                       + boundary);
                     conn.setRequestProperty("uploaded_file", fileName);
         
                     DataOutputStream dos = new DataOutputStream(
                                     conn.getOutputStream());
         
                     // Opening boundary and part header; the blank line written after it ends the
                     // header block, so everything that follows is payload.
                     dos.writeBytes(twoHyphens + boundary + lineEnd + twoHyphens);
                     dos.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=\""
                                                   + fileName + "\"" + lineEnd);
         
                     dos.writeBytes(lineEnd);

                     if (funktion == 0)
                     {
	                     // Setting the default locale before the DecimalFormat below is built
	                     // makes it use a dot as decimal separator, which Float.parseFloat in
	                     // loadURLWerte can read back. This changes the locale for the whole
	                     // process, not just this call.
	                     Locale.setDefault(Locale.US);
                   
	                     // Seven lines in the fixed order that loadURLWerte case 0 reads back: the
	                     // sound flag as 1 or 0, then the MAC address, four colour strings and the
	                     // correction value.
	                     dos.writeBytes(CarLight.SoundAbspielen ? "1\r\n" : "0\r\n");
	                     dos.writeBytes(CarLight.my_macadress + "\r\n");
	                     dos.writeBytes(CarLight.Lastcolors[0] + "\r\n");
	                     dos.writeBytes(CarLight.Lastcolors[1] + "\r\n");
	                     dos.writeBytes(CarLight.Lastcolors[2] + "\r\n");
	                     dos.writeBytes(CarLight.Lastcolors[3] + "\r\n");
	                     // Always six decimals, e.g. 1.5 becomes 1.500000 and 0 becomes 0.000000.
	                     dos.writeBytes((new DecimalFormat("#0.000000")).format(CarLight.bsKorrektur) + "\r\n");
                     } else if (funktion == 1)
                     {
	                     // Four lines per text row, encoded as UTF-8 through write, because
	                     // writeBytes keeps only the low byte of each character and would damage
	                     // non-ASCII text such as umlauts.
	                     for (int i = 0; i < CarLight.cTexte.length; i++)
	                     {
	                    	 dos.write((CarLight.cTexte[i][0] + "\r\n").getBytes("UTF-8"));
	                    	 dos.write((CarLight.cTexte[i][1] + "\r\n").getBytes("UTF-8"));
	                    	 dos.write((CarLight.cTexte[i][2] + "\r\n").getBytes("UTF-8"));
	                    	 dos.write((CarLight.cTexte[i][3] + "\r\n").getBytes("UTF-8"));
	                     }
                     } else if (funktion == 2)
                     {
	                     // Three integer lines per lamp, columns 0, 1 and 13 of its row, in the
	                     // order loadURLWerte case 2 expects; the other columns are not saved.
	                     for (int i = 0; i < CarLight.LampenXY.length; i++)
	                     {
	                    	 dos.writeBytes((new DecimalFormat("#0")).format(CarLight.LampenXY[i][0]) + "\r\n");
	                    	 dos.writeBytes((new DecimalFormat("#0")).format(CarLight.LampenXY[i][1]) + "\r\n");
	                    	 dos.writeBytes((new DecimalFormat("#0")).format(CarLight.LampenXY[i][13]) + "\r\n");
	                     }
                     } else if (funktion == 3)
                     {
                    	 // PNG is lossless, so the quality value 100 does not change the output.
                    	 CarLight.bmpBG.compress(Bitmap.CompressFormat.PNG, 100, dos);

                     }
                     
                     dos.writeBytes(lineEnd);
                     // The closing boundary with trailing hyphens ends the multipart body.
                     dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                     // Reading the response code sends the request and waits for the server's
                     // status line.
                     int serverResponseCode = conn.getResponseCode();
         
                     dos.flush();
                     dos.close();
                     
                    if (serverResponseCode == 200) 
                     {
                         return 1;
                     }    


             } catch (MalformedURLException ex) {
                     ex.printStackTrace();

             } catch (Exception e) {
                     e.printStackTrace();
             }

			// Reached on any status other than 200 and after any exception.
			return 0;
     } 
	 //				Ende ++++++++++++++++++++++++++++++++++++++++++++++++++++++
	 public InputStream downloadUrl(String murl) {
         InputStream is = null;

        	 
	        try {
	        			 
	            URL url = new URL(murl);
	            HttpURLConnection con = (HttpURLConnection) url.openConnection();
	            con.setReadTimeout(10000 /* milliseconds */);
	            con.setConnectTimeout(15000 /* milliseconds */);
	            con.setRequestMethod("GET");
	            con.setDoInput(true);
                con.setRequestProperty("User-Agent", CarLight.TAG);
                con.setRequestProperty("Server", CarLight.TAG);
	            // Starts the query
	            con.connect();
	            is = con.getInputStream();

	        } catch (IOException e) {
	            e.printStackTrace();
	        }

	        return is;
	    }

	 
	    // load saved values from URL, returns 1 on success
		public int loadURLWerte(String url, int funktion)
		{
	    	int retval = 0;
	    	
	    	
		    try {
	
					URL textUrl = new URL(url);
			            
					BufferedReader bufferReader = new BufferedReader(new InputStreamReader(textUrl.openStream()));	
							
					if (funktion == 0)
					{
						String zeile;
						if( (zeile = bufferReader.readLine()) != null)
						{
							CarLight.SoundAbspielen = "1".equals(zeile);
						}
						if( (zeile = bufferReader.readLine()) != null)
						{
							// The MAC line goes to my_macadressStart, so my_macadress, from which
							// the download file names are built, stays unchanged.
							CarLight.my_macadressStart = zeile;
						}
						if( (zeile = bufferReader.readLine()) != null)
						{
							CarLight.Lastcolors[0] = zeile;
						}
						if( (zeile = bufferReader.readLine()) != null)
						{
							CarLight.Lastcolors[1] = zeile;
						}
						if( (zeile = bufferReader.readLine()) != null)
						{
							  CarLight.Lastcolors[2] = zeile;
						}
						if( (zeile = bufferReader.readLine()) != null)
						{
							CarLight.Lastcolors[3] = zeile;
						}
						if( (zeile = bufferReader.readLine()) != null)
						{
							// A non-numeric line throws NumberFormatException, caught below so the
							// method returns 0.
							CarLight.bsKorrektur = Float.parseFloat(zeile); 
						}
					} else
					if (funktion == 1)
					{
						String zeile;
						// Stops at end of stream or after the last row of cTexte, whichever comes
						// first; if a row's first line is present but later lines are missing,
						// those columns keep their old text.
						for (int i = 0; ((zeile = bufferReader.readLine()) != null)  && (i < CarLight.cTexte.length); i++)
						{
							CarLight.cTexte[i][0] = zeile;
							if( (zeile = bufferReader.readLine()) != null)
							{
							  CarLight.cTexte[i][1] = zeile;
							}						
							if( (zeile = bufferReader.readLine()) != null)
							{
							  CarLight.cTexte[i][2] = zeile;
							}						
							if( (zeile = bufferReader.readLine()) != null)
							{
							  CarLight.cTexte[i][3] = zeile;
							}
						}
	
					} else
					if (funktion == 2)
					{
						String zeile;
						// Visits every lamp row even after the stream has ended; readLine then
						// returns null and the row keeps its old coordinates.
						for (int i = 0; i < CarLight.LampenXY.length; i++)
						{
							if( (zeile = bufferReader.readLine()) != null)
							{
							  CarLight.LampenXY[i][0] = Integer.parseInt(zeile); 
							}						
							if( (zeile = bufferReader.readLine()) != null)
							{
								CarLight.LampenXY[i][1] = Integer.parseInt(zeile);
							}						
							if( (zeile = bufferReader.readLine()) != null)
							{										
								CarLight.LampenXY[i][13] = Integer.parseInt(zeile);
							}
						    // If a coordinate minus mySizeLampen2 lies beyond the screen extent,
						    // it is pulled back to the extent minus mySizeLampen2. Example: with w
						    // 800 and mySizeLampen2 40, x 900 gives 860 > 800, so x becomes 760; x
						    // 830 gives 790 and is kept.
						    if(CarLight.LampenXY[i][0]-CarLight.mySizeLampen2 > CarLight.w) CarLight.LampenXY[i][0] = CarLight.w - CarLight.mySizeLampen2;
						    if(CarLight.LampenXY[i][1]-CarLight.mySizeLampen2 > CarLight.h) CarLight.LampenXY[i][1] = CarLight.h - CarLight.mySizeLampen2;
						}
	
					} 
					
					bufferReader.close();
					// Set only after every read and the close have succeeded.
					retval = 1;
			        
			} catch (MalformedURLException e) {
					e.printStackTrace();
		    		
			} catch (IOException e) 
			{
				e.printStackTrace();
		    		
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

	
		    
		    

			return retval;
		}
	//	========================== AsyncTask Classes ===========================	
	 
		// Async Task to download file from URL
		private class LoadfromUrl extends AsyncTask<String, Void, String> {
		        
				/**
				 * Image decoded in the background and kept in the task so onPostExecute can put it
				 * on the view from the UI thread.
				 */
				public Drawable d = null;
				/**
				 * Number of data sets loaded, 0 to 4: one for each successful loadURLWerte plus
				 * one for a decodable background image.
				 */
				public int ergebnis = 0;
				@Override
		        protected String doInBackground(String... params) {
		                String url = params[0];
		                
	    		        // File names use the MAC address with colons replaced by dashes, e.g.
	    		        // AA:BB gives SavedPrefsAA-BB.txt.
	    		        ergebnis += loadURLWerte((url + "SavedPrefs" + CarLight.my_macadress.replace(":", "-") + ".txt"), 0);		        		
		                ergebnis +=loadURLWerte((url + "Controllertexte" + CarLight.my_macadress.replace(":", "-") + ".txt"), 1);
		                ergebnis +=loadURLWerte (url + "Lampenpositionen" + CarLight.my_macadress.replace(":", "-") + ".txt", 2);

		    
			            //	HintergrundBild			            
		                InputStream is = downloadUrl((url + "CarLightBG" + CarLight.my_macadress.replace(":", "-") + ".png")); 
			            // Data that cannot be decoded as an image gives null, which leaves the
			            // background and the count unchanged.
			            d = Drawable.createFromStream(is, null);
			            
			            
		                if (d != null)
		            	{
		                	ergebnis++;
				            //  BackgroundImage		               		                
		                	   CarLight.bmpBG = ((BitmapDrawable) d).getBitmap();
		            	}
		                 return url;
		        }
		 

		        @SuppressWarnings("deprecation")
				@Override
		        protected void onPostExecute(String result) {
		                // dismiss the dialog after the file was downloaded
		                super.onPostExecute(result);

		                // Runs on the UI thread after doInBackground, so the dialog and the image
		                // view can be touched here.
		                dismissDialog(progress_bar_type);
		                
		    	        if (d != null)
		    	            CarLight.imgTarget.setBackgroundDrawable(d);

		                //Laden fertig -> Resultat ausgeben
		                Intent intent_out = new Intent();
		                intent_out.putExtra("funktion", funktion);
		                intent_out.putExtra("ergebnis", ergebnis);
		                // RESULT_OK is set even when nothing loaded; the caller has to check
		                // ergebnis, where 4 means every set arrived.
		                setResult(RESULT_OK, intent_out);
		                //beenden
		                finish();
		                
		        }

		    	@Override
		        protected void onPreExecute() {
		                super.onPreExecute();
		                showDialog(progress_bar_type);
		        }
		        
		} 
		
		// Async Task to upload files to URL
		private class SavetoUrl extends AsyncTask<String, Void, String> {
		        /**
		         * Count of uploads answered with HTTP 200, from 0 to 4.
		         */
		        public int ergebnis = 0;
		        
				@Override
		        protected String doInBackground(String... params) {
		                
		                String url = params[0];
		                
	    		        // Four separate POSTs in a fixed order; a failure in one does not stop the
	    		        // others.
	    		        ergebnis += uploadFile(url, ("SavedPrefs" + CarLight.my_macadress + ".txt"), 0);		        		
		                ergebnis += uploadFile(url, ("Controllertexte" + CarLight.my_macadress + ".txt"), 1);		    
		                ergebnis += uploadFile(url, ("Lampenpositionen" + CarLight.my_macadress + ".txt"), 2);		    
		                ergebnis += uploadFile(url, ("CarLightBG" + CarLight.my_macadress + ".png"), 3);		    
			            
		                return url;
		        }
		 

		        @Override
		        protected void onPostExecute(String result) {
		                // dismiss the dialog after the files were uploaded
		                super.onPostExecute(result);

		        		dismissDialog(progress_bar_type);

		                //Speichern fertig -> Resultat ausgeben
		                Intent intent_out = new Intent();
		                intent_out.putExtra("funktion", funktion);
		                intent_out.putExtra("ergebnis", ergebnis);
		                // As with loading, RESULT_OK is set whatever the count is.
		                setResult(RESULT_OK, intent_out);
		                //beenden
		                finish();

		        }

		    	@Override
		        protected void onPreExecute() {
		                super.onPreExecute();
		                showDialog(progress_bar_type);
		        }
		        
		} 


		/**
		 * Builds the spinner for showDialog(progress_bar_type); the message reads as sending for
		 * funktion 0 and as receiving otherwise. Any other id gets no dialog.
		 */
		@Override
		protected Dialog onCreateDialog(int id) {
		    switch (id) {
		    case progress_bar_type: 
		        pDialog = new ProgressDialog(this);
		        if (funktion == 0)
		        {
			        pDialog.setMessage("Sende Daten. Bitte warten...");
		        } else
		        {
		        	pDialog.setMessage("Empfange Daten. Bitte warten...");
		        }
		        pDialog.setIndeterminate(false);
		        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        // Cancelling only closes the dialog; the running task still completes and finishes
		        // the activity.
		        pDialog.setCancelable(true);
		        pDialog.show();
		        return pDialog;
		    default:
		        return null;
		    }
		}


}
