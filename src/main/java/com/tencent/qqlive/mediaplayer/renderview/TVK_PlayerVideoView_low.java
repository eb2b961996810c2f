/*
 * Hosts three stacked video render targets (a software surface, a hardware surface and a GL
 * surface) in one FrameLayout, and shows only the one picked by mDispViewID. Each target's
 * SurfaceHolder callback sets its own ready flag and forwards create, change and destroy events to
 * the registered IVideoViewCallBack listeners. Before chooseDisplayView is first called, a create
 * event is forwarded only once both plain surfaces exist, and the GL surface is hidden. After
 * that, only the displayed target's events are forwarded. Size, scale, layout and frame-drawing
 * calls go only to the displayed target, and most of them also need that target's ready flag.
 * Subtitle text is handed to the handler's thread and drawn in a TextView at the bottom.
 */
package com.tencent.qqlive.mediaplayer.renderview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.opengl.TCGLSurfaceView;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * The VR, gyro, degree and ratio methods are empty, and isVrEnable always returns false, so this
 * view only does flat rendering.
 */
public class TVK_PlayerVideoView_low extends FrameLayout implements IVideoViewBase {

    private static final String TAG                  = "MediaPlayerMgr";
    private static final String FILE_NAME            = "TVK_PlayerVideoView_low.java";
    private static final boolean SubTitleON = false;
    /**
     * Each render target is created once in initView and kept for the life of the view. Switching
     * targets changes only visibility, not which objects exist.
     */
    private QQLiveSurfaceView mSurfaceView           = null;
    private QQLiveSurfaceView mSurfaceView_HW        = null;
    private TCGLSurfaceView  mGLSurfaceView          = null;
    /**
     * Created on the first addViewCallBack call. Until then it is null, and every dispatch method
     * does nothing. The copy-on-write list lets a listener add or remove listeners during a
     * dispatch without a ConcurrentModificationException, because each iterator walks a snapshot.
     */
    private List<IVideoViewCallBack> mVideoViewCallBackList;
    /**
     * A random int, which may be negative. getSeriableNO returns it as a decimal string, and the
     * surface logs include it to tell instances apart.
     */
    private int mSeriableNO                          = 0;
    private TextView mSubtitleView                   = null;
    /**
     * Created without a Looper, so it binds to the constructing thread's looper. Subtitle updates
     * posted through it run on that thread.
     */
    private Handler mHandler                         = new Handler();
    private String mSubtitleString                   = "";
    /**
     * Locks on itself, which is the same object setSubtitleString locks. The subtitle string is
     * therefore never read while it is being replaced.
     */
    private Runnable mSubtitleUpdate                 = new Runnable() {

                                                         @Override
                                                         public void run() {
                                                             synchronized (this) {
                                                                 updateSubtitleView();
                                                             }
                                                         }
                                                     };
    /**
     * One ready flag per target, set in surfaceCreated and cleared in surfaceDestroyed.
     * isSurfaceReady, setFixedSize, getRenderObject, getViewWidth and getViewHeight check the flag
     * of the displayed target before using it.
     */
    private boolean mSurfaceViewIsReady              = false;
    private boolean mHWSurfaceViewIsReady            = false;
    private boolean mGLSurfaceViewIsReady            = false;
    /**
     * Stays true until chooseDisplayView runs. While it is true, create events wait for both plain
     * surfaces, and resetView does nothing.
     */
    private boolean mIsFirstLoad                     = true;
    // 1: software surface, 2: hardware surface, 3: GL surface
    private int mDispViewID                          = 1;

    public TVK_PlayerVideoView_low(Context context) {
        // Both the superclass and initView get the application context, so the caller's Context
        // object is not kept. getContext() later returns the application context, which the
        // subtitle TextView also uses.
        super(context.getApplicationContext());
        Random random = new Random();
        mSeriableNO = random.nextInt();
        initView(context.getApplicationContext(), false, false);
    }

    public TVK_PlayerVideoView_low(Context context, boolean isZOrderOnTop, boolean isZOrderMediaOverlay) {
        super(context.getApplicationContext());
        Random random = new Random();
        mSeriableNO = random.nextInt();
        initView(context.getApplicationContext(), isZOrderOnTop, isZOrderMediaOverlay);
    }

