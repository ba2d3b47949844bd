// Stand-in for dji.common.gimbal.RotationMode of the DJI Mobile SDK 4.x.
package dji.common.gimbal;

/**
 * The SDK also has RELATIVE_ANGLE.
 */
public enum RotationMode {
    ABSOLUTE_ANGLE
}
