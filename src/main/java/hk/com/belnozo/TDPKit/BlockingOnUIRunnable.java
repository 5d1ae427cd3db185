package hk.com.belnozo.TDPKit;

import android.app.Activity;
import android.os.Looper;

/**
 * Runs the listener on the UI thread and waits until it has run; runs it at once when already
 * on the UI thread, so the caller never waits on itself.
 */
public class BlockingOnUIRunnable {
    private final Activity mActivity;
    private final BlockingOnUIRunnableListener mListener;
    /**
     * Guarded by this object's monitor and set only by the UI-thread runnable.
     */
    private boolean mDone = false;

    public BlockingOnUIRunnable(Activity activity, BlockingOnUIRunnableListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void startOnUiAndWait() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mListener.onRunOnUIThread();
            return;
        }
        // The lock is held while posting. The runnable cannot set mDone until wait() releases the
        // lock, so its notify cannot be missed.
        synchronized (this) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mListener.onRunOnUIThread();
                    } finally {
                        synchronized (BlockingOnUIRunnable.this) {
                            mDone = true;
                            BlockingOnUIRunnable.this.notifyAll();
                        }
                    }
                }
            });
            // Loops so that a spurious wakeup does not end the wait.
            while (!mDone) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
