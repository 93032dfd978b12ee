// Renderer stand-in: answers the GLES20 queries libGDX makes (ids, status, limits, strings); nothing is drawn.
package org.valrevo.app;

import android.opengl.GLES20;

import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these static methods in place of GLES20's own, so libGDX's GL calls return
 * fixed, successful answers without a real context.
 */
@Implements(GLES20.class)
public class GLES20Shadow {
	/**
	 * One counter serves every texture, buffer, framebuffer, renderbuffer, shader and program, so
	 * no two objects share an id; ids start at 1 and never reach 0.
	 */
	private static int s_lastId = 0;

	/**
	 * The increment is synchronized so that concurrent callers cannot receive the same id.
	 */
	private static synchronized int nextId() {
		return ++s_lastId;
	}

	/**
	 * Fills n slots starting at offset: with the counter at 5, n=2 and offset=1 writes 6 to ids[1]
	 * and 7 to ids[2].
	 */
	private static void gen(int n, int[] ids, int offset) {
		for (int i = 0; i < n; i++)
			ids[offset + i] = nextId();
	}

	/**
	 * Writes with absolute puts counted from the current position, so the buffer's position is
	 * left where the caller set it.
	 */
	private static void gen(int n, IntBuffer ids) {
		for (int i = 0; i < n; i++)
			ids.put(ids.position() + i, nextId());
	}

	// Compile, link and validate always succeed; a program has no active uniforms or attributes.
	private static int status(int pname) {
		switch (pname) {
			case GLES20.GL_COMPILE_STATUS: case GLES20.GL_LINK_STATUS: case GLES20.GL_VALIDATE_STATUS: return 1;
			default: return 0;
		}
	}

	/**
	 * Any query not listed here, including ones libGDX may not ask, reads 0.
	 */
	private static int limit(int pname) {
		switch (pname) {
			case GLES20.GL_MAX_TEXTURE_SIZE: case GLES20.GL_MAX_RENDERBUFFER_SIZE: return 4096;
			case GLES20.GL_MAX_TEXTURE_IMAGE_UNITS: case GLES20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS: case GLES20.GL_MAX_VERTEX_ATTRIBS: return 16;
			case GLES20.GL_MAX_VERTEX_UNIFORM_VECTORS: case GLES20.GL_MAX_FRAGMENT_UNIFORM_VECTORS: return 256;
			default: return 0;
		}
	}

	@Implementation protected static void glGenTextures(int n, int[] ids, int offset) { gen(n, ids, offset); }
	@Implementation protected static void glGenTextures(int n, IntBuffer ids) { gen(n, ids); }
	@Implementation protected static void glGenBuffers(int n, int[] ids, int offset) { gen(n, ids, offset); }
	@Implementation protected static void glGenBuffers(int n, IntBuffer ids) { gen(n, ids); }
	@Implementation protected static void glGenFramebuffers(int n, int[] ids, int offset) { gen(n, ids, offset); }
	@Implementation protected static void glGenFramebuffers(int n, IntBuffer ids) { gen(n, ids); }
	@Implementation protected static void glGenRenderbuffers(int n, int[] ids, int offset) { gen(n, ids, offset); }
	@Implementation protected static void glGenRenderbuffers(int n, IntBuffer ids) { gen(n, ids); }
	@Implementation protected static int glCreateShader(int type) { return nextId(); }
	@Implementation protected static int glCreateProgram() { return nextId(); }

	/**
	 * Any other pname, such as the info-log length, gets 0 from status, which agrees with the
	 * empty logs returned below.
	 */
	@Implementation protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) { params[offset] = status(pname); }
	@Implementation protected static void glGetShaderiv(int shader, int pname, IntBuffer params) { params.put(params.position(), status(pname)); }
	@Implementation protected static void glGetProgramiv(int program, int pname, int[] params, int offset) { params[offset] = status(pname); }
	@Implementation protected static void glGetProgramiv(int program, int pname, IntBuffer params) { params.put(params.position(), status(pname)); }
	@Implementation protected static String glGetShaderInfoLog(int shader) { return ""; }
	@Implementation protected static String glGetProgramInfoLog(int program) { return ""; }
	/**
	 * Every framebuffer reports complete, so setting one up never fails.
	 */
	@Implementation protected static int glCheckFramebufferStatus(int target) { return GLES20.GL_FRAMEBUFFER_COMPLETE; }

	@Implementation protected static void glGetIntegerv(int pname, int[] params, int offset) { params[offset] = limit(pname); }
	@Implementation protected static void glGetIntegerv(int pname, IntBuffer params) { params.put(params.position(), limit(pname)); }

	@Implementation
	protected static String glGetString(int name) {
		// The version string begins with "OpenGL ES 2.0"; the empty extension string means no GL
		// extension is reported as present.
		switch (name) {
			case GLES20.GL_VERSION: return "OpenGL ES 2.0 stand-in";
			case GLES20.GL_SHADING_LANGUAGE_VERSION: return "OpenGL ES GLSL ES 1.00";
			case GLES20.GL_EXTENSIONS: return "";
			default: return "Robolectric stand-in";
		}
	}
}
