/*
 * Adds helpers to the game's activity that the game side calls for device facts and actions:
 * battery level, free space, CPU name, foldable detection, package install and restart, photo
 * capture, clipboard and fullscreen. It also forwards screen-size changes to the game. A battery
 * receiver registered in onCreate and unregistered in onDestroy keeps batteryValue current. Photo
 * capture runs in order: TakePhoto stores the mode and checks permissions, then OnHandlerTakePhoto
 * launches the photo activity either at once or from onRequestPermissionsResult once everything is
 * granted. mContext is assigned in onCreate, so the methods that use it rely on onCreate having
 * run.
 */
package com.valrovan.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.valrovan.photo.PhotoTools;
import com.valrovan.unityplugins.ValroVanSdkUnityActivity;
import com.unity3d.player.UnityPlayer;

import io.github.noodle1983.Boostrap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class CommonActivity extends ValroVanSdkUnityActivity 
{
	/**
	 * Percentage that BatteryReceiver derives from level and scale; it starts at 100, so
	 * GetBattteryValue reports 100 until the first battery broadcast is handled.
	 */
	private int batteryValue = 100;
	/**
	 * Application context used by InstallAPK, OnHandlerTakePhoto and the toasts; because it is
	 * only set in onCreate, those calls need onCreate to have run first.
	 */
	private Context mContext = null;
	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult; only a
	 * result carrying it can lead on to OnHandlerTakePhoto.
	 */
	private int REQUEST_CODE_ASK_PERMISSIONS = 1;
	/**
	 * Mode string stored by TakePhoto so it is still available when the permission callback
	 * arrives later and starts the photo activity.
	 */
	private String takePhotoType = "";
	private BatteryReceiver receiver;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // onWindowFocusChanged reapplies the same flags each time focus returns, so bars hidden
        // here are hidden again after dialogs or app switches.
        hideBarFunc();
        
        // The receiver is an inner class holding this activity, which is why onDestroy must
        // unregister it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        receiver = new BatteryReceiver();
		registerReceiver(receiver, filter);
		mContext = getApplicationContext();

        // Called after super.onCreate, with the absolute path of the app's internal files
        // directory.
        Boostrap.InitNativeLibBeforeUnityPlay(getApplicationContext().getFilesDir().getPath());
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy to pair with the registration in onCreate, so the
        // system stops delivering to a receiver tied to a destroyed activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
	/**
	 * Non-static inner class so onReceive can write the enclosing activity's batteryValue
	 * directly.
	 */
	class BatteryReceiver extends BroadcastReceiver 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {  
            if (Intent.ACTION_BATTERY_CHANGED.endsWith(intent.getAction())) 
            {  
            	int level = intent.getIntExtra("level", 100);      
                int scale = intent.getIntExtra("scale", 100);   
                // Multiplies before dividing so integer division keeps precision: level 45 with
                // scale 50 gives 45*100/50 = 90, whereas 45/50*100 would be 0.
                batteryValue = level * 100 / scale;    	
            }  
        }
    }

    

    /**
     * Opens the system package installer for the given file path; FLAG_ACTIVITY_NEW_TASK is
     * required because the start goes through the application context, not an activity.
     */
    public void InstallAPK(String apkFile){
    	Log.d("Unity","InstallAPK");
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(new File(apkFile)), "application/vnd.android.package-archive");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    } 
    
    /**
     * Finishes this activity, starts the package's own launch intent with CLEAR_TOP, then kills
     * the current process so the relaunched activity begins in a new process.
     */
    public void RestartAPK(){
    	Log.d("Unity","RestartAPK");
        this.finish();
   	    android.content.Intent i =
   	    	getBaseContext().getPackageManager().
   	    		getLaunchIntentForPackage(
   	    				getBaseContext().getPackageName());
   	    i.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
   	    startActivity(i);
   	    android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    public int GetBattteryValue() {
    	return batteryValue;
    }

    /**
     * The type "takePhoto" also needs CAMERA, and any other type needs only the two storage
     * permissions. When nothing is missing the photo activity starts at once; otherwise it waits
     * for onRequestPermissionsResult.
     */
    public void TakePhoto(String type){
		 Log.d("Unity","takePhoto");
		 takePhotoType = type;
		  String[] PERMISSION_LIST = {
				 "android.permission.READ_EXTERNAL_STORAGE",
				 "android.permission.WRITE_EXTERNAL_STORAGE"
		 }; 
		 
		 if (takePhotoType.equals("takePhoto")) {
			 PERMISSION_LIST = new String[]{
					 "android.permission.READ_EXTERNAL_STORAGE",
					 "android.permission.WRITE_EXTERNAL_STORAGE",
					 "android.permission.CAMERA"
			 };
		}
		  ArrayList<String> noPermissionList = CheckPermission(this, PERMISSION_LIST);
		  // Below API 23 CheckPermission returns null, which this test treats like an empty list,
		  // so the flow goes straight to the photo step.
		  if (noPermissionList != null && noPermissionList.size() > 0) {
			   requestPermission(this, noPermissionList);
		  }else{
			   OnHandlerTakePhoto();
		  }
	  }
    /**
     * Hands the stored takePhotoType to PhotoTools as the "type" extra; NEW_TASK is set because
     * the start goes through the application context.
     */
    public void OnHandlerTakePhoto() {
		Intent mIntent = new Intent(this, PhotoTools.class);
		mIntent.putExtra("type", takePhotoType);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(mIntent);

	}
    
    public void CopyTextToClipboard(String text) 
    {
        Log.d("Unity","copyTextToClipboard");
        // The clipboard write and the toast are posted to the UI thread, so callers may invoke
        // this from a non-UI thread.
        runOnUiThread(new Runnable() {  
            @SuppressWarnings("deprecation")
			@Override  
            public void run() {  
                android.content.ClipboardManager cmb = (android.content.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE); 
                cmb.setPrimaryClip(ClipData.newPlainText("data", text));
                
                Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
            }  
        });
    }

	public void hideBarFunc() {
		// Before KitKat only the navigation bar is hidden. From KitKat on, sticky immersive mode
		// is combined with fullscreen and layout flags, so content is laid out under the bars and
		// does not jump when they reappear.
		int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_FULLSCREEN |
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		}
		Log.d("Unity","hideBar"+flag);
		getWindow().getDecorView().setSystemUiVisibility(flag);
	}

    /**
     * Posts hideBarFunc to the UI thread because setSystemUiVisibility touches the window's views;
     * this makes it callable from any thread.
     */
    public void hideBar() {
		Log.d("Unity","hideBar");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideBarFunc();
			}
		});
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);

    	if (hasFocus) {
    		hideBar();
    	}
    }
    
    /**
     * Returns free megabytes, truncated: 5,368,709,120 free bytes /1024/1024 gives 5120. On any
     * Throwable it shows a toast and returns the fallback of 100000.
     */
    public int GetSDCardFreeDiskSpace(){
    	int freeSpace = 0;
    	try{
				File path = Environment.getExternalStorageDirectory();  
				freeSpace = (int) (path.getFreeSpace() / 1024 / 1024); 
		} catch (Throwable e) 
		{
			Toast.makeText(mContext, "GetSDCardFreeDiskSpace Fail!", Toast.LENGTH_SHORT).show();	
			freeSpace = 1000*100;
		}
    	return freeSpace;
    }
    
    /**
     * Same megabyte computation for the data partition, with the same toast and the fallback of
     * 100000 on failure.
     */
    public int GetRomFreeDiskSpace(){
    	int freeSpace = 0;
    	try{
    		File path = Environment.getDataDirectory();
    		freeSpace = (int) (path.getFreeSpace() / 1024 / 1024);     
		} catch (Throwable e) 
		{
			Toast.makeText(mContext, "GetRomFreeDiskSpace Fail!", Toast.LENGTH_SHORT).show();
			freeSpace = 1000*100;
		}
    	return freeSpace;
    }
    /**
	 * 检测所需的权限.
	 * 
	 * @param context
	 *            the context
	 * @param PERMISSION_LIST
	 *            the permissions
	 * @return ArrayList<String> the lack of permission
	 */
	public ArrayList<String> CheckPermission(Context context,String[] PERMISSION_LIST) {
		// Before API 23 permissions are granted at install time, so null means nothing to request;
		// callers must accept null as well as a list.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return null;
		}
		ArrayList<String> noPermissionList = new ArrayList<String>();
		for (String permission : PERMISSION_LIST) {
			if (ContextCompat.checkSelfPermission(context, permission)!= PackageManager.PERMISSION_GRANTED) {
				noPermissionList.add(permission);
			}
		}
		return noPermissionList;
	}
	/**
	 * Copies the list into an array for requestPermissions. The context is cast to Activity, so it
	 * must be one. A null or empty list requests nothing.
	 */
	public void requestPermission(Context context,ArrayList<String> noPermissionList) {
		if (noPermissionList != null && noPermissionList.size() > 0) {
			String[] noPArray = new String[noPermissionList.size()];
			for (int i = 0; i < noPermissionList.size(); i++) {
				noPArray[i] = noPermissionList.get(i);
			}
			ActivityCompat.requestPermissions((Activity)context,noPArray,REQUEST_CODE_ASK_PERMISSIONS);
		}
		return;
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The photo step runs only when every entry in grantResults is granted; a single denial
		// shows a toast instead. An empty grantResults does neither.
		if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
			if (grantResults.length > 0) {
				Boolean isNoPermission = false;
				for(int i=0;i<grantResults.length;i++){
					if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
						isNoPermission = true;
					}
				}
				if (!isNoPermission) {
					OnHandlerTakePhoto();
				}else{
					Toast.makeText(this, "权限不足", Toast.LENGTH_SHORT).show();
				}
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
    
    /**
     * Joins the first /proc/cpuinfo line containing "hardware" (any case) with Build.HARDWARE
     * using "&". With no such line the result starts with "&", and on an exception it is "".
     */
    public String GetDeiveCPUName(){
    	String outInfo = "";
    	try{
    		FileReader fr = new FileReader("/proc/cpuinfo");  
    		BufferedReader br = new BufferedReader(fr);  
    		String[] tmp = {"",""};
    		String line = br.readLine();  
            while(line!= null)  
            {
            	if(line.toLowerCase().indexOf("hardware") != -1){
            		tmp[0] = line;
            		break;
            	}
            	line = br.readLine();  
    		} 
            br.close();
            tmp[1] = Build.HARDWARE;
    		outInfo = tmp[0]+"&"+tmp[1]; 
    	}catch(Exception ex){
    		Log.d("Unity","GetDeiveCPUName error!");
    	}
    	return outInfo;
    }
    /**
     * Uses reflection to call a vendor feature manager's getInstance and then hasFeature; if the
     * class or method is absent, the catch block returns false.
     */
    public boolean isOppoFold() {
		boolean isFold = false;
		try {
			Class<?> cls = Class.forName("com.oplus.content.OplusFeatureConfigManager");
			Log.d("JVM", "cls:" + cls);

			Method instance = cls.getMethod("getInstance");
			Object configManager = instance.invoke(null);
			Log.d("JVM", "configManager:" + configManager);

			Method hasFeature = cls.getDeclaredMethod("hasFeature", String.class);
			Object object = hasFeature.invoke(configManager, "oplus.hardware.type.fold");
			if (object instanceof Boolean) {
				isFold = ((Boolean) object).booleanValue();
				Log.d("JVM", "isFold:" + isFold);
				return isFold;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isFold;
	}

	/**
	 * Reports whether the package manager lists a vendor posture-sensor system feature; any
	 * exception leaves the result false.
	 */
	public boolean isHuaweiFold(Activity act) {
		boolean hasFolded = false;
		try {
			hasFolded = act.getPackageManager().hasSystemFeature("com.huawei.hardware.sensor.posture");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasFolded;
	}

	/**
	 * Returns false unless the manufacturer matches. One specific device code returns true without
	 * the feature lookup; other devices fall back to a posture-sensor system feature.
	 */
	private boolean isHonorFold(Activity act) {
		if (!Build.MANUFACTURER.equalsIgnoreCase("HONOR")) {
			return false;
		}
		if (Build.DEVICE.equalsIgnoreCase("HNMGI")) {
			return true;
		}
		return act.getPackageManager().hasSystemFeature("com.hihonor.hardware.sensor.posture");
	}

	/**
	 * Calls a static getDeviceType through reflection and returns true only when the result equals
	 * "foldable"; a missing class or method gives false.
	 */
	public boolean isVivoFold() {
		boolean isVivoFold = false;
		try {
			Class<?> c = Class.forName("android.util.FtDeviceInfo");
			Method m = c.getMethod("getDeviceType");
			Object dtyp = m.invoke(c);
			Log.d("JVM", "getDeviceType=" + dtyp);
			isVivoFold = "foldable".equals(dtyp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isVivoFold;
	}
	/**
	 * Reads an integer system property through the hidden SystemProperties.getInt with a default
	 * of 0, and treats the value 2 as foldable. It is static, so it needs no activity.
	 */
	public static boolean isXiaomiFold() {
		boolean isFold = false;
		try {
			Class<?> clazz = Class.forName("android.os.SystemProperties");
			Method method = clazz.getMethod("getInt", String.class, int.class);
			isFold = ((int)(method.invoke(null, "persist.sys.muiltdisplay_type", 0))) == 2;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isFold;
	}
	/**
	 * Short-circuit OR evaluated left to right: the first check that returns true stops
	 * evaluation, so the later reflection probes run only when the earlier ones fail.
	 */
	public boolean isFoldable(Activity act) {
		return (isHuaweiFold(act)
				|| isHonorFold(act)
				|| isOppoFold()
				|| isVivoFold()
				|| isXiaomiFold());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Sends the new size in dp as "width,height", for example "411,891", to the
		// OnConfigurationChanged method of the game object named MainScritp.
		UnityPlayer.UnitySendMessage("MainScritp", "OnConfigurationChanged",newConfig.screenWidthDp+","+newConfig.screenHeightDp);
		
	}
	
	

    
}
