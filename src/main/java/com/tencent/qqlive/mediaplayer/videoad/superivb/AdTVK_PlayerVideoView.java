/*
 * Hosts one display view created by ViewFactory inside a full-size FrameLayout and turns that
 * view's surface lifecycle into player callbacks and frame rendering. The inner viewCreateCallBack
 * records whether the surface is ready and which surface object it is, and forwards create, change
 * and destroy events to registered IVideoViewCallBack listeners. A renderer manager is built
 * lazily: a VRRenderMgr when VR is on, as soon as a surface exists, or else an AdGLRenderMgr on
 * the first drawFrame. Surface loss, chooseDisplayView and the reset methods stop and drop it.
 * Axis, scale and VR settings are cached in fields so a renderer built later receives them, and
 * resetView or resetForLogo swap in a freshly created display view.
 */
package com.tencent.qqlive.mediaplayer.videoad.superivb;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.renderview.IRenderMgr;
import com.tencent.qqlive.mediaplayer.renderview.IRenderMgr.VRCONFIG;
import com.tencent.qqlive.mediaplayer.renderview.IViewBase;
import com.tencent.qqlive.mediaplayer.renderview.IViewBase.viewCreateCallBack;
import com.tencent.qqlive.mediaplayer.renderview.ViewFactory;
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

public class AdTVK_PlayerVideoView extends FrameLayout implements IVideoViewBase
{
	/**
	 * Random per instance and used only to tag log lines and as the getSeriableNO result; it may
	 * be negative and is not guaranteed unique.
	 */
	private int mSeriableNO = 0;
    private Context mContext;
    private IViewBase mDisPlayView = null;
    /**
     * Previous display view left attached by resetView when reset_del_view is off; it is removed
     * at the next resetView or chooseDisplayView.
     */
    private IViewBase mLastDisplayView = null;
    /**
     * drawFrame posts layout work to the main thread, so it can run elsewhere while surface
     * callbacks clear this field; volatile makes those writes visible to it.
     */
    private volatile IRenderMgr mRenderMgr = null;
    /**
     * True from onViewCreated until onViewDestroyed, and also cleared whenever the display view is
     * replaced.
     */
    private boolean mViewIsReady = false;
    /**
     * Player type last accepted by chooseDisplayView (1, 2 or 3); 3 means GL render type and
     * triggers a redraw of the last frame on resize, and setDegree branches on it.
     */
    private int mDispViewID = 1;
    /**
     * Set by chooseDisplayView and cleared by the resets; a reset rebuilds the display view only
     * while this is set and the surface is ready.
     */
    private boolean mHaveUsedView = false;
    /**
     * Created on first addViewCallBack as a CopyOnWriteArrayList, whose snapshot iterators let a
     * listener add or remove callbacks during notification without breaking the loop.
     */
    private List<IVideoViewCallBack> mVideoViewCallBackList;
    /**
     * Surface object reported by the display view; passed to each renderer constructor and
     * returned directly by getRenderObject when VR is off.
     */
    private Object mSurfaceOrHolder;
    private boolean mVrEnable = false;
    private boolean mIsSupportTextureview = false;
    private boolean mIsZorderOnTop = false;
    private boolean mIsZoderMediaOverlay = false;
    /**
     * Last size handled by onViewChanged; starting at 0 lets the first real size report through.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * VR settings recorded by the setters even while VR is off, and replayed by updateVRConfig
     * onto each new VRRenderMgr.
     */
    private HashMap<VRCONFIG,Object> mVRConfigMap = new HashMap<VRCONFIG, Object>();

    private viewCreateCallBack mViewCallBack = new viewCreateCallBack()
    {

        @Override
        public void onViewCreated(final Object surfaceOrHolder, final int width, final int height)
        {
            // Marked ready first, so a drawFrame on another thread can begin building a renderer
            // as soon as the surface is stored below.
            mViewIsReady = true;
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "onViewCreated, NO: " + mSeriableNO
                    + ", w: " + width + ", h: " + height + ", pw: " + getWidth() + ", ph: " + getHeight());
            
            mSurfaceOrHolder = surfaceOrHolder;
            
            // Only VR builds its renderer here, sized from the display view's current layout; the
            // plain renderer waits for drawFrame, which checks that size is nonzero.
            if(mVrEnable && mRenderMgr == null) 	
            {
            	mRenderMgr = new VRRenderMgr(mContext, mSurfaceOrHolder, ((View)mDisPlayView).getWidth(), ((View)mDisPlayView).getHeight());
            	updateVRConfig();
            }
            
            // Listeners are told last, so one that calls isSurfaceReady or getRenderObject in VR
            // mode already sees the new renderer.
            callOnSurfaceCreate(surfaceOrHolder);
        }
        
