/*
 * Renders video on a SurfaceView and sizes the view to fit the video's shape. The player pushes
 * the video size, an optional ratio, a zoom factor and a measuring mode through the IViewBase
 * setters. These setters only store fields, and onMeasure reads them on the next layout pass to
 * pick a fitted, covering or partly fitted size. Holder lifecycle events go to whatever
 * viewCreateCallBack is set at the time, so setViewCallBack has to run before the surface exists
 * if onViewCreated is to be seen.
 */
package com.tencent.qqlive.mediaplayer.renderview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;

public class QQLiveSurfaceView extends SurfaceView implements IViewBase {
    private static final String   TAG        = "MediaPlayerMgr";
    private static final String   FILE_NAME  ="QQLiveSurfaceView.java";

    
    /**
     * Forwards each holder event to mViewCallBack only when one is set. The sizes it passes are
     * the view's own getWidth/getHeight, not the width and height the holder reports in
     * surfaceChanged.
     */
    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback(){

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if(mViewCallBack!=null)
            	mViewCallBack.onViewCreated(holder, getWidth(), getHeight());
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {
        	
        	if(mViewCallBack!=null)
            	mViewCallBack.onViewChanged(holder, getWidth(), getHeight()); 
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if(mViewCallBack!=null)
            	mViewCallBack.onViewDestroyed(holder); 
        }

    };

    /**
     * Video frame size in pixels. While either value is zero or negative, every measuring path
     * falls back to the SurfaceView's default measure.
     */
    private int mVideoWidth = 0, mVideoHeight = 0; 
    private int mType=0; // 0: 原始视频大小 4:以surfacesize的size 适配宽 播放视频 3:以surfacesize的size 适配高 
    /**
     * Set by setRadio. In the default mode they replace the video's width-to-height shape only
     * when both are non-zero and MediaPlayerConfig.PlayerConfig.use_ratio is on.
     */
    private int radioWidth = 0, radioHeigth = 0;
    /**
     * Multiplier on the final measured width and height in every branch that sizes from the video;
     * above 1 it makes the view larger than the fitted box.
     */
    private float mScale =1.0f;
    private IViewBase.viewCreateCallBack mViewCallBack;
    /**
     * Set only by the four-argument constructor; when true, measuring goes through onMeasureVR.
     */
    private boolean mIsVRView = false;
    private boolean mIsUseGL = false;

    public QQLiveSurfaceView(Context context) {
        super(context);
        initView();
    }
    
    /**
     * Each z-order flag is applied only when true, so false leaves the SurfaceView's default
     * ordering as it is.
     */
    public QQLiveSurfaceView(Context context,boolean isZOrderOnTop, boolean isZOrderMediaOverlay) {
        super(context);
        if(isZOrderOnTop)
        	setZOrderOnTop(isZOrderOnTop);
        if(isZOrderMediaOverlay)
        	setZOrderMediaOverlay(isZOrderMediaOverlay);
        initView();
    }
    
    public QQLiveSurfaceView(Context context,boolean isZOrderOnTop, boolean isZOrderMediaOverlay, boolean isVRView) {
        super(context);
        mIsVRView = isVRView;
		if(isZOrderOnTop)
	    	setZOrderOnTop(isZOrderOnTop);
	    if(isZOrderMediaOverlay)
	    	setZOrderMediaOverlay(isZOrderMediaOverlay);
        initView();
    }

    /**
     * Every constructor ends here, so the holder callback is registered once per view. Non-TV
     * builds ask for a transparent surface format.
     */
    private void initView() {
        mScale =1.0f;
        mType = 0;

        if(!PlayerStrategy.IS_TV)
        	getHolder().setFormat(PixelFormat.TRANSPARENT);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        getHolder().addCallback(mSurfaceCallback);
    }
    
    /**
     * Selects the mode read by onMeasure and drops any zoom back to 1.0. The new size only appears
     * once layout measures the view again.
     */
    public void setXYaxis(int index) {
        this.mType = index;
        this.mScale = 1.0f;
    }
    
    /**
     * A zero or negative scale is ignored. A positive one also switches to mode 0, the plain fit,
     * and centerX and centerY are not read.
     */
    public void setScaleParam(int centerX, int centerY, float scale){
        if(scale>0){
            this.mType = 0;
            this.mScale = scale;
        }
    }
    
