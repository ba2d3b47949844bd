/*
 * Static helpers shared by the project list and mission editor tests, built on Robolectric's
 * paused main looper. `idle` advances that looper's clock and runs whatever falls due; `waitFor`
 * also sleeps in real time, so work on background threads can finish. The view helpers find the
 * home tiles, the list rows and dialog widgets by id, by text or by type, and most of them idle
 * after a click so its posted work runs before the caller asserts. The region helpers list and
 * delete Mapbox offline regions through the offline manager's callbacks.
 */
package si.cynevia.pilot.activities.navigation.screens.loadProjects;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import si.cynevia.pilot.R;
import si.cynevia.pilot.activities.navigation.NavigationActivity;

/** What the project tests do on the screens: taps, dialogs, the list's rows, the offline regions. */
public final class ProjectScreens {

    /**
     * Only static helpers; never instantiated.
     */
    private ProjectScreens() {
    }

    /**
     * The fragment in the navigation container is the screen on show; tests compare its class.
     */
    public static Fragment currentScreen(NavigationActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.navigationFragmentContainer);
    }

    /** Taps the home grid's tile with the given title. */
    public static void clickTile(Activity activity, String title) {
        // Only tiles the grid has laid out as children are searched.
        GridView grid = activity.findViewById(R.id.gridMissions);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (title.contentEquals(((TextView) tile.findViewById(R.id.tvItemTitle)).getText())) {
                tile.findViewById(R.id.contentMission).performClick();
                // Lets the screen change that follows the tap settle.
                idle(700);
                return;
            }
        }
        fail("No tile " + title);
    }

    /** A tap at the given fraction of the view's width and height. */
    public static void tap(Activity activity, View view, float fx, float fy) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        // The point is the view's window position plus a fraction of its size. For example, a
        // 400×600 view at (0, 100) with fx = fy = 0.5 is tapped at (200, 400).
        float x = xy[0] + view.getWidth() * fx;
        float y = xy[1] + view.getHeight() * fy;
        long time = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up fall on the same point, with the up 50 ms later.
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    public static void idle(long millis) {
        // Advances the paused main looper's clock by `millis`, running every task that falls due
        // in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main looper and the background (io) threads run until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 20 s wall-clock limit, since the condition may depend on work on other threads.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("Timed out", System.currentTimeMillis() < deadline);
            // Idles the looper 10 ms, then sleeps 10 ms of real time so background threads can get
            // ahead.
            idle(10);
            Thread.sleep(10);
        }
    }

    public static String dialogTitle() {
        // Reads the most recently shown dialog, whether or not it is still open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The AppCompat alert dialog keeps its title in the `alertTitle` view.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    public static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle(100);
    }

    /** The text field of the open dialog. */
    public static EditText dialogInput() {
        // Returns the first `EditText` found depth-first in the dialog's window.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
    }

    public static <T extends View> T find(View root, Class<T> type) {
        // Depth-first and pre-order: the root itself counts, then each child subtree in order;
        // null when nothing matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The project names the list shows, top to bottom. */
    public static List<String> names(Activity activity) {
        // Only rows attached as children are read, so rows scrolled out of view are missing.
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.nameTextView));
        }
        return names;
    }

    /** The list's row that shows the named project. */
    public static View row(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.nameTextView))) {
                return list.getChildAt(i);
            }
        }
        // The failure message lists the names that are on show.
        throw new AssertionError("No row " + name + " in " + names(activity));
    }

    public static List<OfflineRegion> regions() {
        List<OfflineRegion> result = new ArrayList<>();
        // The list is returned as soon as `listOfflineRegions` returns and holds whatever `onList`
        // added by then; on error it stays empty.
        OfflineManager.getInstance(RuntimeEnvironment.getApplication()).listOfflineRegions(
                new OfflineManager.ListOfflineRegionsCallback() {
                    @Override
                    public void onList(OfflineRegion[] offlineRegions) {
                        Collections.addAll(result, offlineRegions);
                    }

                    @Override
                    public void onError(String error) {
                    }
                });
        return result;
    }

    /** The names (FIELD_REGION_NAME of the metadata) of the offline regions. */
    public static List<String> regionNames() throws Exception {
        List<String> names = new ArrayList<>();
        for (OfflineRegion region : regions()) {
            // The metadata bytes are decoded as UTF-8 JSON and the name is read from
            // `FIELD_REGION_NAME`.
            names.add(new JSONObject(new String(region.getMetadata(), "UTF-8")).getString("FIELD_REGION_NAME"));
        }
        return names;
    }

    /** The offline regions are kept for the process; each test starts without any. */
    public static void deleteAllRegions() {
        // Deletion errors are ignored.
        for (OfflineRegion region : regions()) {
            region.delete(new OfflineRegion.OfflineRegionDeleteCallback() {
                @Override
                public void onDelete() {
                }

                @Override
                public void onError(String error) {
                }
            });
        }
    }
}
