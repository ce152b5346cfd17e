package host;

import android.graphics.Rect;
import android.graphics.YuvImage;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Host's part: Robolectric has no YuvImage shadow, so compressToJpeg does nothing there. This one
 * turns the NV21 frame into a JPEG with javax.imageio, as the phone's own code does.
 */
@Implements(YuvImage.class)
public class ShadowYuvImageJpeg {
	@RealObject
	private YuvImage realImage;

	/**
	 * Quality is ignored and nothing is checked here, while Android's YuvImage uses quality and
	 * throws IllegalArgumentException for quality outside 0 to 100 or a rectangle outside the
	 * image.
	 */
	@Implementation
	protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
		byte[] yuv = realImage.getYuvData();
		int width = realImage.getWidth(), height = realImage.getHeight();
		BufferedImage image = new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < rectangle.height(); y++) {
			for (int x = 0; x < rectangle.width(); x++) {
				int sx = x + rectangle.left, sy = y + rectangle.top;
				int luma = yuv[sy * width + sx] & 0xff;
				int uv = width * height + (sy / 2) * width + (sx & ~1);
				int v = (yuv[uv] & 0xff) - 128, u = (yuv[uv + 1] & 0xff) - 128;
				image.setRGB(x, y, clamp(luma + 1.402 * v) << 16 | clamp(luma - 0.344 * u - 0.714 * v) << 8
						| clamp(luma + 1.772 * u));
			}
		}
		try {
			return ImageIO.write(image, "jpg", stream);
		} catch (IOException e) {
			return false;
		}
	}

	private static int clamp(double value) {
		return (int) Math.max(0, Math.min(255, value));
	}
}
