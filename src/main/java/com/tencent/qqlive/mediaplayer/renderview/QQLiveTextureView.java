/*
 * Renders video into a TextureView, sizes it to the video's shape, and can rotate it. The player
 * pushes the video size, ratio, decode mode, rotation angle, zoom and a measuring mode through the
 * IViewBase setters, and onMeasure combines them on the next layout pass. SurfaceTexture events
 * are forwarded to the registered viewCreateCallBack, including an onViewChanged call on every
 * frame update. The view starts non-opaque with alpha 0, so it stays invisible until
 * setOpaqueInfo(true).
 */
package com.tencent.qqlive.mediaplayer.renderview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;

public class QQLiveTextureView extends TextureView implements IViewBase {
    
    final private String TAG = "MediaPlayerMgr";
    final private String FILE_NAME = "QQLiveTextureView_N.java";
    
    /**
     * Frame size in pixels, zero until setVideoWidthAndHeight is called. While either value is not
     * positive, onMeasure leaves sizing to the default TextureView measure.
     */
    private int             mVideoWidth;
    private int             mVideoHeight;
    
    private int             mType;              // 0: 原始视频大小 4:以surfacesize的size 适配宽 播放视频 3:以surfacesize的size 适配高 
    private float           mScale;
    /**
     * Set by setRadio. In the default mode they change the video shape only when both are non-zero
     * and MediaPlayerConfig.PlayerConfig.use_ratio is on.
     */
    private int             radioWidth, radioHeigth;
    private boolean         mIsVRView;
    private boolean         mIsUseGL;
    /**
     * Together with mDegree, this enables the rotated-fit rescale in the default mode. Only decode
     * mode 2 combined with 90 or 270 degrees triggers it.
     */
    private int             decodemode;
    private int             mDegree;

	/**
	 * Null until setViewCallBack is called. Each listener method checks it, so events that arrive
	 * earlier are dropped.
	 */
	private IViewBase.viewCreateCallBack mViewCallBack;
    
    /**
     * Every constructor sets the same defaults before initView, so the view starts in mode 0,
     * unscaled, unrotated and with no ratio.
     */
    public QQLiveTextureView(Context context) {
        super(context);
        mType = 0;
        mScale = 1.0f;
        radioWidth = 0;
        radioHeigth = 0;
        mIsVRView = false;
        mIsUseGL = false;
        decodemode = 0;
        mDegree = 0;
        initView();
    }

