/*
 * Parses an in-memory KML document holding one polygon placemark with KmlHelper.parseDocument,
 * then checks the mission type and the coordinate string it reports.
 */
package si.cynevia.pilot.helpers;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

import si.cynevia.pilot.missionEditor.model.MissionType;

public class KmlHelperTest {

    /**
     * Wraps the geometry in a KML 2.2 root, a Document and a Placemark. The default factory is not
     * namespace-aware, so elements are parsed by their plain tag names.
     */
    private static Document kml(String geometry) throws Exception {
        String text = "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><Placemark>" + geometry
                + "</Placemark></Document></kml>";
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void polygonBecomesPolygonMissionWithAltitudes() throws Exception {
        KmlParseResult result = new KmlHelper().parseDocument(kml(
                "<Polygon><outerBoundaryIs><LinearRing><coordinates>\n"
                        + "  14.5,46.0 14.6,46.0\n  14.6,46.1 14.5,46.0\n"
                        + "</coordinates></LinearRing></outerBoundaryIs></Polygon>"));

        assertEquals(MissionType.POLYGON, result.getMissionType());
        // The line-broken, indented input with two values per point comes back as one string:
        // every point gets a third value of 0.0, points are joined with ", ", and the repeated
        // closing point is kept.
        assertEquals("14.5,46.0,0.0, 14.6,46.0,0.0, 14.6,46.1,0.0, 14.5,46.0,0.0", result.getCoordinatesString());
    }
}
