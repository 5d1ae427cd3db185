package hk.com.belnozo.TDPKit;

import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.util.Log;

import hk.com.belnozo.TDPKit.AVPlayerFrameController.AVPlayerFrameController;
import hk.com.belnozo.TDPKit.screenrecorder.ScreenRecorder;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AegisGLRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = "TDPKit_AegisGLRenderer";

    private TDPResidentActivity mActivity = null;
    private AegisStatus mStatus = null;
    private Map<String, String> mLaunchParams = null;

    private int landscapeWidth;
    private int landscapeHeight;
    private int portraitWidth;
    private int portraitHeight;
    private int curSurfaceWidth;
    private int curSurfaceHeight;

    private ScreenRecorder screenRecorder = null;


    public AegisGLRenderer(TDPResidentActivity activity) {
        mActivity = activity;
        mStatus = new AegisStatus();
        mStatus.mQuit = false;
        mStatus.mBoolQuittingStopOnDrawAction = false;
        mLaunchParams = new HashMap<>();
        this.landscapeHeight = 0;
        this.landscapeWidth = 0;
        this.portraitHeight = 0;
        this.portraitWidth = 0;
        this.curSurfaceHeight = 0;
        this.curSurfaceWidth = 0;

        this.screenRecorder = new ScreenRecorder(this) {
            @Override
            public void onScreenRecording(String cur, String total, String status) {
                Map<String, String> params = new HashMap<>();
                params.put("type", "ScreenRecorder");
                params.put("cur", cur);
                params.put("total", total);
                params.put("status", status);
                mActivity.sendNotificaiton(params);
            }
        };


    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        AegisLog.d(TAG, "onSurfaceCreated:");
        int len = mLaunchParams.size();
        if(len > 0) {
            AegisLog.d(TAG, "onSurfaceCreated: mLaunchParams not empty");
        }
        // Pass the launch parameters and API key to the native side
        mActivity.nativeInitGL(mLaunchParams, mActivity.mStrApiKey);
        mLaunchParams.clear();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        AegisLog.d(TAG, "onSurfaceChanged: " + width + "" + height);
        // Ignore surface sizes that don't match the requested orientation
        if(mActivity.currentOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
            if(width >= height){

            }else{
                return;
            }
        }else if(mActivity.currentOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){
            if(width <= height){

            }else{
                return;
            }
        }

        if(width > height){
            if(this.landscapeWidth == 0){
                this.landscapeWidth = width;
                this.landscapeHeight = height;
            }
        }else{
            if(this.portraitWidth == 0){
                this.portraitWidth = width;
                this.portraitHeight = height;
            }
        }

        this.curSurfaceWidth = width;
        this.curSurfaceHeight = height;

        mActivity.nativeResize(width, height);
    }

    public int getLandscapeWidth(){
       return this.landscapeWidth;
    }

    public int getLandscapeHeight(){
        return this.landscapeHeight;
    }

    public int getPortraitWidth(){
        return this.portraitWidth;
    }

    public int getPortraitHeight(){
        return this.portraitHeight;
    }

    public int GetSurfaceWidth(){
        return this.curSurfaceWidth;
    }

    public int GetSurfaceHeight(){
        return this.curSurfaceHeight;
    }

    public void setLaunchParams(Map<String, String> params) {
        mLaunchParams = params;
    }

    public void setQuittingStopOnDrawAction(){
        mStatus.mBoolQuittingStopOnDrawAction = true;
    }

    public String startRecorder(Map<String, String> params){
        return this.screenRecorder.startRecorder(params);
    }
    public String stopRecorder(String reason){
        return this.screenRecorder.stopRecorder(reason);
    }


    public void drawFrame() {

        if (!mStatus.mBoolQuittingStopOnDrawAction) {

            mActivity.nativeDrawIteration();

            // Send notifications to java
            int size = mLaunchParams.size();
            if (size > 0) {
                mActivity.postNotification(mLaunchParams);
                mLaunchParams.clear();
            }

            // Check whether the native side asked to quit
            mActivity.nativeGetStatus(mStatus);
            if (mStatus.mQuit) {
                Log.e("MESSAGE", "QUIT");
                mActivity.handleQuitByInternalModules();
            }
        }

    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Forward resume to the native side
        if (mActivity != null) {
            mActivity.callNativeOnResume();
        }

        AVPlayerFrameController frameController = mActivity.GetAVPlayerFrameController();
        if(frameController != null){
            frameController.UpdateSurface();
        }

        if(this.screenRecorder.onDrawFrame(gl)){
            return;
        }
        drawFrame();

    }

}
