/*
 * Checks the wallpaper engine's frame playback with native graphics, so decoded bitmaps hold real
 * pixels. The engine chooses a portrait or landscape frame set from the surface size. While
 * visible it advances one frame every 50 ms and turns back at frame 30; while hidden it stops.
 */
package com.evvanix.thanksgiving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyLiveWallPaperServiceTest {
	static final int SHAPE = 0xFFFF9800;
	static final int GROUND = 0xFF3E2723;

	/** Each placeholder frame holds a 12-pixel square, moving down (portrait) or right (landscape). */
	static void assertShapeAt(Bitmap frame, int x, int y) {
		assertEquals(SHAPE, frame.getPixel(x, y));
		// The mirrored pixel must be background, which rules out a frame filled entirely with the
		// shape colour.
		assertEquals(GROUND, frame.getPixel(frame.getWidth() - 1 - x, frame.getHeight() - 1 - y));
	}

	@Test
	public void engineDecodesItsFramesAndPlaysThemForwardAndBack() {
		MyLiveWallPaperService service = Robolectric.setupService(MyLiveWallPaperService.class);
		MyLiveWallPaperService.WallpaperEngine engine = (MyLiveWallPaperService.WallpaperEngine) service.onCreateEngine();
		assertEquals(36, engine.bwidth, 0);
		assertEquals(64, engine.bheight, 0);

		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 720, 1280);
		assertSame(engine.myVBit, engine.myBit);
		// The scale is surface size over frame size: 720 / 36 = 20 and 1280 / 64 = 20.
		assertEquals(20, engine.sx, 0);
		assertEquals(20, engine.sy, 0);
		engine.onVisibilityChanged(true);
		// Becoming visible draws frame 1 at once; each 50 ms then advances one frame, so 29 steps
		// reach 30.
		assertEquals(1, engine.index);
		assertShapeAt(engine.currentBitmap, 18, 1 + 6);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(29 * 50));
		assertEquals(30, engine.index);
		// The square lies at y = 1 on frame 1 and y = 52 on frame 30; the + 6 samples inside the
		// 12-pixel square.
		assertShapeAt(engine.currentBitmap, 18, 52 + 6);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// Past frame 30 playback turns back, so the next step gives 29.
		assertEquals(29, engine.index);

		engine.onVisibilityChanged(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A full second while hidden leaves the index unchanged, so no frames are scheduled then.
		assertEquals(29, engine.index);

		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 1920, 1080);
		assertSame(engine.myHBit, engine.myBit);
		// The landscape frames are 64 by 36, so 1920 / 64 = 30 and 1080 / 36 = 30.
		assertEquals(30, engine.sx, 0);
		assertEquals(30, engine.sy, 0);
		engine.drawFrame();
		assertEquals(64, engine.currentBitmap.getWidth());
		// 28 * 52 / 30 is 48 in int arithmetic, so the pixel sampled is x = 54.
		assertShapeAt(engine.currentBitmap, 28 * 52 / 30 + 6, 18);
	}

	@Test
	public void turningLandscapeOnItsLastFramePlaysBack() {
		MyLiveWallPaperService service = Robolectric.setupService(MyLiveWallPaperService.class);
		MyLiveWallPaperService.WallpaperEngine engine = (MyLiveWallPaperService.WallpaperEngine) service.onCreateEngine();
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 720, 1280);
		engine.onVisibilityChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(28 * 50));
		assertEquals(29, engine.index);
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 1920, 1080);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * 50));
		// After the switch at frame 29, two 50 ms steps must leave the index at 28, below where it
		// started.
		assertEquals(28, engine.index);
	}
}
