/*
 * Creates, tracks and tears down native Android overlays for the hosting activity: WebViews, video
 * players (a VideoView or an ExoPlayer wrapper), music players, image buttons and sensors, plus
 * pass-throughs to one keyboard and one audio-recorder popup. Each created object gets a numeric
 * handle from one synchronized counter and is stored in the map for its kind. Callers address
 * every later move, show, play or destroy call by that handle, and unknown handles are ignored or
 * answered with a default value. Browsers, videos and image buttons are added to the activity's
 * RelativeLayout and removed from it on destroy. User actions flow back as events posted through
 * the activity's PostEvent or as messages forwarded to its GL view. The activity must call
 * onActivityPause and onActivityResume so VideoView positions are saved and sought back.
 */
package hk.com.belnozo.TDPKit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import hk.com.belnozo.TDPKit.photopicker.PhotoPickerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/***********************************************************
 ***********************************************************
 鹰眼媒体管理器类
 ***********************************************************
 ***********************************************************
 */

public class AegisMediaManager {

	/**
	 * Log tag shared by the AegisLog calls and the two android.util.Log calls in
	 * createVideoPlayer.
	 */
	private static final String TAG = "TDPKit_AegisMediaManager";
	/**
	 * Pixel size of the Back button placed at the top-left corner of fullscreen browsers and video
	 * players; RelativeLayout.LayoutParams read these ints as pixels.
	 */
	public final static int back_button_width = 200;
	public final static int back_button_height = 100;
	/**
	 * Host activity that supplies the RelativeLayout every view is added to, the GL view that
	 * receives forwarded messages, and PostEvent for player and browser events.
	 */
	private TDPResidentActivity mActivity;
	/**
	 * Last handle given out; it starts at 0 and is incremented before it is returned, so the first
	 * handle is 1.
	 */
	private long autoIncHandleId = 0;
    /**
     * Read once in the constructor and used as a plain string prefix for camera file names, so it
     * must end with a path separator for the photo to land inside that folder.
     */
    private String mStrExternalCachePath;

	//handle id管理
	public long getNewHandleId(){
		// Locking on the manager makes increment-and-read one step when several threads create
		// objects; because every kind shares this counter, each handle is put into at most one
		// map.
		synchronized (this) {
            this.autoIncHandleId++;
            return this.autoIncHandleId;
        }
	}

    //WebView handle -> CustomWebView Map
    private Map<Long, CustomWebView> 			mWebViewMap;

	//VideoPlayer handle -> CustomVideoView Map
	private Map<Long, CustomVideoView> 			mVideoViewMap;

    //Keyboard view instance
    private AegisKeyboardView 					mKeyboardView;

    //Audio Recorder view instance
    private AegisAudioRecorder 					mAudioRecorderView;
    
    //MusicPlayer handle -> AegisMusicPlayer Map
    private Map<Long, AegisMusicPlayer> 			mMusicPlayerMap;
    
    //ExternalImage handle -> CustomExternalImageView Map
    private Map<Long, CustomExternalImageView> 			mExternalImageMap;

    //Sensor handle -> AegisSensor Map
    private Map<Long, AegisSensor>                 mSensorMap;

	//WebView
	public class CustomWebView{
		/**
		 * Set by createBrowser; destroyBrowser destroys this WebView and then drops the whole
		 * entry from the map.
		 */
		public WebView 									webView;		//WebView
        public Button                                   btnBack;        //返回关闭按钮
        public int                                      servicetype;    //服务类型，-1：无授权，仅为了显示WebView
        
		/**
		 * Starts as a plain display browser: no WebView yet, no Back button, service type -1.
		 */
		public CustomWebView(){
			this.webView = null;
            this.btnBack = null;
            this.servicetype = -1;
		}
	}

	//VideoView
	public class CustomVideoView{
		public String									playerType;	//PlayerType
		public String 									url;		//播放地址
        /**
         * True when the player was created with a zero width or height, or after toggleVideoPlayer
         * switched it to fullscreen.
         */
        public boolean                                  fullscreen; //true:全屏播放,false:小屏播放
        /**
         * Wrapper that holds the video in small mode; null when the player was created fullscreen,
         * which is how the destroy, move and visibility methods tell the two layouts apart.
         */
        public FrameLayout                              frameLayout;//视频播放容器
        /**
         * createVideoPlayer sets exactly one of videoView and exoPlayer; every control method
         * tests videoView first and falls back to exoPlayer.
         */
        public AegisVideoView 							videoView;	//视频播放控件
        public AegisVideoExoPlayer                      exoPlayer;  //视频播放控件
        public MediaController                          mediaController;	//视频控制
        public Button                                   btnBack;    //返回关闭按钮
        /**
         * Filled by toggleVideoPlayer on entering fullscreen and cleared on leaving; null means
         * there is no small layout to return to.
         */
        public ViewGroup.LayoutParams                   smallParams;//全屏前的位置和大小
        /**
         * Written by onActivityPause and read by onActivityResume, for the VideoView path only.
         */
        public int                                      position;   //播放断点时间（毫秒）
		public CustomVideoView(){
			playerType = "VideoView";
			fullscreen = false;
			frameLayout = null;
			videoView = null;
			exoPlayer = null;
			mediaController = null;
			btnBack = null;
			position = 0;
		}
	}

    //External Image
    public class CustomExternalImageView{
		/**
		 * File-system paths of state images, loaded with Drawable.createFromPath when needed; an
		 * empty string means no image for that state, and the normal, click and disabled paths
		 * must be non-null because length() is called on them.
		 */
		public String strImgNormal;
        public String strImgMouseHover;
        public String strImgMouseClick;
        public String strImgPressDown;
        public String strImgPressDownMouseHover;
        public String strImgPressDownMouseClick;
        public String strImgDisable;
        /**
         * viewId and widgetId are not used to find the button; they are only passed back to the GL
         * view when the button is clicked.
         */
        public String widgetId;
        public String viewId;
		/**
		 * Added to the activity layout by CreateExternalImage and matched by object identity in
		 * the click and touch listeners.
		 */
		public ImageButton imageButton = null;
   		public CustomExternalImageView(){
        }
	}
	

	/**
	 * Builds the empty handle maps and creates the single keyboard and audio-recorder instances up
	 * front, so their open and close calls need no handle.
	 */
	public AegisMediaManager(TDPResidentActivity activity){
		// 初始化参数
		mActivity = activity;
		mWebViewMap = new HashMap<Long, CustomWebView>();
		mVideoViewMap = new HashMap<Long, CustomVideoView>();
		mKeyboardView = new AegisKeyboardView(activity);
		mAudioRecorderView = new AegisAudioRecorder(activity);
        mMusicPlayerMap = new HashMap<Long, AegisMusicPlayer>();
        mExternalImageMap = new HashMap<Long, CustomExternalImageView>();
        mSensorMap = new HashMap<Long, AegisSensor>();
        // Read once here; a later change of the activity's cache path is not seen by the camera
        // picker.
        mStrExternalCachePath = mActivity.GetExternalCachePath();
	}
	
	/**
	 * Walks every video entry; a VideoView is only sought back to its saved time and not
	 * restarted, while an ExoPlayer entry is handed the resume call to deal with itself.
	 */
	void onActivityResume() {
        /*恢复视频播放器的播放位置*/
        Iterator<Map.Entry<Long, CustomVideoView>> iter = mVideoViewMap.entrySet().iterator();
        while(iter.hasNext()){
            Map.Entry<Long, CustomVideoView> mapEntry = iter.next();
            CustomVideoView value = mapEntry.getValue();
            if(value != null) {
				if(value.videoView != null) {
					if(value.mediaController != null) {
						// Zero means no time was saved, or playback stood at the very start, so
						// there is nothing to seek to. Example: a player paused at 42000 ms gets
						// seekTo(42000).
						if (value.position > 0) {
							// canSeekForward guards streams that do not support seeking, such as
							// some live sources.
							if (value.videoView.canSeekForward()) {
								value.videoView.seekTo(value.position);
							}
						}
					}
				}
                else if(value.exoPlayer != null) {
                    value.exoPlayer.onActivityResume();
                }
            }
        }
	}
	
