/*
 * Shows an options screen with eight entries and two checkboxes, all backed by static state on
 * CarLight. onCreate fills the labels and hooks CustomAdapter and the click listener to the list.
 * The adapter greys the text of rows that are unavailable, and isEnabled makes the same rows
 * unclickable. Both depend on whether CarLight.mChatService exists and is connected, and for some
 * rows on whether a network is up. Tapping an enabled row returns its position to the caller and
 * closes the screen. The checkboxes write CarLight.SoundAbspielen and CarLight.AlarmBlitz, and the
 * alarm box sends a command to the device.
 */
package net.ralverio.CarLight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

///////////////////////////////////////////////////////////////////////////////////////////////////
/////////////////			    Optionen Menue Activity					///////////////
///////////////////////////////////////////////////////////////////////////////////////////////////
public class Options_Menue extends Activity {
	/**
	 * Labels for the eight rows, filled from string resources in onCreate. The array length sets
	 * getCount, and each index must match the case of the same number in getView and isEnabled and
	 * the position the caller receives.
	 */
	private String[] mStrings = { "", "", "", "", "","","","" };
	private CustomAdapter mMenueEntrysArrayAdapter;
	private ListView newListView;
	/**
	 * Key under which the tapped row's position goes into the result intent; public and static, so
	 * other classes can read the result with the same key.
	 */
	public static String Menueauswahl = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
        	setContentView(R.layout.options_menue);  
            // Marks the shared CarLight state while this screen exists; onDestroy sets it back to
            // false.
            CarLight.ImHintergrund=true;        
        	
            mStrings[0]=getString(R.string.connect);
            mStrings[1]=getString(R.string.edit_text);	
        	mStrings[2]=getString(R.string.hgbildladen);
        	mStrings[3]=getString(R.string.voltanzeigekorr);
        	mStrings[4]=getString(R.string.cloudsave);
        	mStrings[5]=getString(R.string.cloudload);
        	mStrings[6]=getString(R.string.disphell);
        	mStrings[7]=getString(R.string.reset);
                	       	
            mMenueEntrysArrayAdapter = 
            new CustomAdapter(this);
                 
