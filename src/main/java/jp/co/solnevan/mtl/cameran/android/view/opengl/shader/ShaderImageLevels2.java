/*
 * Reuses all of the level correction in ShaderImageLevels, but draws with the ShaderManager's
 * mLevelsNew values instead of its mLevels values.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.shader;

import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;

import calvizo.core.exception.CoreException;

/** mLevelsNew* の値を使うレベル補正用シェーダー */
public class ShaderImageLevels2 extends ShaderImageLevels {

	public ShaderImageLevels2() throws CoreException {
	}

	@Override
	public float[] getLevelParam(){
			// パラメータ設定
			ShaderManager shaderManager 	= ShaderManager.getInstance();

			float[] out = new float[3];
			out[0] = shaderManager.mLevelsNewMax;
			out[1] = shaderManager.mLevelsNewMid;
			out[2] = shaderManager.mLevelsNewMin;

            return out;
	}

}
