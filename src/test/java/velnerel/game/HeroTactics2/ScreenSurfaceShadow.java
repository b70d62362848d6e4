package velnerel.game.HeroTactics2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The phone's drawing surface, which Robolectric lacks: the holder locks a Canvas over an 816x480
 * bitmap, and each posted frame is copied to the screen that shots read.
 */
@Implements(SurfaceView.class)
public class ScreenSurfaceShadow extends ShadowSurfaceView {
	/**
	 * Shots read this copy; it is locked while written, so a shot never sees half a frame.
	 */
	static final Bitmap screen = Bitmap.createBitmap(816, 480, Bitmap.Config.ARGB_8888);

	final SurfaceHolder holder = new FakeSurfaceHolder() {
		// Every lock draws on this same bitmap, so what one frame leaves stays under the next.
		final Bitmap back = Bitmap.createBitmap(816, 480, Bitmap.Config.ARGB_8888);
		final int[] pixels = new int[816 * 480];

		@Override
		public Canvas lockCanvas(Rect dirty) {
			// The dirty rectangle is ignored: the whole bitmap is always given.
			return new Canvas(back);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			back.getPixels(pixels, 0, 816, 0, 0, 816, 480);
			synchronized (screen) {
				screen.setPixels(pixels, 0, 816, 0, 0, 816, 480);
			}
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}
}
