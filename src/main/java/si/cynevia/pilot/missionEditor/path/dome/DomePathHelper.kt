/*
 * Builds a three-ring dome flight path around a structure center and publishes the resulting
 * altitudes and statistics. The rings are closed ellipses in local coordinates, built by
 * calculateCircle and ordered outer ring C, middle ring B, inner ring A. calculatePath sizes the
 * rings from the first four outline vertices. When the settings ask for an altitude override, it
 * instead hands off to calculatePathFromTopAltitude, which sizes circular rings from the top
 * altitude. Both routes write altitudes A, B and C back into the passed MissionSettingsParameters
 * before building labels from them. Each route then publishes an altitude override event, then a
 * statistics event, and returns a PathResult.
 */
package si.cynevia.pilot.missionEditor.path.dome

import com.mapbox.geojson.Feature
import com.mapbox.mapboxsdk.geometry.LatLng
import java.util.UUID
import kotlin.math.roundToInt
import si.cynevia.pilot.bus.missionSettings.MissionSettingsBus
import si.cynevia.pilot.bus.missionSettings.events.DomeMissionSettingsAltitudeOverrideEvent
import si.cynevia.pilot.bus.missionStatistics.MissionStatisticsBus
import si.cynevia.pilot.bus.missionStatistics.events.UpdateStatisticsEvent
import si.cynevia.pilot.helpers.AppSettings
import si.cynevia.pilot.helpers.CoordinateConverterHelper
import si.cynevia.pilot.helpers.MathHelper
import si.cynevia.pilot.helpers.UnitConverter
import si.cynevia.pilot.missionEditor.MissionSettingsParameters
import si.cynevia.pilot.missionEditor.model.LocalLine
import si.cynevia.pilot.missionEditor.model.MissionType
import si.cynevia.pilot.missionEditor.model.points.CircleDirectionPoint
import si.cynevia.pilot.missionEditor.model.points.LocalPoint
import si.cynevia.pilot.missionEditor.model.points.MissionEndPoint
import si.cynevia.pilot.missionEditor.model.points.MissionStartPoint
import si.cynevia.pilot.missionEditor.model.points.StructureCenterPoint
import si.cynevia.pilot.missionEditor.model.points.TextMapPoint
import si.cynevia.pilot.missionEditor.model.points.VertexPoint
import si.cynevia.pilot.missionEditor.path.PathHelper
import si.cynevia.pilot.missionEditor.path.PathResult

/**
 * The injected converterHelper property does every local/global conversion in both path routes;
 * featureFromPath receives its own converter as a parameter instead.
 */
class DomePathHelper(private val appSettings: AppSettings, private val converterHelper: CoordinateConverterHelper, private val mathHelper: MathHelper, private val missionStatisticsBus: MissionStatisticsBus, private val missionSettingsBus: MissionSettingsBus): PathHelper {

    /**
     * When true, calculatePath takes the three altitudes straight from the settings instead of
     * computing them from camera angles; ring radii are still derived from the outline. The
     * top-altitude route ignores this flag.
     */
    var forceAltitudesFromSettings = false

    /**
     * Used only to convert altitude labels to feet when the app is set to imperial units.
     */
    private val unitConverter = UnitConverter()

    /**
     * The converterHelper parameter shadows the class property inside this method.
     */
    override fun featureFromPath(
        circles: List<LocalLine>,
        structureCenter: StructureCenterPoint,
        converterHelper: CoordinateConverterHelper
    ): Feature? {
        // Adds nothing and defers entirely to the PathHelper default.
        return super.featureFromPath(circles, structureCenter, converterHelper)
    }

