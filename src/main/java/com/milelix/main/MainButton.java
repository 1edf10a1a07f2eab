/*
 * Shows an image button inside a full-screen FrameLayout layered over the activity's content, and
 * opens the member web page through Funmilyframework when it is tapped. MemberButton stores the
 * size, padding and movability flag and loads the two asset images, then calls showBarIcon, which
 * builds the views and attaches one of two touch listeners. A movable button can be dragged within
 * the screen bounds and snaps to the nearer side edge on release. Each release restarts the
 * delayed iconSlideOff runnable through onStart. StaticTime is shared between the listeners and
 * that runnable, and only the value 1 lets the runnable move the button.
 */
package com.milelix.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.milelix.tools.FParame;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Floating button added over the activity's content; a movable one shrinks partly off the nearest
 * side edge after 3000 ms without a touch. All state is static, so only one button exists at a time.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN) public class MainButton {
	static final String TAG = "Launcher";
	/**
	 * Screen size in pixels from FParame.getScreen, read in showBarIcon; it bounds dragging, and
	 * width/2 decides which edge the button snaps and slides to.
	 */
	static int width;
	static int height;
	private static int _Iconwidth;
	private static int _Iconheight;
	private static int _getPaddingLeft;
	private static int _getPaddingTop;
	private static int _getPaddingRight;
	private static int _getPaddingBottom;
	/**
	 * Set by MemberButton and used by showBarIcon, CallWebView and hideBarIcon, so MemberButton
	 * has to run first.
	 */
	private static Activity mActivity;
	private static ImageButton bar;
	private static FrameLayout rootlayout;
	static FrameLayout.LayoutParams params;
	/**
	 * Layout params of the button inside rootlayout; its leftMargin and topMargin are the button's
	 * position, changed by dragging, snapping and sliding off.
	 */
	static FrameLayout.LayoutParams barparams; 
	/**
	 * Normal image from main.png; the slide-off dims it to alpha 60, and the movable listener sets
	 * it back to 255.
	 */
	private static Drawable iconImage;
	/**
	 * Image from main2.png, set as the background on every touch event; a release or CallWebView
	 * puts iconImage back.
	 */
	private static Drawable _iconImage;
	public static int leftMargin=0;
	public static int topMargin=0;
	private static boolean _isCanMove;
	static View view;
	/**
	 * Gate for iconSlideOff: touch events set 0, a movable release sets 1, and a fixed button
	 * stays at 0.
	 */
	private static int StaticTime;
	static long DownTime;
	/**
	 * The no-argument constructor binds it to the looper of the thread that first loads this
	 * class; iconSlideOff touches views, so that should be the UI thread.
	 */
	private static Handler handler = new Handler (); 
	private static Runnable iconSlideOff = new Runnable (){ 
	@Override 
	public void run  (){ 
		if(StaticTime == 1){
			int hiddenWidth = 0; 
			int left = 0;
			Animation animation = null;
			int btn_size = _Iconwidth;
			barparams.leftMargin = 0;
			// Integer division first: a 100 px button hides 50 px, a 95 px one hides 9*5 = 45 px.
			hiddenWidth = (btn_size/10)*5;
			if (iconX > (width/2) ) {
				// With a 1080 px screen and a 100 px button, left = 980 + 50 = 1030, so half the
				// button lies past the right edge.
				left = (width - btn_size) + hiddenWidth;
				if(iconX+_Iconwidth < width){
				// The animation starts hiddenWidth to the left of the new margin, where the button
				// sat, and glides to it.
				animation = new TranslateAnimation(-hiddenWidth, 0, 0, 0);
				}else{
				animation = new TranslateAnimation(-hiddenWidth, 0, 0, 0); //外
				}
			} else {
				// For a 100 px button, left = -50, and the animation starts 50 px to the right,
				// back at margin 0.
				left = 0 - hiddenWidth;
				animation = new TranslateAnimation(hiddenWidth, 0, 0, 0);
			}
			animation.setDuration(200);
			bar.startAnimation(animation);
			barparams.leftMargin = left ;
			rootlayout.requestLayout(); 
			iconImage.setAlpha(60);
			handler.removeCallbacks(iconSlideOff);
		}else{
			handler.removeCallbacks(iconSlideOff);
		}
	} 
	};

	public static void MemberButton(Activity activity,boolean isCanMove,int Iconheight,int Iconwidth,int getPaddingLeft,int getPaddingTop,int getPaddingRight,int getPaddingBottom){

		_isCanMove = isCanMove;
		mActivity = activity;
		if (rootlayout != null){
		rootlayout = null;
	}
		if(iconImage != null){
		iconImage = null;
	}
		if(_iconImage != null){
		_iconImage = null;
	}
		try {
		InputStream icon = mActivity.getAssets().open( "milelix/images/main.png");
		iconImage = Drawable.createFromStream(icon, null); 
		icon.close();
		icon = mActivity.getAssets().open( "milelix/images/main2.png");
		_iconImage = Drawable.createFromStream(icon, null); 
		icon.close();
	} catch (IOException e) {
		e.printStackTrace();
	}
		// 100 is neither 0 nor 1, so a slide-off still pending from an earlier button does nothing
		// until showBarIcon sets the flag.
		StaticTime = 100;
		_Iconheight = Iconheight;
		_Iconwidth = Iconwidth;
		_getPaddingLeft = getPaddingLeft;
		_getPaddingTop = getPaddingTop;
		_getPaddingRight = getPaddingRight;
		_getPaddingBottom = getPaddingBottom;
		showBarIcon(mActivity);
	}
	@SuppressLint("NewApi")
	public static void showBarIcon(Activity activity) {

		// The view id is the current Unix time string from FParame parsed to an int.
		final int id = Integer.valueOf( FParame.getThisUnixTime() );
		params = new FrameLayout.LayoutParams(  ViewGroup.LayoutParams.MATCH_PARENT,   ViewGroup.LayoutParams.MATCH_PARENT);
				
		rootlayout = new FrameLayout(mActivity);
		
		barparams = new FrameLayout.LayoutParams(  ViewGroup.LayoutParams.MATCH_PARENT,   ViewGroup.LayoutParams.MATCH_PARENT);
		// With only TOP gravity the button sits at the top-left, so its margins are its offset
		// within the full-screen frame.
		barparams.gravity = Gravity.TOP;
		barparams.height = _Iconheight;
		barparams.width = _Iconwidth;
		
		bar = new ImageButton(mActivity);
		bar.setBackground(iconImage);
		bar.setId(id);
		bar.setPadding(_getPaddingLeft,_getPaddingTop,_getPaddingRight,_getPaddingBottom);
		bar.setAdjustViewBounds(true); 
		bar.setScaleType(ImageView.ScaleType.FIT_XY);
		
		rootlayout.addView(bar, barparams);
		mActivity.addContentView(rootlayout, params);
		HashMap<String, Integer> screen = FParame.getScreen(mActivity);
		width = screen.get("width");
		height = screen.get("height");
		rootlayout.bringToFront();
		
		// A fixed button opens the web page once a touch is released, and ignores position.
		if(!_isCanMove){
			StaticTime = 0;
			bar.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					bar.setBackground(_iconImage);
					if (event.getAction() == MotionEvent.ACTION_UP) {
						CallWebView();
					}

					// Returning false leaves the event to the ImageButton's own handling as well.
					return false;
				}
			});
			
		}else{
			bar.setOnTouchListener(new View.OnTouchListener() {
				// The anonymous listener keeps the press point and the last seen point between
				// events, all in raw screen coordinates.
				int LocalX;
				int LocalY;
				int lastX;
				int lastY;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					bar.setBackground(_iconImage);
			
					// Any touch disarms a pending slide-off, since iconSlideOff does nothing while
					// StaticTime is 0.
					StaticTime = 0;
					iconImage.setAlpha(255);
					int eventaction = event.getAction();
					int x = (int) event.getRawX();
					int y = (int) event.getRawY();
					switch (eventaction) {
			        case MotionEvent.ACTION_DOWN: // 按下事件，记录按下时手指在屏幕的位置的坐标
			        	DownTime = Long.parseLong(FParame.getThisUnixTime());
		            	lastX = (int) event.getRawX();
		                lastY = (int) event.getRawY();
		                LocalX = (int) event.getRawX();
				   		LocalY = (int) event.getRawY();
			            break;
			            
					   case MotionEvent.ACTION_UP : // 起來事件
					   {
						  
						   bar.setBackground(iconImage);
						   view=v;
						   // A tap shorter than 150 ms, or a release at the press point, opens the
						   // web page once.
						   if (event.getEventTime() - event.getDownTime()<150){ 
							   CallWebView();
					        }
						   else if(LocalX == (int) event.getRawX() && LocalY == (int) event.getRawY()){
							   CallWebView();
						   }
					   	 	 // After any release the button snaps to the nearer side edge, keeping
					   	 	 // the top margin set by dragging.
					   	 	 int btn_size = v.getWidth();
					   		
							 int left = 0;                          
							 Animation animation = null;              
							   
							int leftMargin = barparams.leftMargin;
							 barparams.leftMargin = 0;
							   
							 // On a 1080 px screen with a 100 px button, a release at raw x 700
							 // gives left = 980; one at x 400 gives 0.
							 if (x > (width/2) ) {                  
							    left = width - btn_size;            
							   
						     if(v.getWidth()+x >= width){              
							 animation = new TranslateAnimation(0, 0, 0, 0);  
						   }else{
							 animation = new TranslateAnimation(-btn_size, 0, 0, 0);  	
							  }
						   }  else {
									left = 0;                          
									// Slides from the old margin, saved before the reset, to the
									// left edge.
									animation = new TranslateAnimation(leftMargin, 0, 0, 0);//左側
							     } 
							   
							 animation.setDuration(300);                
							 bar.startAnimation(animation);             
							 barparams.leftMargin = left ; 
							 rootlayout.requestLayout(); 
							 // Re-arms the slide-off timer, with this release's x choosing its
							 // side.
							 StaticTime = 1;
							 onStart(x);
					   }
						   break;
						   
			        case MotionEvent.ACTION_MOVE: // 移动事件
			        	if (event.getEventTime() - event.getDownTime()<100){
			        	}else{
							 // Deltas come from the previous event, not the press point, so each
							 // step adds onto the current bounds.
							 int dx = (int) event.getRawX() - lastX;
			    			 int dy = (int) event.getRawY() - lastY;
				    		 int left = v.getLeft() + dx;
				    		 int bottom = v.getBottom() + dy;
				    		 int right = v.getRight() + dx;
				    		 int top = v.getTop() + dy;
				            //上。左。下。右。限制界限。。
				            if (left < 0) {
				                left = 0;
				                right = left + v.getWidth();
				            }
	
				            if (top < 0) {
				                top = 0;
				                bottom = top + v.getHeight();
				            }
				
				            // Keeps the whole button on screen: with width 1080 and a 100 px
				            // button, a right of 1100 becomes 1080 and left becomes 980.
				            if (right > width) {
				                right = width;
				                left = right - v.getWidth();
				            }
	
				            if (bottom > height) {
				               bottom = height;
				               top = bottom - v.getHeight();           
				            }
				            // The margins keep the position for later layouts, while v.layout
				            // below moves the view at once.
				            barparams.topMargin = top;
				            barparams.leftMargin = left;
				            v.setLayoutParams(barparams);
				            rootlayout.requestLayout();
	
				            lastX = (int) event.getRawX();
				            lastY = (int) event.getRawY();
				            v.layout(left, top, right, bottom);
				            v.postInvalidate();
							
			        	}
			            break;
			        }
					return false;
				}
				
			});
		}
	
	
		// The first slide-off of a movable button is timed from when it is shown; a fixed one
		// keeps its 0 and stays.
		if(_isCanMove){
			StaticTime = 1;
		}
		// This screen x goes to onStart and picks the side of the first slide-off.
		int location[]=new int[2];
		bar.getLocationOnScreen(location);
		int locationX = location[0];
		onStart(locationX);
	}
	static int iconX;
	public static void CallWebView(){
		bar.setBackground(iconImage);
			Funmilyframework.OpenMemberWeb(mActivity);

	}
	
	/**
	 * Removes the whole overlay frame on the UI thread; nothing happens if showBarIcon has never
	 * run.
	 */
	public static void hideBarIcon() {
		if (rootlayout != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					((ViewGroup) rootlayout.getParent()).removeView(rootlayout);

				}

			});
	    }
	}
	/**
	 * Stores x as iconX for iconSlideOff before the timer is restarted.
	 */
	public static void onStart(int x) {
		iconX = x;
		// Only the last release counts: an earlier slide still pending is dropped.
		handler.removeCallbacks(iconSlideOff);
		handler.postDelayed(iconSlideOff, 3000); //開始計時
	}	
	
}
