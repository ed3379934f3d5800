package com.hg.android.cocos2dx.hgutil.shared;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.hgutil.AdManager;
import com.hg.android.cocos2dx.hgutil.R;

import java.util.ArrayList;
import java.util.Locale;

//##########################################################################
/**
 * Class for layouting and managing asset ads and offline banners.
 */
public class AdBorder {
	// default parameters
	public final static String DEFAULT_ANCHOR = "top|center";
	public final static int 	DEFAULT_BORDER_SIZE = 16; // in dp
	public final static String DEFAULT_BORDER_COLOR = "FF000000"; // in ARGB hex format (Alpha/Red/Green/Blue)
	public final static String DEFAULT_OFFLINE_BANNER_URL = "http://play.google.com/store/apps/developer?id=ExampleDeveloper";

	// list of supported banner dimensions for offline banners
	private static ArrayList<Point> sBannerDimensions = null;

	private String 				mModuleIdentifier;
	private ImageView 			mRemoveAdButton;
	private ImageView 			mOfflineBanner;
	private RelativeLayout 		mRootLayout;
	private Point 				mBannerSize;
	private Uri 				mOfflineBannerUrl;
	private View 				mAdView;
	private int 				mHorizontalAlignment;
	private int 				mVerticalAlignment;
	private boolean 			mRemoveAdsButtonIsAnimating;

	/**
	 * Creates a new AdBorder layout.
	 *
	 * @param context context
	 * @param adSize size of the requested ad banner.
	 * @param anchor anchor around which the ad banner box is aligned.
	 * @param borderColor color of the border surrounding the ad banner.
	 * @param borderSize size of the border around the ad banner.
	 * @param offlineBannerUrl the URL to open when clicked.
	 * @param moduleIdentifier identifier of the ad module owning this border.
	 */
	public AdBorder(Context context, Point adSize, String anchor, String borderColor, int borderSize, String offlineBannerUrl, String moduleIdentifier) {
		// The dimension list is shared by all instances and is filled only on the first
		// construction.
		if (sBannerDimensions == null) {
			sBannerDimensions = new ArrayList<Point>();
			sBannerDimensions.add(new Point(320, 50));
			sBannerDimensions.add(new Point(468, 60));
			sBannerDimensions.add(new Point(728, 90));
		}

		mModuleIdentifier = moduleIdentifier;
		// Copy the requested dp size before adSize is rewritten in place below.
		// getOfflineBannerImage() matches against this unscaled copy.
		mBannerSize = new Point(adSize);

		DisplayMetrics metrics = Application.getInstance().getDisplayMetrics();

		if (borderSize > 0) {
			// with a border, we draw a box with borderSize and will stretch the banner. Therefore we pass full width and height of the box.
			adSize.x = metrics.widthPixels;
			// The border is added once to the height and everything is scaled from dp to px. For
			// example, with a height of 50, a border of 16 and a density of 2, this gives (50 +
			// 16) * 2 = 132 px.
			adSize.y = (int) ( (adSize.y + borderSize) * metrics.density );
		} else {
			adSize.x = (int) (adSize.x * metrics.density);
			adSize.y = (int) (adSize.y * metrics.density);
		}

		// A null anchor throws here. "left" is checked before "right", and "top" before "bottom",
		// so an anchor naming both sides takes the first. A missing side falls back to centering.
		anchor = anchor.toLowerCase(Locale.US);
		if (anchor.contains("left")) {
			mHorizontalAlignment = RelativeLayout.ALIGN_PARENT_LEFT;
		} else if (anchor.contains("right")) {
			mHorizontalAlignment = RelativeLayout.ALIGN_PARENT_RIGHT;
		} else {
			mHorizontalAlignment = RelativeLayout.CENTER_HORIZONTAL;
		}

		if (anchor.contains("top")) {
			mVerticalAlignment = RelativeLayout.ALIGN_PARENT_TOP;
		} else if (anchor.contains("bottom")) {
			mVerticalAlignment = RelativeLayout.ALIGN_PARENT_BOTTOM;
		} else {
			mVerticalAlignment = RelativeLayout.CENTER_VERTICAL;
		}

		// create and configure main layout for the border
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adSize.x, adSize.y);
		params.addRule(mHorizontalAlignment);
		params.addRule(mVerticalAlignment);

		mRootLayout = new RelativeLayout(context);

		if (borderSize > 0) {
			// Parsing as a long and then casting keeps colors with a high alpha byte. For example,
			// "FF000000" is 4278190080, which is above the int range and becomes -16777216 (opaque
			// black). A "0x" prefix is stripped first.
			mRootLayout.setBackgroundColor((int)Long.parseLong(borderColor.replace("0x", ""), 16));
		}

		mRootLayout.setLayoutParams(params);
		// The box stays hidden until setVisible(true) is called.
		mRootLayout.setVisibility(View.GONE);

