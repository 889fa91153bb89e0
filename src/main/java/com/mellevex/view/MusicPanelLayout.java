/*
 * Renders a music control panel that shows the current track's title, artist and art, and turns
 * button taps into media key presses. Track data comes from one of two sources. With
 * notification-listener access, active media sessions feed updateActiveControllers, which picks
 * activeController and attaches a shared ControllerCallback. Without that access, or when no
 * session is active, MediaInfoReceiver reads metadata from known players' broadcasts. Button
 * clicks go through ClickListener into dispatchMediaKey, and PlaybackHandler re-reads AudioManager
 * three seconds later to correct the static isPlaying flag and the play/pause icon.
 * onAttachedToWindow picks the source, and onDetachedFromWindow tears down whichever was set up.
 */
package com.mellevex.view;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mellevex.service.NotificationListener;

import app.animation.DampedCosineInterpolator;
import app.common.AnimatorUtils;
import app.common.PermissionUtils;
import app.common.PrefsUtils;
import app.model.ItemSelectListener;
import app.model.StringTriple;
import app.settings.resolution.NotificationGuideDialog;

import zentavan.controlcenterios.screenrecorderios.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Also serves as the touch listener for the previous, next and play/pause buttons, so a press on
 * any of them scales this whole panel rather than the button alone.
 */
public class MusicPanelLayout extends ConstraintLayout implements View.OnTouchListener {

    /**
     * Created eagerly so unregisterMediaReceiver can always name it, whether or not
     * registerMusicReceiver ever ran.
     */
    public BroadcastReceiver mediaReceiver = new MediaInfoReceiver();
    /**
     * One instance shared by all three buttons; it tells them apart by view id.
     */
    public ClickListener clickListener = new ClickListener();
    /**
     * Receives notifyClick from the guide dialog's item selection and from a long-click; every use
     * checks for null first.
     */
    public ControlCenterLayout controlPanel;
    public ImageViewClickAnimation playPauseButton;
    public TextView titleView;
    public TextView artistView;
    public AppCompatImageView albumArt;
    public Context context;
    /**
     * Built in initView; it is the target of the delayed message 1 that re-reads playback state
     * after each dispatched key.
     */
    public Handler playbackHandler;
    /**
     * Runs only the unlock task that clears clickLocked 500 ms after a key is dispatched.
     */
    public Handler resetHandler = new Handler();
    /**
     * Set when a click is accepted and cleared by resetHandler, so further clicks are ignored
     * until the pending key has been sent and the unlock delay has passed.
     */
    public boolean clickLocked = false;
    public AudioManager audioManager;
    /**
     * Filled by loadSavedPlayer from the saved JSON; dispatchMediaKey reads its third part as the
     * fallback package and its second part as the receiver class for broadcast keys.
     */
    public StringTriple playerInfo;
    public MediaSessionManager sessionManager;
    public MediaController.Callback callback;
    /**
     * Replaced by getActiveSessions and by SessionsChangedListener, and reset to an empty list by
     * clearSessions; updateActiveControllers scans it.
     */
    public List<MediaController> controllers;
    /**
     * The session that media keys and callbacks go through; chosen in updateActiveControllers and
     * set to null only in onSessionDestroyed.
     */
    public MediaController activeController;
    /**
     * Static, so it is shared by every panel instance and by PlaybackHandler; ClickListener flips
     * it to choose the icon before the key takes effect.
     */
    public static boolean isPlaying;
    /**
     * Package of the player that keys go to; set from the chosen session, from the saved player,
     * or from playerInfo.third as a fallback.
     */
    public String playerPackage;
    /**
     * Kept so registerSessionListener and clearSessions can remove the same listener instance they
     * added.
     */
    public MediaSessionManager.OnActiveSessionsChangedListener sessionsListener;
    private NotificationGuideDialog playerDialog;

    public MusicPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    /**
     * Convenience for adding four actions in one call; the filter is changed in place.
     */
    private void addActions(IntentFilter filter, String action1, String action2, String action3, String action4) {
        filter.addAction(action1);
        filter.addAction(action2);
        filter.addAction(action3);
        filter.addAction(action4);
    }

