/*
 * Starts the overlay service after a broadcast and logs the broadcast's action first. On API 23
 * and later it schedules a one-off job for StartJobService to run one to fifteen seconds later. On
 * older releases it starts ControlCenterService directly with the start action, which its
 * onStartCommand treats as a start request.
 */
package com.mellevex.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.common.PermissionUtils;

public class BootReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    PermissionUtils.logDebug("BootReceiver:" + intent.getAction());

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      ComponentName serviceComponent = new ComponentName(context, StartJobService.class);
      // The job id is fixed at 0, so scheduling again replaces any pending job with that id
      // instead of queuing a second one.
      JobInfo.Builder builder = new JobInfo.Builder(0, serviceComponent);
      builder.setMinimumLatency(1 * 1000); // wait at least
      builder.setOverrideDeadline(15 * 1000); // maximum delay
      // schedule the job
      JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
      jobScheduler.schedule(builder.build());
    } else {
      Intent startIntent = new Intent(context, ControlCenterService.class);
      startIntent.setAction("com.truiton.foregroundservice.action.startforeground");
      context.startService(startIntent);
    }
  }
}
