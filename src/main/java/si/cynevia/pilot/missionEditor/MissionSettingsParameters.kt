/*
 * Holds the editable settings for planning a mapping mission: camera, overlap, speed, grid,
 * structure and timeline options. The photo spacing, photo time and speed limit are not stored but
 * computed from the other fields on every read.
 */
package si.cynevia.pilot.missionEditor

import android.os.Parcel
import android.os.Parcelable
import android.util.Size

import com.mapbox.mapboxsdk.geometry.LatLng

class MissionSettingsParameters() : Parcelable {
    var numberOfExpectedPhotos: Int = 0

    var cameraSenzorSize : Size = Size(5472, 3648)
    var cameraFocalLength: Int = 3670
    var cameraResolution : Size = Size(0, 0)
    var shouldTriggerAltitudeOverride: Boolean = false

    var frontOverlap : Double = 0.70 // 70%
    var sideOverlap : Double = 0.70 // 70%
    var maxSpeed : Double = 5.0
    var missionSpeed : Double = 8.0
    var cameraAngle = 90
    var altitude = 60.0

    // camera interval
    val shootPhotoDistanceInterval
        get() = cameraSenzorSize.height.toDouble() / cameraFocalLength * altitude * (1-frontOverlap)

    /**
     * Seconds between photos at maxSpeed; with the defaults, about 17.89 / 5.0 = 3.58.
     */
    val shootPhotoTimeInterval
        get() = shootPhotoDistanceInterval / maxSpeed

    /**
     * Speed clamped to the range 1.0 to 10.0, taken as the photo distance over 2.1; with the
     * defaults, 17.89 / 2.1 gives about 8.52, which lies inside that range and is kept.
     */
    val maxAllowedSpeed
        get() = Math.max(Math.min(shootPhotoDistanceInterval / 2.1, 10.0), 1.0)

    var pathAngle = 0.0

    // multi grid settings
    var numOfLines = 4
    var angleBetweenImages = 10f
    var cornerRadius = 1.0
    var lastPhotoLocation: LatLng? = null
    var lastPhotoIndex: Int = 0

    // DEM settings
    val minDomeObjectHeight = 5.0f

    // Building structure settings
    var structureRotationAngle = 0.0
    var manualDome = true
    var altitudeA = 35.0
    var cameraAngleA = 70
    var altitudeB = 29.0
    var cameraAngleB = 50
    var altitudeC = 18.0
    var cameraAngleC = 30

    // Timeline settings
    var stopAndGo: Boolean = false
    var timeMode: Boolean = false
    var curvedMode: Boolean = false
    var doubleGrid: Boolean = false

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only a single int is written here; no settings field goes into the parcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    /**
     * createFromParcel reads that one int back and returns an instance holding the default field
     * values.
     */
    companion object CREATOR : Parcelable.Creator<MissionSettingsParameters> {
        override fun createFromParcel(parcel: Parcel): MissionSettingsParameters {
            parcel.readInt()
            return MissionSettingsParameters()
        }

        override fun newArray(size: Int): Array<MissionSettingsParameters?> {
            return arrayOfNulls(size)
        }
    }
}
