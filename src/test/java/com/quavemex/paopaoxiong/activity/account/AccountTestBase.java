package com.quavemex.paopaoxiong.activity.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.ServerTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

/** Drives the account screens: start with extras, type, click and read the toast or the next screen. */
public abstract class AccountTestBase extends ServerTestBase {
    private final List<Activity> mActivities = new ArrayList<>();

    public interface Action {
        void run() throws Exception;
    }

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

    static <T extends Activity> T start(Class<T> cls, String... extras) {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the activity the given one started last. */
    static <T extends Activity> T startNext(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the action and answers the toast it leads to (waiting for a server reply when there is one). */
    static String toastAfter(Action action) throws Exception {
        int shown = ShadowToast.shownToastCount();
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    static String clickToast(Activity activity, int id) throws Exception {
        return toastAfter(() -> activity.findViewById(id).performClick());
    }

    /** The simple class name of the next activity the activity started, or null. */
    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName().replaceAll(".*\\.", "");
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
