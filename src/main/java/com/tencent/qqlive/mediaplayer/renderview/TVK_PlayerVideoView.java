/*
 * Hosts one display view from ViewFactory inside a FrameLayout and draws decoded YUV frames onto
 * that view's surface through a render manager (GLRenderMgr normally, VRRenderMgr in VR mode). The
 * display view reports surface create, change and destroy events through mViewCallBack, which
 * updates the shared readiness and surface fields and passes each event on to the registered
 * IVideoViewCallBack listeners. drawFrame builds the render manager lazily on the first frame
 * after the surface is ready, then replays the cached axis and scale settings or the stored VR
 * settings onto it. chooseDisplayView, resetView and resetForLogo stop and drop the render
 * manager, and the two resets also swap in a freshly built display view. mRenderMgr is written
 * both by the main-thread view callbacks and by the drawFrame caller, which is why drawFrame reads
 * it into a local before use.
 */
package com.tencent.qqlive.mediaplayer.renderview;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtil;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.vr.VRRenderMgr;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Besides the current display view, the children can include the previous display view, which
 * resetView keeps attached when reset_del_view is false.
 */
public class TVK_PlayerVideoView extends FrameLayout implements IVideoViewBase {
    private static final String TAG       = "MediaPlayerMgr";
    private static final String FILE_NAME = "TVK_PlayerVideoView.java";

    private Context mContext;

    /**
     * Random per-instance number used only to tell instances apart in logs and returned by
     * getSeriableNO; it can be negative, and two instances can draw the same value.
     */
    private int mSeriableNO = 0;

    /**
     * Always cast to View before use, so every IViewBase that ViewFactory returns here must also
     * be a View; it is replaced by chooseDisplayView and by both reset methods.
     */
    private IViewBase mDisPlayView     = null;
    /**
     * Holds the view that resetView replaced when reset_del_view is false; chooseDisplayView or
     * the next resetView removes it from this layout.
     */
    private IViewBase mLastDisplayView = null;

    /** 渲染解码的数据 */
    private volatile IRenderMgr mRenderMgr = null;
    /**
     * Set true only in onViewCreated; cleared on surface destroy, on a rebuild in
     * chooseDisplayView and on a view swap in the reset methods.
     */
    private boolean    mViewIsReady     = false;
    /**
     * The untyped surface object from the view callback, handed as-is to the render manager
     * constructors; it is cleared whenever readiness is cleared.
     */
    private Object     mSurfaceOrHolder = null;
    /**
     * Last render type that chooseDisplayView accepted; 3 marks the GL path (setRenderType(true)),
     * which setDegree and onViewChanged check.
     */
    private int        mDispViewID      = 1;
    /**
     * Set by chooseDisplayView and cleared by either reset; a reset replaces the display view only
     * when this flag and mViewIsReady are both true.
     */
    private boolean mHaveUsedView = false;

    /** VR参数 */
    private boolean mVrEnable = false;

    /**
     * These three flags and mVrEnable are passed to ViewFactory on every rebuild, so a rebuilt
     * view matches the one it replaces.
     */
    private boolean mIsSupportTextureview = false;
    private boolean mIsZorderOnTop        = false;
    private boolean mIsZoderMediaOverlay  = false;
    /**
     * Both start at 0, so the first non-zero size passes the change test in onViewChanged; a
     * repeated identical size is ignored.
     */
    private int mWidth = 0;// 参照onViewChanged
    private int mHeight = 0;

    /**
     * Last value of each VR setting, stored whether or not VR is on, so updateVRConfig can replay
     * them onto each new VRRenderMgr; VRPATTERN holds an Integer and the other keys hold Booleans,
     * matching the casts in updateVRConfig.
     */
    private HashMap<IRenderMgr.VRCONFIG, Object> mVRConfigMap = new HashMap<IRenderMgr.VRCONFIG, Object>();

    /**
     * Null until the first addViewCallBack; the copy-on-write list lets dispatch loops iterate
     * while listeners are added or removed, with no ConcurrentModificationException.
     */
    private List<IVideoViewCallBack> mVideoViewCallBackList;

    /**
     * Both the FrameLayout and mContext use the application context rather than the passed one;
     * this form leaves the z-order flags and VR off.
     */
    public TVK_PlayerVideoView(Context context, boolean supportTextureview) {
        super(context.getApplicationContext());
        mContext = context.getApplicationContext();
        mIsSupportTextureview = supportTextureview;

        Random rand = new Random();
        mSeriableNO = rand.nextInt();

        // TextureView needs API 14 (Ice Cream Sandwich), so on older releases the request is
        // downgraded to the non-texture view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mIsSupportTextureview = false;
        }