    override fun calculatePath(
        vertices: List<VertexPoint>,
        structureCenter: StructureCenterPoint,
        missionSettingsParameters: MissionSettingsParameters
    ): PathResult? {
        // Checked before the empty-vertices test, so an override still produces a path when no
        // outline vertices exist.
        if(missionSettingsParameters.shouldTriggerAltitudeOverride){
            return calculatePathFromTopAltitude(missionSettingsParameters.altitudeA, structureCenter, missionSettingsParameters)
        }
        if (vertices.isEmpty()) {
            return null
        }

        val cameraAngleC = missionSettingsParameters.cameraAngleC
        val cameraAngleB = missionSettingsParameters.cameraAngleB
        val cameraAngleA = missionSettingsParameters.cameraAngleA

        // Camera angles arrive in degrees; for example, 30 becomes 30 / 180 * π ≈ 0.5236 rad for
        // the trig calls below.
        val vertexRadC = cameraAngleC / 180.0 * Math.PI
        val vertexRadB = cameraAngleB / 180.0 * Math.PI
        val vertexRadA = cameraAngleA / 180.0 * Math.PI

        val localPoints = mutableListOf<LocalPoint>()

        // Vertices become offsets from the structure center, so the geometry below treats the
        // center as the origin.
        for (vertexPoint: VertexPoint in vertices) {
            val localPoint =
                converterHelper.globalPointToLocal(vertexPoint, structureCenter)
            localPoints.add(localPoint)
        }

        // Requires at least four vertices, with 0/2 and 1/3 as opposite pairs; fewer than four
        // throws IndexOutOfBoundsException.
        val horizontalDiameter =
            mathHelper.distance(listOf(localPoints[0], localPoints[2]))
        val maxX = horizontalDiameter / 2.0

        val verticalDiameter =
            mathHelper.distance(listOf(localPoints[1], localPoints[3]))
        val maxY = verticalDiameter / 2.0

        // The outer ring C uses the measured half-diameters directly as its x and y radii.
        val maxMiddlePointVertical = calculateCircle(maxX, maxY, missionSettingsParameters.structureRotationAngle)

        // Every inner ring's x radius is its y radius times this ratio, so all rings keep the
        // outline's proportions. A maxY of zero makes the ratio infinite or NaN.
        val differenceRatio = maxX / maxY

        //calculate angle C
        val angleCAdjacent = maxY / Math.cos(vertexRadC)
        // angleCAdjacent is a slant length L = maxY / cos C shared by all rings: each ring's y
        // radius is L·cos θ and its altitude L·sin θ. Example: maxX 40, maxY 20, C 30°, B 45°, A
        // 60° gives ratio 2 and L ≈ 23.09. Ring C: altitude ≈ 11.55. Ring B: radii 32.66 × 16.33,
        // altitude 16.33. Ring A: radii 23.09 × 11.55, altitude 20.0.
        val angleCOpposite = if (forceAltitudesFromSettings) missionSettingsParameters.altitudeC else Math.tan(vertexRadC) * maxY

        //calculate angle B

        val yOpposite = angleCAdjacent * Math.cos(vertexRadB)

        // yOpposite is ring B's y radius, stretched by the ratio to get its x radius.
        val angleBAdjacentFinal = yOpposite * differenceRatio
        val angleBOpposite = if (forceAltitudesFromSettings) missionSettingsParameters.altitudeB else Math.tan(vertexRadB) * yOpposite

        val circleBOpposite = calculateCircle(angleBAdjacentFinal, yOpposite, missionSettingsParameters.structureRotationAngle)

        //calculate angle A

        val angleAAdjacent = angleCAdjacent * Math.cos(vertexRadA)
        // Ring A gets the same treatment with the camera A angle.
        val xOpByAdjacentFinal = angleAAdjacent * differenceRatio
        val angleAOpposite = if (forceAltitudesFromSettings) missionSettingsParameters.altitudeA else Math.tan(vertexRadA) * angleAAdjacent

        val circleAOpposite = calculateCircle(xOpByAdjacentFinal, angleAAdjacent, missionSettingsParameters.structureRotationAngle)

        // Must run before getAltitudeLabels, which reads the altitudes back from these parameters
        // rather than from local values.
        missionSettingsParameters.altitudeA = angleAOpposite
        missionSettingsParameters.altitudeB = angleBOpposite
        missionSettingsParameters.altitudeC = angleCOpposite

        // Each circle has 45 lines, so index 45 × 0.15 = 6.75 truncates to 6; each label sits at
        // that line's start point.
        val altitudeLabels = getAltitudeLabels(
            missionSettingsParameters,
            converterHelper.localPointToGlobal(circleAOpposite[(circleAOpposite.size*0.15).toInt()].start, structureCenter),
            converterHelper.localPointToGlobal(circleBOpposite[(circleBOpposite.size*0.15).toInt()].start, structureCenter),
            converterHelper.localPointToGlobal(maxMiddlePointVertical[(maxMiddlePointVertical.size*0.15).toInt()].start, structureCenter)
        )

        // Index 45 × 0.63 = 28.35 truncates to 28, placing direction markers away from the label
        // positions at index 6.
        val directionA = converterHelper.localPointToGlobal(
            circleAOpposite[(circleAOpposite.size*0.63).toInt()].start,
            structureCenter
        )
        val directionB = converterHelper.localPointToGlobal(
            circleBOpposite[(circleBOpposite.size*0.63).toInt()].start,
            structureCenter
        )
        val directionC = converterHelper.localPointToGlobal(
            maxMiddlePointVertical[(maxMiddlePointVertical.size*0.63).toInt()].start,
            structureCenter
        )

        // All three markers receive the same fixed 129.0f value; only their positions differ.
        val directionPoints = listOf(
            CircleDirectionPoint(
                directionA.latitude,
                directionA.longitude,
                129.0f
            ),
            CircleDirectionPoint(
                directionB.latitude,
                directionB.longitude,
                129.0f
            ),
            CircleDirectionPoint(
                directionC.latitude,
                directionC.longitude,
                129.0f
            )
        )

        // The combined path runs outer ring C, then B, then A; firstPath and secondPath below
        // repeat the first two rings.
        val circles = mutableListOf<LocalLine>()

        circles.addAll(maxMiddlePointVertical)
        circles.addAll(circleBOpposite)
        circles.addAll(circleAOpposite)

        // Start is the first point of ring A. End is the last line's end on ring C, which is that
        // ring's first sample point because calculateCircle closes each loop.
        val pathResult =  PathResult(
            path = circles,
            firstPath = maxMiddlePointVertical,
            secondPath = circleBOpposite,
            missionStart = MissionStartPoint(
                UUID.randomUUID().toString(),
                converterHelper.localPointToGlobal(
                    circleAOpposite.first().start,
                    structureCenter
                )
            ),
            missionEnd = MissionEndPoint(
                UUID.randomUUID().toString(),
                converterHelper.localPointToGlobal(
                    maxMiddlePointVertical.last().end,
                    structureCenter
                )
            ),
            altitudeA = altitudeLabels[0],
            altitudeB = altitudeLabels[1],
            altitudeC = altitudeLabels[2],
            extraPoints = directionPoints
        )

        // The override event carries the altitudes just written back. The statistics event then
        // gets the original outline vertices along with the finished result.
        missionSettingsBus.publish(DomeMissionSettingsAltitudeOverrideEvent(missionSettingsParameters.altitudeA, missionSettingsParameters.altitudeB, missionSettingsParameters.altitudeC))

        missionStatisticsBus.publish(UpdateStatisticsEvent(missionSettingsParameters, MissionType.DOME, vertices, structureCenter, pathResult))

        return pathResult
    }

