/*
 * Performs one countdown step on the UI thread, using the activity, counter view and capture
 * result held by the CountdownRunnable that posted it.
 */
package zentavan.controlcenterios.screenrecorderios;

import android.content.Intent;
import android.view.View;

import com.mellevex.service.ScreenRecorderService;

class CountdownTick implements Runnable
{

	final CountdownRunnable runnable;

	CountdownTick(CountdownRunnable runnable)
	{
		this.runnable = runnable;
	}

	@Override
	public void run()
	{
		// The count is read when the tick runs, not when it was posted; at zero the counter is
		// hidden, recording is started with the result code and grant extras, and the activity
		// closes.
		if (runnable.activity.countdownSeconds > 0)
		{
			runnable.view.setText("" + runnable.activity.countdownSeconds);

			runnable.activity.setViewScaleIn(runnable.view);

		} else
		{
			runnable.view.setVisibility(View.GONE);

			Intent intent = new Intent(runnable.activity.getApplicationContext(),
					ScreenRecorderService.class);
			intent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_START");
			intent.putExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_RESULT_CODE",
					runnable.resultCode);
			intent.putExtras(runnable.data);
			runnable.activity.startService(intent);

			runnable.activity.finish();

		}
	}
}
