/*
 * Runs OlympicPathHelper over a 100 m square at 30 m altitude with a 45 degree camera. The result
 * has no single path but a list of separate circles. The test checks their count, the direction
 * markers, that the circle centres sit on a regular grid through the centre, and their radius.
 */
package si.cynevia.pilot.missionEditor.path.olympic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import si.cynevia.pilot.bus.missionSettings.MissionSettingsBus;
import si.cynevia.pilot.bus.missionStatistics.MissionStatisticsBus;
import si.cynevia.pilot.helpers.CoordinateConverterHelper;
import si.cynevia.pilot.helpers.MathHelper;
import si.cynevia.pilot.missionEditor.MissionSettingsParameters;
import si.cynevia.pilot.missionEditor.model.LocalLine;
import si.cynevia.pilot.missionEditor.model.points.LocalPoint;
import si.cynevia.pilot.missionEditor.model.points.StructureCenterPoint;
import si.cynevia.pilot.missionEditor.model.points.VertexPoint;
import si.cynevia.pilot.missionEditor.path.PathResult;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OlympicPathHelperTest {

    /**
     * A 100 m square at 30 m with the camera at 45 degrees: circles of radius 30 m whose centres
     * lie 30 / 0.7 m apart, three by three, each with its direction marker.
     */
    @Test
    public void coversSquareWithCircles() {
        CoordinateConverterHelper converter = new CoordinateConverterHelper();
        OlympicPathHelper helper = new OlympicPathHelper(converter, new MathHelper(), new MissionStatisticsBus(), new MissionSettingsBus());

        StructureCenterPoint center = new StructureCenterPoint(46.05, 14.5);
        List<VertexPoint> vertices = new ArrayList<>();
        double[][] local = {{-50, -50}, {-50, 50}, {50, 50}, {50, -50}};
        for (double[] p : local) {
            vertices.add(new VertexPoint(converter.localPointToGlobal(new LocalPoint(p[0], p[1]), center)));
        }
        MissionSettingsParameters params = new MissionSettingsParameters();
        params.setAltitude(30.0);
        params.setCameraAngle(45);

        PathResult result = helper.calculatePath(vertices, center, params);

        // The circles are returned through getPathList, and the plain path is left empty.
        assertTrue(result.getPath().isEmpty());
        assertEquals(9, result.getPathList().size());
        assertEquals(9, result.getExtraPoints().size());
        // 30 / 0.7 ≈ 42.86 m, the distance expected between neighbouring circle centres.
        double spacing = 30 / 0.7;
        for (List<LocalLine> circle : result.getPathList()) {
            assertEquals(45, circle.size());
            // The centre is taken as the mean of the 45 start points, which lands on the circle's
            // centre when the points are evenly spaced around it.
            double cx = 0, cy = 0;
            for (LocalLine line : circle) {
                cx += line.getStart().getX() / 45;
                cy += line.getStart().getY() / 45;
            }
            // A remainder of 0 means the centre coordinate is a whole multiple of the spacing:
            // −42.86, 0 or 42.86 for a three-by-three grid.
            assertEquals(0.0, Math.IEEEremainder(cx, spacing), 1e-6);
            assertEquals(0.0, Math.IEEEremainder(cy, spacing), 1e-6);
            for (LocalLine line : circle) {
                // Every start point lies 30 m from the circle's centre.
                assertEquals(30.0, Math.hypot(line.getStart().getX() - cx, line.getStart().getY() - cy), 1e-6);
            }
        }
    }
}
