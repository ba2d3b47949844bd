/*
 * Robolectric tests drive the navigation activity from its home grid into the app settings screen.
 * They check that choices made there reach the editor and the offline map store. Before each
 * activity is built, setup starts a local backend and stores a signed-in user with id 42 in the
 * "shared pref" preferences, and the per-user collision key ends in that id. Offline regions are
 * listed and deleted through the map library's process-wide offline manager, so setup and teardown
 * both clear them. Helpers open a home tile by its title, search a dialog's view tree for its text
 * field and read a view's text by id.
 */
package si.cynevia.pilot.activities.navigation.screens.appSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.LocalBackend;
import si.cynevia.pilot.Backend;
import si.cynevia.pilot.R;
import si.cynevia.pilot.Start;
import si.cynevia.pilot.activities.navigation.NavigationActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AppSettingsScreenTest {

    private LocalBackend backend;
    private SharedPreferences preferences;
    /**
     * Built inside each test rather than in setup, so a test can create offline regions before the
     * activity starts; teardown pauses, stops and destroys it.
     */
    private ActivityController<NavigationActivity> navigation;

    /** A signed-in user (id 42; home fetches the ads from the local backend); no offline regions. */
    @Before
    public void signedInUser() throws Exception {
        backend = LocalBackend.start();
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("shared pref", Context.MODE_PRIVATE);
        // commit, unlike apply, writes the user synchronously, so it is stored before any activity
        // is built.
        preferences.edit().putString("user_data", "{\"id\":42,\"email\":\"pilot@example.com\"}").commit();
        // Regions left behind by an earlier test would break the region counts asserted below.
        deleteRegions();
    }

    @After
    public void stop() {
        // The activity is torn down before the backend it talks to is stopped.
        navigation.pause().stop().destroy();
        backend.stop();
        deleteRegions();
    }

    /**
     * Imperial units, the outdoors map and offline maps chosen on the settings screen show in the
     * editor opened next (statistics in ft, the map's style) and in the saved project's offline
     * region; collision avoidance off is stored for the signed-in user and shown on reopening.
     */
    @Test
    public void eachSettingChangesWhatItsReadersShow() throws Exception {
        navigation = Robolectric.buildActivity(NavigationActivity.class).setup();
        NavigationActivity activity = navigation.get();
        openHomeTile(activity, "App Settings");
        Start.draw(activity, "target/settings.png");

        activity.findViewById(R.id.tv_imperial).performClick();
        activity.findViewById(R.id.tv_outdoors).performClick();
        activity.findViewById(R.id.tv_collision_off).performClick();
        activity.findViewById(R.id.tv_offline_maps).performClick();
        // The key joins the setting name and the user id with a space; the default of true means
        // this passes only if false was actually stored.
        assertFalse(preferences.getBoolean("global_collision_avoidance 42", true));
        activity.findViewById(R.id.ib_home).performClick();
        // Going home and reopening rebuilds the screen, so the options shown next come from stored
        // values rather than from the taps.
        openHomeTile(activity, "App Settings");
        assertEquals("Off", text(activity, R.id.tv_collision_selected_option));
        assertEquals("Yes", text(activity, R.id.tv_offline_map_selected_option));
        activity.findViewById(R.id.ib_home).performClick();

        openHomeTile(activity, "Circle");
        MapView mapView = activity.findViewById(R.id.mapView);
        // Waits for the editor's add-structure button before tapping the map; the distance field
        // reads "-" until the tap has given it a value.
        Backend.idleUntil(() -> activity.findViewById(R.id.ivAddStructure).getVisibility() == View.VISIBLE);
        Backend.tap(mapView);
        Backend.idleUntil(() -> !text(activity, R.id.tv_distance).equals("-"));
        assertTrue(text(activity, R.id.tv_distance).endsWith(" ft"));
        assertTrue(text(activity, R.id.tv_boundingArea).endsWith(" ft"));
        // getMapAsync reports the map through a callback, so a one-slot array carries the style
        // URI out of the lambda, and the loop idles until it is set.
        String[] style = new String[1];
        mapView.getMapAsync(map -> style[0] = map.getStyle().getUri());
        Backend.idleUntil(() -> style[0] != null);
        assertEquals(Style.OUTDOORS, style[0]);

        // Saving asks for a project name in a dialog; confirming it creates an offline region,
        // which the next wait polls for.
        activity.findViewById(R.id.btn_saveProjectChanges).performClick();
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(nameDialog.getWindow().getDecorView()).setText("Field A");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idleUntil(() -> !regions().isEmpty());
        List<OfflineRegion> regions = regions();
        assertEquals(1, regions.size());
        assertEquals(Style.OUTDOORS, ((OfflineTilePyramidRegionDefinition) regions.get(0).getDefinition()).getStyleURL());
        // The region's metadata is UTF-8 JSON holding FIELD_REGION_NAME "1".
        assertEquals("{\"FIELD_REGION_NAME\":\"1\"}", new String(regions.get(0).getMetadata(), StandardCharsets.UTF_8));
    }

    /** Clear cache deletes every offline region, but only when the dialog is confirmed. */
    @Test
    public void clearCacheDeletesEveryRegionAfterConfirmation() throws Exception {
        OfflineManager offlineManager = OfflineManager.getInstance(RuntimeEnvironment.getApplication());
        // Two regions with no definition and empty metadata are enough to count; their callbacks
        // are ignored.
        for (int i = 0; i < 2; i++) {
            offlineManager.createOfflineRegion(null, new byte[0], new OfflineManager.CreateOfflineRegionCallback() {
                @Override public void onCreate(OfflineRegion offlineRegion) {}
                @Override public void onError(String error) {}
            });
        }
        navigation = Robolectric.buildActivity(NavigationActivity.class).setup();
        NavigationActivity activity = navigation.get();
        openHomeTile(activity, "App Settings");
        activity.findViewById(R.id.cl_selection_offline_map).performClick();

        activity.findViewById(R.id.tv_clear_cache).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling the main looper lets any posted deletion run before the regions are counted; the
        // neutral button must leave both in place.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, regions().size());

        activity.findViewById(R.id.tv_clear_cache).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the positive button deletes, and it removes every region, not just one.
        assertEquals(0, regions().size());
    }

    /** Taps the home grid's tile with this title and waits for its screen. */
    private static void openHomeTile(NavigationActivity activity, String title) throws InterruptedException {
        // The grid exists only on the home screen, so its presence marks arrival home and its
        // absence marks the tile's screen taking over.
        Backend.idleUntil(() -> activity.findViewById(R.id.gridMissions) != null);
        GridView grid = activity.findViewById(R.id.gridMissions);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each tile is built fresh from the adapter instead of taken from on-screen children,
            // so tiles outside the visible area are found too.
            View tile = grid.getAdapter().getView(i, null, grid);
            if (title.equals(((TextView) tile.findViewById(R.id.tvItemTitle)).getText().toString())) {
                tile.findViewById(R.id.contentMission).performClick();
                Backend.idleUntil(() -> activity.findViewById(R.id.gridMissions) == null);
                return;
            }
        }
        // Reaching here means no tile had this title.
        throw new AssertionError("no home tile " + title);
    }

    /**
     * Depth-first search that returns the first EditText met, or null if the tree has none; a
     * dialog with one field yields that field.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(NavigationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The offline regions live in one process-wide list that outlasts each test. */
    private static void deleteRegions() {
        // Deletes each listed region; errors go to an empty callback, so a failed delete is not
        // reported.
        for (OfflineRegion region : regions()) {
            region.delete(new OfflineRegion.OfflineRegionDeleteCallback() {
                @Override public void onDelete() {}
                @Override public void onError(String error) {}
            });
        }
    }

    /**
     * Returns whatever onList has added to a fresh list by the time listOfflineRegions returns;
     * callers poll it with idleUntil when they wait for a region.
     */
    private static List<OfflineRegion> regions() {
        List<OfflineRegion> list = new ArrayList<>();
        OfflineManager.getInstance(RuntimeEnvironment.getApplication()).listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
            @Override public void onList(OfflineRegion[] offlineRegions) {
                list.addAll(List.of(offlineRegions));
            }
            @Override public void onError(String error) {}
        });
        return list;
    }
}
