/*
 * Home screen: it shows the main layout and starts ModeSelectActivity when the certificate button
 * is tapped, staying open underneath it.
 */
package prisano.icraft.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

/**
 * Home: its button leads on to the mode choice.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_activity_main);

		Button btnCertificate = findViewById(R.id.btnCertificate);
		btnCertificate.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Home is not finished here, so it stays in the back stack while the mode choice
				// is shown.
				startActivity(new Intent(MainActivity.this, ModeSelectActivity.class));
			}
		});
	}
}
