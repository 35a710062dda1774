package br.com.ralveno.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

public class ImageHelper {

	/** CROP: the source's centre is cut to the target's proportions, then scaled to fill it. */
	public static enum ScalingLogic {
		CROP
	}

	public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, ScalingLogic logic) {
		int largura = src.getWidth();
		int altura = src.getHeight();
		// Widest part of the source with the target's proportions
		if ((float) largura / altura > (float) dstWidth / dstHeight) {
			largura = altura * dstWidth / dstHeight;
		} else {
			altura = largura * dstHeight / dstWidth;
		}
		int x = (src.getWidth() - largura) / 2;
		int y = (src.getHeight() - altura) / 2;
		Bitmap dst = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
		new Canvas(dst).drawBitmap(src, new Rect(x, y, x + largura, y + altura),
				new Rect(0, 0, dstWidth, dstHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
		return dst;
	}

	/** Returns a copy of src turned by angle degrees (clockwise). */
	public static Bitmap RotateBitmap(Bitmap src, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}
}