    /**
     * Produces labels such as "A - 20m" in A, B, C order; callers rely on that order when they
     * index the list 0, 1, 2.
     */
    fun getAltitudeLabels(
        missionSettingsParameters: MissionSettingsParameters,
        latLngA: LatLng,
        latLngB: LatLng,
        latLngC: LatLng
    ): List<TextMapPoint> {
        return listOf(
            TextMapPoint(
                "A - ${getAltitudeWithUnits(missionSettingsParameters.altitudeA)}",
                UUID.randomUUID().toString(),
                latLngA
            ),
            TextMapPoint(
                "B - ${getAltitudeWithUnits(missionSettingsParameters.altitudeB)}",
                UUID.randomUUID().toString(),
                latLngB
            ),
            TextMapPoint(
                "C - ${getAltitudeWithUnits(missionSettingsParameters.altitudeC)}",
                UUID.randomUUID().toString(),
                latLngC
            )
        )
    }

    /**
     * The unit choice is read on every call, so a changed app setting affects the next path built.
     */
    private fun getAltitudeWithUnits(altitude: Double): String{
        if (appSettings.unitType == UnitConverter.UNIT_TYPE.IMPERIAL) {
            // Feet are rounded to the nearest whole number, e.g. 16.33 m ≈ 53.58 ft gives 54.
            return "${unitConverter.convertMetersToFeet(altitude).roundToInt()}${UnitConverter.IMPERIAL_UNIT.FT.symbol}"
        }
        // Meters are truncated rather than rounded, so 11.55 is shown as 11.
        return "${altitude.toInt()}${UnitConverter.METRIC_UNIT.M.symbol}"
    }

