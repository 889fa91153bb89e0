/*
 * Holds one process-wide ad controller that loads a banner from the activity's layout and an
 * interstitial, and decides when the interstitial may be shown. getInstance builds it once, and
 * the constructor starts both loads straight away; later calls return the same object and ignore
 * their arguments. The interstitial's listener, the static closeListener and popupCounter link
 * showInterstitial to the close callback: a listener passed in when an ad is shown runs only after
 * that ad closes, and then the next load starts. Premium status is read once at construction and
 * stops the interstitial and keeps the banner hidden.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import zentavan.controlcenterios.screenrecorderios.R;

import java.util.Arrays;
import java.util.List;

public class AdManager {

	/**
	 * Created by the first getInstance call with that call's context, and never cleared here.
	 */
	private static AdManager instance;
	/**
	 * Counts showInterstitial calls, except those where a candidate ad wasn't loaded yet. An ad is
	 * tried only when the count is a multiple of showInterval: with 3, counts 0, 3 and 6 are
	 * candidates, and counts 1 and 2 skip.
	 */
	private static int popupCounter;
	/**
	 * Used as the divisor in showInterstitial, so it must stay above zero or the modulo throws
	 * ArithmeticException.
	 */
	public static int showInterval = 3;

	private Context context;
	private AdView bannerAd;
	/**
	 * Set only by the banner's onAdLoaded and never reset, so after the first load showBannerAd
	 * just makes the view visible.
	 */
	private boolean bannerLoaded;
	private InterstitialAd interstitialAd;

	public static interface AdCloseListener{
		void onClose();
	}

	/**
	 * Callback for the interstitial now on screen; it is nulled after it runs so a later close
	 * can't fire it again.
	 */
	private static AdCloseListener closeListener;
	private boolean adsDisabled = false;
	/**
	 * Allows a single automatic retry after a failed interstitial load; once set it is never
	 * reset, so later failures are not retried.
	 */
	private boolean popupReloaded = false;

	private AdManager(Context context, int bannerId, AdListener adListener){
		this.context = context;
		// Read only here, so a premium change takes effect only in a new instance.
		adsDisabled = PermissionUtils.isPremium(context);
		
		loadInterstitial();
		loadBanner(bannerId, adListener);

	}
	
	private void loadBanner(int bannerId, final AdListener adListener) {
		// The cast requires the context to be an Activity. If the id isn't in its layout, the
		// banner stays null and every banner step is skipped.
		bannerAd = (AdView) ((Activity)context).findViewById(bannerId);
		if(bannerAd != null){
			bannerAd.setAdListener(new AdListener() {
	
			    @Override
			    public void onAdFailedToLoad(int errorCode) {
			        // The caller's listener gets failures only, and must be non-null when the
			        // banner view exists.
			        adListener.onAdFailedToLoad(errorCode);
			        super.onAdFailedToLoad(errorCode);
			    }
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					bannerLoaded = true;
					showBannerAd();
				}
			});
			loadBannerRequest();
		}
	}
	

	
	/**
	 * On success it shows the container and hides the placeholder view; on failure it hides the
	 * container. The ad view must be inside the container, but the placeholder id may be missing
	 * from the layout.
	 */
	public static void loadNativeAd(final Activity activity, int layoutId, int adId, final int tempId) {
		
		final View container = activity.findViewById(layoutId);

		NativeExpressAdView adView = (NativeExpressAdView) container.findViewById(adId);
		final View tempView = activity.findViewById(tempId);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				PermissionUtils.logDebug("native ad load success tempAdView = " + tempView);
				container.setVisibility(View.VISIBLE);
				if(tempView != null){
					tempView.setVisibility(View.GONE);
				}
				
				super.onAdLoaded();
			}
			@Override
			public void onAdFailedToLoad(int errorCode) {
				
				container.setVisibility(View.GONE);
				super.onAdFailedToLoad(errorCode);
			}
		});
		
		AdRequest adRequest = new AdRequest.Builder()
		.build();
		adView.loadAd(adRequest);
		
		
	}
	
	private void loadInterstitial() {
		PermissionUtils.logDebug("init Popup Ads");
		if (interstitialAd == null) {
			interstitialAd = new InterstitialAd(context.getApplicationContext());
			interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_full));
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					PermissionUtils.logDebug("AdUtils.onAdClosed mAdCloseListener = " + closeListener);
					if(closeListener != null){
						closeListener.onClose();
						closeListener = null;
					}
					// Starts the next load so a later showInterstitial finds an ad ready.
					loadInterstitialRequest();

				}
				
				@Override
				public void onAdFailedToLoad(int errorCode) {
					PermissionUtils.logDebug("onPopupAds Load Fail, ");
					// Only the first failure triggers a retry.
					if(!popupReloaded){
						popupReloaded = true;
						PermissionUtils.logDebug("onPopupAds Load Fail, Reload... ");
						loadInterstitialRequest();
					}
					super.onAdFailedToLoad(errorCode);
				}
				
				@Override
				public void onAdLoaded() {
					PermissionUtils.logDebug("onPopupAdsLoaded");
				}
			});

			loadInterstitialRequest();
		}
	}
	
	private void loadBannerRequest() {
	    if(bannerAd != null){
		    AdRequest adRequest = new AdRequest.Builder().build();
		    bannerAd.loadAd(adRequest);
	    }
	}

	private void loadInterstitialRequest() {
		// Skips the request while one is pending or an ad is already ready, so repeated calls
		// don't stack loads.
		if(interstitialAd != null && !interstitialAd.isLoading() && !interstitialAd.isLoaded()){
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
		}
	}

	public static List<String> testDeviceIds = Arrays.asList("C1AF26330D4A75A9D37B839EC7829EEF",
																										"F7D63C18326B8C3C76CDFB3AE38DED78",
																										"5E6BEC92A654DAD2D59962B65356E21E",
																										"E5D21ED9CEB4F0979FB03A61B91E80FC",
																										"7F25BC70647146E0E6E50365E4DE1E35",
																										"E7E622B8FEA76FF21FCC217C0831F54C"
                                                                                                        );

	/**
	 * The context, banner id and listener are used only on the first call.
	 */
	public static AdManager getInstance(Context context, int bannerId, AdListener adListener){
	    if(instance == null) {
	  	  instance = new AdManager(context, bannerId, adListener);
	    }
		return instance;
	}

	private void showBannerAd(){
		// A premium user never sees the banner, even though it still loads.
		if(bannerAd == null || adsDisabled) {
			return;
		}
		if(bannerLoaded) {
			bannerAd.setVisibility(View.VISIBLE);
		}else {
			loadBannerRequest();
		}
	}
	
	
	public void showInterstitial(AdCloseListener listener, boolean canShowAds) {
		
		// The ad is tried only when an interstitial exists, ads aren't disabled, the caller allows
		// it and the counter hits the interval.
		if(interstitialAd != null && !adsDisabled && canShowAds && popupCounter % showInterval == 0){
			if(interstitialAd.isLoaded()){
				// Saved so onAdClosed can call it after the ad is dismissed, not now.
				closeListener = listener;
				PermissionUtils.logDebug("AdsUtils.showInterstitialAs this.mAdCloseListener = " + closeListener);
				interstitialAd.show();
			}else{
				if(!popupReloaded){
					loadInterstitialRequest();
				}
				// When no ad is ready, the caller goes on at once, as if an ad had closed.
				listener.onClose();
				// not shown: undo the increment below so the next call tries again
				popupCounter--;
			}
		}else {
			// Skipped calls also go on at once.
			listener.onClose();
		}
		// Runs in every branch; after the decrement above, a not-loaded candidate leaves the count
		// unchanged.
		popupCounter++;
	}

}
