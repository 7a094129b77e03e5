/*
 * Shape of kind 0 that draws two sides of a right-angled triangle as an open path, with its apex
 * at x = value.
 */
package app.geometry;

public final class TriangleShape extends ShapeBase {

    public final float radius;

    public TriangleShape(float value) {
        super(0);
        // The radius used for drawing is 0.001 smaller than the value passed in.
        this.radius = value - 0.001f;
    }

    @Override
    public void appendPoints(float y, float value, float x, PathBuilder path) {

        // Because side = radius / √2, delta comes out equal to side, so the two legs meet at a
        // right angle. For radius 2 the ends are (value ∓ 1.414, 0.586) and the apex is (value,
        // -0.828).
        float side = (float) (radius * Math.sqrt(2) / 2);
        final float delta = (float) Math.sqrt(Math.pow(radius, 2) - Math.pow(side, 2));

        path.moveTo(value - side, -(float) (radius * Math.sqrt(2) - radius) + delta);
        path.lineTo(value, -(float) (radius * Math.sqrt(2) - radius));
        path.lineTo(value + side, -(float) (radius * Math.sqrt(2) - radius) + delta);
    }
}
