/*
 * Captures one frame of the screen through a MediaProjection, saves it as a PNG file, and then
 * announces it. setProjectionIntent must first receive the consent result intent. takeScreenshot
 * clones that intent to build a projection and a virtual display that draws into an ImageReader.
 * The first available image is turned into a bitmap, has its row padding cropped, is written by
 * saveBitmap, is broadcast for media scanning, is toasted, and is shown through
 * showScreenshotNotification. The context is cast to Activity and finished when the capture ends
 * or fails, and a timer stops the projection five seconds after it starts.
 */
package app.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import app.common.PermissionUtils;

import zentavan.controlcenterios.screenrecorderios.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Date;

public class ScreenshotController {

    /**
     * The controller of the last context that asked; getInstance replaces it for another context.
     */
    static ScreenshotController instance = null;


    /**
     * Reassigned on each takeScreenshot call; the delayed stop reads this field when it fires, not
     * when it was posted.
     */
    private MediaProjection mediaProjection;

    Context context;
    private MediaProjectionManager projectionManager;
    private WindowManager windowManager;
    /**
     * Must be set before takeScreenshot; if it is null, cloning it there throws, the outer
     * Throwable handler catches it, and the activity is simply finished.
     */
    private Intent projectionIntent;

    /**
     * Looks up the projection and window services once from the given context, which later code
     * casts to Activity.
     */
    public ScreenshotController(Context context)
    {
        this.context = context;
        projectionManager = (MediaProjectionManager) context
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        windowManager = (WindowManager) this.context
                .getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Uses NotificationChannel, an API 26 class, so its only caller invokes it behind the Android
     * O check; it returns the id it was given.
     */
    private String createChannel(String channelId,String channelName){

            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(notificationChannel);
            return channelId;

    }

    /**
     * Not synchronized; callers are expected to be on one thread. A new context gets a new
     * controller, so each capture finishes its own activity and stops its own projection.
     */
    public static ScreenshotController getInstance( Context context)
    {
        // Compares by identity, so any other context object gets a fresh controller, and the old
        // controller's projection intent is not carried over.
        if(instance ==null || instance.context != context)
            instance = new ScreenshotController(context);
        return instance;
    }
    private void showScreenshotNotification(String imagePath,Bitmap bitmap) {
        String channelId="";
        // Channels exist only from Android O on, so channelId is set and registered only there
        // before the builder uses it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
             channelId = "screenshots";
            String channelName = "My Background Service";
            createChannel(channelId, channelName);
        }
        Intent fileIntent = new Intent();
        fileIntent.setAction(android.content.Intent.ACTION_VIEW);
        File file = new File(imagePath);
        // The authority is the package name plus ".provider"; if that provider does not expose the
        // file's folder, getUriForFile throws, and the caller's finally still finishes the
        // activity.
        Uri imageUri = FileProvider.getUriForFile(
                context,
                context.getApplicationContext()
                        .getPackageName() + ".provider", file);
        fileIntent.setDataAndType(  imageUri , "image/*");
        // setFlags replaces all flags, so the read grant for the content URI must be added
        // afterwards with addFlags.
        fileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, fileIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(R.drawable.ic_filter_center_focus_white_36dp);
        builder.setLargeIcon(bitmap);
        builder.setContentTitle("Screenshot captured");
        builder.setContentText("Tap to view screenshoot");
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
        notiStyle.bigPicture(bitmap);
        notiStyle.bigLargeIcon(bitmap);
        builder.setStyle(notiStyle);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // Posted below under the fixed id 105, so a newer screenshot's notification replaces the
        // previous one.
        final Notification notification = builder.build();

        //Add notification to display.
        NotificationManagerCompat.from(context).notify(105, notification);
    }

