/*
 * Wraps a GLMediaView in a FrameLayout and overlays a full-screen button and an optional recording
 * indicator on top of it. The Long-id constructor creates and centers the media view. The resource
 * setters must be called before init(), which builds the overlays, binds the id to camera index 0
 * and relays link status and tap events to listeners set on this container. When the media view
 * reports its render size, the overlays are repositioned through the handler according to screen
 * orientation, and stopLink() removes every child view.
 */
package com.taltavik.rvs.viewer.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class GLMediaViewContainer extends FrameLayout {

	private Context mContext;

	/**
	 * Created on the constructing thread; render callbacks post layout work through it so view
	 * changes run on that thread's looper.
	 */
	private Handler mHandler = new Handler();

	private GLMediaView.RenderPostionCallBack mRenderPostionCallBack;

	private GLMediaView mGLMediaView;

	private ImageView full_screen;

	private RelativeLayout recording_text_image;

	private GLMediaView.LinkCameraStatusListener mLinkCameraStatusListener;

	private LayoutInflater mInflater;

	/**
	 * -1 means no image resource; init() applies one only if setFullImgRes was called beforehand.
	 */
	private int mRes = -1;

	/**
	 * -1 means no overlay layout; when set before init(), that layout is inflated as the recording
	 * indicator.
	 */
	private int mLayoutRes = -1;

	private Long mCid;

	private static final int DEFAULT_CAMERA_INDEX = 0;

	public GLMediaViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GLMediaViewContainer(Context context, Long cid) {
		super(context);
		this.mContext = context;
		mCid = cid;
		setBackgroundColor(Color.WHITE);
		mGLMediaView = new GLMediaView(context);
		addView(mGLMediaView);
		// addView gave the child default FrameLayout params, so the cast holds and centering edits
		// that params object in place.
		LayoutParams lp = (LayoutParams) mGLMediaView.getLayoutParams();
		lp.gravity = Gravity.CENTER;
	}

	public void init() {
		mInflater = LayoutInflater.from(mContext);
		full_screen = new ImageView(mContext);
		full_screen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mIFullCall.onFullImage();
			}
		});
		if (mRes != -1) {
			full_screen.setImageResource(mRes);
		}
		full_screen.setVisibility(View.GONE);
		addView(full_screen);
		if (mLayoutRes != -1) {
			// Inflated against this container only to get FrameLayout params; attachToRoot is
			// false so the following addView attaches it exactly once.
			recording_text_image = (RelativeLayout) mInflater.inflate(mLayoutRes, this, false);  
			addView(recording_text_image);
		}
		// Raising the button and then the indicator keeps both above the media view, with the
		// indicator topmost.
		full_screen.bringToFront();
		if (recording_text_image != null) {
			recording_text_image.bringToFront();
		} 
		// mCid must be non-null here; the stream is always bound to camera index 0.
		mGLMediaView.bindCid(mCid.longValue(), DEFAULT_CAMERA_INDEX);
		mGLMediaView.setOnLinkCameraStatusListener(new GLMediaView.LinkCameraStatusListener() {
			/**
			 * 开始连接摄像头的事件
			 */
			@Override
			public void startToLink() {
				mLinkCameraStatusListener.startToLink();
			}

			/**
			 * 连接摄像头成功事件
			 */
			@Override
			public void linkSucces() {
				mLinkCameraStatusListener.linkSucces();
			}

			@Override
			public void linkFailed(final String msg) {
				mLinkCameraStatusListener.linkFailed(msg);
			}
		});

		mGLMediaView.setRenderPostionCallBack(new GLMediaView.RenderPostionCallBack() {

			@Override
			public void setRenderPos(final int gl_w, final int gl_h, final int display_w, final int display_h) {
				// Layout changes are posted to mHandler so they run on the thread that built this
				// container, not on whichever thread calls setRenderPos.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (null != mGLMediaView && mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) full_screen.getLayoutParams();
							lp.width = LayoutParams.WRAP_CONTENT;
							lp.height = LayoutParams.WRAP_CONTENT;
							lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
							lp.rightMargin = 5;
							Log.i("MartinPos", "gl_h:" + gl_h + "---display_h:" + display_h + "---ContainView:" + getHeight());
							// The bottom margin lifts the overlays to the lower edge of the
							// centered picture: a container 1000 tall with display_h 600 gives
							// (1000 - 600) / 2 = 200, while a picture as tall as the container or
							// taller gives 0.
							if (getHeight() <= display_h) {
								lp.bottomMargin = 0;
							} else {
								lp.bottomMargin = (getHeight() - display_h) / 2;
							}
							if(recording_text_image != null){  
			                    FrameLayout.LayoutParams lp_record = (FrameLayout.LayoutParams) recording_text_image.getLayoutParams();  
			                    if(getHeight() <= display_h){  
			                        lp_record.bottomMargin = 0;  
			                    }else{  
			                        lp_record.bottomMargin = (getHeight() - display_h)/2;  
			                    }  
			                    recording_text_image.setLayoutParams(lp_record);
			                }
							full_screen.bringToFront();
							full_screen.setLayoutParams(lp);
							full_screen.setVisibility(View.VISIBLE);
						}
						// In landscape the indicator drops to the bottom edge and the button is
						// hidden but still keeps its layout space.
						if (null != mGLMediaView && mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							if (recording_text_image != null) {  
		                        FrameLayout.LayoutParams lp_record = (FrameLayout.LayoutParams) recording_text_image.getLayoutParams();  
		                        lp_record.bottomMargin = 0;
		                        recording_text_image.setLayoutParams(lp_record);
		                    }
							full_screen.setVisibility(View.INVISIBLE);
						}
					}
				});
			}

			@Override
			public void onTapup() {
				// Tap events are forwarded only when a render callback has been set.
				if (mRenderPostionCallBack != null) {
					mRenderPostionCallBack.onTapup();
				}
			}
		});
	}

	public void stopLink() {
		if (full_screen != null) {
			full_screen.setVisibility(View.GONE);
		}
		if (mGLMediaView != null) {
			// Clearing the reference makes getGLMedia return null afterwards; removeAllViews then
			// also detaches the overlays.
			removeView(mGLMediaView);
			mGLMediaView = null;
		}
		this.removeAllViews();
	}

	public GLMediaView getGLMedia() {
		return mGLMediaView;
	}

	/**
	 * Requires init() with a layout resource set first, since recording_text_image is only created
	 * there.
	 */
	public void setRecordImgGone() {
		recording_text_image.setVisibility(View.GONE);
	}

	public void setRecordImgVis() {
		recording_text_image.setVisibility(View.VISIBLE);
	}

	public void setFullImgGone() {
		full_screen.setVisibility(View.GONE);
	}

	public void setFullImgVis() {
		full_screen.setVisibility(View.VISIBLE);
	}

	public void setFullImgRes(int res) {
		mRes = res;
	}

	public void setRecordTextRes(int res) {
		mLayoutRes = res;
	}

	public void setOnLinkCameraStatusListener(GLMediaView.LinkCameraStatusListener listener) {
		this.mLinkCameraStatusListener = listener;
	}

	public void setRenderPostionCallBack(GLMediaView.RenderPostionCallBack listener) {
		this.mRenderPostionCallBack = listener;
	}

	protected IFullImageCall mIFullCall;

	public void setIFullCall(IFullImageCall listener) {
		this.mIFullCall = listener;
	}

	public interface IFullImageCall {
		public void onFullImage();
	}
}
