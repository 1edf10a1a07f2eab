/*
 * Lets the user pick an image from the media store, reshapes it to a fixed 1024x600 or 600x1024
 * size, writes it as a JPEG into the app cache, and uploads it as a multipart POST after the user
 * confirms. Control runs onCreate → start → picker → onActivityResult → ProPic → savePhoto →
 * ShowImageView → Post → GoThread, whose worker calls postFile and hands the result text to
 * MessageHandler, which calls Postfinish on the UI thread. Static fields carry state in from
 * callers: user_data and UpLoadURL are read here, and registerCallBack must set the
 * WebViewCallBack before Postfinish calls CallBack. Every path ends by finishing the activity.
 */
package com.milelix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.milelix.tools.FParame;
import com.milelix.webview.WebViewCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class UploadFile extends Activity {

	/**
	 * Parsed from user_data in start; postFile reads sessionid, basic_id and sign from it, plus
	 * reply_id when present.
	 */
	public static HashMap<String, String> uploaduserdata;
	public static Uri selectedImage;
	public Bitmap bitmap;
	public Bitmap newBitmap;
	public static RelativeLayout rootlayout;
	/**
	 * Request code for the image picker, checked again in onActivityResult.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	/**
	 * Directory set by savePhoto and read by postFile; being static, it is shared by every
	 * instance.
	 */
	public static String pathString;
	public static String UpLoadURL;
	/**
	 * Set through registerCallBack and used by CallBack once the upload result has been shown.
	 */
	static WebViewCallBack mWebViewCallBack;
	public static String photoName = "image.jpg";
	public static String TAG = "UploadFile";
	public static String user_data;
	static final int RC_REQUEST = 10001;
	/**
	 * Worker thread created by GoThread; the handler interrupts it once the result has arrived.
	 */
	private Thread thread;
	
	/**
	 * Socket read timeout of 100 s, in milliseconds.
	 */
	private static final int SO_TIMEOUT = 100000;  
	/**
	 * Connection timeout of 10 s, in milliseconds.
	 */
	private static final int REQUEST_TIMEOUT = 10000;  	
	
	/**
	 * The handler is built on the UI thread, so Postfinish runs there. If it fails, the loading
	 * still closes and the activity finishes, and the worker thread is still interrupted.
	 */
	Handler MessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				Postfinish(msg);
			} catch (Exception e) {
				e.printStackTrace();
				FParame.CloseLoading();
				UploadFile.this.finish();
			}
			// run has nothing left to do after sendMessage, so this interrupt comes after the
			// worker's only useful step.
			thread.interrupt();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content view is added, so this comes
		// before addContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
		// The id is whatever FParame.getThisUnixTime returns, parsed as an int; a string that is
		// not an int makes Integer.valueOf throw NumberFormatException.
		int resId   =  Integer.valueOf(FParame.getThisUnixTime());
		rootlayout = new RelativeLayout(this);		
		rootlayout.setBackgroundResource(android.R.color.transparent);		
		rootlayout.setId(resId);
		RelativeLayout.LayoutParams rootlayoutparams = new RelativeLayout.LayoutParams(						
		android.view.ViewGroup.LayoutParams.MATCH_PARENT,
		android.view.ViewGroup.LayoutParams.MATCH_PARENT);	
		rootlayout.getBackground().setAlpha(0);	
		this.addContentView(rootlayout, rootlayoutparams);
		// Returning false leaves touches unconsumed, so the transparent layout never handles them
		// itself.
		rootlayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		this.start();
	}

	public void start() {
		try{
		// GetJSONObject runs twice: here only to check the data, and again below to store the map.
		if (FParame.GetJSONObject(user_data)==null){		
			Toast.makeText(this, "User Data Error", Toast.LENGTH_SHORT).show();
			System.gc();
			this.finish();
			return ;
		}
		}catch(Exception e){		
			Toast.makeText(this, "User Data Error", Toast.LENGTH_SHORT).show();
			System.gc();
			this.finish();
			return ;
		}

		uploaduserdata = FParame.GetJSONObject(user_data);
		// The picked image's URI comes back in onActivityResult under RESULT_LOAD_IMAGE.
		Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i,RESULT_LOAD_IMAGE);
	}

	public void ShowImageView() {
		ImageView image = new ImageView(this);
		image.setImageBitmap(newBitmap);
		// The dialog is not cancelable, so only Upload (which starts Post) or Cancel (which
		// recycles both bitmaps and finishes) can close it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setCancelable(false)
				.setMessage("Confirm Upload this image?")
				.setPositiveButton("Upload", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Post();
					}
				})
				.setView(image);
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
								bitmap.recycle();
								newBitmap.recycle();
								System.gc();
								UploadFile.this.finish();
							}
				});

		AlertDialog dlg = builder.create();
		dlg.show();
	};

	
	private void Post() {
			// The loading indicator stays up until Postfinish closes it, or until the handler's
			// catch does.
			FParame.showLoading(this, "uploading.......");
			GoThread();				
	}

	/**
	 * message.obj holds either postFile's result text or the "Exception Error" text from GoThread.
	 * CallBack reloads the registered web view at FParame.BasicUrl before this activity finishes.
	 */
	public void Postfinish(Message message) {
		Toast.makeText(this, message.obj.toString(), Toast.LENGTH_SHORT).show();
		FParame.CloseLoading();
		bitmap.recycle();
		newBitmap.recycle();
		System.gc();
		this.CallBack(FParame.BasicUrl);			
		this.finish();
	}

	public void savePhoto(Bitmap photoBitmap) {
		String pkName = this.getPackageName();
		// The app's own cache: always writable, and out of other apps' reach.
		File PravDir = this.getCacheDir();
		// Gives cacheDir + "/" + package name, a single directory level under the cache.
		pathString = PravDir + "/" + pkName;
		System.out.println(pathString);
		File Dcheck = new File(pathString);
		if (!Dcheck.exists()) {// Create the directory if it does not exist
			Dcheck.mkdir();// Directory creation
		}
		File photoFile = new File(pathString, photoName);
		try {// File creation
			// createNewFile returns false when the file already exists; the stream opened below
			// truncates it in either case.
			photoFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
			System.out.println(e1.toString());
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();// Cache
		// JPEG at quality 60. Every pick overwrites the same file under the cache's
		// <package>/image.jpg, and postFile uploads that path.
		photoBitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
		byte[] bitmapdata = bos.toByteArray();// Turn into byte array
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(photoFile);// Open the output stream on the file
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.out.println(e.toString());
		}
		try {
			fos.write(bitmapdata);// Write file
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(e.toString());
		}
		this.ShowImageView();
	}

	/**
	 * Resolves the picked URI to a file path through the DATA column, decodes the image at full
	 * size (inSampleSize 1), and scales the decoded bitmap to the target size before handing it to
	 * savePhoto.
	 */
	public void ProPic() {
		System.out.println("selectedImage    = " + selectedImage.toString());
		String yourRealPath = null;
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor =this.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		if (cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			yourRealPath = cursor.getString(columnIndex);
		} else {
			this.finish();
		}
		cursor.close();
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		bitmap = BitmapFactory.decodeFile(yourRealPath, opts);
		// decodeFile returns null when the path is null or the file cannot be decoded; the
		// activity then finishes without uploading.
		if (bitmap == null) {
			this.finish();
			return;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newWidth = 0;
		int newHeight = 0;
		
		// Scale to 1024x600 in landscape, 600x1024 in portrait
		if (width > height) {
			newWidth = 1024;
			newHeight = 600;
		} else {
			newWidth = 600;
			newHeight = 1024;
		}
		
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// filter=true smooths the scaled pixels. The original bitmap is kept in the bitmap field
		// so that it can be recycled later.
		newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,true);		
		this.savePhoto(newBitmap);
	}
	
	public static void registerCallBack(WebViewCallBack mListener) {
		// Static, so the listener outlives the activity that registered it and serves the next
		// upload.
		UploadFile.mWebViewCallBack = mListener;
	}
	
	public static void CallBack(String URL){
		// No null check is made here, so registerCallBack must have run first.
		UploadFile.mWebViewCallBack.WebViewReload(URL);
	}


	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, a failed pick or a result with no data finishes the activity and
		// uploads nothing.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {	
			selectedImage = data.getData();			
			this.ProPic();
		} else {
			this.finish();
		}
	}
		
	public HttpClient getHttpClient() {  
	    // A new client is built on every call, with both timeouts set.
	    BasicHttpParams httpParams = new BasicHttpParams();  
	    HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);  
	    HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);  
	    HttpClient client = new DefaultHttpClient(httpParams);  
	    return client;  
	}  
	public void GoThread() {
		// Keeps the network call off the UI thread. Any exception from postFile becomes result
		// text, so the handler always gets a message.
		thread = new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = postFile();
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj="Exception Error : "+e;
				}
				// MessageHandler was created on the UI thread, so Postfinish runs there.
				MessageHandler.sendMessage(msg);
			}
		};
		thread.start();
	}

	public String postFile() throws UnsupportedEncodingException {
		File file = new File(pathString, photoName);	
		String sessionid=uploaduserdata.get("sessionid");
		String basic_id=uploaduserdata.get("basic_id");
		String sign=uploaduserdata.get("sign");
		HttpClient httpclient = getHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		String mess="";
		HttpPost httppost = new HttpPost(UpLoadURL);
		MultipartEntity mpEntity = new MultipartEntity();	
		ContentBody cbFile = new FileBody(file);
		// Form fields sent: the file as "attach[]", then sessionid, basic_id, reply_id when
		// present, and sign.
		mpEntity.addPart("attach[]", cbFile);
		mpEntity.addPart("sessionid",new StringBody(sessionid));
		mpEntity.addPart("basic_id",new StringBody(basic_id));
		String reply_id = uploaduserdata.get("reply_id");
		if (reply_id != null) {
			mpEntity.addPart("reply_id", new StringBody(reply_id));			
		}
		mpEntity.addPart("sign",new StringBody(sign));
		httppost.setEntity(mpEntity);
		System.out.println("executing request " + httppost.getRequestLine());
		try {
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			System.out.println(response.getStatusLine());
			String content = EntityUtils.toString(resEntity, HTTP.UTF_8);
			// Shuts the connection manager down once the body has been read as UTF-8.
			httpclient.getConnectionManager().shutdown();
			HashMap<String, String>userinfo = FParame.GetJSONObject(content);
			String status = userinfo.get("status");
			// Only a status of "1" counts as success. Otherwise the server's msg text, or "Upload
			// Failure" when it sends none, is shown to the user.
			if (status.equals("1")) {
				mess = "Upload Success";			
			} else {
				String msg = userinfo.get("msg");
				System.out.println(msg);
				mess = msg != null ? msg : "Upload Failure";
			}
		} catch (IOException e) {
			// Connect timeouts, read timeouts and other I/O errors all end up here and return
			// "Upload Failure". Other runtime exceptions reach the catch in GoThread instead.
			System.out.println("time out : " + e.toString());
			httpclient.getConnectionManager().shutdown();
			mess = "Upload Failure";
		}
		return mess;
	}

	
	public void onConfigurationChanged(Configuration newConfig) {	
		super.onConfigurationChanged(newConfig);
			Log.d(TAG, "onConfigurationChanged : ");
	}	
}
