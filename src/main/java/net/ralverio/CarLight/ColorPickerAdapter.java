/*
 * Supplies a grid of square colour swatches: a fixed palette followed by one swatch per
 * CarLight.Lastcolors entry. Each swatch's colour is also its item id, so a click handler gets the
 * colour back without a lookup.
 */
package net.ralverio.CarLight;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerAdapter extends BaseAdapter {

    private Context context;
    List<Integer> colorList = new ArrayList<Integer>();
    int colorGridColumnWidth; 
    public ColorPickerAdapter(final Context context) {
        String[][] colors = {{"ff0000","00ff00","0000ff","E66550"},{"E3007B","F8F400","7F00FF","007FFF"},{"00FF7F","7FFF00","FF7F00","D400FF"},{"000000","FFFFFF","FFC78F","A9ADFF"},{"0a0a0a","0a0a0a","0a0a0a","0a0a0a"}  	};

        this.context = context;
        colorGridColumnWidth  = context.getResources().getInteger(R.integer.colorGridColumnWidth);
        
        // Farben laden
        colorList = new ArrayList<Integer>();
        // The loop stops one row short, so only the first four rows load. The fixed palette fills
        // positions 0 to 15, and the saved colours start at 16.
        for(int i=0; i < colors.length-1; i++) {

                for(int j=0; j < colors[i].length; j++) {

                        colorList.add(Color.parseColor("#" + colors[i][j])); 
                        }
        }
        for(int j=0; j < CarLight.Lastcolors.length; j++) {
        	
        	// A six-digit entry parses as opaque. An eight-digit entry carries its first byte as
        	// alpha, so "C8FF0000" is red with alpha 0xC8.
        	colorList.add(Color.parseColor("#" + CarLight.Lastcolors[j])); 
            }
   
}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(context);
            // The column width is a dp value from resources scaled to pixels by density; 40 at
            // density 2.0 gives an 80-pixel square.
            int cw = (int)(colorGridColumnWidth * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(cw,cw));
        } else {
            imageView = (ImageView) convertView;
        }

        imageView.setBackgroundColor(colorList.get(position));
    	imageView.setId(position);


        
        return imageView;
    }

    @Override
    public int getCount() {
        return colorList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Returns the swatch's ARGB colour instead of an index, and ColorPickerDialog decodes this
        // as the picked colour.
        return colorList.get(position);
    }
}
