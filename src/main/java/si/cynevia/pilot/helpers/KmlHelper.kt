/*
 * Pulls a mission outline out of a parsed KML document. The first Polygon element with non-empty
 * coordinates gives a POLYGON result. Only if there is none are LineString elements searched the
 * same way for a ROAD result. When neither yields coordinates the result is null. Coordinate
 * tuples are split on whitespace, padded to lon,lat,alt and rejoined into one string.
 */
package si.cynevia.pilot.helpers

import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node
import si.cynevia.pilot.missionEditor.model.MissionType

class KmlHelper {
    /**
     * Parse KML file and return corresponding MissionType plus coordinates in format accepted by
     * this application api
     */
    fun parseDocument(document: Document): KmlParseResult?{
        val polygons = document.getElementsByTagName("Polygon");
        val linestrings = document.getElementsByTagName("LineString");
        val marks = document.getElementsByTagName("Placemark");

        if(polygons.length>0){
            for(i in 0 until polygons.length){
                if(polygons.item(i).nodeType==Node.ELEMENT_NODE){
                    val polygonElement = polygons.item(i) as Element;
                    var coordinatesString = getNodeValue("coordinates", polygonElement);
                    // Trimming and removing empty strings drops the blanks left by leading and
                    // trailing whitespace or newlines around the tuples.
                    val list = coordinatesString.split("\\s+".toRegex()).map { it.trim() }.toMutableList();
                    list.removeAll(listOf("", null));

                    // Points given only as lon,lat get a zero altitude
                    if(list.firstOrNull()?.split(",")?.size==2){
                        for(j in 0 until list.size){
                            list[j] += ",0.0";
                        }
                    }

                    // joinToString uses ", " by default, so " 14.5,46.0 14.6,46.1\n" becomes
                    // "14.5,46.0,0.0, 14.6,46.1,0.0".
                    coordinatesString = list.joinToString();

                    // An element with no coordinates text produces an empty string here, and the
                    // loop moves on to the next polygon.
                    if(coordinatesString.isNotEmpty()){
                        return KmlParseResult(coordinatesString, MissionType.POLYGON);
                    }
                }
            }
        }
        if(linestrings.length>0){
            for(i in 0 until linestrings.length){
                if(linestrings.item(i).nodeType==Node.ELEMENT_NODE){
                    val linestringElement = linestrings.item(i) as Element;
                    var coordinatesString = getNodeValue("coordinates", linestringElement);
                    val list = coordinatesString.split("\\s+".toRegex()).map { it.trim() }.toMutableList();
                    list.removeAll(listOf("", null));

                    // Points given only as lon,lat get a zero altitude
                    if(list.firstOrNull()?.split(",")?.size==2){
                        for(j in 0 until list.size){
                            list[j] += ",0.0";
                        }
                    }

                    coordinatesString = list.joinToString();

                    if(coordinatesString.isNotEmpty()){
                        return KmlParseResult(coordinatesString, MissionType.ROAD);
                    }
                }
            }
        }
        return null
    }

    /**
     * Looks only at the first matching descendant and returns its first direct text child. An
     * empty string comes back when the tag is missing or holds no text node.
     */
    private fun getNodeValue(tag: String, element: Element):String{
        val node = element.getElementsByTagName(tag).item(0);
        if(node != null && node.hasChildNodes()){
            var child = node.firstChild;
            while(child != null){
                if(child.nodeType == Node.TEXT_NODE){
                    return child.nodeValue;
                }
                child = child.nextSibling;
            }
        }
        return "";
    }
}
