/*
 * A GL surface that draws with a C3Render and passes input on to it. Login info and touches reach
 * the renderer through queueEvent, so the renderer handles them on the GL thread. Touch data is
 * copied into plain arrays on the UI thread first, because the MotionEvent is recycled once
 * dispatch ends.
 */
package com.Tq.TexasClientAndroid;

import android.content.Context;
import android.view.MotionEvent;

import com.Tq.C3Engine.C3SurfaceView;

public class C3DemoGLSurfaceView extends C3SurfaceView {
	final C3Render mRenderer;

	public C3DemoGLSurfaceView(Context context) {
		super(context);
		mRenderer = new C3Render(context);
		// setRenderer starts the GL thread, so mRenderer must be built before this call.
		setRenderer(mRenderer);
	}

	// Layout comes before the surface, so the engine starts with the view's size.
	@Override
	protected void onSizeChanged(int nWidth, int nHeight, int nOldWidth, int nOldHeight) {
		mRenderer.setScreenWidthAndHeight(nWidth, nHeight);
		super.onSizeChanged(nWidth, nHeight, nOldWidth, nOldHeight);
	}

	/**
	 * The device info is captured as a final String, so the queued runnable can read it later on
	 * the GL thread.
	 */
	public void SendLoginInfoToServer(final String strDeviceInfo) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				mRenderer.SendLoginInfoToServer(strDeviceInfo);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int nCount = event.getPointerCount();
		final int[] ids = new int[nCount];
		final float[] xs = new float[nCount];
		final float[] ys = new float[nCount];
		// Every pointer is captured, because move and cancel report all fingers at once.
		for (int i = 0; i < nCount; i++) {
			ids[i] = event.getPointerId(i);
			xs[i] = event.getX(i);
			ys[i] = event.getY(i);
		}

		// Down and up carry only the pointer that went down or up.
		final int nIndex = event.getActionIndex();
		final int nId = event.getPointerId(nIndex);
		final int[] oneId = { nId };
		final float[] oneX = { event.getX(nIndex) };
		final float[] oneY = { event.getY(nIndex) };

		// The masked action drops the pointer-index bits. For example, a second finger going down
		// gives ACTION_POINTER_DOWN with action index 1, so oneId holds only that finger's id and
		// handleActionDown gets just that pointer.
		final int nAction = event.getActionMasked();
		queueEvent(new Runnable() {
			@Override
			public void run() {
				switch (nAction) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					mRenderer.handleActionDown(nId, oneId, oneX, oneY);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					mRenderer.handleActionUp(nId, oneId, oneX, oneY);
					break;
				case MotionEvent.ACTION_MOVE:
					mRenderer.handleActionMove(nCount, ids, xs, ys);
					break;
				case MotionEvent.ACTION_CANCEL:
					mRenderer.handleActionCancel(ids, xs, ys);
					break;
				default:
					break;
				}
			}
		});
		// The event is always consumed, so the view keeps receiving the rest of the gesture after
		// the down.
		return true;
	}
}
