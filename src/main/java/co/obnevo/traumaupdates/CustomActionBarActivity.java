package co.obnevo.traumaupdates;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class CustomActionBarActivity extends ActionBarActivity {

	public boolean isAilve=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		isAilve=true;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {

		isAilve=false;
		super.onDestroy();
	}

}
