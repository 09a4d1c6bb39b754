/*
 * Bitmap helpers for avatars and covers: cropping to a centred circle, showing an avatar and a
 * cover with fallbacks, decoding a file at a reduced sample size, and a neighbour-averaging blur.
 * Each method is static and independent. All of them except showIconAndCover return a new bitmap
 * or null.
 */
package com.cytaren.app.model.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.cytaren.app.R;
import com.cytaren.app.model.constants.Config;

import java.io.File;

/**
 * 图片工具：圆形头像、按尺寸读取、模糊
 */
public class ImageUtil {

	/** 把头像裁成居中的圆形 */
	public static Bitmap getIconBitmap(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		android.graphics.Matrix matrix = new android.graphics.Matrix();
		// Shifts the source so that its middle square lies under the circle; a 200x120 bitmap
		// gives size 120 and offsets of -40 on x and 0 on y.
		matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}

	/** 显示头像和封面，没有图片时显示默认的 */
	public static void showIconAndCover(ImageView imageIcon, Bitmap iconBitmap,
			ImageView imageCover, Bitmap coverBitmap) {
		imageIcon.setImageBitmap(iconBitmap == null ? Config.iconBitmap : iconBitmap);
		if (coverBitmap == null) {
			imageCover.setImageResource(R.drawable.default_cover);
		} else {
			imageCover.setImageBitmap(coverBitmap);
		}
	}

	/** 读取图片，按2的幂缩小到不小于width x height；文件不存在或不能解码时为null */
	public static Bitmap readBitmapAutoSize(File file, int width, int height) {
		if (file == null || !file.exists())
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated.
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int sample = 1;
		// Doubles the sample while one more halving would still cover the target; a 2000x1500 file
		// for 400x300 stops at sample 4 and decodes to 500x375.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/** 盒式模糊，返回新图 */
	public static Bitmap convertToBlur(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		// The sampling distance is a tenth of the shorter side, at least 1; an 80x60 bitmap gives
		// r = 6.
		int w = bitmap.getWidth(), h = bitmap.getHeight(), r = Math.max(1, Math.min(w, h) / 10);
		int[] in = new int[w * h], out = new int[w * h];
		bitmap.getPixels(in, 0, w, 0, 0, w, h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				// Steps of r take nine samples, the pixel and its eight neighbours at distance r
				// clamped to the edges, and sum each channel separately.
				for (int dy = -r; dy <= r; dy += r) {
					for (int dx = -r; dx <= r; dx += r) {
						int px = Math.min(w - 1, Math.max(0, x + dx)), py = Math.min(h - 1, Math.max(0, y + dy));
						int c = in[py * w + px];
						a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff; n++;
					}
				}
				// n is always 9, so each channel average stays within 0..255 and cannot spill into
				// the neighbouring channel when repacked.
				out[y * w + x] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
		return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
	}
}
