package com.mellevex.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/**
 * The job BootReceiver schedules: starts the control center, then is done.
 */
public class StartJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Intent startIntent = new Intent(this, ControlCenterService.class);
        startIntent.setAction("com.truiton.foregroundservice.action.startforeground");
        // The service goes to the foreground as soon as it handles this action.
        ContextCompat.startForegroundService(this, startIntent);
        // false means the job is finished here; the work continues in the service, and nothing is
        // left pending.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Nothing to reschedule.
        return false;
    }
}
