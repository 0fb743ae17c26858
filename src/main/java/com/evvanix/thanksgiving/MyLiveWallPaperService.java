/*
 * Runs an animated live wallpaper that plays a fixed sequence of raw-resource frames forward, then
 * backward, with a 50 ms delay between draws. Each engine picks the portrait or landscape frame
 * set from its surface shape and scales one decoded frame at a time onto the canvas. The next draw
 * is scheduled on the shared handler only while the engine is visible. getBitmap undoes a byte
 * transform on each stored frame before decoding it.
 */
package com.evvanix.thanksgiving;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MyLiveWallPaperService extends WallpaperService {

	/**
	 * One handler serves all engines; each engine removes only its own mDrawFrame.
	 */
	private final Handler mHandler = new Handler();
	private final Paint mPaint = new Paint();

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	class WallpaperEngine extends Engine {
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		int[] myHBit;
		int[] myVBit;
		/**
		 * The frame set in use, chosen in onSurfaceChanged; drawFrame relies on it being set
		 * before the first draw.
		 */
		int[] myBit;

		Bitmap currentBitmap;
		Bitmap baseBitmap;
		float width;
		float height;
		/**
		 * Current position in myBit; together with isgo it drives the back-and-forth playback.
		 */
		int index;
		float sx;
		float sy;
		float nx;
		float ny;
		float bwidth;
		float bheight;

		private String Key="coolplay";
		private boolean mVisible;
		/**
		 * True while index moves forward, false while it moves back.
		 */
		private boolean isgo=true;
		private final Runnable mDrawFrame = new Runnable() {
			public void run() {
				drawFrame();
			}
		};

		WallpaperEngine() {
			super();
			// init runs in the constructor, so the frame lists and the base frame size exist
			// before any surface callback.
			init();
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {

			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
		}

		public void onDestroy() {
			mHandler.removeCallbacks(mDrawFrame);
			super.onDestroy();
		}

		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible) {
				drawFrame();
			} else {
				// Stops the loop and frees the current frame while hidden; becoming visible again
				// redraws at once, which restarts the loop.
				mHandler.removeCallbacks(mDrawFrame);

				if (currentBitmap != null) {
					currentBitmap.recycle();
					currentBitmap = null;
				}
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
									 int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			this.width = width;
			this.height = height;
			if (myBit != null) {
				myBit = null;
			}
			// Sizes come from sqx001, a portrait frame, so the landscape branch divides by the
			// swapped dimensions. For example, a 720x1280 frame on a 1920x1080 surface gives sx =
			// 1920/1280 = 1.5 and sy = 1080/720 = 1.5.
			if (width < height) { // 竖屏图片
				myBit = myVBit;
				sy = height / bheight;
				sx = width / bwidth;
			} else {
				myBit = myHBit;
				sx = width / bheight;
				sy = height / bwidth;
			}
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing mVisible stops a pending drawFrame from scheduling another one.
			mVisible = false;
			mHandler.removeCallbacks(mDrawFrame);
			if (currentBitmap != null) {
				currentBitmap.recycle();
				currentBitmap = null;
			}
		}

		public void onOffsetsChanged(float xOffset, float yOffset,
									 float xOffsetStep, float yOffsetStep, int xPixelOffset,
									 int yPixelOffset) {
		}

		// 帧序号在首尾之间往返播放
		void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			// Only one decoded frame is held at a time; the previous one is recycled before the
			// next is decoded.
			if (currentBitmap != null) {
				currentBitmap.recycle();
				currentBitmap = null;
			}
			// With 31 portrait frames, index runs 1, 2, ..., 30, then 29, ..., 0, then climbs
			// again, so each end frame is drawn once per turn.
			if (isgo) {
				if (index < (myBit.length - 1)) {
					index++;
				}
				if (index >= (myBit.length - 1)) {
					isgo = false;
				}
			} else {
				index--;
				if (index == 0) {
					isgo = true;
				}
			}
			currentBitmap = getBitmap(myBit[index]);

			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null) {
					c.save();
					// Fills the whole surface with mPaint, whose default colour is black, before
					// drawing the scaled frame.
					c.drawRect(0, 0, width, height, mPaint);
					c.scale(sx, sy, 0, 0);
					c.drawBitmap(currentBitmap, 0, 0, null);
					c.restore();
				}
			} finally {

				// Posting is attempted only for a canvas that was actually locked, and errors
				// while posting are ignored.
				if (c != null) {
					try {
						holder.unlockCanvasAndPost(c);
					} catch (Exception e) {
					}
				}
			}
			// Removing first keeps at most one pending callback per engine, even when
			// onVisibilityChanged calls drawFrame directly.
			mHandler.removeCallbacks(mDrawFrame);
			if (mVisible) {
				mHandler.postDelayed(mDrawFrame, 50);
			}
		}

		// 资源文件的前 20 个字节经过异或处理，读取时还原
		public Bitmap getBitmap(int r) {
			Bitmap bitmap = null;
			byte[] data = null;
			try {
				// The buffer is sized from available() and filled by a single read call.
				InputStream in = getResources().openRawResource(r);
				data = new byte[in.available()];
				in.read(data);
				in.close();
                int count=0;
				for (int i = 0; i < data.length; i++) {
                    count++;
                    if (count<=20){
                        // The compound assignment narrows the int hash to its low 8 bits. XOR with
                        // the same value undoes itself.
                        data[i] ^= Key.hashCode();
                    }else{
                        data[i]=data[i];
                    }
				}
			} catch (Exception e) {
			} finally {
				// Decoding sits in finally, so it is attempted even after a read error.
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
			return bitmap;
		}

		void init() {
			myVBit = new int[] { R.raw.sqx000, R.raw.sqx001, R.raw.sqx002,
					R.raw.sqx003, R.raw.sqx004, R.raw.sqx005, R.raw.sqx006,
					R.raw.sqx007, R.raw.sqx008, R.raw.sqx009, R.raw.sqx010,
					R.raw.sqx011, R.raw.sqx012, R.raw.sqx013, R.raw.sqx014,
					R.raw.sqx015, R.raw.sqx016, R.raw.sqx017, R.raw.sqx018,
					R.raw.sqx019, R.raw.sqx020, R.raw.sqx021, R.raw.sqx022,
					R.raw.sqx023, R.raw.sqx024, R.raw.sqx025, R.raw.sqx026,
					R.raw.sqx027, R.raw.sqx028, R.raw.sqx029, R.raw.sqx030 };
			myHBit = new int[] { R.raw.hqx001, R.raw.hqx002, R.raw.hqx003,
					R.raw.hqx004, R.raw.hqx005, R.raw.hqx006, R.raw.hqx007,
					R.raw.hqx008, R.raw.hqx009, R.raw.hqx010, R.raw.hqx011,
					R.raw.hqx012, R.raw.hqx013, R.raw.hqx014, R.raw.hqx015,
					R.raw.hqx016, R.raw.hqx017, R.raw.hqx018, R.raw.hqx019,
					R.raw.hqx020, R.raw.hqx021, R.raw.hqx022, R.raw.hqx023,
					R.raw.hqx024, R.raw.hqx025, R.raw.hqx026, R.raw.hqx027,
					R.raw.hqx028, R.raw.hqx029, R.raw.hqx030 };
			// Only the dimensions are kept; the frame is recycled immediately.
			baseBitmap = getBitmap(R.raw.sqx001);
			bwidth = baseBitmap.getWidth();
			bheight = baseBitmap.getHeight();
			baseBitmap.recycle();
			baseBitmap = null;
		}

	}
}
