// Device stand-in for the framework's native EGLImpl: one config, one context, no surfaces.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {
	/**
	 * One display object with handle 1; both display getters return it, so callers compare equal.
	 */
	private final EGLDisplayImpl m_display = new EGLDisplayImpl(1);
	/**
	 * The single context is shared by creation and the current-context query; eglCreateContext
	 * ignores share and attribs and makes nothing new.
	 */
	private final EGLContextImpl m_context = new EGLContextImpl(1);
	/**
	 * An empty config object; its attributes come only from eglGetConfigAttrib, which ignores
	 * which config it is given.
	 */
	private final EGLConfig m_config = new EGLConfig() {};

	public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] num) {
		// Writes slot 0 only when the caller gave room, yet reports one match in any case, so num
		// must be non-null; attribs are ignored.
		if (configs != null && size > 0)
			configs[0] = m_config;
		num[0] = 1;
		return true;
	}

	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] num) {
		// Passes null attribs, which the chooser never reads.
		return eglChooseConfig(display, null, configs, size, num);
	}

	// RGBA8888 with a 16-bit depth buffer, nothing else.
	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		switch (attribute) {
			case EGL_RED_SIZE: case EGL_GREEN_SIZE: case EGL_BLUE_SIZE: case EGL_ALPHA_SIZE: value[0] = 8; break;
			case EGL_DEPTH_SIZE: value[0] = 16; break;
			// Stencil, sample and every other attribute read 0.
			default: value[0] = 0;
		}
		return true;
	}

	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) { return m_context; }
	public EGLContext eglGetCurrentContext() { return m_context; }
	public EGLDisplay eglGetDisplay(Object nativeDisplay) { return m_display; }
	public EGLDisplay eglGetCurrentDisplay() { return m_display; }
	/**
	 * No surfaces exist; each create or current-surface call returns EGL_NO_SURFACE.
	 */
	public EGLSurface eglGetCurrentSurface(int readdraw) { return EGL_NO_SURFACE; }
	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) { return EGL_NO_SURFACE; }
	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) { return EGL_NO_SURFACE; }
	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) { return EGL_NO_SURFACE; }
	public boolean eglInitialize(EGLDisplay display, int[] version) {
		// Reports EGL 1.4 when the caller asks for the version.
		if (version != null) { version[0] = 1; version[1] = 4; }
		return true;
	}
	/**
	 * Queries fail and leave value untouched.
	 */
	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return false; }
	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return false; }
	public String eglQueryString(EGLDisplay display, int name) { return ""; }
	/**
	 * EGL_SUCCESS, since no call here records an error.
	 */
	public int eglGetError() { return EGL_SUCCESS; }
	/**
	 * Teardown, binding and buffer calls do nothing and report success.
	 */
	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }
	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }
	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { return true; }
	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return true; }
	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) { return true; }
	public boolean eglReleaseThread() { return true; }
	public boolean eglTerminate(EGLDisplay display) { return true; }
	public boolean eglWaitGL() { return true; }
	public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
