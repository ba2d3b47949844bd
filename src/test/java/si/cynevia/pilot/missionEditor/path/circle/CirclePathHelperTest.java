/*
 * Places four vertices of an ellipse in local metres around a centre, converts them to global
 * points and runs CirclePathHelper on them. It checks that every path line starts on the ellipse,
 * that the loop closes, that there is one direction marker, and the camera angle that the helper
 * publishes on the settings bus.
 */
package si.cynevia.pilot.missionEditor.path.circle;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import si.cynevia.pilot.bus.missionSettings.MissionSettingsBus;
import si.cynevia.pilot.bus.missionSettings.events.camera.SettingsCameraAngleOverrideEvent;
import si.cynevia.pilot.bus.missionStatistics.MissionStatisticsBus;
import si.cynevia.pilot.helpers.CoordinateConverterHelper;
import si.cynevia.pilot.helpers.MathHelper;
import si.cynevia.pilot.missionEditor.MissionSettingsParameters;
import si.cynevia.pilot.missionEditor.model.LocalLine;
import si.cynevia.pilot.missionEditor.model.points.CircleDirectionPoint;
import si.cynevia.pilot.missionEditor.model.points.LocalPoint;
import si.cynevia.pilot.missionEditor.model.points.StructureCenterPoint;
import si.cynevia.pilot.missionEditor.model.points.VertexPoint;
import si.cynevia.pilot.missionEditor.path.PathResult;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CirclePathHelperTest {

    /**
     * An ellipse 80 m by 60 m: 45 lines on it, closed, one direction marker, and the camera
     * pitched so that it looks at the centre from the altitude.
     */
    @Test
    public void fliesClosedEllipse() {
        CoordinateConverterHelper converter = new CoordinateConverterHelper();
        MissionSettingsBus settingsBus = new MissionSettingsBus();
        // The camera angle is not part of the path result; it is only seen through this
        // subscription to the settings bus.
        List<SettingsCameraAngleOverrideEvent> angles = new ArrayList<>();
        settingsBus.listen(SettingsCameraAngleOverrideEvent.class).subscribe(angles::add);
        CirclePathHelper helper = new CirclePathHelper(converter, new MathHelper(), new MissionStatisticsBus(), settingsBus);

        StructureCenterPoint center = new StructureCenterPoint(46.05, 14.5);
        List<VertexPoint> vertices = new ArrayList<>();
        // These are the ellipse's extreme points: semi-axes of 40 m along x and 30 m along y.
        double[][] local = {{-40, 0}, {0, 30}, {40, 0}, {0, -30}};
        for (double[] p : local) {
            vertices.add(new VertexPoint(converter.localPointToGlobal(new LocalPoint(p[0], p[1]), center)));
        }
        MissionSettingsParameters params = new MissionSettingsParameters();
        params.setAltitude(30.0);

        PathResult result = helper.calculatePath(vertices, center, params);
        List<LocalLine> path = result.getPath();

        assertEquals(45, path.size());
        for (LocalLine line : path) {
            LocalPoint p = line.getStart();
            // Each start point must satisfy x²/40² + y²/30² = 1 to within 1e-9.
            assertEquals(1.0, Math.pow(p.getX() / 40, 2) + Math.pow(p.getY() / 30, 2), 1e-9);
        }
        // The last line ends exactly where the first begins, so the loop is closed.
        assertEquals(path.get(0).getStart(), path.get(44).getEnd());
        assertEquals(1, result.getExtraPoints().size());
        // The marker's rotation is compared exactly, with a tolerance of 0.
        assertEquals(129f, ((CircleDirectionPoint) result.getExtraPoints().get(0)).getRotation(), 0f);
        // The ratio here is 30 / 30 = 1, so the expected angle is 90 − 45 = 45 degrees.
        assertEquals(90 - Math.toDegrees(Math.atan(30.0 / 30.0)), angles.get(0).getCameraAngle(), 1e-9);
    }
}
