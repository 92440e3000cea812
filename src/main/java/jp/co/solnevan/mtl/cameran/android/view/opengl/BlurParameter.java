/*
 * Holds the blur settings shared by BlurHelper and its filters, with positions and sizes stored as
 * fractions of the render size.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl;

public class BlurParameter {

    // Circle
    public float mCircleRadius = 0.25f;
    public float mCirclePointX = 0.5f;
    public float mCirclePointY = 0.5f;

    /**
     * Touch base points, set when a gesture starts and moved forward after each applied step.
     */
    public float mCircleBasePointX1;
    public float mCircleBasePointY1;
    public float mCircleBasePointX2;
    public float mCircleBasePointY2;
    public float mCircleBaseDistance;

    // Liner
    public float mLinerSize = 0.1f;
    public float mLinerAngle = 0.0f;
    public float mLinerPointX = 0.5f;
    public float mLinerPointY = 0.5f;

    public float mLinerBasePointX1;
    public float mLinerBasePointY1;
    public float mLinerBasePointX2;
    public float mLinerBasePointY2;
    public float mLinerBaseDistance;
    public float mLinerBaseAngle = 0.0f;
}
