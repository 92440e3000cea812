/*
 * Links a fixed pair of native shader sources and otherwise relies on GlFilter's default
 * single-texture recipe draw.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter2;

import calvizo.core.exception.CoreException;

public class PassthroughFilter extends GlFilter {

    public PassthroughFilter() throws CoreException {
    }

    public void configure() {
        linkProgram(
                jniShader.getShaderCode(4),
                jniShader.getExtendedShaderCode(25));
    }
}
