// Stand-in for dji.common.gimbal.RotationMode of the DJI Mobile SDK 4.x.
package dji.common.gimbal;

public enum RotationMode {
    RELATIVE_ANGLE, ABSOLUTE_ANGLE, SPEED
}
