/*
 * Mutable touch state shared with CurveTouchController: filter parameters (zoom, handles,
 * sharpness, hueShift) plus the last normalized pointer positions, spacings and rotation used to
 * measure move deltas.
 */
package jp.co.solnevan.mtl.cameran.android.view.effects;

public class CurveState {
    public float zoom = 0.25f;
    public float handleX = 0.5f;
    public float handleY = 0.5f;
    public float sharpness = 0.1f;
    public float hueShift = 0.0f;
    public float handle2X = 0.5f;
    public float handle2Y = 0.5f;
    public float lastX;
    public float lastX2;
    public float lastY;
    public float lastY2;
    public float rotation = 0.0f;
    public float lastSecondX;
    public float lastSecondX2;
    public float lastSecondY;
    public float lastSecondY2;
    public float lastDistance;
    public float lastDistance2;
}