        private void callOnSurfaceCreate(Object surface) {
        	if (mVideoViewCallBackList != null) {
        		Iterator<IVideoViewCallBack> ite = mVideoViewCallBackList.iterator();
        		IVideoViewCallBack cb = null;
				while(ite.hasNext()) {
					cb = ite.next();
					if (cb != null) cb.onSurfaceCreated(surface);
				}
			}
        }

		@Override
		public void onViewChanged(final Object surfaceOrHolder, final int width, final int height) {
			// Reports with an unchanged size are ignored entirely; after 1280x720 has been
			// handled, another 1280x720 report neither updates the surface object nor notifies
			// listeners.
			if ((mWidth != width) || (mHeight != height)) {
				 	QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "onViewChanged, NO: " + mSeriableNO
		                    + ", w: " + width + ", h: " + height + ", pw: " + getWidth() + ", ph: " + getHeight());				 
					mWidth = width;
					mHeight = height;
		        
		            mSurfaceOrHolder = surfaceOrHolder;
		            
		            if (mRenderMgr != null) {
							mRenderMgr.onSurfaceSizeChanged(width, height);
		            }
		        	try{
		        	    // In player type 3 the renderer redraws its last frame at the new size; a
		        	    // failure there is logged so listeners are still told of the change.
		        	    if (mDispViewID == 3)
		        	    {
		        	    	 if (mRenderMgr != null)
		        	    	 {
		        	    	 	mRenderMgr.reDrawLastFrame();
		        	    	 }
		        	    }
		        	} catch(Exception e) {
		        		QLogUtil.e(TAG, e);
		        	}
		        
		            callOnSurfaceChanged(surfaceOrHolder);
        	}
        }
        
        private void callOnSurfaceChanged(Object surface) {
        	if (mVideoViewCallBackList != null) {
        		Iterator<IVideoViewCallBack> ite = mVideoViewCallBackList.iterator();
        		IVideoViewCallBack cb = null;
				while(ite.hasNext()) {
					cb = ite.next();
					if (cb != null) cb.onSurfaceChanged(surface);
				}
			}
        }
        
        private void callOnSurfaceDestory(Object surface) {
        	if (mVideoViewCallBackList != null) {
        		Iterator<IVideoViewCallBack> ite = mVideoViewCallBackList.iterator();
        		IVideoViewCallBack cb = null;
				while(ite.hasNext()) {
					cb = ite.next();
					if (cb != null) cb.onSurfaceDestory(surface);
				}
			}
        }

		@Override
		public void onViewDestroyed(Object surfaceOrHolder) {
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "surfaceDestoryed, NO: " + mSeriableNO);
        
            // Readiness is dropped before the renderer stops, so drawFrame will not build a new
            // renderer on a surface that is going away.
            mViewIsReady = false;
            try{
        	    if (mRenderMgr != null)
        	    {
        	    	QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "onViewDestroyed, stop glrender, NO: " + mSeriableNO);
        	    	mRenderMgr.stopRender();
        	    }
        	} catch(Exception e) {
        		QLogUtil.e(TAG, e);
        	}
        
            // Cleared outside the try, so the renderer is dropped even when stopRender throws.
            mRenderMgr = null;
            callOnSurfaceDestory(surfaceOrHolder);
		}
    };
    
    /**
     * Plain constructor: VR and both z-order flags stay false. The view and mContext both use the
     * application context, and texture views are forced off below API 14.
     */
    public AdTVK_PlayerVideoView(Context context, boolean isSupportTextureView) {
        super(context.getApplicationContext());
        mContext = context.getApplicationContext();
        mIsSupportTextureview = isSupportTextureView;
        Random rand = new Random();
        mSeriableNO = rand.nextInt();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        	mIsSupportTextureview = false;
        }
        initView_AfterV4();
    }
    
    /**
     * Same as the plain constructor, but also takes the z-order flags and the VR flag, all passed
     * to ViewFactory when display views are created.
     */
    public AdTVK_PlayerVideoView(Context context, boolean isSupportTextureView, boolean isZorderOnTop, boolean isZoderMediaOverlay,boolean isvr) {
        super(context.getApplicationContext());
        mContext = context.getApplicationContext();
        mIsSupportTextureview = isSupportTextureView;
        mIsZorderOnTop = isZorderOnTop;
        mIsZoderMediaOverlay = isZoderMediaOverlay;
        mVrEnable = isvr;
        Random rand = new Random();
        mSeriableNO = rand.nextInt();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mIsSupportTextureview = false;
        }
        initView_AfterV4();
    }
    
    /**
     * The frame fills its parent and the display view fills and centres in it; the callback is
     * attached before addView so the first surface creation is reported.
     */
    private void initView_AfterV4() {
        LayoutParams layoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutParams viewLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        viewLayoutParam.gravity = Gravity.CENTER;
        this.setLayoutParams(layoutParam);
        
        
        mDisPlayView = ViewFactory.createPlayView(mContext, mIsSupportTextureview, mIsZorderOnTop, mIsZoderMediaOverlay, mVrEnable);
        mDisPlayView.setViewCallBack(mViewCallBack);
        this.addView((View)mDisPlayView, viewLayoutParam);
    }
    
    @Override
    public boolean isVrEnable() 
    {
    	return mVrEnable;
    }
    
    
    /**
     * Any switch drops the current renderer, since VR and plain modes use different managers.
     * Enabling builds a VRRenderMgr at once only if a surface exists; otherwise onViewCreated or
     * drawFrame builds it later. Disabling leaves none until drawFrame creates an AdGLRenderMgr.
     */
    @Override
    public void setVREnable(boolean vrenable) 
    {
    	if(mVrEnable != vrenable)
    	{
    		mVrEnable = vrenable;
	        if (mRenderMgr != null)
	        {
	        	mRenderMgr.stopRender();
	        	mRenderMgr = null;
	        }
	        if(vrenable)
	        {
		        if(mViewIsReady)
		        {
		        	mRenderMgr = new VRRenderMgr(mContext, mSurfaceOrHolder, ((View)mDisPlayView).getWidth(),((View)mDisPlayView).getHeight());
		        	updateVRConfig();
		        }
	        }
    	}
    }

    /**
     * Duplicates are ignored by contains. A null callback can be stored, but notification skips
     * it.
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
    
    @Override
    public void removeViewCallBack(IVideoViewCallBack callback) {
    	if (mVideoViewCallBackList != null) {
    		if (mVideoViewCallBackList.contains(callback)) {
    			mVideoViewCallBackList.remove(callback);
    		}
    	}
    }

    /**
     * In VR mode a ready surface is not enough, because the VR render object comes from the
     * renderer; ready with no renderer yet gives false.
     */
    @Override
    public boolean isSurfaceReady()
    {
    	boolean ret = false;
    	if(mVrEnable)
    	{
    		if(mViewIsReady && mRenderMgr != null)
    			ret = true;
    		else
    			ret = false;
    	}
    	else
    	{
    		if(mViewIsReady)
    			ret = true;
    		else
    			ret = false;
    	}
    	return ret;
    }
    
    /**
     * Prepares the current display view for player type 1, 2 or 3 and sets the renderer state for
     * that mode; it must run before frames are drawn so mDispViewID and mHaveUsedView are set.
     */
    @Override
    public void chooseDisplayView(int playerType) throws Exception
    {
    	QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "chooseDisplayView, viewID: " +playerType 
    			+ ", NO: " + mSeriableNO + ", w: " + ((View)mDisPlayView).getWidth() 
    			+ ", h: " + ((View)mDisPlayView).getHeight() 
    			+ ", pw: " + this.getWidth() + ", ph: " + this.getHeight());
    	// With reset_del_view on, resetView has already removed the old view, so only the
    	// reference is dropped; otherwise the view it kept attached is removed now.
    	if(MediaPlayerConfig.PlayerConfig.reset_del_view)
    	{
    		mLastDisplayView = null;
    	}
    	else
    	{
	    	if(mLastDisplayView != null)
	    		this.removeView((View) mLastDisplayView);
	    	mLastDisplayView = null;
    	}
    	mHaveUsedView = true;
    	((View) mDisPlayView).setVisibility(View.VISIBLE);
    	
    	int w = ((View) mDisPlayView).getWidth();
    	int h = ((View) mDisPlayView).getHeight();
    	
    	// A zero width or height means the display view was never laid out, so it is discarded
    	// along with its surface state and renderer and a fresh one is attached. Types 1 and 2
    	// then fail, while type 3 goes on to configure the fresh, still unsized view.
    	if(
    			(w <= 0 || h <= 0)
    			)
    	{
    		QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "chooseDisplayView, view size is error, w: "+ w + ", h: " + h);
	        LayoutParams layoutParam_view = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	        layoutParam_view.gravity = Gravity.CENTER;
	    	// Detached first, so surface events from the removed view no longer reach
	    	// mViewCallBack and cannot clear the replacement's state.
	    	mDisPlayView.setViewCallBack(null);
	    	this.removeView((View) mDisPlayView);
	    	mViewIsReady = false;
	    	mSurfaceOrHolder = null;
	    	// The renderer is bound to the removed view's surface.
	    	if (mRenderMgr != null)
	    	{
	    		mRenderMgr.stopRender();
	    		mRenderMgr = null;
	    	}
	    	
			mDisPlayView = null;
			mDisPlayView = ViewFactory.createPlayView(mContext, mIsSupportTextureview, mIsZorderOnTop, mIsZoderMediaOverlay,mVrEnable);
			
			mDisPlayView.setViewCallBack(mViewCallBack);
			((View) mDisPlayView).setVisibility(View.VISIBLE);
			this.addView((View) mDisPlayView, layoutParam_view);
			this.requestLayout();
			
			if (playerType != 3) {
				throw new Exception("chooseView failed, view size error");
			}
    	}
    	{
			
        
        mDisPlayView.setOpaqueInfo(false);
        ((View)mDisPlayView).setAlpha(1.0f);
        mDisPlayView.setRadio(0, 0);
        ((View)mDisPlayView).requestFocus();
        
        // Types 1 and 2 both select the non-GL render type and 3 selects GL; any other value
        // throws before mDispViewID is updated, so the previous type stays recorded.
        if (playerType == 1) {
        	mDisPlayView.setRenderType(false);
        }
        else if (playerType == 2) {
        	mDisPlayView.setRenderType(false);
        }
        else if (playerType == 3) {
        	mDisPlayView.setRenderType(true);
        }
        else {
        	throw new Exception("chooseView failed, not contain this view");
        }
    	}
        
        mDispViewID = playerType;
    	// In VR mode the renderer is kept and prepared for the new mode. Otherwise it is stopped
    	// and dropped, so the next drawFrame builds one for the chosen view.
    	if(mVrEnable)
    	{
    		if(mRenderMgr != null)
    			mRenderMgr.prepareRender();
    	}
    	else
    	{
	        try{
	    	    if (mRenderMgr != null)
	    	    {
	    	    	QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "chooseDisplayView, stop glrender, NO: " + mSeriableNO);
	    	    	mRenderMgr.stopRender();
	    	    }
	    	} catch(Exception e) {
	    		QLogUtil.e(TAG, e);
	    	}
	    
	        mRenderMgr = null;
    	}
    }

    
    /**
     * Only logs the requested size; the display view's size is not changed here.
     */
    @Override
    public void setFixedSize(int width, int height)
    {
    	QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "setFixedSize, vW: " + width + ", vH: "
    			+ height + ", NO: " + mSeriableNO);
    }
    
    
    /**
     * VR mode returns the renderer's object, or null until a renderer exists. Otherwise it returns
     * the raw surface only while it is ready, and null after destruction.
     */
    @Override
    public Object getRenderObject()
    {
    	if(mVrEnable)
    	{
	    	if(mRenderMgr != null)
	    		return mRenderMgr.getRenderObject();
    	}
    	else if(mViewIsReady)
			return mSurfaceOrHolder;
    	
		return null;
    }
    
    /**
     * Measures the inner display view, not this frame, so the value is 0 until that view is laid
     * out.
     */
    @Override
    public int getViewWidth() {
    	return ((View) mDisPlayView).getWidth();
    }

    @Override
    public int getViewHeight() {
    	return ((View) mDisPlayView).getHeight();
    }

    /**
     * Subtitles are ignored by this view.
     */
    @Override
    public void setSubtitleString(String sub) {	
    }

    /**
     * Rotation only reaches a live VR renderer; calls made before one exists are not cached.
     */
    @Override
    public void doRotate(float x, float y, float z) {
    	if(mVrEnable && mRenderMgr != null)
    		mRenderMgr.doRotate(x, y, z);
    }

    /**
     * The random log tag, as a decimal string.
     */
    @Override
    public String getSeriableNO() {
    	return String.valueOf(mSeriableNO);
    }

    /**
     * Settings cached for the plain renderer that drawFrame builds. Defaults 0, 0, 0 and 1 count
     * as unset and are skipped.
     */
    private int mType = 0;
	private int mOffsetX = 0;
	private int mOffsetY = 0;
	private float mScale = 1f;
    
    @Override
    public void setXYaxis(int type) {	
    	mDisPlayView.setXYaxis(type);
    	
    	// The value is always cached, for a renderer built later.
    	mType = type;
    	if (mRenderMgr != null)
    	{
    		mRenderMgr.setXYaxis(type);
    	}
    	
    	((View)mDisPlayView).requestLayout();
    }

    /**
     * The pattern is stored even when VR is off or no renderer exists, so updateVRConfig applies
     * it once a VRRenderMgr is built.
     */
    @Override
    public void setVrViewPattern(int type) {
    	if(mVrEnable )
    	{
    		if(mRenderMgr != null)
    			mRenderMgr.changeVrViewType(type);
    	}
    	if(mVRConfigMap != null)
    		mVRConfigMap.put(VRCONFIG.VRPATTERN, type);
    }

    /**
     * Applied to the display view and any live renderer, and cached so a later AdGLRenderMgr from
     * drawFrame gets it; (0, 0, 1f) counts as unset there.
     */
    @Override
    public void setScaleParam(int offsetX, int offsetY, float scale) {
    	mDisPlayView.setScaleParam(offsetX, offsetY, scale);
    	mOffsetX = offsetX;
    	mOffsetY = offsetY;
    	mScale = scale;
    	if(mRenderMgr != null)
    	{
    		mRenderMgr.setScaleParam(offsetX, offsetY, scale);
    	}
    }
    
	/**
	 * The first frame after the surface is ready builds the renderer for the current mode, and
	 * each frame is then passed to it. A zero-sized display view makes this frame a no-op, and the
	 * next frame retries.
	 */
	@Override
	public void drawFrame(final ByteBuffer y, final ByteBuffer u,
			final ByteBuffer v, final int format, final int width, final int height,
			final int pictureWidth, final int pictureHeight, final float rotateAngel, final boolean snapshot, final int snapshotWidth, final int snapshotHeight) throws Exception {
		if(mRenderMgr == null && mViewIsReady)
    	{
    		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "-------------drawFrame, create glRender"
    				+ "-------------, w: " + ((View) mDisPlayView).getWidth() + ", h: " 
    				+ ((View) mDisPlayView).getHeight() + ", pw: " + getWidth() + ", ph: " + getHeight());
    		int w = ((View) mDisPlayView).getWidth();
        	int h = ((View) mDisPlayView).getHeight();
        	
        	if(
        			(w <= 0 || h <= 0)
        			)
        	{
        		// Layout has to change on the main thread, so a relayout is posted there and this
        		// frame is dropped.
        		ThreadUtil.postRunnableOnMainThread(new Runnable(){

					@Override
					public void run() {
						QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "-------------drawFrame, request layout ");
						
						// Non-null here because the view was attached with layout params by
						// addView.
						ViewGroup.LayoutParams layout = ((View)(mDisPlayView)).getLayoutParams();
						layout.width = LayoutParams.MATCH_PARENT;
						layout.height = LayoutParams.MATCH_PARENT;
						((View) mDisPlayView).setLayoutParams(layout);
						((View) mDisPlayView).requestLayout();
						((View) mDisPlayView).requestFocus();
						
						AdTVK_PlayerVideoView.this.requestLayout();
					}
        		});
        		QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "-------------drawFrame, view size is error, w: "
        				+ w + ", h: " + h);
    			return;
        	}

    		if(mSurfaceOrHolder != null && w > 0 && h >0 ) {
	    		if(mVrEnable)
	    		{
	    			if(mRenderMgr == null)
	    			{
	    				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "VRRenderMgr VRcreated  at drawframe1");
	    				mRenderMgr = new VRRenderMgr(mContext, mSurfaceOrHolder, w, h);
	    				updateVRConfig();
	    			}
	    		}
	    		else
	    		{
	    			// The new plain renderer gets only the cached settings that differ from the
	    			// defaults; with mType 0 and scale params (0, 0, 1f), for example, neither
	    			// setter is called.
	    			mRenderMgr = new AdGLRenderMgr(mSurfaceOrHolder, w, h);
	    			
	    			if (mType != 0) {
	    				mRenderMgr.setXYaxis(mType);
	    			}
	    			
	    			if ((mOffsetX != 0) || (mOffsetY != 0) || (mScale != 1.0f)) {
	    				mRenderMgr.setScaleParam(mOffsetX, mOffsetY, mScale);
	    			}
	    		}
    		} else {
    			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "drawFrame, mSurfaceOrHolder is null");
    		}
    	}
		
		// With no renderer, because the surface is not ready or missing, the frame is silently
		// dropped. The field is read once, as the main thread clears it when the surface goes.
		IRenderMgr renderMgr = mRenderMgr;
		if(renderMgr != null)
			renderMgr.drawFrame(y, u, v, format, width, height, pictureWidth, pictureHeight, rotateAngel, snapshot, snapshotWidth, snapshotHeight);
		
	}
	
	/**
	 * Same lazy renderer creation and zero-size handling as the ByteBuffer overload, for frames
	 * held in byte arrays, which carry no format argument.
	 */
	@Override
	public void drawFrame(final byte[] ydatas, final byte[] udatas, final byte[] vdatas,
			final int width, final int height ,final int pictureWidth, final int pictureHeight, final float rotateAngel, final boolean snapshot, final int snapshotWidth, final int snapshotHeight) throws Exception {
		if(mRenderMgr == null && mViewIsReady)
    	{
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "-------------drawFrame, create glRender"
    				+ "-------------, w: " + ((View) mDisPlayView).getWidth() 
    				+ ", h: " + ((View) mDisPlayView).getHeight() 
    				+ ", pw: " + getWidth() + ", ph: " + getHeight());

    		int w = ((View) mDisPlayView).getWidth();
        	int h = ((View) mDisPlayView).getHeight();
        	
        	if(
        			(w <= 0 || h <= 0))
        	{
        		ThreadUtil.postRunnableOnMainThread(new Runnable(){

					@Override
					public void run() {
						QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "-------------drawFrame, request layout ");
				
						ViewGroup.LayoutParams layout = ((View)(mDisPlayView)).getLayoutParams();
						layout.width = LayoutParams.MATCH_PARENT;
						layout.height = LayoutParams.MATCH_PARENT;
						((View) mDisPlayView).setLayoutParams(layout);
						((View) mDisPlayView).requestLayout();
						((View) mDisPlayView).requestFocus();
						
						AdTVK_PlayerVideoView.this.requestLayout();
					}
        		});
        		QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "-------------drawFrame, view size is error, w: "
        				+ w + ", h: " + h);
    			return;
        	}

    		if(mSurfaceOrHolder != null && w > 0 && h >0 )
    		{
	    		if(mVrEnable)
	    		{
	    			if(mRenderMgr == null)
	    			{
	    				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "VRRenderMgr VRcreated  at drawframe2");
	    				mRenderMgr = new VRRenderMgr(mContext, mSurfaceOrHolder, w, h);
	    				updateVRConfig();
	    			}
	    		}
	    		else
	    		{
	    			mRenderMgr = new AdGLRenderMgr(mSurfaceOrHolder, w, h);
	    			
	    			if (mType != 0) {
	    				mRenderMgr.setXYaxis(mType);
	    			}
	    			
	    			if ((mOffsetX != 0) || (mOffsetY != 0) || (mScale != 1.0f)) {
	    				mRenderMgr.setScaleParam(mOffsetX, mOffsetY, mScale);
	    			}
	    		}
    		}
    		else {
    			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "drawFrame, mSurfaceOrHolder is null");
    		}
    	}
		
		// Read once into a local, as in the ByteBuffer overload, so a main-thread clear between
		// the check and the call cannot cause a null dereference.
		IRenderMgr renderMgr = mRenderMgr;
		if(renderMgr != null)
			renderMgr.drawFrame(ydatas, udatas, vdatas, width, height, pictureWidth, pictureHeight, rotateAngel, snapshot, snapshotWidth, snapshotHeight);
	}

    /**
     * Stops any renderer. When a surface is ready and a view has been chosen, it also swaps in a
     * fresh transparent display view with the cached axis; other cases only drop the renderer.
     * mHaveUsedView is cleared either way, so a second reset without a new chooseDisplayView only
     * drops the renderer.
     */
    @Override
    public void resetView()
    {
    	try{
    	    if (mRenderMgr != null)
    	    {
    	    	QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "resetView, stop glrender, NO: " + mSeriableNO);
    	    	mRenderMgr.stopRender();
        	    mRenderMgr = null;
    	    }
    	} catch(Exception e) {
    		QLogUtil.e(TAG, e);
    	}
    
        if (mViewIsReady && mHaveUsedView)
        {
            {
            	LayoutParams layoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                layoutParam.gravity = Gravity.CENTER;
                mViewIsReady = false;
            	mSurfaceOrHolder = null;
            	mRenderMgr = null;
            	
                IViewBase oldDisplayView = mDisPlayView; 
                // The old view's callback is detached so its surface destruction no longer reaches
                // the shared callback, which now tracks the new view.
                oldDisplayView.setViewCallBack(null);
            	IViewBase resetView = ViewFactory.createPlayView(mContext, mIsSupportTextureview,mIsZorderOnTop, mIsZoderMediaOverlay,mVrEnable);
            	resetView.setViewCallBack(mViewCallBack);
            	((View)resetView).setVisibility(View.VISIBLE);
            	resetView.setOpaqueInfo(false);
            	((View)resetView).setAlpha(1.0f);
            	
            	resetView.setXYaxis(mType);	
            	mDisPlayView.setOpaqueInfo(false);
            	((View)mDisPlayView).setAlpha(1.0f);

            	// With reset_del_view on, the old view is removed at once. Otherwise it stays
            	// attached as mLastDisplayView, replacing any earlier one, until the next reset or
            	// chooseDisplayView removes it.
            	if(MediaPlayerConfig.PlayerConfig.reset_del_view)
            	{
            		this.removeView((View)mDisPlayView);
            		mLastDisplayView = null;
            	}
            	else
            	{
            		if(mLastDisplayView != null)
            			this.removeView((View)mLastDisplayView);
	            	
	            	mLastDisplayView = oldDisplayView;
            	}
            	this.addView((View)resetView, layoutParam);
            	// The new view becomes current only after it is attached; its own onViewCreated
            	// will set readiness and the surface again.
            	mDisPlayView = resetView;
            }
        } else {
        	mRenderMgr = null;
        }
    	mHaveUsedView = false;
    	QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "resetView , NO: " + mSeriableNO);
    }

    /**
     * Set on the first reset that resetForLogo performs and never cleared in this class.
     */
    private boolean mHaveReset = false;
    
    @Override
    public boolean resetForLogo() {
    	boolean retVal = false;
    	// Runs at most once per instance, since mHaveReset is never cleared here. Returns true
    	// when disabled, already done, or once it performed the reset. Unlike resetView, the new
    	// view is opaque and the old one is always removed at once.
    	if (MediaPlayerConfig.PlayerConfig.is_allow_reset_logo) {
    		if (mHaveReset) {
    			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "resetForLogo, reset" + mSeriableNO + ", return, mHaveReset");
    			retVal = true;
    		} else {
    			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "resetForLogo, reset" + mSeriableNO + ", mHaveReset: " + mHaveReset);
    			mHaveReset = true;
    			
    			try{
	        	    if (mRenderMgr != null)
	        	    {
	        	    	QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "resetForLogo, stop glrender, NO: " + mSeriableNO);
	        	    	mRenderMgr.stopRender();
	        	    	mRenderMgr = null;
	        	    }
	        	} catch(Exception e) {
	        		QLogUtil.e(TAG, e);
	        	}
    	    
    	        if (mViewIsReady && mHaveUsedView)
    	        {
    	            {
    	            	LayoutParams layoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	                layoutParam.gravity = Gravity.CENTER;
    	                mViewIsReady = false;
    	            	mSurfaceOrHolder = null;
    	            	mRenderMgr = null;
    	            	
    	                // As in resetView, the old view stops reporting surface events before it
    	                // is removed.
    	                mDisPlayView.setViewCallBack(null);
    	            	IViewBase resetView = ViewFactory.createPlayView(mContext, mIsSupportTextureview,mIsZorderOnTop, mIsZoderMediaOverlay,mVrEnable);
    	            	resetView.setViewCallBack(mViewCallBack);
    	            	((View)resetView).setVisibility(View.VISIBLE);
    	            	resetView.setOpaqueInfo(true);
    	            	
		            	resetView.setXYaxis(mType);	
		            	mDisPlayView.setOpaqueInfo(false);

		            	this.removeView((View)mDisPlayView);
		            	mLastDisplayView = null;
		            	mDisPlayView = resetView;
	            		this.addView((View)resetView, layoutParam);
    	            }
    	        } else {
    	        	mRenderMgr = null;
    	        }
    	    	mHaveUsedView = false;
    	    	retVal = true;
    	    	QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "resetForLogo , NO: " + mSeriableNO);
    		}
    	} else {
    		retVal = true;
    	}
    	return retVal;
    }

	@Override
	public View getCurrentDisplayView() {
        return (View)mDisPlayView;
	}
    
    /**
     * Acts only for a positive degree. Type 3 drops GL rendering and sets decode mode 0, type 2
     * passes the degree to the view and sets decode mode 2, and type 1 or degree 0 does nothing.
     * Failures in the type 2 path are logged as a call from outside the main looper.
     */
    @Override
    public void setDegree(int degree)
    {
        if (degree >0 && mDispViewID == 3)
        {
            mDisPlayView.setRenderType(false);
            mDisPlayView.setDecodeMode(0);
        }
        else if (degree >0 && mDispViewID == 2)
        {
            try{
                mDisPlayView.setDegree(degree);
                ((View) mDisPlayView).requestLayout();
                 mDisPlayView.setDecodeMode(2);
            }
            catch(Exception e)
            {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "setdegree not in main looper ");
            }
        }
    }
    
    /**
     * Forwarded only to a live VR renderer, but always recorded for replay by updateVRConfig.
     */
    @Override
    public void setGypSensor(boolean isenable) {
    	if(mVrEnable && mRenderMgr != null)
    		mRenderMgr.enableGypsensor(isenable);
    	if(mVRConfigMap != null)
    		mVRConfigMap.put(VRCONFIG.GYPSENSOR, isenable);
    }
    
    /**
     * Same forward-and-record pattern as setGypSensor, for the ANTIDIS setting.
     */
    @Override
    public void setEnableAntDis(boolean isenable) {
    	if(mVrEnable && mRenderMgr != null)
    		mRenderMgr.enableAntiDis(isenable);
    	if(mVRConfigMap != null)
    		mVRConfigMap.put(VRCONFIG.ANTIDIS, isenable);
    }
    
    /**
     * Same forward-and-record pattern, for the EYECTRL setting.
     */
    @Override
    public void setEnableVREyeControl(final boolean isenable)
    {
    	if(mVrEnable && mRenderMgr != null)
    			mRenderMgr.enableEyeControl(isenable);
    	if(mVRConfigMap != null)
			mVRConfigMap.put(VRCONFIG.EYECTRL, isenable);
    }
    
    /**
     * Replays only the keys a setter has stored. The casts rely on the setters boxing an Integer
     * for VRPATTERN and Booleans for the other three keys. It does nothing unless VR is on and a
     * renderer exists.
     */
    private void updateVRConfig()
    {
    	if(mVrEnable && mVRConfigMap != null && mRenderMgr != null)
    	{
    		if(mVRConfigMap.containsKey(VRCONFIG.VRPATTERN))
    			mRenderMgr.changeVrViewType((Integer)mVRConfigMap.get(VRCONFIG.VRPATTERN));
    		if(mVRConfigMap.containsKey(VRCONFIG.GYPSENSOR))
    			mRenderMgr.enableGypsensor((Boolean)mVRConfigMap.get(VRCONFIG.GYPSENSOR));
    		if(mVRConfigMap.containsKey(VRCONFIG.ANTIDIS))
    			mRenderMgr.enableAntiDis((Boolean)mVRConfigMap.get(VRCONFIG.ANTIDIS));
    		if(mVRConfigMap.containsKey(VRCONFIG.EYECTRL))
    			mRenderMgr.enableEyeControl((Boolean)mVRConfigMap.get(VRCONFIG.EYECTRL));
    		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "VRConfig updated "+mVRConfigMap.toString());
    	}
    }


    /**
     * Forwarded only when a display view exists; unlike the scale settings, the ratio is not
     * cached for views created later.
     */
    @Override
	public void setRadio(int width, int heigth) {
		if(mDisPlayView != null)
			mDisPlayView.setRadio(width, heigth);
	}
    
    /**
     * Tag and file label passed to every log call in this class.
     */
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "TVK_PlayerVideoView.java";
}