		// A tap anywhere on the border box fires the same remove-ad event as the button.
		mRootLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				AdManager.fireOnRemoveAdButtonPressed(mModuleIdentifier);
			}
		});

		if (borderSize > 0) {
			// create remove ads button
			mRemoveAdsButtonIsAnimating = false;
			mRemoveAdButton = new ImageView(Application.getInstance());
			mRemoveAdButton.setImageResource(R.drawable.remove_ads_button);
			mRemoveAdButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AdManager.fireOnRemoveAdButtonPressed(mModuleIdentifier);
				}
			});

			RelativeLayout.LayoutParams removeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The remove button sits on the anchored vertical edge (bottom only if anchored
			// bottom, else top). It goes on the horizontal side opposite a right anchor, otherwise
			// on the right.
			if (mVerticalAlignment == RelativeLayout.ALIGN_PARENT_BOTTOM) {
				removeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			} else {
				removeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}

			if (mHorizontalAlignment == RelativeLayout.ALIGN_PARENT_RIGHT) {
				removeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else {
				removeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}

			int padding = (int)(5 * metrics.density);
			mRemoveAdButton.setPadding(padding, padding, padding, padding);

			mRootLayout.addView(mRemoveAdButton, removeParams);
		}

		// create and configure offline banner
		mOfflineBannerUrl = Uri.parse(null != offlineBannerUrl ? offlineBannerUrl : DEFAULT_OFFLINE_BANNER_URL);

		mOfflineBanner = new ImageView(Application.getInstance());
		Drawable bannerImage = getOfflineBannerImage();
		if (null != bannerImage) {
			mOfflineBanner.setImageDrawable(bannerImage);
		}

		mOfflineBanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Application.getInstance().startActivity(new Intent(Intent.ACTION_VIEW, mOfflineBannerUrl));
			}
		});

		// The offline banner is added before any ad view, so an ad view added later by setAdView()
		// is drawn over it. The banner starts visible until adReceived() hides it.
		mRootLayout.addView(mOfflineBanner, getBannerPosition());

		Application.getInstance().getLayout().addView(mRootLayout);
	}

	/**
	 * Generates the layout for the offline banner view.
	 */
	private RelativeLayout.LayoutParams getBannerPosition() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(mHorizontalAlignment);
		params.addRule(mVerticalAlignment);

		return params;
	}

	/**
	 * Tries to identify the banner dimensions which are closest to the current ad banner size and return the corresponding offline banner image.
	 */
	private Drawable getOfflineBannerImage() {
		// find banner which is closest to current banner size
		int minNorm = 1000000;
		Point desired = null;

		int size = sBannerDimensions.size();
		for (int i = 0; i < size; ++i) {
			Point banner = sBannerDimensions.get(i);
			// This is the sum of the width and height differences. For example, 300x250 against
			// 320x50 gives 20 + 200 = 220. The strict < keeps the earlier entry on ties.
			int norm = Math.abs(banner.x - mBannerSize.x) + Math.abs(banner.y - mBannerSize.y);
			if (norm < minNorm) {
				desired = banner;
				minNorm = norm;

				if (0 == minNorm) {
					break;
				}
			}
		}

		// This is reached only if every distance is at least the starting minimum of 1000000.
		if (null == desired){
			desired = sBannerDimensions.get(0);
		}

		String resName = "offline_banner_" + desired.x + "x" + desired.y;
		int id = Application.getInstance().getResources().getIdentifier(resName, "drawable", Application.getInstance().getPackageName());

		// getIdentifier returns 0 if the resource does not exist
		if (0 >= id) {
			return null;
		}

		return Application.getInstance().getResources().getDrawable(id);
	}

	/**
	 * Called when loading of the ad failed.
	 */
	public void adFailed() {
		if (null != mOfflineBanner) {
			mOfflineBanner.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called when loading of the ad was successful.
	 */
	public void adReceived() {
		if (null != mOfflineBanner) {
			mOfflineBanner.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns whether or not the border is currently visible.
	 * @return <code>true</code> if border is currently visible.
	 */
	public boolean isVisible() {
		return mRootLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Removes the border from its parent.
	 */
	public void removeFromSuperView() {
		Application.getInstance().getLayout().removeView(mRootLayout);
	}

	/**
	 * Set the ad view inside the border.
	 *
	 * @param adView
	 *            view object containing the ad.
	 */
	public void setAdView(View adView) {
		// The previous ad view is always detached. Passing null just clears the slot.
		if (null != mAdView) {
			mRootLayout.removeView(mAdView);
		}

		mAdView = adView;
		if (null != mAdView) {
			mRootLayout.addView(mAdView, getBannerPosition());
		}
	}

	/**
	 * Set the visibility of the ad border.
	 * @param visible <code>true</code> to make visible.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			mRootLayout.setVisibility(View.VISIBLE);
		} else {
			mRootLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Start animation of remove ads button.
	 */
	public void startRemoveAdButtonAnimation() {
		// This does not restart a running spinner. Once the button has been hidden by a failed
		// search, it never animates again.
		if (null != mRemoveAdButton && !mRemoveAdsButtonIsAnimating && mRemoveAdButton.getVisibility() != View.GONE) {
			mRemoveAdsButtonIsAnimating = true;
			// The button cannot be clicked while the spinner runs. It becomes clickable again only
			// if ads were found.
			mRemoveAdButton.setClickable(false);
			mRemoveAdButton.setImageResource(R.drawable.remove_ads_spinner);
			RotateAnimation animation = new RotateAnimation(0.f, 360.f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			animation.setRepeatCount(RotateAnimation.INFINITE);
			animation.setRepeatMode(RotateAnimation.INFINITE);
			animation.setInterpolator(new LinearInterpolator());
			animation.setDuration(750);
			mRemoveAdButton.startAnimation(animation);
		}
	}

	/**
	 * Stop animation of remove ads button.
	 */
	public void stopRemoveAdButtonAnimation(boolean ads_found) {
		if (null != mRemoveAdButton && mRemoveAdsButtonIsAnimating) {
			mRemoveAdsButtonIsAnimating = false;
			mRemoveAdButton.clearAnimation();
			mRemoveAdButton.setImageResource(R.drawable.remove_ads_button);
			// If no ads were found, the button is hidden for good, because nothing shown here
			// makes it visible again.
			if (!ads_found) {
				mRemoveAdButton.setVisibility(View.GONE);
			} else {
				mRemoveAdButton.setClickable(true);
			}
		}
	}
}
