/*
 * Counts down on a background thread started by TransparentScreenRecordActivity after the capture
 * grant. It lowers the activity's countdownSeconds once a second and posts a CountdownTick to the
 * UI thread after each step; the tick that sees zero starts ScreenRecorderService.
 */
package zentavan.controlcenterios.screenrecorderios;

import android.content.Intent;
import android.widget.TextView;

import com.mellevex.service.ScreenRecorderService;

class CountdownRunnable implements Runnable
{
	final TransparentScreenRecordActivity activity;
	final TextView view;
	final int resultCode;
	final Intent data;

	CountdownRunnable(TransparentScreenRecordActivity activity, TextView view,
					  int resultCode, Intent data)
	{
		this.activity = activity;
		this.view = view;
		this.resultCode = resultCode;
		this.data = data;
	}

	@Override
	public void run()
	{
		// With the default of 3, the loop sleeps three times and posts ticks after the count
		// reaches 2, 1 and 0.
		while (activity.countdownSeconds > 0)
		{
			try
			{
				Thread.sleep(1000);

				activity.countdownSeconds -= 1;

				activity.runOnUiThread(new CountdownTick(this));
			} catch (InterruptedException e)
			{
				// On interrupt, recording starts immediately and the countdown ends, so the
				// service is started once.
				e.printStackTrace();

				// Starts recording without waiting for the countdown
				Intent intent = new Intent(activity.getApplicationContext(),
						ScreenRecorderService.class);
				intent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_START");
				intent.putExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_RESULT_CODE",
						resultCode);
				intent.putExtras(data);
				activity.startService(intent);

				activity.finish();
				return;
			}
		}
	}
}
