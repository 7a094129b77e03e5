// Stands in for MPAndroidChart's data.ChartData.
package data;

public class ChartData {
}
