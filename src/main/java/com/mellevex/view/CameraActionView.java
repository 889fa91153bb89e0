/*
 * Opens a camera app on tap and a picker for it on long press. A tap first tries the package saved
 * under camera_package. When none is saved or it can't be launched, it falls back to the system
 * image-capture action. Long press starts ChooseAppActivity with the camera_package key. Both
 * handlers call notifyClick and then wait, 368 ms for a tap and 300 ms for a long press.
 */
package com.mellevex.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;

import app.common.PrefsUtils;
import zentavan.controlcenterios.screenrecorderios.ChooseAppActivity;

public class CameraActionView extends ImageViewClickAnimation
        implements View.OnClickListener, View.OnLongClickListener {



    public CameraActionView(Context context, AttributeSet attributeSet) {
        super(context,attributeSet);

        this.setupListeners(context);
    }

    /**
     * A title and the camera_package key are passed as extras; NEW_TASK is needed because the
     * view's context need not be an activity.
     */
    private void openAppChooser(){
        Intent intent = new Intent(this.getContext(), ChooseAppActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", "Choose Camera App");
        intent.putExtra("key", "camera_package");
        this.getContext().startActivity(intent);
    }

    public final void setupListeners(Context context) {
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        notifyClick();

        postOnAnimationDelayed(new Runnable() {
            @Override
            public void run() {
                // odczytaj zapisany pakiet aplikacji aparatu
                String cameraPackage = PrefsUtils.getString("camera_package", getContext());
                // A null value means nothing was saved, so the saved-app attempt is skipped.
                if(cameraPackage!=null){
                    PackageManager manager = getContext().getPackageManager();
                    try {
                        // For a package that is not installed, this returns null and addFlags
                        // throws; the exception is swallowed and the image-capture fallback runs.
                        Intent cameraIntent = manager.getLaunchIntentForPackage(cameraPackage);
                        cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(cameraIntent);
                        return;
                    } catch (Exception e) {
                        //ignore
                    }
                }

                //jeśli nie ustawiliśmy prywatnego aparatu, po prostu uruchamiamy domyślny i modląc się, aby jakiś istniał

                try {
                    // ACTION_IMAGE_CAPTURE lets any installed camera handle the request; if no
                    // activity resolves it, startActivity throws and the tap ends with no visible
                    // result.
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(cameraIntent);
                    return;
                } catch (Exception e) {
                    //ignore
                }


            }
        }, 368L);
    }

    @Override
    public boolean onLongClick(View view) {
        notifyClick();
        postOnAnimationDelayed(new Runnable() {
            @Override
            public void run() {
                openAppChooser();
            }
        }, 300L);
        // Returning true consumes the long press, so onClick does not also run on release.
        return true;
    }


}
