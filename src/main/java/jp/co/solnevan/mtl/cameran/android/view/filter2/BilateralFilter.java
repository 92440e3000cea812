/*
 * Links a shader pair in configure and adds nothing else, so every draw path comes from GlFilter.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter2;

import calvizo.core.exception.CoreException;

public class BilateralFilter extends GlFilter {

    public BilateralFilter() throws CoreException {
        super();
    }

    public void configure() {
        linkProgram(jniShader.getShaderCode(2), jniShader.getExtendedShaderCode(28));
    }

}
