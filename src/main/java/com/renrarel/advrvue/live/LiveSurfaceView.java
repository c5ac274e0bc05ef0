/*
 * Shows live video frames, handed in as ARGB pixel arrays, on a SurfaceView through a background
 * drawing thread, with pinch zoom, panning and still capture to JPEG. Callers pass frames to
 * changeImageAtSurfaceView; the thread rebuilds its bitmap when it gets new pixels and repaints on
 * every pass into displayRect, drawing the no-signal image until the first frame arrives.
 * setSurfaceSize must come before setDisplaySize, whose centring offsets read the full size, and
 * setZoomMode(true) must come before the zoom and pan calls, since it creates the matrix they
 * change. A capture request is saved on the drawing thread and reported through the Handler to the
 * ChildSurfaceCallback.
 */
package com.renrarel.advrvue.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renrarel.advrvue.R;
import com.renrarel.common.NLog;
import com.renrarel.common.Properties;
import com.renrarel.common.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LiveSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{

	private static final String TAG = "LiveSurfaceView";
	private Context context = null;
	private ChildSurfaceCallback childCallback = null;
	private Surface surface = null;
	private SurfaceHolder holder;
	private DrawThread drawThread = null;
	private volatile boolean imageChanged = false;
	/**
	 * offsetX and offsetY centre the view-sized region inside the full surface, e.g. full width
	 * 1920 and view width 1080 give offsetX = (1920-1080)/2 = 420.
	 */
	private int fullWidth = 0, fullHeight = 0, viewWidth=0, viewHeight = 0, offsetX=0,offsetY = 0;
	/**
	 * Total zoom factor built up over pinch steps, held between minZoom and maxZoom by
	 * setScaleZoomView and reset to 1 when zoom mode ends.
	 */
	private float zoomScale = 1f;
	/**
	 * Target rectangle the whole frame bitmap is scaled into on each draw; while it is null the
	 * thread draws nothing.
	 */
	private Rect displayRect = null;
	private float zoomCenterX =0f, zoomCenterY = 0f;
	private int pendingCount = 0;
	private Object lock = new Object();
	private boolean zoomMode = false;
	private boolean captureRequested = false;
	private final int readyCode = 1;
	private final int captureCode = 2;
	private int surfaceId;
	private final float maxZoom = 5f;
	private final float minZoom = 1f;
	private Bitmap noSignalBitmap = null;
	private Bitmap frameBitmap = null;
	private Matrix zoomMatrix;
	/**
	 * Built with no looper argument, so it runs on the looper of the thread that builds the view;
	 * this moves capture results off the drawing thread before the callback sees them.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case captureCode :
					// msg.obj carries only the file name; the folder is Properties.AppImageFolder.
					String imagePath = (String)msg.obj;
					if(childCallback != null)
					{
						childCallback.captureScreenCb(imagePath);
					}
					else
					{
						NLog.e(TAG, "LiveSurfaceView > mChildSurfaceCallback.captureScreenCb is null ! ");
					}
					break;
			}
		}
	};

	public LiveSurfaceView(Context context)
	{
		super(context);
		this.context = context;
		this.holder = getHolder();
		holder.addCallback(this);

		// The placeholder shown before any frame depends on the target site; the thread is created
		// here but only started in surfaceCreated.
		if(Properties.TargetSite == Properties.GetSite.HELLOCCTV) noSignalBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.hellocctv_cam_blank);
		else noSignalBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.cam_nosignal);

		if(drawThread == null) drawThread = new DrawThread();
	}

	public LiveSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		this.holder = getHolder();
		holder.addCallback(this);

		if(Properties.TargetSite == Properties.GetSite.HELLOCCTV) noSignalBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.hellocctv_cam_blank);
		else noSignalBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.cam_nosignal);

		if(drawThread == null) drawThread = new DrawThread();
	}

	/**
	 * Only clears the loop flag; unlike surfaceDestroyed it does not wait for the thread to
	 * finish.
	 */
	public void CloseDrawThread()
	{
		if(drawThread != null)
		{
			drawThread.setLoop(false);
		}
	}

	public void changeImageAtSurfaceView(int[] pixelData, int width, int height)
	{
		// This switches the draw thread from the no-signal image to frames. The thread's own flag
		// triggers rebuilding the bitmap, so the frame is handed over before the switch: else the
		// thread could draw a frame bitmap not yet built.
		if(drawThread != null)drawThread.setImageData(pixelData, width, height);

		imageChanged = true;
	}

	public void setCallback(ChildSurfaceCallback callback, int id)
	{
		this.childCallback = callback;
		surfaceId = id;
	}

	public void setCapture()
	{
		captureRequested = true;
	}

	public void setDisplaySize(int imageViewWidth, int imageViewHeight)
	{
		NLog.d(TAG, "LiveSurfaceView setDisplaySize imageViewWidth = "+imageViewWidth +" imageViewHeight = "+imageViewHeight);
		this.viewWidth = imageViewWidth;
		this.viewHeight = imageViewHeight;

		// Uses fullWidth and fullHeight, so setSurfaceSize must run first; a view larger than the
		// surface gives negative offsets.
		this.offsetX = (fullWidth-imageViewWidth)/2;
		this.offsetY = (fullHeight-imageViewHeight)/2;
		this.displayRect = new Rect(offsetX, offsetY, offsetX+viewWidth , offsetY+viewHeight);
	}

	public void setInitSurfaceImageSize()
	{
		// Clearing the flag makes the drawing thread fall back to the no-signal image at full
		// surface size.
		imageChanged = false;
		displayRect = new Rect(0,0,fullWidth , fullHeight);
		NLog.d(TAG, "LiveSurfaceView InitSurface fullViewWidth = "+fullWidth +" fullViewHeight = "+fullHeight);
	}

	public void setMoveZoomView(float moveX, float moveY)
	{

	 	NLog.d(TAG, "moveX = "+ moveX + " moveY = " +moveY);

		int disY = 0;
		int disX = 0 ;
		float[] matrix = new float[9];
		// The current translation and scale are read so the pan can be limited to keep the zoomed
		// view region covering the surface.
		zoomMatrix.getValues(matrix);
		// 사진의 왼쪽 x좌표가 0보다 크면 더이상 오른쪽으로 이동하지 않는다.
		if(matrix[Matrix.MTRANS_X] < 0f-(offsetX*matrix[Matrix.MSCALE_X]))
		{
			// moveX만큼 이동했을때 사진의 왼쪽 x좌표가 0,0을 넘지않으면
			if ((matrix[Matrix.MTRANS_X] + moveX) > 0f-(offsetX*matrix[Matrix.MSCALE_X]) )
			{
				// moveX범위를 조정한다.
				disX = (int) ((0f-(offsetX*matrix[Matrix.MSCALE_X])) - matrix[Matrix.MTRANS_X]);
			}
			// moveX만큼 이동했을때 사진의 오른쪽 x좌표가 VIEW의 width보다 작으면
			else if ((matrix[Matrix.MTRANS_X] + moveX) < (fullWidth - (viewWidth*matrix[Matrix.MSCALE_X]) - (offsetX*matrix[Matrix.MSCALE_X]))	)
			{
				// moveX범위를 조정한다.
				disX = (int) ((fullWidth - (viewWidth*matrix[Matrix.MSCALE_X]) - (offsetX*matrix[Matrix.MSCALE_X]))	- matrix[Matrix.MTRANS_X]);

			}
			else
			{
				// 이동시키고자 하는 만큼 이동시킨다.
				disX = (int) moveX;
			}
		}

		// Same clamping as for X: the top edge of the mapped region, offsetY*scale+ty, may not go
		// below 0 and its bottom edge may not rise above fullHeight.
		if(matrix[Matrix.MTRANS_Y] < 0-(offsetY*matrix[Matrix.MSCALE_X]) )
		{
			// moveY만큼 이동했을때 사진의 위쪽 y좌표가 0,0을 넘지않으면
			if ((matrix[Matrix.MTRANS_Y] + moveY) > 0-(offsetY*matrix[Matrix.MSCALE_X]))
			{
				disY = (int) ((0-(offsetY*matrix[Matrix.MSCALE_X])) - (matrix[Matrix.MTRANS_Y]));
			}
			// moveY만큼 이동했을때 사진의 아래쪽 y좌표가 VIEW의 height보다 작으면
			else if ((matrix[Matrix.MTRANS_Y] + moveY ) <=(fullHeight - (viewHeight*matrix[Matrix.MSCALE_Y]) - (offsetY*matrix[Matrix.MSCALE_X])))
			{
				// moveY범위를 조정한다.
				disY = (int) ((fullHeight - (viewHeight*matrix[Matrix.MSCALE_Y]) - (offsetY*matrix[Matrix.MSCALE_X]))	- matrix[Matrix.MTRANS_Y]);
			}
			else
			{
				disY = (int) moveY;
			}
		}

		// The clamped shift is applied after any earlier scale, so it moves the image in surface
		// pixels.
		zoomMatrix.postTranslate(disX, disY);

 		NLog.d(TAG, "disX = "+ disX + " disY = " +disY);
	}

	/**
	 * Multiplies the zoom by scale about the zoom centre, then re-centres or clamps the
	 * translation so the mapped view region either sits centred or covers the surface.
	 */
	public void setScaleZoomView(float scale)
	{
		float scaleMove = scale;
		//초기 값
		int disY =0;
		int disX = 0;

		int scrMTRANS_X = 0;
		int scrMTRANS_Y = 0;

		float[] matrix = new float[9];
		zoomMatrix.getValues(matrix);

		// Clamps the total zoom, e.g. zoomScale 4 and scale 1.5 give 6, over maxZoom 5, so this
		// step scales by 5/4 = 1.25 and zoomScale becomes 5.
		if ((zoomScale*scale) < minZoom)
		{
			scaleMove = minZoom/zoomScale;
			zoomScale = minZoom;
		}
		else if ((zoomScale*scale) > maxZoom)
		{
			scaleMove = maxZoom/zoomScale;
			zoomScale = maxZoom;

		}
		else
		{
			zoomScale *= scale;
		}

		zoomMatrix.postScale(scaleMove, scaleMove, zoomCenterX, zoomCenterY);
		// Values are read again because the post-scale changed both scale and translation.
		zoomMatrix.getValues(matrix);

 	   // 사진의 가로길이가 View보다 작을때
		if((viewWidth*matrix[Matrix.MSCALE_X]) < fullWidth)
		{
			// 가운데로
			scrMTRANS_X = ((int) (fullWidth-(viewWidth*matrix[Matrix.MSCALE_X])))/2;
			// Shifts so the mapped left edge lands on the centred position, e.g. view width 1080
			// at scale 1.5 is 1620 wide, so its left edge goes to (1920-1620)/2 = 150.
			disX = (scrMTRANS_X - (int) (matrix[Matrix.MTRANS_X]+(offsetX*matrix[Matrix.MSCALE_X])));
		}
 	   // 사진의 가로길이가 VIEW보다 클때
		else
		{
			// 사진의 왼쪽 x좌표가 0보다 크면 0으로
			if(matrix[Matrix.MTRANS_X] > 0-(offsetX*matrix[Matrix.MSCALE_X]))
			{
				// Left edge would show a gap, so it is moved back to the surface's left side.
				disX = (int) ((0-(offsetX*matrix[Matrix.MSCALE_X])) - matrix[Matrix.MTRANS_X]);
			}
			// 사진의 오른쪽 x좌표가 VIEW의 width보다 작다면 width로
			else if(matrix[Matrix.MTRANS_X] <= (fullWidth - (viewWidth*matrix[Matrix.MSCALE_X])- (offsetX*matrix[Matrix.MSCALE_X])))
			{
				// Right edge, (offsetX+viewWidth)*scale+tx, would fall short of fullWidth, so the
				// image is moved to meet it.
				disX = (int) ((fullWidth - (viewWidth*matrix[Matrix.MSCALE_X])- (offsetX*matrix[Matrix.MSCALE_X]))	- matrix[Matrix.MTRANS_X]);
			}
		}
 	   // 사진의 세로길이가 View보다 작을때
		if((viewHeight*matrix[Matrix.MSCALE_Y]) < fullHeight)
		{
			// 가운데로
			scrMTRANS_Y = ((int) (fullHeight-(viewHeight*matrix[Matrix.MSCALE_Y])))/2;
			// Same centring as the X case, using the vertical scale and offset.
			disY = (scrMTRANS_Y - (int) (matrix[Matrix.MTRANS_Y]+(offsetY*matrix[Matrix.MSCALE_Y])));
		}
 	   // 사진의 세로길이가 VIEW보다 클때
		else
		{
			// 사진의 위쪽 y좌표가 0보다 크면 0으로
			if(matrix[Matrix.MTRANS_Y] > 0-(offsetY*matrix[Matrix.MSCALE_X]))
			{
				disY = (int) ((0-(offsetY*matrix[Matrix.MSCALE_X])) - matrix[Matrix.MTRANS_Y]);
			}
			// 사진의 아래쪽 y좌표가 VIEW의 height보다 작다면 height로
			else if(matrix[Matrix.MTRANS_Y] <= (fullHeight - (viewHeight*matrix[Matrix.MSCALE_Y])- (offsetY*matrix[Matrix.MSCALE_X])))
			{
				// Bottom edge would fall short of fullHeight, so the image is moved down to meet
				// it.
				disY = (int) ((fullHeight - (viewHeight*matrix[Matrix.MSCALE_Y]) - (offsetY*matrix[Matrix.MSCALE_X])) - matrix[Matrix.MTRANS_Y]);
			}

		}
		zoomMatrix.postTranslate(disX, disY);
	}

	public void setSurfaceSize(int width, int height)
	{
		NLog.d(TAG, "LiveSurfaceView setSurfaceSize fullViewWidth = "+width +" fullViewHeight = "+height);
		this.fullWidth = width;
		this.fullHeight = height;
		// Resets the target rectangle to the whole surface; a later setDisplaySize narrows it to
		// the centred view region.
		this.displayRect = new Rect(0,0, fullWidth, fullHeight);
	}

	/**
	 * The point, in surface pixels, that setScaleZoomView scales about.
	 */
	public void setZoomCenter(float zoomCenterX, float zoomCenterY)
	{
		this.zoomCenterX = zoomCenterX;
		this.zoomCenterY = zoomCenterY;
	}

	public void setZoomMode(boolean mode)
	{
		// Each time zoom starts it begins from an identity matrix, dropping earlier pan and scale.
		if(mode)
		{
			//zoom change
			zoomMatrix = new Matrix();
		}
		else
		{
			// Leaving zoom mode resets the zoom factor and restores the centred view rectangle;
			// the thread then draws without the matrix.
			zoomScale = 1f;
			this.displayRect = new Rect(offsetX, offsetY, offsetX+viewWidth , offsetY+viewHeight);
		}

		this.zoomMode = mode;
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int width, int height)
	{
		NLog.d(TAG, "LiveSurfaceView surfaceChanged " + surfaceId	+" width = "	+width	+" height = "	+height);

		// Only the first size change sets a rectangle, sized to the surface, and it clears the
		// frame flag so the no-signal image shows until a frame arrives.
		if(displayRect == null)
		{
			imageChanged = false;
			displayRect = new Rect(0,0,width , height);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0)
	{
		NLog.d(TAG, "LiveSurfaceView mMainDrawThread surfaceCreated "+surfaceId);
		// Without a callback the drawing thread is not started, so setCallback must be called
		// before the surface is created.
		if(childCallback == null) return;

		childCallback.readySurfaceCb(surfaceId);

		if(drawThread == null)
		{
			drawThread = new DrawThread();
		}

		if(drawThread != null) {
			drawThread.setLoop(true);
			drawThread.start();
		}
	}


	@Override
	public void surfaceDestroyed(SurfaceHolder arg0)
	{
		if(drawThread != null)
		{
			// The loop flag is cleared first so the thread leaves its loop and the join below can
			// return.
			drawThread.setLoop(false);
		}

		if (drawThread != null)
		{
			boolean retry = true;

			// Retries the join after interruption so the method returns only once the thread has
			// ended.
			while(retry)
			{
				try {
					drawThread.join();
					retry = false;
				}
				catch (InterruptedException e)
				{
					//비 정상적일때 getStackTrace
					e.getStackTrace();
				}
			}

			// A Thread can be started only once, so clearing it makes the next surfaceCreated
			// build a new one.
			drawThread = null;
		}
		NLog.d(TAG, "LiveSurfaceView mMainDrawThread surfaceDestroyed");

	}

	private class DrawThread extends Thread
	{
		/**
		 * Written by changeImageAtSurfaceView from the caller's thread and read by run when it
		 * rebuilds the bitmap.
		 */
		int[] pixelData = null;
		/**
		 * Set when new pixels arrive and cleared after the bitmap is rebuilt; unlike the outer
		 * flag it only controls rebuilding, not what is drawn.
		 */
		boolean imageChanged = false;
		/**
		 * Volatile so a stop from the main thread is seen by the loop and by the checks before
		 * each lockCanvas.
		 */
		volatile boolean loop = true;
		int imageWidth;
		int imageHeight;

		public void setLoop(boolean loop)
		{
			this.loop = loop;
			NLog.e(TAG, "LiveSurfaceView MainThread SetLoop = %b",loop);
		}

		public void setImageData(int[] pixelData, int width, int height)
		{
			this.pixelData = pixelData;
			this.imageWidth = width;
			this.imageHeight = height;
			this.imageChanged = true;

		}

		public void run()
		{
			Canvas canvas = null;

			while (this.loop)
			{
				try
				{
					// Drawing is skipped while the surface is not valid, but the loop keeps
					// polling.
					if (LiveSurfaceView.this.holder.getSurface().isValid())
					{
						synchronized (LiveSurfaceView.this.holder)
						{
							if (LiveSurfaceView.this.displayRect != null)
							{
								// The outer flag picks between showing frames and showing the
								// no-signal image.
								if (LiveSurfaceView.this.displayRect == null || LiveSurfaceView.this.imageChanged)
								{
									try
									{
										if (this.imageChanged)
										{
											if (LiveSurfaceView.this.frameBitmap != null)
											{
												// The previous bitmap's pixel memory is freed before
												// a new one of the new frame size is allocated.
												LiveSurfaceView.this.frameBitmap.recycle();
												LiveSurfaceView.this.frameBitmap = null;
												System.gc();
											}

											LiveSurfaceView.this.frameBitmap = Bitmap.createBitmap(this.imageWidth, this.imageHeight, Bitmap.Config.ARGB_8888);
											frameBitmap.setPixels(pixelData, 0, imageWidth, 0, 0, imageWidth, imageHeight);
											this.imageChanged = false;

											NLog.d(TAG, "--> LiveSurfaceView MainDrawThread isChanged");
										}

										if (LiveSurfaceView.this.zoomMode)
										{
											if (this.loop)
											{
												// In zoom mode the matrix maps the bitmap drawn into
												// displayRect, so pan and scale apply to the whole
												// drawn image.
												canvas = LiveSurfaceView.this.holder.lockCanvas(null);
												//clearSurface

												canvas.drawColor(Color.BLACK);
												canvas.setMatrix(LiveSurfaceView.this.zoomMatrix );
												canvas.drawBitmap(LiveSurfaceView.this.frameBitmap, null, LiveSurfaceView.this.displayRect, null);

												LiveSurfaceView.this.holder.unlockCanvasAndPost(canvas);

											} else {
												NLog.e(TAG, "LiveSurfaceView MainThread SetLoop : isZoomMode true : isLoop = %b return", this.loop);
												return;
											}

										}
										else
										{
											// When the loop is stopped the thread returns here
											// instead of locking the canvas.
											if(this.loop)
											{
												canvas = LiveSurfaceView.this.holder.lockCanvas(null);
												//clearSurface
												canvas.drawColor(Color.BLACK);
												canvas.drawBitmap(LiveSurfaceView.this.frameBitmap, null, LiveSurfaceView.this.displayRect, null);

												LiveSurfaceView.this.holder.unlockCanvasAndPost(canvas);

											}
											else
											{
												NLog.e(TAG, "LiveSurfaceView MainThread SetLoop : isZoomMode false : isLoop = %b return", this.loop);
												return;
											}

										}

										// Capture is handled after drawing, using the frame just
										// shown; the flag is cleared first so one request saves
										// one file.
										if (LiveSurfaceView.this.captureRequested)
										{
											LiveSurfaceView.this.captureRequested = false;

											// A copy is saved so the frame bitmap can be recycled
											// on the next frame while the file is being written.
											Bitmap bmp = LiveSurfaceView.this.frameBitmap.copy(Bitmap.Config.ARGB_8888, true);
											String folderName = Properties.AppImageFolder;
											Utils.makeDirectory(folderName);
											// File names have a resolution of one second, e.g.
											// IMG_yyyyMMdd_HHmmss.jpg, so two captures in the same
											// second get the same name.
											String strDate = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
											String fileName = "IMG_" + strDate + ".jpg";
											String filePath = folderName + fileName;
											Utils.SaveBitmapToFileCache(LiveSurfaceView.this.context, bmp, filePath);
											// 캡처메세지를 send
											Message message = new Message();
											message.what = LiveSurfaceView.this.captureCode;
											message.obj = fileName;
											LiveSurfaceView.this.handler.sendMessage(message);

											if (bmp != null)
											{
												bmp.recycle();
												bmp = null;
											}
										}
									}
									catch (Exception ex)
									{
										// a failed frame is skipped; the loop goes on with the next one
									}
								}
								else
								{
									if (this.loop)
									{
										// With no frame yet the no-signal image fills the whole
										// surface, replacing any view rectangle that was set.
										LiveSurfaceView.this.displayRect = new Rect(0, 0, LiveSurfaceView.this.fullWidth, LiveSurfaceView.this.fullHeight);
										canvas = LiveSurfaceView.this.holder.lockCanvas(null);
										canvas.drawColor(Color.BLACK);
										canvas.drawBitmap(LiveSurfaceView.this.noSignalBitmap, null, LiveSurfaceView.this.displayRect, null);

										LiveSurfaceView.this.holder.unlockCanvasAndPost(canvas);
									}
									else
									{
										NLog.e(TAG, "LiveSurfaceView MainThread SetLoop : isLoop = %b return", this.loop);
										return;
									}
								}
							}
						}
					}
				} catch (Exception ex)
				{
					// Any failure, such as a null canvas, only ends this pass; the loop keeps
					// running while the flag is set.
					ex.printStackTrace();
				}
			}
			NLog.d(TAG,"thread end");
		}
	}

	/**
	 * Set through setCallback: readySurfaceCb gets the view id when the surface is created, just
	 * before drawing starts, and captureScreenCb gets the saved file name on the Handler's thread.
	 */
	public interface ChildSurfaceCallback
	{
		void captureScreenCb(String imagePath);
		void readySurfaceCb(int id);
	}


}
