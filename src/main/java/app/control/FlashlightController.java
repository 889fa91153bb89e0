/*
 * Switches the camera flash as a torch and tracks the intended state. That state starts from the
 * application-wide flashlightOn flag, and setFlashlight sets it before the hardware call, so
 * isFlashOn reports the request rather than a confirmed result. From Android 6.0 (M) the camera2
 * manager drives the first camera ID directly. Older versions open the legacy camera in a
 * background task, apply torch mode on the main thread, and on turning off clear the mode and
 * release the held camera.
 */
package app.control;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import zentavan.controlcenterios.screenrecorderios.EasyTouchApplication;

public class FlashlightController {

    /**
     * Used only on the pre-M path; while non-null, the camera is open and previewing until
     * release.
     */
    private Camera camera;
    private Camera.Parameters parameters;
    private boolean flashOn;
    Context context;

    public FlashlightController(Context context) {
        this.context = context;
        EasyTouchApplication app = ((EasyTouchApplication)context.getApplicationContext());
        flashOn = app.flashlightOn;
    }

    public void turnOn() {
        try {
            // A camera that is already open is kept, so repeated on-requests don't open it twice.
            if(camera != null){
                return;
            }
            camera = Camera.open();
            parameters = camera.getParameters();
            // Records the mode the camera reports on opening, before setFlashTorch applies torch
            // mode.
            if( parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_ON) || parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                flashOn = true;
            } else {
                flashOn = false;
            }
            camera.startPreview();

        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
    /**
     * Re-reads the shared application flag, replacing any state set locally since construction.
     */
    public void refreshFlashState(){
        EasyTouchApplication app = ((EasyTouchApplication)context.getApplicationContext());
        flashOn = app.flashlightOn;
    }


    public boolean isFlashOn() {
        return flashOn;
    }

    public void release() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception e) {
                // ignore exception
            }
            camera.release();
            camera = null;
        }

    }

    /**
     * flashOn is updated first, whatever the hardware call then does.
     */
    public void setFlashlight(boolean turnOn) {
        if (turnOn) {
            setFlashOn(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                    String cameraId = manager.getCameraIdList()[0];
                    manager.setTorchMode(cameraId, true);


                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }else{
                try {
                    new FlashOnTask().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            setFlashOn(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                    String cameraId = manager.getCameraIdList()[0];
                    manager.setTorchMode(cameraId, false);

                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    new FlashOffTask().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * This and setFlashTorch do nothing unless turnOn has opened the camera and read its
     * parameters.
     */
    public void setFlashOff(){

        if(camera != null && parameters != null) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }
    public void setFlashTorch(){

        if(camera != null && parameters != null) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);

        }

    }
    public void setFlashOn(boolean flashOn) {
        this.flashOn = flashOn;
    }

    /**
     * The camera is opened off the main thread; onPostExecute then applies torch mode on the main
     * thread, after turnOn has returned.
     */
    private class FlashOnTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Log.d("TEST", "Task ON Flashlight");
            turnOn();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
           setFlashTorch();
        }
    }
    /**
     * Does no background work. Its main-thread step turns the flash mode off and then releases the
     * camera, so the next turnOn opens it again.
     */
    private class FlashOffTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Log.d("TEST", "Task OFF Flashlight");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            setFlashOff();
            release();
        }
    }
}
