/*
 * Runs the game's one Android activity: it hosts a GLView surface and connects the Android
 * lifecycle, input and system services to native code loaded in the static block. onCreate builds
 * the view, saves the music volume and starts FLStat. It then gives the APK path, data directory
 * and device locale to native code and Wrapper. setCountry stores a language value in
 * useSTChineseOrEnglish, which later picks web addresses, quit-dialog text and the LANGUAGE extra.
 * mHandler turns integer message codes into browser launches, dealer-menu launches or app exit,
 * and onPause/onResume mute and restore music and pause or resume the game through Wrapper.
 */
package net.syvevo.SportsCarChallenge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.syvevo.dealer.SCCAndroidMenuActivity;

import java.util.Locale;

public class SCC extends Activity
{
	private final static boolean VERIZON      = false;
	private final static boolean XPERIA       = true;
	private final static boolean HRWHS        = false;
	
	public static final boolean _CHINESE_VERSION = false;		// Change this to support Chinese version
	private static final boolean _USE_FL_STAT    = true;		// Change this for FLStat
	private static final int     MESSAGE_CHECK_KEYBOARD = 10101;

	/**
	 * Passed as the second argument to FLStat.start in onCreate.
	 */
	private static final String  _FLSTAT_SCC = "a4e3de1553aa4e64b1f5195ec08d3a0b";
	
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Set in onCreate and read by onResume to tell whether the lock screen still restricts input;
	 * the activity lifecycle runs onCreate before any onResume, so it is set by then.
	 */
	KeyguardManager kgMgr = null;
	
	/**
	 * Shared by every instance; onTouchEvent forwards each event to it once _surface_created is
	 * true.
	 */
	protected static TouchHandler touchHandler = new TouchHandler();
    protected static AudioManager audio = null;
    /**
     * Music-stream volume taken in onCreate and again in onPause just before muting, and written
     * back by onResume.
     */
    protected static int currentVolume = 0;
    
    /**
     * Gate for onTouchEvent: while false, touches are reported as unhandled and never reach
     * touchHandler.
     */
    protected static boolean _surface_created = false;
    
    public static Configuration myStartConfig = new Configuration();
    
	private static final String LANGUAGE_KEY	= "LANGUAGE";	// key for passing the device language into SCCAndroidMenuActivity
	private static final String LANGUAGE_ID_ZS	= "ZS";			// Simplified Chinese
	private static final String LANGUAGE_ID_ZT	= "ZT";			// Traditional Chinese
	private static final String LANGUAGE_ID_GB	= "GB";			// English

	/**
	 * Extra name and values put on the dealer-menu intent for messages 40, 41, 43 and 45.
	 */
	private static final String BRAND_KEY_DEALER			= "DEALER";
	private static final String BRAND_ID_AUDI				= "AUDI";
	private static final String BRAND_ID_BENTLEY			= "BENTLEY";
	private static final String BRAND_ID_LAMBORGHINI		= "LAMBORGHINI";	
	private static final String BRAND_ID_VW					= "VW";	
	
	/**
	 * Addresses opened by mHandler, in one group per language value: ZS for 1, ZT for 2, GB for 3;
	 * the ZS and ZT _DEALER entries serve messages 42 and 44.
	 */
	private static final String URL_ZS_AUDI		= "http://www.audir8lmscup.com";
	private static final String URL_ZS_BENTLEY	= "http://www.bentleymotors.com";
	private static final String URL_ZS_BUGATTI	= "http://www.bugatti.com";
	private static final String URL_ZS_PORSCHE	= "http://www.porsche.cn";
	private static final String URL_ZS_LAMBORGHINI	= "http://www.lamborghini.com/?utm_source=SportsCar&utm_medium=Mobile&utm_campaign=SportsCar";
	private static final String URL_ZS_VW		= "http://www.vw.com.cn/zh/models/scirocco_r.html";
	
