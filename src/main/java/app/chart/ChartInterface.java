package app.chart;

import axis.Axis;
import data.ChartData;
import render.Renderer;

/**
 * Interface that provides needed functionality for a Chart.
 */
public interface ChartInterface extends ChartBase {

    /**
     * Highlighting and renderers are looked up per axis dependency.
     */
    boolean isHighlightEnabled(Axis.Dependency axis);

    Renderer getRenderer(Axis.Dependency axis);

    ChartData getData();

    float getLowestVisibleX();

    float getHighestVisibleX();

}
