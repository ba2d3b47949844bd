/*
 * Builds a 100 m square around a centre and runs GridPathHelper at a 30 degree path angle. It
 * checks the number of lines, their direction, their alternation, that they end on the square's
 * edges, and their spacing. It also checks the statistics event published for the result and the
 * perpendicular second pass of the double grid. The same parameters object is reused for the
 * double-grid run.
 */
package si.cynevia.pilot.missionEditor.path.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import si.cynevia.pilot.bus.missionStatistics.MissionStatisticsBus;
import si.cynevia.pilot.bus.missionStatistics.events.UpdateStatisticsEvent;
import si.cynevia.pilot.helpers.CoordinateConverterHelper;
import si.cynevia.pilot.helpers.MathHelper;
import si.cynevia.pilot.missionEditor.MissionSettingsParameters;
import si.cynevia.pilot.missionEditor.model.LocalLine;
import si.cynevia.pilot.missionEditor.model.MissionType;
import si.cynevia.pilot.missionEditor.model.points.LocalPoint;
import si.cynevia.pilot.missionEditor.model.points.StructureCenterPoint;
import si.cynevia.pilot.missionEditor.model.points.VertexPoint;
import si.cynevia.pilot.missionEditor.path.PathResult;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GridPathHelperTest {

    /**
     * A 100 m square swept at 30 degrees: the lines follow the angle, lie one lane width apart,
     * alternate in direction, end on the square's edges; the double grid adds the perpendicular pass.
     */
    @Test
    public void sweepsSquareAtPathAngle() {
        CoordinateConverterHelper converter = new CoordinateConverterHelper();
        MissionStatisticsBus bus = new MissionStatisticsBus();
        List<UpdateStatisticsEvent> events = new ArrayList<>();
        bus.listen(UpdateStatisticsEvent.class).subscribe(events::add);
        // The helper publishes its statistics on this bus; the subscription above collects them.
        GridPathHelper helper = new GridPathHelper(converter, new MathHelper(), bus);

        StructureCenterPoint center = new StructureCenterPoint(46.05, 14.5);
        List<VertexPoint> corners = new ArrayList<>();
        double[][] local = {{-50, -50}, {-50, 50}, {50, 50}, {50, -50}};
        for (double[] p : local) {
            corners.add(new VertexPoint(converter.localPointToGlobal(new LocalPoint(p[0], p[1]), center)));
        }
        MissionSettingsParameters params = new MissionSettingsParameters();
        params.setPathAngle(30.0);
        // The expected lane width is computed from the default altitude and side overlap of a
        // fresh parameters object, so the test follows those defaults.
        double lane = 5472.0 / 3670 * params.getAltitude() * (1 - params.getSideOverlap());

        // With only two corners there is no area, and the helper returns null.
        assertNull(helper.calculatePath(corners.subList(0, 2), center, params));

        PathResult result = helper.calculatePath(corners, center, params);
        List<LocalLine> path = result.getPath();
        // the square is 100 * (cos 30 + sin 30) = 136.6 m wide across the lines
        assertEquals((int) Math.ceil(136.6 / lane), path.size());
        // A unit vector for 30 degrees measured from the y axis toward the x axis: (0.5, 0.866).
        double[] direction = {Math.sin(Math.toRadians(30)), Math.cos(Math.toRadians(30))};
        for (int i = 0; i < path.size(); i++) {
            LocalLine line = path.get(i);
            double dx = line.getEnd().getX() - line.getStart().getX();
            double dy = line.getEnd().getY() - line.getStart().getY();
            double length = Math.hypot(dx, dy);
            // The cosine between each line and the direction is +1 for even indexes and −1 for odd
            // ones, so the lines alternate.
            assertEquals(i % 2 == 0 ? 1.0 : -1.0, (dx * direction[0] + dy * direction[1]) / length, 1e-6);
            // A largest |coordinate| of 50 puts a point on the square's boundary.
            assertEquals(50.0, Math.max(Math.abs(line.getStart().getX()), Math.abs(line.getStart().getY())), 1e-3);
            assertEquals(50.0, Math.max(Math.abs(line.getEnd().getX()), Math.abs(line.getEnd().getY())), 1e-3);
            if (i > 0) {
                LocalPoint previous = path.get(i - 1).getStart();
                // This 2D cross product with the unit direction gives the perpendicular distance
                // between consecutive starts, which must equal the lane width.
                double across = (line.getStart().getX() - previous.getX()) * direction[1]
                        - (line.getStart().getY() - previous.getY()) * direction[0];
                assertEquals(lane, Math.abs(across), 1e-3);
            }
        }
        // The first statistics event is for a grid and carries the very result object returned.
        assertEquals(MissionType.GRID, events.get(0).getMissionType());
        assertSame(result, events.get(0).getPathResult());

        params.setDoubleGrid(true);
        PathResult doubleGrid = helper.calculatePath(corners, center, params);
        // The double grid flies the whole first pass again at right angles, so the line count
        // doubles.
        assertEquals(2 * path.size(), doubleGrid.getPath().size());
        for (LocalLine line : doubleGrid.getSecondPath()) {
            double dx = line.getEnd().getX() - line.getStart().getX();
            double dy = line.getEnd().getY() - line.getStart().getY();
            // A cosine of 0 with the first direction means every second-pass line is perpendicular
            // to it.
            assertEquals(0.0, (dx * direction[0] + dy * direction[1]) / Math.hypot(dx, dy), 1e-6);
        }
    }
}
