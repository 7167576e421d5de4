package com.ralbemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.gps.ui.CityPickerActivity;
import com.ralbemex.net.HttpHelper;
import com.ralbemex.ui.CreditInfoEditView;
import com.ralbemex.ui.ImportInputItemView;
import com.ralbemex.ui.WheelView;
import com.ralbemex.util.AppConfig;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.BackendServer;

/**
 * Drives the app under Robolectric as a user would: the backend stand-in on an ephemeral port with
 * AppConfig's domain pointed at it, activities launched and followed as they start one another,
 * clicks and typing by view id or text, and the screen as text. Used by AppRun and the job tests.
 */
public class AppDriver {
    public final BackendServer server;
    public ActivityController<? extends Activity> current;

    /**
     * The app's singletons: each test starts from a fresh install, so they are made again (AppConfig
     * rebuilds itself when the application changes).
     */
    private static final String[] SINGLETONS = {"gps.GpsConfig", "database.DatabaseBase$DbOpenHelper",
            "database.VoucherQuickEnterDao", "database.LinkCacheDao", "database.CollectDao", "database.OpenCardDao",
            "database.CardDao", "database.HouseLoanHistoryDao", "database.ApplyRecordDao", "database.HouseQualifPathDao",
            "database.CityAreaDao", "database.SupermarketDao", "database.ContentCacheDao", "database.HouseQualifCityDao",
            "database.DecorationDao", "database.SupermarketCollectDao", "database.BannerColumns",
            "database.ArticleHistoryColumns"};

