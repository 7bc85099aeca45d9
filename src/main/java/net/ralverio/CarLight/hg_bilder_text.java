/*
 * Runs at startup of this screen: onCreate sets CarLight.ImHintergrund, presets the picture count
 * to 3 and starts LoadTxtfromUrl. Its onPreExecute shows dialog id progress_bar_type, which
 * onCreateDialog builds, and doInBackground fills the shared table through loadText. onPostExecute
 * dismisses the dialog and calls finish(), which leads to onDestroy and from there to hg_bilder.
 */
package net.ralverio.CarLight;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads a text list into CarLight.myImageTxt behind a progress dialog, then finishes.
 * Destroying it as it finishes opens hg_bilder.
 */
public class hg_bilder_text extends Activity {

	/**
	 * Dialog id that showDialog, dismissDialog and the switch in onCreateDialog must all agree on.
	 */
	public static final int progress_bar_type = 0;
	private ProgressDialog pDialog;
	private AsyncTask<String, Void, String> task;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   setContentView(R.layout.hg_bilder);

	   CarLight.ImHintergrund = true;
	   
	   // This default stays when the download fails, because loadText only overwrites AnzahlBilder
	   // after the whole stream was read without an exception.
	   CarLight.AnzahlBilder = 3;

	   // Only the first array element is used; doInBackground reads urls[0] and ignores the rest.
	   task = new LoadTxtfromUrl().execute(
				   new String[] {"http://files.example/carlight/cars/cars.txt", null, "http://files.example/carlight/cars/cars.txt"});
	   
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A destroyed instance's download is not shown; a recreated one loads again.
		task.cancel(false);
		
		// cars-Seite öffnen
	    Intent serverIntent3 = new Intent(this, hg_bilder.class);
	    // Only when the activity is finishing, not when it is destroyed to be recreated.
	    if (isFinishing()) startActivity(serverIntent3);
		
	}
		
	@Override
	public void onStart() {
		super.onStart();
		
		setTitle("Lade Hintergrundbilder");
		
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
     * Runs on the background thread. Every row is cleared first, so after a failed download the
     * table holds only empty strings. Each non-empty line, up to the table length, fills one row
     * with the line text and "<row>.png". Blank lines use no row. Example: lines "A", "", "B" give
     * row 0 = A / 0.png, row 1 = B / 1.png and a count of 2. Lines past the table size are read
     * but dropped.
     */
    public void loadText(String url){
        int lines = 0;
    	for (int i=0; i< CarLight.myImageTxt.length; i++){
    		CarLight.myImageTxt[i][0] = "";
    		CarLight.myImageTxt[i][1] = "";
    	}
        
    	try (BufferedReader bufferReader = new BufferedReader(new InputStreamReader(new URL(url).openStream()))) {
            
            String stringItemBuffer = "";
            while((stringItemBuffer = bufferReader.readLine()) != null){
            	if ((lines < CarLight.myImageTxt.length)&& (stringItemBuffer.length() > 0)){
            		if (CarLight.myImageTxt[lines][1].length() == 0){
            			CarLight.myImageTxt[lines][0] = stringItemBuffer;
            			CarLight.myImageTxt[lines][1] = lines + ".png";
            		}
       		
            	 lines = lines + 1;
            	}
            }
            
    		// Equals the number of non-empty lines, capped at the table length.
    		CarLight.AnzahlBilder = lines;
    	}
    	catch(MalformedURLException e){
            e.printStackTrace();
            
            
      }
      catch(IOException e){
            e.printStackTrace();
            
      }
    }
    
    private class LoadTxtfromUrl extends AsyncTask<String, Void, String>  {
        

        @Override
        protected String doInBackground(String... urls) {
            
            String url = urls[0];
            loadText(url);
            

            return url;
        }
                
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            
        	 // The dialog must be dismissed before finish() so it is not left attached to a
        	 // finishing activity.
        	 dismissDialog(progress_bar_type);
            
        	 finish();
        	 
        	 
            
        }
        
        
        @Override
        protected void onPreExecute() {
             super.onPreExecute();
             showDialog(progress_bar_type);
          
        }
  }
		
	    @Override
	    protected Dialog onCreateDialog(int id) {
	        switch (id) {
	        case progress_bar_type: // we set this to 0
	            pDialog = new ProgressDialog(this);
	            pDialog.setMessage("Lade Daten. Bitte warten..." );
	            pDialog.setIndeterminate(false);
	            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER );
	            pDialog.setCancelable(true);
	            pDialog.show();
	            return pDialog;
	            
	            
	        default:
	            return null;
	        }
	    }
	    
	       
}
