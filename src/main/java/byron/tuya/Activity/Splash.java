/*
 * Three buttons, each with a single action: two start the drawing and album screens on top of this
 * one, which stays underneath so Back returns to it, and Exit finishes only this activity.
 */
package byron.tuya.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The start screen: Draw opens TuYa, My album opens MyAlbum, and Exit closes the app.
 */
public class Splash extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		findViewById(R.id.my_draw).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Splash.this, TuYa.class));
			}
		});
		findViewById(R.id.my_album).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Splash.this, MyAlbum.class));
			}
		});
		findViewById(R.id.my_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
