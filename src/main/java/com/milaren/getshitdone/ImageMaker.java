package com.milaren.getshitdone;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the screens' images at the size of the screen they are on.
 */
public class ImageMaker {
	private static ImageMaker instance;
	
	/**
	 * Not synchronized, so there is one instance only while every caller is on the same thread.
	 */
	public static ImageMaker getInstance() {
		if (instance == null)
			instance = new ImageMaker();
		return instance;
	}
	
	/**
	 * Loads the drawable scaled to width x height; an ImageView shows it as its image, any other
	 * view as its background.
	 */
	@SuppressWarnings("deprecation")
	public void setImage(View view, Resources res, int drawableId, int width, int height) {
		// The full-size image is decoded, then stretched to exactly width x height, so its aspect
		// ratio changes unless the caller's sizes keep it; true turns on filtering.
		Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, drawableId), width, height, true);
		if (view instanceof ImageView)
			((ImageView) view).setImageBitmap(bitmap);
		else
			view.setBackgroundDrawable(new BitmapDrawable(res, bitmap));
	}
}
