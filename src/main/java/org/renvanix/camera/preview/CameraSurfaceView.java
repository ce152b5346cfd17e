/*
 * A SurfaceView that fetches its holder once at construction; its (Context, AttributeSet)
 * constructor is the one layout inflation calls, so it can be declared in XML.
 */
package org.renvanix.camera.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The surface that the camera preview is drawn on.
 */
public class CameraSurfaceView extends SurfaceView {
	SurfaceHolder mSurfaceHolder;

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSurfaceHolder = getHolder();
	}

	public SurfaceHolder getSurfaceHolder() {
		return mSurfaceHolder;
	}
}