        initView_AfterV4();
    }

    /**
     * Same setup as the short constructor, also recording the z-order and VR choices that
     * ViewFactory uses.
     */
    public TVK_PlayerVideoView(Context context, boolean supportTextureview,
            boolean isZOrderOnTop, boolean isZOrderMediaOverlay, boolean isVRView) {
        super(context.getApplicationContext());
        mContext = context.getApplicationContext();
        mIsSupportTextureview = supportTextureview;
        mIsZorderOnTop = isZOrderOnTop;
        mIsZoderMediaOverlay = isZOrderMediaOverlay;
        mVrEnable = isVRView;

        Random rand = new Random();
        mSeriableNO = rand.nextInt();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mIsSupportTextureview = false;

        }

        initView_AfterV4();
    }

    /**
     * Makes this container fill its parent and adds one centered display view that fills it; both
     * constructors call this last, after every flag it reads has been set.
     */
    private void initView_AfterV4() {
        LayoutParams viewContainerParam = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        LayoutParams viewParam = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        viewParam.gravity = Gravity.CENTER;

        this.setLayoutParams(viewContainerParam);
        mDisPlayView = ViewFactory.createPlayView(mContext, mIsSupportTextureview, mIsZorderOnTop,
                mIsZoderMediaOverlay, mVrEnable);

        // 设置view回调，用于传递view生命周期；
        mDisPlayView.setViewCallBack(mViewCallBack);

        // The callback is already registered at this point, so no lifecycle event from the newly
        // attached view is missed.
        this.addView((View) mDisPlayView, viewParam);

    }

    @Override
    public boolean isVrEnable() {
        return mVrEnable;
    }

    /**
     * Any switch drops the current render manager, whatever its type; when turning VR on with a
     * ready surface, a VRRenderMgr is built at once from the display view's size and given the
     * stored VR settings, while turning VR off leaves the next drawFrame to build a GLRenderMgr;
     * setting the current value does nothing.
     */
    @Override
    public void setVREnable(boolean enable) {
        if (mVrEnable != enable) {
            mVrEnable = enable;
            if (mRenderMgr != null) {
                mRenderMgr.stopRender();
                mRenderMgr = null;
            }
            if (enable && mViewIsReady) {
                mRenderMgr = new VRRenderMgr(mContext, mSurfaceOrHolder,
                        ((View) mDisPlayView).getWidth(), ((View) mDisPlayView).getHeight());
                updateVRConfig();
            }
        }
    }

    /**
     * Duplicates, judged by equals, are ignored; a null callback can be stored, and the dispatch
     * loops skip it.
     */
    @Override
    public void addViewCallBack(IVideoViewCallBack callback) {
        if (mVideoViewCallBackList == null) {
            mVideoViewCallBackList = new CopyOnWriteArrayList<IVideoViewCallBack>();
        }
        if (!mVideoViewCallBackList.contains(callback)) {
            mVideoViewCallBackList.add(callback);
        }
    }

    /**
     * Does nothing if no callback was ever added or this one is not present.
     */
    @Override
    public void removeViewCallBack(IVideoViewCallBack callback) {
        if (mVideoViewCallBackList != null) {
            if (mVideoViewCallBackList.contains(callback)) {
                mVideoViewCallBackList.remove(callback);
            }
        }
    }

    /**
     * Iterates over a snapshot of the list, so a listener removed during dispatch still gets this
     * event.
     */
    private void callOnSurfaceCreate(Object surface) {
        if (mVideoViewCallBackList != null) {
            Iterator<IVideoViewCallBack> ite = mVideoViewCallBackList.iterator();
            while (ite.hasNext()) {
                IVideoViewCallBack callback = ite.next();
                if (callback != null) {
                    callback.onSurfaceCreated(surface);
                }
            }
        }
    }

    /**
     * Same snapshot dispatch as callOnSurfaceCreate, for the destroy event.
     */
    private void callOnSurfaceDestory(Object surface) {
        if (mVideoViewCallBackList != null) {
            Iterator<IVideoViewCallBack> ite = mVideoViewCallBackList.iterator();
            while (ite.hasNext()) {
                IVideoViewCallBack callback = ite.next();
                if (callback != null) {
                    callback.onSurfaceDestory(surface);
                }
            }
        }
    }

    /**
     * Same snapshot dispatch, for size or format changes of the surface.
     */
    private void callOnSurfaceChanged(Object surface) {
        if (mVideoViewCallBackList != null) {
            Iterator<IVideoViewCallBack> ite = mVideoViewCallBackList.iterator();
            while (ite.hasNext()) {
                IVideoViewCallBack callback = ite.next();
                if (callback != null) {
                    callback.onSurfaceChanged(surface);
                }
            }
        }
    }

    /**
     * In VR mode frames go through the VR manager's own render object, so a ready surface without
     * a manager still counts as not ready; otherwise readiness of the view surface alone decides.
     */
    @Override
    public boolean isSurfaceReady() {
        boolean isReady = false;
        if (mVrEnable) {
            isReady = mViewIsReady && mRenderMgr != null;
        } else {
            isReady = mViewIsReady;
        }

        return isReady;
    }

    /**
     * 选择某个View作为渲染View；View大小异常时会重建View。
     */
    @Override
    public void chooseDisplayView(int renderType) throws Exception {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "chooseDisplayView, viewID: "
                + renderType + ", NO: " + mSeriableNO + ", w: " + (((View) mDisPlayView).getWidth())
                + ", h: " + ((View) mDisPlayView).getHeight() + ", pw: " + getWidth() + ", ph: "
                + getHeight());
        // With reset_del_view on, resetView already removed the old view, so only the reference is
        // cleared; otherwise the view that resetView kept behind is removed now.
        if (MediaPlayerConfig.PlayerConfig.reset_del_view) {
            mLastDisplayView = null;
        } else {
            if (mLastDisplayView != null) {
                removeView((View) mLastDisplayView);
            }
            mLastDisplayView = null;
        }

        // Marks the view as used, so a later resetView or resetForLogo rebuilds it instead of only
        // dropping the render manager.
        mHaveUsedView = true;
        ((View) mDisPlayView).setVisibility(VISIBLE);

        // 选择View进行渲染时，View大小可能为0
        if ((((View) mDisPlayView).getWidth() <= 0)
                || ((((View) mDisPlayView).getHeight() <= 0))) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                    "chooseDisplayView, view size is error, w: "
                            + (((View) mDisPlayView).getWidth())
                            + ", h: " + ((View) mDisPlayView).getHeight());

            LayoutParams viewParam = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            viewParam.gravity = Gravity.CENTER;

            // Detached first so that events from the removed view, such as its surface destroy, no
            // longer reach mViewCallBack or the listeners.
            mDisPlayView.setViewCallBack(null);

            this.removeView((View) mDisPlayView);
            mViewIsReady = false;
            mSurfaceOrHolder = null;
            mDisPlayView = null;
            // The render manager is bound to the removed view's surface.
            if (mRenderMgr != null) {
                mRenderMgr.stopRender();
                mRenderMgr = null;
            }

            mDisPlayView = ViewFactory.createPlayView(mContext, mIsSupportTextureview,
                    mIsZorderOnTop, mIsZoderMediaOverlay, mVrEnable);
            mDisPlayView.setViewCallBack(mViewCallBack);
            ((View) mDisPlayView).setVisibility(VISIBLE);
            this.addView((View) mDisPlayView, viewParam);

            // Asks for a new layout so the fresh view can get a non-zero size before frames
            // arrive.
            this.requestLayout();

            // Example: renderType 1 with width 0 rebuilds the view and then throws, while
            // renderType 3 goes on to configure the new view, still sized 0 until layout runs.
            if (renderType != 3) {
                throw new Exception("chooseView failed, view size error");
            }

        }

        // Every chosen view is made opaque and its ratio is reset to 0:0, so stale aspect settings
        // from earlier playback do not carry over.
        mDisPlayView.setOpaqueInfo(true);
        mDisPlayView.setRadio(0, 0);
        ((View) mDisPlayView).requestFocus();

        // Types 1 and 2 both select the non-GL render type and 3 selects GL; any other value
        // throws before mDispViewID changes, but after the visibility and ratio changes above.
        if (renderType == 1) {
            mDisPlayView.setRenderType(false);
        } else if (renderType == 2) {
            mDisPlayView.setRenderType(false);
        } else if (renderType == 3) {
            mDisPlayView.setRenderType(true);
        } else {
            throw new Exception("chooseView failed, not contain this view");
        }

        mDispViewID = renderType;

        // VR keeps its manager and only prepares it again; the non-VR path always drops the
        // manager, so the next drawFrame builds a GLRenderMgr against the chosen view's surface.
        if (mVrEnable) {
            if (mRenderMgr != null) {
                mRenderMgr.prepareRender();
            }
        } else {
            // 切换播放器选择view，停止掉当前的glrender
            try {
                if (mRenderMgr != null) {
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                            "chooseDisplayView, stop glrender, NO: " + mSeriableNO);
                    mRenderMgr.stopRender();
                }
            } catch (Exception e) {
                QLogUtil.e(TAG, e);
            }

            // 已执行了stoprender，需要重置该对象
            mRenderMgr = null;
        }

    }

    /**
     * Sizes that are zero or negative are ignored; for example (1280, 0) leaves the view
     * unchanged.
     */
    @Override
    public void setFixedSize(int w, int h) {

        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "setFixedSize, vW: " + w + ", vH: " + h
                + ", NO: " + mSeriableNO);
        if (w > 0 && h > 0) {
            mDisPlayView.setVideoWidthAndHeight(w, h);
            ((View) mDisPlayView).requestLayout();
        }
    }

    /**
     * In VR mode the caller gets the manager's render object, not the view surface; in non-VR mode
     * it gets the surface only while the view is ready, and null otherwise.
     */
    @Override
    public Object getRenderObject() {

        if (mVrEnable) {
            if (mRenderMgr != null) {
                return mRenderMgr.getRenderObject();
            } else {
                return null;
            }
        } else {
            return mViewIsReady ? mSurfaceOrHolder : null;
        }
    }

    @Override
    public int getViewWidth() {
        // The display view's own width, which is 0 before its first layout.
        return ((View) mDisPlayView).getWidth();
    }

    @Override
    public int getViewHeight() {
        return ((View) mDisPlayView).getHeight();
    }

    /**
     * Cached transform settings; the defaults 0, 0, 0 and 1 are the same values drawFrame treats
     * as "no adjustment" when deciding whether to replay them.
     */
    private int mType    = 0;
    private int mOffsetX = 0;
    private int mOffsetY = 0;
    private float mScale   = 1;

    // 设置X，Y轴
    @Override
    public void setXYaxis(int type) {
        // The display view always gets the axis type directly, whichever render path is active.
        mDisPlayView.setXYaxis(type);

        // The value is always cached: drawFrame replays it to a new GL render manager, and
        // resetView passes it to the new view.
        mType = type;
        if (mRenderMgr != null) {
            mRenderMgr.setXYaxis(type);
        }

        ((View) mDisPlayView).requestLayout();
    }

    /**
     * The pattern is stored even when VR is off or no manager exists yet, so a later VRRenderMgr
     * picks it up through updateVRConfig.
     */
    @Override
    public void setVrViewPattern(int pattern) {
        if (mVrEnable && mRenderMgr != null) {
            mRenderMgr.changeVrViewType(pattern);
        }
        if (mVRConfigMap != null) {
            mVRConfigMap.put(IRenderMgr.VRCONFIG.VRPATTERN, pattern);
        }

    }

    @Override
    public void setScaleParam(int offetX, int offetY, float scale) {
        // The view always gets the values directly, whichever render path is active.
        mDisPlayView.setScaleParam(offetX, offetY, scale);

        // These values are cached for drawFrame to replay to a new render manager. Offsets 0 with
        // scale 1 mean no adjustment and are skipped on replay.
        mOffsetX = offetX;
        mOffsetY = offetY;
        mScale = scale;
        if (mRenderMgr != null) {
            mRenderMgr.setScaleParam(offetX, offetY, scale);
        }
    }

    /**
     * Called once per decoded frame; the block below runs only while there is no manager and the
     * surface is ready, so after the first successful frame each call goes straight to the draw.
     */
    @Override
    public void drawFrame(byte[] ydata, byte[] udata, byte[] vdata, int w, int h, int dstWidth,
            int dstHeight, float degree, boolean isFull, int ratioW, int ratioH) throws Exception {
        if (mRenderMgr == null && mViewIsReady) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                    "-------------drawFrame, create glRender-------------, w: "
                            + (((View) mDisPlayView).getWidth()) + ", h: "
                            + ((View) mDisPlayView).getHeight() + ", pw: " + getWidth() + ", ph: "
                            + getHeight());

            // The sizes come from the display view, not from this container, since the render
            // manager draws on that view's surface.
            final int viewWidth = ((View) mDisPlayView).getWidth();
            final int viewHeight = ((View) mDisPlayView).getHeight();

            // A zero-sized view drops this frame and posts a layout request to the main thread, as
            // view changes must run there; each later frame retries until the size is positive.
            if (viewWidth <= 0 || viewHeight <= 0) {

                ThreadUtil.postRunnableOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                                "-------------drawFrame, request layout ");
                        // Non-null, because every display view is added with explicit layout
                        // params.
                        ViewGroup.LayoutParams params = ((View) mDisPlayView)
                                .getLayoutParams();
                        params.width = LayoutParams.MATCH_PARENT;
                        params.height = LayoutParams.MATCH_PARENT;

                        ((View) mDisPlayView).setLayoutParams(params);

                        ((View) mDisPlayView).requestLayout();
                        ((View) mDisPlayView).requestFocus();

                        TVK_PlayerVideoView.this.requestLayout();
                    }
                });

                QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                        "-------------drawFrame, view size is error, w: " + (viewWidth)
                                + ", h: " + viewHeight);
                return;
            }

            // Past the size check this branch is reached only with a null surface; no manager is
            // built and the frame is dropped.
            if (mSurfaceOrHolder == null || viewWidth <= 0 || viewHeight <= 0) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                        "drawFrame, mSurfaceOrHolder is null");
            } else {
                // In VR mode the manager is usually made in onViewCreated or setVREnable; this
                // path covers the case where it is still missing and gives it the stored VR
                // settings.
                if (mVrEnable) {
                    if (mRenderMgr == null) {
                        QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                                "VRRenderMgr VRcreated  at drawframe2");
                        mRenderMgr = new VRRenderMgr(mContext, mSurfaceOrHolder, viewWidth,
                                viewHeight);
                        updateVRConfig();
                    }
                } else {
                    // The new GL manager gets the cached transforms; for example after
                    // setScaleParam(0, 0, 1.5f) the scale is replayed because 1.5 differs from 1,
                    // while (0, 0, 1) is skipped.
                    mRenderMgr = new GLRenderMgr(mSurfaceOrHolder, viewWidth, viewHeight);
                    if (mType != 0) {
                        mRenderMgr.setXYaxis(mType);
                    }
                    if (mOffsetX != 0 || mOffsetY != 0 || mScale != 1) {
                        mRenderMgr.setScaleParam(mOffsetX, mOffsetY, mScale);
                    }
                }
            }
        }

        // With no render manager, because the view is not ready or the surface is null, the frame
        // is dropped without an error. The field is read once, as the main thread clears it when
        // the surface is destroyed.
        IRenderMgr renderMgr = mRenderMgr;
        if (renderMgr != null) {
            renderMgr.drawFrame(ydata, udata, vdata, w, h, dstWidth, dstHeight, degree, isFull,
                    ratioW, ratioH);
        }

    }

    /**
     * Same creation and drop rules as the byte[] overload; the only difference is that the pixel
     * format goes to the manager along with the buffers.
     */
    @Override
    public void drawFrame(ByteBuffer ydata, ByteBuffer udata, ByteBuffer vdata, int format,
            int w, int h, int dstWidth, int dstHeight, float degree, boolean isFull, int ratioW,
            int ratioH) throws Exception {
        if (mRenderMgr == null && mViewIsReady) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                    "-------------drawFrame, create glRender-------------, w: "
                            + (((View) mDisPlayView).getWidth()) + ", h: "
                            + ((View) mDisPlayView).getHeight() + ", pw: " + getWidth() + ", ph: "
                            + getHeight());

            final int viewWidth = ((View) mDisPlayView).getWidth();
            final int viewHeight = ((View) mDisPlayView).getHeight();

            if (viewWidth <= 0 || viewHeight <= 0) {

                ThreadUtil.postRunnableOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                                "-------------drawFrame, request layout ");
                        ViewGroup.LayoutParams params = ((View) mDisPlayView)
                                .getLayoutParams();
                        params.width = LayoutParams.MATCH_PARENT;
                        params.height = LayoutParams.MATCH_PARENT;

                        ((View) mDisPlayView).setLayoutParams(params);

                        ((View) mDisPlayView).requestLayout();
                        ((View) mDisPlayView).requestFocus();

                        TVK_PlayerVideoView.this.requestLayout();
                    }
                });

                QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                        "-------------drawFrame, view size is error, w: " + (viewWidth)
                                + ", h: " + viewHeight);
                return;
            }

            if (mSurfaceOrHolder == null || viewWidth <= 0 || viewHeight <= 0) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                        "drawFrame, mSurfaceOrHolder is null");
            } else {
                if (mVrEnable) {
                    if (mRenderMgr == null) {
                        QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                                "VRRenderMgr VRcreated  at drawframe1");
                        mRenderMgr = new VRRenderMgr(mContext, mSurfaceOrHolder, viewWidth,
                                viewHeight);
                        updateVRConfig();
                    }
                } else {
                    // Cached axis and scale are replayed exactly as in the byte[] overload.
                    mRenderMgr = new GLRenderMgr(mSurfaceOrHolder, viewWidth, viewHeight);
                    if (mType != 0) {
                        mRenderMgr.setXYaxis(mType);
                    }
                    if (mOffsetX != 0 || mOffsetY != 0 || mScale != 1) {
                        mRenderMgr.setScaleParam(mOffsetX, mOffsetY, mScale);
                    }
                }

            }
        }

        IRenderMgr renderMgr = mRenderMgr;
        if (renderMgr != null) {
            renderMgr.drawFrame(ydata, udata, vdata, format, w, h, dstWidth, dstHeight, degree,
                    isFull, ratioW, ratioH);
        }

    }

    /**
     * reset view的内容，包含： 1.停止渲染对象，不接受帧数据的渲染；
     * 2.重置view，创建并添加新的view；
     */
    @Override
    public void resetView() {
        try {
            if (mRenderMgr != null) {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                        "resetView, stop glrender, NO: " + mSeriableNO);
                mRenderMgr.stopRender();
                mRenderMgr = null;
            }
        } catch (Exception e) {
            QLogUtil.e(TAG, e);
        }

        // Without a ready and used view there is nothing to swap, and only the render manager is
        // cleared.
        if (mViewIsReady && mHaveUsedView) {
            LayoutParams viewParam = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            viewParam.gravity = Gravity.CENTER;

            // State is cleared before the new view exists; its own onViewCreated sets readiness
            // and the surface again.
            mViewIsReady = false;
            mSurfaceOrHolder = null;
            mRenderMgr = null;

            IViewBase nextDisplayView = null;
            // The old view is detached from the shared callback, so its later surface destroy no
            // longer reaches this class or the listeners.
            mDisPlayView.setViewCallBack(null);
            nextDisplayView = ViewFactory.createPlayView(mContext, mIsSupportTextureview,
                    mIsZorderOnTop, mIsZoderMediaOverlay, mVrEnable);
            nextDisplayView.setViewCallBack(mViewCallBack);
            ((View) nextDisplayView).setVisibility(VISIBLE);
            nextDisplayView.setOpaqueInfo(true);// 切换到新的view后，需要设置新的view为不透明
            // Only the axis type is carried over to the new view; scale offsets and ratio are not
            // passed here.
            nextDisplayView.setXYaxis(mType);
            // 切换到新的view后，需要设置旧的view为透明
            mDisPlayView.setOpaqueInfo(false);

            // With reset_del_view on, the old view is removed at once; otherwise it stays attached
            // and transparent as mLastDisplayView, and the view kept by the previous reset is
            // removed now.
            if (MediaPlayerConfig.PlayerConfig.reset_del_view) {
                this.removeView((View) mDisPlayView);
                mLastDisplayView = null;
            } else {
                if (mLastDisplayView != null) {
                    this.removeView((View) mLastDisplayView);
                }
                mLastDisplayView = mDisPlayView;
            }

            // Added last, so in this FrameLayout the new view draws over any old view still
            // attached.
            this.addView((View) nextDisplayView, viewParam);
            mDisPlayView = nextDisplayView;

        } else {
            mRenderMgr = null;
        }

        // Cleared so that a second reset without a chooseDisplayView in between only drops the
        // render manager.
        mHaveUsedView = false;
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "resetView , NO: " + mSeriableNO);
    }

    // 每次播放界面只reset一次
    private boolean mHaveReset = false;

    /**
     * When logo reset is allowed, only the first call does the work, and every later call returns
     * true at once; the work matches resetView except for how the old view is removed.
     */
    @Override
    public boolean resetForLogo() {
        boolean isSuccReset = false;

        // When logo reset is not allowed, or once the reset is done, the call counts as success.
        if (MediaPlayerConfig.PlayerConfig.is_allow_reset_logo) {

            if (mHaveReset) {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "resetForLogo, reset"
                        + mSeriableNO + ", return, mHaveReset");
                isSuccReset = true;
            } else {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "resetForLogo, reset"
                        + mSeriableNO + ", mHaveReset: " + mHaveReset);

                mHaveReset = true;
                try {
                    if (mRenderMgr != null) {
                        QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                                "resetForLogo, stop glrender, NO: " + mSeriableNO);
                        mRenderMgr.stopRender();
                        mRenderMgr = null;
                    }
                } catch (Exception e) {
                    QLogUtil.e(TAG, e);
                }

                if (mViewIsReady && mHaveUsedView) {
                    LayoutParams viewParam = new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT);
                    viewParam.gravity = Gravity.CENTER;

                    mViewIsReady = false;
                    mSurfaceOrHolder = null;
                    mRenderMgr = null;

                    mDisPlayView.setViewCallBack(null);
                    
                    IViewBase nextDisplayView = ViewFactory.createPlayView(mContext, mIsSupportTextureview,
                            mIsZorderOnTop, mIsZoderMediaOverlay, mVrEnable);

                    nextDisplayView.setViewCallBack(mViewCallBack);
                    ((View) nextDisplayView).setVisibility(VISIBLE);
                    nextDisplayView.setOpaqueInfo(true);
                    nextDisplayView.setXYaxis(mType);
                    mDisPlayView.setOpaqueInfo(false);

                    // Unlike resetView, the old view is removed immediately whatever
                    // reset_del_view says.
                    this.removeView((View) mDisPlayView);
                    mLastDisplayView = null;
                    this.addView((View) nextDisplayView, viewParam);
                    mDisPlayView = nextDisplayView;

                } else {
                    mRenderMgr = null;
                }

                mHaveUsedView = false;
                // True is returned even when no view was swapped and only the render manager was
                // dropped.
                isSuccReset = true;
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "resetForLogo , NO: "
                        + mSeriableNO);
            }
        } else {
            isSuccReset = true;
        }

        return isSuccReset;
    }

    @Override
    public View getCurrentDisplayView() {
        // The returned view changes after chooseDisplayView rebuilds it or after a reset, so
        // callers should not keep it across those calls.
        return (View) mDisPlayView;
    }

    @Override
    public void setSubtitleString(String subStr) {
        // Subtitle text is ignored by this view.
        return;
    }

    // VR接口
    @Override
    public void doRotate(float deltaX, float deltaY, float deltaZ) {
        // Unlike the VR settings, a rotation is not stored, so one made before a VR manager exists
        // has no effect.
        if (mVrEnable && mRenderMgr != null) {
            mRenderMgr.doRotate(deltaX, deltaY, deltaZ);
        }
        return;
    }

    @Override
    public String getSeriableNO() {
        // Decimal string of the random instance number chosen in the constructor.
        return String.valueOf(mSeriableNO);
    }

    @Override
    public void setDegree(int degree) {
        // Example: degree 90 with view type 3 switches the view to the non-GL render type and
        // decode mode 0, while mDispViewID stays 3; with type 2 the view rotates itself and uses
        // decode mode 2; degree 0 or type 1 changes nothing.
        if (degree > 0 && mDispViewID == 3) {    //gl 去掉旋转
            mDisPlayView.setRenderType(false);
            mDisPlayView.setDecodeMode(0);
        } else if (degree > 0 && mDispViewID == 2) {
            try {
                mDisPlayView.setDegree(degree);
                ((View) mDisPlayView).requestLayout();
                mDisPlayView.setDecodeMode(2);
            } catch (Exception e) {
                // Exceptions from the view calls are logged and not passed on to the caller.
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "setdegree "
                        + "not in main looper ");
            }
        }
    }

    @Override
    public void setGypSensor(boolean enable) {
        // Applied now only to a live VR manager; always stored for replay by updateVRConfig.
        if (mVrEnable && mRenderMgr != null) {
            mRenderMgr.enableGypsensor(enable);
        }
        if (mVRConfigMap != null) {
            mVRConfigMap.put(IRenderMgr.VRCONFIG.GYPSENSOR, enable);
        }

        return;
    }

    @Override
    public void setEnableAntDis(boolean enable) {
        // Same apply-now-and-store rule as setGypSensor.
        if (mVrEnable && mRenderMgr != null) {
            mRenderMgr.enableAntiDis(enable);
        }
        if (mVRConfigMap != null) {
            mVRConfigMap.put(IRenderMgr.VRCONFIG.ANTIDIS, enable);
        }

    }

    @Override
    public void setEnableVREyeControl(boolean enable) {
        // Same apply-now-and-store rule as setGypSensor.
        if (mVrEnable && mRenderMgr != null) {
            mRenderMgr.enableEyeControl(enable);
        }
        if (mVRConfigMap != null) {
            mVRConfigMap.put(IRenderMgr.VRCONFIG.EYECTRL, enable);
        }

    }

    /**
     * Sends each stored VR setting to the current VR manager; keys that were never set are not
     * sent, and nothing happens outside VR mode or without a manager.
     */
    private void updateVRConfig() {
        if (mVrEnable && mVRConfigMap != null && mRenderMgr != null) {
            if (mVRConfigMap.containsKey(IRenderMgr.VRCONFIG.VRPATTERN)) {
                mRenderMgr.changeVrViewType((Integer) mVRConfigMap.get(IRenderMgr.VRCONFIG.VRPATTERN));
            }
            if (mVRConfigMap.containsKey(IRenderMgr.VRCONFIG.GYPSENSOR)) {
                mRenderMgr.enableGypsensor((Boolean) mVRConfigMap.get(IRenderMgr.VRCONFIG.GYPSENSOR));
            }
            if (mVRConfigMap.containsKey(IRenderMgr.VRCONFIG.ANTIDIS)) {
                mRenderMgr.enableAntiDis((Boolean) mVRConfigMap.get(IRenderMgr.VRCONFIG.ANTIDIS));
            }
            if (mVRConfigMap.containsKey(IRenderMgr.VRCONFIG.EYECTRL)) {
                mRenderMgr.enableEyeControl((Boolean) mVRConfigMap.get(IRenderMgr.VRCONFIG.EYECTRL));
            }
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "VRConfig updated "
                    + mVRConfigMap.toString());
        }

    }

    @Override
    public void setRadio(int radioW, int radioH) {
        // Guards the window in chooseDisplayView where the display view is briefly null during a
        // rebuild.
        if (mDisPlayView != null) {
            mDisPlayView.setRadio(radioW, radioH);
        }
    }


    /**
     * One shared listener, reattached to every display view that is built, so all lifecycle events
     * flow through the same state fields.
     */
    private IViewBase.viewCreateCallBack mViewCallBack    = new IViewBase.viewCreateCallBack() {

                                                              @Override
                                                              public void onViewCreated(
                                                                      Object surface,
                                                                      int w, int h) {
                                                                  // Readiness is set before the surface is stored;
                                                                  // both are read by drawFrame and getRenderObject.
                                                                  mViewIsReady = true;
                                                                  QLogUtil.printTag(FILE_NAME, 0,
                                                                          40, TAG,
                                                                          "onViewCreated, NO: "
                                                                                  + mSeriableNO
                                                                                  + ", w: " + w
                                                                                  + ", h: " + h
                                                                                  + ", pw: "
                                                                                  + getWidth()
                                                                                  + ", ph: "
                                                                                  + getHeight());
                                                                  mSurfaceOrHolder = surface;
                                                                  // VR builds its manager as soon as the surface
                                                                  // exists, sized from the display view rather than
                                                                  // the w and h passed in; the non-VR path waits for
                                                                  // the first drawFrame.
                                                                  if (mVrEnable
                                                                          && mRenderMgr == null) {
                                                                      mRenderMgr = new VRRenderMgr(
                                                                              mContext,
                                                                              mSurfaceOrHolder,
                                                                              (((View) mDisPlayView)
                                                                                      .getWidth()),
                                                                                      (((View) mDisPlayView)
                                                                                              .getHeight()));
                                                                      updateVRConfig();
                                                                  }

                                                                  // Listeners are told after the internal state is
                                                                  // updated, so they can call getRenderObject at once.
                                                                  callOnSurfaceCreate(surface);
                                                              }

                                                              @Override
                                                              public void onViewChanged(
                                                                      Object surface,
                                                                      int w, int h) {
                                                                  // A repeated size is ignored; mWidth and mHeight are
                                                                  // not cleared when the view is rebuilt, so a new
                                                                  // view reporting the same size as the old one also
                                                                  // skips this block.
                                                                  if (mWidth != w || mHeight != h) {
                                                                      QLogUtil.printTag(FILE_NAME,
                                                                              0, 40, TAG,
                                                                              "onViewChanged, NO: "
                                                                                      + mSeriableNO
                                                                                      + ", w: " + w
                                                                                      + ", h: " + h
                                                                                      + ", pw: "
                                                                                      + getWidth()
                                                                                      + ", ph: "
                                                                                      + getHeight());

                                                                      mWidth = w;
                                                                      mHeight = h;
                                                                      // The surface object is refreshed, since the
                                                                      // callback may pass a different one after a change.
                                                                      mSurfaceOrHolder = surface;
                                                                      if (mRenderMgr != null) {
                                                                          mRenderMgr
                                                                          .onSurfaceSizeChanged(
                                                                                  w, h);
                                                                      }
                                                                      try {
                                                                          // GL渲染时需要重新画上一幅画
                                                                          if (mDispViewID == 3
                                                                                  && mRenderMgr != null) {
                                                                              mRenderMgr
                                                                              .reDrawLastFrame();
                                                                          }
                                                                      } catch (Exception e) {
                                                                          QLogUtil.e(TAG, e);
                                                                      }
                                                                      callOnSurfaceChanged(surface);
                                                                  }
                                                              }

                                                              @Override
                                                              public void onViewDestroyed(
                                                                      Object surface) {
                                                                  QLogUtil
                                                                  .printTag(FILE_NAME,
                                                                          0,
                                                                          40,
                                                                          TAG,
                                                                          "surfaceDestoryed, NO: "
                                                                                  + mSeriableNO);
                                                                  // Readiness is cleared first; the manager is nulled
                                                                  // even if stopRender throws, and listeners are told
                                                                  // last, once drawing has stopped.
                                                                  mViewIsReady = false;
                                                                  
                                                                  // view销毁后应该停止掉渲染操作
                                                                  try {
                                                                      if (mRenderMgr != null) {
                                                                          QLogUtil
                                                                          .printTag(FILE_NAME,
                                                                                  0,
                                                                                  40,
                                                                                  TAG,
                                                                                  "onViewDestroyed, stop glrender, NO: "
                                                                                          + mSeriableNO);
                                                                          
                                                                          mRenderMgr
                                                                          .stopRender();
                                                                      }
                                                                  } catch (Exception e) {
                                                                      QLogUtil.e(TAG, e);
                                                                  }

                                                                  mRenderMgr = null;

                                                                  callOnSurfaceDestory(surface);
                                                              }
                                                          };

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        callOnViewSizeChanged(w, h, oldw, oldh);
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "onSizeChanged, w:" + w + ", h:" + h
                + ", oldw:" + oldw + ", oldh:" + oldh);

    }

    /**
     * Same snapshot dispatch as the surface events, for the container's size change.
     */
    private void callOnViewSizeChanged(int w, int h, int oldw, int oldh) {
        if (mVideoViewCallBackList != null) {
            Iterator<IVideoViewCallBack> ite = mVideoViewCallBackList.iterator();
            while (ite.hasNext()) {
                IVideoViewCallBack callback = ite.next();
                if (callback != null) {
                    callback.onVideoViewSize(w, h, oldw, oldh);
                }
            }
        }
    }
}
