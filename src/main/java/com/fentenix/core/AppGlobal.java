/*
 * Keeps static, process-wide state tied to one Activity and answers device and environment queries
 * from it: IMEI, wlan0 IPv4 address, screen size, CPU name, disk space, model, manufacturer, OS
 * version, a device hash and location. init must run first. It stores the Activity, records
 * whether the app is built debuggable, marks the class initialized and draws a random session id.
 * Most getters cache their first result in a public static field. The Activity-backed helpers
 * return null before init. The IP address, the subscriber id and the wlan address used in the hash
 * come from DeviceSettings.provider.
 */
package com.fentenix.core;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.fentenix.core.util.HashUtils;
import com.fentenix.utils.ChannelUtils;
import com.fentenix.utils.DeviceSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

public final class AppGlobal
{
    public static String TAG;
    private static Activity activity;
    private static boolean debuggable;
    public static String sessionId;
    public static boolean initialized;
    public static String imei;
    public static String wlanIp;
    public static String model;
    public static String androidVersion;
    public static String screenResolution;
    public static String cpuInfo;
    public static JSONObject diskSpaceInfo;
    public static String manufacturer;
    public static String deviceHash;
    
    static {
        AppGlobal.TAG = "Global";
        AppGlobal.debuggable = false;
        // sessionId stays null, and isInitialized false, until init runs.
        AppGlobal.sessionId = null;
        AppGlobal.initialized = false;
    }
    
    public static final void init(final Activity activity) {
        AppGlobal.activity = activity;
        try {
            // The assignment inside the condition both stores the flag and decides whether to
            // warn. Any exception while reading the flags leaves debuggable false.
            if (AppGlobal.debuggable = ((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0x0)) {
                Log.w("Global", "HEY MAN!! DEBUG is ON");
            }
        }
        catch (Exception ex) {
            AppGlobal.debuggable = false;
        }
        AppGlobal.initialized = true;
        // Every init call replaces the session id, so calling init again starts a new session.
        AppGlobal.sessionId = UUID.randomUUID().toString();
    }
    
    public static final Activity getActivity() {
        // Only logs; the caller still receives null when init has not run.
        if (AppGlobal.activity == null) {
            Log.e(AppGlobal.TAG, "Global's Context is NULL");
        }
        return AppGlobal.activity;
    }
    
    public static final Looper getMainLooper() {
        if (AppGlobal.activity != null) {
            return AppGlobal.activity.getMainLooper();
        }
        return null;
    }
    
    public static final String getPackageName() {
        if (AppGlobal.activity != null) {
            return AppGlobal.activity.getPackageName();
        }
        return null;
    }
    
    public static final File getFilesDir() {
        if (AppGlobal.activity != null) {
            return AppGlobal.activity.getFilesDir();
        }
        return null;
    }
    
    public static final Object getSystemService(final String name) {
        if (AppGlobal.activity != null) {
            return AppGlobal.activity.getSystemService(name);
        }
        return null;
    }
    
    public static final String getSessionId() {
        return AppGlobal.sessionId;
    }
    
    public static boolean isInitialized() {
        return AppGlobal.initialized;
    }
    
    public static String getImei() {
        if (AppGlobal.imei != null) {
            return AppGlobal.imei;
        }
        // Before init this service is null, so getDeviceId throws inside the try and "N/A" is
        // cached. A null id is not cached and is retried on the next call.
        final TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
        try {
            AppGlobal.imei = telephonyManager.getDeviceId();
        }
        catch (Exception ex) {
            AppGlobal.imei = "N/A";
        }
        return AppGlobal.imei;
    }
    
    /**
     * Returns the first IPv4 address on the interface whose display name is wlan0 and caches only
     * an address that was found. It returns null when none exists or a SocketException occurs.
     */
    private static String getWlanIp() {
        if (AppGlobal.wlanIp != null) {
            return AppGlobal.wlanIp;
        }
        try {
            for (final NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.getDisplayName().equals("wlan0")) {
                    final Iterator<InetAddress> addressIterator = Collections.list(networkInterface.getInetAddresses()).iterator();
                    while (addressIterator.hasNext()) {
                        final InetAddress inetAddress;
                        if (!((inetAddress = addressIterator.next()) instanceof Inet4Address)) {
                            continue;
                        }
                        AppGlobal.wlanIp = inetAddress.getHostAddress();
                        return AppGlobal.wlanIp;
                    }
                }
            }
        }
        catch (SocketException ex) {
            Log.e(AppGlobal.TAG, "getHardwareAddress fail", ex);
        }
        return null;
    }
    
