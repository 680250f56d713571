/*
 * Hosts the game's native engine: the static initializer loads the fmod and ror2 libraries, and
 * lifecycle callbacks pass create, pause, resume, stop and destroy to it, with pause and resume
 * queued on the GL thread. On creation it goes fullscreen, sets up FMOD, offerwall and billing,
 * then shows either an expansion-file download screen or the layout holding the GL view; gameMode
 * records which. Download callbacks update that screen and switch to the game view when the
 * download completes. Billing callbacks hand results to the engine as event and payload strings.
 * Static helpers reach the activity through sInstance, which onCreate sets first.
 */
package com.lanmenix.ror2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Messenger;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.IBillingHandler;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.lanmenix.roadsofrome2.freem.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.fmod.FMOD;

public class GLActivity extends Activity implements IDownloaderClient, IBillingHandler {
	private static final String LOG_TAG = "GLActivity";

	/**
	 * Set in onCreate and cleared in onDestroy. Helpers that check it return early while it is
	 * null. isTablet, OpenRateURL, OpenUrl, isOnline and the preference helpers use it without a
	 * check, so they need a live activity.
	 */
	private static GLActivity sInstance = null;	
	private OfferwallManager offerwallManager = null;

	/**
	 * Event names passed as the first argument of nativeAsyncResult; the engine receives them as
	 * plain strings, so renaming one changes what the native side sees.
	 */
	private static final String ASYNC_RESPONSE_OBJECTLIKE_OK = "objectlike_ok";
	private static final String ASYNC_RESPONSE_OBJECTLIKE_ERROR = "objectlike_error";
	private static final String ASYNC_RESPONSE_SHAREPOST_OK = "sharepost_ok";
	private static final String ASYNC_RESPONSE_SHAREPOST_ERROR = "sharepost_error";
	private static final String ASYNC_RESPONSE_PURCHASE_OK = "purchase_ok";
	private static final String ASYNC_RESPONSE_PURCHASE_ERROR = "purchase_error";
	private static final String ASYNC_RESPONSE_PURCHASE_UNAVAILABLE = "purchase_unavailable";
	private static final String ASYNC_RESPONSE_PURCHASE_RESTORED = "purchase_restored";
	private static final String ASYNC_RESPONSE_PURCHASE_HISTORY_RESTORED = "purchase_history_restored";
	private static final String ASYNC_RESPONSE_PURCHASE_HISTORY_ERROR = "purchase_history_error";

	static {
		// Both libraries are loaded when the class initialises, so they are present before any
		// native method below is called, including the ones in onCreate.
		System.loadLibrary("fmod");	
		System.loadLibrary("ror2");
	}
	
	public static native void nativeInit(String aProfilePath, String aLanguage);
	public static native void initFMOD();
	public static native void releaseFMOD();
	public static native void nativeRecreate();	
	
	private static native void nativeStop();
	public static native void nativePause();
	public static native void nativeResume();
	
	private static native void nativeSetupAssets(AssetManager aAssets, String aPath);
	public static native void nativeResize(int aWidth, int aHeight);
	public static native void nativeRender();
		
	public static native void nativeTouch(int aMotion, int aCount,
			int[] aFingerIds, int[] aX, int[] aY);
	public static native void nativeScaleBegin(float aScale, float aGlX, float aGlY);
	public static native void nativeScale(float aScale, float aGlX, float aGlY);
	public static native void nativeScaleEnd();
	
	public static native void nativeOnInterstitialClosed();
	public static native void nativeOnVideoOpened();
	public static native void nativeOnVideoClosed(boolean aOk);
	public static native void nativeOnReceiveReward(int aAmount, int aType);
	
	/**
	 * Delivers an event and payload pair to the engine. The billing callbacks queue it on the GL
	 * thread, while restorePurchases calls it directly on its caller's thread.
	 */
	private static native void nativeAsyncResult(String aEvent, String aPayload);
	private static native boolean nativeValidateResource(String aPackage);
	