	private static final String URL_ZS_BUGATTI_DEALER	= "http://www.bugatti.com/cn/%E9%A6%96%E9%A1%B5/%E5%B8%83%E5%8A%A0%E8%BF%AA%E4%BC%99%E4%BC%B4.html?path=/%E4%BA%9A%E6%B4%B2/%E4%B8%AD%E5%9B%BD";
	private static final String URL_ZS_PORSCHE_DEALER	= "http://www.porsche.com/all/dealer2/china/zh";
	private static final String URL_ZS_LAMBORGHINI_DEALER	= "http://www.lamborghini.com/?utm_source=SportsCar&utm_medium=Mobile&utm_campaign=SportsCar";
	private static final String URL_ZS_VW_DEALER	= "http://www.volkswagen.com/vwcms/international_portal/virtualmaster/en.html";
	
	private static final String URL_ZT_AUDI	= "http://www.audi.com.hk";
	private static final String URL_ZT_BENTLEY	= "http://www.bentleymotors.com";
	private static final String URL_ZT_BUGATTI	= "http://www.bugatti.com";
	private static final String URL_ZT_PORSCHE = "http://www.porsche.cn";
	private static final String URL_ZT_LAMBORGHINI	= "http://www.lamborghini.com/?utm_source=SportsCar&utm_medium=Mobile&utm_campaign=SportsCar";
	private static final String URL_ZT_VW		= "http://www.vw.com.hk/en/models/r.html";
	
	private static final String URL_ZT_BUGATTI_DEALER	= "http://www.bugatti.com/en/home/bugatti-partners.html?path=/asia/china";
	private static final String URL_ZT_PORSCHE_DEALER	= "http://pap.porsche.com/all/dealer/taiwan_zh.html";
	private static final String URL_ZT_LAMBORGHINI_DEALER	= "http://www.lamborghini.com/?utm_source=SportsCar&utm_medium=Mobile&utm_campaign=SportsCar";
	private static final String URL_ZT_VW_DEALER	= "http://www.volkswagen.com/vwcms/international_portal/virtualmaster/en.html";
	
	private static final String URL_GB_AUDI		= "http://www.audi.com";
	private static final String URL_GB_BENTLEY	= "http://www.bentleymotors.com";
	private static final String URL_GB_BUGATTI	= "http://www.bugatti.com";
	private static final String URL_GB_PORSCHE	= "http://www.porsche.com";
	private static final String URL_GB_LAMBORGHINI	= "http://www.lamborghini.com/?utm_source=SportsCar&utm_medium=Mobile&utm_campaign=SportsCar";
	private static final String URL_GB_VW		= "http://www.volkswagen.com";
	
	private static final String URL_GB_BUGATTI_DEALER	= "http://www.bugatti.com";
	private static final String URL_GB_PORSCHE_DEALER	= "http://www.porsche.com";
	private static final String URL_GB_LAMBORGHINI_DEALER	= "http://www.lamborghini.com/?utm_source=SportsCar&utm_medium=Mobile&utm_campaign=SportsCar";
	private static final String URL_GB_VW_DEALER	= "http://www.volkswagen.com/vwcms/international_portal/virtualmaster/en.html";	
	
	/**
	 * Bound to the native library loaded in the static block below; calling one before that
	 * library is loaded throws UnsatisfiedLinkError.
	 */
	native private int RegisterThis();
	native private void SetDirectory(String dir);
	native private void setAPKPath(String APKPath);
	static final String packageName = "net.syvevo.SportsCarChallenge";
	
	private GLView mGLView = null;
	
	static {
        // Runs once at class initialisation, before onCreate, so setAPKPath and SetDirectory are
        // bound when onCreate calls them; a missing library throws UnsatisfiedLinkError and the
        // class cannot be used.
        System.loadLibrary("fmodex");
        System.loadLibrary("fmodevent");
		System.loadLibrary("scc");
	}
	
    private static SCC staticSCC;
	/**
	 * Returns the activity most recently set in onCreate, or null if no onCreate has run yet in
	 * this process.
	 */
	public static Context getGOFContext() { return staticSCC; }
	
	/**
	 * 0 until setCountry runs, then 1 for simplified Chinese, 2 for traditional Chinese and 3 for
	 * English. While it is 0, the per-language switches in mHandler match no case, so messages 32
	 * to 37, 42 and 44 do nothing and dealer intents carry no LANGUAGE extra.
	 */
	private static int useSTChineseOrEnglish = 0; 
	
	/**
	 * When true, onCreate installs StrictMode policies; here it is false, so that block is
	 * skipped.
	 */
	private boolean DEVELOPER_MODE = false;
	
	private int mUserBrightness;
	