    public static String getIpAddress() {
        // Gives an empty string when the provider is disabled. In wlan-only mode it defers to the
        // provider's wlanProvider; otherwise it scans the interfaces here.
        if (DeviceSettings.provider.isEnabled()) {
            if (!DeviceSettings.provider.isWlanOnly()) {
                return getWlanIp();
            }
            return DeviceSettings.provider.wlanProvider.getWlanAddress();
        }
        else {
            return "";
        }
    }
    
    /**
     * Needs init to have run, since the window service is looked up through the Activity. The
     * cached text is width*height in pixels, e.g. 1080 by 1920 gives "1080*1920". Because of the
     * cache, a later rotation does not change it.
     */
    public static String getScreenResolution() {
        if (AppGlobal.screenResolution != null) {
            return AppGlobal.screenResolution;
        }
        final DisplayMetrics outMetrics = new DisplayMetrics();
        ((WindowManager)getSystemService("window")).getDefaultDisplay().getMetrics(outMetrics);
        AppGlobal.screenResolution = new StringBuilder(String.valueOf(outMetrics.widthPixels)).append("*").append(outMetrics.heightPixels).toString();
        return AppGlobal.screenResolution;
    }
    
    public static String getChannelId() {
        return ChannelUtils.getChannelId(AppGlobal.activity);
    }
    
    public static String getSubscriberId() {
        final String subscriberId;
        // A null subscriber id from the provider becomes an empty string.
        if ((subscriberId = DeviceSettings.provider.getSubscriberId()) == null) {
            return "";
        }
        return subscriberId;
    }
    
    public static String getCpuInfo() {
        if (AppGlobal.cpuInfo != null) {
            return AppGlobal.cpuInfo;
        }
        final String path = "/proc/cpuinfo";
        final String[] cpuParts = { "", "" };
        BufferedReader bufferedReader = null;
        try {
            // Splits the first line of /proc/cpuinfo on whitespace and appends each field from
            // index 2 onward plus a space. The first two fields are taken as label and colon, so
            // "Processor : ARMv7 rev 2" yields "ARMv7 rev 2 ", keeping the trailing space.
            final String[] firstFields = (bufferedReader = new BufferedReader(new FileReader(path), 8192)).readLine().split("\\s+");
            for (int i = 2; i < firstFields.length; ++i) {
                cpuParts[0] = new StringBuilder(String.valueOf(cpuParts[0])).append(firstFields[i]).append(" ").toString();
            }
            final String[] secondFields = bufferedReader.readLine().split("\\s+");
            cpuParts[1] = new StringBuilder(String.valueOf(cpuParts[1])).append(secondFields[2]).toString();
            bufferedReader.close();
        }
        catch (IOException ex) {
            // After an IOException, whatever text was built so far, possibly empty, is still
            // cached and returned below.
            Log.e(AppGlobal.TAG, "getCpuInfo fail", ex);
        }
        finally {
            try {
                // Covers the failure path. On the success path the reader is already closed, and
                // closing a BufferedReader again has no effect.
                if (bufferedReader != null) bufferedReader.close();
            } catch (IOException ignored) {
            }
        }
        return AppGlobal.cpuInfo = cpuParts[0];
    }
    
    public static JSONObject getDiskSpaceInfo() {
        try {
            if (AppGlobal.diskSpaceInfo != null) {
                return AppGlobal.diskSpaceInfo;
            }
            // The object is cached before it is filled. A failure midway returns null now, but
            // later calls return the partly filled object.
            AppGlobal.diskSpaceInfo = new JSONObject();
            final String externalStorageState = Environment.getExternalStorageState();
            final boolean externalMounted = "mounted".equals(externalStorageState) || "mounted_ro".equals(externalStorageState);
            // without mounted external storage the external space is reported as 0
            final long externalSpace = externalMounted ? DiskSpace.of(Environment.getExternalStorageDirectory()).getSpace() : 0;
            final long internalSpace = DiskSpace.of(getFilesDir()).getSpace();
            AppGlobal.diskSpaceInfo.put("external", externalSpace);
            // The key is spelled "innernal", and readers of this JSON must use that exact
            // spelling.
            AppGlobal.diskSpaceInfo.put("innernal", internalSpace);
            return AppGlobal.diskSpaceInfo;
        }
        catch (Exception ex) {
            Log.e(AppGlobal.TAG, "get disk space fail", ex);
            return null;
        }
    }
    