    /**
     * VR views use onMeasureVR, and GL rendering sizes itself only in mode 0. The last branch
     * picks the size from mType.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	if(mIsVRView){
    		onMeasureVR(widthMeasureSpec, heightMeasureSpec);
    	}else if(mIsUseGL){
	        if (mVideoWidth > 0 && mVideoHeight > 0) { 
	        	
	        	if(mType != 0){
	        		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	        		return;
	        	}else{
	        		
		            // getDefaultSize returns the spec size for EXACTLY and AT_MOST and the video
		            // size for UNSPECIFIED.
		            int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		            int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
		            
		            ((FrameLayout.LayoutParams)getLayoutParams()).topMargin = 0;
		            ((FrameLayout.LayoutParams)getLayoutParams()).bottomMargin = 0;
		            
		            // Cross-multiplying compares the two shapes without dividing. A 1920x1080
		            // video in a 1080x1080 box gives 2073600 > 1166400, so height becomes
		            // 1080*1080/1920 = 607. Equal shapes take the last branch and measure one
		            // pixel narrower.
		            if (mVideoWidth * height > mVideoHeight * width) {
		              
		                height = mVideoHeight * width / mVideoWidth;
		                
		            } else if (mVideoWidth * height < mVideoHeight * width) {
		           
		                width = mVideoWidth * height / mVideoHeight;
		                
		            } else
		            	width--;
		            int w = (int)(width * mScale);
		            int h = (int)(height * mScale);
		            setMeasuredDimension(w, h);
	        	}
	        }else{
	        	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	        }
        }
        else{ 
				// The margins below cast the layout params to FrameLayout.LayoutParams, so the
				// parent must supply that type or the cast throws.
				int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
				int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
				float offset = 1.0f;
	        if (mVideoWidth > 0 && mVideoHeight > 0) {
	            
	            ((FrameLayout.LayoutParams)getLayoutParams()).topMargin = 0;
	            ((FrameLayout.LayoutParams)getLayoutParams()).bottomMargin = 0;
	            
	            // Mode 2 grows the short side so the whole box is covered. A 1920x1080 video in a
	            // 1080x1080 box gives width 1920, wider than the box.
	            if(mType == 2)
	            {
	            	if(mVideoWidth * height > mVideoHeight * width)
		                width = mVideoWidth * height / mVideoHeight;
		            else  if(mVideoWidth * height < mVideoHeight * width)  		
		                height = mVideoHeight * width / mVideoWidth;   		
	            }
	            else if(mType ==1){
	            	// 保持测量得到的大小
	            } 
	            else if(mType ==4) {
	            	// 以surfacesize的size 适配宽 播放视频
	            	if(mVideoWidth * height < mVideoHeight * width)
		                width = mVideoWidth * height / mVideoHeight;		                
	            }
	            else if(mType ==3) {
	            	// 以surfacesize的size 适配高 
	            	    if(mVideoWidth * height > mVideoHeight * width)
	                        height = mVideoHeight * width / mVideoWidth;
	            }  
	            else if(mType ==6) {
	            	    // Mode 6 fits wide video like mode 3. For tall video it then scales both
	            	    // sides by mVideoHeight/mVideoWidth, so 1080x1920 in 1080x1080 gives width
	            	    // 607 and offset 1.78, measuring 1079x1920.
	            	    if(mVideoWidth * height > mVideoHeight * width)
	                        height = mVideoHeight * width / mVideoWidth;
	            	    else if(mVideoWidth * height < mVideoHeight * width)  		
	            	    {
	    	                width = mVideoWidth * height / mVideoHeight;
	    	                offset = (float)height/(((float)mVideoWidth/(float)mVideoHeight)*height);
	            	    }
	            }
	            else{
	            	int tmpVideoWidth = mVideoWidth;
	            	// Integer math, for example a 720x576 video with ratio 16:9 gives
	            	// tmpVideoWidth 1280, and the fit then uses a 1280:576 shape.
	            	if(radioWidth != 0 && radioHeigth != 0 && MediaPlayerConfig.PlayerConfig.use_ratio){
	            		tmpVideoWidth = mVideoWidth*radioWidth/radioHeigth;
	            	}
		            if (tmpVideoWidth * height > mVideoHeight * width) {
		                height = mVideoHeight * width / tmpVideoWidth;
		            } else if (tmpVideoWidth * height < mVideoHeight * width) {
		                width = height * tmpVideoWidth / mVideoHeight;
		            }
	            }
        	
	    		// offset stays 1 everywhere except the tall-video case of mode 6.
	    		int w = (int)(width * mScale*offset);
	            int h = (int)(height * mScale*offset);
	            setMeasuredDimension(w, h); 
	        }else{
	        	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	        }
        }
    }    

    
    /**
     * Only stores the size; it does not request a layout itself.
     */
    @Override
    public void setVideoWidthAndHeight(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    @Override
    public void setRadio(int width, int heigth) {
        radioHeigth = heigth;
        radioWidth = width;
    }

    @Override
    public void setDecodeMode(int mode) {
    }

    /**
     * Leaves the view unrotated and reports false.
     */
    @Override
    public boolean setDegree(int degree) {
        return false;
    }
    
    /**
     * Uses the same fit-inside math as the GL mode-0 path, except that equal shapes keep the
     * measured size unchanged.
     */
    private void onMeasureVR(int widthMeasureSpec, int heightMeasureSpec) {
    	if (mVideoWidth > 0 && mVideoHeight > 0) { 
            int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
            int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
            
            ((FrameLayout.LayoutParams)getLayoutParams()).topMargin = 0;
            ((FrameLayout.LayoutParams)getLayoutParams()).bottomMargin = 0;
            
            if (mVideoWidth * height > mVideoHeight * width) {
              
                height = mVideoHeight * width / mVideoWidth;
                
            } else if (mVideoWidth * height < mVideoHeight * width) {
           
                width = mVideoWidth * height / mVideoHeight;
                
            }
            int w = (int)(width * mScale);
            int h = (int)(height * mScale);
            setMeasuredDimension(w, h);
            
        }else{
        	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
    
    /**
     * Only stored; onMeasure consults it on its next run.
     */
    @Override
    public void setRenderType(boolean isUseGL){
    	mIsUseGL = isUseGL;
    	
    }

	@Override
	public void setViewCallBack(IViewBase.viewCreateCallBack cb) {
		mViewCallBack =cb;
	}

	@Override
	public void setOpaqueInfo(boolean isOpaque) {
		
	}
}
