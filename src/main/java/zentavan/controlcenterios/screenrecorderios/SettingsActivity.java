/*
 * Settings screen that loads saved values into a position radio group, width and height seek bars,
 * and a color bar and an alpha bar, and writes each user change back through PrefsUtils. After a
 * change it starts ControlCenterService with an action: position changes use the start-foreground
 * action, and size or color changes use the change-color one. While the screen is resumed it
 * broadcasts a position start action, and on pause or destroy it broadcasts the matching stop
 * action.
 */
package zentavan.controlcenterios.screenrecorderios;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;

import app.animation.ActivityTransitions;
import app.common.AdManager;
import app.common.PrefsUtils;

import com.mellevex.service.ControlCenterService;
import com.mellevex.view.ColorSeekBar;

public class SettingsActivity extends AppCompatActivity
		implements SeekBar.OnSeekBarChangeListener, ColorSeekBar.OnColorChangeListener {
	/**
	 * Kept as fields because the color callbacks and the posted runnables reach them after
	 * onCreate has returned.
	 */
	private ColorSeekBar colorBar, alphaBar;

	public void startForegroundService() {
		Intent startIntent = new Intent(this, ControlCenterService.class);

		startIntent.setAction("com.truiton.foregroundservice.action.startforeground");

		startService(startIntent);
	}

	public void startChangeColorService() {
		Intent startIntent = new Intent(this, ControlCenterService.class);

		startIntent.setAction("com.truiton.foregroundservice.action.startforeground.changecolor");

		startService(startIntent);
	}

	/**
	 * While the color bar is dragged, the alpha bar is recolored to the picked color and reset to
	 * the saved alpha, without saving anything.
	 */
	@Override
	public void onColorChanging(ColorSeekBar colorSeekBar, int color, int value, int color_) {
		/* A color is picked */
		switch (colorSeekBar.getId()) {
		case R.id.seekbar_color:
			alphaBar.setColor(color_);
			alphaBar.setAlphaBarPosition(255 - PrefsUtils.getInt("_alpha", 134, getApplicationContext()));
			break;
		default:
			break;
		}
	}

	/**
	 * Called when a pick is finished: the alpha bar saves its value, any other bar saves its
	 * color, and both then start the service with the change-color action.
	 */
	@Override
	public void onColorChanged(ColorSeekBar colorSeekBar, int color, int value, int color_) {
		/* A color is picked */
		switch (colorSeekBar.getId()) {
		case R.id.seekbar_alpha:
			// Alpha is stored inverted: a bar value of 121 saves 134, and 255 minus 134 gives back
			// position 121 when the bar is restored.
			PrefsUtils.putInt("_alpha", 255 - value, getApplicationContext());

			break;
		default:
			PrefsUtils.putInt("_color", color_, getApplicationContext());
			break;
		}

		startChangeColorService();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// adding animation
		ActivityTransitions.slideOutActivity(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_setting_activity_layout);

		// find the toolbar view inside the activity layout
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			// Called only when the toolbar was installed as the action bar.
			ab.setDisplayHomeAsUpEnabled(true);
		}
		AdManager.loadNativeAd(this, R.id.cardview_display_setting_native_ads, R.id.display_setting_native_ads,
				R.id.display_setting_alternate_ads);

		RadioGroup rg = (RadioGroup) findViewById(R.id.choose_position);

		// Stored values 1, 2 and 3 map to left, right and bottom, with 3 as the default; any other
		// value leaves no button checked.
		switch (PrefsUtils.getInt("postion_chathead", 3, SettingsActivity.this)) {
		case 1:
			rg.check(R.id.left);

			break;

		case 2:
			rg.check(R.id.right);

			break;

		case 3:
			rg.check(R.id.bottom);

			break;
		}

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.left:

					PrefsUtils.putInt("postion_chathead", 1, SettingsActivity.this);
					break;

				case R.id.right:

					PrefsUtils.putInt("postion_chathead", 2, SettingsActivity.this);

					break;

				case R.id.bottom:
					PrefsUtils.putInt("postion_chathead", 3, SettingsActivity.this);
					break;
				}

				// Runs after every check change, even for an id that matched no case and saved
				// nothing.
				startForegroundService();
			}
		});

		colorBar = (ColorSeekBar) findViewById(R.id.seekbar_color);
		alphaBar = (ColorSeekBar) findViewById(R.id.seekbar_alpha);

		SeekBar widthBar = (AppCompatSeekBar) findViewById(R.id.seekbar_width);

		widthBar.setOnSeekBarChangeListener(this);
		// Progress holds the offset above the minimum, so the saved width is minimum plus
		// progress; with a minimum of 20 px, progress 30 saves 50 px and reopens at 30.
		widthBar.setMax(getResources().getDimensionPixelOffset(R.dimen.tab_bar_width_max));
		widthBar.setProgress(PrefsUtils.getWidthHeight("_width",
				getResources().getDimensionPixelOffset(R.dimen.tab_bar_width), SettingsActivity.this)
				- getResources().getDimensionPixelOffset(R.dimen.tab_bar_width_min));

		SeekBar heightBar = (AppCompatSeekBar) findViewById(R.id.seekbar_height);

		heightBar.setOnSeekBarChangeListener(this);
		// Height follows the same minimum-plus-progress scheme as width.
		heightBar.setMax(getResources().getDimensionPixelOffset(R.dimen.tab_bar_height_max));
		heightBar.setProgress(PrefsUtils.getWidthHeight("_height",
				getResources().getDimensionPixelOffset(R.dimen.tab_bar_height), SettingsActivity.this)
				- getResources().getDimensionPixelOffset(R.dimen.tab_bar_height_min));

		colorBar.setOnColorChangeListener(this);
		alphaBar.setOnColorChangeListener(this);

		colorBar.post(new Runnable() {
			@Override
			public void run() {
				// Posted so that the saved color, default 0xffdbdbdb, is applied to the bar after
				// onCreate returns.
				colorBar.setColor(PrefsUtils.getInt("_color", 0xffdbdbdb, getApplicationContext()));
			}
		});

		alphaBar.post(new Runnable() {
			@Override
			public void run() {
				alphaBar.setColor(PrefsUtils.getInt("_color", 0xffdbdbdb, getApplicationContext()));
				// The alpha bar gets the saved color first, then its inverted position.
				alphaBar.setAlphaBarPosition(255 - PrefsUtils.getInt("_alpha", 134, getApplicationContext()));

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Intent intent = new Intent();
		intent.setAction("com.truiton.foregroundservice.action.change.position.stop");
		sendBroadcast(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Intent intent = new Intent();
		intent.setAction("com.truiton.foregroundservice.action.change.position.stop");
		sendBroadcast(intent);
	}

	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
		// Only user drags are saved, so the setProgress calls in onCreate write nothing back.
		if (fromUser) {
			switch (seekbar.getId()) {
			case R.id.seekbar_width:
				PrefsUtils.putWidthHeight("_width",
						getResources().getDimensionPixelOffset(R.dimen.tab_bar_width_min) + progress,
						getApplicationContext());

				break;
			case R.id.seekbar_height:
				PrefsUtils.putWidthHeight("_height",
						getResources().getDimensionPixelOffset(R.dimen.tab_bar_height_min) + progress,
						getApplicationContext());

				break;
			default:
				// Other seek bars return here and skip the service update.
				return;
			}

			startChangeColorService();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = new Intent();
		intent.setAction("com.truiton.foregroundservice.action.change.position.start");
		sendBroadcast(intent);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
