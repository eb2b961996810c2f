/*
 * Shows watermark logos over the player's video. onEvent turns player event codes into messages
 * for a handler on the "TVK_draw_logo" thread, which then downloads, lays out, redraws, resets or
 * releases the logos. downloadLogo builds one LogoShowInfo per logo, each with its own
 * LogoImageView and ImageMgr download, and caches the lists by definition name. addLogo records
 * the video and view sizes and schedules a redraw after 300 ms. The redraw picks a list by video
 * pixel area, sizes it in calculate, then either paints bitmaps onto a transparent overlay
 * SurfaceView or adds fading image views on the main thread. The fields needdraw, mSurfaceReady
 * and mLogoShowState are shared by the draw thread, main-thread surface callbacks and download
 * callbacks, and together they decide when a deferred draw is retried.
 */
package com.tencent.qqlive.mediaplayer.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.qqlive.mediaplayer.live.LiveProgInfo;
import com.tencent.qqlive.mediaplayer.utils.ImageMgr;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtil;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LogoMgr implements PluginBase {
	private static String TAG = "Mediaplayermgr";
	private static String FILENAME = "LogoMgr.java";

	/**
	 *show TencentLogo 
	 */
	private boolean isLogoShow = false;
	/**
	 * addLogo only schedules a draw from state 1 or 3, so a pending, stopped or released manager
	 * ignores refreshes until downloadLogo sets it back to idle.
	 */
	private int mLogoShowState = 1;  //1 初始状态  2 准备  3 已展示完毕  4 Surface即将被销毁  5 Surface已被销毁 
	/**
	 * Most recently downloaded list, used as the fallback when no definition key in mLogoRList
	 * fits the video size.
	 */
	private ArrayList<LogoShowInfo> mLogoShowInfos;
	private Context mContext;
	/**
	 * Logo lists keyed by definition name, so a definition downloaded once is not fetched again by
	 * downloadLogo.
	 */
	private HashMap<String, ArrayList<LogoShowInfo>> mLogoRList;
	/**
	 * Transparent overlay created by initView on the main thread and drawn on by logoShowSurface
	 * when the display view is a SurfaceView.
	 */
	private SurfaceView mBlankSurface = null;
	/**
	 * Updated by the overlay's surface callbacks; logoShowSurface locks the canvas only while this
	 * is true.
	 */
	private boolean mSurfaceReady = false;

	/**
	 * Makes initView run once per reset cycle; resetLogo clears it on the main thread so the next
	 * addLogo builds a fresh overlay.
	 */
	private boolean isInit = false;
	private boolean mIsDrawing = false;     //正在绘图
	private int mvideoW;
	private int mvideoH;
	private ViewGroup mViewGroup;
	/**
	 * View the image views were placed in last time, so logoShowImageView can take them out before
	 * placing them in a new view.
	 */
	private ViewGroup mLastView;
	/**
	 * View size at the last draw, compared by addLogo to detect a resize.
	 */
	private int mviewW;
	private int mviewH;

	private HandlerThread  mDrawThread = null;
	/**
	 * Set when a surface draw is deferred (surface not ready, stopped, or a bitmap not yet
	 * downloaded); surfaceCreated and a download success clear it and schedule LOGO_REDRAW.
	 */
	private boolean needdraw = false;  // 是否需要绘图
	/**
	 * Layout mode from setXYaxis; calculate treats 2 and 6 specially and resetLogo sets it back to
	 * 0.
	 */
	private int mType;

	private static final int LOGO_DOWNLOAD = 1;

	/**
	 * Message codes handled by EventHandler.
	 */
	private static final int DRAW_LOGO_SURFACE = 1;
	private static final int LOGO_REFRESH = 2;
	private static final int LOGO_RESET = 3;
	private static final int LOGO_SETMODE = 4;
	private static final int LOGO_RELEASE = 5;
	private static final int LOGO_REDRAW = 6;

	/**
	 * Values stored in mLogoShowState.
	 */
	private static final int LOGO_SHOW_IDLE = 1;
	private static final int LOGO_SHOW_PREPARING = 2;
	private static final int LOGO_SHOW_FINISHED = 3;
	private static final int LOGO_SHOW_STOP = 4;
	private static final int LOGO_SHOW_RELEASE = 5;
	
	private EventHandler mLogoHandler;
	/**
	 * List laid out by the last draw, kept so its image views can be removed on the next redraw or
	 * on reset.
	 */
	private ArrayList<LogoShowInfo> mCurrentShowInfos;

	/**
	 * Shared by every ImageMgr; whichever download succeeds first while a surface draw is pending
	 * schedules the retry, since needdraw is cleared here.
	 */
	private IDownloadImgCallback callback = new IDownloadImgCallback() {

		@Override
		public void onSucess(Bitmap bp) {
			if (mViewGroup != null
					&& ((IVideoViewBase)mViewGroup).getCurrentDisplayView() instanceof SurfaceView) {
				if (needdraw && mSurfaceReady) {
					needdraw = false;
					if (mLogoHandler != null) {
						mLogoHandler.sendEmptyMessageDelayed(LOGO_REDRAW, 300);
						mLogoShowState = LOGO_SHOW_PREPARING;
					}
				}
			}
		}

		@Override
		public void onFailure(int errcode) {
		}
	};

	public LogoMgr(Context context) {
		mContext = context;
	}

	/**
	 * Returns true if at least one entry is shown and has positive width and height; a null or
	 * empty list gives false.
	 */
	private boolean isLogoValid(ArrayList<Logo> logoinfo) {
		boolean isValid = false;
		if (logoinfo == null || logoinfo.size() == 0) {
			isValid = false;
		} else {
			for (int count = 0; count < logoinfo.size(); count++) {
				if (logoinfo.get(count).getShow()
						&& logoinfo.get(count).getWidth() > 0
						&& logoinfo.get(count).getHeigth() > 0) {
					isValid = true;
				}
			}
		}
		return isValid;
	}

	/**
	 * Normally reached on the draw thread through LOGO_DOWNLOAD. An invalid list only clears
	 * mLogoShowInfos; a valid list resets the show state to idle so a following addLogo can draw.
	 */
	public void downloadLogo(ArrayList<Logo> logoinfo, String defn) {

		if (!isLogoValid(logoinfo)) {
			mLogoShowInfos = null;
			QLogUtil.printTag(FILENAME, 0, 10, TAG, "downloadLogo, isLogoValid");
		} else {
			isLogoShow = false;
			mLogoShowState = LOGO_SHOW_IDLE;
			if (mLogoRList == null) {
				mLogoRList = new HashMap<String, ArrayList<LogoShowInfo>>();
			}
			// A non-empty definition already cached is not downloaded again, and mLogoShowInfos
			// keeps its previous list.
			if (!TextUtils.isEmpty(defn) && mLogoRList.containsKey(defn)) {
				QLogUtil.printTag(FILENAME, 0, 10, TAG, "downloadLogo, def error, defn: " + defn);
			} else {
				QLogUtil.printTag(FILENAME, 0, 40, TAG, "downloadLogo, state error: " + mLogoShowState);
				ArrayList<LogoShowInfo> logoShowList = new ArrayList<LogoShowInfo>();

				// Every entry gets a holder and a download, including entries that fail the show
				// or size test; the ImageMgr arguments are URL, HTTPS URL, MD5 and id as strings,
				// in that order.
				for (int count = 0; count < logoinfo.size(); count++) {
					LogoShowInfo logoShowInfo = new LogoShowInfo();
					LogoImageView imageView = new LogoImageView(mContext);
					logoShowInfo.mLogoInfo = logoinfo.get(count);
					logoShowInfo.mImageView = imageView;
					ImageMgr imageMgr = new ImageMgr(mContext, callback,
							imageView);
					imageMgr.execute(new String[] {
							logoinfo.get(count).getLogoUrl(),
							logoinfo.get(count).getLogoHttpsUrl(),
							logoinfo.get(count).getMd5(),
							String.valueOf(logoinfo.get(count).getId()) });
					logoShowList.add(logoShowInfo);
				}
				mLogoShowInfos = logoShowList;
				// A list with no definition name is reachable only through mLogoShowInfos.
				if (!TextUtils.isEmpty(defn)) {
					mLogoRList.put(defn, logoShowList);
				}
				// Same thread setup as initHandlerThread, so downloadLogo also works when called
				// directly.
				if (mDrawThread == null) {
					mDrawThread = new HandlerThread("TVK_draw_logo");
					mDrawThread.start();
					mLogoHandler = new EventHandler(mDrawThread.getLooper());
				}
			}
		}
	}

	/**
	 * Only acts when the video renders to a SurfaceView. The overlay is built on the main thread
	 * because views must be added there, and its transparent pixel format lets the video show
	 * through everywhere except the drawn logos.
	 */
	private void initView() {
		if (((IVideoViewBase)mViewGroup).getCurrentDisplayView() instanceof SurfaceView) {
			ThreadUtil.postRunnableOnMainThread(new Runnable() {

				@Override
				public void run() {
					try {
						mBlankSurface = new SurfaceView(mContext);
						mBlankSurface.getHolder().setFormat(PixelFormat.TRANSPARENT);
						mBlankSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
							@Override
							public void surfaceChanged(SurfaceHolder holder, int format,
									int width, int height) {
							}
							@Override
							public void surfaceCreated(SurfaceHolder holder) {
								mSurfaceReady = true;
								if (needdraw) {
									needdraw = false;
									if (mLogoHandler != null) {
										QLogUtil.printTag(FILENAME, 0, 40, TAG, "surfaceCreated ");
										mLogoHandler.sendEmptyMessageDelayed(LOGO_REDRAW, 300);
										mLogoShowState = LOGO_SHOW_PREPARING;
									}
								}
							}

							@Override
							public void surfaceDestroyed(SurfaceHolder holder) {
								mSurfaceReady = false;
							}
						});
						QLogUtil.printTag(FILENAME, 0, 40, TAG, "initview ");
						// The overlay fills the view group, so its canvas coordinates match the
						// view group's width used by logoShowSurface for the logo rectangles.
						FrameLayout.LayoutParams viewParas = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
						if (mViewGroup != null) {
							mViewGroup.removeView(mBlankSurface);
						}
						mViewGroup.addView(mBlankSurface, viewParas);
						//resetForLogo 返回false, 则不支持logo, 不设置SurfaceOverlay
						if(((IVideoViewBase)mViewGroup).resetForLogo()) {
							// Places the overlay surface above the video surface so the logos are
							// visible.
							mBlankSurface.setZOrderMediaOverlay(true);
						}
					} catch (Exception e) {
					}
				}
			});
		}
	}

	/**
	 * Reached on the draw thread through LOGO_REFRESH. It drops the call when the view is not yet
	 * laid out (zero size) or the video size is unknown, and it drops an exact repeat of a
	 * completed draw.
	 */
	public void addLogo(int videoW, int videoH, ViewGroup viewGroup) {
		if (viewGroup == null || videoW <= 0 || videoH <= 0
				|| viewGroup.getHeight() <= 0 || viewGroup.getWidth() <= 0) {
			QLogUtil.printTag(FILENAME, 0, 10, TAG, "addLogo, size invalid");
			return;
		}
		// For example, a second call with the same 1920x1080 view, 1280x720 video and view object
		// after a finished draw returns here.
		if (isLogoShow && viewGroup.getWidth() == mviewW
				&& viewGroup.getHeight() == mviewH && videoW == mvideoW
				&& videoH == mvideoH && mViewGroup == viewGroup) {
			QLogUtil.printTag(FILENAME, 0, 10, TAG, "addLogo, size invalid, not equal");
			return;
		}
		if (((mLogoRList == null || mLogoRList.size() == 0) && (mLogoShowInfos == null || mLogoShowInfos.size() == 0))) {
			QLogUtil.printTag(FILENAME, 0, 10, TAG, "addLogo, logosize invalid");
			return;
		}
		// States 2, 4 and 5 are rejected: a redraw is already queued, or the manager was stopped
		// or released and has no current download.
		if (mLogoShowState != LOGO_SHOW_PREPARING
				&& mLogoShowState != LOGO_SHOW_RELEASE
				&& mLogoShowState != LOGO_SHOW_STOP) {
			mvideoW = videoW;
			mvideoH = videoH;
			// The previous view is kept before overwriting so image views can be moved out of it.
			mLastView = mViewGroup;
			mViewGroup = viewGroup;
			if(!isInit) {
				initView();
				isInit = true;
			}
			mLogoShowState = LOGO_SHOW_PREPARING;
			mLogoHandler.sendEmptyMessageDelayed(LOGO_REDRAW, 300);
		} else {
			QLogUtil.printTag(FILENAME, 0, 10, TAG, "addLogo, state error: " + mLogoShowState);
		}
	}

	/**
	 * Chooses a definition list by video pixel area, with bounds 240*720, 480*854, 720*1280 and
	 * 1920*1080. For example, 1280x720 = 921600 lies above 409920 and at most 921600, so "shd" is
	 * used; 640x360 = 230400 picks "hd" or else "mp4". Areas above 1920*1080, or buckets with no
	 * matching key, fall back to mLogoShowInfos. The returned list is new, but it holds the same
	 * LogoShowInfo objects.
	 */
	private ArrayList<LogoShowInfo> getCurrentLogoInfo() {
		String key = "";
		ArrayList<LogoShowInfo> currentShowInfos = new ArrayList<LogoShowInfo>();		
		if (mLogoRList != null && mLogoRList.size() > 0) {
			if (mvideoH * mvideoW > 0 && mvideoH * mvideoW <= 240 * 720) {
				if (mLogoRList.containsKey("msd")) {
					key = "msd";
				} else if (mLogoRList.containsKey("sd")) {
					key = "sd";
				}
			} else if (mvideoH * mvideoW > 240 * 720
					&& mvideoH * mvideoW <= 480 * 854) {
				if (mLogoRList.containsKey("hd")) {
					key = "hd";
				} else if (mLogoRList.containsKey("mp4")) {
					key = "mp4";
				}
			} else if (mvideoH * mvideoW > 480 * 854
					&& mvideoH * mvideoW <= 720 * 1280) {
				if (mLogoRList.containsKey("shd")) {
					key = "shd";
				}
			} else if (mvideoH * mvideoW > 720 * 1280
					&& mvideoH * mvideoW <= 1920 * 1080) {
				if (mLogoRList.containsKey("fhd")) {
					key = "fhd";
				}
			}
		}
		if (!TextUtils.isEmpty(key) && mLogoRList != null && mLogoRList.size() > 0) {
			currentShowInfos.addAll(mLogoRList.get(key));
		} else {
			if (mLogoShowInfos != null) {
				currentShowInfos.addAll(mLogoShowInfos);
			}else {
				// With no fallback list this returns null, which calculate and both draw methods
				// check for.
				currentShowInfos= mLogoShowInfos;
			}
		}
		return currentShowInfos;
	}

	/**
	 * Runs on the draw thread for LOGO_REDRAW. Surface drawing goes ahead on this thread, while
	 * image-view work is posted to the main thread. Both paths then record the view size for
	 * addLogo's change check.
	 */
	private void reDrawLogo() {

		if (mViewGroup != null && ((IVideoViewBase)mViewGroup).getCurrentDisplayView() instanceof SurfaceView) {
			logoShowSurface();
			if (mViewGroup != null) {
				mviewW = mViewGroup.getWidth();
				mviewH = mViewGroup.getHeight();
			}
		} else {
			ThreadUtil.postRunnableOnMainThread(new Runnable() {

				@Override
				public void run() {
					logoShowImageView();
					if (mViewGroup != null) {
						mviewW = mViewGroup.getWidth();
						mviewH = mViewGroup.getHeight();
					}
				}
			});
		}
	}
	
	/**
	 * For each entry it fills size, alpha, a right-edge offset (mRightX) and a top offset
	 * (mRightY) in view pixels. An entry with a null logo, or any entry while the video size is
	 * not positive, receives the values left from the previous entry, or zeros for the first.
	 */
	private ArrayList<LogoShowInfo> calculate(ArrayList<LogoShowInfo> currentShowInfos) {
		float RatioW = 0;
		float RatioH = 0;
		float RightX = 0;
		float RightY = 0;
		float Width = 0;
		float Heigth = 0;
		int Alpha = 0;
		Logo logoInfo = null;
		float scale = 0;
		if (currentShowInfos != null && currentShowInfos.size() != 0 && mViewGroup != null) {
			for (int count = 0; count < currentShowInfos.size(); count++) {// 遍历logo所有列表
				logoInfo = currentShowInfos.get(count).mLogoInfo;
				if (mvideoH > 0 && mvideoW > 0 && logoInfo != null) {
					RatioW = (float) mViewGroup.getWidth() / mvideoW;
					RatioH = (float) mViewGroup.getHeight() / mvideoH;
					// A positive difference means the view is relatively wider than the video, so
					// the picture is fitted by height and centred horizontally. For example, a
					// 2000x1000 view with 1600x900 video gives RatioW 1.25 and RatioH about 1.111.
					// The side gap is then (2000 - 1600*1.111)/2, about 111 px, which is added to
					// the logo's x. The 0.001 margin keeps near-equal ratios on the width branch.
					if (RatioW - RatioH > 0.001) {
						Alpha = logoInfo.getAlpha();
						// Mode 6 applies an extra factor scale = viewH / (videoW/videoH * viewH),
						// which works out to videoH/videoW. Logo size and offsets shrink by that
						// ratio, and x is re-centred on the scaled picture width.
						if (mType == 6) {
							scale = mViewGroup.getHeight()
									/ ((float) mvideoW / mvideoH * mViewGroup
											.getHeight());
							Width = logoInfo.getWidth() * RatioH * scale;
							Heigth = logoInfo.getHeigth() * RatioH * scale;
							RightX = logoInfo.getX()
									* RatioH
									* scale
									+ (mViewGroup.getWidth() - mvideoW
											* RatioH * scale) / 2;
							RightY = logoInfo.getY() * RatioH * scale;

						} else {
							// Mode 2 scales everything by the width ratio with no centring offset.
							if (mType == 2) {
								Width = RatioW * logoInfo.getWidth();
								Heigth = RatioW * logoInfo.getHeigth();
								RightX = RatioW * logoInfo.getX();
								RightY = RatioW * logoInfo.getY();
							} else {
								Width = RatioH * logoInfo.getWidth();
								Heigth = RatioH * logoInfo.getHeigth();
								RightX = (mViewGroup.getWidth() - mvideoW
										* RatioH)
										/ 2
										+ logoInfo.getX()
										* RatioH;
								RightY = RatioH * logoInfo.getY();
							}
						}
					} else {
						// The view is relatively taller (or the ratios match), so the picture is
						// fitted by width and centred vertically. The top gap (viewH -
						// videoH*RatioW)/2 is added to y.
						Width = RatioW * logoInfo.getWidth();
						Heigth = RatioW * logoInfo.getHeigth();
						Alpha = logoInfo.getAlpha();
						RightX = RatioW * logoInfo.getX();
						RightY = (mViewGroup.getHeight() - mvideoH * RatioW)
								/ 2 + logoInfo.getY()
								* RatioW;
					}

				}
				// These writes go into LogoShowInfo objects shared with mLogoRList and
				// mLogoShowInfos.
				currentShowInfos.get(count).mAlpha = Alpha;
				currentShowInfos.get(count).mHeight = Heigth;
				currentShowInfos.get(count).mWidth = Width;
				currentShowInfos.get(count).mRightX = RightX;
				currentShowInfos.get(count).mRightY = RightY;
			}
		}
		return currentShowInfos;
	}

	/**
	 * Runs on the main thread. Gravity RIGHT|TOP with right and top margins places each logo
	 * mRightX from the right edge and mRightY from the top. Each logo gets its own Timer driving a
	 * SelfTimerTask every 20 ms for the fade-in. Errors are swallowed, and the state still ends as
	 * finished.
	 */
	private void logoShowImageView() {
		if (mLastView != null && mCurrentShowInfos != null) {
			for (int count = 0; count < mCurrentShowInfos.size(); count++) {
				mLastView.removeView(mCurrentShowInfos.get(count).mImageView);
			}
		}
		mLastView = mViewGroup;
		ArrayList<LogoShowInfo> currentShowInfos = getCurrentLogoInfo();
		currentShowInfos = calculate(currentShowInfos);
		mCurrentShowInfos = currentShowInfos;
		if (currentShowInfos != null && currentShowInfos.size() > 0) {
			try {
				for (int count = 0; count < currentShowInfos.size(); count++) {
					LogoShowInfo logoShowInfo = currentShowInfos.get(count);
					FrameLayout.LayoutParams viewparas = new FrameLayout.LayoutParams((int) logoShowInfo.mWidth, (int) logoShowInfo.mHeight);
					viewparas.setMargins(0, (int) logoShowInfo.mRightY, (int) logoShowInfo.mRightX, 0);
					viewparas.gravity = Gravity.RIGHT | Gravity.TOP;
					Timer timer = new Timer();
					timer.scheduleAtFixedRate(new SelfTimerTask(logoShowInfo.mImageView, logoShowInfo.mAlpha, timer), 0, 20);
					QLogUtil.printTag(FILENAME, 0, 40, TAG,
							"logoW=" + logoShowInfo.mWidth + "::logoH"
									+ logoShowInfo.mHeight + "x="
									+ logoShowInfo.mRightX + "y="
									+ logoShowInfo.mRightY);
					// A view that already has a parent only gets new layout params instead of
					// being added again.
					if (logoShowInfo.mImageView.getParent() != null) {
						logoShowInfo.mImageView.setLayoutParams(viewparas);
					} else {
						mViewGroup.addView(logoShowInfo.mImageView, viewparas);
					}
				}
			} catch (Exception e) {

			} catch (OutOfMemoryError e) {
				
			}

		}
		mLogoShowState = LOGO_SHOW_FINISHED;
		isLogoShow = true;
		QLogUtil.printTag(FILENAME, 0, 40, TAG, "logoShowImageView, done ");
	}

	/**
	 * Runs on the draw thread. When drawing is deferred it only sets needdraw. Otherwise it clears
	 * the whole overlay and paints each bitmap into a rectangle measured from the right edge. For
	 * example, view width 1920, mRightX 40, mWidth 200, mRightY 30 and mHeight 60 give dest (1680,
	 * 30, 1880, 90).
	 */
	private void logoShowSurface() {
		ArrayList<LogoShowInfo> currentShowInfos = getCurrentLogoInfo();
		currentShowInfos = calculate(currentShowInfos);
		mCurrentShowInfos = currentShowInfos;
		if (!mSurfaceReady || mLogoShowState == LOGO_SHOW_STOP
				|| mLogoShowState == LOGO_SHOW_RELEASE) {
			needdraw = true;
		} else {
			try {
				Canvas canvas = mBlankSurface.getHolder().lockCanvas();
				if (canvas != null) {
					mIsDrawing = true;
					if (currentShowInfos != null && currentShowInfos.size() > 0) {
						LogoShowInfo logoShowInfo = null;
						Paint paint = new Paint();
						paint.setXfermode(new PorterDuffXfermode(
								PorterDuff.Mode.CLEAR));
						canvas.drawPaint(paint);
						paint.setXfermode(new PorterDuffXfermode(
								PorterDuff.Mode.SRC));
						for (int count = 0; count < currentShowInfos.size(); count++) {
							logoShowInfo = currentShowInfos.get(count);
							Bitmap bitmap = logoShowInfo.mImageView.getmBitmap();
							// A bitmap still downloading marks the draw as needed again so the
							// download callback triggers a retry, while the other logos are still
							// painted.
							if(bitmap == null) {
								needdraw = true;
							} else {
								Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
								Rect dest = new Rect(
										(int) (mViewGroup.getWidth() - logoShowInfo.mRightX
												- logoShowInfo.mWidth),
										(int) logoShowInfo.mRightY,
										(int) (mViewGroup.getWidth() - logoShowInfo.mRightX),
										(int) (logoShowInfo.mRightY + logoShowInfo.mHeight));
								QLogUtil.printTag(FILENAME, 0, 40, TAG,
										"logoW="
												+ (int) (mViewGroup.getWidth()
														- logoShowInfo.mRightX - logoShowInfo.mWidth)
												+ "::logoH"
												+ (int) (logoShowInfo.mRightY)
												+ "HH="
												+ (int) (mViewGroup
														.getWidth() - logoShowInfo.mRightX)
												+ "ww="
												+ (int) (logoShowInfo.mRightY + logoShowInfo.mHeight));
								Paint paint1 = new Paint();
								// Logo alpha is a 0 to 100 value scaled to 0 to 255; for example,
								// 80 gives 204.
								paint1.setAlpha(logoShowInfo.mAlpha * 255 / 100);
								// 抗锯齿
								paint1.setFilterBitmap(true);
								canvas.drawBitmap(logoShowInfo.mImageView.getmBitmap(), src, dest, paint1);
							}
						}
					}
					mBlankSurface.getHolder().unlockCanvasAndPost(canvas);
					mIsDrawing = false;
				}
			} catch (Throwable e) {
				QLogUtil.printTag(FILENAME, 0, 40, TAG, e.toString());
			}
		}
		// The state is set to finished even after a deferral, so a later addLogo can schedule
		// again.
		mLogoShowState = LOGO_SHOW_FINISHED;
		isLogoShow = true;
		QLogUtil.printTag(FILENAME, 0, 40, TAG, "logoShowSurface, done ");
	}

	/**
	 * Fades a logo in over two main-thread steps: with alpha 80, mAlpha is 200, so tick 1 sets
	 * 100, tick 2 sets 200 and tick 3 cancels the timer. When mAlpha is 0, the view's alpha is
	 * left unchanged.
	 */
	private class SelfTimerTask extends TimerTask {
		private ImageView mImageView = null;
		private int mAlpha;
		private int mCurrentAlpha = 1;
		private Timer mCurrentTimer = null;
		private static final int mCount = 2;

		public SelfTimerTask(ImageView imageview, int alpha, Timer currentTimer) {
			mImageView = imageview;
			mAlpha = alpha*250/100;
			mCurrentTimer = currentTimer;
		}

		@Override
		public void run() {

			ThreadUtil.postRunnableOnMainThread(new Runnable() {

				@Override
				public void run() {
					if (mCurrentAlpha > mCount && mCurrentTimer != null) {
						mCurrentTimer.cancel();
						QLogUtil.printTag(FILENAME, 0, 40, TAG, "logo timer canceld");
					} else {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							if(mAlpha > 0) {
								mImageView.setAlpha(mAlpha * mCurrentAlpha / 2);
							}
						} else {
							if(mAlpha > 0) {
								mImageView.setImageAlpha(mAlpha * mCurrentAlpha / 2);
							}
						}
						mCurrentAlpha += 1;
					}
				}
			});
		}
	}

	/**
	 * Per-logo holder; calculate fills the float fields, with mRightX counted from the right edge
	 * of the view.
	 */
	private class LogoShowInfo {
		private Logo mLogoInfo;
		private LogoImageView mImageView;
		private float mRightX = 0;
		private float mRightY = 0;
		private float mWidth = 0;
		private float mHeight = 0;
		private int mAlpha = 0;
	}

	/**
	 * Payload of LOGO_DOWNLOAD messages built by onEvent.
	 */
	private class LogoInfo {
		private String mDefn;
		private ArrayList<Logo> mLogo;
	}

	/**
	 * Result callback given to ImageMgr with each download.
	 */
	public interface IDownloadImgCallback {
		void onSucess(Bitmap bp);

		void onFailure(int errcode);
	}
	
	/**
	 * Bound to the draw thread's looper, so all queued logo operations run one at a time in order.
	 */
	private class EventHandler extends Handler {
		public EventHandler(Looper loop) {
			super(loop);
		}

		// 根据接收到的事件做出处理
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case LOGO_DOWNLOAD:
				LogoInfo info = (LogoInfo)msg.obj;
				downloadLogo(info.mLogo, info.mDefn);
				break;
			case LOGO_REFRESH:
				addLogo(msg.arg1, msg.arg2, (ViewGroup) msg.obj);
				break;
			case LOGO_RESET:
				resetLogo();
				break;
			case LOGO_SETMODE:
				setXYaxis(msg.arg1);
				break;
			case LOGO_RELEASE:
				release();
				break;
			case LOGO_REDRAW:
				reDrawLogo();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Sets the stopped state and drops the cached lists right away on the caller's thread. View
	 * removal, release and the isInit reset run later on the main thread. The overlay is left in
	 * place if a surface draw is in progress at that moment.
	 */
	public void resetLogo() {
		isLogoShow = false;
		mLogoShowState = LOGO_SHOW_STOP;
		needdraw = false;
		mType = 0;
		ThreadUtil.postRunnableOnMainThread(new Runnable() {

			@Override
			public void run() {
				try {
					if (mViewGroup != null) {
						if (((IVideoViewBase)mViewGroup).getCurrentDisplayView() instanceof SurfaceView) {
							if (!mIsDrawing) {
								mViewGroup.removeView(mBlankSurface);
							}
						} else {
							if (mCurrentShowInfos != null) {
								for (int count = 0; count < mCurrentShowInfos
										.size(); count++) {
									if (mViewGroup != null) {
										mViewGroup
												.removeView(mCurrentShowInfos
														.get(count).mImageView);
									}
								}
							}
						}
					}
					release();
				} catch (Exception e) {
				}
				isInit = false;
			}
		});
		// Cleared synchronously, before the posted runnable runs.
		if (mLogoShowInfos != null) {
			mLogoShowInfos.clear();
			mLogoShowInfos = null;
		}
		if (mLogoRList != null) {
			mLogoRList.clear();
			mLogoRList = null;
		}
	}

	/**
	 * Quits the draw thread and drops it with mLogoHandler, so that the next media info event
	 * makes a new one through initHandlerThread.
	 */
	private void release() {
		mViewGroup = null;
		mLastView = null;
		mBlankSurface = null;
		mLogoShowState = LOGO_SHOW_RELEASE;
		if (mDrawThread != null) {
			mDrawThread.quit();
			mLogoHandler = null;
			mDrawThread = null;
		}
		if (mCurrentShowInfos != null) {
			mCurrentShowInfos.clear();
			mCurrentShowInfos = null;
		}
	}

	/**
	 * Read on the next calculate; it does not schedule a redraw by itself.
	 */
	public void setXYaxis(int type) {
		mType = type;
	}

	/**
	 * An OutOfMemoryError leaves the handler null, and onEvent then drops every message.
	 */
	private void initHandlerThread() {
		try {
			if (mDrawThread == null) {
				mDrawThread = new HandlerThread("TVK_draw_logo");
				mDrawThread.start();
				mLogoHandler = new EventHandler(mDrawThread.getLooper());
			}
		} catch (OutOfMemoryError e) {
		}
	}
	
	public void init(Context context) {
		mContext = context;
		
	}
	
	/**
	 * Maps player event codes to handler messages. Codes 0 and 1 carry a VideoInfo or LiveProgInfo
	 * with a logo list: they start the thread and queue a download, while an empty list clears
	 * mLogoShowInfos and sends nothing. 3000 passes video width and height in arg1 and arg2 with
	 * the view in obj; 510, 2001 and 2002 reset; 1000 releases; 3001 passes the mode. Other codes,
	 * or codes 0 and 1 with an object of another type, send a message whose what is 0, which the
	 * handler ignores.
	 */
	@Override
	public void onEvent(int what, int arg1, int arg2, String arg3, Object obj) {
			
		Message logomsg = new Message();
		switch (what) {
		case 0:
			if(obj != null && obj instanceof VideoInfo) {
				if(((VideoInfo)obj).getmLogoList() != null && ((VideoInfo)obj).getmLogoList().size() > 0) {
					initHandlerThread();
					logomsg.what = LOGO_DOWNLOAD;
					LogoInfo info = new LogoInfo();
					info.mDefn = ((VideoInfo)obj).getCurDefinition() == null ? null
							: ((VideoInfo)obj).getCurDefinition().getmDefn();
					info.mLogo = ((VideoInfo)obj).getmLogoList();
					logomsg.obj = info;
				} else {
					mLogoShowInfos = null;
					return;
				}
			}
			break;
		case 3000:
			logomsg.what = LOGO_REFRESH;
			logomsg.arg1 = arg1;
			logomsg.arg2 = arg2;
			logomsg.obj = obj;
			break;
		case 510:
			logomsg.what = LOGO_RESET;
			break;
		case 2001:
			logomsg.what = LOGO_RESET;
			logomsg.obj = obj;
			break;
		case 2002:
			logomsg.what = LOGO_RESET;
			logomsg.obj = obj;
			break;
		case 1000:
			logomsg.what = LOGO_RELEASE;
			break;
		case 3001:
			logomsg.what = LOGO_SETMODE;
			logomsg.arg1 = arg1;
			break;
		case 1:
			if(obj != null && obj instanceof LiveProgInfo) {
				if(((LiveProgInfo)obj).getLogoInfo() != null && ((LiveProgInfo)obj).getLogoInfo().size() > 0) {
					initHandlerThread();
					logomsg.what = LOGO_DOWNLOAD;
					LogoInfo info = new LogoInfo();
					info.mDefn = ((LiveProgInfo)obj).getCurDefinition() == null ? null
							: ((LiveProgInfo)obj).getCurDefinition().getmDefn();
					info.mLogo =((LiveProgInfo)obj).getLogoInfo();
					logomsg.obj = info;
				} else {
					mLogoShowInfos = null;
					return;
				}
			}
			break;
		default:
			break;
		}
		// After release, messages are dropped until a code 0 or 1 event creates the thread again.
		if(mLogoHandler != null) {
			mLogoHandler.sendMessage(logomsg);
		}
	}
	

}
