/*
 * Base activity that sets the public isAlive flag when it is created and clears it when it is
 * destroyed.
 */
package co.obnevo.traumaupdates;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class CustomActionBarActivity extends ActionBarActivity {

	public boolean isAlive=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		isAlive=true;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {

		isAlive=false;
		super.onDestroy();
	}

}