	private static native void nativeKeyEvent(int aEvent, int aUnichar);
	
	/**
	 * Set by loadDataPath and handed to nativeSetupAssets and MediaLink in initializeGameUI;
	 * PROFILE_PATH is set there to the app's private files directory.
	 */
	public static String DATA_PATH = "";
	public static String PROFILE_PATH = "";
	
	private GLSurface glSurface = null;
	private AssetManager assetManager;
	/**
	 * 0 until a screen is chosen, 1 once the download screen is shown, 2 once the game screen is
	 * set up; each initializer checks its own value so it runs once.
	 */
	private int gameMode = 0;
	/**
	 * True while a download started through initializeDownloadUI is running; it turns
	 * checkResourceDownload into a no-op and is cleared on completion or failure so Retry can call
	 * it again.
	 */
	private boolean isDownloadingResources = false;
	
	/**
	 * Records the last visibility requested through showKeyboard, written once that request has
	 * run on the UI thread, not the keyboard's real state.
	 */
	private static boolean isKeyBoardActive = false;
		
	/**
	 * Guards verifyDownload; reset when a download completes so the data path is checked again.
	 */
	boolean alreadyVerified = false;
	
	private int debugCounter = 0;
	
	// image resource downloader
	private ProgressBar mPB;
	private TextView mStatusText;
	private TextView mProgressText;
	private Button mRetryButton;
	private IStub mDownloaderClientStub;
	private IDownloaderService mRemoteService;
	
	/**
	 * Set by the first back press and cleared 2000 ms later through uiHandler; a second press
	 * inside that window finishes the activity.
	 */
	private boolean doubleBackToExitPressedOnce = false;
	/**
	 * Set by that second back press; onStop then kills the process 1800 ms after stopping.
	 */
	private boolean forceQuit = false;
	private Handler uiHandler;
	
	//BILLING
	private BillingProcessor billingProc = null;

    private boolean permissionGranted;

    @Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Installed before super.onCreate so classes kept in secondary dex files can load on
		// platforms without built-in multidex support.
		MultiDex.install(this);
		super.onCreate(savedInstanceState);
		checkPermissions();

		Log.i(LOG_TAG, "onCreate(...)");

		// Assigned before FMOD.init and the offerwall setup, which both go through getInstance().
		sInstance = this;

		mMediaLink = MediaLink.getInstance();		
		mMediaLink.setContext(this);

		// The saved state goes to MediaLink, so it is restored once mMediaLink is assigned: in a
		// new process no earlier activity has assigned it.
		if (savedInstanceState != null)
			restoreState(savedInstanceState);

		// FMOD's Java side gets this context before initFMOD starts the native side; onDestroy
		// releases them in the reverse order.
		FMOD.init(GLActivity.getInstance());
		initFMOD();

		// The field belongs to this instance, so every new activity creates and initialises its
		// own manager.
		if (offerwallManager == null) {
			offerwallManager = new OfferwallManager();

			getInstance().getOfferwallManager().init();
		}

		// Created on the main thread in onCreate, so posted work runs there; used by the
		// back-press timer and restoreUI.
		uiHandler = new Handler();

		// Hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// On API 30 and later the window draws behind the system bars instead of using the older
		// fullscreen flag. Both branches, like requestWindowFeature above, run before
		// checkResourceDownload sets any content.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			getWindow().setDecorFitsSystemWindows(false);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// Hide status bar
		hideSystemUi();

