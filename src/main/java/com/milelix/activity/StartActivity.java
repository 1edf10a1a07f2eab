/*
 * Shows a splash screen while the framework loads its web configuration, then hands over to
 * LoginActivity. onCreate builds the logo, progress bar and hidden retry button and calls SartApp,
 * which requests the config when the network is up. The static checkAppStart runnable polls
 * Funmilyframework.isFinish and isError through the static handler. Success fades out the layout
 * and starts LoginActivity; failure shows a toast and the retry button, which restarts the request
 * and the polling.
 */
package com.milelix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.milelix.main.Funmilyframework;
import com.milelix.tools.ADTracker;
import com.milelix.tools.FParame;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint("ResourceAsColor")
public class StartActivity extends Activity {
	private static Activity _activity;
	private static RelativeLayout rootlayout;
	private static ProgressBar pr;
	private static ImageView imv;
	private static ImageButton retryButton;
	public static boolean isVideo;
	private static String TAG = "StartActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		_activity = this;
		_Context = this;
		Drawable logo_image = null;
		Drawable retry_image = null;
		// If an asset fails to open, the exception is only printed, and that drawable and any
		// loaded after it stay null, so their views get no background.
		try {
			InputStream image = getAssets().open("milelix/images/retry.png");
			retry_image = Drawable.createFromStream(image, null);
			image.close();
			image = getAssets().open("milelix/images/milelix.png");
			logo_image = Drawable.createFromStream(image, null);
			image.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		rootlayout = new RelativeLayout(this);
		rootlayout.setBackgroundColor(Color.WHITE);

		RelativeLayout.LayoutParams rootlayoutparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		addContentView(rootlayout, rootlayoutparams);

		RelativeLayout.LayoutParams Imgparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		
		Imgparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		imv = new ImageView(_activity);
		imv.setBackgroundDrawable(logo_image);
		imv.setId(1);
		
		// The fixed pixel size overrides the MATCH_PARENT values above, and CENTER_IN_PARENT keeps
		// the 519 by 304 logo centred.
		Imgparams.width= 519;
		Imgparams.height = 304;
		rootlayout.addView(imv,Imgparams);	
		
		RelativeLayout.LayoutParams prparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		pr = new ProgressBar(_activity) ;
		retryButton = new ImageButton(_activity);
		
		retryButton.setBackgroundDrawable(retry_image);
		prparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		prparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The progress bar and the retry button share the same bottom-centre spot, 48 px up, and
		// only one of them is visible at a time.
		prparams.bottomMargin = 48;
		prparams.width = 50;
		prparams.height = 50;
		RelativeLayout.LayoutParams retryButtonparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		retryButtonparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		retryButtonparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		retryButtonparams.bottomMargin = 48;
		retryButtonparams.width = 190;
		retryButtonparams.height = 70;
		rootlayout.addView( pr,prparams);
		
		rootlayout.addView(retryButton,retryButtonparams);
		retryButton.setVisibility(View.GONE);

		retryButton.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The poll is rescheduled before SartApp so the new request's result is picked up;
				// returning false leaves the touch to the default handling.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					handler.postDelayed(checkAppStart, checkTime);
					retryButton.setVisibility(View.GONE);
					pr.setVisibility(View.VISIBLE);
					SartApp();
				}
				return false;
			}
		});

		SartApp();
		handler.postDelayed(checkAppStart, checkTime);
	}

	private static Context _Context;
	/**
	 * checkTime is the poll interval in milliseconds for postDelayed, so 20 gives about 50 checks
	 * a second. HideTime is the fade duration, and 0 ends the fade at once.
	 */
	private static int checkTime = 20;
	private static int HideTime = 0;

	/**
	 * Created when the class loads, so it posts to the looper of the thread that first loads this
	 * class.
	 */
	private static Handler handler = new Handler();
	// Polls the framework start-up state until it finishes or fails
	private static Runnable checkAppStart = new Runnable() {
		public void run() {
			// An error takes precedence over finishing. While isError is false the runnable
			// reposts itself every checkTime until isFinish. Once isError is set it shows the logo
			// and retry UI and stops polling.
			if (Funmilyframework.isError == false) {
				if (Funmilyframework.isFinish) {
					handler.removeCallbacks(checkAppStart);
					HideLoadingLayout();
				} else {
					handler.postDelayed(this, checkTime);
				}
			} else {
				if (Funmilyframework.isError){
					imv.setVisibility(View.VISIBLE);
					ErrorHandle();
					handler.removeCallbacks(checkAppStart);
				}
			}
		}
	};

	private static void ShowLoginView() {
		
		// The tracking call runs on the caller's thread, while AppsFlyer setup and the switch of
		// activity are posted to the UI thread.
		ADTracker.SendGoogleStartGame(_activity);
		final Activity act = _activity;
	    act.runOnUiThread(new Runnable() {            
	        public void run() {
	    		if (ADTracker.AppsFlyerDevKey!=null)
	    		{
	    			ADTracker.AppsFlyerInit(act);
	    			ADTracker.AppFlyerOpen(_Context);
	    			System.out.println("---------AppsFlyerInit-----------");
	    		}
	    		// StartUrl is set before the intent is sent, and finishing this activity keeps the
	    		// splash out of the back stack.
	    		LoginActivity.StartUrl = FParame.BasicUrl ;
	    		Intent i = new Intent(_activity, LoginActivity.class);
	    		_activity.startActivity(i);
	    		_activity.finish();
	        }
	   });
	}
	

	/**
	 * Without network the error text is set and the retry button shows at once; the poll the
	 * caller schedules still runs and reacts to the framework's flags.
	 */
	public static void SartApp() {
		if (FParame.checkNetwork(_Context))
		{
			Funmilyframework.GetWebConfig(_Context, _activity);
		}
		else
		{
			FParame.ErrorString = "網絡連接異常";
			ErrorHandle() ;
		}
	}

	public static void HideLoadingLayout() {
		AnimationSet set = new AnimationSet(false);
		// Fades from opaque to transparent. ShowLoginView is reached only from onAnimationEnd,
		// after the layout is hidden.
		Animation animation = new AlphaAnimation(1, 0);
		animation.setDuration(HideTime);
		set.addAnimation(animation);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {}
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationEnd(Animation arg0) {
				rootlayout.setVisibility(View.GONE);
				ShowLoginView();
			}
		});
		rootlayout.startAnimation(set);
	}

	public static void ErrorHandle() {
		final Activity act = _activity;
	    // Posted to the UI thread so it can be called from a thread other than the main one.
	    act.runOnUiThread(new Runnable() {            
	        public void run() {
	        	toask(FParame.ErrorString, _Context);
				retryButton.setVisibility(View.VISIBLE);
				pr.setVisibility(View.GONE);
	        }
	   });
	}

	public static void toask(String text, Context cont) {
		Toast.makeText(cont, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		System.out.println(" StartActivity onPause  ");
		imv.setVisibility(View.VISIBLE);
		super.onPause();
		
	}

	@Override
	protected final void onDestroy() {
		System.out.println(" StartActivity   onDestroy");
		// Removes a pending poll so the static handler stops running checkAppStart against this
		// activity's views once it is gone.
		handler.removeCallbacks(checkAppStart);
		super.onDestroy();
		
	}
}
