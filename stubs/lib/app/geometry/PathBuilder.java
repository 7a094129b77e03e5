// Stands in for the chart library's shape path builder that the inlined chart shapes draw into.
package app.geometry;

public interface PathBuilder {
    void begin(float x, float y, float startAngle, float sweepAngle);

    void moveTo(float x, float y);

    void lineTo(float x, float y);
}