    public AppDriver() throws java.io.IOException {
        try {
            for (String name : SINGLETONS) {
                java.lang.reflect.Field f = Class.forName("com.ralbemex." + name).getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            }
            com.ralbemex.credit.MainActivity.location = null;
            com.ralbemex.credit.OpenCardExclusiveListActivity.applySupplementList = null;
            com.ralbemex.credit.FragmentApplyCard.sEnabled = true;
            org.robolectric.util.ReflectionHelpers.setStaticField(com.avos.avoscloud.feedback.FeedbackAgent.class,
                    "defaultThread", null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        server = BackendServer.start(0);
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).setDomain(server.getBaseUrl());
        // a phone in use is in touch mode (lists then keep their first rows in view), with its storage mounted
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Stops the backend stand-in once no request is in flight, and waits for the replies its stop
     * fails, so that no late answer reaches the next test's main looper.
     */
    public void stop() {
        requestsDone();
        server.stop();
        requestsDone();
    }

    private static void requestsDone() {
        for (int i = 0; i < 100 && (HttpHelper.getInstance().getClient().getDispatcher().getRunningCallCount() > 0 || requestInFlight()); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Launches an activity with string extras given as key, value pairs, and lets it settle. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Class<T> cls, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return (T) launch(intent);
    }

    @SuppressWarnings("unchecked")
    public Activity launch(Intent intent) {
        try {
            current = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        settle();
        return current.get();
    }

    public Activity activity() {
        return current.get();
    }

    /**
     * Runs the main looper (advancing its clock in 100 ms steps, so delayed work runs too) until
     * no request is in flight (okhttp call or request thread) and nothing is due within 2.1 s, or 20 s of app time have passed.
     */
    public void settle() {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        int quiet = 0;
        for (int i = 0; i < 200 && quiet < 8; i++) {
            looper.idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            boolean busy = HttpHelper.getInstance().getClient().getDispatcher().getRunningCallCount() > 0
                    || requestInFlight()
                    || !looper.isIdle()
                    || dueSoon(looper.getNextScheduledTaskTime().toMillis());
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /**
     * Lets the app run (its own threads, and the main looper 100 ms at a time) until the condition
     * holds, and asserts that it does within 20 s.
     */
    public void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out\n" + screen(), done.getAsBoolean());
    }

    /**
     * Whether a request besides HttpHelper's is in flight: the app's XmlRequest family
     * (HttpRequest2 and its subclasses) runs on threads of its own, and xUtils' HttpUtils (the area
     * picker's) on the okhttp client of its stand-in.
     */
    private static boolean requestInFlight() {
        com.squareup.okhttp.OkHttpClient xutils = org.robolectric.util.ReflectionHelpers.getStaticField(com.lidroid.xutils.HttpUtils.class, "baseClient");
        if (xutils.getDispatcher().getRunningCallCount() > 0) {
            return true;
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof com.ralbemex.net.HttpRequest2 && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /** A task is scheduled (0 means none) within 2.1 s of app time. */
    private static boolean dueSoon(long next) {
        return next != 0 && next - android.os.SystemClock.uptimeMillis() <= 2100;
    }

    /** The next activity the app started (from the application or the current activity), or null. */
    public Intent nextStarted() {
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next != null ? next : Shadows.shadowOf(current.get()).getNextStartedActivity();
    }

    /** Taps a view (by id or text, as tap does) and asserts that this started the screen; returns its Intent. */
    public Intent opens(String idOrText, Class<?> screen) {
        tap(idOrText);
        Intent next = nextStarted();
        assertNotNull(idOrText + " started nothing", next);
        assertEquals(idOrText, screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Follows the next started activity: launches it in place of the current one. */
    public Activity follow() {
        Intent next = nextStarted();
        assertNotNull("no activity was started from " + activity().getClass().getSimpleName(), next);
        return launch(next);
    }

    public View view(String idOrText) {
        View v = find(activity().getWindow().getDecorView(), idOrText, false);
        assertNotNull("no visible view '" + idOrText + "' on " + activity().getClass().getSimpleName() + "\n" + screen(), v);
        return v;
    }

    /** Whether a visible view has this id or text (view() asserts that one does). */
    public boolean shows(String idOrText) {
        return find(activity().getWindow().getDecorView(), idOrText, false) != null;
    }

    public void click(String idOrText) {
        view(idOrText).performClick();
        settle();
    }

    /**
     * Taps a view as a finger does: the click goes to the view or, when it is not clickable, to its
     * nearest clickable parent, or to the list (or grid) whose row it is in, as an item click. A tab
     * indicator (e.g. around a tab's title) selects its tab: Robolectric's TabHost keeps the
     * indicators as its own children, without the TabWidget's click listener, after the views its
     * layout gave it.
     */
    public void tap(String idOrText) {
        press(view(idOrText));
    }

    /** Taps, as tap does, the visible view with this id or text under root (e.g. a popup's or a fragment's view). */
    public void tapIn(View root, String idOrText) {
        View v = find(root, idOrText, false);
        assertNotNull("no visible view '" + idOrText + "' under " + root, v);
        press(v);
    }

    private void press(View v) {
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof TabHost)) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            v = (View) v.getParent();
        }
        if (!v.isClickable() && v.getParent() instanceof TabHost) {
            TabHost host = (TabHost) v.getParent();
            int index = 0;
            for (int i = 0; i < host.indexOfChild(v); i++) {
                if (host.getChildAt(i).findViewById(android.R.id.tabs) == null) {
                    index++;
                }
            }
            host.setCurrentTab(index);
        } else {
            v.performClick();
        }
        settle();
    }

    /** The content of the popup window shown last. */
    public View popup() {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup is shown", popup);
        return popup.getContentView();
    }

    /** Whether the dialog shown last is still showing and has a visible view with this id or text. */
    public boolean dialogShows(String idOrText) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), idOrText, false) != null;
    }

    /** Clicks a visible view (by id or text) of the dialog shown last, and lets the app settle. */
    public void clickInDialog(String idOrText) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog is shown", dialog);
        View v = find(dialog.getWindow().getDecorView(), idOrText, false);
        assertNotNull("no view '" + idOrText + "' in the latest dialog", v);
        v.performClick();
        settle();
    }

    /** Types into the edit with this id, or into the one a form row (CreditInfoEditView, ImportInputItemView) wraps. */
    public void type(String id, String text) {
        View v = find(activity().getWindow().getDecorView(), id, true);
        assertNotNull("no edit '" + id + "'\n" + screen(), v);
        if (v instanceof CreditInfoEditView) {
            v = ((CreditInfoEditView) v).getEditText();
        } else if (v instanceof ImportInputItemView) {
            v = ((ImportInputItemView) v).getEditText();
        }
        ((EditText) v).setText(text);
    }

    /** Opens the list dialog behind a view (by id or text) and picks the item at position. */
    public void pickInList(String idOrText, int position) {
        click(idOrText);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog_list)).performItemClick(null, position, position);
        settle();
    }

