/*
 * Lists one row per controller, showing its name, and lets the user rename each one through a
 * dialog; edits go straight into CarLight.cTexte. A tap stores the row index and row view in
 * fields so the dialog callback can update both. The OK button saves all controller texts to a
 * private file named after the stored MAC address, then closes the screen.
 */
package net.ralverio.CarLight;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class edit_text extends Activity {

	private List<String> my_liste = new ArrayList<String>();
	private TextView myView;
	/**
	 * Index and view of the last tapped row, read later by the dialog's OK callback.
	 */
	private int eintrag = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_texte);
		CarLight.ImHintergrund = true;

		Button okButton = (Button) findViewById(R.id.button_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With an empty address no file is written, but the screen still closes.
				if (CarLight.my_macadress.length()>0) {
					SaveTexte("Controllertexte"+CarLight.my_macadress+".txt");
				}
				if (CarLight.SoundAbspielen) {
					CarLight.playSound(edit_text.this,4);
				}

				finish();
			}
		});

		for (int i = 0; i < CarLight.cTexte.length; i++) {

			// Row i shows controller i's name, taken from column 0 of cTexte.
			my_liste.add("Controller " + i + ": " + CarLight.cTexte[i][0]);
		}

		ListAdapter adapter = new ArrayAdapter<String>(
				getApplicationContext(),
				android.R.layout.simple_list_item_1, my_liste);

		ListView lv = (ListView) findViewById(R.id.lv_edit_texte);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				eintrag = position;
				myView = (TextView) view;

				AlertDialog.Builder alert = new AlertDialog.Builder(
						edit_text.this);

				alert.setTitle("Text ändern für Controller " + eintrag);

				final EditText input = new EditText(edit_text.this);
				input.setText(CarLight.cTexte[position][0]);
				alert.setView(input);

				alert.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								CarLight.cTexte[eintrag][0] = input.getText().toString();

								// The tapped row's view is rewritten directly; the my_liste entry
								// built in onCreate is left as it was.
								myView.setText("Controller " + eintrag + ": "
										+ input.getText());
							}
						});

				Dialog d = alert.show();

				// Looks up the platform's alert title view by resource name so its text can be
				// recolored.
				int textViewId = d.getContext().getResources()
						.getIdentifier("android:id/alertTitle", null, null);
				TextView tv = (TextView) d.findViewById(textViewId);
				tv.setTextColor(Color.parseColor("#97efff"));
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		this.setTitle("Texte ändern");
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
	 * For each controller in order, writes four strings with writeUTF, each as a two-byte length
	 * followed by modified UTF-8. A reader must read four strings per controller in the same
	 * order. MODE_PRIVATE replaces any existing file. A string over 65535 encoded bytes raises an
	 * IOException, which is only printed.
	 */
	public void SaveTexte(String myfilename) {
		try {
			DataOutputStream out = new DataOutputStream(openFileOutput(
					myfilename, MODE_PRIVATE));

			for (int i = 0; i < CarLight.cTexte.length; i++) {
				out.writeUTF(CarLight.cTexte[i][0]);
				out.writeUTF(CarLight.cTexte[i][1]);
				out.writeUTF(CarLight.cTexte[i][2]);
				out.writeUTF(CarLight.cTexte[i][3]);
			}

			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
