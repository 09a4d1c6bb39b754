/*
 * Renders CircleProgress into a 100x100 bitmap with native graphics. It then samples pixels on the
 * ring to tell the layers apart: the main progress colour, a different sub-progress colour and the
 * grey background ring.
 */
package com.cytaren.app.view.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleProgressTest {

	/** 从顶端顺时针percent处圆环上的颜色 */
	private static int colorAt(Bitmap bitmap, float percent) {
		// Percent becomes degrees by 3.6 (100% is 360°). Sin gives the x offset and minus cos
		// moves y up from the centre at (50, 50), so 25% lands on the right side.
		double angle = Math.toRadians(percent * 3.6);
		// (100 - 3) / 2 = 48.5 px from the centre, just inside the bitmap edge.
		float radius = (bitmap.getWidth() - 3) / 2f;
		return bitmap.getPixel((int) (50 + radius * Math.sin(angle)), (int) (50 - radius * Math.cos(angle)));
	}

	private static Bitmap draw(CircleProgress circle) {
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		circle.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void drawsMainOverSubOverBackground() {
		CircleProgress circle = new CircleProgress(Robolectric.buildActivity(Activity.class).get(), null);
		circle.layout(0, 0, 100, 100);
		circle.setMainProgress(25);
		circle.setSubProgress(50);
		Bitmap bitmap = draw(circle);
		// 12% lies inside main's 25%, 38% only inside sub's 50%, and 75% beyond both.
		int main = colorAt(bitmap, 12), sub = colorAt(bitmap, 38), background = colorAt(bitmap, 75);
		assertEquals(0xFF3FB2F0, main);
		assertEquals(0xFFDDDDDD, background);
		assertNotEquals(main, sub);
		assertNotEquals(background, sub);
		// 进度归零后只剩底圈
		circle.setMainProgress(0);
		circle.setSubProgress(0);
		// With both progresses at 0, the point that showed the main colour now shows the
		// background.
		assertEquals(background, colorAt(draw(circle), 12));
	}
}