            // The list only delivers clicks to mClickListener for rows that the adapter's
            // isEnabled accepts.
            newListView = (ListView)findViewById(R.id.listViewOptions);
            newListView.setAdapter(mMenueEntrysArrayAdapter);
            newListView.setOnItemClickListener(mClickListener);
	}
		
	@Override
    public void onStart() { 
   		super.onStart();
   		setTitle("Optionen");	
   		
   		// Checkbox states are re-read from CarLight on every start, so changes made while this
   		// screen was stopped show up again.
   		CheckBox myCheck=(CheckBox)findViewById(R.id.mcheckBox1);
   		myCheck.setChecked(CarLight.SoundAbspielen);
   		
   		CheckBox myCheck2=(CheckBox)findViewById(R.id.mcheckBox2);
   		myCheck2.setChecked(CarLight.AlarmBlitz);
   		
   		// state 3 = connected
   		if (CarLight.mChatService!=null)
    	{
   			// This only greys the alarm checkbox, it does not disable it; taps still reach
   			// myButtonClick, which then resets the box.
   			if (CarLight.mChatService.getState()!=BluetoothChatService.STATE_CONNECTED) myCheck2.setTextColor (Color.argb(0xff, 0x80, 0x80, 0x80));
   		} 
   		else{myCheck2.setTextColor (Color.argb(0xff, 0x80, 0x80, 0x80));}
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
    public void onStop() {
		super.onStop(); 
    }
    
    @Override
	public void onDestroy() { 	
		super.onDestroy();
		// Pairs with the assignment in onCreate, clearing the flag when this activity goes away.
		CarLight.ImHintergrund=false;
		finish();
	}
    
    /**
     * Plays a sound if sound is on, returns RESULT_OK with the row position under Menueauswahl,
     * then closes; e.g. tapping the fourth row returns position 3.
     */
    private AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        	if (CarLight.SoundAbspielen) CarLight.playSound (Options_Menue.this,4);      	       	
        	
			Intent intent = new Intent();
			intent.putExtra(Menueauswahl,position);			
			
			setResult(Activity.RESULT_OK,intent);
			finish();			
		}
   	 };   	 
    
    /**
     * Handles both checkboxes by view id.
     */
    public void myButtonClick (View mview)
   	{   		
		// The sound is played before the flag is updated, so unticking sound still plays once and
		// ticking it on plays nothing.
		if (CarLight.SoundAbspielen) CarLight.playSound (this,4);
		if (mview.getId() == R.id.mcheckBox1) CarLight.SoundAbspielen=((CheckBox)mview).isChecked();
		// The alarm flag only changes while the chat service exists and is connected; the new
		// state is then sent as 'S','J' followed by 0x01 or 0x00.
		if (mview.getId() == R.id.mcheckBox2)
   		{
				if (CarLight.mChatService!=null)
				{
					if (CarLight.mChatService.getState()==BluetoothChatService.STATE_CONNECTED) 
					{
						CarLight.AlarmBlitz=((CheckBox)mview).isChecked();
						byte[] ba;
						// Alarm aktualisieren
						if (CarLight.AlarmBlitz) ba=new byte []{'S','J',0x01};
						else ba=new byte [] {'S','J',0x00};
						CarLight.sendByteArray(ba);
					}
				}
				((CheckBox)mview).setChecked(CarLight.AlarmBlitz);   	
		}
   	}
    
    /**
     * Returns true only when an active network exists and reports connected; a null result from
     * getActiveNetworkInfo gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();

        // test for connection
        if (activeNetworkInfo != null
           && activeNetworkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Multiplies by the display density; e.g. 32 dip at density 2.0 gives 64 px, and at 1.5 gives
     * 48 px. Callers cast the result to int, which drops any fraction.
     */
    public float dipToPixels (float dipValue) {    	  	
    	 // Get the screen's density scale
    	 final float scale = getResources().getDisplayMetrics().density;
    	 // Convert the dps to pixels,  based on density scale
    	 return dipValue * scale;   
	}
    
   /**
    * Adapter over mStrings that gives every row an icon and greys the rows that isEnabled will
    * refuse, so looks and clickability stay in step.
    */
   class CustomAdapter extends BaseAdapter 
   {
	   private LayoutInflater mInflater;
       /**
        * Holds the text view of the row built last; each getView call overwrites it, so it is only
        * meaningful within that call.
        */
       private TextView mTextView;      

       public CustomAdapter(Context context) 
       {
           mInflater = LayoutInflater.from(context);
       }      

       public int getCount() 
       {
           return mStrings.length;
       }     
       
       public Object getItem(int position) 
       {
           return mStrings[position];
       }      

       public long getItemId(int position) 
       {
           return position;
       }
      
       // Gets a View that displays the data at the specified position in the data set.
       // You can either create a View manually or inflate it from an XML layout file.
       // When the View is inflated, the parent View (GridView, ListView...) will apply layout parameters.       
       public View getView(int position, View convertView, ViewGroup parent) {
    	   // Icon edge length in dip. setCompoundDrawables uses the drawable's existing bounds, so
    	   // every icon gets setBounds with this size converted to pixels first.
    	   final int INPUT_HEIGHT = 32; 
           View v=mInflater.inflate(R.layout.options_menue_entry, null);
           mTextView=(TextView)v.findViewById(R.id.mListItemTextView);
           
           // The grey condition in each case mirrors the matching case in isEnabled; changing one
           // without the other leaves rows that look enabled but aren't, or the reverse.
           switch(position)
           {
           		// Row 0 is never greyed, matching isEnabled, which always returns true for it.
           		case 0: 
        		Drawable Connect=getResources().getDrawable(R.drawable.ic_action_bluetooth);        		
        		if (Connect!=null)
				{
					Connect.setBounds(0,0,(int)dipToPixels(INPUT_HEIGHT),(int)dipToPixels(INPUT_HEIGHT));
					mTextView.setCompoundDrawables(Connect,null,null,null);
				}
        		break;
           		
           		// Greyed when there is no chat service or it is not connected.
           		case 1:            		    
           		if (CarLight.mChatService!=null)
           		{
           			if (CarLight.mChatService.getState()!=BluetoothChatService.STATE_CONNECTED) mTextView.setTextColor (Color.argb(0xff, 0x80, 0x80, 0x80));
           		} 
           		else {mTextView.setTextColor (Color.argb(0xff, 0x80, 0x80, 0x80));}
           		
           		Drawable imgIcon=getResources().getDrawable(R.drawable.ic_action_edit);        		
         		if (imgIcon!=null) 
         		{
         			imgIcon.setBounds(0,0,(int)dipToPixels(INPUT_HEIGHT),(int)dipToPixels(INPUT_HEIGHT));
         			mTextView.setCompoundDrawables(imgIcon,null,null,null);
         		}
         		
           		break;
           		// Greyed unless connected and a network is up; e.g. connected but offline greys
           		// it, and so does having no chat service at all.
           		case 2: 
           		if (CarLight.mChatService!=null)
           		{
           			if (CarLight.mChatService.getState()==BluetoothChatService.STATE_CONNECTED) 
           			{
           				if (!isNetworkAvailable()) mTextView.setTextColor (Color.argb(0xff, 0x80, 0x80, 0x80));
           			}
           			else
           			{
           				mTextView.setTextColor (Color.argb(0xff, 0x80, 0x80, 0x80));
           			}
           		} 
           		else{mTextView.setTextColor (Color.argb(0xff, 0x80, 0x80, 0x80));}           		
           			
           		Drawable BildIcon=getResources().getDrawable(R.drawable.ic_action_picture);        		
         		if (BildIcon!=null)
 				{
 					BildIcon.setBounds(0,0,(int)dipToPixels(INPUT_HEIGHT),(int)dipToPixels(INPUT_HEIGHT));
 					mTextView.setCompoundDrawables(BildIcon,null,null,null); 
 				}
           			
           		break;
           		
           		case 3: 
           		if (CarLight.mChatService!=null)
           		{
           			if (CarLight.mChatService.getState()!=BluetoothChatService.STATE_CONNECTED) mTextView.setTextColor (Color.argb(0xff, 0x80, 0x80, 0x80));
           		} 
           		else{mTextView.setTextColor (Color.argb(0xff, 0x80, 0x80, 0x80));}
           		           			
           		Drawable Edit2=getResources().getDrawable(R.drawable.ic_action_edit);
           		if (Edit2!=null) 
         		{
         			Edit2.setBounds(0,0,(int)dipToPixels(INPUT_HEIGHT),(int)dipToPixels(INPUT_HEIGHT));
         			mTextView.setCompoundDrawables(Edit2,null,null,null);
         		}
           			
           		break;
           		
           		// Same rule as row 2: needs both a connected chat service and a network.
           		case 4: 
           		if (CarLight.mChatService!=null)
           		{
           			if (CarLight.mChatService.getState()==BluetoothChatService.STATE_CONNECTED) 
           			{
           				if (!isNetworkAvailable()) mTextView.setTextColor (Color.argb(0xff, 0x80, 0x80, 0x80));
           			}
           			else
           			{
           				mTextView.setTextColor (Color.argb(0xff, 0x80, 0x80, 0x80));
           			}
           		} 
           		else{mTextView.setTextColor (Color.argb(0xff, 0x80, 0x80, 0x80));}           		
           			
           		Drawable Cloud=getResources().getDrawable(R.drawable.ic_action_cloud);
           		if (Cloud!=null)
		 		{
		 			Cloud.setBounds(0,0,(int)dipToPixels(INPUT_HEIGHT),(int)dipToPixels(INPUT_HEIGHT));
		 			mTextView.setCompoundDrawables(Cloud,null,null,null); 
		 		}
           			
           		break;
           		
           		// Same connection-plus-network rule as rows 2 and 4.
           		case 5:
           		if (CarLight.mChatService!=null)
           		{
           			if (CarLight.mChatService.getState()==BluetoothChatService.STATE_CONNECTED) 
           			{
           				if (!isNetworkAvailable()) mTextView.setTextColor (Color.argb(0xff, 0x80, 0x80, 0x80));
           			}
           			else
           			{
           				mTextView.setTextColor (Color.argb(0xff, 0x80, 0x80, 0x80));
           			}
           		} 
           		else{mTextView.setTextColor (Color.argb(0xff, 0x80, 0x80, 0x80));}
           			
           		Drawable Cloud2=getResources().getDrawable(R.drawable.ic_action_cloud);
           		if (Cloud2!=null)
		 		{
		 			Cloud2.setBounds(0,0,(int)dipToPixels(INPUT_HEIGHT),(int)dipToPixels(INPUT_HEIGHT));
		 			mTextView.setCompoundDrawables(Cloud2,null,null,null);
		 		}
           			
           		break;
           		
           		// Same connection-only rule as rows 1 and 3.
           		case 6:            		    
           		if (CarLight.mChatService!=null)
           		{
           			if (CarLight.mChatService.getState()!=BluetoothChatService.STATE_CONNECTED) mTextView.setTextColor (Color.argb(0xff, 0x80, 0x80, 0x80));
           		} 
           		else{mTextView.setTextColor (Color.argb(0xff, 0x80, 0x80, 0x80));}           			
           			
           		Drawable EditKorr=getResources().getDrawable(R.drawable.ic_action_edit);
           		if (EditKorr!=null) 
		 		{
		 			EditKorr.setBounds(0,0,(int)dipToPixels(INPUT_HEIGHT),(int)dipToPixels(INPUT_HEIGHT));
		 			mTextView.setCompoundDrawables(EditKorr,null,null,null);
		 		}
           			
           		break;
           		
           		// Same connection-only rule; only its icon differs.
           		case 7: 
           		if (CarLight.mChatService!=null)
           		{
           			if (CarLight.mChatService.getState()!=BluetoothChatService.STATE_CONNECTED) mTextView.setTextColor (Color.argb(0xff, 0x80, 0x80, 0x80));
           		} 
           		else{mTextView.setTextColor (Color.argb(0xff, 0x80, 0x80, 0x80));}           			
            		
           		Drawable Bug=getResources().getDrawable(R.drawable.ic_action_refresh);
           		if (Bug!=null) 
		 		{
		 			Bug.setBounds(0,0,(int)dipToPixels(INPUT_HEIGHT),(int)dipToPixels(INPUT_HEIGHT));
		 			mTextView.setCompoundDrawables(Bug,null,null,null);
		 		}
           			
           		break;
           	}          
            
           // The label is set after the switch, using the same position as index into mStrings.
           mTextView.setText(mStrings[position]);
           
           return v;          
       }

		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes the list ask isEnabled for each row instead of treating all
			// rows as clickable.
			return false;
		}
		
		@Override
		public boolean isEnabled(int position)
		{
			// Row 0 is always enabled; rows 1, 3, 6 and 7 need a connected chat service; rows 2, 4
			// and 5 also need a network. Any case that breaks falls to the final return false.
			switch(position)
	       	{
	       		case 0: 
	       		return true;
	       		         		
	       		case 1:           		    
	       		if (CarLight.mChatService!=null)
	       		{
	       			if (CarLight.mChatService.getState()==BluetoothChatService.STATE_CONNECTED) return true;
	       		} 	       			
	       		// Reached with no chat service or one not connected, so row 1 ends up disabled.
	       		break;
	       		
	       		case 2: 
	       		if (CarLight.mChatService!=null)
	       		{
	       			if (CarLight.mChatService.getState()==BluetoothChatService.STATE_CONNECTED) 
           			{
           				if (!isNetworkAvailable()) return false;
           				else return true;
           			}       			
	       		} 
	       		
	       		// Reached when the service is missing or not connected; a connected service has
	       		// already returned from the inner branch.
	       		break;
	       		
	       		case 3: 
	       		if (CarLight.mChatService!=null)
	       		{
	       			if (CarLight.mChatService.getState()==BluetoothChatService.STATE_CONNECTED) return true;
	       		} 
	       			
	       		break;
	       		
	       		case 4:
	       		if (CarLight.mChatService!=null)
	       		{
	       			if (CarLight.mChatService.getState()==BluetoothChatService.STATE_CONNECTED) 
           			{
           				if (!isNetworkAvailable()) return false;
           				else return true;
           			}        			
	       		} 
	       			
	       		break;
	       		
	       		case 5:
	       		if (CarLight.mChatService!=null)
	       		{
	       			if (CarLight.mChatService.getState()==BluetoothChatService.STATE_CONNECTED) 
           			{
           				if (!isNetworkAvailable()) return false;
           				else return true;
           			}       			
	       		} 
	       			
	       		break;
	       		
	       		case 6:            		    
	       		if (CarLight.mChatService!=null)
	       		{
	       			if (CarLight.mChatService.getState()==BluetoothChatService.STATE_CONNECTED) return true;
	       		} 
	       		break;
	       		
	       		case 7: 
	       		if (CarLight.mChatService!=null)
	       		{
	       			if (CarLight.mChatService.getState()==BluetoothChatService.STATE_CONNECTED) return true;
	       		} 
	       				
	       		// Returns false directly instead of breaking, with the same result as the other
	       		// cases.
	       		return false;
	       		
	       		default:
	       		// Positions above 7 would be enabled, but getCount keeps the list to positions 0
	       		// through 7.
	       		return true;
	       	}
			return false;
		}
 
   }
}
