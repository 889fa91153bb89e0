/*
 * Starts ControlCenterService with the start-foreground action and finishes at once without
 * setting any layout, so opening it only brings up the service.
 */
package zentavan.controlcenterios.screenrecorderios;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mellevex.service.ControlCenterService;

public class ShowIconActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent startIntent = new Intent(this, ControlCenterService.class);

		startIntent.setAction("com.truiton.foregroundservice.action.startforeground");

		startService(startIntent);

		// start the service and then close the activity
		this.finish();
	}
}
