/*
 * Runs DomePathHelper for two inputs. The first is a circular structure, whose rings, altitudes
 * and labels must follow the camera angles. The second is no structure but a top altitude, from
 * which the rings are derived and a replacement structure of eight points is returned. The helper
 * writes the computed altitudes back into the parameters it was given.
 */
package si.cynevia.pilot.missionEditor.path.dome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import si.cynevia.pilot.bus.missionSettings.MissionSettingsBus;
import si.cynevia.pilot.bus.missionStatistics.MissionStatisticsBus;
import si.cynevia.pilot.helpers.AppSettings;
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
public class DomePathHelperTest {

    private final CoordinateConverterHelper converter = new CoordinateConverterHelper();
    private final StructureCenterPoint center = new StructureCenterPoint(46.05, 14.5);
    /**
     * JUnit creates a new test instance for every test, so each test gets its own helper.
     */
    private final DomePathHelper helper = new DomePathHelper(
            new AppSettings(RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE)),
            converter, new MathHelper(), new MissionStatisticsBus(), new MissionSettingsBus());

    /**
     * A dome of radius 40 m with camera angles 70/50/30: rings C, B, A at the radii and altitudes
     * the angles give, all three in the path, labelled with the altitudes.
     */
    @Test
    public void ringsFollowCameraAngles() {
        List<VertexPoint> vertices = new ArrayList<>();
        // These points lie 40 m from the centre on both axes, giving the widest ring its 40 m
        // radius.
        double[][] local = {{-40, 0}, {0, 40}, {40, 0}, {0, -40}};
        for (double[] p : local) {
            vertices.add(new VertexPoint(converter.localPointToGlobal(new LocalPoint(p[0], p[1]), center)));
        }
        MissionSettingsParameters params = new MissionSettingsParameters();

        PathResult result = helper.calculatePath(vertices, center, params);

        // slant = 40 / cos 30 ≈ 46.19 m, radiusB ≈ 46.19 · cos 50 ≈ 29.69 m and radiusA ≈ 46.19 ·
        // cos 70 ≈ 15.80 m.
        double slant = 40 / Math.cos(Math.toRadians(30));
        double radiusB = slant * Math.cos(Math.toRadians(50));
        double radiusA = slant * Math.cos(Math.toRadians(70));
        assertEquals(135, result.getPath().size());
        assertRadius(40, result.getFirstPath());
        assertRadius(radiusB, result.getSecondPath());
        assertRadius(radiusA, result.getPath().subList(90, 135));
        // The altitudes come back through params: A ≈ tan 70 · 15.80 ≈ 43.40, B ≈ tan 50 · 29.69 ≈
        // 35.38 and C = tan 30 · 40 ≈ 23.09.
        assertEquals(Math.tan(Math.toRadians(70)) * radiusA, params.getAltitudeA(), 1e-6);
        assertEquals(Math.tan(Math.toRadians(50)) * radiusB, params.getAltitudeB(), 1e-6);
        assertEquals(Math.tan(Math.toRadians(30)) * 40, params.getAltitudeC(), 1e-6);
        // The labels show the altitudes in whole metres: 43.40 becomes 43 and 23.09 becomes 23.
        assertEquals("A - 43m", result.getAltitudeA().getText());
        assertEquals("C - 23m", result.getAltitudeC().getText());
        assertEquals(3, result.getExtraPoints().size());
        // No override is returned when the structure's vertices are given.
        assertNull(result.getVerticesOverride());
    }

    /**
     * From a top altitude of 30 m the top ring lies at 30 / tan 70 m, and the structure is
     * replaced by the eight points around the widest ring.
     */
    @Test
    public void topAltitudeOverridesStructure() {
        MissionSettingsParameters params = new MissionSettingsParameters();
        params.setShouldTriggerAltitudeOverride(true);
        params.setAltitudeA(30.0);

        // The vertex list is empty, so the structure has to come from the altitude override.
        PathResult result = helper.calculatePath(new ArrayList<>(), center, params);

        // top = 30 / tan 70 ≈ 10.92 m. widest ≈ 10.92 / cos 70 · cos 30 ≈ 31.93 · 0.866 ≈ 27.65 m.
        double top = 30 / Math.tan(Math.toRadians(70));
        double widest = top / Math.cos(Math.toRadians(70)) * Math.cos(Math.toRadians(30));
        assertEquals(135, result.getPath().size());
        assertRadius(widest, result.getFirstPath());
        assertRadius(top, result.getPath().subList(90, 135));
        assertEquals(8, result.getVerticesOverride().size());
        // The second override point lies at the widest ring's radius in |x|.
        assertEquals(widest, Math.abs(converter.globalPointToLocal(result.getVerticesOverride().get(1), center).getX()), 1e-6);
    }

    /**
     * Checks that the ring has 45 lines and that every line starts at the given distance from the
     * local origin, which is the centre.
     */
    private void assertRadius(double radius, List<LocalLine> ring) {
        assertEquals(45, ring.size());
        for (LocalLine line : ring) {
            assertEquals(radius, Math.hypot(line.getStart().getX(), line.getStart().getY()), 1e-6);
        }
    }
}
