/*
 * Reuses CurveFilter's drawing but supplies the green-channel levels from the ShaderManager
 * singleton instead of the red ones.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter2;

import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import calvizo.core.exception.CoreException;

public class AltCurveFilter extends CurveFilter {

	public AltCurveFilter() throws CoreException {
        super();
    }

    @Override
    public float[] getLevels() {
    	// levels Greenの場合
		float[] levels = new float[3];

		ShaderManager sm = ShaderManager.getInstance();
		// Keep the max, gamma, min order, because CurveFilter.applyRecipe reads index 2 as the
		// minimum and index 0 as the maximum.
		levels[0] = sm.greenMax;
		levels[1] = sm.greenGamma;
		levels[2] = sm.greenMin;

		return levels;
	}

}
