/*
 * Runs the splash screen: it plays a bundled opening video over a white layout that also holds a
 * hidden logo, a progress spinner and a hidden retry button, while it starts loading the web
 * config. A static Handler runs checkAppStart every poll, reading flags that Funmilyframework sets
 * (isFinish, isError) together with isSartApp. isSartApp turns true once the video completes,
 * fails or the activity pauses. On success the root layout fades out, the login activity starts
 * and this one finishes; on error the logo replaces the video and a toast and retry button appear.
 * Views and context live in static fields, so onCreate must run before any static method here.
 */
package com.milelix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.milelix.main.Funmilyframework;
import com.milelix.tools.ADTracker;
import com.milelix.tools.FParame;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint("ResourceAsColor")
public class mafiaStartActivity extends Activity {
	private static String TAG = "mafiaStartActivity";
	private static ProgressBar pr;
	private static Context _Context;
	private static Activity _activity;
	private static VideoView video;
	private static RelativeLayout rootlayout;
	/**
	 * Gate for the fade-out. onCreate clears it so polling waits for the video; video completion,
	 * video error, onPause and retry set it again.
	 */
	private static boolean isSartApp = true;
	private static ImageView imv;
	/**
	 * Fade-out length in milliseconds for HideLoadingLayout. The video error handler raises it to
	 * 4000 so the logo that replaces the video stays on screen longer.
	 */
	private static int HideTime = 500 ;
	private static ImageButton retryButton;
	public static boolean isVideo;

	@SuppressWarnings("deprecation")
	// 該處是主程式的進入點
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		
		isSartApp = false ;
		// The theme and the no-title request come before super.onCreate and before any content
		// view is added, because window features can't be requested once content exists.
		setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
		_activity = this;
		_Context = this;
		Drawable logoImage = null  ;
		Drawable retryImage = null ;
		// If either asset fails to open, the drawables stay null and the views get no background.
		// Because the retry image loads first, a failure there also skips the logo.
		try {
			InputStream image = getAssets().open("milelix/images/retry.png");
			retryImage = Drawable.createFromStream(image, null);		
			image.close();
			image = getAssets().open("milelix/images/milelix.png");
			logoImage = Drawable.createFromStream(image, null);
			image.close();
		} catch (IOException e) {
			e.printStackTrace();			
		}
	    
