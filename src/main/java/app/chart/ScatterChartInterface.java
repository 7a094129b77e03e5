/*
 * Chart contract that also hands out its data as ScatterData.
 */
package app.chart;

import data.ScatterData;

public interface ScatterChartInterface extends ChartInterface {
    ScatterData getScatterData();
}