    /** Opens the wheel popup behind a view (by id or text), turns its wheels to these rows (first, then second) and confirms. */
    public void pickOnWheel(String idOrText, int... rows) {
        click(idOrText);
        View content = popup();
        ((WheelView) content.findViewById(R.id.wheel_view)).setDefault(rows[0]);
        if (rows.length > 1) {
            ((WheelView) content.findViewById(R.id.wheel_view_two)).setDefault(rows[1]);
        }
        content.findViewById(R.id.ok).performClick();
        settle();
    }

    /**
     * Picks a city as a user does: taps the screen's city view (e.g. main_citylocation), which opens
     * the city picker, and the city in its hot-city grid. The picker closes, and the screen that
     * opened it is the current one again.
     */
    public void pickCity(String cityView, String name) {
        ActivityController<? extends Activity> opener = current;
        launch(opens(cityView, CityPickerActivity.class));
        tapIn(view("gridview_hot_city"), name);
        assertTrue(activity().isFinishing());
        current = opener;
    }

    /** Shows a fragment in a plain activity, which becomes the current one, and lets it settle. */
    public void host(Fragment fragment) {
        current = Robolectric.buildActivity(FragmentActivity.class).setup();
        ((FragmentActivity) activity()).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        settle();
    }

    /** The fragment the current activity shows now (of a tab host, the one tab whose fragment is visible), or null. */
    public Fragment shownTab() {
        for (Fragment f : ((FragmentActivity) activity()).getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    /** Makes the app the build of this channel: the APPMGR meta-data of its manifest. */
    public static void channel(int appmgr) {
        manifestMetaData("APPMGR", appmgr);
    }

    /** Makes the app the single-bank build of this bank: the APPBANKID meta-data of its manifest. */
    public static void singleBank(int bankId) {
        manifestMetaData("APPBANKID", bankId);
    }

    private static void manifestMetaData(String name, int value) {
        Context ctx = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName())
                .applicationInfo.metaData.putInt(name, value);
    }

    public String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    public void back() {
        activity().onBackPressed();
        settle();
    }

    /** The first visible view under v (v included) with this id name or, unless byIdOnly, this text; or null. */
    public static View find(View v, String key, boolean byIdOnly) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (key.equals(idName(v)) || (!byIdOnly && v instanceof TextView && key.equals(((TextView) v).getText().toString()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), key, byIdOnly);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The visible views that have an id or a text, one per line, indented by depth. */
    public String screen() {
        StringBuilder sb = new StringBuilder("== " + activity().getClass().getSimpleName()
                + (activity().isFinishing() ? " (finishing)" : "") + "\n");
        print(activity().getWindow().getDecorView(), 0, sb);
        return sb.toString();
    }

    private static void print(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(v);
        boolean text = v instanceof TextView && ((TextView) v).getText().length() > 0;
        if (id != null || text) {
            for (int i = 0; i < depth; i++) {
                sb.append("  ");
            }
            sb.append(v.getClass().getSimpleName());
            if (id != null) {
                sb.append(" #").append(id);
            }
            if (text) {
                sb.append(" \"").append(((TextView) v).getText().toString().replace('\n', ' ')).append('"');
            }
            sb.append('\n');
            depth++;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), depth, sb);
            }
        }
    }
}
