/*
 * Runs the splash-screen startup for the library: it checks the network, optionally lets a debug
 * build pick a server, then chains background requests to the server. The chain is authentication,
 * then (when the server asks for it) service agreement, then image resources (each image is
 * downloaded and unzipped under external storage), then holotag resources. Each task's
 * onPostExecute decides whether to start the next task or finish the activity. In parallel, a
 * daemon thread counts a progress number from 0 to 100 through mHandler. The main screen opens
 * only once that count has reached 100 and the last task has set mQuit.
 */
package prisano.icraft.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import prisano.icraft.android.api.BFDLog;
import prisano.icraft.android.api.Func;
import prisano.icraft.android.api.Installation;
import prisano.icraft.android.api.ServiceClient;
import prisano.icraft.android.api.ServiceClient_HTTPDEV;
import prisano.icraft.android.api.Vars;
import prisano.icraft.android.data.ResultValue;
import prisano.icraft.android.object.AuthRequestInfo;
import prisano.icraft.android.object.HolotagResRequestInfo;
import prisano.icraft.android.object.HolotagResResultInfo;
import prisano.icraft.android.object.ImageResRequestInfo;
import prisano.icraft.android.object.ImageResResultInfo;
import prisano.icraft.android.object.ServiceAgreeRequestInfo;
import prisano.icraft.android.object.ServiceHistoryRequestInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntroActivity extends Activity {
	private static final String TAG = IntroActivity.class.getSimpleName();
	
	/**
	 * Set from the launching intent's appCode extra in onCreate and copied into every request
	 * object built here; being static, it keeps its last value across instances.
	 */
	public static String appCode;
	
	public static final String KEY_SHOW_NOTICE = "preferences_show_notice";
	public static final String KEY_SHOW_TUTORIAL = "preferences_show_tutorial";
	
	private ImageView imgProgress;
	private TextView tvProgress;
	private Animation animation;
	/**
	 * Counts mValue upward on its own thread; it is a daemon so it never keeps the process alive.
	 */
	private UIUpdateThread mThread;	

	/**
	 * Shared by UIUpdateThread (which increments it) and mHandler (which displays it), and also
	 * overwritten on the main thread by the task callbacks; values run from 0 to 100.
	 */
	private int mValue = 0;
	private String mAuthResult;
	/**
	 * Gate for leaving the splash: mHandler moves on only when this is true and mValue has reached
	 * 100, so both the counter and the holotag request must finish.
	 */
	private boolean mQuit;
	
	private ResultValue mResult;
	private AuthRequestInfo authInfo = null;
	private boolean chkTerm = false;
	private boolean chkLocation = false;
	private String agreeDate = null;
	private String term;
	private String termURL;
	private String location;
	private String locationURL;
	private String strTerm;
	private String strLocation;
	private ImageResRequestInfo imageResInfo = null;
	private ServiceAgreeRequestInfo agreeInfo = null;	
	
	/**
	 * Static so other classes can read the last image list through getImageResResultList; replaced
	 * wholesale each time handleImgResResults runs and null until then.
	 */
	private static ArrayList<ImageResResultInfo> imageItems;
	/**
	 * Sum of the size values of every image entry seen by handleImgResResults; it is never reset,
	 * so repeated parses keep adding.
	 */
	private int fileFullSize=0;
	private int fileCurSize=0;
	
	private HolotagResRequestInfo holotagResInfo = null;
	private static ArrayList<HolotagResResultInfo> tagItems;
	ServiceHistoryRequestInfo serviceInfo = null;
	
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_activity_intro);
		// 타임아웃 플래그 초기화
		Func.setTimeoutFlag(this, false);
		
		// 서버모드 초기화
		Func.setPreference_ServerMode(this, Vars.CONNECT_MODE_IDC_BASE);
		
		// The appCode extra is read before any task runs because setAuthInfo, setImageResInfo and
		// setHolotagResInfo all copy it.
		Intent intent = getIntent();
		appCode = intent.getStringExtra("appCode");
		
		// View Init
		imgProgress = findViewById(R.id.imgSplashProgressbar);
		tvProgress = findViewById(R.id.tvSplashNumber);
		
		// check network
		Func.checkingNetwork(this);

		// Without a network the toast is posted and the activity finishes immediately; no thread
		// or task is started.
		if(!Vars.NETWORK_ENABLE) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(IntroActivity.this, R.string.network_not_enable, Toast.LENGTH_SHORT).show();
				}
			});
			finish();
		} else {
			if(Vars.DEV_DEBUG_MODE) {
				show_debug_dialog();
			} else {	
				// mQuit must be false before the counter starts, so reaching 100 alone does not
				// leave the screen before authentication completes.
				mQuit = false;
				mThread = new UIUpdateThread();
				mThread.setDaemon(true);
				mThread.start();
				startAnimation();
				
				new AuthenticationTask().execute();
			}
			
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is swallowed during the splash, so the user cannot leave while the request
		// chain is running.
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases drawable callbacks and removes child views from the root layout so the views do
		// not hold this destroyed activity.
		unbindDrawables(findViewById(R.id.rlSplashBg));
		System.gc();
	}
	
	private void show_debug_dialog() {
		// Shown only in debug mode in place of the normal start; the dialog cannot be cancelled,
		// so the startup sequence begins only after an item is chosen.
		String[] serverList = {"개발서버 (dev)","홍길동개인 (171:9080)","실서버 (idc)"};
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("서버 도메인 선택").setCancelable(
				false).setItems(serverList, new DialogInterface.OnClickListener() {					
					public void onClick(DialogInterface dialog, int which) {
						switch(which){
						// Item index maps to a server mode: 0 selects the dev base, 1 the test PC
						// mode (which later switches requests to ServiceClient_HTTPDEV), and 2 the
						// IDC base.
						case 0: Func.setPreference_ServerMode(IntroActivity.this,Vars.CONNECT_MODE_DEV_BASE); break;
						case 1: Func.setPreference_ServerMode(IntroActivity.this,Vars.CONNECT_MODE_TEST_PC); break;
						case 2: Func.setPreference_ServerMode(IntroActivity.this,Vars.CONNECT_MODE_IDC_BASE); break;
						}
						// Repeats the non-debug startup from onCreate, after the chosen server
						// mode has been stored, so the tasks read the new mode.
						mQuit = false;
						mThread = new UIUpdateThread();
						mThread.setDaemon(true);
						mThread.start();
						startAnimation();
						new AuthenticationTask().execute();
					}
				}).create();
		
		dlg.show();
	}
	
	/**
	 * Walks the view tree depth-first, detaching each background drawable's callback. After its
	 * children are handled, each ViewGroup is emptied; a null view is ignored.
	 */
	private void unbindDrawables(View view) {
		if(view != null) {
			if(view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if(view instanceof ViewGroup) {
				for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup)view).getChildAt(i));
				}
				((ViewGroup)view).removeAllViews();
			}
		}
	}
	
	/**
	 * Called from AuthenticationTask.doInBackground, which is off the main thread, so the toast is
	 * posted through runOnUiThread.
	 */
	private void showNoResponseFromTheServer() {
		runOnUiThread(new Runnable() {

			public void run() {
				Toast.makeText(IntroActivity.this, R.string.no_response_from_the_server, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	/*********************************************************************************************
	 * Animation 관련 함수
	 *********************************************************************************************/
	// start animation
	public void startAnimation() {
		animation = AnimationUtils.loadAnimation(IntroActivity.this, R.anim.lib_rotate);
		imgProgress.startAnimation(animation);
	}
	
	// end animaion
	public void endAnimation() {
		imgProgress.clearAnimation();
	}
	
	
	
	/*********************************************************************************************
	 * Handler
	 *********************************************************************************************/
	//in handler
			private Handler mHandler = new Handler() {
				// Runs on the main thread for each counter tick and for the final message from
				// HolotagResTask. Values above 100 are not shown. Whichever message arrives with
				// mValue at 100 or more while mQuit is set stops the spinner and opens
				// MainActivity.
				public void handleMessage(Message msg) {
					mValue = msg.arg1;
					if(mValue <= 100) {
						tvProgress.setText(String.valueOf(mValue));
					}
					if(mValue >= 100 && mQuit) {
						endAnimation();
						moveToMainActivity();
					}
				}
			};
		
	/**
	 * Increments mValue by 1 every 30 ms and posts each value, so a full count from 0 takes about
	 * 100 × 30 ms = 3 seconds.
	 */
	class UIUpdateThread extends Thread {
		public UIUpdateThread() {
			//--
		}
		
		public void run() {
			// A thread started after the splash has already completed exits without posting
			// anything.
			if(mValue >= 100 && mQuit) {
				return;
			}
			// The loop ends on mValue alone; mQuit is checked only by mHandler, so the thread may
			// finish its count long before the requests complete.
			while(mValue < 100) {
				if(mValue < 100) { mValue += 1; }
				Message msg = mHandler.obtainMessage();
				msg.arg1 = mValue;
				mHandler.sendMessage(msg);
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	Handler mAfterDownload = new Handler() {
		@Override 
		public void handleMessage(Message msg) {
			Message tMsg  = mHandler.obtainMessage();
			mHandler.removeMessages(tMsg.what);
			mValue = 100;
			mQuit = true;
			moveActivity();
		}
	};
	
	/**
	 * 서버 인증
	 */
	private class AuthenticationTask extends AsyncTask<String, Void, String> {		
		/**
		 * Per-task result; its code stays null when no response arrived or the JSON lacked a
		 * result object, and onPostExecute treats null as a server error.
		 */
		private ResultValue mResult;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mResult = new ResultValue();
		}
		
		@Override
		protected String doInBackground(String... urls) {
			String response = null;
			// The request object is built once; both attempts below send the same authInfo.
			setAuthInfo();
			ServiceClient svc = new ServiceClient();
			// At most two attempts. A timeout on the first attempt stores the timeout flag, and
			// the second attempt reads that flag again before building its URL. For example, a
			// timeout then a success gives a final response from the second pass; two timeouts
			// finish the activity.
			for(int i=0; i<2; i++) {
				int tServerMode = Func.getPreference_ServerMode(IntroActivity.this);
				boolean tTimeout_flag = Func.getTimeoutFlag(IntroActivity.this);
				BFDLog.d(TAG,"tServerMode = "+tServerMode);
				BFDLog.d(TAG,"tTimeout_flag = "+tTimeout_flag);
				String url = Func.getServerUrl(tServerMode, tTimeout_flag, "api/auth");
				if(tServerMode==Vars.CONNECT_MODE_TEST_PC) {
					ServiceClient_HTTPDEV svc_http = new ServiceClient_HTTPDEV();
					response = svc_http.sendAuthInfo(url, authInfo);
				} else {
					response = svc.sendAuthInfo(url, authInfo);
				}
				BFDLog.d(TAG, "Auth DATA response = " + response);
				// A null response simply moves on to the next attempt; if both are null, response
				// stays null and mResult has no code.
				if(response ==null) continue;
				// The server client reports a timeout with this sentinel string rather than null.
				// Only a timeout with the flag already set counts as the final failure.
				if(response.equals("icraft_brandsafer_server_timeout")) {
					if(tTimeout_flag) {
						BFDLog.e(TAG," Server Error * All port timeout ");
						showNoResponseFromTheServer();
						finish();
					} else {
						BFDLog.e(TAG," Server Error * First Server TimeOut ");
						Func.setTimeoutFlag(IntroActivity.this, true);
					}
				} else {
					BFDLog.e(TAG," Server Connect Success >> "+i);
					break;
				}
			}
			// Fields are filled in order, so a missing key stops parsing at that point and leaves
			// later fields (for example agreeDate) at their previous values.
			if(response != null && !response.equals("icraft_brandsafer_server_timeout")) {
				
				JSONObject responseJSON;
				try {
					responseJSON = new JSONObject(response);
					// ResultValue
					JSONObject resultObj = responseJSON.getJSONObject("result");
					mResult.setCode(resultObj.getString("code"));
					mResult.setMsg(resultObj.getString("msg"));
					if(resultObj.has("msg_kr")) mResult.setMsgKr(resultObj.getString("msg_kr"));
					if(resultObj.has("msg_zh")) mResult.setMsgZh(resultObj.getString("msg_zh"));
					// AuthResult 처리
                    mAuthResult = responseJSON.getString("authResult");
					// Agreement 리스트 처리
					JSONObject agreementsObj = responseJSON.getJSONObject("agreements");
					Boolean changed = agreementsObj.getBoolean("changed");
					JSONObject agreementObj = agreementsObj.getJSONObject("agreement");
					chkTerm = agreementObj.getBoolean("term");
					termURL = agreementObj.getString("termUrl");
					chkLocation = agreementObj.getBoolean("location");
					locationURL = agreementObj.getString("locationUrl");
					agreeDate = agreementObj.getString("dtAgreement");
					
					Boolean chkEnv = responseJSON.getBoolean("checkEnv");
					
					
				} catch (JSONException e) {
					BFDLog.d(TAG, "JSON Response Exceptoin = " + e.toString());
				}
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the main thread. A missing code or the timeout sentinel shows an error and
			// finishes; otherwise the code must parse as an integer.
			if(mResult.getCode() == null || (result != null && result.equals("icraft_brandsafer_server_timeout"))) {
				Func.showServerErrorMsg(IntroActivity.this, "Server Error");
	 			finish();
			} else {
				int resultCode = Integer.parseInt(mResult.getCode());				
				// Codes 1000 to 1999 mean the request succeeded; the authResult value then chooses
				// the next step. Every other code ends the activity.
				if(resultCode>=1000 && resultCode <2000) { // 성공
					int authResultCode = Integer.parseInt(mAuthResult);							
					// authResult 2000 or 2001 sends the service agreement first; 3000, 4000 and
					// 5000 stop the chain; any other value goes straight to the image resource
					// request.
					if(authResultCode==2000||authResultCode==2001) {
						new ServiceAgreementTask().execute();
					} else if(authResultCode==3000||authResultCode==4000||authResultCode==5000){
						// Forces the progress to its end state and finishes this activity
						// directly, without opening MainActivity.
						Message tMsg  = mHandler.obtainMessage();
						mHandler.removeMessages(tMsg.what);
						mValue = 100;
						mQuit = true;
						finish();
					} else {
						new ImageResTask().execute();
					}
				}else if(resultCode>=8000) {
					finish();
				}else if(resultCode==Vars.ERROR_REQUEST_IS_UNSUPPORTED_PORT) {
					finish();
				}else {
					finish();
				}
			}
		}
		
	}
	
	/**
	 * 인증 정보 셋
	 */
	private void setAuthInfo() {
		// Fills authInfo with the app code, library version, OS type "20", OS release, model,
		// installation id, screen resolution and language; it is run from AuthenticationTask's
		// background thread.
		authInfo = new AuthRequestInfo();
		authInfo.setAppCode(appCode);
		
		// If this package's own info cannot be found, only appCode is set and every other field
		// stays unset.
		try {
			getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		authInfo.setAppVersion(Vars.APP_LIBRARY_VER);
		
		authInfo.setOSType("20"); // Android
		
		authInfo.setOSVersion(Build.VERSION.RELEASE);
		
		authInfo.setDeviceModel(Build.MODEL);
		
		authInfo.setDeviceId(Installation.id(getBaseContext()));
		
		Display display = getWindowManager().getDefaultDisplay();
		int width, height;
		// API 13 and lower read the size from the deprecated getWidth/getHeight; later versions
		// use getSize.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2){
		  width = display.getWidth();
		  height = display.getHeight();
		}else{
		  Point size = new Point();
		  display.getSize(size);
		  width = size.x;
		  height = size.y;
		}
		
		// Height comes first here: a 1080 × 1920 portrait screen gives "1920_1080", whereas
		// setImageResInfo sends width first.
		String deviceresolution = String.valueOf(height) + "_" + String.valueOf(width);  
		
		
		authInfo.setDeviceResolution(deviceresolution);
		
		Locale systemLocale = getResources().getConfiguration().locale;
		String strLanguage = systemLocale.getLanguage();
		String strlan = "";
		int lancode = 0;
		// Maps the locale to a server language string and code: ko gives "kr"/0, zh gives "zh"/2,
		// and en or any other language (for example fr) gives "en"/1.
		if(strLanguage.equals("ko") || strLanguage.equals("ko_KR")) {
			strlan = "kr";
			lancode = 0;
		} else if(strLanguage.equals("en") || strLanguage.equals("en_US")) {
			strlan = "en";
			lancode = 1;
		} else if(strLanguage.equals("zh") || strLanguage.equals("zh_CN")) {
			strlan = "zh";
			lancode = 2;
		} else {
			strlan = "en";
			lancode = 1;
		}
		
		authInfo.setDeviceLanguage(strlan);
		authInfo.setDeviceLanguageCode(lancode);
	}

	/*********************************************************************************************
	 * 각각의 함수들
	 *********************************************************************************************/
	/**
	 * Activity간 이동 하는 함수
	 */
	// move activity
	public void moveActivity() {		
		// Passes the agreement state read during authentication to ServiceAgreementActivity and
		// clears any activities above it.
		Intent i = new Intent(this, ServiceAgreementActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );			
		i.putExtra("chkTerm", this.chkTerm);						
		i.putExtra("chkLocation", this.chkLocation);
		i.putExtra("agreeDate", this.agreeDate);
		i.putExtra("term", this.strTerm);			
		i.putExtra("location", this.strLocation);			
						
		startActivity(i);
		finish();	
	}	
		
	/**
	 * Rebuilds imageItems from every domain's images array, adding each size to fileFullSize. One
	 * DownloadAsyncTask is started per image with its relative url appended to the fixed server
	 * base. A JSON error keeps the entries parsed so far.
	 */
	public void handleImgResResults(JSONObject responseJSON) {
		
		try {					
			imageItems = new ArrayList<ImageResResultInfo>();
			JSONArray domains = responseJSON.getJSONArray("domains");
			
			if(domains != null) {							
				for(int x =0; x < domains.length(); x++) {
					JSONObject jsonObject = domains.getJSONObject(x);
					String domainCode = jsonObject.getString("code");
					int count = jsonObject.getJSONArray("images").length();							
					for(int i=0; i < count; i++) {
						JSONObject imageObject = jsonObject.getJSONArray("images").getJSONObject(i);
						
						int imgType = imageObject.getInt("type");
						String imgResolution = imageObject.getString("resolution");
						String imgVersion = imageObject.getString("version");
						String imgUrl = imageObject.getString("url");
						int imgSize = imageObject.getInt("size");
						fileFullSize+=imgSize;
						ImageResResultInfo info = new ImageResResultInfo(domainCode, imgType
								, imgResolution, imgVersion, imgUrl, imgSize);
												
						imageItems.add(info);
						BFDLog.d(TAG, "imgItems: info" + i + "_ " + 
								info.getDomainCode() + " " + 
								info.getImageType() + " " +
								info.getImageResolution() + " " +
								info.getImageVersion() + " " +
								info.getImageUrl() + " " +
								info.getImageSize());
						
						String imgurl = "https://api.service.example:443/" + imgUrl;
						// Each download runs as its own AsyncTask, so all downloads are queued
						// before any finishes.
						DownloadAsyncTask downloadAsyncTask = new DownloadAsyncTask(domainCode, imgurl);
						downloadAsyncTask.execute();
						
						// Added right after the task is queued, before any bytes arrive; the
						// download loop later overwrites this field with its own byte count.
						fileCurSize+=imgSize;
					}
				}
			}
		} catch(JSONException e) {
			BFDLog.d(TAG, "JSON Response Exceptoin = " + e.toString());
		}
	}
	
	/**
	 * Image Resource 정보 셋
	 */
	public void setImageResInfo(){
		// Builds the image request from the app code, installation id, width_height resolution and
		// the version stored on disk.
		imageResInfo = new ImageResRequestInfo();
		imageResInfo.setAppCode(appCode);
		
		imageResInfo.setDeviceId(Installation.id(getBaseContext()));
		
		Display display = getWindowManager().getDefaultDisplay();
		int width, height;
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2){
		  width = display.getWidth();
		  height = display.getHeight();
		}else{
		  Point size = new Point();
		  display.getSize(size);
		  width = size.x;
		  height = size.y;
		}
		
		String deviceresolution = String.valueOf(width) + "_" + String.valueOf(height);  
		
		imageResInfo.setResolution(deviceresolution);

		//버전정보 텍스트 파일 이름
		String savefile ="version.txt";


		String root_path = Environment.getExternalStorageDirectory() + "/brandsafer/";
		File file = new File(root_path);
		// Each immediate subfolder of the brandsafer directory is checked for version.txt. A later
		// folder's file overwrites an earlier one, a read error sets the version back to null, and
		// with no folders the version sent is null.
		File list[] = file.listFiles();
		String version=null;
		if (list != null) {
			for ( int i=0; i< list.length; i++) {
				String folders = list[i].getName();
				File verFile = new File(root_path + folders + "/" + savefile);
				if( verFile.exists()){
					try (BufferedReader br = new BufferedReader(new FileReader(verFile))) {
						version = br.readLine();
					} catch (IOException e) {
						version = null;
					}
				}
			}

		}

		imageResInfo.setVersion(version);
		
	}
	
	/**
	 * 이미지 리소스 정보를 가져오는 함수
	 */
	//get image resource list
	public static ArrayList<ImageResResultInfo> getImageResResultList() {							
		return imageItems;
	}
	
	/**
	 * Downloads one image archive into brandsafer/<domain>/ on external storage. After a
	 * successful HTTP 200 it records the version and unpacks zips.
	 */
	class DownloadAsyncTask extends AsyncTask<String, Void, String>{

		String mDomain;
		String mPath;
	    String mFile;
	    
		DownloadAsyncTask(String Domain, String Path)
	    {
	        mDomain=Domain;
	        mPath = Path;
	        
	        // The local name is the part between the last slash and the last dot, plus the
	        // lower-cased extension. For example, ".../logo/Brand.ZIP" becomes "Brand.zip". The
	        // path needs a dot after its last slash, otherwise substring throws.
	        int file = mPath.lastIndexOf("/");
	        int ext = mPath.lastIndexOf(".");
	        int length = mPath.length();
	        
	        String filename = mPath.substring(file+1, ext);
	        String extname = mPath.substring(ext+1, length);
	        
	        mFile = filename+"."+extname.toLowerCase();
	        System.out.println(mFile);
	    }
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		protected String doInBackground(String... params) {
			HttpsURLConnection conn = null;
			try{
	            URL url = new URL(mPath);
	            String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/brandsafer/";
	            String sPath = rootPath + mDomain +"/";
	            File file = new File(sPath, mFile);
	            // Rejects a domain or file name that would resolve outside the brandsafer root,
	            // such as a domain of "../other"; the thrown IOException is swallowed by the catch
	            // below.
	            if(!isInsideFolder(new File(rootPath), file)) {
	            	throw new IOException("Invalid download path: " + mDomain + "/" + mFile);
	            }
	            conn = ServiceClient.openConnection(url);
	            conn.setConnectTimeout(10000);
	            conn.setUseCaches(false);
	            
	            // Any status other than 200 writes nothing, and the version file and unzip steps
	            // are skipped.
	            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) { 
	            	File dir = new File(sPath);
	                if(!dir.exists()){
	                    dir.mkdirs();
	                }

	                // The existing file is deleted first so the stream writes a fresh copy instead
	                // of appending to leftover bytes.
	                if(file.exists()) file.delete();
	                try (FileOutputStream fileOutput = new FileOutputStream(file);
	                		InputStream inputStream = conn.getInputStream()) {
	                    int downloadedSize = 0;
	                    byte[] buffer = new byte[1024];
	                    int bufferLength = 0;
	                
	                    // Copies in 1 KB chunks until read returns -1 (end of stream);
	                    // downloadedSize keeps the running byte total for this file only.
	                    while((bufferLength = inputStream.read(buffer)) > 0) {
	                        fileOutput.write(buffer, 0, bufferLength);
	                        downloadedSize += bufferLength;
	                        if(downloadedSize>0){
	                        	fileCurSize=downloadedSize;	                    	
	                        }
	                    
	                    }
	                }
	                
	                // Only a whole download is recorded and unpacked.
	                makeFileVersion();
	                // Every completed download calls this, so the first folder's zips are unpacked
	                // once per finished file.
	                unzipProgress();
	            }
	            
	        } catch (Exception e) {
	        } finally {
	        	if(conn != null) conn.disconnect();
	        }
			return null;
		}
		
		
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);			
		}
	}


	
	/**
	 * Canonical paths resolve ".." segments and symbolic links before comparing. Appending the
	 * separator keeps a sibling such as /sdcard/brandsafer2 from matching /sdcard/brandsafer, and
	 * the base folder itself never counts as inside.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.startsWith(basePath + File.separator);
	}

	//Text파일 생성 및 저장
	public void makeFileVersion(){
		// 버전정보는 한개의 파일에서 가져옴.
		ArrayList<ImageResResultInfo> infoArray = getImageResResultList();
		// Takes the version of the first parsed image only; the loop body always breaks after one
		// item.
		String version = null;
		for(int i=0; i < infoArray.size(); i++) {
			ImageResResultInfo imageItem = infoArray.get(i);
			version = imageItem.getImageVersion();
			break;
		}

		//버전정보 텍스트 파일에 저장 (첫 번째 폴더만)
		String root_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/brandsafer/";
		File file = new File(root_path);
		File list[] = file.listFiles();
		if(list==null) return;
		// Writes just to the first entry listFiles returns, overwriting its version.txt.
		// File.listFiles has no guaranteed order, so which folder is first depends on the file
		// system.
		for( int j=0; j<list.length; j++){
			String folders = list[j].getName();
			File versionFile = new File( root_path + folders + "/version.txt");
			try (BufferedWriter bfw = new BufferedWriter( new FileWriter(versionFile,false))) {
				bfw.write(version);
				bfw.write("\n");
				bfw.flush();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
			break;
		}
	}

	//압축 해제 (첫 번째 폴더만)
	public void unzipProgress(){
		// Unpacks zip files in the first listed subfolder only; each zip is extracted into a logo
		// or text subfolder and then deleted.
		String root_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/brandsafer/";
		File file = new File(root_path);
		File list[] = file.listFiles();
		if(list != null && list.length>0) {
			for (int j = 0; j < list.length; j++) {
				String foldername = null;
				String folders = list[j].getName();

				File subPath = new File (root_path +  folders );
				File[] files = subPath.listFiles();
				// A null entry ends the whole method, not just this folder.
				for (int m = 0; m < files.length; m++) {
					File f = files[m];
					if(f==null)
						return;
					// The logo/text choice tests the original name, while the zip test below uses
					// the lower-cased name. A name that matches neither keeps the folder chosen
					// for an earlier file in this folder.
					String name = f.getName().toLowerCase();
					if(f.getName().contains("logo"))
						foldername = "logo";
					else if(f.getName().contains("text"))
						foldername="text";
					// Deleting the archive after extraction keeps the next call from unpacking it
					// again.
					if (name.endsWith(".zip")) {
						String unzipPath = root_path + folders + "/" + f.getName();
						Func.unzip(unzipPath, root_path + folders + "/" + foldername);
						File delFile = new File(unzipPath);
						delFile.delete();
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Holotag Recource 정보 셋
	 */
	public void setHolotagResInfo() {
		// Sets only the app code and installation id; the request sends no version or resolution.
		holotagResInfo = new HolotagResRequestInfo();
		holotagResInfo.setAppCode(appCode);
		
		holotagResInfo.setDeviceId(Installation.id(getBaseContext()));
	}
	
	/*********************************************************************************************
	 * 각각의 함수들
	 *********************************************************************************************/
	//move activity
	public void moveToMainActivity() {		
		// Final step of the splash: clears any activities above MainActivity and closes this one.
		Intent i = new Intent(this, MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );			
		
			
		startActivity(i);
		finish();	
	}
	
	public void handleHolotagResResults(JSONObject responseJSON) {
		
		try {					
			// Rebuilds tagItems from every domain's tags array. It is called only when the holotag
			// response code is exactly "1000"; a JSON error keeps the tags parsed so far.
			tagItems = new ArrayList<HolotagResResultInfo>();

			JSONArray domains = responseJSON.getJSONArray("domains");							
			for(int x =0; x < domains.length(); x++) {
				JSONObject jsonObject = domains.getJSONObject(x);
				String domainCode = jsonObject.getString("code");
				int count = jsonObject.getJSONArray("tags").length();							
				for(int i=0; i < count; i++) {
					JSONObject tagObject = jsonObject.getJSONArray("tags").getJSONObject(i);
					
					String holotagCode = tagObject.getString("code");
					int holotagType = tagObject.getInt("type");
					String holotagVer = tagObject.getString("version");
					
					HolotagResResultInfo info = new HolotagResResultInfo(domainCode, holotagCode, holotagType, holotagVer);
					tagItems.add(info);	
				}
			}							
		} catch(JSONException e) {
			BFDLog.d(TAG, "JSON Response Exceptoin = " + e.toString());
		}
	}
	
	/**
	 * 홀로태그 리소스 정보를 가져오는 함수
	 */
	//get holotag resource list
	public static ArrayList<HolotagResResultInfo> getHolotagResResultList() {							
		return tagItems;
	}
	
	
	
	/**
	 * 서비스 동의 정보 셋
	 */
	private void setAgreementInfo() {
		// Reports both the terms and the location agreement as accepted, keyed by installation id.
		agreeInfo = new ServiceAgreeRequestInfo();
		
		agreeInfo.setDeviceId(Installation.id(getBaseContext()));
		agreeInfo.setTerm(true);
		agreeInfo.setLocation(true);
	}
	
	/* -------------------------------------network------------------------------------- */
	/**
	 * 이미지 리소스를 가져오는 AsyncTask
	 */
	private class ImageResTask extends AsyncTask<String, Void, String> {
		private ResultValue mResult;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mResult = new ResultValue();
		}
		
		@Override
		protected String doInBackground(String... urls) {	
			String response = null;
			// The request fields are built on the background thread, and the response is parsed
			// there, which also starts the image downloads.
			setImageResInfo();
			ServiceClient svc = new ServiceClient();
			int tServerMode = Func.getPreference_ServerMode(IntroActivity.this);
			boolean timeout_flag = Func.getTimeoutFlag(IntroActivity.this);
			String url = Func.getServerUrl(tServerMode, timeout_flag, "api/imageResource");			
			if(tServerMode==Vars.CONNECT_MODE_TEST_PC) {
				ServiceClient_HTTPDEV svc_http = new ServiceClient_HTTPDEV();
				response = svc_http.sendImageResInfo(url, imageResInfo);
			} else {
				response = svc.sendImageResInfo(url, imageResInfo);
			}
			BFDLog.d(TAG, "Image Resource DATA response = " + response);
			if(response != null) {
				JSONObject responseJSON;				
				try {
					responseJSON = new JSONObject(response);
					// ResultValue
					JSONObject resultObj = responseJSON.getJSONObject("result");
					mResult.setCode(resultObj.getString("code"));
					mResult.setMsg(resultObj.getString("msg"));
					if(resultObj.has("msg_kr")) mResult.setMsgKr(resultObj.getString("msg_kr"));
					if(resultObj.has("msg_zh")) mResult.setMsgZh(resultObj.getString("msg_zh"));
					
					handleImgResResults(responseJSON);
	
				} catch (JSONException e) {
					BFDLog.d(TAG, "JSON Response Exceptoin = " + e.toString());
					
				}
			}
			return response;
		}
				
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Finishes on a missing code; a code from 1000 to 1999 moves on to the holotag
			// request, and any other code finishes.
			if(mResult.getCode() == null) {
				finish();
			} else {
				int resultCode = Integer.parseInt(mResult.getCode());				
				if(resultCode>=1000 && resultCode <2000) { // 성공
					new HolotagResTask().execute();
				}else  {
					finish();
				}
			}
		}
	}
	
	private class ServiceAgreementTask extends AsyncTask<String, Void, String> {
		private ResultValue mResult;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mResult = new ResultValue();
		}
		
		@Override
		protected String doInBackground(String... urls) {	
			String response = null;
			// Built just before sending; no field comes from the chkTerm or chkLocation values
			// parsed earlier.
			setAgreementInfo();
			ServiceClient svc = new ServiceClient();
			int tServerMode = Func.getPreference_ServerMode(IntroActivity.this);
			boolean timeout_flag = Func.getTimeoutFlag(IntroActivity.this);
			String url = Func.getServerUrl(tServerMode, timeout_flag, "api/agree");	
			if(tServerMode==Vars.CONNECT_MODE_TEST_PC) {
				ServiceClient_HTTPDEV svc_http = new ServiceClient_HTTPDEV();
				response = svc_http.sendAgreeInfo(url, agreeInfo);
			} else {
				response = svc.sendAgreeInfo(url, agreeInfo);
			}
			
			BFDLog.d(TAG, "Agreement DATA response = " + response);
			if(response != null) {
				JSONObject responseJSON;
				try {
					responseJSON = new JSONObject(response);
					// ResultValue
					JSONObject resultObj = responseJSON.getJSONObject("result");
					mResult.setCode(resultObj.getString("code"));
					mResult.setMsg(resultObj.getString("msg"));
					if(resultObj.has("msg_kr")) mResult.setMsgKr(resultObj.getString("msg_kr"));
					if(resultObj.has("msg_zh")) mResult.setMsgZh(resultObj.getString("msg_zh"));									
				} catch (JSONException e) {
					BFDLog.d(TAG, "JSON Response Exceptoin = " + e.toString());
					
				}
			}
			return response;
		}
				
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A code of 8000 or above, or exactly "2109", finishes quietly. Exactly "1000"
			// continues to the image request. Any other code returns RESULT_OK with finish_flag
			// set to the caller.
			if(mResult.getCode() == null || (result != null && result.equals("icraft_brandsafer_server_timeout")) ) {
				Func.showServerErrorMsg(IntroActivity.this, "Server Error");
	 			finish();
			} else {
				int resultCode = Integer.parseInt(mResult.getCode());				
				if( resultCode >= 8000 ) {
					finish();
				} else if(mResult.getCode().equals("2109")) {
					finish();
				} else if(mResult.getCode().equals("1000")) { // 성공
					new ImageResTask().execute();
				} else  {
					Intent intent = getIntent();
					intent.putExtra("finish_flag", true);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
	}
	
	private class HolotagResTask extends AsyncTask<String, Void, String> {
		private ResultValue mResult;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reset here so the counter reaching 100 cannot open the main screen while this last
			// request is still in flight.
			mQuit = false;
			mResult = new ResultValue();
		}
		
		@Override
		protected String doInBackground(String... urls) {	
			String response = null;
			setHolotagResInfo();
			ServiceClient svc = new ServiceClient();
			int tServerMode = Func.getPreference_ServerMode(IntroActivity.this);
			boolean timeout_flag = Func.getTimeoutFlag(IntroActivity.this);
			String url = Func.getServerUrl(tServerMode, timeout_flag, "api/holotagResource");	
			if(tServerMode==Vars.CONNECT_MODE_TEST_PC) {
				ServiceClient_HTTPDEV svc_http = new ServiceClient_HTTPDEV();
				response = svc_http.sendHolotagResInfo(url, holotagResInfo);
			} else {
				response = svc.sendHolotagResInfo(url, holotagResInfo);
			}
			
			BFDLog.d(TAG, "Holotag Resource DATA response = " + response);
			if(response != null) {
				JSONObject responseJSON;				
				try {
					responseJSON = new JSONObject(response);
					// ResultValue
					JSONObject resultObj = responseJSON.getJSONObject("result");
					mResult.setCode(resultObj.getString("code"));
					mResult.setMsg(resultObj.getString("msg"));
					if(resultObj.has("msg_kr")) mResult.setMsgKr(resultObj.getString("msg_kr"));
					if(resultObj.has("msg_zh")) mResult.setMsgZh(resultObj.getString("msg_zh"));		
					// The tag list is replaced only on code "1000"; other success codes from 1001
					// to 1999 still let onPostExecute open the main screen with the old list.
					if(mResult!=null&&mResult.getCode().equals("1000")) {
						handleHolotagResResults(responseJSON);
					}
						
				} catch (JSONException e) {
					BFDLog.d(TAG, "JSON Response Exceptoin = " + e.toString());
					
				}
			}
			return response;
		}
				
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null && result.equals("icraft_brandsafer_server_timeout") ) {
				Func.showServerErrorMsg(IntroActivity.this, "Server Error");
	 			finish();
			} else if(mResult.getCode() == null) {
				finish();
			} else {
				int resultCode = Integer.parseInt(mResult.getCode());				
				if(resultCode>=1000 && resultCode <2000) { // 성공
					// If the counter already hit 100, this message makes mHandler open
					// MainActivity at once. Otherwise the counter's own message at 100 does it,
					// for example about 1.5 s later when mValue is 50.
					mQuit = true;
					Message msg = mHandler.obtainMessage();
					msg.arg1 = mValue;
					mHandler.sendMessage(msg);
				}else  {
					finish();
				}
			}
		}
	}
	/* -------------------------------------network------------------------------------- */
}
