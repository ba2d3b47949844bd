/*
 * Exercises NavigationActivity in Robolectric with native graphics at a fixed phone size, without
 * any backend. The tests cover the home grid of tiles and the screen each tile opens, KML files
 * opened through a VIEW intent from a file or content Uri, snackbar messages from three sources,
 * and leaving map screens before their delayed setup runs. start builds the activity through setup
 * and then advances the main looper two seconds, and screen reads the current fragment from the
 * navigation container. The KML tests resolve their intent through the manifest's filters and read
 * the editor's vertices back from the map style's GeoJSON source.
 */
package si.cynevia.pilot.activities.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import si.cynevia.pilot.R;
import si.cynevia.pilot.Start;
import si.cynevia.pilot.activities.navigation.screens.appSettings.AppSettingsScreen;
import si.cynevia.pilot.activities.navigation.screens.freeFlight.FreeFlightScreen;
import si.cynevia.pilot.activities.navigation.screens.loadProjects.ProjectListScreen;
import si.cynevia.pilot.activities.navigation.screens.missionEditor.MissionEditorScreen;
import si.cynevia.pilot.activities.navigation.screens.missionSelect.MissionSelectScreen;
import si.cynevia.pilot.activities.navigation.screens.tutorial.TutorialScreen;
import si.cynevia.pilot.bus.global.events.GlobalMessageEvent;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class NavigationActivityTest {

    /**
     * The MIME type put on every VIEW intent here; the manifest's filter must accept it or
     * viewIntent fails its handler check.
     */
    private static final String KML_MIME = "application/vnd.google-earth.kml+xml";

    /**
     * Each test gets a new folder for its KML files, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * setup() takes the activity through create, start and resume; the following two seconds of
     * looper time let work delayed at startup run before any assertion.
     */
    private static NavigationActivity start(Intent intent) {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
        idle(2000);
        return activity;
    }

    /**
     * idleFor moves the paused main looper's clock forward and runs every task due in that window;
     * it does not wait for other threads.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Fragment screen(NavigationActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.navigationFragmentContainer);
    }

    @Test
    public void homeShowsTheTilesEachOpensItsScreenAndBackReturnsHome() throws Exception {
        NavigationActivity activity = start(new Intent());
        Start.draw(activity, "target/home.png");
        GridView grid = activity.findViewById(R.id.gridMissions);
        // Tiles come in adapter order: the first six are missions matching missionTypes by index,
        // and the last four are tools in toolScreens order, so index 7 ("Projects") expects
        // toolScreens[7 - 6] = ProjectListScreen.
        String[] titles = {"Grid", "Polygon", "Road", "Circle", "Dome", "Olympic", "Free Flight", "Projects",
                "App Settings", "Tutorial"};
        String[] missionTypes = {"GRID", "POLYGON", "ROAD", "CIRCLE", "DOME", "OLYMPIC"};
        Class<?>[] toolScreens = {FreeFlightScreen.class, ProjectListScreen.class, AppSettingsScreen.class,
                TutorialScreen.class};
        // The adapter count checks all ten tiles; the child count only checks that the grid laid
        // out at least one.
        assertEquals(titles.length, grid.getAdapter().getCount());
        assertTrue(grid.getChildCount() > 0);

        for (int i = 0; i < titles.length; i++) {
            // Each tile is built fresh from the adapter rather than taken from the grid's
            // children, so tiles outside the visible area are checked as well.
            View tile = grid.getAdapter().getView(i, null, grid);
            assertEquals(titles[i], ((TextView) tile.findViewById(R.id.tvItemTitle)).getText().toString());
            // Only Dome and Olympic, indexes 4 and 5, show the pro badge and pass the premium
            // argument to the editor.
            boolean pro = i == 4 || i == 5;
            assertEquals(titles[i], pro, tile.findViewById(R.id.badgePro).getVisibility() == View.VISIBLE);
            tile.findViewById(R.id.contentMission).performClick();
            // Three seconds let the fragment transaction and the opened screen's own setup run.
            idle(3000);

            Fragment opened = screen(activity);
            if (i < missionTypes.length) {
                assertEquals(MissionEditorScreen.class, opened.getClass());
                assertEquals(missionTypes[i], opened.requireArguments().getString("args-missionType"));
                assertEquals(pro, opened.requireArguments().getBoolean("args-mission-premium"));
            } else {
                assertEquals(toolScreens[i - missionTypes.length], opened.getClass());
            }

            // The tutorial returns home through its own home button; every other screen goes back
            // through onBackPressed.
            if (opened instanceof TutorialScreen) {
                WebView webView = opened.requireView().findViewById(R.id.webView);
                assertEquals("https://docs.example/tutorials/index.html", shadowOf(webView).getLastLoadedUrl());
                assertTrue(webView.getSettings().getJavaScriptEnabled());
                opened.requireView().findViewById(R.id.ib_home).performClick();
            } else {
                activity.onBackPressed();
            }
            idle(1000);
            assertEquals(titles[i], MissionSelectScreen.class, screen(activity).getClass());
            // The grid is looked up again because the home screen's view after returning may be a
            // new one, leaving the old reference detached.
            grid = activity.findViewById(R.id.gridMissions);
        }

        // A back press on the home screen finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void kmlPolygonFileOpensThePolygonEditorWithItsVertices() throws Exception {
        // The ring closes by repeating its first point, and the editor is expected to show three
        // vertices, so the repeated point must not become a fourth.
        File file = folder.newFile("field.kml");
        Files.write(file.toPath(), kml("<Polygon><outerBoundaryIs><LinearRing><coordinates>\n"
                + "  14.50,46.00,0 14.51,46.00,0 14.51,46.01,0 14.50,46.00,0\n"
                + "</coordinates></LinearRing></outerBoundaryIs></Polygon>"));

        NavigationActivity activity = start(viewIntent(Uri.fromFile(file)));

        assertEditor(activity, "POLYGON", new double[][]{{14.50, 46.00}, {14.51, 46.00}, {14.51, 46.01}});
    }

    @Test
    public void kmlLineOpenedThroughContentOpensTheRoadEditorWithItsVertices() throws Exception {
        // The stream is registered on the shadow content resolver, so the activity can only read
        // this file through the ContentResolver, not from the file system.
        Uri uri = Uri.parse("content://com.example.files/documents/road.kml");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(kml("<LineString><coordinates>14.50,46.00 14.52,46.01</coordinates></LineString>")));

        NavigationActivity activity = start(viewIntent(uri));

        // A LineString opens the road editor, where a Polygon opens the polygon editor.
        assertEditor(activity, "ROAD", new double[][]{{14.50, 46.00}, {14.52, 46.01}});
    }

    @Test
    public void messagesAreShownToTheUser() throws Exception {
        File file = folder.newFile("empty.kml");
        // A placemark holding only a Point has no polygon or line, so the activity stays on the
        // home screen and shows a snackbar instead.
        Files.write(file.toPath(), kml("<Point><coordinates>14.5,46.0</coordinates></Point>"));
        NavigationActivity activity = start(viewIntent(Uri.fromFile(file)));
        assertEquals(MissionSelectScreen.class, screen(activity).getClass());
        assertSnackbar(activity, "The file has no polygon or line that can be opened.");

        activity.showSnackbarMessage("Project saved!", true);
        idle(100);
        assertSnackbar(activity, "Project saved!");

        // The activity listens on the global bus from a background thread once resumed.
        String message = "Failed to set collision avoidance on the drone.";
        // The bus subscription is made from a background thread after resume, so early events may
        // find no listener; publishing is retried up to 50 times, each round sleeping 20 ms and
        // advancing the looper 100 ms, until the text shows.
        for (int i = 0; i < 50 && !snackbarTexts(activity.getWindow().getDecorView()).contains(message); i++) {
            activity.getGlobalBus().publish(new GlobalMessageEvent(message));
            Thread.sleep(20);
            idle(100);
        }
        assertSnackbar(activity, message);
    }

    @Test
    public void backRightAfterOpeningAMapScreenReturnsHomeWithoutItsDelayedSetup() throws Exception {
        NavigationActivity activity = start(new Intent());
        // The grid editor and free flight post their settings setup 1 s and 2.3 s after the map is ready.
        for (int tile : new int[]{0, 6}) {
            GridView grid = activity.findViewById(R.id.gridMissions);
            grid.getAdapter().getView(tile, null, grid).findViewById(R.id.contentMission).performClick();
            // 100 ms is shorter than either delay, so back is pressed before the setup runs; the
            // following three seconds pass both delays, and home must still be showing.
            idle(100);
            assertNotNull(screen(activity).requireView().findViewById(R.id.mapView));

            activity.onBackPressed();
            idle(3000);
            assertEquals(MissionSelectScreen.class, screen(activity).getClass());
        }
    }

    /** A VIEW intent for the Uri, delivered to the activity that the manifest's filters pick for it. */
    private static Intent viewIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, KML_MIME)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The intent is resolved against the manifest, and exactly one handler, this activity, is
        // required.
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0);
        assertEquals(1, handlers.size());
        assertEquals(NavigationActivity.class.getName(), handlers.get(0).activityInfo.name);
        // Setting the class makes the intent explicit, so buildActivity starts the activity that
        // was resolved.
        return intent.setClassName(handlers.get(0).activityInfo.packageName, handlers.get(0).activityInfo.name);
    }

    /**
     * Wraps the geometry in a KML document holding one Placemark named Field.
     */
    private static byte[] kml(String geometry) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\">"
                + "<Document><Placemark><name>Field</name>" + geometry + "</Placemark></Document></kml>")
                .getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Expected points are longitude-latitude pairs in KML order, compared within 1e-9; a
     * KML-opened editor must never be premium.
     */
    private static void assertEditor(NavigationActivity activity, String type, double[][] lngLats) {
        Fragment opened = screen(activity);
        assertEquals(MissionEditorScreen.class, opened.getClass());
        assertEquals(type, opened.requireArguments().getString("args-missionType"));
        assertFalse(opened.requireArguments().getBoolean("args-mission-premium"));

        List<Point> vertices = vertices(map(opened));
        assertEquals(lngLats.length, vertices.size());
        for (int i = 0; i < lngLats.length; i++) {
            assertEquals(lngLats[i][0], vertices.get(i).longitude(), 1e-9);
            assertEquals(lngLats[i][1], vertices.get(i).latitude(), 1e-9);
        }
    }

    /**
     * getMapAsync hands the map over through a callback on the looper, so 100 ms of idling lets it
     * run; the result is null if the callback has not come by then.
     */
    private static MapboxMap map(Fragment editor) {
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) editor.requireView().findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        idle(100);
        return map[0];
    }

    /**
     * The source named source-id holds more than vertices; only features whose icon property is
     * the vertex image are kept, in the source's order, and the null filter queries every feature.
     */
    private static List<Point> vertices(MapboxMap map) {
        List<Point> vertices = new ArrayList<>();
        for (Feature feature : ((GeoJsonSource) map.getStyle().getSource("source-id")).querySourceFeatures(null)) {
            if ("mission-vertex-point-image".equals(feature.getStringProperty("icon"))) {
                vertices.add((Point) feature.geometry());
            }
        }
        return vertices;
    }

    private static void assertSnackbar(NavigationActivity activity, String message) {
        assertTrue(snackbarTexts(activity.getWindow().getDecorView()).contains(message));
    }

    /**
     * Walks the whole view tree depth first and collects the text of every view with the Material
     * snackbar text id, so any snackbar still attached counts.
     */
    private static List<String> snackbarTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(snackbarTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
