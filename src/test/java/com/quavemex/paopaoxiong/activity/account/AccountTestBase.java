package com.quavemex.paopaoxiong.activity.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.ServerTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;

/** The account screens: no events to screens left open, SMS codes and images. */
public abstract class AccountTestBase extends ServerTestBase {
    private final List<Activity> mActivities = new ArrayList<>();

    /** Screens left open take no events from the next test. */
    @Before
    public void trackActivities() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) { mActivities.add(activity); }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { }
        });
    }

    @After
    public void unregisterActivities() {
        for (Activity activity : mActivities) {
            if (EventBus.getDefault().isRegistered(activity)) {
                EventBus.getDefault().unregister(activity);
            }
        }
    }

    /** Asks for an SMS code on a code screen (for the phone, if given) and answers it, read as the phone would. */
    String code(Activity activity, String phone) throws Exception {
        if (phone != null) {
            type(activity, R.id.et_phone_num, phone);
        }
        assertEquals("短信验证吗已发送，请及时查收", clickToast(activity, R.id.tv_obtain_checkcode));
        return server.smsCodes.get(text(activity, R.id.et_phone_num));
    }

    /** Waits until the image loader holds the image of the url (fetched and decoded for a view). */
    static void waitForImage(String url) throws Exception {
        waitFor(() -> {
            for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
                if (key.startsWith(url + "_")) {
                    return true;
                }
            }
            return false;
        });
    }
}
