/*
 * Shows a landscape cross-promotion screen with a grid of game icons and titles, a row of banners,
 * and the host app's own icon, name and start button, all filled from data supplied by a native
 * library. initCrossPromo stores the host Context and starts the native side, and nativeInputInfo
 * stores two bracketed ID lists and a comma-separated title string. onCreate parses these through
 * Creator.initView into ID lists, placeholder models and button arrays sized to the counts, scales
 * the panels from screen metrics and shows looping loading animations. A Monitor thread then polls
 * native getters for model records, stores each in the slot matching its ID, and posts the slot
 * index to a main-thread Handler that swaps in image files from the app's files directory. Button
 * view ids encode position, so a click maps back through the ID lists to a model's store URL.
 */
package com.caldavo.crosspromo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.util.NativeHelper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Most state is per instance, but the Context, the raw input strings and a few views are static so
 * the static entry points can reach them.
 */
public class CrossPromoActivity extends Activity {
	
	static{
        // The native methods declared below resolve against this library, so it is loaded when the
        // class loads, before any of them can be called.
        System.loadLibrary("NativeLibAndroid");
	}
	
	/**
	 * Set by initCrossPromo and read by onCreate and the static helpers, so initCrossPromo must
	 * run before this screen opens.
	 */
	private static Context mainInstanse;
	/**
	 * Holds "-1" until the advertising id thread stores its result; nativeGetDeviceID falls back
	 * to ANDROID_ID while it does.
	 */
	static String deviceIDGlobal = "-1";
	/**
	 * bannerList and gameList hold bracketed, comma-separated integer IDs such as "[3,7,12]";
	 * titlesList holds comma-separated titles in game order.
	 */
	static String bannerList = "";
	static String gameList = "";
	static String titlesList = "";
	
	/**
	 * One slot per game, in gameListArray order; slots start as ID -1 placeholders and are
	 * replaced by addModels.
	 */
	ArrayList<Model> models;
	
	static ImageView rightGradient;
	AnimationDrawable animation;
	/**
	 * selectedGameImage and AppName are static so the static getAppIco and getAppName can write to
	 * them; initObjects assigns them.
	 */
	static ImageView selectedGameImage;
	static TextView AppName;
	/**
	 * ButtonRow and titleRow run parallel to gameListArray: index i is the same game in each, and
	 * createList gives each button the view id i.
	 */
	ImageButton[] ButtonRow;
	ImageButton[] ButtonRowBanners;
	TextView[] titleRow;
	static TextView noInternetText;
	
	int listRows;
	int rowWidth;
	/**
	 * Pixel sizes computed by the scale methods in tryScaleObjects and applied to the cells in
	 * createList.
	 */
	int row_ico_width;
	int row_ico_hight;
	int row_title_width;
	int row_title_hight;
	int row_banner_width;
	int row_banner_hight;
	int textSize;
	/**
	 * Reset to 0 in onCreate and set by updateAmountObjects; the loops over games and banners are
	 * bounded by these counts.
	 */
	int numGames =0;
	int numBanners =0;
	TableLayout gameTable;
	TableLayout bannerTable;
	/**
	 * Set by setScaleGameIco for large screens of about 4:3 or squarer; createList then spreads
	 * games over three rows.
	 */
	boolean third_line;
	String[] tempTitle;
	/**
	 * IDs in list order; a position in gameListArray is the game index used by models, ButtonRow,
	 * titleRow and the view ids.
	 */
	ArrayList<Integer> gameListArray=new ArrayList<Integer>();
	ArrayList<Integer> bannerListArray=new ArrayList<Integer>();
	
	public int getNumGames() {
		return numGames;
	}

	public void setNumGames(int numGames) {
		this.numGames = numGames;
	}
	public int getNumBanners() {
		return numBanners;
	}
	
	public void setNumBanners(int numBanners) {
		this.numBanners = numBanners;
	}
	
	Button startGame;
	
	TableRow row_1_Ico;
	TableRow row_2_Ico;
	TableRow row_3_Ico;
	TableRow row_1_Title;
	TableRow row_2_Title;
	TableRow row_3_Title;
	TableRow bannerIco;
	
	Handler handler;
	Handler handlerTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
	   	// Without the dialog_mode extra, AppTheme replaces the declared theme; it is applied
	   	// before setContentView so the inflated layout uses it.
	   	boolean fDialogMode = getIntent().hasExtra("dialog_mode");

    	
    	super.onCreate(savedInstanceState);
    	if(fDialogMode==false)
    	{
	    	
	    	super.setTheme(R.style.AppTheme);
    	}
        setContentView(R.layout.crosspromo_activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        
        // permitAll turns off the thread-policy checks, so disk or network access on the main
        // thread raises no StrictMode penalty.
        android.os.StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy); 
       
    	 
        