    /**
     * Builds circular rings from the top altitude alone, using the same slant relation as
     * calculatePath with altitude A as the fixed input. Example: top 20 and A 60° give topLength ≈
     * 11.55 and L ≈ 23.09. With C 30° and B 45°, this yields ring C radius 20.0 at altitude 11.55
     * and ring B radius 16.33 at altitude 16.33.
     */
    private fun calculatePathFromTopAltitude(topAltitude: Double, structureCenter: StructureCenterPoint, missionSettingsParameters: MissionSettingsParameters): PathResult{

        val cameraAngleC = missionSettingsParameters.cameraAngleC
        val cameraAngleB = missionSettingsParameters.cameraAngleB
        val cameraAngleA = missionSettingsParameters.cameraAngleA

        val radianC = cameraAngleC / 180.0 * Math.PI
        val radianB = cameraAngleB / 180.0 * Math.PI
        val radianA = cameraAngleA / 180.0 * Math.PI

        // topLength is ring A's horizontal radius, the run beneath the top altitude at angle A; an
        // angle of 0° makes tan zero and the radius infinite.
        val topLength = topAltitude / Math.tan(radianA)

        val topCircle = calculateCircle(topLength, topLength, missionSettingsParameters.structureRotationAngle)

        // Slant length L from the center to ring A, reused for both lower rings.
        val cameraAngleALengthAdj = topLength / Math.cos(radianA)
        val cameraAngleALengthOpp = cameraAngleALengthAdj * Math.cos(radianC)
        // Reduces to L·sin C: ring C's altitude, paired with its radius L·cos C on the line above.
        val cameraAngleALengthOppFinal = Math.tan(radianC) * (cameraAngleALengthAdj * Math.cos(radianC))

        val cameraAngleCircle = calculateCircle(cameraAngleALengthOpp, cameraAngleALengthAdj * Math.cos(radianC), missionSettingsParameters.structureRotationAngle)

        val cameraAngleBLengthAdj = topLength / Math.cos(radianA)
        val cameraAngleBLengthOpp = cameraAngleBLengthAdj * Math.cos(radianB)
        // Multiplies by cameraAngleALengthAdj, which holds the same value as
        // cameraAngleBLengthAdj, giving L·sin B.
        val cameraAngleBLengthOppFinal = Math.tan(radianB) * (cameraAngleALengthAdj * Math.cos(radianB))

        val cameraAngleBCircle = calculateCircle(cameraAngleBLengthOpp, cameraAngleBLengthAdj * Math.cos(radianB), missionSettingsParameters.structureRotationAngle)


        // Eight points on an axis-aligned square whose half-side equals ring C's radius. The order
        // is the corners and edge midpoints starting at (−r, −r) and moving through (−r, 0), (−r,
        // r), (0, r) and on around. They replace the outline for this route.
        val boundaryPoints = listOf(
            VertexPoint(
                converterHelper.localPointToGlobal(
                    LocalPoint(
                        (cameraAngleALengthOpp * -1),
                        (cameraAngleALengthOpp * -1)
                    ),
                    structureCenter
                )
            ),
            VertexPoint(
                converterHelper.localPointToGlobal(
                    LocalPoint(
                        (cameraAngleALengthOpp * -1),
                        0.0
                    ),
                    structureCenter
                )
            ),
            VertexPoint(
                converterHelper.localPointToGlobal(
                    LocalPoint(
                        (cameraAngleALengthOpp * -1),
                        cameraAngleALengthOpp
                    ),
                    structureCenter
                )
            ),
            VertexPoint(
                converterHelper.localPointToGlobal(
                    LocalPoint(
                        0.0,
                        cameraAngleALengthOpp
                    ),
                    structureCenter
                )
            ),
            VertexPoint(
                converterHelper.localPointToGlobal(
                    LocalPoint(
                        cameraAngleALengthOpp,
                        cameraAngleALengthOpp
                    ),
                    structureCenter
                )
            ),
            VertexPoint(
                converterHelper.localPointToGlobal(
                    LocalPoint(
                        cameraAngleALengthOpp,
                        0.0
                    ),
                    structureCenter
                )
            ),
            VertexPoint(
                converterHelper.localPointToGlobal(
                    LocalPoint(
                        cameraAngleALengthOpp,
                        (cameraAngleALengthOpp * -1)
                    ),
                    structureCenter
                )
            ),
            VertexPoint(
                converterHelper.localPointToGlobal(
                    LocalPoint(
                        0.0,
                        (cameraAngleALengthOpp * -1)
                    ),
                    structureCenter
                )
            )
        )

        // Written before getAltitudeLabels for the same reason as in calculatePath; altitude C
        // receives L·sin C.
        missionSettingsParameters.altitudeA = topAltitude
        missionSettingsParameters.altitudeB = cameraAngleBLengthOppFinal
        missionSettingsParameters.altitudeC = cameraAngleALengthOppFinal

        val altitudeLabels = getAltitudeLabels(
            missionSettingsParameters,
            converterHelper.localPointToGlobal(topCircle[(topCircle.size*0.15).toInt()].start, structureCenter),
            converterHelper.localPointToGlobal(cameraAngleBCircle[(cameraAngleBCircle.size*0.15).toInt()].start, structureCenter),
            converterHelper.localPointToGlobal(cameraAngleCircle[(cameraAngleCircle.size*0.15).toInt()].start, structureCenter)
        )

        val directionTop = converterHelper.localPointToGlobal(
            topCircle[(topCircle.size*0.63).toInt()].start,
            structureCenter
        )
        val directionB = converterHelper.localPointToGlobal(
            cameraAngleBCircle[(cameraAngleBCircle.size*0.63).toInt()].start,
            structureCenter
        )
        val directionC = converterHelper.localPointToGlobal(
            cameraAngleCircle[(cameraAngleCircle.size*0.63).toInt()].start,
            structureCenter
        )

        val directionPoints = listOf(
            CircleDirectionPoint(
                directionTop.latitude,
                directionTop.longitude,
                129.0f
            ),
            CircleDirectionPoint(
                directionB.latitude,
                directionB.longitude,
                129.0f
            ),
            CircleDirectionPoint(
                directionC.latitude,
                directionC.longitude,
                129.0f
            )
        )

        // Same outer-to-inner order as calculatePath, so firstPath and secondPath mean the same
        // rings in both routes.
        val circles = mutableListOf<LocalLine>()

        circles.addAll(cameraAngleCircle)
        circles.addAll(cameraAngleBCircle)
        circles.addAll(topCircle)

        // verticesOverride hands the generated square back so it can stand in for the missing or
        // ignored outline.
        val pathResult = PathResult(
            path = circles,
            firstPath = cameraAngleCircle,
            secondPath = cameraAngleBCircle,
            missionStart = MissionStartPoint(
                UUID.randomUUID().toString(),
                converterHelper.localPointToGlobal(
                    topCircle.first().start,
                    structureCenter
                )
            ),
            missionEnd = MissionEndPoint(
                UUID.randomUUID().toString(),
                converterHelper.localPointToGlobal(
                    cameraAngleCircle.last().end,
                    structureCenter
                )
            ),
            altitudeA = altitudeLabels[0],
            altitudeB = altitudeLabels[1],
            altitudeC = altitudeLabels[2],
            verticesOverride = boundaryPoints,
            extraPoints = directionPoints
        )

        // Publishes the same three values just written into the parameters.
        missionSettingsBus.publish(DomeMissionSettingsAltitudeOverrideEvent(topAltitude, cameraAngleBLengthOppFinal, cameraAngleALengthOppFinal))

        // Statistics receive the generated square in place of any input vertices.
        missionStatisticsBus.publish(UpdateStatisticsEvent(missionSettingsParameters, MissionType.DOME, boundaryPoints, structureCenter, pathResult))

        return pathResult
    }

