/*
 * Shows the current rain probability for a chosen municipality and can schedule a repeating alarm
 * broadcast for it. The place is found either by reverse-geocoding the last network location and
 * matching it against the local database (localiza, gpslocaliz, DataBaseHelper), or by opening
 * ProvList. populatefields downloads and parses the forecast XML for the municipality code, then
 * stores the probability in the "perfil" preferences, which both onResume and its own
 * onPostExecute read back. The code, name and toggle state are saved in onPause and restored in
 * onResume, which also drives the consent check and loads interstitial ads that are shown at most
 * once per 60 seconds.
 */
package com.drarara.aguazero;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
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
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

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
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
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

public class FragmentRain extends SherlockFragment{

	/**
	 * Request code passed to startActivityForResult for both ProvList and Preferences.
	 */
	private static final int ACTIVITY_CREATE=0;
	
	
	/**
	 * Created and opened in onCreate; queried by localiza.onPostExecute to turn a locality name
	 * into a code and display name.
	 */
	DataBaseHelper myDbHelper; 
	/**
	 * Municipality code made by joining the CPRO and CMUN columns, for example "28" + "079" gives
	 * "28079". It is used in the forecast URL and sent as the CODIGO extra of the alarm intent.
	 */
	private String codigo = null;
	/**
	 * Locality returned by gpslocaliz; persisted as MUNI.
	 */
	private String muni = "";
	/**
	 * muni with a leading article removed and a comma appended, or muni unchanged when it has no
	 * listed article.
	 */
	private String muni2 = null;
	private String trozo = null;
	private TextView mBodyText;
	/**
	 * Display name from the NOMBRE column; it must be non-null before the toggle can arm the
	 * alarm.
	 */
	private String municipio = null;
	/**
	 * Entries parsed by RssHandler; populatefields picks one by the current hour.
	 */
	private List<ParsedExampleDataSet> misDatos;

	private ProgressDialog pd;
	
	int newloc=0;
	/**
	 * Set to 1 by gpslocaliz or by the last failed database lookup; localiza.onPostExecute reads
	 * it to choose between an error toast and a refresh.
	 */
	int locationNotFound=0;
	/**
	 * 1 while an alarm has been armed by the toggle handler, 0 otherwise; restored from TOGGLE in
	 * onResume and read by localiza to decide whether to re-arm.
	 */
	int togglerl=0;
	/**
	 * While 1, the toggle handler skips its "activada/desactivada" toasts, so clicks made by code
	 * stay silent; callers set it back to 0 afterwards.
	 */
	int togresume=0;
	int wat;

	LocationManager locationManager ;
	String provider1;
	String provider2;
	String bestProvider;
	ProgressBar progressBar;
	TextView probabl;

   /**
    * Network extras for every ad request; onResume puts "npa"="1" in it when the stored consent
    * value is 2.
    */
   Bundle extras;
   
    /**
     * Recreated in onResume only when consent is non-zero.
     */
    private InterstitialAd interstitial;
    
	LocationListener mlocListener;

	/**
	 * Last coordinates, written by MyLocationListener and by gpslocaliz.
	 */
	Double lat;
	Double lng;
	/**
	 * Upper-cased database lookup key derived from muni2, with single quotes doubled.
	 */
	private String munipold = null;
	
	
		/**
		 * Copies the bundled database if needed and opens it. An IOException is rethrown as an
		 * Error and an SQLException is rethrown, so the fragment never runs without an open
		 * database.
		 */
		@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Without this, onCreateOptionsMenu is not called for the fragment.
		setHasOptionsMenu(true);

	     
	      myDbHelper = new DataBaseHelper(getActivity());
	     
	     
	     try { 
	 	    myDbHelper.createDataBase(); 
		    } catch (IOException ioe) { 
		    throw new Error("Unable to create database");
		    } 
		    