    public QQLiveTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mType = 0;
        mScale = 1.0f;
        radioWidth = 0;
        radioHeigth = 0;
        mIsVRView = false;
        mIsUseGL = false;
        decodemode = 0;
        mDegree = 0;
        initView();
    }

    public QQLiveTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mType = 0;
        mScale = 1.0f;
        radioWidth = 0;
        radioHeigth = 0;
        mIsVRView = false;
        mIsUseGL = false;
        decodemode = 0;
        mDegree = 0;
        initView();
    }
    
    /**
     * mIsVRView is first reset and then overwritten with the argument, so this is the only
     * constructor that can produce a VR view.
     */
    public QQLiveTextureView(Context context, boolean isVRView) {
        super(context);
        mType = 0;
        mScale = 1.0f;
        radioWidth = 0;
        radioHeigth = 0;
        mIsVRView = false;
        mIsUseGL = false;
        decodemode = 0;
        mDegree = 0;
        mIsVRView = isVRView;
        initView();
    }

    /**
     * Alpha 0 and non-opaque keep the content hidden until setOpaqueInfo(true). The 1.0001 scale
     * enlarges the drawn view very slightly.
     */
    private void initView() {
        setOpaque(false); 
        setAlpha(0f);
        setScaleX(1.0001f);
        setScaleY(1.0001f);
        setSurfaceTextureListener(mTextureListener);
    }
    
    private TextureView.SurfaceTextureListener mTextureListener = new TextureView.SurfaceTextureListener(){
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
        {
            if(mViewCallBack !=null)
            	mViewCallBack.onViewCreated(surface, width, height);
        }
        // Returning false tells TextureView not to release the SurfaceTexture itself, which leaves
        // that to the code receiving onViewDestroyed.
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
        {
        	 if(mViewCallBack!=null)
             	mViewCallBack.onViewDestroyed(surface); 
             return false;
        }
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
        {
        	if(mViewCallBack!=null)
            	mViewCallBack.onViewChanged(surface, width, height); 
        }
        // This fires for every new frame, so onViewChanged is called once per frame with the
        // view's current size.
        public void onSurfaceTextureUpdated(SurfaceTexture surface)
        {
        	
        	if(mViewCallBack!=null)
            	mViewCallBack.onViewChanged(surface, getWidth(), getHeight()); 
        }
    };
    
    public void setXYaxis(int index) {
        this.mType = index;
        this.mScale = 1.0f;
    }

    /**
     * A zero or negative scale is ignored. A positive one also forces mode 0, and centerX and
     * centerY are not read.
     */
    public void setScaleParam(int centerX, int centerY, float scale) {
        if(scale > 0) {
            this.mType = 0;
            this.mScale = scale;
        }
    }

    /**
     * VR views use onMeasureVR, and GL rendering sizes itself only in mode 0. The last branch adds
     * modes, ratio and rotation handling.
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
	        		
		            int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		            int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
		            
		            ((FrameLayout.LayoutParams)getLayoutParams()).topMargin = 0;
		            ((FrameLayout.LayoutParams)getLayoutParams()).bottomMargin = 0;
		            
		            // A 1920x1080 video in a 1080x1080 box gives 2073600 > 1166400, so height
		            // becomes 607. Equal shapes measure one pixel narrower.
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
	        if (mVideoWidth > 0 && mVideoHeight > 0) {
	        	// With an UNSPECIFIED spec the fallback is the view's current size, not the video
	        	// size. The margins below need FrameLayout.LayoutParams from the parent.
	        	int width = getDefaultSize(getWidth(), widthMeasureSpec);
	            int height = getDefaultSize(getHeight(), heightMeasureSpec);
	           float offsetscale =1; 
	            
	            ((FrameLayout.LayoutParams)getLayoutParams()).topMargin = 0;
	            ((FrameLayout.LayoutParams)getLayoutParams()).bottomMargin = 0;
	            // Mode 2 grows the short side to cover the box, so 1920x1080 in 1080x1080 measures
	            // 1920 wide.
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
	            	    // For tall video, mode 6 multiplies both sides by
	            	    // mVideoHeight/mVideoWidth, so 1080x1920 in 1080x1080 gives 607 and 1.78,
	            	    // measuring 1079x1920.
	            	    if(mVideoWidth * height > mVideoHeight * width)
	                        height = mVideoHeight * width / mVideoWidth;
	            	    else if(mVideoWidth * height < mVideoHeight * width)  		
	            	    {
			                width = mVideoWidth * height / mVideoHeight;
			                offsetscale =  (float)height/(((float)mVideoWidth/(float)mVideoHeight)*height);
	            	    }
	            }
	            else {
	            	int tmpVideoWidth = mVideoWidth;
	            	if(radioWidth != 0 && radioHeigth != 0 && MediaPlayerConfig.PlayerConfig.use_ratio){
	            		// The float multiply is truncated afterwards, so 720x576 with ratio 16:9
	            		// gives 1280.
	            		tmpVideoWidth = (int)((float)mVideoWidth*radioWidth/radioHeigth);
	            	}
	            	// Keeps the box size from before the fit, for the rotation rescale below.
	            	int oldwidth = width;
	            	int oldheight = height;
		            if (tmpVideoWidth * height > mVideoHeight * width) {
		                height = mVideoHeight * width / tmpVideoWidth;
		            } else if (tmpVideoWidth * height < mVideoHeight * width) {
		                width = height * tmpVideoWidth / mVideoHeight;
		            }
		            
		            // 旋转90/270度后，按可视区域重新计算缩放比例
		            if(decodemode == 2 && (mDegree == 90 || mDegree == 270))
		            {
		            	if(height >0 && width > 0){
			            	// Takes the smaller of the two ratios so the view, once turned, still
			            	// fits the box. For a 1080x1920 box and 1920x1080 video the fit gives
			            	// 1080x607 and the factors are 1.779 and 1.778. Using 1.778 measures
			            	// 1920x1079, which turned is 1079 wide by 1920 tall.
			            	if((float)oldwidth/(float)height<(float)oldheight/(float)width)
				            	offsetscale =  ((float)oldwidth/(float)height);
			            	else
			            		offsetscale =  ((float)oldheight/(float)width);
			            	
		            	}
		            }
	            }
	            
	            // offsetscale stays 1 except in the tall-video case of mode 6 and the rotated-fit
	            // case.
	            int w = (int)(width * mScale*offsetscale);
	            int h = (int)(height * mScale*offsetscale);
	            setMeasuredDimension(w, h);
	            
	        }else{
	        	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	        }
        }
    }
    
    /**
     * Fits inside the measured box; equal shapes keep the measured size unchanged.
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
    

    @Override
    public void setVideoWidthAndHeight(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    @Override
    public void setRenderType(boolean isUseGL){
    	mIsUseGL = isUseGL;
    	
    }
    
    @Override
    public void setRadio(int width, int heigth) {
        radioHeigth = heigth;
        radioWidth = width; 
    }

    /**
     * Stored only; the value 2 is the one onMeasure checks for the rotation rescale.
     */
    @Override
    public void setDecodeMode(int mode) {
    	decodemode = mode;
    }

    /**
     * Turns the whole view with setRotation, about its default centre pivot, and records the angle
     * for onMeasure, returning true.
     */
    @Override
    public boolean setDegree(int degree) {
        setRotation(degree);
        mDegree = degree;
        return true;
    }

	@Override
	public void setViewCallBack(IViewBase.viewCreateCallBack cb) {
		mViewCallBack = cb;
	}

	/**
	 * Opaque also makes the view fully visible. Non-opaque hides it completely with alpha 0, the
	 * same state the view starts in.
	 */
	@Override
	public void setOpaqueInfo(boolean isOpaque) {
		if(isOpaque){
	        setOpaque(true);
	        setAlpha(1f);
        }else{
        	setOpaque(false);
            setAlpha(0f);
	        }
	}

}
