package prisano.icraft.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;

/**
 * GPS 데이터 받는 MasterActivity 이다.
 * */

public class MasterActivity extends Activity{
	/**
	 * Static, so the list is shared by every subclass instance and outlives any single activity.
	 */
	public static ArrayList<Activity> actList = new ArrayList<Activity>();

	/** Application Context **/
	protected Context _context;
	
	/** 시스템 위치 관리자 **/
	private LocationManager locationManager;
	
	/** 단말기 위치 **/
	private static Location my_location;

	/** 단말기 위도값 **/
	protected static double my_lat = -1;
	
	/** 단말기 경도값 **/
	protected static double my_lng = -1;
	
	
	
	/**
	 * 사용자에게 알림 메세지를 띄운다.
	 * @param message: 사용자 메세지
	 */
	protected void showAlertMessage(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setNegativeButton(R.string.text_btn_ok , null);
		builder.show(); 
	}
	
	
	/**
	 * GPS 데이터 수집 위해 필요한 곳
	 * 
	 * my_lat, my_lng 을 채운다.
	 * */
	protected void getLocations()
	{
		// GPS 정보 호출
		checkGpsStatus();	
	}
	
	/** GPS 정보를 체크하는 곳
	 * 
	 * GPS 가 꺼져 있으면 설정 화면으로 안내하고,
	 * 켜져 있으면 MasterActivity의 my_lat, my_lng 을 채운다.
	 *  */
	