	/**
	 * Only used to choose the quit dialog's text in onCreateDialog.
	 */
	enum Languages {
		english,
		simplifiedChinese,
		traditionalChinese
	};
	
	/**
	 * Ends FLStat and finishes the activity, then blocks the calling thread for one second before
	 * killing the process. An interrupt only cuts the wait short; the kill still happens.
	 */
	public void exitApp()
	{
	    Log.i("SCC", "SCC - exitApp");
	    FLStat.end();
		finish();
		try {
		    Thread.sleep(1000);
        }   catch (InterruptedException e) {
            e.printStackTrace();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	// Message handler that gets messages from the user pressing e.g a button
    public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what)	{					
				case 16:
				{
					exitApp();
				}
				break;
				case 25:
				{
					// Uses the generic VIEW action with a fixed address; unlike the dealer-menu
					// messages, no network check is made first.
					Intent browserIntent_facebook = new Intent(
		            		"android.intent.action.VIEW", Uri.parse("http://m.facebook.com/"));
		            startActivity(browserIntent_facebook);
				}break;
				case 32:
				{
					// The language value picks the address group; for example, a zh_TW device gets
					// 2 from setCountry and so opens the ZT address.
					switch (useSTChineseOrEnglish)
	            	{
	            		case 1:
	    				{
	    					 Intent browserIntent22 = new Intent(
	    			            		"android.intent.action.VIEW", Uri.parse(URL_ZS_AUDI));
	    					 startActivity(browserIntent22);
	    				}break;
	    				
	    				case 2:
	    				{
	    					Intent browserIntent32 = new Intent(
	    			            		"android.intent.action.VIEW", Uri.parse(URL_ZT_AUDI));
	    					startActivity(browserIntent32);
	    				}break;
	    				
	    				case 3:
	    				{
	    					Intent browserIntent42 = new Intent(
	    		            		"android.intent.action.VIEW", Uri.parse(URL_GB_AUDI));
	    					startActivity(browserIntent42);
	    				}break;
	    				
	            	}
				}
				break;
				case 33:
				{
					switch (useSTChineseOrEnglish)
	            	{
	            		case 1:
	    				{
	    					Intent browserIntent23 = new Intent(
	    							"android.intent.action.VIEW", Uri.parse(URL_ZS_BENTLEY));
	    					 startActivity(browserIntent23);
	    				}break;
	    				
	    				case 2:
	    				{
	    					Intent browserIntent33 = new Intent(
	    			            		"android.intent.action.VIEW", Uri.parse(URL_ZT_BENTLEY));
	    					startActivity(browserIntent33);
	    				}break;
	    				
	    				case 3:
	    				{
	    					Intent browserIntent43 = new Intent(
	    		            		"android.intent.action.VIEW", Uri.parse(URL_GB_BENTLEY));
	    					startActivity(browserIntent43);
	    				}break;
	            		
	            	}
				}
				break;
				case 34:
				{
					switch (useSTChineseOrEnglish)
	            	{
	            		case 1:
	    				{
	    					Intent browserIntent24 = new Intent(
	    			            		"android.intent.action.VIEW", Uri.parse(URL_ZS_BUGATTI));
	    					startActivity(browserIntent24);
	    				}break;
	    				
	    				case 2:
	    				{
	    					Intent browserIntent34 = new Intent(
	    			            		"android.intent.action.VIEW", Uri.parse(URL_ZT_BUGATTI));
	    					startActivity(browserIntent34);
	    				}break;
	    				
	    				case 3:
	    				{
	    					Intent browserIntent44 = new Intent(
	    		            		"android.intent.action.VIEW", Uri.parse(URL_GB_BUGATTI));
	    					startActivity(browserIntent44);
	    				}break;
	            	}	
				}
				break;
				case 35:
				{
					switch (useSTChineseOrEnglish)
	            	{
	            		case 1:
	    				{
	    					Intent browserIntent25 = new Intent(
	    			            		"android.intent.action.VIEW", Uri.parse(URL_ZS_LAMBORGHINI));
	    					startActivity(browserIntent25);
	    				}break;
	    				
	    				case 2:
	    				{
	    					Intent browserIntent35 = new Intent(
	    			            		"android.intent.action.VIEW", Uri.parse(URL_ZT_LAMBORGHINI));
	    					startActivity(browserIntent35);
	    				}break;
	    				
	    				case 3:
	    				{
	    					Intent browserIntent45 = new Intent(
	    		            		"android.intent.action.VIEW", Uri.parse(URL_GB_LAMBORGHINI));
	    					startActivity(browserIntent45);
	    				}break;
	    				
	            	}
				}
				break;
				case 36:
				{
					switch (useSTChineseOrEnglish)
	            	{
	            		case 1:
	    				{
	    					Intent browserIntent26 = new Intent(
	    			            		"android.intent.action.VIEW", Uri.parse(URL_ZS_PORSCHE));
	    					startActivity(browserIntent26);
	    				}break;
	    				
	    				case 2:
	    				{
	    					Intent browserIntent36 = new Intent(
	    			            		"android.intent.action.VIEW", Uri.parse(URL_ZT_PORSCHE));
	    					startActivity(browserIntent36);
	    				}break;
	    				
	    				case 3:
	    				{
	    					Intent browserIntent46 = new Intent(
	    		            		"android.intent.action.VIEW", Uri.parse(URL_GB_PORSCHE));
	    					startActivity(browserIntent46);
	    				}break;
	    				
	            	}
				}
				break;
				case 37:
				{
					switch (useSTChineseOrEnglish)
	            	{
	            		case 1:
	    				{
	    					Intent browserIntent27 = new Intent(
	    			            		"android.intent.action.VIEW", Uri.parse(URL_ZS_VW));
	    					startActivity(browserIntent27);
	    				}break;
	    				
	    				case 2:
	    				{
	    					Intent browserIntent37 = new Intent(
	    			            		"android.intent.action.VIEW", Uri.parse(URL_ZT_VW));
	    					startActivity(browserIntent37);
	    				}break;
	    				
	    				case 3:
	    				{
	    					Intent browserIntent47 = new Intent(
	    		            		"android.intent.action.VIEW", Uri.parse(URL_GB_VW));
	    					startActivity(browserIntent47);
	    				}break;
	            	}
				}
				break;
				case 40:
				{
					// With no connected network nothing is launched and the message is dropped
					// without notice.
					if (hasNetworkConnection()) 
					{
						Intent intentDealerAudi = new Intent(SCC.this, SCCAndroidMenuActivity.class);
						intentDealerAudi.putExtra(BRAND_KEY_DEALER, BRAND_ID_AUDI);
						// Maps the language value to the ZS, ZT or GB code; a value of 0 adds no
						// LANGUAGE extra at all.
						if (useSTChineseOrEnglish == 1)
						{
							intentDealerAudi.putExtra(LANGUAGE_KEY, LANGUAGE_ID_ZS);
						}
						else if (useSTChineseOrEnglish == 2) 
						{
							intentDealerAudi.putExtra(LANGUAGE_KEY, LANGUAGE_ID_ZT);
						}	
						else if (useSTChineseOrEnglish == 3) 
						{
							intentDealerAudi.putExtra(LANGUAGE_KEY, LANGUAGE_ID_GB);
						}
						// Any exception from this launch is swallowed, so a failed launch leaves
						// the game running with no message; messages 41, 43 and 45 launch without
						// this guard.
						try 
						{
							startActivity(intentDealerAudi);
						}
						catch (Exception e) 
						{

						}		
					}
				}
				break;
				case 41:
				{
					if (hasNetworkConnection())
					{
						Intent intentDealerBentley = new Intent(SCC.this, SCCAndroidMenuActivity.class);
						intentDealerBentley.putExtra(BRAND_KEY_DEALER, BRAND_ID_BENTLEY);
						if (useSTChineseOrEnglish == 1)
						{
							intentDealerBentley.putExtra(LANGUAGE_KEY, LANGUAGE_ID_ZS);
						}
						else if (useSTChineseOrEnglish == 2) 
						{
							intentDealerBentley.putExtra(LANGUAGE_KEY, LANGUAGE_ID_ZT);
						}
						else if (useSTChineseOrEnglish == 3) 
						{
							intentDealerBentley.putExtra(LANGUAGE_KEY, LANGUAGE_ID_GB);
						}
						startActivity(intentDealerBentley);
					}
				}
				break;
				case 42:
				{
					switch (useSTChineseOrEnglish)
	            	{
	            		case 1:
	    				{
	    					Intent browserIntent28 = new Intent(
	    			            		"android.intent.action.VIEW", Uri.parse(URL_ZS_BUGATTI_DEALER));
	    					startActivity(browserIntent28);
	    				}break;
	    				
	    				case 2:
	    				{
	    					Intent browserIntent38 = new Intent(
	    			            		"android.intent.action.VIEW", Uri.parse(URL_ZT_BUGATTI_DEALER));
	    					startActivity(browserIntent38);
	    				}break;
	    				
	    				case 3:
	    				{
	    					// English devices get the general brand address here, the same one
	    					// message 34 opens.
	    					Intent browserIntent48 = new Intent(
	    		            		"android.intent.action.VIEW", Uri.parse(URL_GB_BUGATTI));
	    					startActivity(browserIntent48);
	    				}break;
	            	}
				}
				break;
				case 43:
				{
					if (hasNetworkConnection())
					{
						Intent intentDealerLamborghini = new Intent(SCC.this, SCCAndroidMenuActivity.class);
						intentDealerLamborghini.putExtra(BRAND_KEY_DEALER, BRAND_ID_LAMBORGHINI);
						if (useSTChineseOrEnglish == 1)
						{
							intentDealerLamborghini.putExtra(LANGUAGE_KEY, LANGUAGE_ID_ZS);
						}
						else if (useSTChineseOrEnglish == 2) 
						{
							intentDealerLamborghini.putExtra(LANGUAGE_KEY, LANGUAGE_ID_ZT);
						}
						else if (useSTChineseOrEnglish == 3) 
						{
							intentDealerLamborghini.putExtra(LANGUAGE_KEY, LANGUAGE_ID_GB);
						}
						startActivity(intentDealerLamborghini);
					}
				}
				break;
				case 44:
				{
					switch (useSTChineseOrEnglish)
	            	{
	            		case 1:
	    				{
	    					Intent browserIntent29 = new Intent(
	    			            		"android.intent.action.VIEW", Uri.parse(URL_ZS_PORSCHE_DEALER));
	    					startActivity(browserIntent29);
	    				}break;
	    				
	    				case 2:
	    				{
	    					Intent browserIntent39 = new Intent(
	    			            		"android.intent.action.VIEW", Uri.parse(URL_ZT_PORSCHE_DEALER));
	    					startActivity(browserIntent39);
	    				}break;
	    				
	    				case 3:
	    				{
	    					// English devices get the general brand address here, the same one
	    					// message 36 opens.
	    					Intent browserIntent49 = new Intent(
	    		            		"android.intent.action.VIEW", Uri.parse(URL_GB_PORSCHE));
	    					startActivity(browserIntent49);
	    				}break;
	            	}
				}
				break;
				case 45:
				{
					if (hasNetworkConnection())
					{
						Intent intentDealerVW = new Intent(SCC.this, SCCAndroidMenuActivity.class);
						intentDealerVW.putExtra(BRAND_KEY_DEALER, BRAND_ID_VW);
						if (useSTChineseOrEnglish == 1)
						{
							intentDealerVW.putExtra(LANGUAGE_KEY, LANGUAGE_ID_ZS);
						}
						else if (useSTChineseOrEnglish == 2)
						{
							intentDealerVW.putExtra(LANGUAGE_KEY, LANGUAGE_ID_ZT);
						}
						else if (useSTChineseOrEnglish == 3)
						{
							intentDealerVW.putExtra(LANGUAGE_KEY, LANGUAGE_ID_GB);
						}
						startActivity(intentDealerVW);
					}
				}	
				break;
				default: break;
			}
		}
	};
	
	/**
	 * The result depends only on useSTChineseOrEnglish; languageCode is not read. 1 gives
	 * simplifiedChinese, 2 gives traditionalChinese, and 3 or the initial 0 give english; for
	 * example, a ZH/HK device gets traditionalChinese.
	 */
	private Languages GetLanguage(String languageCode)
	{
		if (useSTChineseOrEnglish == 1)
		{
			return Languages.simplifiedChinese;
		}
		else if (useSTChineseOrEnglish == 2)
		{
			return Languages.traditionalChinese;
		}
		else if (useSTChineseOrEnglish == 3)
		{
			return Languages.english;
		}
		return Languages.english;
	}
    
    @Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
   
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        kgMgr = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        mGLView = new GLView(this);
        setContentView(mGLView);
		getWindow().takeSurface(null);
		mGLView.setKeepScreenOn(true);
	
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Taken once here so currentVolume holds a real level even before the first onPause.
		currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    
        if (DEVELOPER_MODE)
        {
            // Each setThreadPolicy or setVmPolicy call replaces the previous policy, so only the
            // second pair, which logs and writes to DropBox, stays in force.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
            .detectDiskReads()
            .detectDiskWrites()
            .detectNetwork()
            .penaltyLog()
            .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
            .detectLeakedSqlLiteObjects()
            .detectAll()
            .penaltyLog()
            .penaltyDeath()
            .build());
            
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .penaltyDropBox()
                .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .penaltyDropBox()
                .build());
        }
        
        // Published before native setup so getGOFContext returns this activity from here on.
        staticSCC = this;
           
        // Get directory
        Intent intent = getIntent();
        if( intent != null )
        {
        	// Null if the launching intent has no DataDirectory extra; the value goes unchecked to
        	// FLStat.start and SetDirectory.
        	final String path = intent.getStringExtra("DataDirectory");
        	
        	// use FLStat
        	if (_USE_FL_STAT)
        	{
        		FLStat.start(getApplicationContext(), _FLSTAT_SCC, path);
        	}
        	
			// Looks up this app by the fixed packageName; sourceDir is the installed APK's path,
			// which native code gets through setAPKPath. If the lookup fails, onCreate throws and
			// the activity cannot start.
			PackageManager pm = this.getApplication().getPackageManager();

			ApplicationInfo ai;
			try {
				ai = pm.getApplicationInfo( packageName, 0 );
			} catch (final PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				throw new RuntimeException("Unable to locate assets, aborting...");
			}
			
			final String apkFilePath = ai.sourceDir;
			setAPKPath( apkFilePath );
            SetDirectory(path);
            // Runs only when the intent is non-null; default locale parts, e.g. zh and CN, go to
            // setCountry, which sets the native country code and useSTChineseOrEnglish.
            setCountry(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
        }
    }	
    
    /**
     * Builds the quit confirmation for id 0 with text in the stored language; any other id returns
     * null.
     */
    @Override protected Dialog onCreateDialog(int id)
    {
    	
    	Languages language = GetLanguage(Locale.getDefault().getLanguage());
    	String strMessage = "";
		String strYes = "";
		String strNo = "";
		
		switch (language) {
		case english:
			{
				strMessage = "Are you sure you want to quit?";				
				strYes = "Yes";
				strNo = "No";
				break;
			}
		case simplifiedChinese:
			{
				strMessage = "你确定要退出吗？";
				strYes = "是";
				strNo = "不是";
				break;
			}
		case traditionalChinese:
			{
				strMessage = "你確定要退出嗎？";
				strYes = "是";
				strNo = "不是";
				break;
			}
			default:
				{
					strMessage = "Are you sure you want to quit?";				
					strYes = "Yes";
					strNo = "No";
				}
			}
		
        AlertDialog dialog = null;
        AlertDialog.Builder builder = null;
        	
        switch(id) {
        case 0:

			builder = new AlertDialog.Builder(this);

			// Not cancelable, so the back key cannot dismiss it: Yes ends FLStat, finishes and
			// kills the process at once, and No only closes the dialog.
			builder
			.setMessage(strMessage)
			.setCancelable(false)
			.setPositiveButton(strYes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					FLStat.end();
					SCC.this.finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			})
			.setNegativeButton(strNo, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			dialog = builder.create();
        	
        	break;
        }
        
        return dialog;
    }
    