		    try { 
		    myDbHelper.openDataBase();
		    
		    }catch(SQLException sqle){ 
		    	
	    		throw sqle; 

		    } 

	}
	 
	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		 View view = inflater.inflate(R.layout.fragmentrain, container, false);

		    final ToggleButton toggle = (ToggleButton) view.findViewById(R.id.toggle);

	        Button yourLocationButton = (Button) view.findViewById(R.id.yourlocation);
	        Button selectLocationButton = (Button) view.findViewById(R.id.selectlocation);
	        probabl = (TextView) view.findViewById(R.id.vacio);
	        mBodyText = (TextView) view.findViewById(R.id.texto2);

	        
	        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

	        // Registered with zero minimum time and distance, so every network fix updates
	        // lat/lng. onPause removes it and onResume registers it again.
	        mlocListener = new MyLocationListener();
	        
	        if (locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER)) {
	        locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0, 0, mlocListener);
	        } else {
	            final Toast toastact = Toast.makeText(getActivity(), "Servicio de localización no activado", Toast.LENGTH_SHORT);
  				toastact.show();
	        }
	        
	        
	        yourLocationButton.setOnClickListener(new View.OnClickListener() {


	            public void onClick(View v) {
	            	
	            	 // When network location is off, the dialog only offers the location settings
	            	 // screen and localiza is not started; otherwise localiza runs.
	            	 if (!locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER)) {
	            		    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		                    alertDialog.setTitle("Activar ubicación");
		                    alertDialog.setMessage("Esta aplicación calcula su ubicación mediante el uso de redes inalámbricas. Por favor, pulse Aceptar si desea activar esa funcionalidad.");


		                    alertDialog.setButton("Aceptar", new DialogInterface.OnClickListener() {

		                      public void onClick(DialogInterface dialog, int which) {
		                     
		                      Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
	     		               startActivity(myIntent);
		                      

		                      } });
		                    // Cancel only dismisses the dialog.
		                    alertDialog.setButton2 ("Cancelar", new DialogInterface.OnClickListener(){

		                      public void onClick(DialogInterface dialog, int which) {

		                       
		                      } });

		                    alertDialog.show();   
		                    
		            	
	            	 } else {
	            		 
	            		 new localiza().execute();
	            		 
	            	 }
	        }});
	        
	    
	        selectLocationButton.setOnClickListener(new View.OnClickListener() {

	            public void onClick(View v) {
	            	
	            	 // The interstitial is shown only if more than 60000 ms have passed since
	            	 // "timead". For example, with timead at 1,000,000, a click at 1,050,000 shows
	            	 // nothing, while one at 1,060,001 shows the ad if it is loaded, stores the
	            	 // new time and preloads the next ad. ProvList opens in every case.
	            	 final SharedPreferences pref = getActivity().getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);
	            	 
	            	 long timestamp= pref.getLong("timead",0);
	                 if (System.currentTimeMillis() > timestamp+60000){
	               if (interstitial.isLoaded()) {

	                   interstitial.show();
	                   
	                   AdRequest adRequest = new AdRequest.Builder()
	                     	.addNetworkExtrasBundle(AdMobAdapter.class, extras)
	                   .build();
	                   
	                   SharedPreferences.Editor editorf = pref.edit();
						editorf.putLong("timead", System.currentTimeMillis());
						
						editorf.commit();
	                   
	                   interstitial.loadAd(adRequest);  
	                 } }
	               
	            	
	        		Intent i = new Intent(getActivity(), ProvList.class);
	     
	        		
	        		startActivityForResult(i, ACTIVITY_CREATE);
	        		
	        
	        }});
	        
	        
	        toggle.setOnClickListener(new View.OnClickListener() {




	        	public void onClick(View v) {


	        		// The intent always names the same class with request code 0, so getBroadcast
	        		// returns a PendingIntent matching any earlier one. FLAG_UPDATE_CURRENT
	        		// replaces its CODIGO extra, and am.cancel(pi) removes the alarm set before.
	        		Intent i = new Intent(getActivity(), NotificationService.class);
	        		i.putExtra("CODIGO", codigo);

	        		AlarmManager am=(AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
	        		PendingIntent pi=PendingIntent.getBroadcast(getActivity(), 0,
	        				i, PendingIntent.FLAG_UPDATE_CURRENT);



	        		if (toggle.isChecked()) {

	        			if(municipio !=null){
	        				// Cancelling first keeps a single repeating alarm when the toggle is
	        				// armed again.
	        				am.cancel(pi);



	        				Calendar cal = new GregorianCalendar();
	        				Calendar cal2 = new GregorianCalendar();
	        				cal2.setTimeInMillis(System.currentTimeMillis()); 
	        				
	        				Date fecha = cal2.getTime();
	        				
	        				// Hour of day in the device's default time zone, 0 to 23.
	        				int hor = fecha.getHours();


	        				    cal.setTimeInMillis(System.currentTimeMillis());
	        				
	        				
	        				// The first alarm fires at the next slot boundary (05, 11, 17 or 23
	        				// o'clock), the next day's 05 after 23 o'clock, with minutes, seconds and
	        				// milliseconds zeroed below. For example, a tap at 14:30 schedules
	        				// 17:00:00.000 the same day.
	        				if (hor>=23 || hor<05) {
	        					//hora1
	        					if (hor>=23) cal.add(Calendar.DATE, 1);
	        					cal.set(Calendar.HOUR_OF_DAY, 05);
	        					
	        					
	        				}	    
	        				if (hor>=05 && hor<11) {
	        					//hora2
	        					
	        					cal.set(Calendar.HOUR_OF_DAY, 11);
	        					
	        				}
	        				if (hor>=11 && hor<17) {
	        					//hora3
	        				
	        					cal.set(Calendar.HOUR_OF_DAY, 17);  	
	        				}
	        				if (hor>=17 && hor<23) {
	        					//hora4
	        					
	        					cal.set(Calendar.HOUR_OF_DAY, 23);
	        					
	        				}


	        				cal.set(Calendar.MINUTE, 00);
	        				cal.set(Calendar.SECOND, 00);
	        				cal.set(Calendar.MILLISECOND, 00);

	        		    
	        		    
	        		  // The toast appears only for a user click; onResume and localiza set
	        		  // togresume to 1 before clicking the toggle in code.
	        		  if (togresume==0){
	        		    final Toast toastact = Toast.makeText(getActivity(), "Alarma activada", Toast.LENGTH_SHORT);
	  				    toastact.show();
	  				    togresume=0;
	        		  }
	        				    
	        				    // Arming the alarm also refreshes the displayed probability.
	        				    new populatefields().execute();
	        				    
	        				    togresume=0;
	        				    
	        				    
	      		  // The interval is 1000 * 60 * 60 * 6 = 21,600,000 ms, so after the first slot
	      		  // the alarm keeps landing on 05, 11, 17 and 23 o'clock.
	      		  am.setRepeating(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(),
	      		      1000 * 60 * 60 *6 ,
	      		    pi);
	        			
	        				togglerl=1;
	        				
	        			}else {
	        				// Without a selected municipality there is no code to send, so the
	        				// toggle is forced back off.
	        				Toast toast1 = Toast.makeText(getActivity(), "Por favor, primero selecciona una localización", Toast.LENGTH_LONG);
	        				toast1.show();
	        				toggle.setChecked(false);
	        				
	        				togglerl=0;
	        			}
	        		} else {
	        			// Turning the toggle off cancels the alarm matched by the same
	        			// PendingIntent.
	        			am.cancel(pi);
	        			
	        			  if (togresume==0){
	        			final Toast toastdes = Toast.makeText(getActivity(), "Alarma desactivada", Toast.LENGTH_SHORT);
	  				    toastdes.show();
	  				  togresume=0;
	        			  }
	        			
	        			togglerl=0;
	        		}
	        	 
	        }
	    });  

	    return view;
	 }

	  @Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		  
	    	inflater.inflate(R.menu.menu, menu);

		    }
		    
		    @Override
		      public boolean onOptionsItemSelected(MenuItem item) {
				Intent i;
		        // Handles three items: settings, privacy and manual refresh. Anything else goes to
		        // the superclass.
		        switch (item.getItemId()) {
		      
		                case R.id.config:
		                	i = new Intent(getActivity(), Preferences.class);
							startActivityForResult(i, ACTIVITY_CREATE);
		                	
		                                    
		                    return true;
		                    
		                case R.id.privacy: {
		                	// The privacy item branches on the SIM country. For a code in the list
		                	// it opens GdprActivity with comingFrom "menu". Otherwise it records
		                	// consent as 1 and opens the privacy policy page in a browser.
		                	TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		                	String countryCode = tm.getSimCountryIso();
		                	
		                	extras = new Bundle();
		                	SharedPreferences pref = getActivity().getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);
		                	SharedPreferences.Editor editorff = pref.edit();
		                	
		                	List<String> valid = Arrays.asList("AT","BE","HR","BG","CY","CZ","DK","EE","FI","FR","DE","GR","HU","IE","IT","LV","LT","LU","MT","NL","PL","PT","RO","SK","SI","ES","SE","GB","NO","IS");
		                	
		                	if (valid.contains(countryCode.toUpperCase())) {
		                		Intent ic = new Intent(getActivity(), GdprActivity.class);
		                		ic.putExtra("comingFrom", "menu");
		                		startActivity(ic);
		                		return true;
		                	}
		                	
		                	editorff.putInt("isAccept", 1);
		                	editorff.commit();
		                	
		                	String url = "http://www.rain-app.example/es/politica-privacidad";
		                	i = new Intent(Intent.ACTION_VIEW);
		                	i.setData(Uri.parse(url));
		                	startActivity(i);
		                	return true;
		                }
		               
		                case R.id.actu:
		                	// Manual refresh of the probability for the current codigo.
		                	new populatefields().execute();
		                    return true;
		            
		            }
		        
		        return super.onOptionsItemSelected(item);
		    
		    }
		
		@Override
		public void onResume(){
			  super.onResume();
			
				   
				   // Consent handling. For a SIM country in the list with isAccept still 0,
				   // GdprActivity opens with comingFrom "not" and no ad is built. For any other
				   // country, isAccept is forced to 1. Ads load only when isAccept is non-zero,
				   // and a value of 2 adds npa=1 to the request extras.
				   TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
				   final String countryCode = tm.getSimCountryIso();
				   
				   extras = new Bundle();
				   SharedPreferences pref = getActivity().getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);
				   final SharedPreferences.Editor editorff = pref.edit();
				   
				   List<String> valid = Arrays.asList("AT","BE","HR","BG","CY","CZ","DK","EE","FI","FR","DE","GR","HU","IE","IT","LV","LT","LU","MT","NL","PL","PT","RO","SK","SI","ES","SE","GB","NO","IS");
				   
				   if (valid.contains(countryCode.toUpperCase())) {
					   
					   
					   if (pref.getInt("isAccept", 0)==0){
							 Intent ic = new Intent(getActivity(), GdprActivity.class);
							 
							 ic.putExtra("comingFrom", "not");
							 startActivity(ic);
							 
						   }
					   
				   } else {
					   editorff.putInt("isAccept", 1);
					   editorff.commit();
				   }
				   
				   if (pref.getInt("isAccept", 0)!=0) {
					   
					 

					     extras = new Bundle();
						   if (pref.getInt("isAccept", 0)==2) {
							  
							   extras.putString("npa", "1");
						   }

					   // A new interstitial is built on each resume, so it picks up the latest
					   // consent extras.
					   interstitial = new InterstitialAd(getActivity());
				        // Insert the Ad Unit ID
				        interstitial.setAdUnitId("YOUR_AD_UNIT_ID");

				        // Request for Ads
				        AdRequest adRequest = new AdRequest.Builder()
				          .addNetworkExtrasBundle(AdMobAdapter.class, extras)					     
				          .build();
				       
				        interstitial.loadAd(adRequest);
				        // After an ad is closed, the next one is preloaded at once and "showad" is
				        // cleared in "ActivityPREF".
				        interstitial.setAdListener(new AdListener() {
			    	        public void onAdClosed() {

			    	            AdRequest adRequest = new AdRequest.Builder()
			    	                  .addNetworkExtrasBundle(AdMobAdapter.class, extras)
			    		              
			    	                  .build();
			    	            interstitial.loadAd(adRequest);
			    	            
			    	            SharedPreferences prefs = getActivity().getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);
			  	        	   SharedPreferences.Editor editorf = prefs.edit();
			  	        	   editorf.putBoolean("showad", false);
			  	        	
			  	        	   editorf.commit();
			    	        }
			    	    });
	      }
	     
	       // Restores the place, code and toggle state saved by onPause.
	       final ToggleButton toggle = (ToggleButton) getView().findViewById(R.id.toggle);
	       probabl = (TextView) getView().findViewById(R.id.vacio);

			// Restore preferences
			SharedPreferences myPrefs2 = getActivity().getSharedPreferences("perfil", Context.MODE_PRIVATE);

			muni = myPrefs2.getString("MUNI", null);
			codigo = myPrefs2.getString("CODIGO", null);
			municipio = myPrefs2.getString("MUNICIPIO", null);
			munipold = myPrefs2.getString("MUNIPOLD", null);
			togglerl = myPrefs2.getInt("TOGGLE", 0);



			// If an alarm was saved as on, setChecked(false) followed by performClick flips the
			// toggle back to checked and runs its handler silently, which reschedules the alarm
			// and refreshes the probability. Otherwise only the refresh runs.
			togresume=1;
			
			if (togglerl ==1) {

				toggle.setChecked(false);
				toggle.performClick();
				togresume=0;
				
			}
			
			if (togglerl==0) {
				toggle.setChecked(false);
				togresume=0;
				new populatefields().execute();
				
			}
			// 101 marks "no value": it is the default here and what populatefields stores on any
			// failure, and it is shown as N/A.
			int proba = myPrefs2.getInt("PROB", 101);

			
			if (proba != 101) {
			probabl.setText("Probabilidad actual de lluvia "+ Integer.toString(proba) + "%");}
			else {
				
				probabl.setText("Probabilidad actual de lluvia N/A");
			}

	        
	        // The manager is fetched again because onPause sets the field to null.
	        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
	        if (locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER)) {
	        locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0, 0, mlocListener);}
	        mBodyText.setText(municipio);
	        

		  
		}
		public void update(){

			
		}
		
		
		@Override
		public void onPause(){
			super.onPause();
			

			 locationManager.removeUpdates(mlocListener);
			 locationManager=null;

				final ToggleButton toggle = (ToggleButton) getView().findViewById(R.id.toggle); 
				SharedPreferences myPrefs2 = getActivity().getSharedPreferences("perfil", Context.MODE_PRIVATE);

				SharedPreferences.Editor prefsEditor = myPrefs2.edit();
				prefsEditor.putString("MUNI", muni);
				prefsEditor.putString("MUNIPOLD", munipold);
				prefsEditor.putBoolean("showad", true);
				// TOGGLE is taken from the button's checked state, not from togglerl.
				if (toggle.isChecked()) prefsEditor.putInt("TOGGLE", 1);
				else prefsEditor.putInt("TOGGLE", 0);
				prefsEditor.putString("MUNICIPIO", municipio);
				prefsEditor.putString("CODIGO", codigo);
				prefsEditor.commit();
		}
	/**
	 * Only records coordinates; gpslocaliz does the geocoding from the last known location.
	 */
	public class MyLocationListener implements LocationListener{
	   

		public void onLocationChanged(Location loc)
	    {

	        lat=loc.getLatitude();
	        lng=loc.getLongitude();
	        
	    }
		public void onProviderDisabled(String provider)
	    {
	        
	    }
		public void onProviderEnabled(String provider)
	    {
	    }
		public void onStatusChanged(String provider, int status, Bundle extras)
	    {
	       
	    }
	    

	}
	/**
	 * Runs on localiza's background thread. It reverse-geocodes the last known network location,
	 * asking for at most one address, and returns its locality, or null with locationNotFound set
	 * to 1 when there is no location, no address or an IOException.
	 */
	public String gpslocaliz() {
		
		String localidad = null;
		
       
		try {
			 // The manager is looked up here: onPause clears the field while this task may still run.
			 Location location =  ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		        
			 if(location!=null){
			    	
			    	lat=location.getLatitude();
			    	lng=location.getLongitude();

			    	  Geocoder gcd = new Geocoder(getActivity(), Locale.getDefault());
			            List<Address> addresses = null;
			    	if (gcd != null) {
			            addresses = gcd.getFromLocation(lat,lng, 1); }
					if (addresses != null && addresses.size() > 0) {
						localidad = addresses.get(0).getLocality();
						
						// locationNotFound is cleared only when an address is found, and set when
						// there is none.
						locationNotFound=0;
					} else {
						locationNotFound=1;
					}
			    } else {
					   locationNotFound=1;
				 }

		} catch (IOException e) {
			   locationNotFound=1;
		}
		
		return localidad ;
		
    }
	

	
	/**
	 * Shows a progress bar in onPreExecute, fetches and parses the forecast for codigo in
	 * doInBackground, then stores PROB. onPostExecute reads PROB back from preferences rather than
	 * from a field, then shows it.
	 */
	class populatefields extends AsyncTask<Void, Void ,Void> {

		// Taken at the start: the fragment may be detached from its activity before the task ends.
		Context context;

        protected void onPreExecute () {
        	context = getActivity();
        	probabl = (TextView) getView().findViewById(R.id.vacio);
            probabl.setVisibility(View.GONE);
            
        	  progressBar = (ProgressBar) getView().findViewById(R.id.progressbar);
        	  progressBar.setVisibility(View.VISIBLE);
        }
	
	@Override
	protected Void doInBackground(Void... unused) {
		String webxml = "http://www.aemet.es/xml/municipios/localidad_"+codigo+".xml";
		
		int proba = 101;
		
		try {
			
			wat=9;
			DefaultHttpClient hc = new DefaultHttpClient();
			ResponseHandler <String> res = new BasicResponseHandler();
			HttpPost postMethod = new HttpPost(webxml);
			// The response body comes back as a string; BasicResponseHandler throws for error
			// statuses, which ends in the catch below with PROB set to 101.
			String response = hc.execute(postMethod,res);
			SAXParserFactory spf  = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp  = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			try {
				// External entities are switched off where the parser allows it; a parser that
				// rejects these features is used as it is.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException fe) {
				// the parser does not support switching these features
			}
			  /* Create a new ContentHandler and apply it to the XML-Reader*/
			  RssHandler handler = new RssHandler();
			  xr.setContentHandler(handler);
			 
			  /* Parse the downloaded xml-data. */
			  InputSource inputSource = new InputSource();
			    inputSource.setEncoding("UTF-8");
			    inputSource.setCharacterStream(new StringReader(response));

			  xr.parse(inputSource);
			  wat=2;
			  /* Parsing has finished. */

			  /* The handler now provides the parsed data. */
			  misDatos = handler.getDatos();
			  


			  Calendar cal2 = new GregorianCalendar();
			  cal2.setTimeInMillis(System.currentTimeMillis()); 
			  
			  Date fecha = cal2.getTime();
			 
			  int hor = fecha.getHours();
			
			  // The hour picks the list index: 23–04 gives 10, 05–08 gives 11, 09–10 gives 4,
			  // 11–16 gives 5 and 17–22 gives 6. For example, at 14:00 the index is 5. A shorter
			  // list throws IndexOutOfBoundsException, which is caught below.
			  if (misDatos != null) {
			  if (hor>=23 || hor<05) {
				
				  proba =  misDatos.get(10).getProb();
			    }	    
			    if (hor>=05 && hor<9) {
				
					  proba =  misDatos.get(11).getProb();
					  
				   }
			    if (hor>=9 && hor<11) {
					
						  proba =  misDatos.get(4).getProb();
						  }
			    if (hor>=11 && hor<17) {
						
						  proba =  misDatos.get(5).getProb();
						  
					  }
			    if (hor>=17 && hor<23) {
						
						  proba =  misDatos.get(6).getProb();
						  
						}
			  }
		

			
				SharedPreferences myPrefs = context.getSharedPreferences("perfil", Context.MODE_PRIVATE);
				SharedPreferences.Editor prefsEditor = myPrefs.edit();
				
				prefsEditor.putInt("PROB", proba );
				
				prefsEditor.commit();
			
			} catch (Exception e) {
					// Any failure, whether network, parsing or index, stores 101 so the label
					// shows N/A.
					proba = 101;
					SharedPreferences myPrefs = context.getSharedPreferences("perfil", Context.MODE_PRIVATE);
					SharedPreferences.Editor prefsEditor = myPrefs.edit();
					
					prefsEditor.putInt("PROB", proba );
					prefsEditor.commit();
				}	
	 	return null;	
	}
	
	/**
	 * Runs on the UI thread and restores the label hidden in onPreExecute.
	 */
	protected void onPostExecute(Void unused) {  
		progressBar.setVisibility(View.GONE);
    	probabl.setVisibility(View.VISIBLE);
    	int proba = context.getSharedPreferences("perfil", Context.MODE_PRIVATE).getInt("PROB", 101);
    	if (proba != 101) {
		probabl.setText("Probabilidad actual de lluvia "+ Integer.toString(proba) + "%");}
		else {
			
			probabl.setText("Probabilidad actual de lluvia N/A");
		}
        
    }
	}
	
	 /**
	  * Turns the geocoded locality into a database key. Leading articles are removed and a comma
	  * appended: "L'", "O " and "A " drop 2 characters, the three-letter forms drop 3, and the
	  * four-letter forms drop 4. For example, "El Puerto" becomes "Puerto," and then the key
	  * "PUERTO,".
	  */
	 class localiza extends AsyncTask<Void, Void ,Void> {

	        protected void onPreExecute () {
	        	
	        	pd = ProgressDialog.show(getActivity(), "Por favor espera", "Obteniendo localización...", true);

	        }
	    @Override
	    protected Void doInBackground(Void... unused) {
	    	muni=gpslocaliz();
	    	if(muni !=null) {
	    	
	        if ((muni.startsWith("L'") || muni.startsWith("O ") || muni.startsWith("A "))) {
	        	
	        	trozo = muni.substring(2);
	            muni2=trozo;
	            muni2= muni2+",";
	            
	        } else if ((muni.startsWith("El ") || muni.startsWith("La ") || muni.startsWith("As ") || muni.startsWith("Es ") || muni.startsWith("Sa ") || muni.startsWith("Os "))) {
	        	
	        	trozo = muni.substring(3);  
	            muni2=trozo;
	            muni2= muni2+",";
	    	} else if ((muni.startsWith("Els ") || muni.startsWith("Les ") || muni.startsWith("Las ") || muni.startsWith("Los ") || muni.startsWith("Ses "))) {
	        	
	        	trozo = muni.substring(4);
	        	
	            muni2=trozo;
	            muni2= muni2+",";
	        } else {
	        	
	        	muni2 = muni;	
	        }
	       
  		  munipold = muni2.toUpperCase();

  		  // The check is > 0, so a quote at position 0 is not doubled. For example, "VALL D'X"
  		  // becomes "VALL D''X".
  		  if (munipold.indexOf("'") > 0) {
  			  
    		    munipold = munipold.replace("'", "''");
    		}
	        

	    	} else {
	    		
	    		// With no locality found, muni takes the earlier muni2, possibly null, so a null
	    		// muni skips all lookups in onPostExecute.
	    		muni=muni2;
	    		  
	        }

	 	return null;	
		}
	 
	    protected void onPostExecute(Void unused) {  
	    	
	    	 try {
	    		    
	            	if(muni !=null) {
	            		
	            	// Lookups run in a fixed order: fetchByName(key), then fetchNameContaining(key + "/"),
	            	// then fetchNameContaining("/" + key), then fetchNameContaining(key). Any
	            	// exception, including reading from a cursor with no row, moves on to the next
	            	// one. If all four fail, codigo and municipio keep their previous values and
	            	// locationNotFound is set.
	            	Cursor note = myDbHelper.fetchByName(munipold);
	     	       getActivity().startManagingCursor(note);
	     	       
	           	// Reading the row throws if the cursor has no current row, which passes control to
	           	// the next lookup.
	           	codigo = (note.getString(note.getColumnIndexOrThrow("CPRO")) + note.getString(note.getColumnIndexOrThrow("CMUN")));
	            
				      mBodyText.setText(note.getString(
					note.getColumnIndexOrThrow("NOMBRE")));
				     municipio = note.getString(note.getColumnIndexOrThrow("NOMBRE"));

	    	}
	        } catch (Exception e) {
	        	
	           String muni3 = munipold + "/";
	        	   try{
	        		   
	        		   Cursor note = myDbHelper.fetchNameContaining(muni3);
		     	       getActivity().startManagingCursor(note);
		     	    
						codigo = (note.getString(note.getColumnIndexOrThrow("CPRO")) + note.getString(note.getColumnIndexOrThrow("CMUN")));
		           
			
					mBodyText.setText(note.getString(
						note.getColumnIndexOrThrow("NOMBRE")));
					municipio = note.getString(note.getColumnIndexOrThrow("NOMBRE"));
				
	        	   }catch (Exception k) {
	        		   
	        		   String muni4 = "/" + munipold;
	        		   try{
		        		   
		        		   Cursor note = myDbHelper.fetchNameContaining(muni4);
			     	       getActivity().startManagingCursor(note);
			     	    
							codigo = (note.getString(note.getColumnIndexOrThrow("CPRO")) + note.getString(note.getColumnIndexOrThrow("CMUN")));
			           
				
						mBodyText.setText(note.getString(
							note.getColumnIndexOrThrow("NOMBRE")));
						municipio = note.getString(note.getColumnIndexOrThrow("NOMBRE"));
					
		        	   }catch (Exception l){
	        	
	        	           try{
	        	       
	        	Cursor note = myDbHelper.fetchNameContaining(munipold);
		       getActivity().startManagingCursor(note);
		       
			codigo = (note.getString(note.getColumnIndexOrThrow("CPRO")) + note.getString(note.getColumnIndexOrThrow("CMUN")));
		      
			mBodyText.setText(note.getString(
				note.getColumnIndexOrThrow("NOMBRE")));
			municipio = note.getString(note.getColumnIndexOrThrow("NOMBRE"));
		           
	           }catch(Exception e5){
	        	   locationNotFound=1;
	           }
	           }
	           
	        	   }
	           }
	        
	        

	        // Dismissed only after every lookup attempt has finished.
	        pd.dismiss();         
	        
	        // Same 60-second ad throttle as the select-location button.
	        SharedPreferences pref = getActivity().getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);
      	 
      	 long timestamp= pref.getLong("timead",0);
           if (System.currentTimeMillis() > timestamp+60000){
         if (interstitial.isLoaded()) {

             interstitial.show();
             Log.e("wat", "wat " + System.currentTimeMillis() + " " + timestamp);
             AdRequest adRequest = new AdRequest.Builder()
           	.addNetworkExtrasBundle(AdMobAdapter.class, extras)
             .build();
             SharedPreferences.Editor editorf = pref.edit();
				editorf.putLong("timead", System.currentTimeMillis());
				
				editorf.commit();
                 
             interstitial.loadAd(adRequest);  
           } }
	        
	        // locationNotFound is 1 when gpslocaliz found no last known location or no address,
	        // the geocoder threw an IOException, or no database lookup matched.
	        if (locationNotFound==1 ) {
	        	  final Toast toast1 = Toast.makeText(getActivity(), "No se ha podido encontrar su ubicación", Toast.LENGTH_LONG);  
				   toast1.show();
	        } else {
	        	// On success, an armed alarm is re-armed through a silent click so it carries the
	        	// new CODIGO; otherwise only the probability is refreshed.
	        	final ToggleButton toggle = (ToggleButton) getView().findViewById(R.id.toggle); 
		        
	        	if (togglerl ==1) {
	        		
	        		togresume=1;
	        		toggle.setChecked(false);
	        		toggle.performClick();
	        		togresume=0;
	        	} else {
	        		
	        		togresume=1;
	        		toggle.setChecked(false);
	        	
	        		new populatefields().execute();
	        		
	        		togresume=0;
	        	}
	        }

    }
	}

}
