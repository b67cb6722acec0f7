package com.eldarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** What the tests share: the phone's providers, and the app's screens driven as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealViewAnimator.class)
public abstract class Flows {
    static final String ME = "+38761111222", ANA = "+38762333444", BOB = "+38763555666", PASS = "1234";
    static ActivityController<? extends Activity> shown;
    Phone phone;

    @Before
    public void phone() {
        vsm.clearAll(); // a new process: no state left from another test
        phone = Robolectric.buildContentProvider(Phone.class).create("com.android.contacts;sms").get();
    }

    /** Opens the activity that the app started last, as the host does. */
    static Activity next() throws Exception {
        ShadowLooper.idleMainLooper();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shown = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
        return shown.setup().get();
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void installWhatsApp() {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Clicks the button that shows this text, as the layout joins it to its activity. */
    static void click(View v, int text) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(v.getResources().getString(text)))
            v.performClick();
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) click(((ViewGroup) v).getChildAt(i), text);
    }

    static void click(Activity a, int text) {
        click(a.getWindow().getDecorView(), text);
    }

    static void menu(Activity a, int id) {
        shadowOf(a).clickMenuItem(id);
    }

    /** The options menu as the activity builds it now. */
    static Menu menu(Activity a) {
        Menu m = new PopupMenu(a, null).getMenu();
        a.onCreateOptionsMenu(m);
        return m;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static ListView list(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void positive() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** First start: the agreement is accepted and the account set up; returns the login screen. */
    static MainLogin setUp(String name, String num) throws Exception {
        MainLogin m = Robolectric.buildActivity(MainLogin.class).setup().get();
        click(next(), R.string.accept);
        next();
        return signUp(m, name, num, PASS);
    }

    static MainLogin signUp(MainLogin m, String name, String num, String pass) throws Exception {
        type(m, R.id.add_name_et, name);
        type(m, R.id.add_phone_et, num);
        type(m, R.id.add_pass_et, pass);
        type(m, R.id.add_passcopy_et, pass);
        click(m, R.string.m_save);
        return (MainLogin) next();
    }

    static vsm logIn(MainLogin m) throws Exception {
        type(m, R.id.login_et, PASS);
        return (vsm) next();
    }

    /** Opens the contact list and picks the contact at this row. */
    static vsm pick(vsm v, int row) {
        click(v, R.string.v_contacts);
        return choose(v, row);
    }

    /** Taps this row of the open contact list; the host recreates vsm as it asks. */
    static vsm choose(vsm v, int row) {
        shadowOf((ListView) v.findViewById(R.id.clist)).performItemClick(row);
        shown.recreate();
        return (vsm) shown.get();
    }

    static vsm compose(MainLogin m, int row, String text) throws Exception {
        vsm v = pick(logIn(m), row);
        type(v, R.id.msg_textIn_et, text);
        menu(v, R.id.lock);
        return v;
    }

    /** Opens the send popup of the locked message and taps this row (0: SMS). */
    static ListView popup(vsm v, int row) {
        menu(v, R.id.send);
        ListView l = list(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        shadowOf(l).performItemClick(row);
        return l;
    }

    /** Sends by this row of the popup, answering the final-message dialog if it shows; returns what Send hands on. */
    static Intent send(vsm v, int row) throws Exception {
        popup(v, row);
        if (dialog() != null && dialog().isShowing()) positive();
        next();
        return started();
    }
}
