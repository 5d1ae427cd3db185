/*
 * Plays short sound effects through an Android SoundPool on behalf of native code, which is
 * identified by nativePtr. Each request arrives in execAction as a string map and runs on the UI
 * thread while the caller blocks. Its "action" value routes it to load, unload, play, stop or
 * destroy. Callers name sounds with their own string ids: mSoundEffectMap maps each to a SoundPool
 * sample id, and mPlayingSoundMap maps it to the stream id of its latest play. The pool and volume
 * are set up by the first load, so unload, play and stop return false before that.
 */
package hk.com.belnozo.TDPKit.SoundEffect;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import hk.com.belnozo.TDPKit.AegisLog;
import hk.com.belnozo.TDPKit.BlockingOnUIRunnable;
import hk.com.belnozo.TDPKit.BlockingOnUIRunnableListener;
import hk.com.belnozo.TDPKit.TDPResidentActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CSoundEffectPlayback {
    private static final String TAG = "TDPKit_CSoundEffectPlayback";

    /**
     * Native handle, only passed back to onPlayFinished.
     */
    private long nativePtr;

    private TDPResidentActivity mActivity;

    /**
     * Maps a caller's sound id to its SoundPool sample id, holding one sample per id.
     */
    private Map<String, Integer> mSoundEffectMap;
    /**
     * Maps a caller's sound id to the stream id of its most recent started play. The entry stays
     * after the sound ends on its own until stop, unload or another play replaces it.
     */
    private Map<String, Integer> mPlayingSoundMap;

    private SoundPool soundPool;
    private AudioManager audioManager;

    private boolean bInited;
    /**
     * Fixed at the first load: volume is the music stream level divided by its maximum. For
     * example, 6 of 15 gives 0.4, which is used for both channels of every play.
     */
    float actVolume, maxVolume, volume;

    public CSoundEffectPlayback(final long pointerToCPP, final TDPResidentActivity activity)
    {
        AegisLog.d(TAG, "CSoundEffectPlayback created : " + "nativePtr ::" + pointerToCPP + "::" + "activity::" + activity);

        nativePtr = pointerToCPP;

        mActivity = activity;

        mSoundEffectMap = new HashMap<String, Integer>();
        mPlayingSoundMap = new HashMap<String, Integer>();

        bInited = false;
    }

    /**
     * Carries the result out of the UI-thread runnable. It is reset to false before each run so
     * that a previous call's success is not reported.
     */
    private boolean bExecResult;
    /**
     * Always returns a map whose "result" is "success" or "error". With no activity it is "error"
     * and nothing runs. Otherwise it blocks until the action finishes on the UI thread.
     */
    public Map<String, String> execAction(final Map<String, String> params) {
        AegisLog.d(TAG, "CSoundEffectPlayback::execAction");

        Map<String, String> resultParams = new HashMap<String, String>();
        resultParams.put("result", "error");

        if(mActivity != null)
        {
            bExecResult = false;
            if(mActivity != null)
            {
                BlockingOnUIRunnable actionRunnable = new BlockingOnUIRunnable(mActivity, new BlockingOnUIRunnableListener() {
                    public void onRunOnUIThread() {
                        bExecResult = execActionInternal(params);
                    }
                });
                actionRunnable.startOnUiAndWait();
            }

            if(bExecResult)
            {
                resultParams.put("result", "success");
            }
        }

        return resultParams;
    }

    /**
     * Logs every parameter first. A missing, empty or unrecognised "action" yields false.
     */
    private boolean execActionInternal(final Map<String, String> params) {
        boolean result = false;

        dump(params);

        String action = null;
        if(params.containsKey("action"))
        {
            action = params.get("action");
        }

        if(action != null && action.isEmpty() == false) {
            if(action.equals("load")) {
                result = load(params);
            } else if(action.equals("unload")) {
                result = unload(params);
            } else if(action.equals("play")) {
                result = play(params);
            } else if(action.equals("stop")) {
                result = stop(params);
            } else if(action.equals("destroy")) {
                result = destroy(params);
            }
        }

        return result;
    }

    private boolean load(final Map<String, String> params) {
        AegisLog.d(TAG, "CSoundEffectPlayback load");

        // First load only: reads the music stream volume, makes the activity's volume keys control
        // that stream, and creates a pool of up to 10 simultaneous streams. The listener only
        // logs, and loading finishes asynchronously after load returns.
        if(bInited == false)
        {
            audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
            actVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volume = actVolume / maxVolume;
            mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    AegisLog.d(TAG, "onLoadComplete::sampleId::" + sampleId + "::status::" + status);
                }
            });

            bInited = true;
        }

        if(soundPool == null)
        {
            return false;
        }

        String strSoundId = null;
        String strSoundPath = null;

        if(params.containsKey("soundId"))
        {
            strSoundId = params.get("soundId");
        }

        if(params.containsKey("soundPath"))
        {
            strSoundPath = params.get("soundPath");
        }

        // Both soundId and soundPath must be present and non-empty.
        if(strSoundId == null || strSoundPath == null)
        {
            return false;
        }

        if(strSoundId.isEmpty() == true || strSoundPath.isEmpty() == true)
        {
            return false;
        }

        // SoundPool.load returns 0 on failure. A duplicate soundId replaces the mapping and
        // unloads the earlier sample.
        int soundID = soundPool.load(strSoundPath, 1);
        AegisLog.d(TAG, "CSoundEffectPlayback load soundId : (" + strSoundId + ") (" + strSoundPath + ")(" + soundID + ")");
        if(soundID == 0)
        {
            return false;
        }

        Integer oldSoundID = mSoundEffectMap.put(strSoundId, soundID);
        if(oldSoundID != null)
        {
            soundPool.unload(oldSoundID);
        }

        return true;
    }

    /**
     * Stops the id's current stream before unloading its sample, then drops both mappings. Returns
     * false for an unknown id or before the first load.
     */
    private boolean unload(final Map<String, String> params) {
        if(bInited == false)
        {
            return false;
        }

        if(soundPool == null)
        {
            return false;
        }

        AegisLog.d(TAG, "CSoundEffectPlayback unload");

        String strSoundId = null;
        if(params.containsKey("soundId"))
        {
            strSoundId = params.get("soundId");
        }

        if(strSoundId == null || strSoundId.isEmpty() == true)
        {
            return false;
        }

        Integer soundId = mSoundEffectMap.get(strSoundId);
        if(soundId != null)
        {
            AegisLog.d(TAG, "found unload : " + soundId);

            Integer streamId = mPlayingSoundMap.get(strSoundId);
            if(streamId != null)
            {
                soundPool.stop(streamId);

                mPlayingSoundMap.remove(strSoundId);
            }

            soundPool.unload(soundId);

            mSoundEffectMap.remove(strSoundId);

            return true;
        }
        else
        {
            return false;
        }
    }

    private boolean play(final Map<String, String> params) {
        if(bInited == false)
        {
            return false;
        }

        if(soundPool == null)
        {
            return false;
        }

        AegisLog.d(TAG, "CSoundEffectPlayback play");

        String strSoundId = null;
        if(params.containsKey("soundId"))
        {
            strSoundId = params.get("soundId");
        }

        if(strSoundId == null || strSoundId.isEmpty() == true)
        {
            return false;
        }

        Integer soundId = mSoundEffectMap.get(strSoundId);
        if(soundId != null)
        {
            AegisLog.d(TAG, "found play : " + soundId);

            // Playing an id again stops its earlier stream first, so each id tracks at most one
            // stream.
            Integer streamId = mPlayingSoundMap.get(strSoundId);
            if(streamId != null)
            {
                soundPool.stop(streamId);

                mPlayingSoundMap.remove(strSoundId);
            }

            // Plays at priority 1 with no loop and normal rate. When SoundPool cannot start a
            // stream it returns 0, and nothing is recorded, yet the method still returns true
            // because the id is known.
            int sid = soundPool.play(soundId, volume, volume, 1, 0, 1f);
            if(sid != 0)
            {
                // mapping stream id
                mPlayingSoundMap.put(strSoundId, sid);
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns true for any known id, whether or not a stream was playing.
     */
    private boolean stop(final Map<String, String> params) {
        if(bInited == false)
        {
            return false;
        }

        if(soundPool == null)
        {
            return false;
        }

        AegisLog.d(TAG, "CSoundEffectPlayback stop");

        String strSoundId = null;
        if(params.containsKey("soundId"))
        {
            strSoundId = params.get("soundId");
        }

        if(strSoundId == null || strSoundId.isEmpty() == true)
        {
            return false;
        }

        Integer soundId = mSoundEffectMap.get(strSoundId);
        if(soundId != null)
        {
            AegisLog.d(TAG, "found stop : " + soundId);

            Integer streamId = mPlayingSoundMap.get(strSoundId);
            if(streamId != null)
            {
                AegisLog.d(TAG, "found stop streamId: " + streamId);

                soundPool.stop(streamId);

                mPlayingSoundMap.remove(strSoundId);
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Stops every tracked stream and unloads every sample. Both maps, the pool and bInited stay as
     * they are, and the result is true even if no load ever ran.
     */
    private boolean destroy(final Map<String, String> params) {
        AegisLog.d(TAG, "CSoundEffectPlayback::destroy");

        if(soundPool != null)
        {
            Iterator iter = mPlayingSoundMap.entrySet().iterator();
            while(iter.hasNext())
            {
                Map.Entry<String, Integer> mapEntry = (Map.Entry<String, Integer>) iter.next();
                Integer streamId = mapEntry.getValue();
                if(streamId != null)
                {
                    soundPool.stop(streamId);
                }
            }

            iter = mSoundEffectMap.entrySet().iterator();
            while(iter.hasNext())
            {
                Map.Entry<String, Integer> mapEntry = (Map.Entry<String, Integer>) iter.next();
                Integer soundId = mapEntry.getValue();
                if(soundId != null)
                {
                    soundPool.unload(soundId);
                }
            }
        }

        return true;
    }


    /**
     * Queues the native onPlayFinished on the GL view's event queue with nativePtr and the id, and
     * returns true once queued. Returns false for a null or empty id, or when there is no activity
     * or GL view.
     */
    private boolean fireOnPlayFinished(final String soundId)
    {
        AegisLog.d(TAG, "fireOnPlayFinished:: called : " + soundId);

        if(soundId != null)
        {
            if(soundId.isEmpty() == false)
            {
                if (mActivity != null) {
                    if (mActivity.getAegisGLView() != null) {
                        mActivity.getAegisGLView().queueEvent(new Runnable() {

                            @Override
                            public void run() {
                                onPlayFinished(nativePtr, soundId);
                            }
                        });

                        return true;
                    }
                }
            }
        }

        return false;
    }

    private void dump(final Map<String, String> params)
    {
        Iterator iter = params.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
            String key = entry.getKey();
            String value = entry.getValue();
            AegisLog.d(TAG, "---> key-value : " + key + "==>" + value);
        }
    }

    /**
     * Implemented in native code. fireOnPlayFinished calls it on the GL view's event thread.
     */
    private native void onPlayFinished(long nativePtr, String soundId);
}