    public static String getModel() {
        if (AppGlobal.model != null) {
            return AppGlobal.model;
        }
        return AppGlobal.model = Build.MODEL;
    }
    
    public static String getManufacturer() {
        if (AppGlobal.manufacturer != null) {
            return AppGlobal.manufacturer;
        }
        return AppGlobal.manufacturer = Build.MANUFACTURER;
    }
    
    public static String getAndroidVersion() {
        if (AppGlobal.androidVersion != null) {
            return AppGlobal.androidVersion;
        }
        // Prefixes the release with "Android ", e.g. release 4.4 gives "Android 4.4".
        return AppGlobal.androidVersion = new StringBuilder("Android ").append(Build.VERSION.RELEASE).toString();
    }
    
    public static final String getBuildId() {
        return Build.DISPLAY;
    }
    
    public static String getTimeZoneName() {
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }
    
    public static String getDeviceHash() {
        if (AppGlobal.deviceHash != null) {
            return AppGlobal.deviceHash;
        }
        String androidId;
        final StringBuilder sb = new StringBuilder();
        // Joins the IMEI (or "N/A"), the android_id (empty without an Activity or setting) and the
        // provider's wlan address with no separators. The hash of that text is cached, so later
        // changes to any part are not reflected.
        sb.append(getImei()).append((AppGlobal.activity == null || (androidId = Settings.System.getString(AppGlobal.activity.getContentResolver(), "android_id")) == null) ? "" : androidId).append(DeviceSettings.provider.wlanProvider.getWlanAddress());
        return AppGlobal.deviceHash = HashUtils.hash(sb.toString());
    }
    
    public static boolean isDebug() {
        return AppGlobal.debuggable;
    }
    
    public static GsmCellLocation getCellLocation() {
        GsmCellLocation gsmCellLocation = null;
        try {
            final PackageManager packageManager;
            final boolean hasFine = (packageManager = AppGlobal.activity.getPackageManager()).checkPermission("android.permission.ACCESS_FINE_LOCATION", getPackageName()) == PackageManager.PERMISSION_GRANTED;
            final boolean hasCoarse = packageManager.checkPermission("android.permission.ACCESS_COARSE_LOCATION", getPackageName()) == PackageManager.PERMISSION_GRANTED;
            // Both fine and coarse location permission must be granted. Otherwise null is
            // returned, as it also is when init has not run or the cell location is not a
            // GsmCellLocation, because the exception is caught.
            if (hasFine && hasCoarse) {
                gsmCellLocation = (GsmCellLocation)((TelephonyManager)getSystemService("phone")).getCellLocation();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return gsmCellLocation;
    }
    
    public static Location getLastKnownLocation() {
        Location lastKnownLocation = null;
        try {
            final PackageManager packageManager;
            final boolean hasFine = (packageManager = AppGlobal.activity.getPackageManager()).checkPermission("android.permission.ACCESS_FINE_LOCATION", getPackageName()) == PackageManager.PERMISSION_GRANTED;
            final boolean hasCoarse = packageManager.checkPermission("android.permission.ACCESS_COARSE_LOCATION", getPackageName()) == PackageManager.PERMISSION_GRANTED;
            if (hasFine && hasCoarse) {
                final LocationManager locationManager;
                // getBestProvider with enabledOnly true chooses among enabled providers. A missing
                // permission or any exception, which is swallowed, leaves the result null.
                lastKnownLocation = (locationManager = (LocationManager)getSystemService("location")).getLastKnownLocation(locationManager.getBestProvider(new Criteria(), true));
            }
        }
        catch (Exception ex) {}
        return lastKnownLocation;
    }
}
