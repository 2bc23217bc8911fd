/*
 * Hosts the Cocos2d-x game and acts as its native bridge: script code calls the public methods
 * here, and results go back to the script by building a JsbTools call string and evaluating it on
 * the GL thread through Cocos2dxJavascriptJavaBridge.evalString. onCreate stores the instance in
 * the static activity field, which many methods dereference instead of this. It then creates the
 * Facebook callback manager, login callback and share dialog, registers with JsbTools and fills
 * the static device, SIM and app fields. The device identifier path runs through
 * requestStoragePermissions, PermissionGen's routing to doSomething or doFailSomething, and an
 * optional trip through app settings that comes back through onActivityResult. It ends in
 * loadDeviceIdAndSend. The remaining methods are one-shot helpers for analytics events, dates,
 * file sizes, sharing and opening links.
 */
package com.melvalia.ssw;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;

import androidx.core.content.PermissionChecker;

import com.appsflyer.AppsFlyerLib;
import com.common.helper.DeviceIdentifier;
import com.common.helper.JsbTools;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.snail.antifake.jni.EmulatorDetectUtil;

import java.io.File;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

import signature.SignatureHelper;

public class SwMainActivity extends Cocos2dxActivity {

	static String logTag = "SwMainActivity";

	/**
	 * Process-wide device and app facts. initDeviceInfo fills them once per onCreate. Until then
	 * they hold empty strings, so readers must tolerate "" values.
	 */
	public static String osVersion = "";
	public static String deviceModel = "";
	public static String brand = "";
	public static String androidId = "";
	public static String appPackage = "";
	/**
	 * deviceId and deviceIdHash are set only by loadDeviceIdAndSend. If the storage or media
	 * permissions are missing, they stay empty or become "" and are sent to the script that way.
	 */
	public static String deviceId = "";
	public static String deviceIdHash = "";
	public static String rootFlag = "";
	public static String appKey = "";
	public static String appSign = "";
	public static String debugFlag = "";
	public static String sandboxFlag = "";

	/**
	 * mcc and mnc hold the configuration's numeric codes as decimal text. countryCode holds the
	 * locale country.
	 */
	public static String mcc = "";
	public static String mnc = "";
	public static String countryCode = "";

	/**
	 * Left empty when no TelephonyManager is available; otherwise copied from it in initSimInfo.
	 */
	public static String simOperator = "";
	public static String simOperatorName = "";
	public static String networkOperator = "";
	public static String simCountryIso = "";


	/**
	 * Set in onCreate only when this activity is the task root. Static callers from the script
	 * side rely on it being non-null.
	 */
	public static SwMainActivity activity;
	/**
	 * Used both as the PermissionGen request code and as the request code for the settings screen.
	 * Because of this, onActivityResult knows to retry the permission check when the user returns.
	 */
	static final int RC_WRITE_UUID_IN = 2222;
	/**
	 * The remaining request codes are handled in onRequestPermissionsResult, where only the first
	 * grant result is inspected.
	 */
	public static final int RC_WRITE_EXTERNAL_STORAGE = 511044;
	public static final int CAMERA_PERMISSIONS = 6110432;
	public static final int RC_WRITE_EXTERNAL_STORAGE_DOWNLOAD = 6999;
	private static final String FB_PERMISSION = "public_profile";

	/**
	 * One manager shared by the login callback and the share dialog. onActivityResult must forward
	 * results to it, or Facebook login never completes.
	 */
	public static CallbackManager callbackManager;
	private static ShareDialog shareDialog;

