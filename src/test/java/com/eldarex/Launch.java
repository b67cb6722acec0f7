/*
 * Follows the app's screens from its launcher activity, printing each one's shown texts and then
 * opening whatever activity it started. It stops after at most 10 screens. print walks the view
 * tree depth-first, skipping hidden views with their children, and shows an empty text field by
 * its hint in brackets.
 */
package com.eldarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app at its launcher activity and prints each screen it shows. Run: mvn test -Dtest=Launch */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity finds the activity registered for MAIN and LAUNCHER in this package. Its
        // name becomes the explicit component that buildActivity loads.
        next.setClassName(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);
        // The walk ends when a screen starts nothing, or after 10 screens, so a cycle of
        // activities cannot loop forever.
        for (int i = 0; next != null && next.getComponent() != null && i < 10; i++) {
            Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            System.out.println("== " + a.getClass().getSimpleName());
            print(a.getWindow().getDecorView());
            next = shadowOf(a).getNextStartedActivity();
        }
    }

    static void print(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            System.out.println("  " + (t.getText().length() > 0 ? t.getText() : "[" + t.getHint() + "]"));
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
