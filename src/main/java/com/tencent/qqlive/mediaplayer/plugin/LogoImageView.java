package com.tencent.qqlive.mediaplayer.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * The ImageView of one logo. It keeps the bitmap set into it, so that the logo can also be
 * painted on the overlay surface.
 */
public class LogoImageView extends ImageView {
	private Bitmap mBitmap = null;

	public LogoImageView(Context context) {
		super(context);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// Every set is recorded, null included, so getmBitmap always matches the last bitmap
		// given.
		mBitmap = bm;
		super.setImageBitmap(bm);
	}

	public Bitmap getmBitmap() {
		return mBitmap;
	}
}
