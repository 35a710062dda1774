/*
 * Turns each image from ImageLoader into a circle cut from its centred square. Its result is what
 * goes into the memory cache and onto the view.
 */
package br.com.ralveno.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * An ImageLoader that shows each image as a circle (its centre square, cut round).
 */
public class ImageLoaderRounded extends ImageLoader {

	public ImageLoaderRounded(Context context) {
		super(context);
	}

	@Override
	protected Bitmap processar(Bitmap bitmap) {
		// For example, a 400x300 bitmap gives lado 300: the centred 300x300 square is cut out,
		// then painted as a 300-pixel circle with the corners left transparent.
		int lado = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap quadrado = ImageHelper.createScaledBitmap(bitmap, lado, lado, ImageHelper.ScalingLogic.CROP);
		Bitmap redondo = Bitmap.createBitmap(lado, lado, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(quadrado, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(redondo).drawCircle(lado / 2f, lado / 2f, lado / 2f, paint);
		return redondo;
	}
}