	public SwMainActivity() {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				return true;
			}
			if (event.getAction() == KeyEvent.ACTION_UP) {
				onBackPressed();
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Runs through PermissionGen when the storage or media permission request under
	 * RC_WRITE_UUID_IN is denied.
	 */
	@PermissionFail(requestCode = RC_WRITE_UUID_IN)
	public void doFailSomething() {
		// Unless the identifier is forced, the flow gives up and sends the current deviceId and
		// deviceIdHash (possibly empty) so the script is not left waiting.
		if (!JsbTools.isForceFinger) {
			sendDeviceIdToJs();
			return;
		}

		// Before API 23 permissions are granted at install time, so there is nothing to ask again.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}

		// Android 13 and later checks READ_MEDIA_IMAGES, and older versions check
		// READ_EXTERNAL_STORAGE. In both cases, true from shouldShowRequestPermissionRationale
		// means the system dialog can still be shown, so Confirm retries the request. False (for
		// example after "don't ask again") leaves only the settings screen. Each dialog is
		// non-cancelable, so the user must press Confirm.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity)
						.setTitle("Kindly tips")
						.setMessage("This app requires these permissions")
						.setCancelable(false)
						.setPositiveButton("Confirm", (dialog, which) -> requestStoragePermissions());

				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity)
						.setTitle("Kindly tips")
						.setMessage("You need to allow these permissions in Settings")
						.setCancelable(false)
						.setPositiveButton("Confirm", (dialog, which) -> openAppSettings(RC_WRITE_UUID_IN));

				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		} else {
			if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity)
						.setTitle("Kindly tips")
						.setMessage("This app requires these permissions")
						.setCancelable(false)
						.setPositiveButton("Confirm", (dialog, which) -> requestStoragePermissions());

				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity)
						.setTitle("Kindly tips")
						.setMessage("You need to allow these permissions in Settings")
						.setCancelable(false)
						.setPositiveButton("Confirm", (dialog, which) -> openAppSettings(RC_WRITE_UUID_IN));

				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		}

	}

	/**
	 * Opens this app's details page for the given request code. When the user returns,
	 * onActivityResult matches the code and runs requestStoragePermissions again.
	 */
	private void openAppSettings(int requestCode) {
		Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		i.setData(uri);
		startActivityForResult(i, requestCode);
	}

	/**
	 * PermissionGen calls this after the RC_WRITE_UUID_IN request is granted.
	 */
	@PermissionSuccess(requestCode = RC_WRITE_UUID_IN)
	public void doSomething() {
		loadDeviceIdAndSend();
	}
	/**
	 * A successful login forwards the token to the script. Cancel does nothing, so the script gets
	 * no reply. On an authorization error the SDK session is logged out, so the next loginFacebook
	 * starts a fresh login.
	 */
	private static void registerFacebookCallback() {
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				sendFacebookLoginToJs(loginResult.getAccessToken());
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException error) {
				if ((error instanceof FacebookAuthorizationException)) {
					LoginManager.getInstance().logOut();
				}
			}
		});
	}
	/**
	 * The share outcome is not reported back to the script. The callbacks only exist so the dialog
	 * is tied to callbackManager.
	 */
	private static void initShareDialog() {
		shareDialog = new ShareDialog(activity);
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException error) {
			}
		});
	}
	private void initSdks() {
		logAppOpen();
		initDeviceInfo();
	}
	/**
	 * pickerMode 2 picks the device-default light theme; any other value uses the Holo light
	 * theme. The chosen date is sent back as JsbTools.datePickerBack(year, month, day, event).
	 * Month is passed exactly as DatePicker reports it, zero-based, so for example the third month
	 * arrives as "2". The event string is echoed so the script can match the reply to its request.
	 */
	private void showDatePicker(int pickerMode, int setYear, int setMonth, int setDay, String event){
		DatePickerDialog.OnDateSetListener onDateSetListener=new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				final String script = String.format("JsbTools.datePickerBack(\"%d\",\"%d\",\"%d\", \"%s\");",
						year, month, dayOfMonth, event);
				// onDateSet runs on the UI thread, and the script engine must be driven on the GL
				// thread, so evaluation is posted there.
				activity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxJavascriptJavaBridge.evalString(script);
					}
				});
			}
		};

		DatePickerDialog dp=null;
		if(pickerMode!=2){
			dp = new DatePickerDialog(activity,
					AlertDialog.THEME_HOLO_LIGHT,
					onDateSetListener,
					setYear, setMonth, setDay);
		}else {
			dp = new DatePickerDialog(activity,
					AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
					onDateSetListener,
					setYear, setMonth, setDay);
		}
		dp.show();
	}
	private static void sendFacebookLoginToJs(AccessToken accessToken) {
		// The third argument is always "1".
		final String script = String.format("JsbTools.sdkPlatLogin(\"%s\",\"%s\",\"%s\");",
				accessToken.getToken(), accessToken.getUserId(),"1");
		activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString(script);
			}
		});
	}

	/**
	 * An existing, unexpired token is sent to the script at once without showing any UI. Otherwise
	 * the session is cleared and a login asking for public_profile is started. Its result comes
	 * back through onActivityResult and callbackManager to the callback registered in
	 * registerFacebookCallback. Setting the behavior and audience to their own current values
	 * leaves them unchanged.
	 */
	public static void loginFacebook() {
		boolean isFacebookLoginValid = false;
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			if (!accessToken.isExpired()) {
				isFacebookLoginValid = true;
			}
		}
		if (isFacebookLoginValid) {
			sendFacebookLoginToJs(accessToken);
		} else {
			LoginManager instance = LoginManager.getInstance();
			instance.logOut();
			instance.setLoginBehavior(instance.getLoginBehavior());
			instance.setDefaultAudience(instance.getDefaultAudience());
			instance.logInWithReadPermissions(activity, Arrays.asList(FB_PERMISSION));
		}
	}

	public static void logoutFacebook() {
		LoginManager.getInstance().logOut();
	}

	private void sendDeviceIdToJs() {
		final String script = String.format("JsbTools.deviceIdBack(\"%s\",\"%s\");",
				deviceId, deviceIdHash);
		activity.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString(script);
			}
		});
	}

	/**
	 * General entry point for native code to run a script string. It posts to the GL thread, so
	 * the script runs later, not before this returns.
	 */
	public static void jsbEvalString(final String script) {
		activity.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString(script);
			}
		});
	}

	/**
	 * Logs msg and returns SwApplication.debugInfo.
	 */
	public static String logDebug(String msg) {
		Log.d(logTag, msg);
		return SwApplication.debugInfo;
	}

	public static String getDefaultTitle() {
		return activity.getResources().getString(appres.StringIds.defaultTitle);
	}

	public static String getAppPackage() {
		return activity.getAppPackageName();
	}

	/**
	 * Called last by initDeviceInfo. The security checks are stored as flags: "rooted" or "" for
	 * root, and "1" or "" for the debug and sandbox checks.
	 */
	private void initAppInfo() {
		appKey = appkey.AppKeyHelper.getAppKey(activity);
		appSign = SignatureHelper.getSignature(activity);
		rootFlag = security.EnvironmentChecker.isRooted()?"rooted":"";
		debugFlag = security.EnvironmentChecker.isDebugged()?"1":"";
		sandboxFlag = security.EnvironmentChecker.isSandboxed(activity)?"1":"";
	}

	private void initDeviceInfo() {
		osVersion = android.os.Build.VERSION.RELEASE;
		deviceModel = getDeviceModel();
		brand = Build.BRAND;
		// The argument only goes to the debug log; the value comes from
		// Settings.Secure.ANDROID_ID.
		androidId = activity.getAndroidId("45232");
		appPackage = getAppPackage();
		initSimInfo();
		initAppInfo();
	}

	private void initSimInfo() {
		Configuration conf = getResources().getConfiguration();
		// Concatenating with "" turns the configuration ints into text; a value of 0 means the
		// configuration has no code.
		mcc = "" + conf.mcc;
		mnc = "" + conf.mnc;
		countryCode = conf.locale.getCountry();

		TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			simOperator = telephonyManager.getSimOperator();
			simOperatorName = telephonyManager.getSimOperatorName();
			networkOperator = telephonyManager.getNetworkOperator();
			simCountryIso = telephonyManager.getSimCountryIso();
		}
	}

	/**
	 * Hash is computed before the raw identifier, and each call reads the identifier through
	 * getDeviceIdentifier. Without the needed permissions both become "". The pair is then sent to
	 * the script as JsbTools.deviceIdBack.
	 */
	private void loadDeviceIdAndSend() {
		deviceIdHash = getDeviceIdHash();
		Log.e("==DEVICE_ID", deviceIdHash);
		deviceId = getDeviceIdentifier();
		Log.e("==DEVICE_ID", deviceId);
		final String script = String.format("JsbTools.deviceIdBack(\"%s\",\"%s\");",
				deviceId, deviceIdHash);
		activity.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString(script);
			}
		});
	}

	/**
	 * Returns the lowercase hex MD5 of the string's default-charset bytes, or null if the digest
	 * cannot be created. Each byte is mapped to 0..255 and padded to two digits. For example, byte
	 * -1 becomes 255 and then "ff", and byte 10 becomes "0a". The result is always 32 characters
	 * long.
	 */
	public String md5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		StringBuilder hex = new StringBuilder();
		for (int j = 0; j < hash.length; j++) {
			int i = hash[j];
			if (i < 0) i += 256;
			if (i < 16) hex.append("0");
			hex.append(Integer.toHexString(i));
		}
		return hex.toString();
	}
	@SuppressWarnings("static-access")
	public void logAppOpen() {
		if (!SwApplication.appsFlyerEnabled)
			return;

		AppsFlyerLib.getInstance().logEvent(activity,
				"openapp", null);
	}

	@SuppressWarnings("static-access")
	public void logEvent2(String event, String data) {
		if (!SwApplication.appsFlyerEnabled)
			return;

		// Blank data logs the event with no values. Otherwise each top-level key of the JSON
		// object becomes an event value; nested objects are copied as JSONObject values. If
		// parsing fails, nothing is logged.
		if (data.trim().isEmpty()) {
			AppsFlyerLib.getInstance().logEvent(activity,
					event, null);
		} else {
			try {
				JSONObject object = new JSONObject(data);
				Iterator<String> iterator = object.keys();
				Map<String, Object> eventValue = new HashMap<>();
				while (iterator.hasNext()) {
					String key = iterator.next();
					Object value = object.get(key);
					eventValue.put(key, value);
				}
				AppsFlyerLib.getInstance().logEvent(activity,
						event, eventValue);
			} catch (Exception e) {
			}
		}
	}

	public void resetFacebookLogin() {
		logoutFacebook();
	}

	/**
	 * Returns "" for a null or empty id and also when the lookup throws, so callers never get null
	 * from this method.
	 */
	public String getAndroidId(String msg) {
		Log.d(logTag, msg);
		try {
			String androidId = Settings.Secure.getString(activity.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (androidId != null && androidId.length() != 0) {
				return androidId;
			} else {
				return "";
			}
		} catch (Throwable e) {
			return "";
		}
	}

	/**
	 * Salts the identifier with this app's package name before hashing. For example, an identifier
	 * "abc" with package "p" gives md5("abcp"). An empty identifier short-circuits to "" rather
	 * than hashing the package name alone.
	 */
	public String getDeviceIdHash() {
		String deviceIdentifier = getDeviceIdentifier();
		if (deviceIdentifier.isEmpty() || deviceIdentifier.equals("")) {
			return "";
		} else {
			return md5(deviceIdentifier + activity.getAppPackageName());
		}
	}

	/**
	 * Android 13 and later requires both READ_MEDIA_IMAGES and READ_MEDIA_VIDEO. Earlier versions
	 * require only WRITE_EXTERNAL_STORAGE here, though requestStoragePermissions checks
	 * READ_EXTERNAL_STORAGE as well. When the permissions are missing it returns "" without asking
	 * for them.
	 */
	public String getDeviceIdentifier() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (!checkPermissionGranted(this, Manifest.permission.READ_MEDIA_IMAGES) ||
					!checkPermissionGranted(this, Manifest.permission.READ_MEDIA_VIDEO)) {
				return "";
			}
		} else {
			if (!checkPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				return "";
			}
		}
		return DeviceIdentifier.getUniqueIdentifier(activity);
	}

	public String getAppPackageName() {
		return activity.getPackageName();
	}

	/**
	 * A null Build.MODEL becomes "". Any device the emulator check flags reports "simulator" in
	 * place of its model.
	 */
	public String getDeviceModel() {
		String deviceModel = Build.MODEL;
		String targetModel = deviceModel == null ? "" : deviceModel;
		if (EmulatorDetectUtil.isEmulator(activity)) {
			targetModel = "simulator";
		}
		return targetModel;
	}

	public String getAppLabel() {
		return this.getResources().getString(appres.StringIds.appLabel);
	}

	/**
	 * Below API 23 every permission counts as granted, because runtime permissions do not exist
	 * there.
	 */
	public Boolean checkPermissionGranted(Context context, String permission) {
		// 6.0才用动态权限
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}

		if (PermissionChecker.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}

		return true;
	}

	/**
	 * s1 and s2 are only logged. The VIEW intent starts on the UI thread, and if no app can handle
	 * the URL the call is silently ignored.
	 */
	public void openUrl(String url, String s1, String s2) {
		Log.d(logTag, s1 + "===" + s2);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			}
		});
	}

	/**
	 * The market link uses this app's package id, not pkgName. pkgName only chooses which store
	 * app handles the link. If that store is absent, webUrl is tried instead, and if nothing
	 * resolves it, the call does nothing.
	 */
	public void openMarket(String webUrl, String pkgName, String appName) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Intent uri = new Intent(Intent.ACTION_VIEW);
					uri.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
					uri.setPackage(pkgName);
					if (uri.resolveActivity(activity.getPackageManager()) == null) {
						uri = new Intent(Intent.ACTION_VIEW);
						uri.setData(Uri.parse(webUrl));
						if (uri.resolveActivity(activity.getPackageManager()) == null) {
							return;
						}
					}
					activity.startActivity(uri);
				} catch (android.content.ActivityNotFoundException anfe) {
					return;
				}
			}
		});
	}

	/**
	 * When both permissions for this Android version are already granted, it goes straight to
	 * loadDeviceIdAndSend. Otherwise PermissionGen requests them under RC_WRITE_UUID_IN, and the
	 * outcome returns through onRequestPermissionsResult to doSomething or doFailSomething. Those
	 * may call this method again, so the loop ends only when the permissions are granted or the
	 * identifier is not forced.
	 */
	public void requestStoragePermissions() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (checkPermissionGranted(this, Manifest.permission.READ_MEDIA_IMAGES) &&
					checkPermissionGranted(this, Manifest.permission.READ_MEDIA_VIDEO)){
				loadDeviceIdAndSend();
				return;
			}
		}else {
			if (checkPermissionGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE) &&
					checkPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				loadDeviceIdAndSend();
				return;
			}
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			PermissionGen.with(activity)
					.addRequestCode(RC_WRITE_UUID_IN)
					.permissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
					.request();
		}else {
			PermissionGen.with(activity)
					.addRequestCode(RC_WRITE_UUID_IN)
					.permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
					.request();
		}
	}
	/**
	 * "H" (case-sensitive) locks to sensor landscape. Any other value, including "h", locks to
	 * sensor portrait.
	 */
	public void setOrientation(String orientation,String orientation1) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(orientation.equals("H")){
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}
				else {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
			}
		});
	}
	/**
	 * The event argument is only logged. The event echoed to the date callback is the "event" key
	 * inside json, which also needs dialogType, year, month and day. A missing key or bad JSON
	 * throws inside the runnable, and no dialog is shown.
	 */
	public void showDatePickerFromJs(String json,String event){
		Log.d(logTag,event);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject object=new JSONObject(json);
					int pickerMode=object.getInt(KEY_DIALOG_TYPE);
					int setYear=object.getInt(KEY_YEAR);
					int setMonth=object.getInt(KEY_MONTH);
					int setDay=object.getInt(KEY_DAY);
					String event=object.getString(KEY_EVENT);

					showDatePicker(pickerMode,setYear,setMonth,setDay,event);
				}catch (Exception e){

				}
			}
		});
	}

	/**
	 * Only the exact string "1" starts the Facebook login; other values do nothing.
	 */
	public void handleLoginFlag(String loginFlag) {
		if(loginFlag.equals("1")){
			loginFacebook();
		}
	}
	/**
	 * Shared formatter that many date helpers below overwrite before each use.
	 */
	private static SimpleDateFormat sf = null;
	/**
	 * Formats the file's last-modified time as yyyy-MM-dd in the default time zone. A missing path
	 * returns a fixed fallback string instead of throwing.
	 */
	public static String formatPhotoDate(String path){
		File file =new File(path);
		if(file.exists()){
			long time = file.lastModified();
			return formatPhotoDate(time);
		}else {
			return "1970-01-01";
		}
	}
	/**
	 * Takes time in milliseconds and formats it with the pattern under Locale.CHINA in the default
	 * time zone.
	 */
	public static String timeFormat( long time,String sformat){
		SimpleDateFormat lsdStrFormat=new SimpleDateFormat(sformat, Locale.CHINA);
		return lsdStrFormat.format(new Date(time));
	}

	public static String formatPhotoDate(long time){
		//yyyy-MM-dd
		return timeFormat(time,"yyyy-MM-dd");
	}
	/**
	 * Returns true for null or missing input. Children are deleted depth-first, and their results
	 * are ignored. The final delete of a directory fails if any child survived, so false means
	 * something remains.
	 */
	public static boolean deleteFileOrDir(File dir) {
		if (dir == null || !dir.exists()){
			return true;
		}

		if (dir.isFile()) {
			return dir.delete();
		} else {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File file : files) {

					deleteFileOrDir(file);
				}
			}
		}
		return dir.delete();
	}

	public static Boolean existsSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static String getCurrentDate() {
		Date d = new Date();
		sf = new SimpleDateFormat("yyyy年MM月dd日");
		return sf.format(d);
	}

	public static String getCurrentDay() {
		Date d = new Date();
		sf = new SimpleDateFormat("dd");
		return sf.format(d);
	}

	public static String getCurrentMonth() {
		Date d = new Date();
		sf = new SimpleDateFormat("MM");
		return sf.format(d);
	}

	/**
	 * Seconds since the epoch, the unit that the *FromTime and getDateToString helpers expect.
	 */
	public static long getCurrentTime() {
		Date d = new Date();
		return d.getTime() / 1000;
	}

	public static String getCurrentYear() {
		Date d = new Date();
		sf = new SimpleDateFormat("yyyy");
		return sf.format(d);
	}

	/**
	 * Time is in seconds and is multiplied by 1000 for Date, so passing milliseconds here gives a
	 * far-future date.
	 */
	public static String getDateToString(long time) {
		Date d = new Date(time * 1000);
		sf = new SimpleDateFormat("yyyy年MM月dd日");
		return sf.format(d);
	}

	public static String getDayFromTime(long time) {
		Date d = new Date(time * 1000);
		sf = new SimpleDateFormat("dd");
		return sf.format(d);
	}

	/**
	 * Returns 0 when external storage is not mounted. Otherwise it returns free blocks times block
	 * size, in bytes.
	 */
	public static long getDiskAvailableSize() {
		if (!existsSdcard()) {
			return 0;
		}
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getAbsolutePath());
		long blockSize = stat.getBlockSizeLong();
		long availableBlocks = stat.getAvailableBlocksLong();
		return blockSize * availableBlocks;
	}

	/**
	 * Sums file lengths recursively; a missing path counts as 0. Directories that cannot be listed
	 * contribute 0.
	 */
	public static long getFileOrDirSize(File f) {
		if (!f.exists()) {
			return 0;
		}
		if (f.isDirectory()) {
			long size = 0;
			File[] files = f.listFiles();
			if (files != null) {
				for (File file : files) {
					size += getFileOrDirSize(file);
				}
			}
			return size;
		} else {
			return f.length();
		}
	}

	private static SimpleDateFormat sdf = null;

	public static String getMonthFromTime(long time) {
		Date d = new Date(time * 1000);
		sf = new SimpleDateFormat("MM");
		return sf.format(d);
	}

	public static String getRootDirectoryPath() {
		return Environment.getRootDirectory().getAbsolutePath();
	}

	/**
	 * Total capacity as block count times block size for the external storage root, with no
	 * mounted-state check.
	 */
	public static long getSDCardAllSize() {
		StatFs stat = new StatFs(getSDCardPath());
		long blockCount = stat.getBlockCount();
		long blockSize = stat.getBlockSize();
		return blockCount * blockSize;
	}

	public static String getSDCardPath() {
		File sdcardDir = Environment.getExternalStorageDirectory();
		return sdcardDir.getAbsolutePath() + File.separator;

	}

	/**
	 * Parses the same year-month-day pattern used by getCurrentDate. It returns milliseconds,
	 * unlike the seconds taken by the formatting helpers. If parsing fails it returns the current
	 * time.
	 */
	public static long getStringToDate(String str) {
		sdf = new SimpleDateFormat("yyyy年MM月dd日");
		Date date = new Date();
		try {
			date = sdf.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}

	public static String getYearFromTime(long time) {
		Date d = new Date(time * 1000);
		sf = new SimpleDateFormat("yyyy");
		return sf.format(d);
	}

	public static boolean isDiskAvailable() {
		// True only when more than 10485760 bytes are free. When storage is not mounted, this
		// returns false.
		return getDiskAvailableSize() > 10485760;
	}

	public static boolean isSDCardEnable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	/**
	 * JSON keys read by showDatePickerFromJs.
	 */
	private static final String KEY_DIALOG_TYPE = "dialogType";
	private static final String KEY_YEAR = "year";
	private static final String KEY_MONTH="month";
	private static final String KEY_DAY = "day";
	private static final String KEY_EVENT = "event";
	/**
	 * Shares a photo (shareType 2) or a link (shareType 1) to Facebook.
	 */
	public static void shareToFacebook(String jsonStr) {
		try {
			// The json must contain shareType, shareUrl and imgPath even when a key is not used,
			// because getString throws. JSONException is swallowed, so bad input shows nothing.
			JSONObject jsonObject = new JSONObject(jsonStr);
			int shareType = jsonObject.getInt("shareType");
			String shareUrl = jsonObject.getString("shareUrl");
			String imgPath = jsonObject.getString("imgPath");
			ShareContent shareContent = null;
			if (shareType==2){
				// A photo share needs a share dialog able to show photos and an imgPath that
				// decodes to a bitmap. If either fails, it returns without a reply to the script.
				if (ShareDialog.canShow(SharePhotoContent.class)) {
					Bitmap image = BitmapFactory.decodeFile(imgPath);
					if (image == null){
						return;
					}
					SharePhoto photo = new SharePhoto.Builder()
							.setBitmap(image)
							.build();
					shareContent = new SharePhotoContent.Builder()
							.addPhoto(photo)
							.build();
				}
				else {
					return;
				}
			}
			else if (shareType==1){
				if (!ShareDialog.canShow(ShareLinkContent.class)){
					return;
				}
				shareContent = new ShareLinkContent.Builder()
						.setContentUrl(Uri.parse(shareUrl))
						.build();
			}
			else {
				return;
			}
			ShareDialog.show(activity, shareContent);
		} catch (JSONException e) {

		}

	}

	/**
	 * Lets the user pick any app that accepts plain text through the system chooser.
	 */
	public static void shareText(String text){
		Intent sendIntent = new Intent();
		sendIntent.setAction("android.intent.action.SEND");
		sendIntent.putExtra("android.intent.extra.TEXT", text);
		sendIntent.setType("text/plain");
		activity.startActivity(Intent.createChooser(sendIntent, "shareTo"));
	}
	/**
	 * 分享到WhatsApp
	 */
	public static void shareToWhatsApp(String text) {
		// Targets one package only. If that app is missing, the script is asked to show the
		// "Tips_InstallWhatsApp" tip instead.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.setPackage("com.whatsapp");
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		try {
			activity.startActivity(sendIntent);
		} catch (ActivityNotFoundException e) {
			String script = String.format("JsbTools.showNativeTips(\"%s\");", "Tips_InstallWhatsApp");
			activity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxJavascriptJavaBridge.evalString(script);
				}
			});
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Facebook gets the result first, so login and share callbacks fire no matter which code
		// this is. A return from the settings screen then retries the permission flow. Every
		// result is also passed to MediaHelper.
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RC_WRITE_UUID_IN) {
			requestStoragePermissions();
		}
		media.MediaHelper.onActivityResult(activity,requestCode,resultCode,data);
	}

	@Override
	public void onBackPressed() {
		activity.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString("JsbTools.onBackPressed()");
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isTaskRoot()) {
			return;
		}
		activity = this;
		initFacebook();
		registerJsbActivity();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_VISIBLE);
		//sdk initialization
		initSdks();
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Asks for RGB565 color with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!isTaskRoot()) {
			return;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode)
		{
			case RC_WRITE_UUID_IN:
				PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
				break;
			case RC_WRITE_EXTERNAL_STORAGE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							media.MediaHelper.onStoragePermissionGranted(activity);
						}

					});
				}
				break;
			case CAMERA_PERMISSIONS:
				if (grantResults.length > 0&&grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							media.MediaHelper.onCameraPermissionGranted(activity,null);
						}

					});
				}
				break;

			case RC_WRITE_EXTERNAL_STORAGE_DOWNLOAD:
				break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * callbackManager has to exist before either registration, because both the login callback and
	 * the share dialog attach to it.
	 */
	private void initFacebook() {
		callbackManager = CallbackManager.Factory.create();
		registerFacebookCallback();
		initShareDialog();
	}
	private void registerJsbActivity() {
		// Registers this instance with JsbTools under the "mainActivity" key.
		JsbTools.setActivity("mainActivity", 1, activity);
	}
	// AF
	public String getAfID(){
		// Returns "" when AppsFlyer is disabled, so the script receives a string either way.
		if (!SwApplication.appsFlyerEnabled)
			return "";

		return AppsFlyerLib.getInstance().getAppsFlyerUID(this);
	}

	/**
	 * Opens the given url in WhatsApp.
	 */
	public static void openWhatsAppUrl(String url) {
		// Any failure, including a malformed url or the app being missing, is swallowed without a
		// reply to the script.
		try {
			Intent intentSendToWhatsapp = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intentSendToWhatsapp.setPackage("com.whatsapp");
			activity.startActivity(intentSendToWhatsapp);
		} catch (Exception e) {
		}
	}
}