    /**
     * All three targets get the same z-order flags and the same centered full-size params. They
     * start visible, so the system can create all their surfaces before a target is chosen.
     */
    private void initView(Context context, boolean isZOrderOnTop, boolean isZOrderMediaOverlay) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams relativeParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        relativeParams.gravity = Gravity.CENTER;
        mSurfaceView = new QQLiveSurfaceView(context, isZOrderOnTop, isZOrderMediaOverlay);
        mSurfaceView_HW = new QQLiveSurfaceView(context, isZOrderOnTop, isZOrderMediaOverlay);
        mGLSurfaceView  = new TCGLSurfaceView(context, isZOrderOnTop, isZOrderMediaOverlay);
        // Each target gets its own callback object. That object checks mDispViewID against its own
        // ID (1, 2 or 3) before forwarding an event.
        mSurfaceView.getHolder().addCallback(mSurfaceCallback);
        mSurfaceView_HW.getHolder().addCallback(mHWSurfaceCallback);
        mGLSurfaceView.getHolder().addCallback(mGLSurfaceCallback);
        setLayoutParams(params);
        addView(mSurfaceView, relativeParams);
        addView(mSurfaceView_HW, relativeParams);
        addView(mGLSurfaceView, relativeParams);

    }

    public boolean isVrEnable(){
        return false;
    }

    /**
     * Does nothing, so isVrEnable stays false whatever is passed.
     */
    public void setVREnable(boolean isVR){

    }

    /**
     * Pauses the GL target whichever target is displayed. onResume must be paired with it in the
     * same way.
     */
    public void onPaused() {
        if ( mGLSurfaceView != null ) {
           mGLSurfaceView.onPause();
        }
    }

    public void onResume() {
        if ( mGLSurfaceView != null ) {
            mGLSurfaceView.onResume();
        }
    }

    @Override
    public void addViewCallBack(IVideoViewCallBack callBack) {
        // Duplicates are ignored by equals(), so registering the same listener twice still gives
        // one callback per event.
        if (mVideoViewCallBackList == null)
            mVideoViewCallBackList = new CopyOnWriteArrayList<IVideoViewCallBack>();
        if (!mVideoViewCallBackList.contains(callBack))
            mVideoViewCallBackList.add(callBack);
    }

    @Override
    public void removeViewCallBack(IVideoViewCallBack callBack) {
        // Removing a listener that was never added, or calling before any add, does nothing.
        if (mVideoViewCallBackList != null && mVideoViewCallBackList.contains(callBack))
            mVideoViewCallBackList.remove(callBack);
    }

    /**
     * Skips null entries, so one bad entry does not stop delivery to the rest.
     */
    private void callOnSurfaceCreate(SurfaceHolder holder) {
        if (mVideoViewCallBackList != null) {
            Iterator<IVideoViewCallBack> ite = mVideoViewCallBackList.iterator();
            while (ite.hasNext()) {
                IVideoViewCallBack cb = ite.next();
                if (cb != null)
                    cb.onSurfaceCreated(holder);
            }
        }
    }

    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            // Size changes on a hidden target are not forwarded. Listeners only see changes for
            // the target selected as 1.
            if (mDispViewID == 1) {
                callOnSurfaceChanged(holder);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceViewIsReady = true;
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "surfaceView onsurfaceCreated, dispView: "
                        + mDispViewID + ", NO: " + mSeriableNO);
            // Example: the HW surface is created first, and its flag alone is not enough. When
            // this software surface arrives second, both flags are true and listeners get this
            // holder. If the HW surface arrived second, they would get its holder instead.
            if (mIsFirstLoad) {
                if (mHWSurfaceViewIsReady && mSurfaceViewIsReady) {
                    callOnSurfaceCreate(holder); // 晚于硬解就chooseDisplayView
                }
            } else {
                if (mDispViewID == 1) {
                    callOnSurfaceCreate(holder);
                }
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mSurfaceViewIsReady = false;
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "surfaceView surfaceDestroyed, dispView: "
                        + mDispViewID + ", NO: " + mSeriableNO);
            // The ready flag is cleared even when the target is hidden, but listeners hear about
            // the destroy only if this target is displayed.
            if (mDispViewID == 1) {
                callOnSurfaceDestory(holder);
            }
        }
    };

    private SurfaceHolder.Callback mHWSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            if (mDispViewID == 2) {
                callOnSurfaceChanged(holder);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mHWSurfaceViewIsReady = true;
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "surfaceView_HW onsurfaceCreated, dispView: "
                        + mDispViewID + ", NO: " + mSeriableNO);
            // Mirrors the software callback's first-load rule, so exactly one create event is
            // forwarded, from whichever plain surface is created last.
            if (mIsFirstLoad) {
                if (mHWSurfaceViewIsReady && mSurfaceViewIsReady) {
                    callOnSurfaceCreate(holder); // 晚于软解就chooseDisplayView
                }
            } else {
                if (mDispViewID == 2) {
                    callOnSurfaceCreate(holder);
                }
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mHWSurfaceViewIsReady = false;
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "surfaceView_HW surfaceDestroyed, dispView: "
                        + mDispViewID + ", NO: " + mSeriableNO);
            if (mDispViewID == 2) {
                callOnSurfaceDestory(holder);
            }
        }
    };

    private SurfaceHolder.Callback mGLSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            if ( mDispViewID == 3 ) {
               callOnSurfaceChanged(holder);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mGLSurfaceViewIsReady = true;
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "GLSurfaceView surfaceCreated, dispView: "
                + mDispViewID + ", NO: " + mSeriableNO);
            // During the first load, the GL surface hides itself as soon as it is created and
            // forwards nothing. Its ready flag is still set, so a later chooseDisplayView(3) can
            // use it at once.
            if (mIsFirstLoad) {
                mGLSurfaceView.setVisibility(View.GONE);
            } else {
                if ( mDispViewID == 3 ) {
                    callOnSurfaceCreate(holder);
                }
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mGLSurfaceViewIsReady = false;
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "GLSurfaceView surfaceDestroyed, dispView: "
                + mDispViewID + ", NO: " + mSeriableNO);
            // Listeners are told first, then the GL target is told its surface is gone. Both
            // happen only when GL is the displayed target.
            if ( mDispViewID == 3 ) {
                callOnSurfaceDestory(holder);
                if ( mGLSurfaceView != null ) {
                    mGLSurfaceView.surfaceDestroyed(holder);
                }
            }
        }
    };

    private void callOnSurfaceDestory(SurfaceHolder holder) {
        // The width and height logged here come from the displayed target. They read 0 if its
        // ready flag is already false.
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "callOnSurfaceChanged ::w＝" + getViewWidth() + "::h="
                + getViewHeight());
        if (mVideoViewCallBackList != null) {
            Iterator<IVideoViewCallBack> ite = mVideoViewCallBackList.iterator();
            while (ite.hasNext()) {
                IVideoViewCallBack cb = ite.next();
                if (cb != null)
                    cb.onSurfaceDestory(holder);
            }
        }

    }

    private void callOnSurfaceChanged(SurfaceHolder holder) {
        if (mVideoViewCallBackList != null) {
            Iterator<IVideoViewCallBack> ite = mVideoViewCallBackList.iterator();
            while (ite.hasNext()) {
                IVideoViewCallBack cb = ite.next();
                if (cb != null)
                    cb.onSurfaceChanged(holder);
            }
        }
    }

    /**
     * Splits the subtitle on a literal backslash followed by N or n, and drops brace tags that
     * start with a backslash. For example, a\Nb{\i1}c becomes "a", newline, "bc". An empty string
     * yields an empty result. The text shows in a TextView over the bottom of the video.
     */
    private void updateSubtitleView() {
        String subString = "";
        Pattern patern = Pattern.compile("\\\\[N|n]");
        String[] substrings = patern.split(mSubtitleString);
        for (int i = 0; i < substrings.length; i++) {
            patern = Pattern.compile("\\{\\\\[^\\}]+\\}");
            String[] tmps = patern.split(substrings[i]);
            for (int j = 0; j < tmps.length; j++) {
                subString += tmps[j];
            }
            // A newline is added only between pieces, not after the last. Example: a\Nb gives two
            // pieces, so the text is "a", newline, "b".
            if (i < substrings.length - 1)
                subString += "\n";
        }
        // The TextView is created lazily on the first subtitle update. It runs on the handler's
        // thread, so addView happens there.
        if (mSubtitleView == null) {
            mSubtitleView = new TextView(getContext());
            mSubtitleView.setTextColor(Color.WHITE);
            mSubtitleView.setGravity(Gravity.CENTER);
            addView(mSubtitleView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
        mSubtitleView.setText(subString);
    }


    @Override
    public boolean isSurfaceReady() {
        boolean ret = false;
        // The result depends on the displayed target. If the software surface is ready but target
        // 2 is displayed and its surface is not, the result is false.
        if ( mDispViewID == 1 && mSurfaceViewIsReady){
            ret = true;
        }else if ( mDispViewID == 2 && mHWSurfaceViewIsReady ) {
            ret = true;
        }else {
            if ( mDispViewID == 3 && mGLSurfaceViewIsReady ) {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public void chooseDisplayView(int viewID) throws Exception {
        // Clears the first-load state before the ID check. An unknown ID therefore still ends
        // first-load mode and stores the ID, and then throws.
        mIsFirstLoad = false;
        mDispViewID = viewID;
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "chooseDisplayView, viewID: " + viewID);
        if (viewID == 1) {
            if ( mSurfaceView.getHolder() != null ) {
                // The transparent pixel format is skipped when PlayerStrategy.IS_TV is set. This
                // rule is repeated in every branch here and in resetView.
                if ( !PlayerStrategy.IS_TV ) {
                    mSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
                }
            }
            mSurfaceView.setVisibility(View.VISIBLE);
            mSurfaceView_HW.setVisibility(View.GONE);
            mGLSurfaceView.setVisibility(View.GONE);
        } else if (viewID == 2) {
            if ( mSurfaceView_HW.getHolder() != null ) {
                if ( !PlayerStrategy.IS_TV ) {
                    mSurfaceView_HW.getHolder().setFormat(PixelFormat.TRANSPARENT);
                }
            }
            mSurfaceView_HW.setVisibility(View.VISIBLE);
            mSurfaceView.setVisibility(View.GONE);
            mGLSurfaceView.setVisibility(View.GONE);
        } else if ( viewID == 3 ) {
            if ( mGLSurfaceView.getHolder() != null ) {
                if ( !PlayerStrategy.IS_TV ) {
                    mGLSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
                }
            }
            mGLSurfaceView.setVisibility(View.VISIBLE);
            mSurfaceView_HW.setVisibility(View.GONE);
            mSurfaceView.setVisibility(View.GONE);
        }else {
            // The exception goes to the caller. The visibility of the three targets is left as it
            // was before the call.
            throw(new Exception("chooseView failed, not contain this view"));
        }
    }

    @Override
    public void setFixedSize(int width, int height) {
        // Zero or negative sizes are ignored. Only the software target also sets a fixed size on
        // its SurfaceHolder. The HW target only records the video size and asks for a new layout.
        if (width > 0 && height > 0) {
            if (mDispViewID == 1 && mSurfaceViewIsReady) {
                mSurfaceView.setVideoWidthAndHeight(width, height);
                mSurfaceView.getHolder().setFixedSize(width, height);
                mSurfaceView.requestLayout();
            } else if (mDispViewID == 2 && mHWSurfaceViewIsReady) {
                mSurfaceView_HW.setVideoWidthAndHeight(width, height);
                mSurfaceView_HW.requestLayout();
            } else if (mDispViewID == 3 && mGLSurfaceViewIsReady) {
                mGLSurfaceView.setVideoWidthAndHeight(width, height);
            }
        }
    }

    @Override
    public Object getRenderObject() {
        // Returns a holder only for target 1 or 2 when its flag is set. For target 3, for a target
        // that is not ready, or for an unknown ID, it returns null.
        SurfaceHolder holder = null;
        if (mDispViewID == 1 && mSurfaceViewIsReady) {
            holder = mSurfaceView.getHolder();
        }
        if (mDispViewID == 2 && mHWSurfaceViewIsReady) {
            holder = mSurfaceView_HW.getHolder();
        } else if (mDispViewID == 3 && mGLSurfaceViewIsReady) {
        }
        return holder;
    }

    @Override
    public void setXYaxis(int axis) {
        // The axis is stored on all three targets, so a later switch keeps it. Only the displayed
        // one is laid out again now.
        mSurfaceView.setXYaxis(axis);
        mSurfaceView_HW.setXYaxis(axis);
        mGLSurfaceView.setXYaxis(axis);

        if (mDispViewID == 1) {
            mSurfaceView.requestLayout();
        } else if (mDispViewID == 2) {
            mSurfaceView_HW.requestLayout();
        } else if (mDispViewID == 3) {
            mGLSurfaceView.requestLayout();
        }
    }

    @Override
    public void setVrViewPattern(int pattern){

    }

    @Override
    public void setRadio(int radioW, int radioH){

    }

    @Override
    public void setScaleParam(int centerX, int centerY, float scale) {
        // The scale is stored on every target first. The branches below then only relayout the
        // displayed target.
        mSurfaceView.setScaleParam(centerX, centerY, scale);
        mSurfaceView_HW.setScaleParam(centerX, centerY, scale);
        mGLSurfaceView.setScaleParam(centerX, centerY, scale);
        if (mDispViewID == 1 && mSurfaceViewIsReady) {
            mSurfaceView.requestLayout();
        } else if (mDispViewID == 2 && mHWSurfaceViewIsReady) {
            mSurfaceView_HW.requestLayout();
        }else if ( mDispViewID == 3 && mGLSurfaceViewIsReady ) {
            // For GL, a center of (0, 0) is replaced by the view's midpoint. Example: a 1920 by
            // 1080 view is set again with center (960, 540). This overwrites the call made just
            // above.
            if ( centerX == 0 && centerY == 0 ) {
                mGLSurfaceView.setScaleParam(mGLSurfaceView.getWidth()/2, mGLSurfaceView.getHeight()/2, scale);
            }
            mGLSurfaceView.requestLayout();
        }
    }

    @Override
    public void setDegree(int degree) {

    }

    @Override
    public void setGypSensor(boolean enable){

    }

    @Override
    public void setEnableAntDis(boolean enable){

    }

    @Override
    public void drawFrame(byte[] bufferY, byte[] bufferU, byte[] bufferV, int w, int h, int dstW, int dstH, float degree, boolean isFull,int ratioW, int ratioH) throws Exception {
        // Frames are drawn only when the GL target is displayed. For target 1 or 2 the call
        // returns without drawing. prepareRender runs before every frame.
        if (mDispViewID == 3) {
            mGLSurfaceView.prepareRender();
            mGLSurfaceView.DrawFrame(bufferY, bufferU, bufferV, w, h, dstW, dstH, degree, isFull, ratioW, ratioH);

        }
    }

    @Override
    public void drawFrame(ByteBuffer bufferY, ByteBuffer bufferU, ByteBuffer bufferV, int format, int w, int h,int dstW, int dstH, float degree,boolean isFull, int ratioW, int ratioH) throws Exception {
        if (mDispViewID == 3) {
            mGLSurfaceView.prepareRender();
            mGLSurfaceView.DrawFrame(bufferY, bufferU, bufferV, format, w, h, dstW, dstH, degree, isFull, ratioW, ratioH);
        }
    }

    @Override
    public int getViewWidth() {
        int width = 0;
        // Returns 0 when the displayed target is not ready or the ID is unknown, so callers must
        // treat 0 as "no surface yet".
        if (mDispViewID == 1 && mSurfaceViewIsReady) {
            width = mSurfaceView.getWidth();
        } else if (mDispViewID == 2 && mHWSurfaceViewIsReady) {
            width = mSurfaceView_HW.getWidth();
        }else if ( mDispViewID == 3 && mGLSurfaceViewIsReady ) {
            width = mGLSurfaceView.getWidth();
        }
        return width;
    }

    @Override
    public int getViewHeight() {
        int height = 0;
        if (mDispViewID == 1 && mSurfaceViewIsReady) {
            height = mSurfaceView.getHeight();
        } else if (mDispViewID == 2 && mHWSurfaceViewIsReady) {
            height = mSurfaceView_HW.getHeight();
        }else if ( mDispViewID == 3 && mGLSurfaceViewIsReady ) {
            height = mGLSurfaceView.getHeight();
        }
        return height;
    }

    @Override
    public void resetView() {
        // Swaps between software and hardware targets: 1 becomes 2, 2 becomes 1, and 3 stops GL
        // rendering and becomes 1. Before chooseDisplayView has run, nothing changes. Listeners
        // are not told here; they learn of it through the surface callbacks.
        if (mDispViewID == 1 && !mIsFirstLoad) {
            mDispViewID = 2;
            if ( mSurfaceView_HW.getHolder() != null ) {
                if ( !PlayerStrategy.IS_TV ) {
                    mSurfaceView_HW.getHolder().setFormat(PixelFormat.TRANSPARENT);
                }
            }
            mSurfaceView_HW.setVisibility(View.VISIBLE);
            mSurfaceView.setVisibility(View.GONE);
            mGLSurfaceView.setVisibility(View.GONE);
        } else if (mDispViewID == 2 && !mIsFirstLoad) {
            mDispViewID = 1;
            if ( mSurfaceView.getHolder() != null ) {
                if ( !PlayerStrategy.IS_TV ) {
                    mSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
                }
            }
            mSurfaceView.setVisibility(View.VISIBLE);
            mSurfaceView_HW.setVisibility(View.GONE);
            mGLSurfaceView.setVisibility(View.GONE);
        } else if ( mDispViewID == 3 && !mIsFirstLoad) {
            mDispViewID = 1;
            mGLSurfaceView.stopRender();
            if ( mSurfaceView.getHolder() != null ) {
                if ( !PlayerStrategy.IS_TV ) {
                    mSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
                }
            }
            mSurfaceView.setVisibility(View.VISIBLE);
            mGLSurfaceView.setVisibility(View.GONE);
            mSurfaceView_HW.setVisibility(View.GONE);
        }
    }

    @Override
    public View getCurrentDisplayView(){
        // Returns null for an ID other than 1, 2 or 3.
        return mDispViewID == 1 ?
            mSurfaceView : (mDispViewID == 2 ?
            mSurfaceView_HW : (mDispViewID == 3 ? mGLSurfaceView : null));
    }

    @Override
    public void setSubtitleString(String subTitle) {
        // The new text is stored under the lock the update runnable uses. The post is outside the
        // lock, so this method never waits on the handler's thread. Posting the same runnable
        // again while it is still queued may add a second run, and each run reads the latest
        // string.
        synchronized (mSubtitleUpdate) {
            mSubtitleString = subTitle;
        }
        mHandler.post(mSubtitleUpdate);
    }

    @Override
    public boolean resetForLogo() {
        // Always returns true, since this view has nothing to reset for a logo.
        return true;
    }

    @Override
    public String getSeriableNO() {
        return String.valueOf(mSeriableNO);
    }

    @Override
    public void doRotate(float deltaX, float deltaY, float deltaZ){

    }

    public void setEnableVREyeControl(boolean enable){
    }

    /**
     * Reports the container's size, not the displayed target's surface size.
     */
    private void callOnViewSizeChanged( int w, int h, int oldw, int oldh ) {
        if (mVideoViewCallBackList != null) {
            Iterator<IVideoViewCallBack> ite = mVideoViewCallBackList.iterator();
            while (ite.hasNext()) {
                IVideoViewCallBack cb = ite.next();
                if (cb != null)
                    cb.onVideoViewSize(w, h, oldw, oldh);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw,
                                 int oldh) {
        // Calls super first, then tells listeners, then logs. The listeners therefore see the new
        // size before it is logged.
        super.onSizeChanged(w, h, oldw, oldh);
        callOnViewSizeChanged(w, h, oldw, oldh);
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "onSizeChanged, w:" + w + ", h:"
                + h + ", oldw:" + oldw + ", oldh:" + oldh);
    }

}
