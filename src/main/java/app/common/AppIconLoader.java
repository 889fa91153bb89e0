/*
 * Loads an installed app's icon off the UI thread and puts it on an ImageView. execute is called
 * with a package name; doInBackground looks up the icon through the PackageManager, and
 * onPostExecute sets it on the view, or sets a fallback drawable when no icon was found.
 */
package app.common;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import zentavan.controlcenterios.screenrecorderios.R;

public class AppIconLoader extends AsyncTask {

	private ImageView imageView;
	/**
	 * An AsyncTask runs only once, so each icon load needs a new instance.
	 */
	public AppIconLoader(ImageView imageView){
		this.imageView = imageView;
	}

	protected Drawable loadIcon(String[] values) {
		Drawable icon = null;
	    try {
	    	PackageManager pm = imageView.getContext().getPackageManager();
	    	// An unknown package throws; the catch swallows it and leaves the icon null, so the
	    	// fallback image is used.
	    	icon = pm.getApplicationIcon(values[0]);
	    } catch (Exception e) {
		}
		return icon;
	}

	protected void showIcon(Drawable icon) {
		if(icon != null && imageView != null){
		    imageView.setImageDrawable(icon);
		}else{
		    // Fallback image for when no icon was found.
		    imageView.setImageResource(R.drawable.action_add);
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		// A single package name arrives in an Object[], which can't be cast to String[].
		return loadIcon(new String[]{(String) params[0]});
	}

	@Override
	protected void onPostExecute(Object result) {
		showIcon((Drawable)result);
	}
}
