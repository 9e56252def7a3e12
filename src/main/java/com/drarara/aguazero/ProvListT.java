/*
 * Province picker for the second location. Positions 0 to 49 open MuniListT with a zero-padded
 * two-digit SELECTION code and close this list. The next two rows save Ceuta or Melilla straight
 * into CODIGOT and MUNICIPIOT of the perfil preferences. The main CODIGO and MUNICIPIO keys are
 * never touched here.
 */
package com.drarara.aguazero;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class ProvListT extends ListActivity {
	private static final int ACTIVITY_CREATE = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.munilista);
		
		
		fillData();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		String selection = null;
		// Codes are one-based and zero-padded: position 0 gives 01, and position 27 gives 28.
		int id2 = position + 1;
		SharedPreferences myPrefs = getSharedPreferences("perfil",
				MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		if (id2 <= 50) {

			if (id2 < 10)
				selection = "0" + Integer.toString(id2);
			if (id2 >= 10)
				selection = Integer.toString(id2);

			Intent i = new Intent(this, MuniListT.class);
			i.putExtra("SELECTION", selection);
			startActivityForResult(i, ACTIVITY_CREATE);
			
			// finish() follows the launch, so going back from MuniListT does not return to this
			// list.
			finish();
		}
		else
		{
			// ArrayAdapter uses the position as the item id, so id 50 is the 51st row and id 51
			// the 52nd. Any rows past these do nothing.
			if(id==50){
				String codigo=null;
				String municipio=null;
				codigo="51001";
				municipio="CEUTA";
				prefsEditor.putString("CODIGOT", codigo);
				prefsEditor.putString("MUNICIPIOT", municipio);
				prefsEditor.commit();

				finish();
			}
			if(id==51){
				String codigo=null;
				String municipio=null;
				codigo="52001";
				municipio="MELILLA";
				prefsEditor.putString("CODIGOT", codigo);
				prefsEditor.putString("MUNICIPIOT", municipio);
				prefsEditor.commit();

				finish();
			}
		}
	}

	private void fillData() {
		// Get the province names from the resources and create the item list
		final String[] provarray=getResources().getStringArray(R.array.provincia );

		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,R.layout.rowlayout, provarray){

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = getLayoutInflater();
								
				View row;
				// A recycled row is reused and only its text is replaced.
				if(convertView==null)
				{
					row = inflater.inflate(R.layout.rowlayout, null);
				}else{
					row=convertView;
				}
				TextView tv = (TextView)row.findViewById(R.id.nombre);
				tv.setText(getItem(position));
				return row;
			}

		}; 

		setListAdapter(adapter);
	}


}