		// Billing exists before a screen is chosen; checkResourceDownload then shows either the
		// download screen or the game view.
		createBillingProcessor();
		checkResourceDownload();
	}

    // Check if resources are available and if not, start the resource downloader if needed.
	private void checkResourceDownload() {
        // Returns while a download is running, so onResume and Retry don't start a second one.
        if(isDownloadingResources) {
			return;
		}

		// check resources here 
		if( !loadDataPath() ) {
			// Build an intent that we will use to start the requested application
            try {

                // The downloader service gets a PendingIntent that reopens this activity with the
                // action and categories of the intent that started it. CLEAR_TOP removes any
                // activities above an existing instance.
                Intent notifierIntent = getIntent();
                Intent launchIntent = new Intent(this, getClass());
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchIntent.setAction(notifierIntent.getAction());

                if (notifierIntent.getCategories() != null) {
                    for (String category : notifierIntent.getCategories()) {
                        launchIntent.addCategory(category);
                    }
                }

                // Build PendingIntent used to open this activity.
                int flags;
                // From API 31 a PendingIntent must declare its mutability, so IMMUTABLE is added
                // there; UPDATE_CURRENT replaces the extras of a matching intent that already
                // exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                     flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                } else {
                    flags = PendingIntent.FLAG_UPDATE_CURRENT;
                }

                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, flags);

                // NO_DOWNLOAD_REQUIRED means the service was not started; any other result shows
                // the progress screen. When no download is needed, this branch sets up neither
                // screen.
                int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, ResDownloaderService.class);

                if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                    initializeDownloadUI();

                    Log.w(LOG_TAG, "initializing resource download...");
                } else {
                    Log.w(LOG_TAG, "no resource download is required...");
                }

            } catch (PackageManager.NameNotFoundException e) {
                // The failure is only logged, and no screen is set up.
                Log.e(LOG_TAG, "Cannot find own package!");
                e.printStackTrace();
            }
        } else {
			initializeGameUI();        	
		}
	}

    /**
     * Hides the status and navigation bars. It is called on creation, on every focus change, when
     * the keyboard is hidden and after ads, so the bars are hidden again whenever another window
     * may have shown them.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController windowInsetsController = getWindow().getDecorView().getWindowInsetsController();
            if(windowInsetsController != null) {
                // A swipe shows the bars briefly without undoing the hide.
                windowInsetsController.hide(WindowInsets.Type.systemBars());
                windowInsetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            // Hide status bar and allow the action or state changes to take place immediately
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		Log.i(LOG_TAG, "onWindowFocusChanged. hasFocus=" + hasFocus);
		super.onWindowFocusChanged(hasFocus);

		// Runs on gaining and on losing focus alike.
		hideSystemUi();
	}
	
	/**
	 * Called when the download completes; switches to the game view once the data path loads, at
	 * most once until alreadyVerified is reset.
	 */
	private void verifyDownload() {
		if( alreadyVerified ) {
			return;
		}
		
		if( loadDataPath() ) {
			alreadyVerified = true;
			
			initializeGameUI();
		}
	}
	
	/**
	 * Points DATA_PATH at the asset URL prefix and returns true, so every caller that branches on
	 * it takes the game-view branch.
	 */
	private boolean loadDataPath() {
		DATA_PATH = "file:///android_asset/";
		
		return true;
	}

    /**
     * Builds the expansion file path: external storage root, the downloader's expansion folder,
     * this package name, then the file name the downloader helper derives from the main or patch
     * flag and the version code.
     */
    private String getDataFileName(boolean isMain, int aVersionCode) {
        Context appContext = getApplicationContext();
        String basePath = Environment.getExternalStorageDirectory().toString()
                + com.google.android.vending.expansion.downloader.Constants.EXP_PATH
                + appContext.getPackageName();
		return basePath + File.separator + Helpers.getExpansionAPKFileName(appContext, isMain, aVersionCode);
	}
	
	@Override
	protected void onPause() {
		Log.i(LOG_TAG, ">>> onPause");
		
		// The surface pauses first. nativePause is handed to queueEvent so it runs on the GL
		// thread, where the engine's other render calls run.
		if (glSurface != null) {
			glSurface.onPause();
			glSurface.queueEvent(new Runnable() {
                @Override
                public void run() {
                    Log.i(LOG_TAG, "pausing OpenGL Renderer");
                    nativePause();
                }
            });
		}
		
		getInstance().getOfferwallManager().onActivityPaused(getInstance());
		
		// Hiding the keyboard here also sets isKeyBoardActive to false once the posted request
		// runs.
		showKeyboard(false);

		super.onPause();
	}

	@Override
	protected void onResume() {
        Log.i(LOG_TAG, ">>> onResume");

        // Runs on every resume. After the first pass it returns at once while a download is
        // running; once gameMode is 2, initializeGameUI returns at once.
        checkResourceDownload();

		if (glSurface != null)
        {
			glSurface.onResume();
		    glSurface.queueEvent(new Runnable() {
				@Override
				public void run() {
					Log.i(LOG_TAG, "resuming OpenGL Renderer");
					nativeResume();
				}
			});
		}
		
		getInstance().getOfferwallManager().onActivityResumed(getInstance());
		
		if( billingProc != null ) {
			billingProc.resume();
		}

		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		mMediaLink.start();
		
		// The stub exists only after initializeDownloadUI ran in onCreate. Connecting it here and
		// disconnecting in onStop limits download callbacks to the time the activity is started.
		if( mDownloaderClientStub != null ) {
			mDownloaderClientStub.connect(this);
		}
	}
	
	@Override
	protected void onStop() {
		// Unlike pause and resume, nativeStop runs directly on the UI thread rather than through
		// the GL queue.
		nativeStop();
		
		if( mDownloaderClientStub != null ) {
			mDownloaderClientStub.disconnect(this);
		}
		
		mMediaLink.stop();
		
		super.onStop();
		
		// After a double back press the process is killed 1800 ms after stopping, so the next
		// launch starts in a fresh process with fresh native state.
		if (forceQuit) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Process.killProcess(Process.myPid());
				}
			}, 1800);
		}
	}
	
	@Override
	protected void onDestroy() {
		Log.i(LOG_TAG,"onDestroy(...)");
		
		if (billingProc != null) {
			billingProc.destroy();
		}
		
		// Cleared before the native release, so static helpers that check the instance return
		// early from here on.
		sInstance = null;

		// Native FMOD state is released before FMOD.close, the reverse of the order in onCreate.
		releaseFMOD();
		FMOD.close();

		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {	
		super.onSaveInstanceState(outState);
		Log.i(LOG_TAG,"onSaveInstanceState()");
		
		// Only MediaLink's state is saved. On recreation restoreState runs twice, once from
		// onCreate and again from onRestoreInstanceState.
		mMediaLink.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle state) {
		super.onRestoreInstanceState(state);
		
		restoreState(state);
	}
	
	protected void restoreState(final Bundle state) {
		Log.i(LOG_TAG,"restoreState()");
		
		mMediaLink.restoreState(state);
	}

    /**
     * Sets up the game screen: registers the AssetManager and data path with the engine, records
     * the profile directory, then inflates the layout with the GL view.
     */
    private void initializeGameUI() {
		if (gameMode == 2)
			return;
		
		gameMode = 2;
		assetManager = getAssets();
		nativeSetupAssets(assetManager, DATA_PATH);
		
		
		PROFILE_PATH = getFilesDir().getAbsolutePath();
        final String myDataFilesDir = String.format("DataFilesDir = %s\n", PROFILE_PATH);
		Log.w(LOG_TAG, myDataFilesDir);
		
		// PROFILE_PATH and the native asset setup above still run when this returns early.
		if (glSurface != null) {
			Log.w(LOG_TAG, ">>>called initializeGameUI() after destroy");
			return;
		}
		
		mMediaLink.setResourceFile(DATA_PATH);		
		
		// Replaces the download screen if one was shown. glSurface stays null until here, so the
		// pause and resume forwarding, queueOnGLThread and the billing callbacks do nothing before
		// then.
		setContentView(R.layout.main);
		glSurface = findViewById(R.id.glView);
	}
	
	////////////////////////////////////////////////////////////////
	// Helpers
	////////////////////////////////////////////////////////////////
	
	public static GLActivity getInstance() {
        return sInstance;
    }
	
	public OfferwallManager getOfferwallManager() {
	    return offerwallManager;
    }
	
	@Override
	public void onBackPressed() {
		// The first press shows a toast and opens a 2000 ms window; a press inside it sets
		// forceQuit and finishes. super.onBackPressed is not called, so finish is the only way
		// back closes the activity.
		if( doubleBackToExitPressedOnce ) {
			forceQuit = true;
			finish();
		}
		
		doubleBackToExitPressedOnce = true;
		Toast.makeText(this, getString(R.string.click_quit), Toast.LENGTH_SHORT).show();
		uiHandler.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		        doubleBackToExitPressedOnce = false;                       
		    }
		}, 2000);
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back goes to the framework so it reaches onBackPressed. Every other key goes to the
		// engine with its Unicode character (0 for keys without one), and false reports the key as
		// unhandled.
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			return super.onKeyDown(keyCode, event);
		}

		nativeKeyEvent(keyCode, event.getUnicodeChar());
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	////////////////////////////////////////////////////////////////
	// BILLING
	
	private void createBillingProcessor() {		
		// A second call keeps the existing processor; the handler receives the IBillingHandler
		// callbacks below.
		if( billingProc != null ) {
			return;
		}
        billingProc = new BillingProcessor(this);
		billingProc.setBillingHandler(this);
	}
	
	////////////////////////////////////////////////////////////////
	// Keyboard Handling
	////////////////////////////////////////////////////////////////
	
	public static void showKeyboard(final boolean visible) {
        // Callable off the UI thread, since the work is posted with runOnUiThread. It does nothing
        // before the game view exists.
        final GLActivity activity = getInstance();
		if( activity == null || activity.glSurface == null) {
			return;
		}

		activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm == null) {
                    return;
                }
                if (visible) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                } else {
                    // Hiding also hides the system bars again and returns focus to the GL view so
                    // key events reach it.
                    imm.hideSoftInputFromWindow(activity.glSurface.getWindowToken(), 0);
                    activity.hideSystemUi();
                    activity.glSurface.requestFocus();
                }

                // Written only after the request has run, so isKeyboardActive can lag behind a
                // call made just before.
                isKeyBoardActive = visible;
            }
        });
	}
	
	/**
	 * Asks the input method manager directly, unlike isKeyboardActive, which reports only the last
	 * request.
	 */
	public static boolean isKeyboardAcceptingText() {
		GLActivity activity = GLActivity.getInstance();
		
		if( activity == null ) {
			return false;
		}
		
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if( imm != null ) {
			return imm.isAcceptingText();			
		}
		return false;
	}
	
	public static boolean isKeyboardActive() {
		return isKeyBoardActive;
	}
	
	/**
	 * Diagonal in inches from pixel size over pixels-per-inch on each axis. For example, 1200 by
	 * 1920 pixels at 240 dpi gives 5 by 8 inches and a diagonal of about 9.43, above the 7.0
	 * cut-off, so it counts as a tablet.
	 */
	public static boolean isTablet() {
        final GLActivity activity = getInstance();
		DisplayMetrics currMetrics = activity.getResources().getDisplayMetrics();

		float xInches;
		float yInches;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			// On API 30 and later the size comes from the current window bounds, and the dpi from
			// the resources' display metrics.
			final Rect bounds = activity.getWindowManager().getCurrentWindowMetrics().getBounds();
			xInches = bounds.width() / currMetrics.xdpi;
			yInches = bounds.height() / currMetrics.ydpi;
		} else {
			DisplayMetrics realMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(realMetrics);
			xInches = realMetrics.widthPixels / realMetrics.xdpi;
			yInches = realMetrics.heightPixels / realMetrics.ydpi;
		}
		
		double diagInches = Math.sqrt(xInches*xInches + yInches*yInches);
		
		return diagInches >= 7.0;
	}
	
	/**
	 * Posts to uiHandler so a caller on another thread can have the bars hidden on the main
	 * thread.
	 */
	public void restoreUI() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                hideSystemUi();
            }
		});
	}
	
	/**
	 * Drops the runnable without telling the caller when there is no activity or no game view yet.
	 */
	public static void queueOnGLThread(final Runnable runnable) {
        final GLActivity activity = getInstance();

		if (activity == null)
			return;

		if (activity.glSurface != null) {
			activity.glSurface.queueEvent(runnable);
		}
	}

	public static void restoreAfterAd() {
        final GLActivity activity = getInstance();
		if( activity == null ) {
			return;
		}

		// Hides the system bars again and gives focus back to the GL view, so key input reaches
		// the game after the ad's window.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.hideSystemUi();

				if( activity.glSurface != null ) {
					activity.glSurface.requestFocus();
				}
			}
		});
	}
	
	public static void openURL(String aUrl) {
        final GLActivity activity = getInstance();
		if( activity == null ) {
			return;
		}
		
		activity.runOnUiThread(new Runnable() {

            @Override
			public void run() {
				String fullUrl = aUrl;
				if( !aUrl.contains("://") ) {
					fullUrl = "http://" + aUrl;
				}
				
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl));
				activity.startActivity(intent);
			}
		});
	}
	
	public static void OpenRateURL() {
        final GLActivity activity = getInstance();
		final String appPackageName = activity.getPackageName();
		// Tries the store app's market scheme first; if no activity handles it, the catch opens
		// the store's web page instead. NO_HISTORY, NEW_DOCUMENT and MULTIPLE_TASK open it in its
		// own task and keep it off the back stack once left.
		Uri marketUri = Uri.parse("market://details?id=" + appPackageName);
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		try {
			activity.startActivity(marketIntent);

		} catch (ActivityNotFoundException anfe) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
		}		
	}
	
	public static void checkPoint(String name, String aOptions) {
		// An empty options string returns at once.
		if( aOptions.isEmpty() ) {
			return;
		}
		
		String []parts = aOptions.split(" ");
		Map<String, String> map = new HashMap<String, String>();
		
		for( String part : parts ) {
			// A token needs exactly one '='. For example "a=1 b c=2=3" keeps only a mapped to 1.
			// "k=" also splits to one part, because split drops trailing empty strings, so it is
			// skipped too.
			String[] pair = part.split("=");
			if( pair.length != 2 ) {
				continue;
			}
			
			map.put(pair[0], pair[1]);	
		}
	}

	////////////////////////////////////////////////////////////////
	// Media Support
	////////////////////////////////////////////////////////////////
	
	private static MediaLink mMediaLink = null;
	
	////////////////////////////////////////////////////////////////
	// Virtual Goods & Purchases
	////////////////////////////////////////////////////////////////

	public static void purchase(String class_id) {
		// billingProc is created in onCreate, so it is set whenever an instance exists.
		final GLActivity activity = getInstance();
		if (activity == null) {
			return;
		}

        Log.i(LOG_TAG, "Making purchase in GLActivity");

		activity.billingProc.purchaseItem(class_id);
	}
	
	public static void restorePurchases() {
        Log.i(LOG_TAG, "Restoring purchase in GLActivity");

        final GLActivity activity = getInstance();
		if (activity == null) 
			return;
		
		// A false return sends the history error at once on the caller's thread. On success
		// nothing is sent from here.
		if( !activity.billingProc.restorePurchases() ) {
            Log.i(LOG_TAG, "purchase_history: error");
			nativeAsyncResult(ASYNC_RESPONSE_PURCHASE_HISTORY_ERROR, "");
		}
	}

	public static void putBooleanValue(String key, boolean value) {
		// getPreferences uses a private file tied to this activity class. commit writes
		// synchronously and blocks until the value is stored.
		SharedPreferences.Editor ed = getInstance().getPreferences(MODE_PRIVATE).edit();
		ed.putBoolean(key, value);
		ed.commit();
	}
	
	public static boolean getBooleanValue(String key) {
		SharedPreferences val = getInstance().getPreferences(MODE_PRIVATE);
		// Missing keys read as false.
		return val.getBoolean(key, false);
	}

	////////////////////////////////////////////////////////////////
	// IBillingHandler
	////////////////////////////////////////////////////////////////
	
	@Override
	public void onProductPurchased(final String sku) {
		Log.i(LOG_TAG, "onProductPurchased: " + sku);

		// The product id goes as the payload, queued on the GL thread; with no game view the
		// result is dropped.
		if (glSurface != null) {
			this.glSurface.queueEvent(() -> {
				nativeAsyncResult(ASYNC_RESPONSE_PURCHASE_OK, sku);
			});
		}
	}

	@Override
	public void onPurchaseHistoryRestored() {
		Log.i(LOG_TAG, "onPurchaseHistoryRestored");

		if (glSurface != null) {
			this.glSurface.queueEvent(() -> {
				// Sends its own event and payload literals rather than the history constants
				// declared above.
				nativeAsyncResult("purchase_history", "restored");
			});
		}
	}

	@Override
	public void onBillingError(final int errorCode) {
		Log.i(LOG_TAG, "onBillingError: " + errorCode);

		// Codes not listed in the switch return without telling the engine. Code 4 sends the
		// unavailable event with an empty status; the rest send purchase_error with a status name.
		// For example, 3 sends purchase_error with billing_unavailable.
		String errorMessage = "purchase_error";
		String validation_status = "";

		// billing error codes reported by the billing processor
		switch( errorCode ) {
			case -2: validation_status = "billing_invalid_signature"; break;
			case 2: validation_status = "billing_response_error"; break;
			case 3: validation_status = "billing_unavailable"; break;
			case 5: validation_status = "billing_developer_error"; break;
			case 6: validation_status = "billing_other_error"; break;
			case 4: {
				errorMessage = ASYNC_RESPONSE_PURCHASE_UNAVAILABLE;
				validation_status = "";
			}
			break;
			default: return;
		}

		// Copied into finals because the lambda can't capture the reassigned locals.
		if (glSurface != null) {
			final String event = errorMessage;
			final String status = validation_status;
			this.glSurface.queueEvent(() -> {
				nativeAsyncResult(event, status);
			});
		}
	}

	@Override
	public void onBillingInitialized() {
		Log.i(LOG_TAG, "Billing Subsystem Initialized");
	}

	////////////////////////////////////////////////////////////////
	// LVL Activity
	////////////////////////////////////////////////////////////////

	private static final int OBB_VERSION_CODE = 44;
	
	/**
	 * Runs once per activity. It creates the downloader stub before onStart connects it, shows the
	 * download layout and keeps Retry hidden until a failure.
	 */
	private void initializeDownloadUI() {
		if (gameMode == 1)
			return;		
			
		gameMode = 1;
		isDownloadingResources = true;

		mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ResDownloaderService.class);
		setContentView(R.layout.download);
		mPB = findViewById(R.id.progressBar);
		mStatusText = findViewById(R.id.statusText);
		mProgressText = findViewById(R.id.textViewProgress);
		mRetryButton = findViewById(R.id.retryButton);
		mRetryButton.setVisibility(View.INVISIBLE);
		mRetryButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry works because downloadFailed cleared isDownloadingResources;
                // checkResourceDownload then asks the service again with a fresh PendingIntent.
                mRetryButton.setVisibility(View.INVISIBLE);
                setStatusMessage(R.string.download_waiting);
                checkResourceDownload();
            }
        });
	}

	private void downloadFailed(int id) {
		isDownloadingResources = false;
		setStatusMessage(id);
		mRetryButton.setVisibility(View.VISIBLE);
	}
	
	private void setStatusMessage(int id) {
		// Null until the download layout is inflated, so status updates do nothing before then.
		if (mStatusText == null)
			return;
		
		mStatusText.setText(getResources().getString(id));
	}
	
	@Override
	public void onServiceConnected(Messenger aMessenger) {
		// The proxy carries commands to the service. Passing it the stub's messenger tells the
		// service where to send state and progress updates.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(aMessenger);
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	@Override
	public void onDownloadStateChanged(int aState) {
		Log.w(LOG_TAG, "onDownloadStateChanged : "+aState);
		
		// download state codes as reported by the downloader service
		boolean indeterminate;
		// Each code sets a status string. Code 5 completes the download and returns before the
		// bar's mode is set. Codes 8, 9, 13, 14, 16 and 17 go through downloadFailed, which shows
		// Retry. Codes 10 and 12 show the storage message and clear the downloading flag but leave
		// Retry hidden. Codes not listed make the bar indeterminate.
		switch (aState) {
		case 2:
		case 3:
			setStatusMessage(R.string.state_connecting);
			indeterminate = true;
			
			break;
		case 4:
			setStatusMessage(R.string.state_downloading);
			indeterminate = false;
			
			break;
		case 5:
			setStatusMessage(R.string.state_completed);
			mProgressText.setText(R.string.state_download_done);
			mPB.setProgress(mPB.getMax());
			
			// Both flags are cleared so verifyDownload checks the data path again and opens the
			// game view.
			alreadyVerified = false;
			isDownloadingResources = false;
			verifyDownload();
			return;
		case 7:
			indeterminate = false;
			
			break;
		case 8:
		case 9:
			downloadFailed(R.string.state_paused_network_unavailable);
			indeterminate = false;
			
			break;
		case 10:
		case 12:
			setStatusMessage(R.string.state_paused_sdcard_unavailable);
			indeterminate = false;
			isDownloadingResources = false;
			
			break;
		case 13:
			downloadFailed(R.string.download_failed_unlicensed);
			indeterminate = false;
			
			break;
		case 14:
			downloadFailed(R.string.download_failed_fetching_url);
			indeterminate = false;
			
			break;
		case 16:
			downloadFailed(R.string.download_failed_unlicensed);
			indeterminate = false;
			
			break;
		case 17:
			downloadFailed(R.string.state_failed);
			indeterminate = false;
			
			break;
		default:
			indeterminate = true;
		}
		
		mPB.setIndeterminate(indeterminate);
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		// Byte counts are shifted right by 8, a division by 256, so they fit the int progress bar:
		// a 300,000,000-byte total becomes a max of 1,171,875. The percentage uses the unshifted
		// longs, so 150,000,000 bytes done shows 50%.
		mPB.setMax((int) (progress.mOverallTotal >> 8));
		mPB.setProgress((int) (progress.mOverallProgress >> 8));
		mProgressText.setText(Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal) + "% - " + 
				Helpers.getDownloadProgressString (progress.mOverallProgress, progress.mOverallTotal));
	}

    private void checkPermissions() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For request code 1, a grant of the first permission continues startup: the game view
        // when the data path loads, otherwise the download check. A denial, or a cancelled request
        // with empty arrays, does nothing. Other codes go to the framework.
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (loadDataPath()) {
                        initializeGameUI();
                    } else {
                        checkResourceDownload();
                    }

                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

	/**
	 * Unlike openURL, passes the URL as given with no scheme added, and calls startActivity
	 * directly instead of posting to the UI thread.
	 */
	public static void OpenUrl(String url) {
		Intent iLink = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        final GLActivity activity = getInstance();
		activity.startActivity(iLink);
	}

	/**
	 * Returns 1 or 0 instead of a boolean, and 0 when there is no active network. From API 23 it
	 * checks that the active network advertises internet capability; older versions use the
	 * connected-or-connecting state.
	 */
	public static int isOnline(int ipv6) {
        final GLActivity activity = getInstance();

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network currentNetwork = cm.getActiveNetwork();
            if (currentNetwork == null) {
                return 0;
            }
            NetworkCapabilities caps = cm.getNetworkCapabilities(currentNetwork);
            return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ? 1 : 0;
        } else {
            NetworkInfo nInfo = cm.getActiveNetworkInfo();
            return nInfo != null && nInfo.isConnectedOrConnecting() ? 1 : 0;
        }
    }
}
