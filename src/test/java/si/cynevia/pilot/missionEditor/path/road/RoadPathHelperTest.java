package si.cynevia.pilot.missionEditor.path.road;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import si.cynevia.pilot.bus.missionStatistics.MissionStatisticsBus;
import si.cynevia.pilot.helpers.CoordinateConverterHelper;
import si.cynevia.pilot.helpers.MathHelper;
import si.cynevia.pilot.missionEditor.MissionSettingsParameters;
import si.cynevia.pilot.missionEditor.model.LocalLine;
import si.cynevia.pilot.missionEditor.model.points.LocalPoint;
import si.cynevia.pilot.missionEditor.model.points.StructureCenterPoint;
import si.cynevia.pilot.missionEditor.model.points.VertexPoint;
import si.cynevia.pilot.missionEditor.path.PathPhotoHelper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoadPathHelperTest {

    /**
     * A road north then east with three lanes: the middle lane follows the road, the outer lanes
     * keep one lane width off it through the corner, and the lanes alternate in direction.
     */
    @Test
    public void offsetsLanesAlongRoad() {
        CoordinateConverterHelper converter = new CoordinateConverterHelper();
        RoadPathHelper helper = new RoadPathHelper(converter, new MathHelper(), new MissionStatisticsBus());

        StructureCenterPoint center = new StructureCenterPoint(46.05, 14.5);
        List<VertexPoint> road = new ArrayList<>();
        double[][] local = {{0, -50}, {0, 0}, {50, 0}};
        for (double[] p : local) {
            road.add(new VertexPoint(converter.localPointToGlobal(new LocalPoint(p[0], p[1]), center)));
        }
        MissionSettingsParameters params = new MissionSettingsParameters();
        params.setNumOfLines(3);
        // Expected lane spacing. With altitude 80 and side overlap 0.7 it would be 5472 / 3670 ×
        // 80 × 0.3 ≈ 35.8 m.
        double lane = 5472.0 / 3670 * params.getAltitude() * (1 - params.getSideOverlap());

        RoadPathResult result = (RoadPathResult) helper.calculatePath(road, center, params);
        List<LocalLine> path = result.getPath();

        // Three lanes times the road's two legs.
        assertEquals(6, path.size());
        // first lane, west/north of the road: start, corner, end
        assertPoint(-lane, -50, path.get(0).getStart());
        // The outer lane turns where its two offset legs meet, at (-lane, lane), so it stays one
        // lane width off both legs.
        assertPoint(-lane, lane, path.get(0).getEnd());
        assertPoint(50, lane, path.get(1).getEnd());
        // middle lane flown backwards along the road itself
        assertPoint(50, 0, path.get(2).getStart());
        assertPoint(0, 0, path.get(2).getEnd());
        assertPoint(0, -50, path.get(3).getEnd());
        // last lane, east/south of the road
        assertPoint(lane, -lane, path.get(4).getEnd());
        // The mission starts where the first lane starts and ends where the third lane ends after
        // flying north and then east.
        assertPoint(-lane, -50, converter.globalPointToLocal(result.getMissionStart(), center));
        assertPoint(50, -lane, converter.globalPointToLocal(result.getMissionEnd(), center));
    }

    /** A road whose path has no lines yet has no photo locations. */
    @Test
    public void emptyPathHasNoPhotoLocations() {
        // A list with no lines must give an empty result, not an error.
        List<LatLng> photos = new PathPhotoHelper().calculateRoadPhotosLocations(
                new MissionSettingsParameters(), new StructureCenterPoint(46.05, 14.5), new ArrayList<>());

        assertTrue(photos.isEmpty());
    }

    /**
     * The 1 mm tolerance covers the local-to-global round trip of the vertices.
     */
    private static void assertPoint(double x, double y, LocalPoint point) {
        assertEquals(x, point.getX(), 1e-3);
        assertEquals(y, point.getY(), 1e-3);
    }
}
