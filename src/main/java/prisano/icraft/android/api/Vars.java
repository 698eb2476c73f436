/*
 * Vars is a process-wide store of static values that the library's screens read and write: server
 * URL strings, numeric status and result codes, camera and viewfinder geometry, angle and timing
 * settings, and YUV thresholds. Two nested holders keep small pieces of mutable state.
 * ControlPannel holds the chosen sample mode, which ModeSelectActivity sets before it opens
 * CaptureActivity. StateMachine holds a current state string and one saved copy of it. Every field
 * is static, so a value set on one screen stays visible to all others until the process ends.
 */
package prisano.icraft.android.api;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;

import prisano.icraft.android.CaptureActivity;

/**
 * 주요한 변수의 집합체 Vars
 * 
 * 사용 가능한 접속 ( 서버 및 매뉴얼 )
 * 카메라의 설정에 관련 된 데이터
 * 빠른 사용을 위한 State machine
 * Control Panel 
 * 
 * */
public class Vars {
	public static final String TAG = "Vars";
	
	// App info
	public static final String APP_CODE = "";
	public static final String APP_LIBRARY_VER = "2.0.6";
	
	// Server Connection String	
	
	// IDC Server
	public static final String BASE_URL = "https://idc.service.example:443/";
	/**
	 * Each IDC endpoint is joined onto BASE_URL when the class is loaded, so BASE_URL must end
	 * with a slash; for example, "api/action" is appended directly after the trailing "/".
	 */
	public static final String ACTION_SEND_URL = BASE_URL + "api/action";
	public static final String CERT_SEND_URL = BASE_URL + "api/cert";
	public static final String REPORT_SEND_URL = BASE_URL + "api/report";
	public static final String NOTICE_SEND_URL = BASE_URL + "api/noticeNew";
	public static final String NOTICELIST_SEND_URL = BASE_URL + "api/noticeList";
	public static final String HOLOTAGRES_SEND_URL = BASE_URL + "api/holotagResource";
	public static final String TERMHISTORY_SEND_URL = BASE_URL + "api/termHistory";
	public static final String SERVICETERM_SEND_URL = BASE_URL + "api/agree";
	public static final String AUTHENTE_SEND_URL = BASE_URL + "api/auth";
	public static final String IMAGERES_SEND_URL = BASE_URL +"api/imageResource";
	
	
	// Assistance server URL String
	public static final String ASSISTANCE_URL = "https://icr.service.example:443/";
	
	
	// Development Base Server URL String
	public static final String DEV_BASE_URL = "https://dev.service.example:443/";
	
	
	// Development Test PC Server URL String
	
	public static final String TEST_PC_BASE_URL = "http://203.0.113.10:8080/";
	
	/**
	 * Unlike the IDC endpoints above, the TEST_ constants hold only relative paths, so a caller
	 * must join them to a base URL itself before sending.
	 */
	public static final String TEST_ACTION_SEND_URL = "api/action";
	public static final String TEST_CERT_SEND_URL = "api/cert";
	public static final String TEST_REPORT_SEND_URL = "api/report";
	public static final String TEST_NOTICE_SEND_URL = "api/noticeNew";
	public static final String TEST_NOTICELIST_SEND_URL = "api/noticeList";
	public static final String TEST_HOLOTAGRES_SEND_URL = "api/holotagResource";
	public static final String TEST_TERMHISTORY_SEND_URL = "api/termHistory";
	public static final String TEST_SERVICETERM_SEND_URL = "api/agree";
	public static final String TEST_AUTHENTE_SEND_URL = "api/auth";
	public static final String TEST_IMAGERES_SEND_URL = "api/imageResource";
	
	// Services Cases 
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	public static final int MEDIA_TYPE_IMAGE_REFFERENCE = 3;
	public static final int MEDIA_TYPE_TEXT = 4;
	
	public static final int ERROR_REQUEST_IS_INVALID = 2000;
	public static final int ERROR_REQUEST_IS_UNSUPPORTED_PORT = 2109;
	public static final int INVALID_A_HIGHER_VERSION_EXISTS = 2114;

	public static final int RET_MSG_SERVER_BUZY = 8000;
	public static final int RET_MSG_SERVER_MAINTENANCE = 9000;
	
	public static final int NOT_SUPPORT_DEVICE_OSVER = 2300;
	public static final int NOT_SUPPORT_DEVICE_MODEL = 2301;
	public static final int INK_VIEW_COLOR = 0x66FF0000;
	public static final int INK_VIEW_WARNING_COLOR = 0x11FF0000;
	
	public static final int SUCCESS = 1000;
	public static final int SUCCESS_DEVICE_NOT_VARIFIED = 1010;


	// Sample Results Values
	public final static String PASS = "PASS";
	public final static String FAIL = "FAIL";
	public final static String NOT_VALID = "NOT_APPLICABLE";

	// Draw status
	public final static int READ_GUIDE_MSG_HIDE = 0;
	public final static int READ_GUIDE_MSG_NOW_SEARCH = 1;
	public final static int READ_GUIDE_MSG_NOW_READING = 2;
	
	public static boolean NETWORK_ENABLE = false;
	public static boolean NETWORK_CHANGE = false;
	public static boolean DEV_DEBUG_MODE = false;	//Test Mode
	/**
	 * The starting value 300 is written as a literal, and it equals CONNECT_MODE_IDC_BASE below;
	 * if either one changes, the other must change with it or the default stops matching a named
	 * mode.
	 */
	public static int DEV_SERVER_MODE = 300;		// 300: IDC base, 200: dev base, 100: test PC
	
