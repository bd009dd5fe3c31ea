package com.Tq.C3Engine;

import android.content.Context;
import android.opengl.GLSurfaceView;

// The engine's GL surface; its Renderer is GLSurfaceView.Renderer.
public class C3SurfaceView extends GLSurfaceView {

	public C3SurfaceView(Context context) {
		super(context);
	}
}