    /**
     * Samples an ellipse with radii xHelperLength and yHelperLength, rotates each point via
     * mathHelper, and returns 45 lines forming a closed loop.
     */
    private fun calculateCircle(
        xHelperLength: Double,
        yHelperLength: Double,
        angle: Double
    ): MutableList<LocalLine> {
        val marginPoints = mutableListOf<LocalPoint>()

        // 45 samples at 0°, 8°, …, 352°; 360° is not repeated because the closing line below joins
        // the last sample back to the first.
        for (index in 0 until 45) {
            val angleRad = (index * 8) / 180.0 * Math.PI

            val xHelper = Math.cos(angleRad) * xHelperLength
            val yHelper = Math.sin(angleRad) * yHelperLength

            val localPoint = mathHelper.rotateLocalPoint(LocalPoint(xHelper, yHelper), angle)

            marginPoints.add(localPoint)
        }

        val marginLines = mutableListOf<LocalLine>()

        // Joins consecutive samples, giving 44 lines from 45 points.
        for (index in 1 until marginPoints.size) {
            val firstPoint = marginPoints[index - 1]
            val secondPoint = marginPoints[index]

            val line = LocalLine(firstPoint, secondPoint)

            marginLines.add(line)
        }

        // The closing line from the 352° sample back to 0° makes 45 lines; the size × 0.15 and
        // size × 0.63 indexes depend on this count.
        marginLines.add(LocalLine(marginPoints[marginPoints.size - 1], marginPoints[0]))

        return marginLines
    }
}
