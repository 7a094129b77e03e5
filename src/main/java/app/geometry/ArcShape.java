/*
 * Shape of kind 6 that begins an arc for the given angle, then draws a line to the point at that
 * angle.
 */
package app.geometry;

public class ArcShape extends ShapeBase {

    public ArcShape() {
        super(6);
    }

    @Override
    public void appendArc(PathBuilder path, float value, float radius, float r) {
        path.begin(0f, r * radius, 180f, 180f - value);
        // The end point is (sin v, cos v) scaled by r × radius, since sin(90° - v) = cos v. For v
        // = 90 it lands at (r × radius, 0).
        path.lineTo(
                (float) (Math.sin(Math.toRadians(value)) * r * radius),
                (float) (Math.sin(Math.toRadians(90f - value)) * r * radius)
        );
    }
}
