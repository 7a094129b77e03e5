// Stands in for MPAndroidChart's YAxis (Dependency = YAxis.AxisDependency).
package axis;

public class Axis {
    public enum Dependency {
        LEFT,
        RIGHT
    }
}