	public static final int CONNECT_MODE_TEST_PC = 100;				// Test Server mode
	public static final int CONNECT_MODE_DEV_BASE = 200;			// 200: dev base
	public static final int CONNECT_MODE_IDC_BASE = 300;			// 300: IDC base
	
	// shared preference keys
	public final static String PREFERENCE_SERVER_CONN_MODE = "preference_dev_server_conn_mode";
	public final static String SERVER_TIMEOUT_FLAG = "preferences_server_timeout_flag";
	
	// FOCUS MODE 설정
	public static String FOCUS_MODE;
	
	// 카메라 관련 정수 및 문자열 값
	 public static String chosenFocusMode;
	 public static final int maxSML = 2000000;
	 /**
	  * These size and divider fields start at 0 or 0.0 and are filled elsewhere, so any code that
	  * reads them must run after that setup has happened.
	  */
	 public static int STANDARD_PICTURE_HEIGHT;
	 public static int STANDARD_PICTURE_WIDTH;
	  //Camera (Picture) Size
	  public static int Picture_Height;
	  public static int Picture_Width;
	  
	  public static int Camera_Height; 	
	  
	  public static int Camera_Width;
      
	  public static double wVFDivider;
      public static double hVFDivider;
      //With Height/Width Devider
      public static double Barcode_VF_Width_Devider;
      public static double Barcode_VF_Height_Devider;
      public static float CropHeight = 1.6f;
      //Viewfinder Size
      public static int VF_Width;
      public static int VF_Height;
      
      //Recognition Check Rect
      public static Rect rect;
      public static Rect rectBarcode;
      //Padding
      public static int VF_Padding_X;
      public static int VF_Padding_Y;
      
      
      //Camera Set Values
      public static Camera.Parameters params;
      
      /**
       * Flash support starts as true and stays true unless some other code clears it.
       */
      public static boolean isFlashOnSupported = true;
      
      /**
       * Both references start null and are static, so any use before CaptureActivity assigns them
       * needs a null check.
       */
      public static CaptureActivity activity = null;
      public static Handler activityHandler = null;
      
      public static float X_Angle = 0;
      public static float Y_Angle = 0;
      /**
       * The X range starts as 15 to 25 and the Y range as 25 to 35, and X_AngleThreshold starts
       * equal to the X maximum of 25.
       */
      public static float X_AngleThreshold = 25;
      public static float X_MinAngleThreshold = 15;
      public static float X_MaxAngleThreshold = 25;
      public static float Y_MinAngleThreshold = 25;
      public static float Y_MaxAngleThreshold = 35;
      
      public static boolean angleIsFlashing = false;
      public static long angleVisableDelay = 2000;
      public static long angleInvisableDelay = 500;
      public static long autoFocusDelay = 1000;
      
      public static boolean highAmbientLightLock = false;
      
      // YUV 임계값
      public static int YUVchromaticThreshold = 20;
      public static int YUVbrightnessThreshold = 200;
      
      
      //TagGent GuideMessage Padding
      public static int PADDING = 10;
      
      // Tag Biometrics 를 위한 Threshold 설정
      public static int Y_Upper_Threshold = 200;
      public static int Y_Lower_Threshold = 10;
      public static int U_Upper_Threshold = 20;
      public static int U_Lower_Threshold = -20;
      public static int V_Upper_Threshold = 17;
      public static int V_Lower_Threshold = -20;
      
      
      public static int Ycnt_Threshold_Devider = 3;
      public static int Vcnt_Threshold_Devider = 10;
	
	
      //Control Pannel
	public static class ControlPannel {
		public final static String SAMPLE_BARCODE_AND_TAGGENT = "barcode_and_taggent";
		public final static String SAMPLE_TAGGENT_ONLY = "taggent_only";
		
		public final static String FOCUS_AUTO = "auto";
		public final static String FOCUS_MACRO = "macro";
		
		
		
		/**
		 * The sample mode starts as SAMPLE_TAGGENT_ONLY on every new process until setSampleMode
		 * runs.
		 */
		private static String focusMode = FOCUS_MACRO;
		private static String sampleMode = SAMPLE_TAGGENT_ONLY;

		public static String getSampleMode() {
			return sampleMode;
		}

		/**
		 * Any string is stored without checking. ModeSelectActivity passes one of the two SAMPLE_
		 * constants and also saves it under "preferences_tag_mode", so this field is only the
		 * in-memory copy.
		 */
		public static void setSampleMode(String sampleMode) {
			ControlPannel.sampleMode = sampleMode;
		}
			
	}
	
	
	// State Machine
	public static class StateMachine {
		
		public final static String INIT = "init";
		public final static String READY_TO_FIRST_SAMPLE = "first";
		public final static String RUNNING = "running";
		public final static String PAUSED = "paused";
		public final static String RESUME = "resume";
		public final static String SAMPLING = "sampling";
		
		
		/* current state */
		private static String state = INIT;
		
		/* saved state */
		private static String savedState = INIT;

		/* return a current state */
		public static String getState() {
			return state;
		}

		/* set a current state */
		public static void setState( String desiredState) {
			// Any string is accepted, and nothing checks whether moving from the old state to the
			// new one is allowed.
			state = desiredState;
		}
		
		public static String getSavedState(){
			return savedState;
		}
		
		/**
		 * This saves a single copy, so each call overwrites the previous one; nothing restores it,
		 * and a caller goes back by passing getSavedState() to setState.
		 */
		public static void saveState(){
			savedState = state;
		}
	}

	/**
	 * The starting value is NOT_VALID, whose text is "NOT_APPLICABLE" and not "NOT_VALID", so
	 * string comparisons must use the constant and not its name.
	 */
	public static String lastSampleResults = NOT_VALID;
	
	
}