        // A Handler built without arguments binds to the creating thread's looper, here the main
        // thread, so both handlers touch views on the UI thread even though Monitor sends from its
        // own thread.
        handler = new Handler() {
        	@Override
        	public void handleMessage(Message msg) {
        		int index = msg.what;
        		// msg.what is the game index Monitor posts after addModels has filled that slot.
        		updateModelsImage(index);
       	   }
      };
      
        handlerTitle = new Handler() {
        	@Override
        	public void handleMessage(Message msg) {
        		int index = msg.what;
        		// parseTitles posts these during onCreate, before initObjects creates titleRow;
        		// they are handled only after onCreate returns to the main looper, when the array
        		// exists.
        		titleRow[index].setText(tempTitle[index]);
        	 }
        };
		
        
        // call JNI               
        nativeUpdateInfo();
        
        
        setNumGames(0);
        setNumBanners(0);
        
        // initView parses the lists, builds, scales and fills the views, then starts the polling
        // thread.
        Creator creator = new Creator();
        creator.initView();
               
        
        // SELECTED GAME ICO
    	getAppIco();
        
    	//SELECTED GAME NAME
    	getAppName(CrossPromoActivity.mainInstanse, CrossPromoActivity.getAppPackageName());
	
    }
    
    
    
    /**
     * Must run after updateAmountObjects, because the arrays are sized from the counts; the
     * no-internet text is hidden only when at least one game exists.
     */
    void initObjects ()
    {
       	LinearLayout linearLayout=findViewById(R.id.BannerList);
    	linearLayout.setGravity(Gravity.CENTER);
    	noInternetText=findViewById(R.id.TextView);   	
    	listRows=2;
    	rowWidth=0;
    	third_line=false;
    	
    	startGame=findViewById(R.id.StartGameBtn);  
    	AppName=findViewById(R.id.GameName); 
        gameTable=findViewById(R.id.TableGamesList);
        bannerTable=findViewById(R.id.TableBannerList);       
   	
        selectedGameImage=findViewById(R.id.SelectedGame);
    	
        int amountGames=getNumGames();
        int amountBanners=getAmountBanners();
        ButtonRow= new ImageButton[amountGames];
        ButtonRowBanners = new ImageButton[amountBanners];
        titleRow = new TextView[amountGames];
        
        for(int i=0;i<amountGames;i++){
        	ButtonRow[i]=new ImageButton(this);
        	titleRow[i]= new TextView(this);   	
        }
        for(int i=0;i<amountBanners;i++){
        	ButtonRowBanners[i]=new ImageButton(this);
        }	
        
        if(amountGames>0){
         	noInternetText.setVisibility(View.INVISIBLE); 	
        }	
    }
    
    /**
     * Converts with densityDpi/160: at 480 dpi, 10 dp gives 3 × 10 = 30 px, and PixeltoDP turns 30
     * px back into 10 dp.
     */
    float DPtoPixel(float dp)
    {
    	DisplayMetrics metrics=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	return ((metrics.densityDpi/160f)* dp);
    }
    float PixeltoDP(float px)
    {
    	DisplayMetrics metrics=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	return (px/(metrics.densityDpi/160f));
    }
    boolean isNeedThirdLine(){
        return third_line;
    }
       
    /**
     * The layout must give the panel a fixed pixel width: MATCH_PARENT and WRAP_CONTENT are
     * negative constants and would give a negative factor.
     */
    void setBottomPanelScale(float screen_width, float screen_height, float screen_dpi) {
    		RelativeLayout bottomLayout=findViewById(R.id.BottomPanel);
    		
    		float orig_width;
    		float scale_koef;
    		int object_height;
    		
    		orig_width = bottomLayout.getLayoutParams().width;
    		scale_koef = screen_width / orig_width;
    		bottomLayout.setScaleX(scale_koef);
    		bottomLayout.setScaleY(scale_koef);
     		
    		object_height = bottomLayout.getLayoutParams().height;
    		// Scaling around the pivot grows the panel equally up and down; this is half the added
    		// height. A height of 200 at factor 1.5 becomes 300, so object_move is 50 and Y
    		// becomes pivotY minus 50.
    		float object_move = ((object_height * scale_koef) - object_height) / 2;
    		bottomLayout.setY(bottomLayout.getPivotY() - object_move);	
    }	
    
    /**
     * Unlike the bottom panel, this panel's layout params are resized, so its width becomes
     * orig_width × screen_width / orig_width, the screen width, and its height grows by the same
     * factor.
     */
    void setBannerScale(float screen_width, float screen_height, float screen_dpi) {
		
		RelativeLayout banner_scroll_panel = findViewById(R.id.ScrollBannerParent);
		
    	int num_banners = getNumBanners();
    	// Counting zero banners as one keeps the division below from dividing by zero.
    	if(num_banners==0){ num_banners++;}
		
		float orig_width;
		float scale_koef;
		float new_width;
		int object_height;
		float new_height;
		
		orig_width = banner_scroll_panel.getLayoutParams().width;
		scale_koef = screen_width / orig_width;
		new_width = orig_width * scale_koef;
		
		banner_scroll_panel.getLayoutParams().width = (int) (new_width);
		
		object_height = banner_scroll_panel.getLayoutParams().height;
		new_height = object_height * scale_koef;
				
		banner_scroll_panel.getLayoutParams().height = (int) (new_height);
		banner_scroll_panel.setY(banner_scroll_panel.getPivotY());
		
		// The cast applies to screen_width first, so this is integer division: 1920 px over 3
		// banners gives 640 px each.
		row_banner_width = (int)screen_width / num_banners;
		row_banner_hight = (int) new_height;	
    }
    
	/**
	 * Sizes the game panel and its cells from the aspect ratio and the physical diagonal, taking
	 * 16:9 as the reference, and decides whether a third row is needed.
	 */
	void setScaleGameIco(float screen_width, float screen_height, float screen_dpi) {

		float orig_width;
		double scale_koef;
		double new_width;
		int object_height;
		double height_parent_container;
		double height_by_ico;
		double height_by_title;

		double start_koef = 1.7777778;
		double percent_ico = 0.68;
		double percent_title = 0.32;

		double current_coef = screen_width / screen_height;
		double ico_korrection = Math.abs(start_koef / current_coef);
		// The factor grows as the screen departs from 16:9. At 1920×1080 it is 1 × (1 + 0 + 0.05)
		// = 1.05; at 4:3 it is 1.333 × 1.3 ≈ 1.733; at 2400×1080 it is 0.8 × 1.3 = 1.04.
		ico_korrection = ico_korrection * (1 + Math.abs(1 - (current_coef / start_koef)) + 0.05);

		// screen diagonal in inches
		double diagonal_inches;
		// xdpi is used for both axes: 1920×1080 at 400 dpi gives sqrt(4.8² + 2.7²) ≈ 5.5 inches.
		diagonal_inches = screen_width/screen_dpi;
		diagonal_inches *= diagonal_inches;

		double height_inches_squared = screen_height/screen_dpi;
		height_inches_squared *= height_inches_squared;

		diagonal_inches += height_inches_squared;
		diagonal_inches = Math.sqrt(diagonal_inches);

		long aspect_ratio_x10 = Math.round(10 * current_coef);
		// round(13.333334f) is 13, so 4:3 (13) qualifies and 16:10 (16) does not; the diagonal
		// must also exceed 6 inches. For a 4:3 tablet the factor 1.733 drops to about 1.212.
		if (aspect_ratio_x10 <= Math.round(13.333334f) && diagonal_inches > 6) {
			ico_korrection = ico_korrection / 1.43;
			third_line = true;
		}

		RelativeLayout game_ico_scroll_panel = findViewById(R.id.ScrollParent);
		TableLayout table_view = findViewById(R.id.TableGamesList);
		table_view.setPadding(30, 0, 30, 0);

		orig_width = game_ico_scroll_panel.getLayoutParams().width;
		scale_koef = screen_width / orig_width;
		new_width = orig_width * scale_koef;
		
		game_ico_scroll_panel.getLayoutParams().width = (int) (new_width);

		object_height = game_ico_scroll_panel.getLayoutParams().height;
		// This height covers two rows of icon plus title. Layout height 400, scale 1.5 and factor
		// 1.05 give 630; each row gets 315, split into a 214 px icon (68%) and a 100 px title
		// (32%).
		height_parent_container = object_height * scale_koef * ico_korrection;
		game_ico_scroll_panel.getLayoutParams().height = (int) (height_parent_container);

		height_by_ico = (height_parent_container / 2 * percent_ico);
		height_by_title = (height_parent_container / 2 * percent_title);

		row_ico_hight = (int) (height_by_ico);
		row_ico_width = row_ico_hight;
		
		row_title_width = row_ico_width;
		row_title_hight = (int) (height_by_title);

		// For a third row the panel grows by 45%, and icon width, not height, gains 26 px.
		if (third_line == true) {
			game_ico_scroll_panel.getLayoutParams().height =
					(int) (game_ico_scroll_panel.getLayoutParams().height * 1.45);
			row_ico_width = row_ico_width + 26;
		}
		// Text follows the width scale with a floor of 12: scale 1.5 gives 18 − 4 = 14, while
		// scale 1 gives 8, which is raised to 12.
		textSize = (int) (12f * scale_koef) - 4;
		if (textSize < 12) textSize = 12;
	}
    
    /**
     * setScaleGameIco must run before createList, because it sets third_line and the cell sizes
     * that createList reads; only it uses xdpi.
     */
    void tryScaleObjects() {
  		DisplayMetrics metrics = new DisplayMetrics();
         getWindowManager().getDefaultDisplay().getMetrics(metrics);
         int screen_width= metrics.widthPixels;
         int screen_height=  metrics.heightPixels;

         float xdpi = metrics.xdpi;

         setBottomPanelScale(screen_width, screen_height, xdpi);
         setBannerScale(screen_width, screen_height, xdpi);
         setScaleGameIco(screen_width, screen_height, xdpi);
     }
    
    /**
     * Linear search of the first numBanners banner IDs; returns the first matching position or -1.
     */
    int getBannerIndexByID (int ID) {
        int modelID;
        int amount=getNumBanners();
      	for (int i = 0; i < amount; i++) {
      		modelID=bannerListArray.get(i);
       		if(ID==modelID){
                  return i;
      		}		
	      	}
      	return -1;	
    }
    
    /**
     * Returns -1 for an index at or past the banner count; onClick relies on this for the
     * one-past-the-end id that its range check lets through.
     */
    int getBannerIDByIndex (int index) {
        int amount=getNumBanners();
    	if(index<amount){
            return bannerListArray.get(index);
    	}
    	return -1;
    }
    
    /**
     * The returned position indexes models and ButtonRow; -1 means the ID is not a listed game.
     */
    int getModelIndexByID (int ID) {
        int modelID;
        int amount=getNumGames();
      	for (int i = 0; i < amount; i++) {
      		modelID=gameListArray.get(i);
       		if(ID==modelID){
                  return i;
      		}		
	      	}
      	return -1;	
    }
    
    int getGameIDByIndex (int index) {
        int amount=getNumGames();
    	if(index<amount){
            return gameListArray.get(index);
    	}
    	return -1;
    }
       
    /**
     * size only sets initial capacity; the list always gets one ID -1 placeholder per game, so
     * models.get(i) works for every game index before any data arrives.
     */
    void initArrayBuffer(int size) {
        models = new ArrayList<Model>(size);
    	for(int i=0;i<getNumGames();i++){
    		models.add(new Model(-1, "", "", "", "", "", "", "", ""));
    	}	
    }
        
    /**
     * Skips '[' and newlines and splits on ',' and ']': "[3,7,12]" appends 3, 7 and 12 and returns
     * 3. Each call appends without clearing. An empty "[]" or a space in the list makes
     * Integer.parseInt throw NumberFormatException.
     */
    int getAmountObjects(){
    	  String index="";

      	for(int i=0; i<gameList.length();i++){
    		if((gameList.charAt(i)!='[')&&(gameList.charAt(i)!='[')&&(gameList.charAt(i)!='\n')){
    			if((gameList.charAt(i)==',')||(gameList.charAt(i)==']')){
    			   	gameListArray.add(Integer.parseInt(index));	   	  
    			   	index="";
    			}
    			else{index+=gameList.charAt(i);}
    		}
        } 
        return gameListArray.size();
    }
    
    int getAmountBanners(){
    	  String index="";
  
    	for(int i=0; i<bannerList.length();i++){
    		if((bannerList.charAt(i)!='[')&&(bannerList.charAt(i)!='[')&&(bannerList.charAt(i)!='\n')){
    			if((bannerList.charAt(i)==',')||(bannerList.charAt(i)==']')){
    			   	bannerListArray.add(Integer.parseInt(index));	   	  
    			   	index="";
    			}  			
    			else{index+=bannerList.charAt(i);}
    		}
    	  } 	
	    return bannerListArray.size();
    
    }
    
    String getGameTitles (){  
        return titlesList;
    } 
      
    /**
     * The game count must be set before initArrayBuffer, which loops over getNumGames; the banner
     * count passed to it only sets capacity.
     */
    void updateAmountObjects(){
      
      int index=getAmountObjects();
      setNumGames(index);  
      index=getAmountBanners();
      setNumBanners(index); 
      
      initArrayBuffer(index);
    }
        
    void updateGameTitles (){
            String titles = getGameTitles();
            setGameTitles(titles);  
    }   
    
    void setGameTitles (String str){
        titlesList = str;
        parseTitles();
    }
    
    /**
     * "Alpha,Beta," gives tempTitle[0] "Alpha" and tempTitle[1] "Beta" and posts 0, then 1. Each
     * title is posted when its comma is reached; entries start as "" so the concatenation never
     * begins with "null".
     */
    void parseTitles (){
        int i=0;
        int index=0;

      	int amountGames=getNumGames();
      	tempTitle=new String[amountGames];
        
        for(i=0;i<tempTitle.length;i++){
        	tempTitle[i]="";
        }
            
      	char symbol;
        for(i=0;i<titlesList.length();i++){
        	symbol = titlesList.charAt(i);
        	if(symbol!=','){
        		tempTitle [index] += String.valueOf(symbol); 	
        	}
        	else{
        		handlerTitle.sendEmptyMessage(index);
        		index++;
        	}   	
        }     	
    } 
       
    /**
     * Placeholder slots hold ID -1, so -1 never counts as present; any one slot holding the ID
     * makes the result true.
     */
    boolean isModelDownloaded(int ID){
    	boolean check=false;
        for(int i = 0; i< getNumGames(); i++ ){
    		if((models.get(i).ID==ID)&&(models.get(i).ID!=-1)){
    			check=true;
    	    }
         }
    	return check;  	
    }
   
    /**
     * File "a" with type "png" gives "<filesDir>/a.png"; the model goes into every slot whose game
     * ID matches, and an ID that is not in the game list stores nothing.
     */
    void addModels(int ID, String title, String file_name, String url_store, String image_type, 
            String bnt_file_name, String bnr_img_type){   	
        String destinationPath;

        destinationPath = getFilesDir().getAbsolutePath();
    	String uri = destinationPath + "/" + file_name + "." + image_type;
    	String bnrUri = destinationPath + "/" + bnt_file_name + "." + bnr_img_type;
    	
    	int modelID;
    	 for(int i = 0; i< getNumGames(); i++ ){
    		modelID=gameListArray.get(i);
         	if(ID==modelID){   
         		models.set(i, new Model(ID,title,uri,file_name,url_store,image_type,
         		        bnt_file_name,bnr_img_type,bnrUri));    		
    		}
         }
    }
       
    /**
     * Runs on the main thread through handler: the image file replaces the loading animation and
     * the 0.4 loading scale is undone, and a banner with the same ID loses its 0.15/0.35 loading
     * scale.
     */
    void updateModelsImage(int index){
    	
  		Model temp_model=models.get(index);
  		int model_id=temp_model.ID;

  		String uri=temp_model.uri;     		
  		ButtonRow[index].setImageURI(Uri.parse(uri));
  		ButtonRow[index].setBackgroundResource(R.drawable.back_alpha);
  		ButtonRow[index].setScaleX(1);
  		ButtonRow[index].setScaleY(1);    	 		
  		Log.d("set: game image:", uri);  		
        
  		int bannerIndex=getBannerIndexByID(model_id);
  		if(bannerIndex>-1){
	  		 uri=temp_model.bannerUri;
	  		 ButtonRowBanners[bannerIndex].setImageURI(Uri.parse(uri));
	  		 ButtonRowBanners[bannerIndex].setBackgroundResource(R.drawable.banner_back);
	  		 ButtonRowBanners[bannerIndex].setScaleX(1);
	  		 ButtonRowBanners[bannerIndex].setScaleY(1); 
  		}
    }
    
    /**
     * finish closes this screen and returns to whatever started it.
     */
    void StartGame(){
    	finish();
    }
        
    /**
     * Gives the native side the same files directory that addModels builds image paths from.
     */
    public static void setDestinationPath()
    {
    	String path = mainInstanse.getFilesDir().getAbsolutePath();
    	nativeSetDestinationPath(path);
    }
    
    public static void initCrossPromo(Context a)
    {
        // The advertising id is fetched on its own thread, which reads mainInstanse.
        mainInstanse = a;
        getAdvertiseID();

        // The cast makes a Context that is not an Activity fail with ClassCastException, after the
        // id thread has already started.
        NativeHelper.init((Activity) a);
    	// setDestinationPath reads mainInstanse, so the assignment above must come first.
    	setDestinationPath();
    	GeneralActivity.nativeInit(a);
        nativeInit();   
        Log.d("INIT", "java init completed ");
    }
    
    public static String nativeGetDestinationPath()
    {
    	return mainInstanse.getFilesDir().getAbsolutePath();
    }
    
    public static String getAppPackageName()
    {
    	return mainInstanse.getApplicationContext().getPackageName();
    }
    
    /**
     * Any exception, including a selectedGameImage that is not yet assigned, is swallowed and
     * leaves the view unchanged, so onCreate calls this only after initObjects.
     */
    public static void getAppIco()
    {
		 Drawable d;
		 try {
				d = mainInstanse.getPackageManager().getApplicationIcon(mainInstanse.getApplicationInfo());
				selectedGameImage.setPadding(0, 0, 0, 0);
		  		selectedGameImage.setScaleType(ScaleType.FIT_XY);
				selectedGameImage.setImageDrawable(d);
				return;	
		        }
		        catch (Exception e) { } 
		 
    }
    
    /**
     * A missing package or an unassigned AppName is caught and its stack trace printed, so no name
     * is shown.
     */
    public static void getAppName(Context ctx, String packageName) 
    {
        try {
            PackageManager pm = ctx.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            String appName = pm.getApplicationLabel(appInfo).toString();
            AppName.setText(appName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * AdvertisingIdClient.getAdvertisingIdInfo blocks and may not be called on the main thread,
     * which is why getAdvertiseID runs it on a separate thread.
     */
    public static String getIDFA() {
    	Info adInfo = null;	
           try {
        	   adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mainInstanse.getApplicationContext());
        	   if(adInfo.isLimitAdTrackingEnabled())
        	   {
        	   		return "did not found GAID... sorry";
        	   }
        	   } catch (IOException e) {
        	       // Unrecoverable error connecting to Google Play services (e.g., 
        	       // the old version of the service doesn't support getting AdvertisingId).
        	   	    e.printStackTrace();
        	   } catch (GooglePlayServicesNotAvailableException e) {
        	       // Google Play services is not available entirely.
        	   	  e.printStackTrace();
        	   } catch (GooglePlayServicesRepairableException e) {
        	   	  e.printStackTrace();
        	   }
        	   // When limit-ad-tracking is on, a fixed message is returned instead of the ID; without
        	   // an answer from Play services there is no ID, and nativeGetDeviceID falls back.
        	   return adInfo == null ? null : adInfo.getId();
    }
    
    public static void getAdvertiseID()
    {
      // Once run finishes, deviceIDGlobal holds the id, the limit-tracking message or null.
      new Thread(new Runnable() {
        @Override
        public void run() {
            deviceIDGlobal = getIDFA();
        }
    }).start();
    }
    
    public static String nativeGetDeviceID()
    {
    	String deviceID = deviceIDGlobal;
    	// The == checks compare references: the initial "-1" is the same interned literal, so it
    	// matches, as does null after a failed lookup; either case uses ANDROID_ID.
    	if(deviceID=="-1"||deviceID==""||deviceID==null)
    	{
    		deviceID =  Settings.Secure.getString(mainInstanse.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID); 		
    	}
    	return deviceID;
    }
    
    public static String nativeGetSystemLanguage()
    {
    	 // Returns the language code of the system locale, such as "en", not the app's own
    	 // configuration.
    	 return Resources.getSystem().getConfiguration().locale.getLanguage();
    }
    
    /**
     * Only stores the strings; Creator.initView parses them during onCreate, right after onCreate
     * calls nativeUpdateInfo.
     */
    public static void nativeInputInfo (String titlesList, String gameList, String bannerList){

		CrossPromoActivity.titlesList = titlesList;
		CrossPromoActivity.gameList = gameList;
		CrossPromoActivity.bannerList = bannerList;
       	Log.d("INPUT INFO", "catch first info");  
	}
      
    /**
     * Monitor calls the model getters below in a fixed order on each poll.
     */
    public native static String 	nativeGetModelFileName		();
    public native static String 	nativeGetUrlStore			();
    public native static String 	nativeGetImageType			();
    public native static void		nativeSetDestinationPath	(String path);
    public native static String 	nativeGetModelTitle			();
    public native static void 		nativeInit					();	
	public native static String 	nativeGetBannerFileName		();
	public native static String 	nativeGetBannerImgType		();
    public native static void		nativeUpdateInfo			(); 
    public native static int 		nativeGetModelID			();
   

    class Monitor{
    	
    	Thread t = new Thread(new Runnable() {    
            public void run() {
            	checkUnloadedModels();           
            }
        });
            
    	// Polls the native side until every game model has been received
    	void checkUnloadedModels() {
            int modelsNum = 0;           
            // Busy-waits on the native side without sleeping. It exits once the number of
            // accepted models equals the game count, zero included, or once the screen is
            // destroyed.
            while(!isDestroyed()){
            
            // Asks the native side only while games exist and fewer models have been accepted than
            // there are games.
            if(getNumGames()!=0 && modelsNum < getNumGames()){
            	int ID = nativeGetModelID();
            	String title = nativeGetModelTitle();
            	String file_name = nativeGetModelFileName();
            	String url_store = nativeGetUrlStore();
            	String image_type = nativeGetImageType();
            	String bnr_file_name = nativeGetBannerFileName();
            	String bnr_img_type = nativeGetBannerImgType();

            	// An ID of -1 is skipped without counting, and an ID already stored is ignored, so
            	// repeats do not advance modelsNum.
            	if(ID!=-1){
            		if(!isModelDownloaded(ID)){
        				addModels(ID, title,file_name, url_store, image_type, bnr_file_name, bnr_img_type);   				
           				int index=getModelIndexByID(ID);
           				if(index!=-1){
           			   		// Views may be changed only on the UI thread, so only the index is
           			   		// passed to handler.
           			   		handler.sendEmptyMessage(index);	
           				}
           			
           				modelsNum++;
            		}    		
            	}
            }
            
            else if(modelsNum == getNumGames()){
            	
          	return;
          }
  	   }
    }
      void start(){
    	   t.start();
       }
    }
    
    /**
     * onClick decodes the view ids that createList assigns.
     */
    class Creator implements View.OnClickListener {

  		/**
  		 * Counts come before titles and views, and views before scaling and the list; models and
  		 * ButtonRow exist before Monitor reads and posts to them.
  		 */
  		public void initView(){
  		    
  			updateAmountObjects ();
  			updateGameTitles ();
        	initObjects ();
        	tryScaleObjects();
        	createList();
        	Monitor obj=new Monitor();
        	obj.start();
          	
        	startGame.setOnClickListener(this);
  		}
  		    
          public void onClick(View v){
        	  
          	int indexID=v.getId();
          	int amount_games=getNumGames();
          	int num_banners=getNumBanners();
          	int id;

              	// Games use ids 0 to games−1 and banners follow: with 4 games and 2 banners, id 5
              	// is banner 1. The start button's generated resource id is far above this range,
              	// so it takes the else branch.
              	if(indexID>=0&&indexID<=amount_games+num_banners)
              	{
              		if (indexID >= amount_games) {
              			indexID -= amount_games;
              		id=getBannerIDByIndex(indexID);
              		}
              		else {
              			id=getGameIDByIndex(indexID);
              		}
              		// Both game and banner clicks resolve to a model through the game list, so a
              		// banner opens the store link of the game with the same ID; a banner with no
              		// such game opens nothing.
              		int model_index=getModelIndexByID(id);
              		String url = model_index == -1 ? "" : models.get(model_index).getUrlStore();
              		
              		if(!url.equals(""))
                	{
              			// ACTION_VIEW lets the system choose which app opens the store URL.
              			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
              			startActivity(browserIntent);
                	}	
              	}
              	else
              	{
              		StartGame();
              	}	
          }  
          
          /**
           * Deals games round-robin over two rows, or three when third_line is set: 5 games in two
           * rows put games 0, 2 and 4 in row 1 and games 1 and 3 in row 2.
           */
          public void createList() {
              
          	int counter=1;
          	int max_counter = 2;

          	int amountGames=getNumGames();
          	if (isNeedThirdLine() == true) {
          		max_counter = 3;
          	}
              	
          	// rowWidth is the number of games per row, rounded up: 5 games over 2 rows give 3.
          	if (numGames % listRows == 0){
          		rowWidth=numGames/listRows;
          } else{
          	rowWidth=numGames/listRows;
          	rowWidth++;
          }
          
          // This pass only looks up the TableRow views that the round-robin will use; rows it
          // never reaches stay null.
          for(int i=0;i<amountGames;i++){
          	if(counter==1) {
          		row_1_Ico=findViewById(R.id.Line_1_Ico);
          		row_1_Ico.setGravity(Gravity.LEFT);
            	row_1_Title=findViewById(R.id.Line_1_Title);
            	row_1_Title.setGravity(Gravity.TOP);
          }
          	else if(counter==2){
          		row_2_Ico=findViewById(R.id.Line_2_Ico);
          		row_2_Ico.setGravity(Gravity.LEFT);
          		row_2_Title=findViewById(R.id.Line_2_Title);
          		row_2_Title.setGravity(Gravity.TOP);

          }
          	else if(counter==3){
          		row_3_Ico=findViewById(R.id.Line_3_Ico);
          		row_3_Ico.setGravity(Gravity.LEFT);
          		row_3_Title=findViewById(R.id.Line_3_Title);
          		row_3_Title.setGravity(Gravity.TOP);

          }
          
             if(counter==max_counter){
              	counter=0; 		
              }
             counter++;
        }
          
          // One params object is shared by all icons and another by all titles, since every cell
          // has the same size.
          TableRow.LayoutParams paramsIco=new TableRow.LayoutParams();
        	paramsIco.width=row_ico_width;
          paramsIco.height=row_ico_hight;
          
          TableRow.LayoutParams paramsTitle=new TableRow.LayoutParams();
          	 paramsTitle.width=row_title_width;
              paramsTitle.height=row_title_hight;
              
              TableLayout.LayoutParams paramsTable=new TableLayout.LayoutParams();     
              gameTable.setLayoutParams(paramsTable);
              gameTable.setGravity(Gravity.TOP);

              counter=1;
            for(int i=0;i<amountGames;i++){
          
           	ButtonRow[i].setLayoutParams(paramsIco);
              ButtonRow[i].setId(i);
              ButtonRow[i].setScaleType(ScaleType.FIT_CENTER); 
              ButtonRow[i].setBackgroundResource(R.drawable.loading_animation);
              animation = (AnimationDrawable)ButtonRow[i].getBackground();
              animation.setOneShot(false);
              
              ButtonRow[i].setPadding(15, 8, 15, 0); 
              animation.start();
              // Icons shrink to 0.4 while the loading animation plays; updateModelsImage restores
              // full scale.
              if (animation.isRunning()) {
                      ButtonRow[i].setScaleX(0.4f);
                      ButtonRow[i].setScaleY(0.4f);
              }
               
              // Title Buttons
              titleRow[i].setLayoutParams(paramsTitle);
              titleRow[i].setId(i);
              titleRow[i].setTextSize(textSize);
              titleRow[i].setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
              titleRow[i].setPadding(7, 0, 7, 0); 
              titleRow[i].setTypeface(null, Typeface.BOLD);
              
              titleRow[i].setSingleLine(false);
              titleRow[i].setEllipsize(TruncateAt.END);
              // Two lines with an ellipsis at the end cap long titles.
              titleRow[i].setLines(2);
            	
              ButtonRow[i].setOnClickListener(this);            
            
          	// Same round-robin as the first pass, so every row used here was looked up there.
          	if(counter==1){
              		 row_1_Ico.addView(ButtonRow[i]);
              		 row_1_Title.addView(titleRow[i]);
              		 } 
          	else if(counter==2){
              		 row_2_Ico.addView(ButtonRow[i]);
              		 row_2_Title.addView(titleRow[i]);
              		 } 
          	else if(counter==3){
         		      row_3_Ico.addView(ButtonRow[i]);
         		      row_3_Title.addView(titleRow[i]);
         		      } 
          	if(counter==max_counter){
              counter=0; 		
              }
             counter++;
           }
              
              TableRow.LayoutParams paramsBannerIco=new TableRow.LayoutParams();
              	paramsBannerIco.width=row_banner_width;
              paramsBannerIco.height=row_banner_hight;
              
              TableLayout.LayoutParams paramsBannerTable=new TableLayout.LayoutParams();    
              bannerTable.setLayoutParams(paramsBannerTable);
              bannerTable.setGravity(Gravity.CENTER);
              
              for(int i=0;i<numBanners;i++){
                  
              	ButtonRowBanners[i].setLayoutParams(paramsBannerIco);
              	// Banner ids continue after the game ids so onClick can tell the two apart.
              	ButtonRowBanners[i].setId(i+amountGames);
              	ButtonRowBanners[i].setScaleType(ScaleType.FIT_CENTER); 
              	ButtonRowBanners[i].setPadding(0, 0, 0, 0); 
                 
              	ButtonRowBanners[i].setBackgroundResource(R.drawable.loading_animation);
                animation = (AnimationDrawable)ButtonRowBanners[i].getBackground();
                animation.setOneShot(false);
                
                animation.start();  
                ButtonRowBanners[i].setOnClickListener(this);
                if(animation.isRunning()){
                	ButtonRowBanners[i].setScaleX(0.15f);
                	ButtonRowBanners[i].setScaleY(0.35f);
                }	
                  // All banners go into one row, each sized to screen width divided by the banner
                  // count.
                  bannerIco=findViewById(R.id.BannerIco); 
              	  bannerIco.addView(ButtonRowBanners[i]);

         }
          }	
    }
}
