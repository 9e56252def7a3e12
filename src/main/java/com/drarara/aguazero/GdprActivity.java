/*
 * Shows a consent screen and records the choice as an integer under isAccept in the private
 * ActivityPREF preferences, 1 for yes and 2 for no, then closes. A text view opens the privacy
 * policy page through an ACTION_VIEW intent. The caller must pass a comingFrom extra, which
 * decides whether the back key may dismiss the screen. Only callers that pass menu let the user
 * leave without answering.
 */
package com.drarara.aguazero;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

@SuppressLint("SimpleDateFormat")
public class GdprActivity extends FragmentActivity {

	/**
	 * Holds the comingFrom extra read in onCreate; onKeyDown compares it with menu.
	 */
	String closeornot;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Before Honeycomb the title bar is removed here, because requestWindowFeature only takes
		// effect before setContentView.
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(R.layout.activity_gdpr);

		// The starting intent must carry extras; without a bundle this line throws.
		closeornot=getIntent().getExtras().getString("comingFrom");

		Button sayyes=(Button)findViewById(R.id.yesconsent);
		Button sayno=(Button)findViewById(R.id.noconsent);

		sayno.setPaintFlags(sayno.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		TextView textLink=(TextView)findViewById(R.id.textoUrl);

        textLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String url = "https://policies.google.com/privacy";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });


		sayyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);
                Editor editorff = pref.edit();
                // commit() writes synchronously, so the value is stored before finish() closes the
                // screen.
                editorff.putInt("isAccept", 1);
                editorff.commit();
                finish();
            }
        });

		sayno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences pref = getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);
				Editor editorff = pref.edit();
				editorff.putInt("isAccept", 2);
				editorff.commit();
				finish();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// The back key is consumed by returning true, and nothing else happens, unless comingFrom
		// is menu. In that case the activity finishes without storing anything, so isAccept keeps
		// whatever value it already had.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!closeornot.equals("menu")){
				flag=true;

			}
			else{
				finish();
				flag=false;
			}
		} else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}
	
	

}
