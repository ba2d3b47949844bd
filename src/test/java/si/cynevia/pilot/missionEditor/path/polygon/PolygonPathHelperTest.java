/*
 * Runs PolygonPathHelper on a concave, U-shaped polygon with east-west sweeps. It checks that
 * every flown line is horizontal, ends on a polygon edge and does not cross the notch, and that
 * direction reverses from one sweep line to the next.
 */
package si.cynevia.pilot.missionEditor.path.polygon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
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

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PolygonPathHelperTest {

    /**
     * A U-shaped polygon swept east-west: the lines through the notch are split at its edges, so
     * four sweep lines give six flown lines, none of them over the notch.
     */
    @Test
    public void clipsSweepLinesToConcavePolygon() {
        CoordinateConverterHelper converter = new CoordinateConverterHelper();
        PolygonPathHelper helper = new PolygonPathHelper(converter, new MathHelper(), new MissionStatisticsBus());

        StructureCenterPoint center = new StructureCenterPoint(46.05, 14.5);
        // The outer 100 m square has a notch from x = −20 to 20, open from y = 0 up to y = 50.
        double[][] local = {{-50, -50}, {50, -50}, {50, 50}, {20, 50}, {20, 0}, {-20, 0}, {-20, 50}, {-50, 50}};
        List<VertexPoint> vertices = new ArrayList<>();
        for (double[] p : local) {
            vertices.add(new VertexPoint(converter.localPointToGlobal(new LocalPoint(p[0], p[1]), center)));
        }
        MissionSettingsParameters params = new MissionSettingsParameters();
        // A path angle of 90 gives lines of constant y, flown along x.
        params.setPathAngle(90.0);

        List<LocalLine> path = helper.calculatePath(vertices, center, params).getPath();

        // The two sweep lines below y = 0 are flown whole. The two above are each cut in two by
        // the notch, giving 2 + 2 · 2 = 6.
        assertEquals(6, path.size());
        // Every end must round to one of the polygon's vertical edges: x = −50, −20, 20 or 50.
        List<Long> edges = Arrays.asList(-50L, -20L, 20L, 50L);
        for (LocalLine line : path) {
            assertEquals(line.getStart().getY(), line.getEnd().getY(), 1e-6);
            assertTrue(edges.contains(Math.round(line.getStart().getX())));
            assertTrue(edges.contains(Math.round(line.getEnd().getX())));
            double middleX = (line.getStart().getX() + line.getEnd().getX()) / 2;
            // A line whose middle lies inside the notch's x range above y = 0 would be flying over
            // the notch.
            assertFalse(Math.abs(middleX) < 20 && line.getStart().getY() > 0);
        }
        // one sweep line after the other flies the opposite way
        double previousY = path.get(0).getStart().getY();
        double previousSign = Math.signum(path.get(0).getEnd().getX() - path.get(0).getStart().getX());
        // On the first pass the line is compared with itself, with the same y and the same sign,
        // so the check starts from the second line.
        for (LocalLine line : path) {
            double sign = Math.signum(line.getEnd().getX() - line.getStart().getX());
            // The two pieces of one split sweep line share a y and keep one direction; only a
            // change of y must reverse it.
            if (Math.abs(line.getStart().getY() - previousY) > 1e-6) {
                assertEquals(-previousSign, sign, 0.0);
            } else {
                assertEquals(previousSign, sign, 0.0);
            }
            previousY = line.getStart().getY();
            previousSign = sign;
        }
    }
}
