package prisano.icraft.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import prisano.icraft.android.api.Vars;

/**
 * 이 안에는 두개의 모드를 선택하는 곳이다.
 * 
 * 1. 스캔/홀로그램 트래킹 OR ( 2. 홀로그램 트래킹 )
 * 
 * */
public class ModeSelectActivity extends Activity {
	/**
	 * Both mode buttons write true under this key.
	 */
	public static final String KEY_SHOW_MODE = "preferences_show_mode";
	private static final String TAG = ModeSelectActivity.class.getSimpleName();
	
	private Button btnMBarcode;		// 바코드 모드 버튼
	private Button btnMHologram;	// Taggent 모드 버튼
	private Button btnBack;			// 뒤로가기 버튼
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_activity_modechoice);
		setControls();
	}


	/**
	 * 필요한 컨트롤에 대한 정의 부분
	 * 
	 * 두 가지 모드 선택 버튼과 뒤로가기 버튼에 리스너를 연결 시킨다.
	 * */
	public void setControls()
	{
		// 바코드를 선택하는 버튼
		btnMBarcode = findViewById(R.id.btnChoiceBarcode);
		btnMBarcode.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				btnMBarcode.setSelected(true);
				btnMHologram.setSelected(false);
				
				// setTagModePrefs sets the same sample mode again, then persists it.
				Vars.ControlPannel.setSampleMode(Vars.ControlPannel.SAMPLE_BARCODE_AND_TAGGENT);
				setPrefs(true);
				setTagModePrefs(Vars.ControlPannel.SAMPLE_BARCODE_AND_TAGGENT);
				moveActivity();
			}	
		});
		
		// Taggent 모드를 선택하는 버튼
		btnMHologram = findViewById(R.id.btnChoiceHologram);
		btnMHologram.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				btnMHologram.setSelected(true);
				btnMBarcode.setSelected(false);
				
				Vars.ControlPannel.setSampleMode(Vars.ControlPannel.SAMPLE_TAGGENT_ONLY);
				setPrefs(true);
				setTagModePrefs(Vars.ControlPannel.SAMPLE_TAGGENT_ONLY);
				moveActivity();
			}
			
		});
		
		// 뒤로가기 버튼 ( Home )
		btnBack = findViewById(R.id.btnModeBack);
		btnBack.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}	
		});
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing drawable callbacks and removing child views drops the references that drawables
		// hold back to this view tree.
		unbindDrawables(findViewById(R.id.rootview_modechoice));
		System.gc();
	}
	
	
	/**
	 * 그림들을 지우는 부분
	 * 
	 * 배경 콜백을 해제하고 하위 뷰를 재귀적으로 정리한다.
	 *  */
	private void unbindDrawables(View view)
	{
		if (view != null)
		{

			if (view.getBackground() != null)
			{
				view.getBackground().setCallback(null);	
			}
			
			
			if (view instanceof ViewGroup)
			{
				// Children are visited before removeAllViews so they are still reachable while
				// being unbound.
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				{
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		}
	}
	
	
	/**
	 * 환경 설정에 대한 부분
	 * */
	void setPrefs(boolean check) {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putBoolean(KEY_SHOW_MODE, check);
	    // commit writes synchronously, so the value is stored before moveActivity finishes this
	    // activity.
	    editor.commit();

	}
	
	/**
	 * Tag 모드 선택했을때의 환경 설정에 대한 부분
	 * */
	
	void setTagModePrefs(String tag_mode) {
		Vars.ControlPannel.setSampleMode(tag_mode);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		// Holds one of the two ControlPannel sample-mode strings chosen here.
		editor.putString("preferences_tag_mode", tag_mode);
		editor.commit();
		
	}
	
	
	/**
	 * 액티비티를 이동시키는 부분 
	 * 
	 * CaptureActivity 로 
	 * */
	void moveActivity() {
		Intent i = new Intent(ModeSelectActivity.this, CaptureActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing CaptureActivity in the task, clearing the
		// activities above it, instead of stacking a new one.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
		finish();
				
	}
	
	
}
