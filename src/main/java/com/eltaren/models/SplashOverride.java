package com.eltaren.models;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;

import com.eltaren.utilities.CommonUtilities;
import com.eltaren.utilities.ValueCallback;
import com.eltaren.yumist.MyApplication;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class SplashOverride {

	String splashUrl;
	long startEpoch, endEpoch, timeout;

	/**
	 * The Context passed in is kept for later preference access, the package manager and the
	 * permission check.
	 */
	Context context;

	public SplashOverride(String url, long startEpoch, long endEpoch, long timeout, Context ctx){
		this.splashUrl = url;
		this.startEpoch = startEpoch;
		this.endEpoch = endEpoch;
		this.timeout = timeout;

		this.context = ctx;
	}

	public static SplashOverride fromPrefs(Context ctx){
		SplashOverride toReturn = null;
		SharedPreferences prefs = ctx.getSharedPreferences("splash_prefs", Context.MODE_PRIVATE);
		try {
			// All four keys must be present; any missing one throws into the catch and fromPrefs
			// returns null, even though the reads below also carry defaults.
			boolean urlError = !prefs.contains("splash_url");
			boolean startError = !prefs.contains("start_epoch");
			boolean endError = !prefs.contains("end_epoch");
			boolean timeoutError = !prefs.contains("timeout");

			if(urlError | startError | endError | timeoutError){
				throw new Exception("Data not present in Prefs");
			} else {
				toReturn = new SplashOverride(
						prefs.getString("splash_url", null),
						prefs.getLong("start_epoch", 0L),
						prefs.getLong("end_epoch", 0L),
						prefs.getLong("timeout", 0L),
						ctx
				);
			}
		} catch (Exception e){
			MyApplication.logMessage("SplashOverride::fromPrefs() couldn't init object: ");
			e.printStackTrace();
		}

		return toReturn;
	}

	public static SplashOverride fromJSON(Context ctx, JSONObject data){
		SplashOverride toReturn = null;
		try {
			String url = data.getString("splash_url");
			long startEpoch = data.getLong("start_epoch");
			long endEpoch = data.getLong("end_epoch");
			// All four values are required; a missing or non-numeric epoch or timeout makes
			// fromJSON return null.
			long timeout = data.getLong("timeout");

			toReturn = new SplashOverride(url, startEpoch, endEpoch, timeout, ctx);

		} catch (Exception e){
			MyApplication.logMessage("SplashOverride::fromJSON() couldn't init object: ");
			e.printStackTrace();
		}
		return toReturn;
	}

	public static String getSplashFileUrl(){
		// Builds the URL from the same directory and file name that onSplashImageLoaded writes and
		// clearFromDisk deletes.
		String toReturn = "file://"+ Environment.getExternalStorageDirectory().getAbsolutePath()+"/yumres/splash.yumres";
		MyApplication.logMessage("SplashOverride::getSplashFileUrl() returning "+toReturn);
		return toReturn;
	}

	public long getStartEpoch() {
		return startEpoch;
	}

	public long getEndEpoch() {
		return endEpoch;
	}

	public long getTimeout() {
		return timeout;
	}

	public void storeLocally(){
		MyApplication.logMessage("SplashOverride::storeLocally()");
		SharedPreferences prefs = this.context.getSharedPreferences("splash_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString("splash_url", this.splashUrl);
		editor.putLong("start_epoch", this.startEpoch);
		editor.putLong("end_epoch", this.endEpoch);
		editor.putLong("timeout", this.timeout);
		// The download is requested before the preferences are committed; saving the image happens
		// in onSplashImageLoaded, not here.
		tryToDownloadSplashImage(this.splashUrl);

		// commit writes the preferences synchronously; until it runs, none of the four puts are
		// visible to fromPrefs.
		editor.commit();
	}

	public void clearFromDisk(){
		MyApplication.logMessage("SplashOverride::clearFromDisk()");
		SharedPreferences prefs = this.context.getSharedPreferences("splash_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.remove("splash_url");
		editor.remove("start_epoch");
		editor.remove("end_epoch");
		editor.remove("timeout");

		try {
			// A failure to delete the file is logged and does not stop the commit below from
			// removing the preference keys.
			String filePath = Environment.getExternalStorageDirectory().getPath() + "/yumres/splash.yumres";
			File imageFile = new File(filePath);
			if(imageFile.exists()) {
				MyApplication.logMessage("SplashOverride::clearFromDisk() deleting image file from disk: success = "+imageFile.delete());
			}
		} catch (Exception e){
			MyApplication.logMessage("SplashOverride::clearFromDisk() Couldn't delete image file from disk");
			e.printStackTrace();
		}

		editor.commit();
	}

	private void tryToDownloadSplashImage(String rawUrl) {
		if(rawUrl != null){
			rawUrl = rawUrl.trim();
			if(!CommonUtilities.isNullOrEmpty(rawUrl)){
				MyApplication.logMessage("SplashOverride::tryToDownloadSplashImage() trying to get image from : " + rawUrl);
				CommonUtilities.safelyDownLoadBitmap(rawUrl, null, new ValueCallback<Bitmap>() {
					@Override
					public void onValue(Bitmap value) {
						onSplashImageLoaded(value);
					}
				}, null, true);
			} else {
				MyApplication.logMessage("SplashOverride::tryToDownloadSplashImage() trimmed url is empty, ignoring.");
			}
		} else {
			MyApplication.logMessage("SplashOverride::tryToDownloadSplashImage() input url is null, ignoring.");
		}
	}

	protected void onSplashImageLoaded(Bitmap loadedImage){
		int hasPermission = this.context.getPackageManager()
				.checkPermission(
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						this.context.getPackageName()
				);
		// Without WRITE_EXTERNAL_STORAGE granted, the image is not saved and this is only logged;
		// the preferences keep the URL.
		if (hasPermission != PackageManager.PERMISSION_GRANTED) {
			MyApplication.logMessage("SplashOverride::onSplashImageLoadedCallback() can't store image to file, permission denied.");
		} else {
			try {
				File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/yumres/");
				// mkdirs returns false when the directory already exists, so false here does not
				// by itself mean failure.
				boolean dirCreated = dir.mkdirs();
				MyApplication.logMessage("SplashOverride::onSplashImageLoadedCallback() is directory \""+dir.getPath()+"\" created? = "+dirCreated);
				File splashImageFile = new File(dir, "splash.yumres");
				FileOutputStream fos = new FileOutputStream(splashImageFile);
				try {
					// The image is written as JPEG at quality 75 over any previous splash file;
					// the finally block closes the stream even if compress throws.
					loadedImage.compress(Bitmap.CompressFormat.JPEG, 75, fos);
				} finally {
					fos.close();
				}
			} catch (Exception e){
				MyApplication.logMessage("SplashOverride::onSplashImageLoadedCallback() trouble storing image to file: ");
				e.printStackTrace();
			}
		}
	}
}