	private void checkGpsStatus()
	{
		// Any exception, such as a null _context, is swallowed here, and my_lat and my_lng then
		// keep their previous values.
		try 
		{
			final boolean gpsStatusOk;
			// getGpsStatus returns "T," or "F,<message>". Splitting "T," yields just ["T"] because
			// split drops trailing empty fields, so index 1 only exists in the failure case.
			String[] resultArray = getGpsStatus().split(",");
	
			if(resultArray[0].equals("T")) 
			{
				gpsStatusOk = true;
			}
			else
			{
				gpsStatusOk = false;
			}
			
			// Stays empty on success, since resultArray then has a single element and the inner
			// catch absorbs the index error.
			String resultMsg ="";
			
			// 일부 정보 추출에 대한 에러 처리
			try {resultMsg = resultArray[1];	} 
			catch (Exception e) {}	

			if(!gpsStatusOk)
			{
				// -1 in both fields marks "no position known".
				my_lat = -1;
				my_lng = -1;
				
				AlertDialog.Builder gsDialog = new AlertDialog.Builder(_context);
				gsDialog.setTitle(getString(R.string.gps_btn_setting));
				
            	// Not cancelable, so the user must pick either Close, which finishes this
            	// activity, or OK, which opens the location settings.
            	gsDialog.setCancelable(false);
            	gsDialog.setMessage(resultMsg);
            	
            	gsDialog.setNegativeButton(getString(R.string.text_button_close),
            			 new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog, int which) {
                            	 finish();
                             }
                         }
            		);
            	
            	gsDialog.setPositiveButton(getString(R.string.text_btn_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            	// Opens the system location settings. This activity stays
                            	// underneath, and the GPS check is only repeated if getLocations
                            	// is called again.
                            	Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            	intent.addCategory(Intent.CATEGORY_DEFAULT);
                            	startActivity(intent);
                            }
                        });
            	gsDialog.create().show();
			}
			else	// GPS 체크 완료
			{
				//GPS 정보 가져오기
				startLocationUpdates();			
			}
		} catch (Exception e) {

		} 
	} //end of checkGpsStatus

	
	/**	
	 * GPS 관련하여 상태값을 반환하는 GPS STATUS
	 * 
	 * @return String - (T: 정상, F: 비정상 --- 메세지)
	 */
	private String getGpsStatus()
	{
		String sResult = null;
		String sMessage = "";
		
		// 시스템 Location Service 접근 객체 참조
		locationManager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
		
		//현재 제공자 정보(위성,무선) 활성화 상태 check
		boolean gpsSatelliteProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean gpsNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		
		// Both providers must be enabled to get "T". Any disabled combination produces the same
		// failure message.
		if ( !gpsSatelliteProviderEnabled && !gpsNetworkProviderEnabled )
		{
			sMessage = sMessage + getString(R.string.text_noti_fail_gps);
		}
		else if (!gpsSatelliteProviderEnabled)
		{
			sMessage = sMessage + getString(R.string.text_noti_fail_gps);
		}
		else if (!gpsNetworkProviderEnabled)
		{
			sMessage = sMessage + getString(R.string.text_noti_fail_gps);
		}
		else
		{
			// The trailing comma keeps the "status,message" shape that checkGpsStatus splits on.
			sResult = "T,";
		}
		
		if (sResult == null)
		{
			sResult = "F," + sMessage;	
		}
		
		return sResult;
	} //end of getGpsStatus
	
	
	
	/**
	 * 
	 * 마지막으로 알려진 위치를 가져와 my_lng, my_lat 의 값을 채우고
	 * 위치 업데이트 리스너를 등록한다.
	 * 
	 * 에러 발생시, 무시하고 넘어간다.
	 */
	private void startLocationUpdates()
	{
		try 
		{
			locationManager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
			// This GPS-only result is overwritten by the best-provider lookup below.
			my_location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Criteria c = new Criteria();
			c.setAccuracy(Criteria.ACCURACY_FINE);
			c.setAltitudeRequired(false);
			c.setBearingRequired(false);
			c.setCostAllowed(true);
			c.setPowerRequirement(Criteria.POWER_LOW);
			
			// enabledOnly=true restricts the choice to enabled providers. Any failure in this
			// block is swallowed, leaving the coordinates unchanged.
			String provider = locationManager.getBestProvider(c, true);
			my_location = locationManager.getLastKnownLocation(provider);
			
			// Falls back to coarse accuracy when the fine provider is off or has no cached fix
			// yet.
			if ( !locationManager.isProviderEnabled(provider) || locationManager.getLastKnownLocation(provider) == null)
			{
				c.setAccuracy(Criteria.ACCURACY_COARSE);
				provider = locationManager.getBestProvider(c, true);
				my_location = locationManager.getLastKnownLocation(provider);
			}
			
			// May be null when no provider has a cached fix. updateWithNewLoc ignores null, so the
			// coordinates keep their prior values, which may be -1.
			updateWithNewLoc(my_location);
			// Requests updates at most every 1000 ms or after 1 m of movement.
			locationManager.requestLocationUpdates(provider, 1000, 1, locationListener);
			
		} catch (Exception e) {

		}
	} //end of startLocationUpdates()

	private void updateWithNewLoc(Location l){
        if (l != null) {	
        	try 
        	{
        		my_lat = l.getLatitude();
        		my_lng = l.getLongitude();
        	} catch (Exception e) {
        		
        	}
        }
    }
	
	/**
	 * GPS 리스너 설정 부분 
	 */
	private LocationListener locationListener = new LocationListener() {
		// 위치가 변경되었을때
		public void onLocationChanged(Location location) {
			try {
				
				// The new fix replaces my_location and fills my_lat and my_lng.
				my_location = location;
				updateWithNewLoc(my_location);
			
			} catch (Exception e) {

			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) { 

		}

		public void onProviderEnabled(String provider) { 
		
		}

		public void onProviderDisabled(String provider) {
			
		}
	};

	
	@Override
	protected void onPause() {
		super.onPause();
		// Updates stop on every pause and restart only when getLocations runs again.
		unregister();
	}


	/**
	 * 리스너 삭제 부분
	 * */
	protected void unregister(){
		// locationManager is null if getLocations never ran; the catch covers that case.
		try {
			locationManager.removeUpdates(locationListener);
		} catch (Exception e) {
		}
	}
}
