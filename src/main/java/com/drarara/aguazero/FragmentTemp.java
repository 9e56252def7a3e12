/*
 * Shows a two-day temperature forecast for one municipality and lets the user pick that
 * municipality from the network location. The locate button runs localiza, which reverse-geocodes
 * the last known network fix, strips a leading article from the locality name and looks the name
 * up in the local database to get a code. localiza then starts populatefields, which downloads and
 * parses the forecast XML for that code, writes every value into the "perfil" preferences and
 * fills the views from those preferences. The chosen place (muni, munipold, municipio, codigo) is
 * saved to "perfil" in onPause and read back in onResume, and each onResume fetches the forecast
 * again. An interstitial ad is shown at most once a minute, timed by the "timead" preference.
 */
package com.drarara.aguazero;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class FragmentTemp extends SherlockFragment {
	
 /**
  * Forecast values for the first day come from list index 0; each field ending in 2 holds the same
  * value for the second day, index 1.
  */
 int tempmax;      
 int tempmax2;
 int tempmin;
 int tempmin2;
 int tempu;
 int tempu2;
 int tempd;
 int tempd2;
 int tempt;
 int tempt2;
 int tempq;
 int tempq2;
 /**
  * Views for the two days: textmax/textmin show the extremes and text1 to text4 show the values
  * from getTempU, getTempD, getTempT and getTempQ, each with a twin ending in 2 for day two.
  */
 TextView textmax;
 TextView textmax2;
 TextView textmin;
 TextView textmin2;
 TextView text1;
 TextView text12;
 TextView text2;
 TextView text22;
 TextView text3;
 TextView text32;
 TextView text4;
 TextView text42;
 private List<TemperaturaDataSet> misDatos;
 private TextView mBodyText;
 /**
  * Raw locality name from the geocoder, saved under MUNIT.
  */
 private String muni = "";
 /**
  * Locality with its leading article removed and a comma appended; kept between runs of localiza.
  */
 private String muni2 = null;
 private String trozo = null;
 Double lat;
 Double lng;
 private String municipio = null;
 TextView fechauno;
 TextView fechados;
 /**
  * Default date text, replaced by a parsed date once populatefields succeeds.
  */
 private String fecha1 = "PRONÓSTICO N/A";
 private String fecha2 = "PRONÓSTICO N/A";
 LocationManager locationManager;
 LocationListener mlocListener;
 DataBaseHelper myDbHelper;
 int newloc = 0;
 private ProgressDialog pd;
 /**
  * 1 means the last locate attempt failed; it decides between the error toast and a forecast
  * refresh.
  */
 int locationNotFound = 0;
 /**
  * Upper-case, article-stripped name used as the database search key.
  */
 private String munipold = null;
 ProgressBar progressBar;
 /**
  * Province code followed by municipality code (CPRO + CMUN); it forms the forecast file name.
  */
 private String codigo = null;
 private InterstitialAd interstitial;
 /**
  * Network extras shared by every ad request; carries npa=1 when isAccept is 2.
  */
 Bundle extras;
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		// A failure to create the database aborts with an Error; an SQLException from opening it
		// propagates unchanged, so the fragment cannot run without the database.
		myDbHelper = new DataBaseHelper(this.getActivity());

    	try { 		
        	myDbHelper.createDataBase();
        } catch (IOException ioe) {
        	throw new Error("Unable to create database");
        }
 
        try {
 	
        	myDbHelper.openDataBase();
 	
        } catch(SQLException sqle){
 	
        	throw sqle;
 	
        }
	}
		
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragmenttemp, container, false);
		
		Button gpsButton = (Button) view.findViewById(R.id.yourlocation);	
		Button seButton = (Button) view.findViewById(R.id.selectlocation);	
		mBodyText = (TextView) view.findViewById(R.id.textopueblo);   
		textmax = (TextView) view.findViewById(R.id.tmax);
		textmin = (TextView) view.findViewById(R.id.tmin);
		text1 = (TextView) view.findViewById(R.id.t1);
		text2 = (TextView) view.findViewById(R.id.t2);
		text3 = (TextView) view.findViewById(R.id.t3);
		text4 = (TextView) view.findViewById(R.id.t4);
		textmax2 = (TextView) view.findViewById(R.id.tmax2);
		textmin2 = (TextView) view.findViewById(R.id.tmin2);
		text12 = (TextView) view.findViewById(R.id.t12);
		text22 = (TextView) view.findViewById(R.id.t22);
		text32 = (TextView) view.findViewById(R.id.t32);
		text42 = (TextView) view.findViewById(R.id.t42);
		fechauno = (TextView) view.findViewById(R.id.texto);
		fechados = (TextView) view.findViewById(R.id.texto2);
		
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		// Minimum time 0 and distance 0, so every update the network provider delivers reaches the
		// listener; the toast only reports that the provider is off.
		mlocListener = new MyLocationListener();
		if( locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) )locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, mlocListener);
		else {
			CharSequence textact = "Servicio de localización no activado";
			Toast toastact = Toast.makeText(getActivity(), textact, Toast.LENGTH_SHORT);
			toastact.show();
		}
		
		gpsButton.setOnClickListener(new OnClickListener()
    	{
        	public void onClick(View v)
        	{
        		
        		
        		// Check whether the network location service is disabled
        	    if( !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) )
        	    {
        	    	  // With the provider off, locating is not attempted; Aceptar opens the system
        	    	  // location settings and Cancelar just closes the dialog.
        	    	  AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        	          alertDialog.setTitle("Activar ubicación");
        	          alertDialog.setMessage("Esta aplicación calcula su ubicación mediante el uso de redes inalámbricas. Por favor, pulse Aceptar si desea activar esa funcionalidad.");
        	          
        	          alertDialog.setButton("Aceptar", new DialogInterface.OnClickListener() {
        	              public void onClick(DialogInterface dialog, int which) {
        	                  
        	                  // Go to the Activity to enable the Wireless Service location
        	                  Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        	                  startActivity(myIntent);
        	                  return;

        	              }});

        	          alertDialog.setButton2("Cancelar", new DialogInterface.OnClickListener() {
      	              public void onClick(DialogInterface dialog, int which) {
      	                  
      	            	  return;
      	              }});

      	
        	          alertDialog.show();
        	         
        	    }
        	    else
        	    {
        	    	// The button does not check for a fix first; gpslocaliz reports a missing one
        	    	// through locationNotFound.
        	    	new localiza().execute();
        	    	
        	    	
        	    }

        	    
        	}
    	});
		
		seButton.setOnClickListener(new OnClickListener()
    	{
        	public void onClick(View v)
        	{
        		// Shows the interstitial only if more than 60000 ms have passed since "timead".
        		// With no saved time the default 0 makes the gap the whole epoch time, so the
        		// first click qualifies once an ad is loaded.
        		SharedPreferences pref = getActivity().getSharedPreferences("ActivityPREF",Activity.MODE_PRIVATE);
        		long firstt = pref.getLong("timead", 0);
        		long currentt = System.currentTimeMillis(); 
        		long minut = currentt  - firstt;
				if (minut > 60000 && interstitial != null && interstitial.isLoaded()) {
					  interstitial.show();
					  
					  AdRequest adRequest = new
							  AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
					  SharedPreferences.Editor editorf = pref.edit();
			          editorf.putLong("timead", System.currentTimeMillis());
			          editorf.commit();
					  interstitial.loadAd(adRequest);

					 }
        		
        		// The province list is opened whether or not the ad was shown, with request code
        		// 0.
        		Intent i = new Intent(getActivity(),ProvListT.class);
    			startActivityForResult(i, 0);
        		
        		
        	}
    	});
		
        return view;
    }
	
	@Override
    public void onResume() {
        super.onResume();
               
        // "perfil" holds both the saved place and the last forecast written by populatefields.
        SharedPreferences myPrefs = getActivity().getSharedPreferences("perfil", Activity.MODE_PRIVATE);
    
        
	    //AdMob
	    
        extras = new Bundle();
		SharedPreferences pref = getActivity().getSharedPreferences("ActivityPREF",Activity.MODE_PRIVATE);
		
		// isAccept 0 sets up no new ad; 1 requests ads without extras, 2 adds npa=1.
		if (pref.getInt("isAccept", 0)!=0){ 
			
				extras = new Bundle();
				if (pref.getInt("isAccept", 0)==2) extras.putString("npa", "1"); //NPA
				interstitial = new InterstitialAd(getActivity());
				interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			    AdRequest adRequest = new AdRequest.Builder().
			    		addNetworkExtrasBundle(AdMobAdapter.class, extras).
			    		build();
	            
			    
	            interstitial.loadAd(adRequest);
	            // After an ad is closed the next one is loaded at once, so isLoaded can be true by
	            // the next throttled check.
	            interstitial.setAdListener( new AdListener() {
	            	  @Override public void onAdClosed() 
	            	  { 
	            		  // Load the next interstitial ad
	            		  AdRequest adRequest = new AdRequest.Builder().
	            				  addNetworkExtrasBundle(AdMobAdapter.class, extras).
	            				  build();
	            		  interstitial.loadAd(adRequest);	 
	            		  SharedPreferences prefs = getActivity().getSharedPreferences("ActivityPREF",Activity.MODE_PRIVATE);
	          			  SharedPreferences.Editor editorf = prefs.edit();
        			      editorf.putBoolean("showad", false);
        			      editorf.commit();
	            	  }});  
			
		}
	    
		// Restores the place saved by onPause; on a first run all four are null.
		muni = myPrefs.getString("MUNIT", null);
		codigo = myPrefs.getString("CODIGOT", null);
		municipio = myPrefs.getString("MUNICIPIOT", null);
		munipold = myPrefs.getString("MUNIPOLDT", null);  
		
        locationManager = (LocationManager) this.getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Updates are requested again because onPause removed them and dropped the manager.
        if( locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) )locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, mlocListener);
        mBodyText.setText(municipio); 
        // Refreshes the forecast on every resume, using the restored codigo.
        new populatefields().execute();
        
    }
	
	@Override
    public void onPause() {
        super.onPause();
        
        // Stops the updates begun in onCreateView or onResume; the manager is looked up again in
        // onResume.
        locationManager.removeUpdates(mlocListener);
        locationManager = null;        
        
        SharedPreferences myPrefs = getActivity().getSharedPreferences("perfil", Activity.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
	    
		// Same keys that onResume reads, so the place survives the fragment being paused.
		prefsEditor.putString("MUNIT", muni);
		prefsEditor.putString("MUNIPOLDT", munipold);
		prefsEditor.putString("MUNICIPIOT", municipio);
		prefsEditor.putString("CODIGOT", codigo);
		
		prefsEditor.commit();
    }
	
	/**
	 * Only records the latest coordinates; gpslocaliz overwrites lat and lng from the last known
	 * fix before it uses them.
	 */
	public class MyLocationListener implements LocationListener {
        public void onLocationChanged(Location loc) {
                lat = loc.getLatitude();
                lng = loc.getLongitude();
        }
        public void onProviderDisabled(String provider) {
        }
        public void onProviderEnabled(String provider) {
        }
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
	}
	
	/**
	 * Returns the locality of the first geocoder result for the last known network fix, or null.
	 * locationNotFound becomes 0 only when an address is found; a missing fix, an empty result or
	 * an IOException set it to 1.
	 */
	public String gpslocaliz() {
		
		String localidad=null;
		Address address;
		
		try {
		// The manager is looked up here: onPause clears the field while this task may still run.
		Location location = ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		 
        if (location!=null)
        {
            lat = location.getLatitude();
            lng = location.getLongitude();
            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
            List<Address> addresses = null;
            
            if (geocoder != null) {
                // At most one address is requested.
                addresses = geocoder.getFromLocation(lat, lng, 1);
            }
            // An address with no locality still counts as found: the method returns null with
            // locationNotFound at 0.
            if (addresses != null && addresses.size() > 0) {
                address = addresses.get(0);
                localidad = address.getLocality();
                
                // locationNotFound is reset to 0 only when an address is found, and set to 1
                // when a fix yields no address.
                locationNotFound=0;
            }
            else locationNotFound=1;
        }
        else {
            // locationNotFound 1 makes onPostExecute show the "location not found" toast and
            // skip the forecast refresh.
            locationNotFound=1; 
        }
        } catch (IOException e ) {
            locationNotFound=1;
            }           
            
        return localidad;     
	
	}
	
	/**
	 * Runs gpslocaliz off the main thread, normalises the name into munipold, then resolves it to
	 * codigo on the main thread and refreshes the forecast when that succeeds.
	 */
	class localiza extends AsyncTask<Void, Void, Void> {
		       
		       @Override
		       protected void onPreExecute() {
		    	   // Indeterminate dialog that blocks the screen until onPostExecute dismisses it.
		    	   pd = ProgressDialog.show(getActivity(), "Por favor espera", "Obteniendo localización...", true);
		       }
		       
		       @Override
		       protected Void doInBackground(Void... unused) {
		    	   
		    	   
		    	   	// If no locality comes back, muni takes the previous muni2, so after an
		    	   	// earlier success the old name is looked up again, and on a first run muni
		    	   	// stays null and no lookup is made.
		    	   	muni = gpslocaliz();
		    	   	
				 	if (muni!=null){
				 		
				 		// Prefix length decides the cut: two characters for "L'", "O ", "A ",
				 		// three for the two-letter articles, four for the three-letter ones. For
				 		// example "La Coruña" becomes "Coruña,"; a name without such a prefix is
				 		// kept whole and gets no comma.
				 		if (muni.startsWith("L'") || muni.startsWith("O ") || muni.startsWith("A ") ) { 
				 			trozo = muni.substring(2);
						 	muni2 = trozo;
						 	muni2 = muni2 + ",";
				 		}
				 		else if (muni.startsWith("El ") || muni.startsWith("La ") || muni.startsWith("As ") || muni.startsWith("Es ") || muni.startsWith("Sa ") || muni.startsWith("Os ") ) {
				 			trozo = muni.substring(3);
				 			muni2 = trozo;
				 			muni2 = muni2 + ",";   		
						}
				 		else if (muni.startsWith("Els ") || muni.startsWith("Les ") || muni.startsWith("Las ") || muni.startsWith("Los ") || muni.startsWith("Ses ")) {
				 			trozo = muni.substring(4);
				 			muni2 = trozo;
				 			muni2 = muni2 + ",";    					 		
				 		}	
				 		else muni2 = muni;
				        
				 		 // Example: "Coruña," becomes "CORUÑA,"; the comma stays in the search
				 		 // key.
				 		 munipold = muni2.toUpperCase();     
				 		 // Every apostrophe is doubled, but only when the first one is not at
				 		 // position 0; "D'ARO" becomes "D''ARO".
				 		 if (munipold.indexOf("'")>0) munipold = munipold.replace("'", "''") ;
					}		   
				 	else muni = muni2; 
		     	
		          return(null);
		       }
		       
		       @Override
		       protected void onPostExecute(Void unused) {
		    	
		    	     
		    	   // The lookups run in a fixed order: fetchByName(NAME), then
		    	   // fetchNameContaining("NAME/"), then fetchNameContaining("/NAME"), then
		    	   // fetchNameContaining(NAME). Any exception moves on to the next form. If all four
		    	   // fail, codigo and municipio keep their earlier values and locationNotFound is set.
		    	   if (muni!=null){ 
		    		  
		    		   try{
		    			 
		    			   // The first row's province and municipality codes are joined into
		    			   // codigo, and its NOMBRE is shown and kept in municipio.
		    			   Cursor note = myDbHelper.fetchByName(munipold);
		    			
		    			   getActivity().startManagingCursor(note); 
		    		
		    			   codigo = note.getString(
		    		                note.getColumnIndexOrThrow("CPRO")) + note.getString(
		    		                		note.getColumnIndexOrThrow("CMUN"));
		    			   mBodyText.setText(note.getString(
		    			    		  note.getColumnIndexOrThrow("NOMBRE")));
	    			   municipio = note.getString(
	    			    		  note.getColumnIndexOrThrow("NOMBRE"));
		    		   }catch(Exception e) {
		    			   // Second form: the name followed by "/", e.g. "CORUÑA,/".
		    			   String municipio2 = munipold + "/"; 
		    			   try{
		    	    			  Cursor note = myDbHelper.fetchNameContaining(municipio2);
		    	    			
		    	    			  getActivity().startManagingCursor(note); 
		    	    		
		    	    			  codigo = note.getString(
		    	    		                note.getColumnIndexOrThrow("CPRO")) + note.getString(
		    	    		                		note.getColumnIndexOrThrow("CMUN"));
		    	    			  mBodyText.setText(note.getString(
		    	    			    		  note.getColumnIndexOrThrow("NOMBRE")));
		    		    			   municipio = note.getString(
			    		    			    		  note.getColumnIndexOrThrow("NOMBRE"));
		    			   }catch(Exception ex) {
			    			   // Third form: "/" followed by the name, e.g. "/CORUÑA,".
			    			   String municipio3 = "/" + munipold; 
			    			   try{
			    	    			  Cursor note = myDbHelper.fetchNameContaining(municipio3);
			    	    			
			    	    			  getActivity().startManagingCursor(note); 
			    	    			
			    	    			  codigo = note.getString(
			    	    		                note.getColumnIndexOrThrow("CPRO")) + note.getString(
			    	    		                		note.getColumnIndexOrThrow("CMUN"));
			    	    			  mBodyText.setText(note.getString(
			    	    			    		  note.getColumnIndexOrThrow("NOMBRE")));
			    		    			   municipio = note.getString(
				    		    			    		  note.getColumnIndexOrThrow("NOMBRE"));
			    			   }catch(Exception exc) {
			    				   try{
			    					   
			    					   	// Last form: the name alone anywhere in the stored name.
			    					   	Cursor note = myDbHelper.fetchNameContaining(munipold);
			    		    			
		    			   				getActivity().startManagingCursor(note); 
		    			   				
		    			   				codigo = note.getString(
		    			   						note.getColumnIndexOrThrow("CPRO")) + note.getString(
		    			   								note.getColumnIndexOrThrow("CMUN"));
		    			   				mBodyText.setText(note.getString(
		    			   						note.getColumnIndexOrThrow("NOMBRE")));
		    		    			   	municipio = note.getString(
		    		    			    				note.getColumnIndexOrThrow("NOMBRE"));
			    					   
			    					   
			    				   }catch(Exception exce) {
			    					   locationNotFound=1;

			    				   }
			    				   
			    			   }
		    		   }
		    		   	     
		    		   
		    	   }
		    	   
		    	   }
		    	   // Ad throttle is the same one-minute check as the province button, applied
		    	   // after each locate attempt.
		    	   pd.dismiss();
		    	   SharedPreferences pref = getActivity().getSharedPreferences("ActivityPREF",Activity.MODE_PRIVATE);
		    	   long firstt = pref.getLong("timead", 0);
	        	   long currentt = System.currentTimeMillis(); 
	        	   long minut = currentt  - firstt;
				   if (minut > 60000 && interstitial != null && interstitial.isLoaded()) {
					   interstitial.show();
					   AdRequest adRequest = new
						    		  AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
					   SharedPreferences.Editor editorf = pref.edit();
					   editorf.putLong("timead", System.currentTimeMillis());
					   editorf.commit();
				       interstitial.loadAd(adRequest);

					 }
		    	   // A failed attempt leaves the shown forecast as it was; only a success reloads
		    	   // it with the new codigo.
		    	   if (locationNotFound==1){
						CharSequence text = "No se ha podido encontrar su ubicación";
				    	Toast toast2 = Toast.makeText(getActivity(), text, Toast.LENGTH_LONG);
				    	toast2.show();
				    }
						else {
							    
						    	new populatefields().execute(); 
						    
						}
		    	   
				
		    	   
		    	   
		       }
		  }
	
	
	
	/**
	 * Fetches the forecast file for codigo, stores both days in "perfil", then fills every view
	 * from "perfil" rather than from the fields.
	 */
	class populatefields extends AsyncTask<Void, Void, Void> {
			       
		      // Taken at the start: the fragment may be detached from its activity before the
		      // task ends.
		      Context context;

		      @Override
		       protected void onPreExecute() {
		    	  // Saved so doInBackground can write preferences without calling getActivity.
		    	  context = getActivity();
		    	 
		    	  // The progress bar is a fragment field, so overlapping runs share it and the
		    	  // first to finish hides it.
		    	  progressBar = (ProgressBar) getView().findViewById(R.id.progressbar);
		    	  progressBar.setVisibility(View.VISIBLE);

		       }
			 
		       @Override
		       protected Void doInBackground(Void... unused) {
		       
		    	   // A null codigo is concatenated as the text "null".
		    	   String webxml = "http://www.aemet.es/xml/municipios/localidad_" + codigo + ".xml";
					
					try{
						// Crear cliente HTTP
						DefaultHttpClient httpClient = new DefaultHttpClient();
						ResponseHandler<String> res = new BasicResponseHandler();
						//Realizamos la petición por POST
						HttpPost postMethod = new HttpPost(webxml);
						// BasicResponseHandler throws for a status of 300 or more, which lands in
						// the catch below and writes the failure markers.
						String response =httpClient.execute(postMethod, res);
							
						SAXParserFactory spf = SAXParserFactory.newInstance();
						spf.setNamespaceAware(true);
						SAXParser sp = spf.newSAXParser();
						XMLReader xr = sp.getXMLReader();
						// No resolver entidades externas del XML recibido
						try {
							xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
							xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (SAXException ignored) {
							// El parser no admite estas opciones
						}
						//Creamos nuestro manejador, encargado del tratamiento
						RssTemperatura handler = new RssTemperatura();
						//Configuramos nuestro manejador
						xr.setContentHandler(handler);
						//por último, procedemos a parsear el archivo XML
						InputSource inputSource = new InputSource();
						// The response is already a String, so the reader supplies the characters
						// and the encoding hint does not change decoding.
						inputSource.setEncoding("UTF-8");
						inputSource.setCharacterStream(new StringReader(response));
						xr.parse(inputSource );
							
						//Obtenemos los datos producidos durante el tratamiento del XML
						misDatos = handler.getDatos(); 
						
						// With a null list the fields keep their previous values, which are then
						// stored again below.
						if (misDatos != null){

							// Needs at least two days; a shorter list throws
							// IndexOutOfBoundsException and the catch replaces every stored value
							// with 101.
							tempmax = misDatos.get(0).getTempMax();
							tempmax2 = misDatos.get(1).getTempMax();
							tempmin = misDatos.get(0).getTempMin();
							tempmin2 = misDatos.get(1).getTempMin();
							tempu = misDatos.get(0).getTempU();
							tempu2 = misDatos.get(1).getTempU();
							tempd = misDatos.get(0).getTempD();
							tempd2 = misDatos.get(1).getTempD();
							tempt = misDatos.get(0).getTempT();
							tempt2 = misDatos.get(1).getTempT();
							tempq = misDatos.get(0).getTempQ();
							tempq2 = misDatos.get(1).getTempQ();
		    
							fecha1 = misDatos.get(0).getFecha();
							fecha2 = misDatos.get(1).getFecha();
							
						}
						// commit writes synchronously, so the values are on disk before
						// onPostExecute reads them.
						SharedPreferences myPrefs2 = context.getSharedPreferences("perfil", Activity.MODE_PRIVATE);
						SharedPreferences.Editor prefsEditor2 = myPrefs2.edit();
					    
						prefsEditor2.putInt("tmx", tempmax);
						prefsEditor2.putInt("tmn", tempmin);
						prefsEditor2.putInt("tmu", tempu);
						prefsEditor2.putInt("tmd", tempd);
						prefsEditor2.putInt("tmt", tempt);
						prefsEditor2.putInt("tmq", tempq);
						prefsEditor2.putString("fechaa", fecha1);
						prefsEditor2.putInt("tmx2", tempmax2);
						prefsEditor2.putInt("tmn2", tempmin2);
						prefsEditor2.putInt("tmu2", tempu2);
						prefsEditor2.putInt("tmd2", tempd2);
						prefsEditor2.putInt("tmt2", tempt2);
						prefsEditor2.putInt("tmq2", tempq2);
						prefsEditor2.putString("fechab", fecha2);
						prefsEditor2.commit();
							
					}catch (Exception e){

						    // 101 is the marker for a missing value and "N/A" for a missing date;
						    // onPostExecute shows "N/A" for both.
						    SharedPreferences myPrefs2 = context.getSharedPreferences("perfil", Activity.MODE_PRIVATE);
						    SharedPreferences.Editor prefsEditor2 = myPrefs2.edit();
						    prefsEditor2.putInt("tmx", 101);
						    prefsEditor2.putInt("tmn", 101);
						    prefsEditor2.putInt("tmu", 101);
						    prefsEditor2.putInt("tmd", 101);
						    prefsEditor2.putInt("tmt", 101);
						    prefsEditor2.putInt("tmq", 101);
						    prefsEditor2.putInt("tmx2", 101);
						    prefsEditor2.putInt("tmn2", 101);
						    prefsEditor2.putInt("tmu2", 101);
						    prefsEditor2.putInt("tmd2", 101);
						    prefsEditor2.putInt("tmt2", 101);
						    prefsEditor2.putInt("tmq2", 101);
						    prefsEditor2.putString("fechaa", "N/A");
						    prefsEditor2.putString("fechab", "N/A");
						    prefsEditor2.commit();	
					}
		    	   
		          return(null);
		       }
		
		       @Override
		       protected void onPostExecute(Void unused) {
		    	    
		    	   
		    	   // Keys that were never written read as 101 or "N/A", so a first run with no
		    	   // data shows every field as N/A.
		    	   SharedPreferences myPrefs2 = context.getSharedPreferences("perfil", Activity.MODE_PRIVATE);
		    	   
		    	   // Example: stored 23 shows "Max 23º"; stored 101 shows "Max N/A". A real
		    	   // reading of 101 would show as N/A as well.
		    	   int temp = myPrefs2.getInt("tmx", 101);
		    	   if (temp!=101) textmax.setText("Max " + Integer.toString(temp) + "º");
		    	   else textmax.setText("Max N/A");
		    	    
		    	   temp = myPrefs2.getInt("tmn", 101);
		    	   if (temp!=101) textmin.setText("Min " + Integer.toString(temp) + "º");
		    	   else textmin.setText("Min N/A");
		    	   
		    	   temp = myPrefs2.getInt("tmu", 101);
		    	   if (temp!=101) text1.setText(Integer.toString(temp) + "º");
		    	   else text1.setText("N/A");

		    	   temp = myPrefs2.getInt("tmd", 101);
		    	   if (temp!=101) text2.setText(Integer.toString(temp) + "º");
		    	   else text2.setText("N/A");
		    	   
		    	   temp = myPrefs2.getInt("tmt", 101);
		    	   if (temp!=101) text3.setText(Integer.toString(temp) + "º");
		    	   else text3.setText("N/A");
		    	   
		    	   temp = myPrefs2.getInt("tmq", 101);
		    	   if (temp!=101) text4.setText(Integer.toString(temp) + "º");
		    	   else text4.setText("N/A");
		    	   
		    	   temp = myPrefs2.getInt("tmx2", 101);
		    	   if (temp!=101) textmax2.setText("Max " + Integer.toString(temp) + "º");
		    	   else textmax2.setText("Max N/A");
		    	    
		    	   temp = myPrefs2.getInt("tmn2", 101);
		    	   if (temp!=101) textmin2.setText("Min " + Integer.toString(temp) + "º");
		    	   else textmin2.setText("Min N/A");
		    	   
		    	   temp = myPrefs2.getInt("tmu2", 101);
		    	   if (temp!=101) text12.setText(Integer.toString(temp) + "º");
		    	   else text12.setText("N/A");

		    	   temp = myPrefs2.getInt("tmd2", 101);
		    	   if (temp!=101) text22.setText(Integer.toString(temp) + "º");
		    	   else text22.setText("N/A");
		    	   
		    	   temp = myPrefs2.getInt("tmt2", 101);
		    	   if (temp!=101) text32.setText(Integer.toString(temp) + "º");
		    	   else text32.setText("N/A");
		    	   
		    	   temp = myPrefs2.getInt("tmq2", 101);
		    	   if (temp!=101) text42.setText(Integer.toString(temp) + "º");
		    	   else text42.setText("N/A");
		    	   
		    	   // Day one date; "N/A" gives "PRONÓSTICO N/A".
		    	   String fecha = myPrefs2.getString("fechaa", "N/A");
		    	   
		    	   if (fecha.equals("N/A")) fechauno.setText("PRONÓSTICO " + fecha);
		    	   else{
		    		   
		    		  // A date with three "-"-separated parts is reversed, e.g. "2013-05-07"
		    		  // becomes "07-05-2013". Any other shape is shown as it is.
		    		  String[] tokens = fecha.split("\\-");
		    		  
		    		   fechauno.setText("PRONÓSTICO " + tokens.length);
		    		   
		    		   if (tokens.length==3) fechauno.setText("PRONÓSTICO " + tokens[2] + "-" + tokens[1] + "-" + tokens[0]); //día-mes-año (formato europeo)
		    		   else fechauno.setText("PRONÓSTICO " + fecha);
		    		 
		    		  
		    	   }
		    	   
		    	   // Day two date, reversed the same way as day one.
		    	   fecha = myPrefs2.getString("fechab", "N/A");
		    	   
		    	   if (fecha.equals("N/A")) fechados.setText("PRONÓSTICO " + fecha);
		    	   else{
		    		   
		    		   String[] tokens2 = fecha.split("\\-");
		    		  
		    		   if (tokens2.length==3) fechados.setText("PRONÓSTICO " + tokens2[2] + "-" + tokens2[1] + "-" + tokens2[0]); //día-mes-año (formato europeo)
		    		   else fechados.setText("PRONÓSTICO " + fecha);
		    	   }
		    	   
		    	   
		    	   // Hidden only here, so a run that throws before this point leaves the bar
		    	   // visible.
		    	   progressBar.setVisibility(View.GONE);
		    	   
		    	 
		    	   
		       }
		  }
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    
        // Adds the privacy and refresh items handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menutemp, menu);
        
    } 
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    	
    case R.id.privacy:
    	
    	// Country comes from the SIM and is upper-cased before the list check.
    	TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
	    String countryCode = tm.getSimCountryIso();
	    	    
        // Replaces the extras bundle that later ad requests reuse, so they carry no npa flag until
        // onResume rebuilds it.
        extras = new Bundle();
	    SharedPreferences pref = getActivity().getSharedPreferences("ActivityPREF",Activity.MODE_PRIVATE);
	    SharedPreferences.Editor editorff = pref.edit();

	    List<String> valid = Arrays.asList(	"AT", "BE", "HR", "BG", "CY",
    			"CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
    			"IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", 
    			"SK", "SI", "ES", "SE", "GB", "NO", "IS");
	    // For a listed country the consent screen is opened with comingFrom "menu" and isAccept is
	    // left unchanged.
	    if (valid.contains(countryCode.toUpperCase())) {
	    	
		    Intent ic = new Intent(getActivity(), GdprActivity.class);
	    	ic.putExtra("comingFrom", "menu");
	    	startActivity(ic);
		    break;
	    
	    }
	    else {
	    	
	    	// Outside the list, consent is recorded as 1, so the next onResume requests ads
	    	// without the npa flag, and the privacy policy opens in a browser.
	    	editorff.putInt("isAccept", 1);
			editorff.commit();
	    	String url = "http://www.weather-app.example/es/politica-privacidad";
	        Intent i = new Intent(Intent.ACTION_VIEW);
	        i.setData(Uri.parse(url));
			startActivity(i);
			break;
	    	
	    }

	    case R.id.actu:
	    		    	
	    	// Manual refresh with the current codigo; it does not locate again.
	    	new populatefields().execute();
	    	
	    break;       
        default:
        // Items not handled here go to the superclass, which decides the return value.
        return super.onOptionsItemSelected(item);
    }
    return true;
    } 
	
	
}
