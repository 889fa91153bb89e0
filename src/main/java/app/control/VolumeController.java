/*
 * Wraps AudioManager to read the ringer mode and stream volumes and to set stream volumes, and
 * opens the notification policy access settings screen.
 */
package app.control;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.Toast;

import zentavan.controlcenterios.screenrecorderios.R;

public class VolumeController {
    private AudioManager audioManager;
    private Context context;

    public VolumeController(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public int getRingerMode() {
        return this.audioManager.getRingerMode();
    }

    public int getMaxVolume(int stream) {
        return this.audioManager.getStreamMaxVolume(stream);
    }

    public int getVolume(int stream) {
        return this.audioManager.getStreamVolume(stream);
    }

    /**
     * Any exception is swallowed; because startActivity runs before the toast, a failed launch
     * also skips the toast.
     */
    public void requestVolumeKeyAccess() {
        try {
            Intent intent = new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
            // A new task is needed when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
            Toast.makeText(this.context, R.string.str_actived_volume_key, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }

    public void setVolume(int streamID, int volume) {
        // Flags of 0 mean the change shows no volume panel and plays no sound.
        this.audioManager.setStreamVolume(streamID, volume, 0);
    }

    /**
     * The flags go straight to AudioManager, for example FLAG_SHOW_UI to display the volume panel.
     */
    public void setVolumeWithFlags(int streamID, int volume, int flags) {
        this.audioManager.setStreamVolume(streamID, volume, flags);
    }
}