/**
 * Kills the process right after ending FLStat and stopping accelerometer updates, so static fields
 * such as firstResume, currentVolume and staticSCC start from their initial values on the next
 * launch.
 */
@Override
protected void onDestroy() {
		
		
	super.onDestroy();
	FLStat.end();
	if(AccelerometerManager.isListening())
	{
		AccelerometerManager.stopListening();
	}
	finish();
	android.os.Process.killProcess(android.os.Process.myPid());
}
    
	/**
	 * While false, onKeyUp shows the quit dialog when the back key is released.
	 */
	private static boolean DeviceOpened = false;
    static final int mySwitch = 23;
    /**
     * Reports every key-down as unhandled without calling super, so the back key acts only in
     * onKeyUp.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg){
    	return false;
    }
    
    /**
     * Back-key release calls showDialog(0), which builds the dialog through onCreateDialog the
     * first time and reuses it afterwards; other keys are reported as unhandled.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg){
    	if (!DeviceOpened)
    	{
	    	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    		showDialog(0);
	    		return true;
	    	}
    	}
    	return false;
    }

    /**
     * The music volume is saved here and then muted while paused, so onResume can restore it.
     */
    @Override
    protected void onPause(){
		super.onPause();
		
		// Read before muting so the saved value is the user's level, not 0; swapping these two
		// lines would make onResume restore silence.
		currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);		
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		
		// Stops sensor updates while paused; onResume starts them again when the accelerometer is
		// supported.
		if(AccelerometerManager.isListening())
		{
			AccelerometerManager.stopListening();
		}
		
		Wrapper.sendPauseSignalToGame();
	}
	
	/**
	 * Set by the first onResume that happens without the lock screen. If the first onResume
	 * happens while locked, the next unlocked onResume still counts as the first and sends no
	 * resume signal.
	 */
	private static boolean firstResume = false;
	
    @Override
    protected void onResume(){
		super.onResume();
		
		// Only resume the game once the lock screen is gone
		if (!kgMgr.inKeyguardRestrictedInputMode()) {
			
			if (!firstResume) {
				// Do nothing because the game hasn't been created yet
				firstResume = true;
			}
			else {
				Wrapper.sendResumeSignalToGame();			
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);	
			}
		}
		
		// Listening restarts on every resume, even when the lock screen blocked the game resume
		// above.
		if(AccelerometerManager.isSupported())
		{
			AccelerometerManager.startListening(mGLView);
		}
	}
    
    @Override
	protected void onStop() {
		super.onStop();
	}
    
    /**
     * Compares the uppercased language and country and sends Wrapper a country code along with a
     * language value: EN gives 0 and 3; ZH/TW gives 1 and 2; ZH/CN gives 2 and 1; ZH/HK gives 3
     * and 2; any other ZH gives 4 and 1; everything else gives 0 and 3. For example, zh_HK becomes
     * ZH/HK, so code 3 and traditional Chinese.
     */
    private void setCountry(String language, String country)
    {
    	boolean isTraditonalChinese = false;
		language = language.toUpperCase();
		country = country.toUpperCase();

		if (language.compareTo("EN") == 0)
		{
			Wrapper.setCountryCodeOfDevice(0);
			useSTChineseOrEnglish = 3;
		}
		else if(language.compareTo("ZH") == 0 && country.compareTo("TW") == 0)
		{
			Wrapper.setCountryCodeOfDevice(1);
			useSTChineseOrEnglish = 2;
		}
		else if(language.compareTo("ZH") == 0 && country.compareTo("CN") == 0)
		{
			Wrapper.setCountryCodeOfDevice(2);
			useSTChineseOrEnglish = 1;
		}
		else if(language.compareTo("ZH") == 0 && country.compareTo("HK") == 0)
		{
			Wrapper.setCountryCodeOfDevice(3);
			useSTChineseOrEnglish = 2;
		}
		else if(language.compareTo("ZH") == 0 && isTraditonalChinese == false)
		{
			Wrapper.setCountryCodeOfDevice(4);
			useSTChineseOrEnglish = 1;
		}
		else
		{
			Wrapper.setCountryCodeOfDevice(0);
			useSTChineseOrEnglish = 3;
		}
    }

	/**
	 * ORs isConnected over every entry, so one connected interface of any type is enough; an empty
	 * array leaves the result false.
	 */
	private boolean hasNetworkConnection() {
		boolean hasConnectedNetwork = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni: netInfo) 
		{
			hasConnectedNetwork = hasConnectedNetwork || ni.isConnected();
		}
		return hasConnectedNetwork;	 
	}
    
    /**
     * Returns false without forwarding until the surface exists; after that, touchHandler.process
     * decides whether the event counts as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
		if (_surface_created == false)
			return false;
		return touchHandler.process(e);
	}
    
    native private void KeyBoardState(int state);
}
