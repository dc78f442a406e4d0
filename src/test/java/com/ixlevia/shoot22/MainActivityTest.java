package com.ixlevia.shoot22;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lorlabex.sdk.IActivityCallback;
import com.lorlabex.sdk.KGSDK;
import com.lorlabex.tools.KGActivityLifecycle;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** A module that records the events KGSDK hands it. */
    private static IActivityCallback recorder(List<String> events) {
        return (IActivityCallback) Proxy.newProxyInstance(IActivityCallback.class.getClassLoader(),
                new Class<?>[]{IActivityCallback.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "equals": return proxy == args[0];
                        case "hashCode": return System.identityHashCode(proxy);
                        case "toString": return "recorder";
                        case "onActivityResult": events.add("result " + args[0] + " " + args[1]); return null;
                        default: events.add(method.getName()); return null;
                    }
                });
    }

    @Test
    public void startsTheSdkAndHandsActivityEventsToEachModule() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals("000000000000-placeholder.apps.googleusercontent.com",
                KGSDK.getInstance().getConfig().getGoogleClientId());

        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        KGSDK.getInstance().setActivityCallback(recorder(first));
        KGSDK.getInstance().setActivityCallback(recorder(second));
        List<Activity> restarted = new ArrayList<>();
        KGActivityLifecycle.instance().registerLifecycle(new KGActivityLifecycle.LifecycleCallback() {
            @Override
            public void onRestarted(Activity restartedActivity) {
                restarted.add(restartedActivity);
            }
        });

        Intent request = new Intent("com.example.PICK");
        activity.startActivityForResult(request, 7);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        controller.pause().stop().restart().start().resume();

        for (List<String> events : List.of(first, second)) {
            assertTrue(events.toString(), events.contains("result 7 " + Activity.RESULT_OK));
            assertTrue(events.toString(), events.containsAll(List.of("onPause", "onStop", "onRestart", "onStart", "onResume")));
        }
        assertEquals(List.of(activity), restarted);
    }
}