    /**
     * Writes PNG bytes whatever the file extension. An IOException from compress is not caught
     * here; a failed open logs and returns false.
     */
    private boolean saveBitmap(Bitmap bitmap, String picName)  {
        PermissionUtils.logDebug("Saving debug screenshot to " + picName);
        FileOutputStream out = null;
        File file = new File(picName);
        try {
            out = new FileOutputStream(file.getAbsolutePath());
            // PNG is lossless, so the quality argument 100 has no effect; the method returns
            // whatever compress reports.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closes the stream on success and on a failed compress alike; a close failure is only
            // printed.
            try {
                if (out != null)
                    out.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    public void setProjectionIntent(Intent intent)
    {

        // Stores a copy, so later changes to the caller's intent do not alter what takeScreenshot
        // uses.
        projectionIntent =(Intent)intent.clone();
    }
    public void takeScreenshot()
    {

        Date date = new Date();
        try {
            final File folder = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File screenshots = new File(folder, "Screenshots");
            // mkdir creates only the last folder level and its result is ignored; if the folder is
            // still missing, opening the file fails and saveBitmap returns false.
            if (!screenshots.exists())
                screenshots.mkdir();

            PermissionUtils.logDebug("screenshot folder = " + screenshots.getAbsolutePath());

            // The name comes from Date.toString, so it contains spaces and colons.
            final String imgPath = screenshots.toString() + "/" + date + ".jpg";

            Display display = windowManager.getDefaultDisplay();

            final DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            Point size = new Point();
            display.getRealSize(size);
            int width = context.getResources().getDisplayMetrics().widthPixels;
            int height = size.y;
            int density = metrics.densityDpi;
            // RGBA_8888 gives 4 bytes per pixel, which matches the ARGB_8888 bitmap that the
            // listener copies into; up to 2 images can be held at once.
            @SuppressLint("WrongConstant")  final ImageReader imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
            final android.os.Handler handler = new android.os.Handler();
            // RESULT_OK is passed with a fresh clone of the stored consent data, so the stored
            // copy stays intact for the next capture.
            mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK,(Intent)projectionIntent.clone());
            mediaProjection.createVirtualDisplay(  "screen-mirror",  width,  height,  density,   DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,   imageReader.getSurface(), null, handler);
            // stop capturing after five seconds
            handler.postDelayed(new Runnable() {public void run() {
                // The timer is never cancelled, so it also runs after the listener has already
                // closed the reader.
                imageReader.setOnImageAvailableListener(null, handler);
                imageReader.close();
                mediaProjection.stop();
            }}, 5000);
            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    // Unregisters first, so only the first delivered frame is processed.
                    reader.setOnImageAvailableListener(null, handler);
                    Image image = reader.acquireLatestImage();
                    Image.Plane[] planes = image.getPlanes();
                    ByteBuffer buffer = planes[0].getBuffer();

                    PermissionUtils.logDebug(" ScreenShootController onImageAvailable image = "+ image.getHeight()+" planes = "+planes.length+" thread = "+Thread.currentThread());
                    int pixelStride = planes[0].getPixelStride();
                    int rowStride = planes[0].getRowStride();
                    // For example, with a width of 1080, a pixelStride of 4 and a rowStride of
                    // 4352, the padding is 4352 − 4320 = 32 bytes, so the bitmap below is 1080 + 8
                    // = 1088 pixels wide.
                    int rowPadding = rowStride - pixelStride * metrics.widthPixels;
                    // create bitmap
                    Bitmap bmp = Bitmap.createBitmap(metrics.widthPixels + rowPadding
                                                            / pixelStride, metrics.heightPixels, Bitmap.Config.ARGB_8888);
                    // The padded width makes each bitmap row exactly rowStride bytes, so the
                    // buffer's layout lines up row for row.
                    bmp.copyPixelsFromBuffer(buffer);
                    // The pixels now live in bmp, so the image and the reader are released before
                    // the slower crop and save.
                    image.close();
                    reader.close();

                    // drop the row padding
                    Bitmap cropped = Bitmap.createBitmap(bmp, 0, 0,
                                    metrics.widthPixels, bmp.getHeight());
                    bmp.recycle();

                    // The finally block finishes the activity whether saving, scanning, toasting
                    // or notifying returns normally or throws.
                    try {
                        // Nothing saved: no scan, toast or notification; the screen still closes.
                        if (!saveBitmap(cropped, imgPath)) return;

                        // A file URI is broadcast for media scanning so that gallery apps index
                        // the new image.
                        Uri uri = Uri.fromFile(new File(imgPath));
                        Intent intent = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        context.sendBroadcast(intent);
                        Toast.makeText(context,
                                "Screenshot is saved to :" + imgPath, Toast.LENGTH_LONG)
                                .show();

                        // The cropped bitmap serves as both the large icon and the expanded
                        // picture.
                        showScreenshotNotification(imgPath, cropped);
                    } finally {
                        ( (Activity) context).finish();
                    }
                }
            }, handler);
        } catch (Throwable e) {

            // Any failure during setup ends up here; the cast still assumes the context is an
            // Activity.
            e.printStackTrace();
            ( (Activity) context).finish();
        }
    }
}