	/**
	 * Counterpart of onActivityResume: it must run when the activity pauses so each VideoView's
	 * position, in milliseconds, is stored in its entry.
	 */
	void onActivityPause() {
        /*暂停视频播放器并记录播放位置*/
        Iterator<Map.Entry<Long, CustomVideoView>> iter = mVideoViewMap.entrySet().iterator();
        while(iter.hasNext()){
            Map.Entry<Long, CustomVideoView> mapEntry = iter.next();
            CustomVideoView value = mapEntry.getValue();
            if(value != null) {
				if (value.videoView != null) {
					if (value.mediaController != null) {
						value.videoView.pause();
						// Read after pausing so the stored time is where playback actually
						// stopped.
						value.position = value.videoView.getCurrentPosition();
					}
				} else if (value.exoPlayer != null) {
                    value.exoPlayer.onActivityPause();
                }
            }
        }
    }

    /**
     * 创建浏览器
     * @param url
     * @param x
     * @param y
     * @param w
     * @param h
     * @param servicetype
     * @return
     */
	public long createBrowser(String url, int x, int y, int w, int h, int servicetype){
        //x,y,w,h:
        //(0,0)->全屏,(x,y)->指定位置浏览器(w,h)->指定大小浏览器
        RelativeLayout.LayoutParams params;
        // Final so the Back button's click listener can capture it.
        final long handle;
        boolean fullscreen = false;
        // Both w and h non-zero give a window at (x, y); if either is zero the browser fills the
        // layout and gets a Back button. Example: (10, 20, 0, 300) is fullscreen because w is 0,
        // and x, y are then ignored.
        if((w != 0) && (h != 0)){
            params = new RelativeLayout.LayoutParams(w, h);
            params.leftMargin = x;
            params.topMargin = y;
        }else{
            fullscreen = true;
            params = new RelativeLayout.LayoutParams(      				//全屏
                    RelativeLayout.LayoutParams.MATCH_PARENT,        	//
                    RelativeLayout.LayoutParams.MATCH_PARENT);       	//
        }

		CustomWebView customWebView = new CustomWebView();
		customWebView.webView = new WebView(mActivity);		//创建WebView
        // Kept so the Back button and the authorize client can look up which service this browser
        // serves.
        customWebView.servicetype = servicetype;
        //服务类型0~4使用授权WebViewClient
        if((servicetype == 0)
                ||(servicetype == 1)
                ||(servicetype == 2)
                ||(servicetype == 3)
                ||(servicetype == 4)){
            // Service types 0 to 4 get the URL-watching client; type 4 matches none of its URL
            // checks, so its pages load as in a plain client. Negative and larger values get a
            // plain WebViewClient.
            customWebView.webView.setWebViewClient(new AuthorizeWebViewClient());
        }else{
            customWebView.webView.setWebViewClient(new WebViewClient());
        }
		// JavaScript, geolocation and DOM storage are switched on together; geolocation requests
		// from pages are answered by the GeoWebChromeClient set below.
		customWebView.webView.getSettings().setJavaScriptEnabled(true);
        //启用地理定位
        customWebView.webView.getSettings().setGeolocationEnabled(true);
        //开启DOM storage API功能
        customWebView.webView.getSettings().setDomStorageEnabled(true);
        //设置处理定位权限的WebChromeClient
        customWebView.webView.setWebChromeClient(new GeoWebChromeClient());
        //将searchBoxJavaBridge_接口从该 WebView 中移除
		customWebView.webView.removeJavascriptInterface("searchBoxJavaBridge_");
		customWebView.webView.loadUrl(url);
        // The handle is issued after loading begins, and the map entry keyed by it is stored only
        // at the end of this method, so lookups by this handle find nothing until it returns.
        handle = getNewHandleId();
		// Added with the sized or fullscreen params chosen above; moveBrowser later casts these
		// back to RelativeLayout.LayoutParams.
		mActivity.getRelativeLayout().addView(customWebView.webView, params);
        // Only fullscreen browsers get a Back button; it is added after the WebView, so the
        // RelativeLayout draws it on top at the top-left corner.
        if(fullscreen) {
            customWebView.btnBack = new Button(mActivity);
            customWebView.btnBack.setText("Back");
            customWebView.btnBack.setTextSize(12.0f);
            RelativeLayout.LayoutParams paramsBtn = new RelativeLayout.LayoutParams(
                back_button_width,        	//
                back_button_height);       	//
            paramsBtn.leftMargin = 0;
            paramsBtn.topMargin  = 0;
            mActivity.getRelativeLayout().addView(customWebView.btnBack, paramsBtn);
            customWebView.btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener finds its entry by comparing button identity to read the
                    // service type, then uses the captured handle to destroy the browser.
                    int servicetype = -1;
                    Iterator<Map.Entry<Long, CustomWebView>> iter = mWebViewMap.entrySet().iterator();
                    while(iter.hasNext()){
                        Map.Entry<Long, CustomWebView> entry = iter.next();
                        CustomWebView val = entry.getValue();
                        if(val.btnBack == view){
                            AegisLog.d(TAG, "servicetype : " + val.servicetype);
                            servicetype = val.servicetype;
                            break;
                        }
                    }

                    // Any service type other than -1, including values above 4, is reported as a
                    // cancelled authorization; a plain browser, or one whose entry is not found,
                    // posts BackEvent with its handle instead. In both cases the browser is
                    // destroyed afterwards.
                    if(servicetype != -1){
                        AuthorizeMessage message = new AuthorizeMessage();
                        message.type = "authorize";
                        message.message= "cancel";
                        message.result = "";
                        message.servicetype = servicetype;
                        mActivity.getAegisGLView().ForwardAuthorizeMessage(message);
                    }else {
                        AegisBrowserEvent event = new AegisBrowserEvent();
                        event.type = AegisConstants.EventType_Browser;
                        event.eventName = "BackEvent";
                        event.handle = handle;
                        mActivity.PostEvent(event);
                    }
                    
                    destroyBrowser(handle);
                }
            });
        }
		// Stored last; from here on destroyBrowser, moveBrowser and both listeners can find this
		// browser.
		mWebViewMap.put(handle, customWebView);
		return handle;
	}

    /**
     * 销毁浏览器
     * @param handle
     */
	public void destroyBrowser(long handle){
        // Detaches the WebView from the layout before destroying it, then removes the Back button
        // and the map entry; an unknown or already destroyed handle is ignored, so a second call
        // does nothing.
        CustomWebView customWebView = mWebViewMap.get(handle) ;
        if(customWebView != null) {
			if(customWebView.webView != null) {
				mActivity.getRelativeLayout().removeView(customWebView.webView);
                customWebView.webView.removeAllViews();
				customWebView.webView.destroy();
			}
            if(customWebView.btnBack != null){
                mActivity.getRelativeLayout().removeView(customWebView.btnBack);
            }
			mWebViewMap.remove(handle);
        }
	}

    /**
     * 设置浏览器的可视性
     * @param handle
     * @param visibility
     */
	public void setBrowserVisibility(long handle, int visibility){
        // Only visibility 1 shows the browser; any other value hides it.
        CustomWebView customWebView = mWebViewMap.get(handle) ;
        if(customWebView != null) {
			if(customWebView.webView != null) {
				// GONE frees the WebView's layout space, while the Back button below uses
				// INVISIBLE and keeps its space.
				customWebView.webView.setVisibility(visibility == 1 ? View.VISIBLE : View.GONE);
                // Pausing is paired with hiding and resuming with showing, so a hidden WebView
                // does less background work until it is shown again.
                if(visibility == 1)
                    customWebView.webView.onResume();
                else
                    customWebView.webView.onPause();
			}
            if(customWebView.btnBack != null){
                customWebView.btnBack.setVisibility(visibility == 1 ? View.VISIBLE : View.INVISIBLE);
            }
        }
	}

	/**
	 * 移动浏览器
     * @param handle
	 * @param x
	 * @param y
	 * @param w
	 * @param h
 	 */
	public void moveBrowser(long handle, int x, int y, int w, int h){
        CustomWebView customWebView = mWebViewMap.get(handle) ;
        // Only the WebView moves; a fullscreen browser's Back button stays at the top-left corner.
        if((customWebView != null)&&(customWebView.webView != null)) {
            // The cast holds because createBrowser adds every WebView to the RelativeLayout with
            // RelativeLayout params.
            RelativeLayout.LayoutParams params  = (RelativeLayout.LayoutParams)customWebView.webView.getLayoutParams();
            params.leftMargin = x;
            params.topMargin = y;
            // Unlike moveVideoPlayer, width and height are written as given: 0 makes the WebView
            // zero pixels wide or high rather than fullscreen, and -1 or -2 would act as
            // MATCH_PARENT or WRAP_CONTENT.
            params.width = w;
            params.height = h;
            customWebView.webView.setLayoutParams(params);
        }
	}

    /**
     *  创建视频播放器
     * @param playerType: "VideoView", "ExoPlayer"
     * @param streamType
     * @param url
     * @param x
     * @param y
     * @param w
     * @param h
     */
	public long createVideoPlayer(String playerType, String streamType, String url, int x, int y, int w, int h){
        AegisLog.d(TAG, "createVideoPlayer==>playerType:(" + playerType + ") streamType:(" + streamType + ") url:(" + url + ")");
        AegisLog.d(TAG, "createVideoPlayer==>x,y,w,h:(" + x + "," + y + "," + w + "," + h + ")");
        //x,y,w,h:
        //(0,0)->全屏,(x,y)->指定位置视频控件(w,h)->指定大小视频控件
        RelativeLayout.LayoutParams params;
        // Same sizing rule as createBrowser: both w and h non-zero place a window at (x, y);
        // otherwise the player fills the layout, is centered, and gets a Back button.
        boolean fullscreen = false;
        if((w != 0) && (h != 0)){
            params = new RelativeLayout.LayoutParams(w, h);
            params.leftMargin = x;
            params.topMargin  = y;
        }else{
            fullscreen = true;
            params = new RelativeLayout.LayoutParams(      					//全屏
                    RelativeLayout.LayoutParams.MATCH_PARENT,        		//
                    RelativeLayout.LayoutParams.MATCH_PARENT);       	 	//
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        // Issued before the player exists because each listener registration takes it, and the
        // events posted later carry it back to the caller.
        final long handle = getNewHandleId();
        boolean useVideoView = true;
        // ExoPlayer is used only on API 16 or newer and only when asked for by the exact name
        // "ExoPlayer"; a null, unknown or differently cased type, or an older device, falls back
        // to VideoView.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && playerType != null&& playerType.equals("ExoPlayer")){
            useVideoView = false;
        }
        final CustomVideoView customVideoView = new CustomVideoView();
        if(useVideoView) {
            Log.d(TAG, "use VideoView");
            customVideoView.videoView = new AegisVideoView(mActivity);                        //创建视频播放容器
            // The controller is built from the VideoView's context and attached; onActivityPause
            // and onActivityResume check for it before saving or seeking.
            customVideoView.mediaController = new MediaController(customVideoView.videoView.getContext());
            customVideoView.videoView.setMediaController(customVideoView.mediaController);
            // Places the video surface on top of the activity window so it is not covered by other
            // content in the layout.
            customVideoView.videoView.setZOrderOnTop(true);
            // This path calls url.isEmpty() directly, so url must be non-null here; an empty url
            // leaves the player without a source.
            if (!url.isEmpty()) {
                //url:视频文件路径
                if(url.startsWith("/"))
                    customVideoView.videoView.setVideoPath(url);     //设置为要播放的文件的路径
                else {
                    // A leading slash marks a local file path, for example /sdcard/a.mp4 goes to
                    // setVideoPath; anything else is parsed as a URI such as an http or content
                    // address.
                    Uri uri = Uri.parse(url);
                    customVideoView.videoView.setVideoURI(uri);
                }
            }
            // Each callback posts an AegisVideoPlayerEvent named after the state change; the
            // handle passed into the callback, not the outer variable, fills event.handle.
            customVideoView.videoView.setPlayPauseListener(new AegisVideoView.PlayPauseListener() {
                @Override
                public void onPlay(long handle) {
                    AegisVideoPlayerEvent event = new AegisVideoPlayerEvent();
                    event.type = AegisConstants.EventType_VideoPlayer;
                    event.eventName = "OnPlay";
                    event.handle = handle;
                    mActivity.PostEvent(event);
                }

                @Override
                public void onPause(long handle) {
                    AegisVideoPlayerEvent event = new AegisVideoPlayerEvent();
                    event.type = AegisConstants.EventType_VideoPlayer;
                    event.eventName = "OnPause";
                    event.handle = handle;
                    mActivity.PostEvent(event);
                }

                @Override
                public void onResume(long handle) {
                    AegisVideoPlayerEvent event = new AegisVideoPlayerEvent();
                    event.type = AegisConstants.EventType_VideoPlayer;
                    event.eventName = "OnResume";
                    event.handle = handle;
                    mActivity.PostEvent(event);
                }

                @Override
                public void onStop(long handle) {
                    AegisVideoPlayerEvent event = new AegisVideoPlayerEvent();
                    event.type = AegisConstants.EventType_VideoPlayer;
                    event.eventName = "OnStop";
                    event.handle = handle;
                    mActivity.PostEvent(event);
                }
            }, handle);
            // Fullscreen adds the VideoView straight to the layout; small mode wraps it in a
            // FrameLayout that carries the position and size.
            if (fullscreen) {
                customVideoView.frameLayout = null;
                mActivity.getRelativeLayout().addView(customVideoView.videoView, params);
            } else {
                customVideoView.frameLayout = new FrameLayout(mActivity);
                final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                customVideoView.frameLayout.setLayoutParams(lp);
                // The child fills the wrapper and is centered in it, so moving or resizing the
                // wrapper is enough to move the video.
                final FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                lp2.gravity = Gravity.CENTER;
                customVideoView.videoView.setLayoutParams(lp2);
                customVideoView.frameLayout.addView(customVideoView.videoView);
                mActivity.getRelativeLayout().addView(customVideoView.frameLayout, params);
            }
            // Playback is started right after attaching, even when no source was set.
            customVideoView.videoView.start();
            // Fullscreen players get a Back button that only destroys the player; unlike the
            // browser's Back button, it posts no event.
            if (fullscreen) {
                customVideoView.fullscreen = true;
                customVideoView.btnBack = new Button(mActivity);
                customVideoView.btnBack.setText("Back");
                RelativeLayout.LayoutParams paramsBtn = new RelativeLayout.LayoutParams(
                        back_button_width,        	//
                        back_button_height);       	//
                paramsBtn.leftMargin = 0;
                paramsBtn.topMargin = 0;
                mActivity.getRelativeLayout().addView(customVideoView.btnBack, paramsBtn);
                customVideoView.btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        destroyVideoPlayer(handle);
                    }
                });
            }

        }else{
            Log.d(TAG, "use ExoPlayer");
            // The ExoPlayer wrapper exposes its own mFrameLayout, which is the view added, moved,
            // shown and removed from here on.
            customVideoView.exoPlayer = new AegisVideoExoPlayer(mActivity);
            // Unlike the VideoView path, a null url is accepted here: no source is set and play is
            // skipped below.
            if(url != null && !url.isEmpty()) {
                customVideoView.exoPlayer.setVideoUrl(url, streamType);
            }
            // Same event mapping as the VideoView listener, with a debug line added per callback.
            customVideoView.exoPlayer.setPlayPauseListener(new AegisVideoExoPlayer.PlayPauseListener(){

				@Override
                public void onPlay(long handle) {
                    AegisLog.d(TAG, "exoPlayer::onPlay");
                    AegisVideoPlayerEvent event = new AegisVideoPlayerEvent();
                    event.type = AegisConstants.EventType_VideoPlayer;
                    event.eventName = "OnPlay";
                    event.handle = handle;
                    mActivity.PostEvent(event);
                }

                @Override
                public void onPause(long handle) {
                    AegisLog.d(TAG, "exoPlayer::onPause");
                    AegisVideoPlayerEvent event = new AegisVideoPlayerEvent();
                    event.type = AegisConstants.EventType_VideoPlayer;
                    event.eventName = "OnPause";
                    event.handle = handle;
                    mActivity.PostEvent(event);
                }

                @Override
                public void onResume(long handle) {
                    AegisLog.d(TAG, "exoPlayer::onResume");
                    AegisVideoPlayerEvent event = new AegisVideoPlayerEvent();
                    event.type = AegisConstants.EventType_VideoPlayer;
                    event.eventName = "OnResume";
                    event.handle = handle;
                    mActivity.PostEvent(event);
                }

                @Override
                public void onStop(long handle) {
                    AegisLog.d(TAG, "exoPlayer::onStop");
                    AegisVideoPlayerEvent event = new AegisVideoPlayerEvent();
                    event.type = AegisConstants.EventType_VideoPlayer;
                    event.eventName = "OnStop";
                    event.handle = handle;
                    mActivity.PostEvent(event);
                }
            }, handle);
            // Layout mirrors the VideoView path, using the wrapper's mFrameLayout in place of the
            // VideoView.
            if (fullscreen) {
                customVideoView.frameLayout = null;
                mActivity.getRelativeLayout().addView(customVideoView.exoPlayer.mFrameLayout, params);
            } else {
                customVideoView.frameLayout = new FrameLayout(mActivity);
                final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                customVideoView.frameLayout.setLayoutParams(lp);
                final FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                lp2.gravity = Gravity.CENTER;
                customVideoView.exoPlayer.mFrameLayout.setLayoutParams(lp2);
                customVideoView.frameLayout.addView(customVideoView.exoPlayer.mFrameLayout);
                mActivity.getRelativeLayout().addView(customVideoView.frameLayout, params);
            }
            // Starts only when a source was set; otherwise the caller must supply one through
            // setVideoPlayerPlayItem.
            if (url != null && !url.isEmpty()) {
                customVideoView.exoPlayer.play();
            }
            // Same Back button as in the VideoView branch, destroying the player on click.
            if (fullscreen) {
                customVideoView.fullscreen = true;
                customVideoView.btnBack = new Button(mActivity);
                customVideoView.btnBack.setText("Back");
                RelativeLayout.LayoutParams paramsBtn = new RelativeLayout.LayoutParams(
                        back_button_width,        	//
                        back_button_height);       	//
                paramsBtn.leftMargin = 0;
                paramsBtn.topMargin = 0;
                mActivity.getRelativeLayout().addView(customVideoView.btnBack, paramsBtn);
                customVideoView.btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        destroyVideoPlayer(handle);
                    }
                });
            }
        }

        // Stored last; until then destroy and control calls with this handle find nothing.
        mVideoViewMap.put(handle, customVideoView);
		return handle;
	}

    /**
     *  销毁视频播放器
     *  @param handle
     */
	public void destroyVideoPlayer(long handle){
        AegisLog.d(TAG, "destroyVideoPlayer==>handle:(" + handle + ")");
        // Stops playback before detaching. In small mode the inner view is taken out of its
        // wrapper and the wrapper out of the layout; in fullscreen mode the view itself is
        // removed. Unknown handles are ignored.
        CustomVideoView customVideoView = mVideoViewMap.get(handle) ;
        if(customVideoView != null) {
            if(customVideoView.frameLayout != null){
                if(customVideoView.videoView != null){
                    customVideoView.videoView.stopPlayback();
                    customVideoView.frameLayout.removeView(customVideoView.videoView);
                }else if(customVideoView.exoPlayer != null){
                    customVideoView.exoPlayer.stop();
                    customVideoView.frameLayout.removeView(customVideoView.exoPlayer.mFrameLayout);
                }
                mActivity.getRelativeLayout().removeView(customVideoView.frameLayout);
            }else{
                if(customVideoView.videoView != null) {
                    customVideoView.videoView.stopPlayback();
                    mActivity.getRelativeLayout().removeView(customVideoView.videoView);
                }else if(customVideoView.exoPlayer != null){
                    customVideoView.exoPlayer.stop();
                    mActivity.getRelativeLayout().removeView(customVideoView.exoPlayer.mFrameLayout);
                }
            }
            // The Back button is a separate child of the layout, so it has to be removed on its
            // own.
            if(customVideoView.btnBack != null){
                mActivity.getRelativeLayout().removeView(customVideoView.btnBack);
            }
            mVideoViewMap.remove(handle);
        }
	}

    /**
     *  设置视频播放器可视性
     * @param handle
     * @param visibility
     */
	public void setVideoPlayerVisibility(long handle, int visibility){
        AegisLog.d(TAG, "setVideoPlayerVisibility==>handle:(" + handle + ") visibility:(" + visibility + ")");
        // Only visibility 1 shows the player; any other value makes the views INVISIBLE, which
        // keeps their layout space.
        CustomVideoView customVideoView = mVideoViewMap.get(handle) ;
        if(customVideoView != null) {
            if(customVideoView.frameLayout != null){
                if(customVideoView.videoView != null){
                    customVideoView.videoView.setVisibility(visibility == 1 ? View.VISIBLE:View.INVISIBLE);
                }else if(customVideoView.exoPlayer != null){
                    customVideoView.exoPlayer.mFrameLayout.setVisibility(visibility == 1 ? View.VISIBLE:View.INVISIBLE);
                }
                // In small mode both the inner view and the wrapper are switched, so neither stays
                // visible on its own.
                customVideoView.frameLayout.setVisibility(visibility == 1 ? View.VISIBLE:View.INVISIBLE);
            }else {
                if (customVideoView.videoView != null) {
                    customVideoView.videoView.setVisibility(visibility == 1 ? View.VISIBLE : View.INVISIBLE);
                }else if(customVideoView.exoPlayer != null){
                    customVideoView.exoPlayer.mFrameLayout.setVisibility(visibility == 1 ? View.VISIBLE : View.INVISIBLE);
                }
            }
            if(customVideoView.btnBack != null){
                customVideoView.btnBack.setVisibility(visibility == 1 ? View.VISIBLE : View.INVISIBLE);
            }
        }
	}

    /**
     *  移动视频播放器
     *  @param handle
     */
	public void moveVideoPlayer(long handle, int x, int y, int w, int h){
        AegisLog.d(TAG, "moveVideoPlayer==>handle:(" + handle + ") x,y,w,h:(" + x + "," + y + "," + w + "," + h + ")");
        // Moves whichever view holds the RelativeLayout params: the wrapper in small mode, else
        // the VideoView or the ExoPlayer frame.
        CustomVideoView customVideoView = mVideoViewMap.get(handle) ;
        if(customVideoView != null) {
            if(customVideoView.frameLayout != null) {
                // After toggleVideoPlayer switched to fullscreen these are the temporary
                // fullscreen params, so moves made then are dropped when the saved small params
                // are restored.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) customVideoView.frameLayout.getLayoutParams();
                params.leftMargin = x;
                params.topMargin = y;
                // A zero w or h keeps the current size and only moves. Example: (50, 60, 0, 0)
                // moves the player to 50,60 without resizing it.
                if ((w != 0) && (h != 0)) {
                    params.width = w;
                    params.height = h;
                }
                customVideoView.frameLayout.setLayoutParams(params);
            }else {
                if(customVideoView.videoView != null){
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) customVideoView.videoView.getLayoutParams();
                    params.leftMargin = x;
                    params.topMargin = y;
                    if ((w != 0) && (h != 0)) {
                        params.width = w;
                        params.height = h;
                    }
                    customVideoView.videoView.setLayoutParams(params);
                }else if(customVideoView.exoPlayer != null){
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) customVideoView.exoPlayer.mFrameLayout.getLayoutParams();
                    params.leftMargin = x;
                    params.topMargin = y;
                    if ((w != 0) && (h != 0)) {
                        params.width = w;
                        params.height = h;
                    }
                    customVideoView.exoPlayer.mFrameLayout.setLayoutParams(params);
                }
            }
        }
	}
    
    /**
     *  设置视频播放器播放内容
     *  @param handle
     */
	public void setVideoPlayerPlayItem(long handle, String url, String streamType){
        AegisLog.d(TAG, "setVideoPlayerPlayItem==>handle:(" + handle + ") url:(" + url + ") streamType:("+streamType+")");
        // Replaces the source and starts playing at once on both paths; an empty url changes
        // nothing on either path, and the VideoView path needs url to be non-null.
        CustomVideoView customVideoView = mVideoViewMap.get(handle) ;
        if(customVideoView != null) {
            if (customVideoView.videoView != null) {
                // Same path-or-URI rule as in createVideoPlayer.
                if (!url.isEmpty()) {
                    //url:视频文件路径
                    if(url.startsWith("/"))
                        customVideoView.videoView.setVideoPath(url);     //设置为要播放的文件的路径
                    else {
                        Uri uri = Uri.parse(url);
                        customVideoView.videoView.setVideoURI(uri);
                    }
                    customVideoView.videoView.start();
                }
            } else if(customVideoView.exoPlayer != null){
                if(url != null && !url.isEmpty()) {
                    customVideoView.exoPlayer.setVideoUrl(url, streamType);
                    customVideoView.exoPlayer.play();
                }
            }
        }
	}

    /**
     *  播放视频播放器
     *  @param handle
     */
	public void playVideoPlayer(long handle){
        AegisLog.d(TAG, "playVideoPlayer==>handle:(" + handle + ")");
        // Only one of the two players is set, so exactly one receives the call.
        CustomVideoView customVideoView = mVideoViewMap.get(handle) ;
        if(customVideoView != null) {
            if(customVideoView.videoView != null)
                customVideoView.videoView.start();
            else if(customVideoView.exoPlayer != null)
                customVideoView.exoPlayer.play();
        }
	}

    /**
     *  继续播放视频播放器
     *  @param handle
     */
	public void resumeVideoPlayer(long handle){
        AegisLog.d(TAG, "resumeVideoPlayer==>handle:(" + handle + ")");
        // Calls the player's own resume, which is separate from the seek done by onActivityResume.
        CustomVideoView customVideoView = mVideoViewMap.get(handle) ;
        if(customVideoView != null) {
            if(customVideoView.videoView != null)
                customVideoView.videoView.resume();
            else if(customVideoView.exoPlayer != null)
                customVideoView.exoPlayer.resume();
        }
	}

    /**
     *  暂停视频播放器
     *  @param handle
     */
	public void pauseVideoPlayer(long handle){
        AegisLog.d(TAG, "pauseVideoPlayer==>handle:(" + handle + ")");
        // Does not record the position; only onActivityPause saves a time for later seeking.
        CustomVideoView customVideoView = mVideoViewMap.get(handle) ;
        if(customVideoView != null) {
            if(customVideoView.videoView != null)
                customVideoView.videoView.pause();
            else if(customVideoView.exoPlayer != null)
                customVideoView.exoPlayer.pause();
        }
	}

    /**
     *  停止视频播放器
     *  @param handle
     */
	public void stopVideoPlayer(long handle){
        AegisLog.d(TAG, "stopVideoPlayer==>handle:(" + handle + ")");
        // The entry and its views stay in place after stopping; only destroyVideoPlayer removes
        // them.
        CustomVideoView customVideoView = mVideoViewMap.get(handle) ;
        if(customVideoView != null) {
            if(customVideoView.videoView != null)
                customVideoView.videoView.stopPlayback();
            else if(customVideoView.exoPlayer != null)
                customVideoView.exoPlayer.stop();
        }
	}

    /**
     *  切换小屏/全屏播放
     *  @param handle
     *  @param fullscreen
     */
	public void toggleVideoPlayer(long handle, int fullscreen){
        AegisLog.d(TAG, "toggleVideoPlayer==>handle:(" + handle + ") fullscreen:(" + fullscreen + ")");
        // Only fullscreen values 1 and 0 act; other values change nothing.
        CustomVideoView customVideoView = mVideoViewMap.get(handle) ;
        if(customVideoView != null) {
            // The view switched is the one holding the RelativeLayout params, chosen in the same
            // order as in moveVideoPlayer.
            View view = customVideoView.frameLayout != null ? customVideoView.frameLayout
                    : customVideoView.videoView != null ? customVideoView.videoView : customVideoView.exoPlayer.mFrameLayout;
            // Entering fullscreen is skipped when already fullscreen, so a second call cannot
            // overwrite the saved small params with fullscreen ones.
            if(fullscreen == 1 && !customVideoView.fullscreen){
                // The small player's place and size are kept for the way back.
                customVideoView.smallParams = view.getLayoutParams();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(      //全屏
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                // No Back button is added here; only players created fullscreen have one.
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                view.setLayoutParams(params);
                customVideoView.fullscreen = true;
            }else if(fullscreen == 0 && customVideoView.smallParams != null){
                // Leaving fullscreen needs saved small params; a player created fullscreen has
                // none, so it stays fullscreen.
                view.setLayoutParams(customVideoView.smallParams);
                customVideoView.smallParams = null;
                customVideoView.fullscreen = false;
            }
        }
	}
    
    /**
     *  打开键盘
     * @param hintText
     * @param defaultText
     * @param R1ImageNetPath
     * @param R1ImageCachePath
     * @param enterKeyType
     * @param multiLine
     * @param password
     */
    public long openKeyboard(String hintText, String defaultText, String R1ImageNetPath, String R1ImageCachePath, String enterKeyType, int multiLine, int password){
    	// Forwards every argument to the one keyboard view; the returned 0 does not come from the
    	// handle counter and nothing is stored in a map.
    	mKeyboardView.openKeyboard(hintText, defaultText, R1ImageNetPath, R1ImageCachePath, enterKeyType, multiLine, password);
        return 0;
    }

    /**
     *  关闭键盘
     */
    public void closeKeyboard(){
		mKeyboardView.closeKeyboard();
    }
	
    /**
     *  查询键盘是否正在显示
     */
	public boolean isKeyboardShowing() {
		return mKeyboardView.isKeyboardShowing();
	}

    /**
     *  打开语音录制控制界面
     */
    public long openVoiceRecordPopup(){
    	// Same pattern as openKeyboard: one shared popup, with 0 returned in place of a handle.
    	mAudioRecorderView.openVoiceRecordPopup();
        return 0;
    }
    
    /**
     *  关闭语音录制控制界面
     */
    public void closeVoiceRecordPopup(){
    	mAudioRecorderView.closeVoiceRecordPopup();
    }
    
    /**
     * 创建MusicPlayer
     * @param url
     * @param httpHeader
     * @return
     */
    public long createMusicPlayer(String url, String httpHeader){
    	// Issued first and passed to the player's constructor, so the player holds its own handle.
    	long handle = getNewHandleId();
		AegisLog.d(TAG, httpHeader);        
        // httpHeader is a pipe-separated list of alternating names and values and must be
        // non-null; the pipe is escaped because split takes a regular expression. Example:
        // "A|1|B|2" gives {A=1, B=2}, "A|1|B" drops the lone B, and an empty string gives no
        // headers.
        String[] separated = httpHeader.split("\\|");
        Map<String,String> httpHeaders = new HashMap<String,String>();
        for(int i=0;i<separated.length;i++){   
        	// The guard keeps a trailing name without a value from reading past the array; the i++
        	// inside plus the loop's own step move two entries per pair.
        	if(i+1 < separated.length){
        		AegisLog.d(TAG, separated[i]);
        		AegisLog.d(TAG, separated[i+1]);     
                // A repeated name keeps its last value.
                httpHeaders.put(separated[i], separated[i+1]);  
        		i++;
        	}
        }
    	
		AegisMusicPlayer mMusicPlayer = new AegisMusicPlayer(mActivity, handle);
		if(mMusicPlayer != null){
			// Stored before the source is set, so even a player whose setup fails has a live
			// handle that destroyMusicPlayer can stop and release.
			mMusicPlayerMap.put(handle, mMusicPlayer);
			// Any exception from parsing the url, setting the source or preparing lands in the
			// catch below.
			try{
				Uri url_uri = Uri.parse(url);
				mMusicPlayer.setDataSource(mActivity, url_uri, httpHeaders);
				mMusicPlayer.prepare();
			} catch (Exception e) { 
				e.printStackTrace(); 
				// An unprepared player can't start: it reports the error instead.
				mMusicPlayer.onError(mMusicPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				return handle;
			} 
			// Starts only when not already playing; both this path and the failure path return the
			// same handle.
			if (!mMusicPlayer.isPlaying()) 	
				mMusicPlayer.start(); 
		}
        return handle; 
    }
    
    /**
     * 销毁MusicPlayer
     * @param handle
     * @return
     */
    public void destroyMusicPlayer(long handle){  
    	// Stops and releases before dropping the entry, so later calls with this handle find
    	// nothing and fall back to their defaults.
    	AegisMusicPlayer mMusicPlayer = mMusicPlayerMap.get(handle);
		if(mMusicPlayer != null){
			mMusicPlayer.stop();
			mMusicPlayer.release();
			mMusicPlayerMap.remove(handle);           
		}
    }

    /**
     * 播放MusicPlayer
     * @param handle
     * @return
     */
    public void playMusicPlayer(long handle){
    	AegisMusicPlayer mMusicPlayer = mMusicPlayerMap.get(handle);
		if(mMusicPlayer != null)
			mMusicPlayer.start();
    }

    /**
     * 继续播放MusicPlayer
     * @param handle
     * @return
     */
    public void resumeMusicPlayer(long handle){
		// Same as playMusicPlayer: both call start().
		AegisMusicPlayer mMusicPlayer = mMusicPlayerMap.get(handle);
		if(mMusicPlayer != null)
			mMusicPlayer.start();
    }

    /**
     * 暂停MusicPlayer
     * @param handle
     * @return
     */
    public void pauseMusicPlayer(long handle){
		AegisMusicPlayer mMusicPlayer = mMusicPlayerMap.get(handle);
		if(mMusicPlayer != null)
			mMusicPlayer.pause();
    }

    /**
     * 停止MusicPlayer
     * @param handle
     * @return
     */
    public void stopMusicPlayer(long handle){
		// Stops without releasing; the entry stays in the map until destroyMusicPlayer.
		AegisMusicPlayer mMusicPlayer = mMusicPlayerMap.get(handle);
		if(mMusicPlayer != null)  	
			mMusicPlayer.stop();    
    }

    /**
     * 获取MusicPlayer音量
     * @param handle
     * @return
     */
    public float getMusicPlayerVolume(long handle){
		// An unknown handle reports full volume, 1.0, instead of failing.
		AegisMusicPlayer mMusicPlayer = mMusicPlayerMap.get(handle);
		if(mMusicPlayer != null)
			return mMusicPlayer.getVolume();  
		
		return 1.0f;
    }

    /**
     * 设置MusicPlayer音量
     * @param handle
     * @return
     */
    public void setMusicPlayerVolume(long handle, float volume){
		// The same volume is applied to the left and right channels.
		AegisMusicPlayer mMusicPlayer = mMusicPlayerMap.get(handle);
		if(mMusicPlayer != null)
			mMusicPlayer.setVolume(volume, volume);  	
    }

    /**
     * 获取MusicPlayer数据源状态
     * @param handle
     * @return
     */
    public int getMusicPlayerStatus(long handle){
    	// An unknown handle reports status 0.
    	AegisMusicPlayer mMusicPlayer = mMusicPlayerMap.get(handle);
		if(mMusicPlayer != null)
			return mMusicPlayer.getStatus();  
        return 0;
    }

    /**
     * 获取MusicPlayer播放总时间
     * @param handle
     * @return
     */
    public int getMusicPlayerDuration(long handle){
    	AegisMusicPlayer mMusicPlayer = mMusicPlayerMap.get(handle);
		// Milliseconds become whole seconds by integer division, so 125900 ms reads as 125; an
		// unknown handle gives 0.
		if(mMusicPlayer != null)
			return mMusicPlayer.getDuration() / 1000;
        else 
        	return 0;
    }

    /**
     * 获取MusicPlayer当前播放时间
     * @param handle
     * @return
     */
    public int getMusicPlayerCurrentTime(long handle){
    	// Same truncation as the duration: 999 ms reads as 0 seconds.
    	AegisMusicPlayer mMusicPlayer = mMusicPlayerMap.get(handle);
		if(mMusicPlayer != null)
			return mMusicPlayer.getCurrentPosition() / 1000;
        else 
        	return 0;
    }

    /**
     * 设置MusicPlayer定位播放时间
     * @param handle
     * @return
     */
    public void seekMusicPlayerToTime(long handle, int seekseconds){
    	// Seconds are turned into milliseconds; values above 2147483 overflow the int product.
    	AegisMusicPlayer mMusicPlayer = mMusicPlayerMap.get(handle);
		if(mMusicPlayer != null)
			mMusicPlayer.seekTo(seekseconds * 1000);
    }
    
    /**
     * 查询客户端是否安装了email
     * @param
     * @return
     */
    public boolean isMailClientPresent(){
       	// A SENDTO intent with a bare mailto: URI matches apps that compose email; the result is
       	// true when at least one activity resolves it.
       	Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO,
    			Uri.fromParts("mailto", "", null));
        PackageManager packageManager = mActivity.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(emailIntent, 0);
        return activities.size() != 0;
    }
    
    /**
     * 打开分享界面
     * @param subject
     * @param body
     * @param target
     * @param recipients
     * @param type
     * @return
     */
    public void openShareScreen(String subject, String body, String target, String recipients, String type){
    	// target picks the channel: "email", "sms", or any other value for a generic text share.
    	// target must be non-null, and recipients too for the email and sms branches.
    	if(target.equals("email")) {
			AegisLog.d(TAG, recipients);
    		// The mailto: URI limits the choice to mail apps; subject and body travel as extras.
    		Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO,
    				Uri.fromParts("mailto", "", null));
    		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject); 
    		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);  
    		// An empty recipients string leaves the To field unset.
    		if(recipients.length() > 0)
    		{
        		// Recipients are separated by semicolons, so a string with one semicolon yields
        		// two entries in EXTRA_EMAIL.
        		String[] recipientsArray = recipients.split(";");
        		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipientsArray);
    		}  
    		// A chooser is shown each time instead of going to a remembered default app.
    		mActivity.startActivity(Intent.createChooser(emailIntent, "Send email..."));
    	}else if(target.equals("sms")) {
    		Intent smsIntent = new Intent(Intent.ACTION_VIEW); 
    		// The mms-sms type on ACTION_VIEW targets the messaging app; recipients go as one raw
    		// address extra without splitting.
    		smsIntent.setType("vnd.android-dir/mms-sms"); 
    		if(recipients.length() > 0)
    		{
    			smsIntent.putExtra("address", recipients); 
    		}  
    		smsIntent.putExtra("sms_body", body); 
    		mActivity.startActivity(smsIntent);
    	}else {
    		// The generic share ignores recipients and starts directly, without a chooser.
    		Intent sendIntent = new Intent();
    		sendIntent.setAction(Intent.ACTION_SEND);
    		sendIntent.putExtra(Intent.EXTRA_SUBJECT,subject);
    		sendIntent.putExtra(Intent.EXTRA_TEXT, body);
    		sendIntent.setType("text/plain");
    		mActivity.startActivity(sendIntent);
    	}
    }

    /**
     * 选择照片/视频或拍摄，多个类型时显示选择对话框
     * @param
     * @return
     */
    public void OpenPhotoPicker(String type){
        // Each single type launches its activity with its own request code (10001 photo, 10003
        // video, 10004 photo and video, 10002 camera, 10005 video camera), so the activity's
        // onActivityResult can tell the results apart.
        if(type.equals("photo")){
            Intent intent = new Intent(mActivity, PhotoPickerActivity.class);
            intent.putExtra("type", "photo");
            mActivity.startActivityForResult(intent, 10001);
        }else if(type.equals("video")){
            Intent intent = new Intent(mActivity, PhotoPickerActivity.class);
            intent.putExtra("type", "video");
            mActivity.startActivityForResult(intent, 10003);
        }else if(type.equals("photoAndVideo")){
            Intent intent = new Intent(mActivity, PhotoPickerActivity.class);
            intent.putExtra("type", "photoAndVideo");
            mActivity.startActivityForResult(intent, 10004);
        }else if(type.equals("camera")){
            // The photo goes to a fresh file in the external cache named by a random UUID plus
            // .jpg, so successive captures do not overwrite each other.
            Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            String fileName = UUID.randomUUID().toString();
            fileName = fileName + ".jpg";//照相的默认存储位置在这
            File   file     = new File(mStrExternalCachePath + fileName);
            // Clears any file already at that path before the camera writes to it.
            file.delete();
            // Kept on the activity so the result for request 10002 can find the picture, which the
            // camera writes to the EXTRA_OUTPUT file.
            mActivity.takePhotoPath= Uri.fromFile(file);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mActivity.takePhotoPath);
            AegisLog.i(TAG, mActivity.takePhotoPath.toString());
            mActivity.startActivityForResult(takePictureIntent, 10002);
        }else if(type.equals("videoCamera")){
            Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // Video capture passes no output location, leaving the file choice to the camera app.
            mActivity.startActivityForResult(takeVideoIntent, 10005);
        }else{
            // Any other value is read as a pipe-separated list and shown as a choice dialog; a
            // single unknown name with no pipe also lands here and gives a dialog with no items.
            final String[] typeArray = type.split("\\|");
            if(typeArray.length > 0){
                List<String> localizedTypeList = new ArrayList<String>();
                // Holds the raw type behind each dialog row; final so the click listener can read
                // it.
                final List<String> shownTypeList = new ArrayList<String>();
                for(int i=0; i<typeArray.length; i++){
                    if(typeArray[i].equals("photo")){
                        localizedTypeList.add(mActivity.getResources().getString(R.string.tdpkit_photopicker_photo));
                    }else if(typeArray[i].equals("video")){
                        localizedTypeList.add(mActivity.getResources().getString(R.string.tdpkit_photopicker_video));
                    }else if(typeArray[i].equals("photoAndVideo")){
                        localizedTypeList.add(mActivity.getResources().getString(R.string.tdpkit_photopicker_photoAndVideo));
                    }else if(typeArray[i].equals("camera")){
                        localizedTypeList.add(mActivity.getResources().getString(R.string.tdpkit_photopicker_camera));
                    }else if(typeArray[i].equals("videoCamera")){
                        localizedTypeList.add(mActivity.getResources().getString(R.string.tdpkit_photopicker_videoCamera));
                    }
                    // A type is kept only when a label was just added, which keeps both lists
                    // index-aligned while unknown names are skipped. Example: "photo|foo|camera"
                    // gives labels for photo and camera, and row 1 maps back to "camera".
                    if(localizedTypeList.size() > shownTypeList.size()){
                        shownTypeList.add(typeArray[i]);
                    }
                }
                String[] localizedTypeArray = localizedTypeList.toArray(new String[localizedTypeList.size()]);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
                alertDialogBuilder.setTitle(R.string.tdpkit_photopicker_please_select);
                alertDialogBuilder.setItems(localizedTypeArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // The chosen row's single type re-enters this method and hits one of the
                        // direct branches above.
                        String type = shownTypeList.get(item);
                        OpenPhotoPicker(type);
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                // Cancelling by the back key or an outside tap reports an empty result to the GL
                // view; picking a row dismisses the dialog without calling this listener.
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mActivity.getAegisGLView().ForwardPhotoPickerDone("");
                    }
                });
                alertDialog.show();
            }
        }
    }

    /**
     * 创建外置图像
     * @param x
     * @param y
     * @param w
     * @param h
     * @param strImgNormal
     * @return handle
     */
    public long CreateExternalImage(int x, int y, int w, int h, int bButtonMode, String strViewId, String strWidgetId, String strImgNormal, String strImgMouseHover, String strImgMouseClick, String strImgPressDown, String strImgPressDownMouseHover, String strImgPressDownMouseClick, String strImgDisable){
        AegisLog.d(TAG, "++++CreateExternalImage++++");
        AegisLog.d(TAG, "x : "+x);
        AegisLog.d(TAG, "y : "+y);
        AegisLog.d(TAG, "w : "+w);
        AegisLog.d(TAG, "h : "+h);
        AegisLog.d(TAG, "bButtonMode : "+bButtonMode);
        AegisLog.d(TAG, "strViewId : "+strViewId);
        AegisLog.d(TAG, "strWidgetId : "+strWidgetId);
        AegisLog.d(TAG, "strImgNormal : "+strImgNormal);
        AegisLog.d(TAG, "strImgMouseHover : "+strImgMouseHover);
        AegisLog.d(TAG, "strImgMouseClick : "+strImgMouseClick);
        AegisLog.d(TAG, "strImgPressDown : "+strImgPressDown);
        AegisLog.d(TAG, "strImgPressDownMouseHover : "+strImgPressDownMouseHover);
        AegisLog.d(TAG, "strImgPressDownMouseClick : "+strImgPressDownMouseClick);
        AegisLog.d(TAG, "strImgDisable : "+strImgDisable);
        final long handle = getNewHandleId();
        CustomExternalImageView customExternalImageView = new CustomExternalImageView();
        customExternalImageView.imageButton = new ImageButton(mActivity);
        customExternalImageView.viewId = strViewId;
        customExternalImageView.widgetId = strWidgetId;
        customExternalImageView.strImgNormal = strImgNormal;
        customExternalImageView.strImgMouseHover = strImgMouseHover;
        customExternalImageView.strImgMouseClick = strImgMouseClick;
        customExternalImageView.strImgPressDown = strImgPressDown;
        customExternalImageView.strImgPressDownMouseHover = strImgPressDownMouseHover;
        customExternalImageView.strImgPressDownMouseClick = strImgPressDownMouseClick;
        customExternalImageView.strImgDisable = strImgDisable;
        // An empty path keeps the default ImageButton background, and a file that fails to decode
        // gives null and is skipped the same way.
        if(strImgNormal.length() > 0) {
            Drawable d = Drawable.createFromPath(strImgNormal);
            if(d != null)
                customExternalImageView.imageButton.setBackgroundDrawable(d);
        }
        // Clicks are matched to their entry by scanning the map for this exact button; the entry's
        // view and widget ids are then forwarded to the GL view.
        customExternalImageView.imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Iterator<Map.Entry<Long, CustomExternalImageView>> iter = mExternalImageMap.entrySet().iterator();
                while(iter.hasNext()){
                    Map.Entry<Long, CustomExternalImageView> entry = iter.next();
                    CustomExternalImageView val = entry.getValue();
                    if(val.imageButton == view){
                        AegisLog.d(TAG, "image button clicked : " + val);
                        mActivity.getAegisGLView().ForwardOnExternalImageClick(val.viewId, val.widgetId);
                        break;
                    }
                }
            }
        });
        // Swaps the background to the click image on press and back to the normal image on release
        // or cancel, reading the file from disk on each touch.
        customExternalImageView.imageButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Iterator<Map.Entry<Long, CustomExternalImageView>> iter = mExternalImageMap.entrySet().iterator();
                while(iter.hasNext()){
                    Map.Entry<Long, CustomExternalImageView> entry = iter.next();
                    CustomExternalImageView val = entry.getValue();
                    if(val.imageButton == v){
                        AegisLog.d(TAG, "image button touch listener : " + val);
                        if(event.getAction() == MotionEvent.ACTION_DOWN){
                            if(val.strImgMouseClick.length() > 0) {
                                Drawable d = Drawable.createFromPath(val.strImgMouseClick);
                                if(d != null)
                                    v.setBackgroundDrawable(d);
                            }
                        }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            if(val.strImgNormal.length() > 0) {
                                Drawable d = Drawable.createFromPath(val.strImgNormal);
                                if(d != null)
                                    v.setBackgroundDrawable(d);
                            }
                        }
                        break;
                    }
                }
                // Returning false leaves the event to the button itself, so the click listener
                // above still fires.
                return false;
            }
        });
        // w and h go in as pixels unchecked: 0 makes a zero-size button, and -1 or -2 would be
        // read as MATCH_PARENT or WRAP_CONTENT.
        RelativeLayout.LayoutParams paramsBtn = new RelativeLayout.LayoutParams(
                w,        	//
                h);       	//
        paramsBtn.leftMargin = x;
        paramsBtn.topMargin = y;
        AegisLog.d(TAG, "paramsBtn.leftMargin: "+paramsBtn.leftMargin+" paramsBtn.topMargin : "+paramsBtn.topMargin+" w : "+w+" h : "+h);
        mActivity.getRelativeLayout().addView(customExternalImageView.imageButton, paramsBtn);
        // Stored after the button joins the layout; until then the listeners find no entry for it
        // and do nothing.
        mExternalImageMap.put(handle, customExternalImageView);
        return handle;
    }

    /**
     * 销毁外置图像
     * @param handle
     * @return
     */
    public void DestroyExternalImage(long handle){
        AegisLog.d(TAG, "DestroyExternalImage : "+handle);
        // Detaches the button and forgets the entry; unknown handles are ignored.
        CustomExternalImageView customExternalImageView = mExternalImageMap.get(handle);
        if(customExternalImageView != null) {
            if(customExternalImageView.imageButton != null){
                mActivity.getRelativeLayout().removeView(customExternalImageView.imageButton);
            }
            mExternalImageMap.remove(handle);
        }
    }

    /**
     * 移动外置图像
     * @param handle
     * @param x
     * @param y
     * @param w
     * @param h
     * @return
     */
    public void MoveExternalImage(long handle, int x, int y, int w, int h){
        CustomExternalImageView customExternalImageView = mExternalImageMap.get(handle);
        if(customExternalImageView != null) {
            AegisLog.d(TAG, "MoveExternalImage : " + customExternalImageView.widgetId + " : x: " + x + " y : " + y + " w : " + w + " h : " + h);
            if(customExternalImageView.imageButton != null) {
                // The cast holds because CreateExternalImage adds the button with RelativeLayout
                // params; unlike moveVideoPlayer, a zero width or height is applied as zero.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) customExternalImageView.imageButton.getLayoutParams();
                params.leftMargin = x;
                params.topMargin = y;
                params.width = w;
                params.height = h;
                customExternalImageView.imageButton.setLayoutParams(params);
            }
        }
    }

    /**
     * 显示外置图像
     * @param handle
     * @param bShow
     * @return
     */
    public void ShowExternalImage(long handle, int bShow){
        AegisLog.d(TAG, "ShowExternalImage : "+bShow);
        CustomExternalImageView customExternalImageView = mExternalImageMap.get(handle);
        if(customExternalImageView != null) {
            if (customExternalImageView.imageButton != null) {
                // Only 1 shows the button; any other value hides it with INVISIBLE, keeping its
                // space.
                customExternalImageView.imageButton.setVisibility(bShow == 1 ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * 禁用外置图像
     * @param handle
     * @param bDisable
     * @return
     */
    public void DisableExternalImage(long handle, int bDisable){
        AegisLog.d(TAG, "DisableExternalImage : "+bDisable);
        CustomExternalImageView customExternalImageView = mExternalImageMap.get(handle);
        if(customExternalImageView != null) {
            if(customExternalImageView.imageButton != null) {
                // Only 1 disables; any other value enables the button and restores the normal
                // image.
                customExternalImageView.imageButton.setEnabled(bDisable == 1 ? false : true);
                // A disabled view does not pass touches to its touch listener, so the disabled
                // image stays until the button is enabled again.
                if(bDisable == 1){
                    if (customExternalImageView.strImgDisable.length() > 0) {
                        Drawable d = Drawable.createFromPath(customExternalImageView.strImgDisable);
                        if (d != null)
                            customExternalImageView.imageButton.setBackgroundDrawable(d);
                    }
                }else{
                    if(customExternalImageView.strImgNormal.length() > 0) {
                        Drawable d = Drawable.createFromPath(customExternalImageView.strImgNormal);
                        if(d != null)
                            customExternalImageView.imageButton.setBackgroundDrawable(d);
                    }
                }
            }
        }
    }

    /**
     * 创建Sensor对象
     * @param sensorType
     * @return handle
     */
    long CreateSensor(String sensorType){
        // The sensor is built and stored but not started; StartSensor must be called with the
        // returned handle.
        AegisSensor sensor = new AegisSensor(mActivity, sensorType);
        long handle = getNewHandleId();
        mSensorMap.put(handle, sensor);
        return handle;
    }
    /**
     * 销毁Sensor对象
     * @param handle
     * @return
     */
    void DestroySensor(long handle){
        // Stops the sensor before dropping its entry; unknown handles are ignored.
        AegisSensor sensor = mSensorMap.get(handle);
        if(sensor != null){
            sensor.Stop();
            mSensorMap.remove(handle);
        }
    }
    /**
     * 开始Sensor
     * @param handle
     * @param nUpdateInterval
     * @param pCallback
     * @param pUserData
     * @return true:succeed false:fail
     */
    boolean StartSensor(long handle, int nUpdateInterval, long pCallback, long pUserData){
        // Returns false only for an unknown handle; nUpdateInterval, pCallback and pUserData go to
        // the sensor unchanged, and true means only that the handle was found and the call passed
        // on.
        boolean result = false;
        AegisSensor sensor = mSensorMap.get(handle);
        if(sensor == null){
            result = false;
        }else{
            sensor.Start(nUpdateInterval, pCallback, pUserData);
            result = true;
        }
        return result;
    }
    /**
     * 停止Sensor
     * @param handle
     * @return true:succeed false:fail
     */
    boolean StopSensor(long handle){
        // True whenever the handle exists, even if the sensor was never started; the entry stays
        // for a later StartSensor.
        boolean result = false;
        AegisSensor sensor = mSensorMap.get(handle);
        if(sensor == null){
            result = false;
        }else{
            sensor.Stop();
            result = true;
        }
        return result;
    }

    /**
     * Authorize WebView client
     */
    private class AuthorizeWebViewClient extends WebViewClient
    {
        /**
         * Checks each navigation of an authorizing browser for a marker: "code=" for types 0 and
         * 3, "#access_token" for 1, "access_token=" for 2. A match forwards the whole URL as an ok
         * authorize message, destroys the browser and returns true so the WebView does not load
         * that URL.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            long handle = 0;
            int servicetype = -1;
            // The browser is found by WebView identity; if none matches, servicetype stays -1 and
            // the URL loads normally.
            Iterator<Map.Entry<Long, CustomWebView>> iter = mWebViewMap.entrySet().iterator();
            while(iter.hasNext()){
                Map.Entry<Long, CustomWebView> entry = iter.next();
                CustomWebView val = entry.getValue();
                if(val.webView == view){
                    AegisLog.d(TAG, "servicetype : " + val.servicetype);
                    servicetype = val.servicetype;
                    handle = entry.getKey();
                    break;
                }
            }

            if(servicetype == 0){
                // Substring test anywhere in the URL. Example: for type 0 a redirect containing
                // "?code=abc" is forwarded whole as message.result.
                if(url.indexOf("code=") != -1){
                    AuthorizeMessage message = new AuthorizeMessage();
                    message.type = "authorize";
                    message.message= "ok";
                    message.result = url;
                    message.servicetype = servicetype;
                    mActivity.getAegisGLView().ForwardAuthorizeMessage(message);
                    // destroyBrowser also removes the Back button and the map entry, so no cancel
                    // message can follow this ok message.
                    destroyBrowser(handle);
                    return true;
                }
            }else if(servicetype == 1){
                if(url.indexOf("#access_token") != -1){
                    AuthorizeMessage message = new AuthorizeMessage();
                    message.type = "authorize";
                    message.message= "ok";
                    message.result = url;
                    message.servicetype = servicetype;
                    mActivity.getAegisGLView().ForwardAuthorizeMessage(message);
                    destroyBrowser(handle);
                    return true;
                }
            }else if(servicetype == 2){
                if(url.indexOf("access_token=") != -1){
                    AuthorizeMessage message = new AuthorizeMessage();
                    message.type = "authorize";
                    message.message= "ok";
                    message.result = url;
                    message.servicetype = servicetype;
                    mActivity.getAegisGLView().ForwardAuthorizeMessage(message);
                    destroyBrowser(handle);
                    return true;
                }
            }else if(servicetype == 3){
                if(url.indexOf("code=") != -1){
                    AuthorizeMessage message = new AuthorizeMessage();
                    message.type = "authorize";
                    message.message= "ok";
                    message.result = url;
                    message.servicetype = servicetype;
                    mActivity.getAegisGLView().ForwardAuthorizeMessage(message);
                    destroyBrowser(handle);
                    return true;
                }
            }
            // Type 4, URLs without a marker and unknown views fall through to normal loading.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
            // Only delegates to the default handling; load errors are not reported onward.
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * 获取地理位置WebChromeClient
     */
    public class GeoWebChromeClient extends WebChromeClient {

        /**
         * Asks the user on every request; the third invoke argument, false, means the answer is
         * not retained, so the same origin is asked again next time.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // 询问用户是否允许定位请求
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(origin + " wants to use your location.");
            builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke(origin, true, false);
                }
            });
            builder.setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke(origin, false, false);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling counts as Deny, so the WebView gets an answer from each of the
                    // three ways out of the dialog.
                    callback.invoke(origin, false, false);
                }
            });
            builder.show();
        }
    }
    
}
