package hk.com.belnozo.TDPKit;

import android.app.Service;
import android.media.MediaRecorder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.UUID;

public class AegisAudioRecorder implements View.OnClickListener{

	private static final String TAG = "TDPKit_AegisAudioRecorder";
    private static String mFileName = null;
    private TDPResidentActivity mActivity = null;
    private MediaRecorder mRecorder = null;
    private boolean mStartRecording = true;

    RelativeLayout recorderLayout = null;

    public AegisAudioRecorder(TDPResidentActivity activity) {
        mActivity = activity;
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        recorderLayout = (RelativeLayout) inflater.inflate(R.layout.tdpkit_recorder, null);
    }

    private void onRecord(boolean start) {
        if (start) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    private void startRecording() {
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        try {
            mRecorder.prepare();
        } catch (IOException e) {
            AegisLog.e(TAG, "prepare() failed");
            mRecorder.release();
            mRecorder = null;
            return;
        }

        mRecorder.start();
    }

    private void stopRecording() {
        mRecorder.stop();
        mRecorder.release();
        mRecorder = null;
    }

    @Override
    public void onClick(View v) {
        Button btn = (Button)mActivity.findViewById(R.id.tdpkit_recordbutton);
        if(btn != null && btn.getId() == v.getId()){
            onRecord(mStartRecording);
            if (mStartRecording && mRecorder == null) {
                return; // preparing failed, so the popup stays idle
            }
            if (mStartRecording) {
                btn.setText("Stop recording");
            } else {
                btn.setText("Start recording");
            }
            mStartRecording = !mStartRecording;
            return;
        }

         btn = (Button)mActivity.findViewById(R.id.tdpkit_doneRecordButton);
        if(btn != null && btn.getId() == v.getId()){
            if (mRecorder != null){
                stopRecording();
            }
            closeVoiceRecordPopup();
            mActivity.getAegisGLView().ForwardVoiceRecordPopupOnOk(mFileName);
            return;
        }

         btn = (Button)mActivity.findViewById(R.id.tdpkit_cancelRecordButton);
        if(btn != null && btn.getId() == v.getId()){
            if (mRecorder != null){
                stopRecording();
            }
            closeVoiceRecordPopup();
            mActivity.getAegisGLView().ForwardVoiceRecordPopupOnCancel();
            return;
        }

    }

    public void openVoiceRecordPopup(){
        if(recorderLayout != null){
            ViewGroup parent = (ViewGroup) recorderLayout.getParent();
            if(parent != null){
                parent.removeView(recorderLayout);
            }
            mActivity.getRelativeLayout().addView(recorderLayout);

            Button btn = (Button)mActivity.findViewById(R.id.tdpkit_recordbutton);
            if(btn != null){
                btn.setOnClickListener(this);
                // done and cancel stop a recording, so each popup starts idle
                btn.setText("Start recording");
            }
            mStartRecording = true;
            btn = (Button)mActivity.findViewById(R.id.tdpkit_doneRecordButton);
            if(btn != null){
                btn.setOnClickListener(this);
            }
            btn = (Button)mActivity.findViewById(R.id.tdpkit_cancelRecordButton);
            if(btn != null){
                btn.setOnClickListener(this);
            }
            // Record into the app's Document directory under a random name
            mFileName = mActivity.getFilesDir().toString() + "/Document/";
            mFileName += UUID.randomUUID().toString();
            mFileName += "";
            AegisLog.d(TAG, mFileName);

        }
    }

    public void closeVoiceRecordPopup(){
        if(recorderLayout != null){
            Button btn = (Button)mActivity.findViewById(R.id.tdpkit_recordbutton);
            if(btn != null){
                btn.setOnClickListener(null);
            }
            btn = (Button)mActivity.findViewById(R.id.tdpkit_doneRecordButton);
            if(btn != null){
                btn.setOnClickListener(null);
            }
            btn = (Button)mActivity.findViewById(R.id.tdpkit_cancelRecordButton);
            if(btn != null){
                btn.setOnClickListener(null);
            }
            mActivity.getRelativeLayout().removeView(recorderLayout);
        }
    }
}