    /**
     * Listens for metadata and play-state broadcasts from a fixed list of player apps. It is used
     * when notification-listener access is missing or when no media session is active. A repeated
     * action in the list just adds the same string to the filter again.
     */
    private void registerMusicReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.music.metachanged");
        filter.addAction("com.android.music.playstatechanged");
        filter.addAction("com.android.music.playbackcomplete");
        filter.addAction("com.android.music.queuechanged");
        filter.addAction("com.htc.music.playstatechanged");
        this.addActions(filter, "com.htc.music.playbackcomplete", "com.htc.music.metachanged", "com.miui.player.playstatechanged", "com.miui.player.playbackcomplete");
        this.addActions(filter, "com.miui.player.metachanged", "com.rdio.android.metachanged", "com.rdio.android.playstatechanged", "com.rhapsody.playstatechanged");
        this.addActions(filter, "com.rhapsody.metachanged", "com.tbig.playerpro.metachanged", "com.tbig.playerpro.playstatechanged", "com.tbig.playerprotrial.metachanged");
        this.addActions(filter, "com.tbig.playerprotrial.playstatechanged", "com.samsung.sec.android.MusicPlayer.playstatechanged", "com.samsung.sec.android.MusicPlayer.playbackcomplete", "com.samsung.sec.android.MusicPlayer.metachanged");
        this.addActions(filter, "com.sec.android.app.music.playstatechanged", "com.sec.android.app.music.playbackcomplete", "com.sec.android.app.music.metachanged", "com.samsung.music.metachanged");
        this.addActions(filter, "com.samsung.music.playbackcomplete", "com.samsung.music.playstatechanged", "com.samsung.sec.metachanged", "com.samsung.sec.playbackcomplete");
        this.addActions(filter, "com.samsung.sec.playstatechanged", "com.samsung.sec.android.metachanged", "com.samsung.sec.android.playbackcomplete", "com.samsung.sec.android.playstatechanged");
        this.addActions(filter, "com.samsung.MusicPlayer.metachanged", "com.samsung.MusicPlayer.playstatechanged", "com.samsung.MusicPlayer.playbackcomplete", "com.jrtstudio.AnotherMusicPlayer.metachanged");
        this.addActions(filter, "com.jrtstudio.AnotherMusicPlayer.playstatechanged", "com.jrtstudio.music.metachanged", "com.jrtstudio.music.playstatechanged", "com.doubleTwist.androidPlayer.metachanged");
        this.addActions(filter, "com.doubleTwist.androidPlayer.playstatechanged", "com.pandora.android.metachanged", "com.pandora.android.playstatechanged", "com.nullsoft.winamp.playstatechanged");
        this.addActions(filter, "com.nullsoft.winamp.metachanged", "com.e8tracks.playstatechanged", "com.e8tracks.metachanged", "com.jetappfactory.jetaudio.playstatechanged");
        this.addActions(filter, "com.jetappfactory.jetaudio.metachanged", "com.jetappfactory.jetaudioplus.playstatechanged", "com.jetappfactory.jetaudioplus.metachanged", "com.soundcloud.android.playstatechanged");
        this.addActions(filter, "com.soundcloud.android.metachanged", "com.apple.android.music.playstatechanged", "com.apple.android.music.metachanged", "com.spotify.music.playbackstatechanged");
        this.addActions(filter, "com.spotify.music.metachanged", "fm.last.android.metachanged", "com.amazon.mp3.metachanged", "com.andrew.apollo.metachanged");
        this.addActions(filter, "com.real.IMP.playstatechanged", "com.real.IMP.playbackcomplete", "com.real.IMP.metachanged", "com.sonyericsson.music.metachanged");
        this.addActions(filter, "com.sonyericsson.music.playbackcontrol.ACTION_PLAYBACK_PLAY", "com.sonyericsson.music.TRACK_COMPLETED", "com.sonyericsson.music.playbackcomplete", "com.sonyericsson.music.playstatechanged");
        this.addActions(filter, "com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED", "com.sonyericsson.music.playbackcontrol.ACTION_PAUSED", "com.amazon.mp3.playstatechanged", "com.maxmpz.audioplayer.playstatechanged");
        this.addActions(filter, "fm.last.android.metachanged", "fm.last.android.playbackpaused", "fm.last.android.playbackcomplete", "com.adam.aslfms.notify.playstatechanged");
        filter.addAction("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");
        // Registered on the view's context and undone by unregisterMediaReceiver when the panel
        // leaves the window.
        this.getContext().registerReceiver(this.mediaReceiver, filter);
    }

    /**
     * Below API 23 there are no runtime permissions, so install-time READ_EXTERNAL_STORAGE counts
     * as granted; otherwise the current grant is checked. Gates the MediaStore album-art lookup.
     */
    public final boolean hasStoragePermission() {
        return Build.VERSION.SDK_INT < 23 || this.getContext().checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Sends one press of keyCode as a down event followed by an up event. It goes to
     * activeController when there is one; otherwise it is broadcast as MEDIA_BUTTON to an explicit
     * component built from the saved player. If neither path has the data it needs, the key is
     * dropped without notice.
     */
    public void dispatchMediaKey(MusicPanelLayout layout, int keyCode) {
        // With listener access but no session yet, it first tries to find one, so that the key can
        // go through the session API instead of a broadcast.
        if (PermissionUtils.isNotificationListenerEnabled(this.getContext()) && this.activeController == null && Build.VERSION.SDK_INT >= 21) {
            layout.registerSessionListener();
        }

        if (this.activeController != null && Build.VERSION.SDK_INT >= 21) {
            // The down event uses the same timestamp for its down and event times; the up event
            // takes a fresh time so the pair reads as a real press and release.
            long downTime = SystemClock.uptimeMillis();
            KeyEvent keyEvent = new KeyEvent(downTime, downTime, KeyEvent.ACTION_DOWN, keyCode, 0);
            this.activeController.dispatchMediaButtonEvent(keyEvent);
            long upTime = SystemClock.uptimeMillis();
            keyEvent = new KeyEvent(upTime, upTime, KeyEvent.ACTION_UP, keyCode, 0);
            this.activeController.dispatchMediaButtonEvent(keyEvent);
        } else {
            // Only used when no session or saved preference has already supplied a package.
            if (this.playerPackage == null) {
                this.playerPackage = this.playerInfo.third;
            }

            String packageName = this.playerPackage;
            // Both the package and the class must be non-empty, because the broadcast is addressed
            // to that exact component; if either is missing, nothing is sent.
            if (packageName != null && !"".equals(packageName)) {
                String className = this.playerInfo.second;
                if (className != null && !"".equals(className)) {
                    ComponentName component = new ComponentName(this.playerPackage, this.playerInfo.second);
                    long downTime = SystemClock.uptimeMillis();
                    KeyEvent downEvent = new KeyEvent(downTime, downTime, KeyEvent.ACTION_DOWN, keyCode, 0);
                    Intent downIntent = new Intent("android.intent.action.MEDIA_BUTTON");
                    downIntent.putExtra("android.intent.extra.KEY_EVENT", downEvent);
                    downIntent.setComponent(component);
                    // Addressed to one component, so only that receiver gets the key, and no
                    // permission is needed to receive it.
                    this.getContext().sendOrderedBroadcast(downIntent, null);
                    long upTime = SystemClock.uptimeMillis();
                    KeyEvent upEvent = new KeyEvent(upTime, upTime, KeyEvent.ACTION_UP, keyCode, 0);
                    Intent upIntent = new Intent("android.intent.action.MEDIA_BUTTON");
                    upIntent.putExtra("android.intent.extra.KEY_EVENT", upEvent);
                    upIntent.setComponent(component);
                    this.getContext().sendOrderedBroadcast(upIntent, null);
                }
            }
        }

    }

    /**
     * Hooks into the media session service through the app's notification listener component, then
     * loads the current sessions. getActiveSessions throws SecurityException unless that component
     * is an enabled notification listener, so callers first check
     * PermissionUtils.isNotificationListenerEnabled.
     */
    public final void registerSessionListener() {
        if (Build.VERSION.SDK_INT >= 21) {
            this.sessionManager = (MediaSessionManager)this.getContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
            ComponentName listenerComponent = new ComponentName(this.getContext(), NotificationListener.class);
            // Called again on each media key while no controller is active: the earlier listener
            // goes first, so only one stays registered.
            if (this.sessionsListener != null) {
                this.sessionManager.removeOnActiveSessionsChangedListener(this.sessionsListener);
            }
            MediaSessionManager.OnActiveSessionsChangedListener listener = this.sessionsListener = new MusicPanelLayout.SessionsChangedListener();
            this.sessionManager.addOnActiveSessionsChangedListener(listener, listenerComponent);
            // Locks the same monitor as clearSessions, so replacing and scanning the list cannot
            // interleave with the teardown that empties it.
            synchronized (this) {
                this.controllers = this.sessionManager.getActiveSessions(listenerComponent);
                this.updateActiveControllers();
                // No active media session: fall back to player broadcasts
                if (this.controllers.size() == 0) {
                    this.registerMusicReceiver();
                }
            }
        }

    }

    /**
     * Scans controllers in order. A controller qualifies when it is playing, or when no
     * activeController is set yet, and it also has a TITLE in its metadata. Each qualifying
     * controller takes over from the one before, so the last one wins. Example: with no active
     * controller and [A paused, B playing], both titled, A is taken first, then B replaces it.
     * With [A playing, B paused], A is taken and B is skipped, because by then an active
     * controller exists and B is not playing.
     */
    public final void updateActiveControllers() {
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                // One callback object serves whichever controller is active; clearSessions sets it
                // to null, so a new one is made here on the next scan.
                if (this.callback == null) {
                    this.callback = new MusicPanelLayout.ControllerCallback();
                }

                Log.d("MusicPanel", "mListMedia:" + this.controllers.size());
                Iterator<MediaController> iterator = this.controllers.iterator();

                while(iterator.hasNext()) {
                    MediaController controller = iterator.next();
                    if (controller != null) {
                        String packageName = controller.getPackageName();
                        if (controller.getPlaybackState() != null && controller.getPlaybackState().getState() == PlaybackState.STATE_PLAYING || this.activeController == null) {
                            if (controller.getMetadata() != null && controller.getMetadata().getString("android.media.metadata.TITLE") != null) {
                                // Detaches the callback from the previously active controller
                                // before switching, so only the chosen session keeps pushing
                                // updates into the views.
                                this.unregisterControllerCallback();
                                this.activeController = controller;
                                this.playerPackage = packageName;
                                this.setMediaMetadataToView(controller.getMetadata());
                                // A missing state counts as paused; any other state except PAUSED,
                                // such as buffering, shows the pause icon.
                                if (controller.getPlaybackState() == null || controller.getPlaybackState().getState() == PlaybackState.STATE_PAUSED) {
                                    this.playPauseButton.setImageResource(R.drawable.ic_play);
                                    isPlaying = false;
                                } else {
                                    this.playPauseButton.setImageResource(R.drawable.ic_pause);
                                    isPlaying = true;
                                }

                                // The callback is attached only after the views are filled, so the
                                // first update comes from the snapshot above and later ones from
                                // ControllerCallback.
                                controller.registerCallback(this.callback);
                            }
                        }
                    }
                }

                return;
            } catch (Throwable throwable) {
                Log.d("MusicPanel", "ex:" + throwable.getMessage());
                throwable.getMessage();
            }
        }

    }

    public final void showPermissionHint(String permission) {
    }

    /**
     * unregisterReceiver throws if the receiver was never registered. Catching that lets detach
     * call this method whether or not the broadcast path was used.
     */
    public final void unregisterMediaReceiver() {
        try {
            if (this.getContext() != null && this.mediaReceiver != null) {
                this.getContext().unregisterReceiver(this.mediaReceiver);
            }
        } catch (Throwable throwable) {
            throwable.getMessage();
        }

    }

    /**
     * Needs both the callback and activeController; it runs under the panel's lock so it cannot
     * interleave with clearSessions.
     */
    public final void unregisterControllerCallback() {
        if (Build.VERSION.SDK_INT >= 21 && this.callback != null && this.activeController != null) {
            try {
                synchronized (this) {
                    this.activeController.unregisterCallback(this.callback);
                }
            } catch (Throwable throwable) {
                throwable.getMessage();
            }
        }

    }

    /**
     * Chooses the data source each time the panel is attached: player broadcasts without listener
     * access, media sessions with it.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!PermissionUtils.isNotificationListenerEnabled(this.getContext())) {
            this.registerMusicReceiver();
        } else {
            this.registerSessionListener();
        }

    }

    /**
     * Drops any pending state recheck first, so a queued message cannot touch the icon after
     * detach; then it removes the broadcast receiver and the session hooks before the superclass
     * detaches.
     */
    @Override
    public void onDetachedFromWindow() {
        if (this.playbackHandler != null) {
            this.playbackHandler.removeCallbacksAndMessages(null);
        }

        this.unregisterMediaReceiver();
        this.clearSessions();
        super.onDetachedFromWindow();
    }

    /**
     * Attached to the buttons. It scales the panel to 1.2 on press and back to 1.0 on release
     * using a damped cosine curve. It returns false, so the button's own click handling still
     * runs. ACTION_CANCEL is not handled here.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event == null) {
            return false;
        } else {
            int action = event.getAction();
            if (action != MotionEvent.ACTION_DOWN) {
                if (action == MotionEvent.ACTION_UP) {
                    this.animate().scaleX(1.0F).scaleY(1.0F).setDuration(350L).setInterpolator(new DampedCosineInterpolator());
                }
            } else {
                this.animate().scaleX(1.2F).scaleY(1.2F).setDuration(350L).setInterpolator(new DampedCosineInterpolator());
            }

            return false;
        }
    }

    /**
     * Handles presses on the panel itself: 1.1 on press, and back to 1.0 on release or cancel, so
     * an interrupted gesture does not leave it enlarged. The superclass still gets the event, so
     * the click and long-click listeners keep working.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event != null) {
            int action = event.getAction();
            ViewPropertyAnimator animator = null;
            if (action != MotionEvent.ACTION_DOWN) {
                if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                    animator = null;
                } else {
                    animator = this.animate().scaleX(1.0F).scaleY(1.0F);
                }
            } else {
                animator = this.animate().scaleX(1.1F).scaleY(1.1F);
            }

            if (animator != null) {
                animator.setDuration(AnimatorUtils.DURATION).setInterpolator(new DampedCosineInterpolator());
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Re-reads playback from AudioManager whenever the panel becomes visible, since the player may
     * have changed state while it was hidden.
     */
    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        if (visibility == View.VISIBLE) {
            boolean playing = this.isMusicPlaying();
            isPlaying = playing;
            int resId;
            if (playing) {
                resId = R.drawable.ic_pause;
            } else {
                resId = R.drawable.ic_play;
            }

            this.playPauseButton.setImageResource(resId);
        }

        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Title and artist are written only when non-empty, so a partial update keeps the previous
     * text. Art is taken from the first source present: ALBUM_ART_URI, then the ART bitmap, then
     * the ALBUM_ART bitmap. If none is present, an async MediaStore lookup runs when storage
     * permission allows it. Null metadata is ignored.
     */
    public void setMediaMetadataToView(MediaMetadata metadata) {
        if (metadata != null) {
            try {
                if (Build.VERSION.SDK_INT < 21) {
                    return;
                }

                // Metadata keys are given as their literal strings; these match the MediaMetadata
                // METADATA_KEY_* constants.
                String title = metadata.getString("android.media.metadata.TITLE");
                String artist = metadata.getString("android.media.metadata.ARTIST");
                String album = metadata.getString("android.media.metadata.ALBUM");
                String albumArtUri = metadata.getString("android.media.metadata.ALBUM_ART_URI");
                Log.d("MusicPanel", "setMediaMetadataToView:string:" + title + " string2:" + artist);
                if (title != null && !title.isEmpty()) {
                    this.titleView.setText(title);
                }

                if (artist != null && !artist.isEmpty()) {
                    this.artistView.setText(artist);
                }

                // When a URI is present, the image view loads it itself and the bitmap sources are
                // not consulted.
                if (albumArtUri != null && !albumArtUri.isEmpty()) {
                    this.albumArt.setImageURI(Uri.parse(albumArtUri));
                    return;
                }

                Bitmap art = metadata.getBitmap("android.media.metadata.ART");
                if (art != null) {
                    // Bitmaps are scaled down to the music_photo_art_size dimension before
                    // display, so large embedded art is not shown at full size.
                    this.albumArt.setImageBitmap(PermissionUtils.scaleBitmapDown(art, this.getResources().getDimensionPixelSize(R.dimen.music_photo_art_size)));
                    return;
                }

                Bitmap albumBitmap = metadata.getBitmap("android.media.metadata.ALBUM_ART");
                if (albumBitmap != null) {
                    this.albumArt.setImageBitmap(PermissionUtils.scaleBitmapDown(albumBitmap, this.getResources().getDimensionPixelSize(R.dimen.music_photo_art_size)));
                } else if (this.hasStoragePermission()) {
                    (new MusicPanelLayout.AlbumArtLoader(this.getContext(), this.albumArt)).execute(artist, album, title);
                } else {
                    // Reached only when no art source exists and storage permission is missing.
                    this.showPermissionHint("EXTRA_STORAGE_PERMISSION");
                }

                return;
            } catch (Throwable throwable) {
                Log.d("MusicPanel", "th:" + throwable.getMessage());
                throwable.getMessage();
                return;
            }
        }

    }

    /**
     * Undoes registerSessionListener. It removes the sessions listener, detaches the shared
     * callback from every controller in the list, sets the callback to null and empties the list.
     * activeController is left as it is; only onSessionDestroyed clears it. Nothing happens unless
     * sessionManager was set, which means the broadcast-only path never reaches the inner steps.
     */
    public final void clearSessions() {
        synchronized (this) {
            try {
                if (this.sessionManager != null) {
                    if (this.sessionsListener != null) {
                        this.sessionManager.removeOnActiveSessionsChangedListener(this.sessionsListener);
                    }
                    // The nested lock is on the same object and Java monitors are reentrant, so
                    // this does not deadlock.
                    synchronized (this) {
                        if (Build.VERSION.SDK_INT >= 21 && this.callback != null) {
                            try {
                                Iterator<MediaController> iterator = this.controllers.iterator();

                                while(iterator.hasNext()) {
                                    iterator.next().unregisterCallback(this.callback);
                                }

                                // Set to null so the next updateActiveControllers builds a new
                                // callback.
                                this.callback = null;
                            } catch (Throwable throwable) {
                                throwable.getMessage();
                            }
                        }

                        // Replaced even when there was no callback to detach, so later scans start
                        // from an empty list.
                        this.controllers = new ArrayList<>();
                    }
                }
            } catch (Throwable throwable) {
                throwable.getMessage();
            }
        }

    }

    /**
     * Reads the saved player as JSON with the keys app, pkg and name. It shows the app value in
     * the artist view and the package's icon as art. Fields are read in order, and any failure
     * stops the rest. Example: JSON with app and pkg but no name sets third, second and
     * playerPackage, then the missing name throws JSONException and first stays unset.
     */
    public final void loadSavedPlayer() {
        this.playerInfo = new StringTriple();
        String savedPlayer = PrefsUtils.getString("music_player", this.getContext());
        // The title is cleared on every load, so a saved player shows its app and icon without any
        // track text.
        this.titleView.setText("");

        if (savedPlayer != null && !"".equals(savedPlayer)) {
            try {
                JSONObject json = new JSONObject(savedPlayer);
                this.playerInfo.third = json.getString("app");
                if (this.artistView != null) {
                    this.artistView.setText(this.playerInfo.third);
                }

                this.playerInfo.second = json.getString("pkg");
                // Seeds the target package for broadcast keys before any session is known.
                this.playerPackage = this.playerInfo.second;
                if (this.albumArt != null) {
                    // getApplicationIcon throws NameNotFoundException when the package is not
                    // installed; the catch below absorbs it, and name is not read in that case.
                    this.albumArt.setImageDrawable(this.context.getPackageManager().getApplicationIcon(this.playerInfo.second));
                }

                this.playerInfo.first = json.getString("name");
            } catch (Throwable throwable) {
                throwable.getMessage();
            }
        } else {
            if (this.titleView != null) {
                this.titleView.setText("");
            }
        }

    }

    /**
     * Inflates the panel and wires buttons, text views, handlers and listeners. Order matters:
     * views must be found before loadSavedPlayer writes into them, and audioManager must be set
     * before isMusicPlaying is asked. Any exception stops the wiring at that point and is
     * swallowed, which leaves later fields null.
     */
    public void initView(Context context) {
        try {
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.music_panel, this, true);
            this.audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            // The previous and next buttons are not kept in fields; they only need the shared
            // click and touch listeners.
            ImageViewClickAnimation button = (ImageViewClickAnimation)this.findViewById(R.id.previous);
            button.setOnClickListener(this.clickListener);
            button.setOnTouchListener(this);
            button = (ImageViewClickAnimation)this.findViewById(R.id.next);
            button.setOnClickListener(this.clickListener);
            button.setOnTouchListener(this);
            this.playPauseButton = (ImageViewClickAnimation)this.findViewById(R.id.play_pause);
            this.playPauseButton.setOnClickListener(this.clickListener);
            // The starting icon comes from AudioManager at build time, before any session or
            // broadcast has reported.
            if (this.playPauseButton != null) {
                this.playPauseButton.setOnTouchListener(this);
                isPlaying = this.isMusicPlaying();
                int resId;
                if (isPlaying) {
                    resId = R.drawable.ic_pause;
                } else {
                    resId = R.drawable.ic_play;
                }

                this.playPauseButton.setImageResource(resId);
            }

            this.titleView = (TextView)this.findViewById(R.id.player_name);
            // Horizontal scrolling plus selected state lets long titles and artist names marquee.
            this.titleView.setHorizontallyScrolling(true);
            this.titleView.setSelected(true);
            this.artistView = (TextView)this.findViewById(R.id.player_artist);
            this.artistView.setHorizontallyScrolling(true);
            this.artistView.setSelected(true);
            this.albumArt = (AppCompatImageView)this.findViewById(R.id.player_icon);
            // Given the AudioManager and button rather than the panel; it holds them through weak
            // references.
            this.playbackHandler = new MusicPanelLayout.PlaybackHandler(this.audioManager, this.playPauseButton);
            this.loadSavedPlayer();
            // Shown when a control is used without notification-listener access; choosing an item
            // notifies the control panel.
            this.playerDialog = new NotificationGuideDialog(this.getContext());
            this.playerDialog.setListener(new ItemSelectListener() {
                @Override
                public void onItemSelected(int position) {
                    if (MusicPanelLayout.this.controlPanel != null) {
                        MusicPanelLayout.this.controlPanel.notifyClick();
                    }

                }
            });
            // A long-press opens the active session's app, but only if a session with a package
            // name exists. The launch waits for the control panel's hide animation time. Returning
            // false reports the long press as not consumed.
            this.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (MusicPanelLayout.this.activeController != null && MusicPanelLayout.this.activeController.getPackageName() != null) {
                        if (MusicPanelLayout.this.controlPanel != null) {
                            MusicPanelLayout.this.controlPanel.notifyClick();
                        }

                        int delay = MusicPanelLayout.this.getResources().getInteger(R.integer.animation_time_show_control_down);
                        (new Handler()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The package is read again when the delayed task runs. If it
                                    // cannot be launched, or the controller was set to null
                                    // meanwhile, the exception is swallowed.
                                    Intent launchIntent = MusicPanelLayout.this.getContext().getPackageManager().getLaunchIntentForPackage(MusicPanelLayout.this.activeController.getPackageName());
                                    MusicPanelLayout.this.getContext().startActivity(launchIntent);
                                } catch (Exception ignored) {
                                }
                            }
                        }, delay);
                    }
                    return false;
                }
            });
            // A tap on the panel only opens the guide when listener access is missing; with
            // access, it does nothing.
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!PermissionUtils.isNotificationListenerEnabled(getContext())) {
                        playerDialog.show();
                    }
                }
            });
        } catch (Exception ignored) {

        }

    }

    /**
     * AudioManager reports whether any app is playing music, not one specific session; a null
     * manager counts as not playing.
     */
    public boolean isMusicPlaying() {
        return this.audioManager != null && this.audioManager.isMusicActive();
    }

    /**
     * Static, so a queued message holds no reference to the panel. The AudioManager and button are
     * held weakly and may be gone when the message runs.
     */
    public static class PlaybackHandler extends Handler {
        public WeakReference<AudioManager> audioManagerRef;
        public WeakReference<ImageViewClickAnimation> buttonRef;

        public PlaybackHandler(AudioManager audioManager, ImageViewClickAnimation button) {
            this.audioManagerRef = new WeakReference<>(audioManager);
            this.buttonRef = new WeakReference<>(button);
        }

        @Override
        public void handleMessage(Message message) {
            // Message 1 is the only one handled: it sets isPlaying from AudioManager and, if the
            // button still exists, updates the icon to match.
            if (message.what == 1) {
                boolean playing;
                if (this.audioManagerRef != null && this.audioManagerRef.get() != null && this.audioManagerRef.get().isMusicActive()) {
                    playing = true;
                } else {
                    playing = false;
                }

                MusicPanelLayout.isPlaying = playing;
                if (this.buttonRef != null && this.buttonRef.get() != null) {
                    ImageViewClickAnimation button = this.buttonRef.get();
                    int resId;
                    if (playing) {
                        resId = R.drawable.ic_pause;
                    } else {
                        resId = R.drawable.ic_play;
                    }

                    button.setImageResource(resId);
                }
            }

        }
    }

    /**
     * Looks up album art for an artist, album and title on a background thread. It returns a file
     * or content URI, or Uri.EMPTY when nothing is found. onPostExecute decodes the result, scales
     * it and sets it on the image view if both weak references still resolve.
     */
    public static class AlbumArtLoader extends AsyncTask<String, Void, Uri> {
        public WeakReference<Context> contextRef;
        public WeakReference<AppCompatImageView> imageViewRef;

        public AlbumArtLoader(Context context, AppCompatImageView imageView) {
            this.contextRef = new WeakReference<>(context);
            this.imageViewRef = new WeakReference<>(imageView);
        }

        @Override
        public Uri doInBackground(String... params) {
            try {
                String artist = params[0];
                String album = params[1];
                String title = params[2];
                // All three values must be non-null and the album must not be the placeholder
                // "<unknown>"; title is checked but not used in any query.
                if (artist != null && album != null && title != null && !album.equals("<unknown>")) {
                    // Step one queries the Albums table for its album_art path. Single quotes are
                    // doubled so names stay inside the SQL string literal: an album named Don't
                    // becomes 'Don''t'.
                    Cursor albumCursor = this.contextRef.get().getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{"_id", "artist", "album", "album_art"}, "album ='" + album.replaceAll("'", "''") + "' AND artist ='" + artist.replaceAll("'", "''") + "'", null, null);
                    if (albumCursor != null && albumCursor.moveToFirst()) {
                        String albumArtPath = albumCursor.getString(albumCursor.getColumnIndex("album_art"));
                        if (albumArtPath != null) {
                            File albumArtFile = new File(albumArtPath);
                            // The stored path is used only if the file still exists on disk;
                            // otherwise the search moves on to the media table.
                            if (albumArtFile.exists()) {
                                Uri uri = Uri.fromFile(albumArtFile);
                                albumCursor.close();
                                return uri;
                            }
                        }
                    }

                    if (albumCursor != null) {
                        albumCursor.close();
                    }

                    String dataPath;
                    // Step two takes the first matching track from the Media table and keeps its
                    // _data path for the folder search below.
                    Cursor mediaCursor = this.contextRef.get().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data", "artist", "album"}, "album ='" + album.replaceAll("'", "''") + "' AND artist ='" + artist.replaceAll("'", "''") + "'", null, null);
                    if (mediaCursor != null && mediaCursor.moveToFirst()) {
                        int mediaId = mediaCursor.getInt(mediaCursor.getColumnIndex("_id"));
                        dataPath = mediaCursor.getString(mediaCursor.getColumnIndex("_data"));
                        Uri artUri = Uri.parse("content://media/external/audio/media/" + mediaId + "/albumart");

                        try {
                            // The descriptor is opened only to test whether art exists for that
                            // URI and is closed right away. Failure to open is ignored and the
                            // folder search follows.
                            ParcelFileDescriptor descriptor = this.contextRef.get().getContentResolver().openFileDescriptor(artUri, "r");
                            if (descriptor != null) {
                                descriptor.close();
                                mediaCursor.close();
                                return artUri;
                            }
                        } catch (Throwable ignored) {
                        }
                    } else {
                        dataPath = null;
                    }

                    if (mediaCursor != null) {
                        mediaCursor.close();
                    }

                    // Look for a cover image next to the audio file
                    if (dataPath != null) {
                        int lastSlash = dataPath.lastIndexOf('/');
                        // A path needs a folder part: for /sdcard/Music/a.mp3 the folder is
                        // /sdcard/Music/. A slash at index 0 or no slash skips the search.
                        if (lastSlash > 0) {
                            ArrayList<String> candidates = new ArrayList<>();
                            String folder = dataPath.substring(0, lastSlash + 1);
                            candidates.add(folder + "AlbumArt.jpg");
                            candidates.add(folder + "albumart.jpg");
                            candidates.add(folder + "AlbumArt.png");
                            candidates.add(folder + "albumart.png");
                            candidates.add(folder + "Folder.jpg");
                            candidates.add(folder + "folder.jpg");
                            candidates.add(folder + "Folder.png");
                            candidates.add(folder + "folder.png");
                            candidates.add(folder + "Cover.jpg");
                            candidates.add(folder + "cover.jpg");
                            candidates.add(folder + "Cover.png");
                            candidates.add(folder + "cover.png");
                            candidates.add(folder + "Album.jpg");
                            candidates.add(folder + "album.jpg");
                            candidates.add(folder + "Album.png");
                            candidates.add(folder + "album.png");
                            Iterator<String> iterator = candidates.iterator();

                            // Candidates are tried in list order and the first existing file wins.
                            // Both capitalisations are listed because file names are matched
                            // exactly.
                            while(iterator.hasNext()) {
                                File candidate = new File(iterator.next());
                                if (candidate.exists()) {
                                    return Uri.fromFile(candidate);
                                }
                            }
                        }
                    }

                    // Uri.EMPTY is the "not found" marker that onPostExecute tests for.
                    return Uri.EMPTY;
                } else {
                    return Uri.EMPTY;
                }
            } catch (Throwable throwable) {
                throwable.getMessage();
                return Uri.EMPTY;
            }
        }

        @Override
        public void onPostExecute(Uri uri) {
            try {
                if (this.imageViewRef != null && uri != null && uri != Uri.EMPTY) {
                    // The full image is decoded first, then scaled to music_photo_art_size.
                    this.imageViewRef.get().setImageBitmap(PermissionUtils.scaleBitmapDown(MediaStore.Images.Media.getBitmap(this.contextRef.get().getContentResolver(), uri), this.contextRef.get().getResources().getDimensionPixelSize(R.dimen.music_photo_art_size)));
                }
            } catch (Throwable throwable) {
                throwable.getMessage();
            }

        }
    }

    /**
     * Without listener access, any button tap opens the guide dialog. Otherwise it maps the button
     * to a key, locks further clicks and sends the key after a delay. It then schedules a state
     * recheck and an unlock.
     */
    public final class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (!PermissionUtils.isNotificationListenerEnabled(MusicPanelLayout.this.getContext())) {
                MusicPanelLayout.this.playerDialog.show();
            } else {
                if (view != null && !MusicPanelLayout.this.clickLocked) {
                    MusicPanelLayout.this.clickLocked = true;
                    // Default key for any view id that is not matched below.
                    int keyCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
                    int id = view.getId();
                    if (id == R.id.next) {
                        keyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
                    } else if (id == R.id.play_pause) {
                        // Flips the icon and flag before the key is sent; PlaybackHandler corrects
                        // both three seconds later from AudioManager's actual state.
                        if (MusicPanelLayout.isPlaying) {
                            MusicPanelLayout.this.playPauseButton.setImageResource(R.drawable.ic_play);
                            MusicPanelLayout.isPlaying = false;
                        } else {
                            MusicPanelLayout.this.playPauseButton.setImageResource(R.drawable.ic_pause);
                            MusicPanelLayout.isPlaying = true;
                        }
                        // Play/pause sends the headset hook key instead of
                        // KEYCODE_MEDIA_PLAY_PAUSE.
                        keyCode = KeyEvent.KEYCODE_HEADSETHOOK;
                    } else if (id == R.id.previous) {
                        keyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
                    }

                    final int mediaKeyCode = keyCode;
                    // The key goes out 368 ms after the click, and the unlock follows 500 ms after
                    // that, so clicks are ignored for about 868 ms from the first one.
                    MusicPanelLayout.this.postOnAnimationDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MusicPanelLayout.this.dispatchMediaKey(MusicPanelLayout.this, mediaKeyCode);
                            // Removing any queued message 1 first means rapid clicks leave one
                            // pending recheck, timed from the latest key.
                            MusicPanelLayout.this.playbackHandler.removeMessages(1);
                            MusicPanelLayout.this.playbackHandler.sendMessageDelayed(MusicPanelLayout.this.playbackHandler.obtainMessage(1), 3000L);
                            // Clears any earlier unlock task so the 500 ms window restarts from
                            // the latest dispatch.
                            MusicPanelLayout.this.resetHandler.removeCallbacksAndMessages(null);
                            MusicPanelLayout.this.resetHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MusicPanelLayout.this.clickLocked = false;
                                }
                            }, 500L);
                        }
                    }, 368L);
                }

            }
        }
    }

    /**
     * Attached only to activeController through the shared callback field; it forwards metadata to
     * the views and keeps the icon in step with the session.
     */
    public class ControllerCallback extends MediaController.Callback {
        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            MusicPanelLayout.this.setMediaMetadataToView(metadata);
        }

        /**
         * Any state other than PAUSED shows the pause icon. A null state throws and is caught,
         * which leaves the icon unchanged.
         */
        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            try {
                if (state.getState() == PlaybackState.STATE_PAUSED) {
                    MusicPanelLayout.this.playPauseButton.setImageResource(R.drawable.ic_play);
                    MusicPanelLayout.isPlaying = false;
                } else {
                    MusicPanelLayout.this.playPauseButton.setImageResource(R.drawable.ic_pause);
                    MusicPanelLayout.isPlaying = true;
                }

                // A stopped or empty state tears down the session hooks: the listener is removed
                // and the list emptied, while activeController keeps its value.
                if (state.getState() == PlaybackState.STATE_STOPPED || state.getState() == PlaybackState.STATE_NONE) {
                    MusicPanelLayout.this.clearSessions();
                }

            } catch (Throwable throwable) {
                throwable.getMessage();
            }
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            MusicPanelLayout.this.clearSessions();
            MusicPanelLayout.this.activeController = null;
        }
    }

    /**
     * Reads track data from player broadcast extras: artist, album and track, falling back to the
     * TRACK_NAME and ARTIST_NAME keys. Art comes from TRACK_URI when present; otherwise from an
     * AlbumArtLoader lookup, which needs storage permission.
     */
    public class MediaInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        String artist = extras.getString("artist");
                        String album = extras.getString("album");
                        String track = extras.getString("track");
                        if (MusicPanelLayout.this.titleView != null) {
                            // When track is empty, the alternate key is tried; a null result
                            // leaves the previous title shown.
                            if (track == null || track.isEmpty()) {
                                track = extras.getString("TRACK_NAME");
                            }

                            if (track != null) {
                                MusicPanelLayout.this.titleView.setText(track);
                            }
                        }

                        if (MusicPanelLayout.this.artistView != null) {
                            if (artist == null || artist.isEmpty()) {
                                artist = extras.getString("ARTIST_NAME");
                                // When both artist keys are empty, the field is cleared instead of
                                // keeping the previous track's artist.
                                if (artist == null || artist.isEmpty()) {
                                    MusicPanelLayout.this.artistView.setText("");
                                }
                            }

                            if (artist != null) {
                                MusicPanelLayout.this.artistView.setText(artist);
                            }
                        }

                        String trackUri = extras.getString("TRACK_URI");
                        if (trackUri != null && !trackUri.isEmpty()) {
                            Uri uri = Uri.parse(trackUri);
                            // The bitmap is decoded only to check that the URI is readable, then
                            // recycled; the image view loads the URI itself. An unreadable URI
                            // throws into the catch below.
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(MusicPanelLayout.this.getContext().getContentResolver(), uri);
                            if (bitmap != null) {
                                if (uri != null && uri != Uri.EMPTY) {
                                    MusicPanelLayout.this.albumArt.setImageURI(uri);
                                }

                                bitmap.recycle();
                            }
                        } else if (MusicPanelLayout.this.hasStoragePermission()) {
                            (new MusicPanelLayout.AlbumArtLoader(MusicPanelLayout.this.getContext(), MusicPanelLayout.this.albumArt)).execute(artist, album, track);
                        } else {
                            MusicPanelLayout.this.showPermissionHint("EXTRA_STORAGE_PERMISSION");
                        }
                    }
                } catch (Throwable throwable) {
                    throwable.getMessage();
                }

            }
        }
    }

    /**
     * Called by the media session service with the new list of active sessions. It replaces the
     * stored list and runs the selection scan again.
     */
    public class SessionsChangedListener implements MediaSessionManager.OnActiveSessionsChangedListener {
        @Override
        public void onActiveSessionsChanged(List<MediaController> controllers) {
            synchronized (this) {
                MusicPanelLayout.this.controllers = controllers;
                MusicPanelLayout.this.updateActiveControllers();
            }

        }
    }
}
