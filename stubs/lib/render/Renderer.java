// Stands in for MPAndroidChart's utils.Transformer (the per-axis object the chart interface hands out).
package render;

public class Renderer {
}
