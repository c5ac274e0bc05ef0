/*
 * Renders video frames held as three single-channel Y, U and V textures onto a full-screen quad,
 * converting them to RGB in the fragment shader, with pinch zoom and drag panning.
 * onSurfaceCreated compiles and links the shaders, binds the samplers to texture units 0 to 2, and
 * points the quad's position and texture-coordinate attributes at direct buffers. Zoom is a scale
 * matrix uploaded in onDrawFrame. Panning shifts the texture coordinates instead: setScroll writes
 * a clamped, temporary shift into the live texture-coordinate buffer, and setScrollDone folds that
 * shift into baseTextureCoords. setScroll converts pixels using the view size recorded by
 * onSurfaceChanged.
 */
package com.renrarel.advrvue;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer {
    protected Context _context;
    /**
     * Only stored and read through GetSurfaceImageDraw and SetSurfaceImageDraw; nothing in this
     * class's drawing reads it.
     */
    protected boolean _bSequenceImageDraw = false;
    /**
     * Magnification used by onDrawFrame for the scale matrix and by setScroll to size the pan
     * range; 1 means no zoom and is set in onSurfaceCreated.
     */
    private float zoomScale;
    /**
     * Pan offset in texture-coordinate units (fractions of the texture), not pixels; setScroll
     * converts from pixels.
     */
    private float scrollX;
    private float scrollY;

    /**
     * Multiplies each position by the matrix uniform; onDrawFrame only loads a pure x/y scale, so
     * the row-vector order gives the same result as matrix * position.
     */
    private final String vertexShaderSource = "" +
            "uniform mat4 matrix;" +
            "attribute vec4 position;" +
            "attribute vec4 inputTextureCoordinate;" +
            "varying vec2 textureCoordinate;" +
            "void main() {" +
            "  gl_Position = position * matrix;" +
            "  textureCoordinate = inputTextureCoordinate.xy;" +
            "}";

    /**
     * Samples the three planes at the same coordinate, centers U and V around zero and converts to
     * RGB with fixed coefficients; when both red and blue come out negative, the pixel is written
     * as opaque black instead.
     */
    private final String fragmentShaderSource = "" +
            "precision mediump float;" +
            "varying highp vec2 textureCoordinate;" +
            "uniform sampler2D y_tex;" +
            "uniform sampler2D u_tex;" +
            "uniform sampler2D v_tex;" +
            "void main() {" +
            "  float y; y = texture2D(y_tex, textureCoordinate).r;" +
            "  float u; u = texture2D(u_tex, textureCoordinate).r - .5;" +
            "  float v; v = texture2D(v_tex, textureCoordinate).r - .5;" +
            "  float r = y + 1.403 * v;" +
            "  float g = y - 0.344 * u - 0.714 * v;" +
            "  float b = y + 1.77  * u;" +
            "  if (r < 0.0 && b < 0.0)\n" +
            "    gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);\n" +
            "  else\n" +
            "    gl_FragColor = vec4(r, g, b, 1.0);\n" +
            "}";

    /**
     * Full clip-space quad in triangle-strip order: bottom-left, bottom-right, top-left,
     * top-right.
     */
    private final float[] vertexCoords = {
        -1.0f, -1.0f,
         1.0f, -1.0f,
        -1.0f,  1.0f,
         1.0f,  1.0f
    };

    /**
     * Per-vertex texture coordinates in the same order; v is flipped so texture row 0 appears at
     * the top of the screen.
     */
    private final float[] textureCoords = {
        0.0f, 1.0f,
        1.0f, 1.0f,
        0.0f, 0.0f,
        1.0f, 0.0f
    };

    private FloatBuffer positionBuffer;
    private FloatBuffer textureCoordBuffer;

    private int program;

    /**
     * Holds the renderbuffer name generated in onSurfaceCreated, but loadShader also uses slot 0
     * as scratch for the compile status, so calling loadShader after glGenRenderbuffers overwrites
     * the name.
     */
    private int[] renderbuffers = new int[1];
    private float[] transformMatrix = new float[16];

    protected int _videoWidth;
    protected int _videoHeight;
    protected int _viewWidth;
    protected int _viewHeight;

    private float videoAspect;
    private float viewAspect;

    private float scaleX;
    private float scaleY;

    /**
     * Coordinates currently written to the buffer: baseTextureCoords plus the drag that is still
     * in progress.
     */
    private float [] scrolledTextureCoords = new float[8];
	/**
	 * Coordinates with all committed pans applied; starts as textureCoords and is advanced only by
	 * setScrollDone.
	 */
	private float [] baseTextureCoords = new float[8];
	
    /**
     * Stays -1 unless the three-argument constructor sets it; getChannel reports it for tap
     * callbacks.
     */
    protected int _channel = -1;
    
    public GLRenderer() {}

    public GLRenderer(int channel, Context context, boolean bSequenceImageDraw ) {
        super();
        _channel = channel;
        _context = context;
        _bSequenceImageDraw = bSequenceImageDraw;
    }

    public boolean GetSurfaceImageDraw() {
    	return _bSequenceImageDraw;
    }
    
    public void SetSurfaceImageDraw( boolean bGet ) {
    	_bSequenceImageDraw = bGet;
    }
    
    public int getChannel() {
    	return _channel;
    }

    /**
     * Returns the compiled shader handle, or 0 after deleting the shader when compilation fails.
     */
    public int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);

        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, renderbuffers, 0);
        if (renderbuffers[0] == 0) {
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        if (videoAspect > viewAspect) {
            scaleX = zoomScale;
            scaleY = zoomScale;
        }
        else if (videoAspect < viewAspect) {
            scaleX = zoomScale;
            scaleY = zoomScale;
        }
        else {
            scaleX = zoomScale;
            scaleY = zoomScale;
        }
        
        // Rebuilt from the identity on every frame; e.g. zoomScale 2 stretches the quad to -2..2
        // in clip space, so only its middle half is visible.
        Matrix.setIdentityM(transformMatrix, 0);
        Matrix.scaleM(transformMatrix, 0, scaleX, scaleY, 1.0f);

        int matrix = GLES20.glGetUniformLocation(program, "matrix");
        GLES20.glUniformMatrix4fv(matrix, 1, false, transformMatrix, 0);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        _viewWidth = width;
        _viewHeight = height;
        // Both aspects are set to the surface's, replacing any ratio an earlier setVideoSize
        // computed.
        viewAspect = (float)width / (float)height;
        videoAspect = viewAspect;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);

        int y_tex = GLES20.glGetUniformLocation(program, "y_tex");
        int u_tex = GLES20.glGetUniformLocation(program, "u_tex");
        int v_tex = GLES20.glGetUniformLocation(program, "v_tex");

        GLES20.glEnable(GLES20.GL_TEXTURE_2D);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        GLES20.glGenRenderbuffers(1, renderbuffers, 0);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbuffers[0]);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
             GLES20.GL_RENDERBUFFER, renderbuffers[0]);

        // The program must be current before glUniform1i; the y, u and v samplers read texture
        // units 0, 1 and 2, so the planes have to be bound to those units.
        GLES20.glUseProgram(program);
        GLES20.glUniform1i(y_tex, 0);
        GLES20.glUniform1i(u_tex, 1);
        GLES20.glUniform1i(v_tex, 2);

        int textureCoordHandle = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        GLES20.glEnableVertexAttribArray(textureCoordHandle);
        // Direct buffer in native byte order (4 bytes per float), passed to glVertexAttribPointer
        // as a client-side array; GL reads its contents at draw time, so later rewrites by
        // setScroll take effect without re-pointing the attribute.
        textureCoordBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4).order(ByteOrder.nativeOrder())
            .asFloatBuffer();
        textureCoordBuffer.put(textureCoords);
        textureCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordHandle, 2, GLES20.GL_FLOAT, false, 0, textureCoordBuffer );

        int positionHandle = GLES20.glGetAttribLocation(program, "position");
        GLES20.glEnableVertexAttribArray(positionHandle);
        positionBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4).order(ByteOrder.nativeOrder())
            .asFloatBuffer();
        positionBuffer.put(vertexCoords);
        positionBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        
        // Resets zoom and pan whenever the surface is created, and recopies the default
        // coordinates into baseTextureCoords, which discards any committed pan.
        zoomScale = 1.0f;
        scaleX = scaleY = 1.0f;
        scrollX = scrollY = 0;
        
        for (int i = 0; i < 8; i++) {
   		  baseTextureCoords[i] = textureCoords[i];
        }
    }

    /**
     * Acts only on a real change: stores the zoom and reruns setScroll with no drag, so the
     * committed pan is clamped to the new range and the buffer is rewritten; baseTextureCoords
     * itself is left as is.
     */
    public void setScale(float scale) {
        if (this.zoomScale != scale) {
            this.zoomScale = scale;
            setScroll(0, 0);
        }
    }
    
    public void setScroll(float x, float y) {
    	// Converts pixels to texture units relative to the zoomed view: a 1000-pixel drag on a
    	// 1000-pixel view at zoom 2 gives 0.5.
    	scrollX = x / (_viewWidth *   zoomScale);
    	scrollY = y / (_viewHeight*  zoomScale);
  
       	float fTextureCrop = zoomScale - 1.0f;
    	// Half the texture fraction the zoom hides, (zoom - 1) / zoom / 2: 0.25 at zoom 2 and 0 at
    	// zoom 1.
    	float widthRatio = fTextureCrop * (1.0f / zoomScale) * 0.5f;
    	
    	// The panned edge coordinate may range over [1 - widthRatio, 1 + widthRatio], with the
    	// same range on both axes.
    	float tx = 1.0f - widthRatio;
    	float ty = 1.0f - widthRatio;
    	
    	float rx = widthRatio + 1.0f;
    	float ry = widthRatio + 1.0f;
    	
    	// Tests the right edge's u (index 2) and the bottom edge's v (index 1); both are 1.0
    	// before any pan.
    	float ltx = baseTextureCoords[2] + scrollX;
    	float lty = baseTextureCoords[1] + scrollY;
    	
        // Pulls the shift back into range. In the example above, ltx 1.5 exceeds 1.25, so scrollX
        // drops to 0.25. At zoom 1 the range collapses to exactly 1, which cancels any offset.
        if (ltx < tx)       { scrollX += (tx - ltx); }
    	else if (ltx > rx ) { scrollX -= (ltx - rx); }
    	
    	if (lty < ty)       { scrollY += (ty - lty); }
    	else if (lty > ry ) { scrollY -= (lty - ry); }
        
    	// Adds the same clamped shift to every vertex, so the quad samples a moved window without
    	// changing shape.
    	scrolledTextureCoords[0] = baseTextureCoords[0] + scrollX;
    	scrolledTextureCoords[1] = baseTextureCoords[1] + scrollY;
    	
 	    scrolledTextureCoords[2] = baseTextureCoords[2] + scrollX;
 	    scrolledTextureCoords[3] = baseTextureCoords[3] + scrollY;
 	       
		scrolledTextureCoords[4] = baseTextureCoords[4] + scrollX;
		scrolledTextureCoords[5] = baseTextureCoords[5] + scrollY;
    	
	    scrolledTextureCoords[6] = baseTextureCoords[6] + scrollX;
	    scrolledTextureCoords[7] = baseTextureCoords[7] + scrollY;
    	
        // The buffer is null until onSurfaceCreated; rewinding to position 0 lets GL read from the
        // start.
        if( textureCoordBuffer != null) {
        	textureCoordBuffer.clear();
        	textureCoordBuffer.put(scrolledTextureCoords);
        	textureCoordBuffer.position(0);
        }
    }
    
    /**
     * Commits the last clamped shift into the base, then calls setScroll(0, 0) so the buffer
     * matches the new base and the next drag starts from it.
     */
    public void setScrollDone() {
        baseTextureCoords[0] += scrollX;
        baseTextureCoords[2] += scrollX;
        baseTextureCoords[4] += scrollX;
        baseTextureCoords[6] += scrollX;
        baseTextureCoords[1] += scrollY;
        baseTextureCoords[3] += scrollY;
        baseTextureCoords[5] += scrollY;
        baseTextureCoords[7] += scrollY;
        setScroll(0,0);
    }
    
    public void setVideoSize(int width, int height) {
        _videoWidth = width;
        _videoHeight = height;

        float w = width;
        float h = height;
        // For these four sizes the height is doubled before the aspect is taken; e.g. 704x240
        // gives 704/480, about 1.47.
        if ( (_videoWidth == 704 && _videoHeight == 240) ||
        	 (_videoWidth == 704 && _videoHeight == 288) ||
        	 (_videoWidth == 720 && _videoHeight == 240) ||
        	 (_videoWidth == 720 && _videoHeight == 288)) {
            h = height * 2.0f;
        }

        this.videoAspect = w / h;
    }
}
