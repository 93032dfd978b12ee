// Device stand-in for the framework's EGLContextImpl, whose GLImpl needs native code Robolectric lacks.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
	long mEGLContext;

	public EGLContextImpl(long ctx) {
		mEGLContext = ctx;
	}

	// No GLImpl: libGDX draws through GLES20 (shadowed), never through this GL.
	@Override
	public GL getGL() {
		return null;
	}
}
