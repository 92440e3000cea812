/*
 * Wraps one OpenGL ES 2.0 shader program and the steps to draw a textured quad with it, and serves
 * as the base class for the filters here. A subclass links its program once through linkProgram.
 * Each draw then calls useProgram, sets any uniforms, binds one or two input textures with their
 * vertex and texture-coordinate buffers, and ends in drawQuad. Locations are looked up by name and
 * cached for each linked program. All calls need a current GL context on the calling thread.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter2;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;
import jp.co.solnevan.mtl.cameran.android.jni.JniShaderCode;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import lombok.SneakyThrows;
import calvizo.core.exception.CoreException;

public class GlFilter {

    /**
     * Maps attribute or uniform names to locations in the current program. Only found locations
     * are stored, and the map is emptied each time a new program is linked.
     */
    private final HashMap<String, Integer> locationCache = new HashMap<String, Integer>();
    private int programId = 0;
    private int fragmentShader = 0;
    private int vertexShader = 0;


    /**
     * Supplies the shader source strings that subclasses pass to linkProgram. It is fetched from
     * ShaderManager as each instance is constructed.
     */
    protected JniShaderCode jniShader = ShaderManager.getJniShaderCode();

    public GlFilter() throws CoreException {

    }

    public boolean isProgramValid() {
        return programId != 0;
    }

    /**
     * Returns the shader handle, or 0 without throwing when glCreateShader yields 0. If
     * compilation fails, the shader is deleted and an Exception carrying the GL info log is
     * thrown.
     */
    private int compileShader(int shaderType, String shaderScript) throws Exception {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader != 0) {
            GLES20.glShaderSource(shader, shaderScript);
            GLES20.glCompileShader(shader);
            int status[] = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
            if (status[0] == 0) {
                String errorLog = GLES20.glGetShaderInfoLog(shader);
                GLES20.glDeleteShader(shader);
                throw new Exception(errorLog);
            }
        }
        return shader;
    }

    /**
     * Lombok's SneakyThrows lets the checked Exception from a failed compile or link escape
     * without being declared, so configure() callers receive it unchecked.
     */
    @SneakyThrows
    public void linkProgram(String vertexShaderScript, String fragmentShaderScript) {
        // A program is built at most once. While programId is non-zero, further calls return at
        // once, so release() must be called before new sources can be linked.
        if (isProgramValid()) {
            return;
        }
        vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderScript);
        fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderScript);
        int program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
            int linkStatus[] = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                String errorLog = GLES20.glGetProgramInfoLog(program);
                release();
                throw new Exception(errorLog);
            }
        }

        // The shaders can be deleted here because they stay attached to the program, and GL frees
        // them together with it.
        GLES20.glDeleteShader(fragmentShader);
        GLES20.glDeleteShader(vertexShader);
        fragmentShader = 0;
        vertexShader = 0;

        this.programId = program;
        this.locationCache.clear();
    }

    public void release() {
        if (programId != 0) {
            GLES20.glDeleteProgram(programId);
            programId = 0;
        }
    }

    public void useProgram() {
        GLES20.glUseProgram(programId);
    }

    public int getLocation(String name) {
        int loc;
        if (locationCache.containsKey(name)) {
            loc = locationCache.get(name);
        } else {
            // The name is tried first as an attribute and then as a uniform, so one cache serves
            // both kinds. A name found in neither returns -1 and is logged but never cached, so
            // the lookup and the log entry repeat on every call.
            loc = GLES20.glGetAttribLocation(programId, name);
            if (loc == -1) {
                loc = GLES20.glGetUniformLocation(programId, name);
            }
            if (loc == -1) {
                Logger.log("GlslShader", "Could not get attrib location for " + name);
            } else {
                locationCache.put(name, loc);
            }
        }
        return loc;
    }

    /**
     * Reads two floats per vertex from each buffer for "position" and "inputTextureCoordinate",
     * and binds the texture to unit 0 for the "inputImageTexture" sampler. The program must
     * already be in use, because the sampler uniform is set on the current program.
     */
    public void bindInput(int texture, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
        GLES20.glVertexAttribPointer(getLocation("position"), 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(getLocation("position"));

        GLES20.glVertexAttribPointer(getLocation("inputTextureCoordinate"), 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(getLocation("inputTextureCoordinate"));

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(getLocation("inputImageTexture"), 0);
    }

    /**
     * Adds a second coordinate set and texture to what bindInput does. texture2 goes to unit 1 for
     * "inputImageTexture2", and each image is sampled with its own coordinates. Unit 1 is left as
     * the active texture afterwards.
     */
    public void bindTwoInputs(int texture1, int texture2, FloatBuffer vertexBuffer, FloatBuffer texCoord1Buffer, FloatBuffer texCoord2Buffer) {
        GLES20.glVertexAttribPointer(getLocation("position"), 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(getLocation("position"));

        GLES20.glVertexAttribPointer(getLocation("inputTextureCoordinate"), 2, GLES20.GL_FLOAT, false, 0, texCoord1Buffer);
        GLES20.glEnableVertexAttribArray(getLocation("inputTextureCoordinate"));

        GLES20.glVertexAttribPointer(getLocation("inputTextureCoordinate2"), 2, GLES20.GL_FLOAT, false, 0, texCoord2Buffer);
        GLES20.glEnableVertexAttribArray(getLocation("inputTextureCoordinate2"));


        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture1);
        GLES20.glUniform1i(getLocation("inputImageTexture"), 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture2);
        GLES20.glUniform1i(getLocation("inputImageTexture2"), 1);
    }

    /**
     * Default recipe draw: the "current" texture through this program, using the full-screen
     * vertex buffer and coordinate buffer 1, with no uniforms of its own. A missing "current"
     * entry unboxes null and throws NullPointerException.
     */
    public void applyRecipe(ApiResponseFilterRecipeDetailDto dto, HashMap<String, Integer> textureObjectMap) {
        useProgram();
        int currentTexture= textureObjectMap.get("current");

        this.bindInput(currentTexture, GlTextureHelper.getFullBuffer(), GlTextureHelper.getBuffer(1));

        drawQuad();

        if (ShaderManager.isDebug()) {
            Logger.logFormat(getClass().getSimpleName(), "%s", getClass().getSimpleName());
        }

    }

    public void applyRecipeWithImage(ApiResponseFilterRecipeDetailDto dto, HashMap<String, Integer> textureObjectMap) {
        useProgram();

        int currentTexture= textureObjectMap.get("current");
        String imageName = dto.getImageName();
        // The second texture is looked up by the recipe's image name, and its coordinates come
        // from the DTO, so its mapping can differ from the first input's.
        int maskTexture = textureObjectMap.get(imageName);
        this.bindTwoInputs(currentTexture, maskTexture, GlTextureHelper.getFullBuffer(), GlTextureHelper.getBuffer(1), GlTextureHelper
                .getCoordBufferFromDto(dto));

        drawQuad();

        if (ShaderManager.isDebug()) {
            Logger.logFormat(getClass().getSimpleName(), "%s texture2=%s", getClass().getSimpleName(), imageName);
        }

    }

    public void applyRecipeWithAlpha(ApiResponseFilterRecipeDetailDto dto, HashMap<String, Integer> textureObjectMap) {
        useProgram();
        float alpha = dto.getAlpha();
        // Apart from this step, which writes the recipe's alpha to "alphaPercent" right after
        // useProgram, the method matches applyRecipeWithImage.
        GLES20.glUniform1f(this.getLocation("alphaPercent"), alpha);

        int currentTexture= textureObjectMap.get("current");
        String imageName = dto.getImageName();
        int maskTexture = textureObjectMap.get(imageName);
        this.bindTwoInputs(currentTexture, maskTexture, GlTextureHelper.getFullBuffer(), GlTextureHelper.getBuffer(1), GlTextureHelper
                .getCoordBufferFromDto(dto));

        drawQuad();

        if (ShaderManager.isDebug()) {
            Logger.logFormat(getClass().getSimpleName(), "%s alpha=%f texture2=%s", getClass().getSimpleName(), alpha, imageName);
        }

    }

    /**
     * Clears the bound framebuffer to transparent black, then draws four vertices as a triangle
     * strip, which forms two triangles covering the quad. The vertex buffer must therefore hold at
     * least four 2-float positions.
     */
    public void drawQuad(){
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Draw the quad
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

}