		RelativeLayout viewlayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams viewparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		// This layout is an invisible 30x80 px anchor with id 2012, centred and pinned to the
		// bottom; the spinner and retry button are placed above it through that id.
		viewparams.width = 30 ;
		viewparams.height = 80 ;
		viewlayout.setId(2012);
		viewparams.addRule(RelativeLayout.CENTER_IN_PARENT);	
		viewparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		
		rootlayout = new RelativeLayout(this);
		rootlayout.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams rootlayoutparams = new RelativeLayout.LayoutParams(	LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		addContentView(rootlayout, rootlayoutparams);
		rootlayout.addView(viewlayout, viewparams);
		
		
		
		video = new VideoView(this);		
		// Builds an android.resource URI from the package name and the id FParame.Rr gives for the
		// raw entry "opening".
		String uri = "android.resource://" + getPackageName() + "/"+ FParame.Rr(this, "raw", "opening") ;
		video.setVideoURI(Uri.parse(uri));			 
		RelativeLayout.LayoutParams videoparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		videoparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout.LayoutParams Imgparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		Imgparams.addRule(RelativeLayout.CENTER_IN_PARENT);		
		
		imv = new ImageView(_activity) ;
		imv.setBackgroundDrawable(logoImage);	
		imv.setVisibility(View.GONE);
		imv.setId(1);
	
		// The logo is a fixed 519x304 px, centred and kept GONE until the video is removed.
		Imgparams.width = 519;
		Imgparams.height = 304;	
		rootlayout.addView(imv,Imgparams);				
		pr = new ProgressBar(_activity) ;
		retryButton = new ImageButton(_activity) ;
		retryButton.setBackgroundDrawable(retryImage);		   	
	    // The spinner (50x50) and the retry button (190x70) share the spot above the anchor; the
	    // code shows only one of them at a time.
	    RelativeLayout.LayoutParams prparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		prparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		prparams.addRule(RelativeLayout.ABOVE,2012);
		prparams.width = 50 ;
		prparams.height = 50 ;
		RelativeLayout.LayoutParams retryButtonparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);	  
		retryButtonparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		retryButtonparams.addRule(RelativeLayout.ABOVE,2012);		
		retryButtonparams.width = 190 ;
		retryButtonparams.height = 70 ;		
		rootlayout.addView(pr, prparams) ;
		rootlayout.addView(retryButton, retryButtonparams) ;
		retryButton.setVisibility(View.GONE);
		retryButton.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){		 		
					// Retry asks for the config again and resumes polling after 300 ms. Setting
					// isSartApp lets the fade start without waiting for the video again.
					handler.postDelayed(checkAppStart, 300);
					retryButton.setVisibility(View.GONE);
					pr.setVisibility(View.VISIBLE);
					isSartApp = true ;
					SartApp() ;
				}
				return false;
			}		
		});
		// The video is added last and fills the parent, so it draws over the logo and the spinner
		// while it plays.
		rootlayout.addView(video, videoparams);
	    video.requestFocus();
	    video.start();
	    // On playback error the logo takes the video's place and the wait for the video ends;
	    // returning true suppresses VideoView's own error dialog.
	    video.setOnErrorListener(new OnErrorListener() {			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {				
				HideTime = 4000 ;				
				isSartApp = true ;  
				imv.setVisibility(View.VISIBLE);
				rootlayout.removeView(video);
				return true;
			}
		}) ;
	    video.setOnCompletionListener(new OnCompletionListener() {			
			@Override
			public void onCompletion(MediaPlayer mp) {				
				isSartApp = true ;				
			}
		}) ;
    	// Starts the config request, then begins polling 300 ms later.
    	SartApp() ; 
    	handler.postDelayed(checkAppStart, 300);        
	}
		
	/**
	 * Called when the fade ends. It sends the start-game tracking event, then on the UI thread
	 * starts LoginActivity with FParame.BasicUrl and finishes this activity, so the splash is not
	 * left on the back stack.
	 */
	private static void ShowLoginView(){
		// 建立Google Analytics	
		ADTracker.SendGoogleStartGame(_activity);
		final Activity act = _activity ;
		act.runOnUiThread(new Runnable(){
			public void run() {								
				// 初始化AppsFlyer	
				if(ADTracker.AppsFlyerDevKey != null ) {
					ADTracker.AppsFlyerInit(act);
					ADTracker.AppFlyerOpen(_Context);
					System.out.println("---------AppsFlyerInit-----------");
				}
				
				LoginActivity.StartUrl = FParame.BasicUrl ;					
				Intent i = new Intent(_activity,LoginActivity.class) ;
				_activity.startActivity(i) ;
				_activity.finish();
			}			
		});
	
	}			
	/**
	 * Starts the config request only when a network is present; otherwise it sets the error string
	 * and isError right away, and the next poll shows the retry state.
	 */
	public static void SartApp(){
		
		if(FParame.checkNetwork(_Context)){
			Funmilyframework.GetWebConfig(_Context,_activity);
		}else{
			// 無網路連接: the poll shows the error
			FParame.ErrorString = "網絡連接異常" ;
			Funmilyframework.isError = true ;
		}
		
	}	
	/**
	 * Fades the whole root from alpha 1 to 0 over HideTime: 500 ms normally, 4000 ms after a video
	 * error. The root is set GONE only in onAnimationEnd, then the login screen opens.
	 */
	public static void HideLoadingLayout(){
			
			AnimationSet set = new AnimationSet(false);
			Animation animation = new AlphaAnimation(1.0f, 0.0f);			
			animation.setDuration(HideTime);
			set.addAnimation(animation);
			set.setAnimationListener(new Animation.AnimationListener() {
			    @Override
			    public void onAnimationStart(Animation animation) {              
			    }
			    public void onAnimationRepeat(Animation animation) {
			    }
			    @Override
			    public void onAnimationEnd(Animation animation) {		                
					rootlayout.setVisibility(View.GONE);
					ShowLoginView() ;		                
			    }
			});
			rootlayout.startAnimation(set);							
					
	}	
	/**
	 * Posts to the UI thread so it can be called from any thread. It toasts FParame.ErrorString
	 * and swaps the spinner for the retry button.
	 */
	public static void ErrorHandle(){		
		Activity act = _activity ;
		act.runOnUiThread(new Runnable(){
			public void run() {				
					toask(FParame.ErrorString,_Context) ;				
					retryButton.setVisibility(View.VISIBLE);
					pr.setVisibility(View.GONE);
			}			
		});
	}
	public static void toask(String text,Context cont){
        Toast.makeText(cont, text, Toast.LENGTH_SHORT).show() ;
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		        
    }
	/**
	 * A Handler created during static initialisation, bound to the looper of the thread that first
	 * initialises the class.
	 */
	private static Handler handler = new Handler();
	// 輪詢設定載入狀態，完成後淡出並進入登入頁
	private static Runnable checkAppStart = new Runnable() {
		@Override
	    public void run() {	    	
			// Success needs no error, isFinish set and isSartApp set; an error is checked next and
			// stops polling; in any other case the check reposts itself.
			if(Funmilyframework.isError!=true && Funmilyframework.isFinish == true &&  isSartApp ) {	        		
				handler.removeCallbacks(checkAppStart);
				HideLoadingLayout();
			}else if (Funmilyframework.isError){
				imv.setVisibility(View.VISIBLE);	
				rootlayout.removeView(video);				
				ErrorHandle() ;
				handler.removeCallbacks(checkAppStart);
			}else{
				System.out.println(" ... ");
				// For app_id 10010223 the check waits 300 ms between runs; for any other app_id it
				// reposts with no delay, running again on the next pass of the message queue.
				if(FParame._appData.get("app_id").equals("10010223"))
				{
					handler.postDelayed(this, 300);
				}else{
					handler.postDelayed(this, 0);	
				}									
			}        		
	    }
	};
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Leaving the screen swaps the video for the logo and sets isSartApp, so the next poll can
	 * fade out as soon as the config is done.
	 */
	@Override
	protected void onPause() {
		System.out.println(" StartActivity onPause  ");
		imv.setVisibility(View.VISIBLE);
		rootlayout.removeView(video);
		isSartApp = true ;
		super.onPause();		
		
	}
	@Override
	protected final void onDestroy() {
		System.out.println(" StartActivity   onDestroy"); 
		// Drops any pending check, so the static runnable does not touch this activity's views
		// after it is destroyed.
		handler.removeCallbacks(checkAppStart);
		super.onDestroy();
	
		
	}
}
