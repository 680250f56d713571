/*
 * Hosts the cross-promo screen. The native library loads when the class is first loaded, and
 * onCreate sets the layout and passes this activity to CrossPromoActivity for setup. A click opens
 * CrossPromoActivity. Separately, nativeInit stores a Context that openCrossPromoActivity later
 * uses to launch the same activity, so nativeInit must run first.
 */
package com.caldavo.crosspromo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;

public class GeneralActivity extends Activity implements View.OnClickListener{

    // Used to load the 'NativeLibAndroid' library on application startup.
    static {
        System.loadLibrary("NativeLibAndroid");
    }

    private static GeneralActivity instanse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general);
		instanse = this;
		// permitAll lifts StrictMode's thread checks, so disk or network work on the main thread
		// is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		CrossPromoActivity.initCrossPromo(GeneralActivity.this);
	}

	@Override
	public void onClick(View v) {
		open();
		
	}
	void open(){
	final Intent intent = new Intent(GeneralActivity.this,
		    CrossPromoActivity.class);
	startActivity(intent);	
	// This runs before the new activity is created, because startActivity only queues the launch.
	CrossPromoActivity.nativeGetDestinationPath();
	}

    private static Context sInstance;
    
    public static void nativeInit(Context activity) {
        sInstance = activity;
    }

    public static void openCrossPromoActivity() {
        // Uses whichever Context nativeInit stored most recently.
        final Intent intent = new Intent(sInstance, CrossPromoActivity.class);
        sInstance.startActivity(intent);
    }
}
