/*
 * Static helpers for click throttling, network and GPS status, screen metrics, package version
 * lookup, WebView setup and relative timestamp display. The throttle and the screen values live in
 * static fields, so every caller in the process shares them. Several methods take their context
 * from GlobalApp.Ct() rather than from a parameter.
 */
package com.quavemex.paopaoxiong.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quavemex.paopaoxiong.GlobalApp;
import com.quavemex.paopaoxiong.controls.CircularProgressView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AppUtil {
    /**
     * Time in milliseconds of the last accepted click, shared by every caller of canClick, so one
     * accepted click blocks all throttled controls until the window passes; starting at 0 lets the
     * first call through.
     */
    private static long clickTime = 0;

    /**
     * Accepts a click and records the current time only when more than time ms have passed. For
     * example, with 500 a click 600 ms after the last accepted one returns true, while one at 300
     * ms returns false and leaves the window unchanged.
     */
    public static boolean canClick(long time) {
        boolean ret = false;
        if (Math.abs(System.currentTimeMillis() - clickTime) > time) {
            clickTime = System.currentTimeMillis();
            ret = true;
        }
        return ret;
    }

    public static boolean canClick() {
        return canClick(500);
    }

    public static boolean isConnectInternet() {
        return isConnectInternet(GlobalApp.Ct());
    }

    /**
     * A null context or no active network gives false; otherwise the result is whether the active
     * network reports itself available.
     */
    public static boolean isConnectInternet(Context context) {
        if (context != null) {
            ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
            if (networkInfo != null)
                return networkInfo.isAvailable();
        }

        return false;

    }

    /**
     * Pixel sizes cached on first read, with 0 meaning not read yet; later calls return the first
     * value without reading the display metrics again.
     */
    private static int width = 0;
    private static int height = 0;

    public static int getScreenWidth() {
        if (width == 0)
            width = GlobalApp.Ct().getResources().getDisplayMetrics().widthPixels;
        return width;
    }

    public static int getScreenHeight() {
        if (height == 0)
            height = GlobalApp.Ct().getResources().getDisplayMetrics().heightPixels;
        return height;
    }

    private static DisplayMetrics sDisplay;

    /**
     * 获得当前屏幕密度因素(dpi因子)
     */
    public static float getScreenDensity() {
        // The DisplayMetrics object is kept after the first call and its density is read on each
        // call.
        if (sDisplay == null) {
            sDisplay = GlobalApp.Ct().getResources().getDisplayMetrics();
        }
        //[480*800--1.5]  [720*1280 --2]  [1080*1920--3]
        return sDisplay.density;
    }

    /**
     * Gps 是否打开
     *
     * @return true 表示开启
     */
    public static boolean isGpsEnable() {
        LocationManager locationManager = (LocationManager) GlobalApp.Ct().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so network-based location being on does not make this
        // true.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static PackageInfo getAppPackageInfo(Context ctx, String pkgName) {
        PackageManager pm = ctx.getPackageManager();
        PackageInfo pinfo = null;
        try {
            // Flags 0 asks for basic package data only; an unknown package is caught and leaves
            // pinfo null, which the version getters below turn into null or 0.
            pinfo = pm.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return pinfo;
    }

    public static String getAppVersionName(Context ctx, String pkgName) {
        PackageInfo pinfo = getAppPackageInfo(ctx, pkgName);
        return pinfo != null ? pinfo.versionName : null;
    }

    public static int getAppVersionCode(Context context, String packName) {
        PackageInfo pinfo = getAppPackageInfo(context, packName);
        return pinfo != null ? pinfo.versionCode : 0;
    }

    public static int getAppVersionCode(Context context) {
        // Looks up the version code of the package the given context belongs to.
        return getAppVersionCode(context, context.getPackageName());
    }

    /**
     * Turns on JavaScript and page-width layout with zoom off, keeps link navigation in this
     * WebView, consumes long presses, and shows a loading spinner over the page.
     */
    public static void setWebView(final WebView wv, final Activity ctx) {
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = wv.getSettings();
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setSupportZoom(false);

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same view, and returning true stops the system from
                // handing the URL to another app.
                view.loadUrl(url);
                return true;
            }
        });

        wv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the WebView's own long-press handling
                // never runs.
                return true;
            }
        });

        wv.setWebChromeClient(new WebChromeClient() {
            //加入进度条，方便用户知道页面的打开的。
            private CircularProgressView cpv;
            private ProgressBar pb;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The overlay is built once on the first progress callback and then reused: a 150
                // by 150 px spinner centered in a full-size RelativeLayout added as a child of the
                // WebView.
                if (cpv == null) {
                    cpv = new CircularProgressView(ctx);
                    RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(150, 150);
                    RelativeLayout rv = new RelativeLayout(ctx);
                    rp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    rv.addView(cpv, rp);

                    RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);

                    wv.addView(rv, rp1);
                }
                // Hidden only at exactly 100; any lower value shows it again, so a later page load
                // brings it back.
                if (newProgress == 100) {
                    cpv.setVisibility(View.GONE);
                } else {
                    cpv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Parses text in the form yyyy-MM-dd HH:mm:ss and shortens it by age: a time today shows only
     * hour and minute such as 14:07, an earlier day this year shows MM-dd, an older one shows the
     * full yyyy-MM-dd. Null, empty or unparsable input returns an empty string.
     */
    public static String formatTime(String data) {
        String date = "";

        if (!TextUtils.isEmpty(data)) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                Date currentTime = new Date();
                Date compareTime = formatter.parse(data);

                Calendar c = Calendar.getInstance();
                c.setTime(compareTime);
                if (DateUtils.isToday(compareTime.getTime())) {
                    formatter = new SimpleDateFormat("HH:mm");
                    date = formatter.format(compareTime);
                } else {
                    // Years are compared in the default time zone, so a time from yesterday in the
                    // same year falls here and shows month and day.
                    if (currentTime.getYear() == compareTime.getYear()) {
                        formatter = new SimpleDateFormat("MM-dd");
                        date = formatter.format(compareTime);
                    } else {
                        formatter = new SimpleDateFormat("yyyy-MM-dd");
                        date = formatter.format(compareTime);
                    }
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return date;
    }
}
