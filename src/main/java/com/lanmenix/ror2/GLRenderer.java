/*
 * Forwards the GLSurfaceView renderer callbacks to native code on the GL thread: setup with the
 * profile path and locale once the surface exists, resize on every size change, and one native
 * render per frame.
 */
package com.lanmenix.ror2;

import android.opengl.GLSurfaceView;
import android.util.Log;

import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer {
	private final static String LOG_TAG = "GLRenderer";
	@Override
	public void onDrawFrame(GL10 gl) {
		GLActivity.nativeRender();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {

		Log.i(LOG_TAG,"onSurfaceChanged w=" + w + " height=" + h);

		GLActivity.nativeResize(w,h);

	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.i(LOG_TAG,"onSurfaceCreated(...)");

		// Locale.toString joins language and country with an underscore, such as en_US.
		String lang = Locale.getDefault().toString();

		GLActivity.nativeInit(GLActivity.PROFILE_PATH,lang);


	}

}
