// Stands in for MPAndroidChart's dataprovider.ChartInterface base (no members used).
package app.chart;

public interface ChartBase {
}
