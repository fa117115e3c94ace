/*
 * The launcher activity is found through Robolectric's package manager and built through its full
 * setup lifecycle. The resulting view tree is then printed to standard out, each view with its
 * class, size and, for web views, the last loaded URL. The method asserts nothing.
 */
package com.velrora.cloud.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command of the README: starts the manifest's launcher activity in Robolectric, its
 * host here, and prints what its screen holds. Not part of the test run (no Test in its name).
 */
@RunWith(RobolectricTestRunner.class)
public class ARViewLauncher
{
    @Test
    public void start() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // resolveActivity gives null when no activity of the package declares the launcher
        // category, and then the chained activityInfo throws.
        ActivityInfo info = app.getPackageManager().resolveActivity(main, 0).activityInfo;
        main.setClassName(info.packageName, info.name);
        // setup() takes the activity through create, start, resume and making it visible, so the
        // tree printed below is the one shown after that first start.
        Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), main).setup().get();
        System.out.println("Started " + info.name + (activity.isFinishing() ? " (finishing)" : "") + "; its screen holds:");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent)
    {
        String text = view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight();
        if (view instanceof WebView)
            text += " page: " + shadowOf((WebView)view).getLastLoadedUrl();
        System.out.println(indent + text);
        // The walk is depth first: each child is printed right after its parent, indented two more
        // spaces.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
                print(((ViewGroup)view).getChildAt(i), indent + "  ");
    }
}
