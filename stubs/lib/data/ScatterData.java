// Stands in for MPAndroidChart's data.ScatterData.
package data;

public class ScatterData extends ChartData {
}
