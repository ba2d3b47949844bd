// Stand-in for dji.common.gimbal.Rotation of the DJI Mobile SDK 4.x: a gimbal rotation, built with its Builder.
package dji.common.gimbal;

/**
 * Unlike the SDK's Rotation, this stub keeps no roll or yaw and has no getters, so a built
 * rotation cannot be read back.
 */
public class Rotation {
    public static final float NO_ROTATION = Float.MAX_VALUE;

    private final RotationMode mode;
    private final float pitch;
    private final double time;

    private Rotation(Builder builder) {
        mode = builder.mode;
        pitch = builder.pitch;
        time = builder.time;
    }

    public static final class Builder {
        private RotationMode mode = RotationMode.ABSOLUTE_ANGLE;
        private float pitch = NO_ROTATION;
        private double time;

        public Builder mode(RotationMode mode) {
            this.mode = mode;
            return this;
        }

        public Builder pitch(float pitch) {
            this.pitch = pitch;
            return this;
        }

        public Builder time(double time) {
            this.time = time;
            return this;
        }

        public Rotation build() {
            return new Rotation(this);
        }
    }
}
