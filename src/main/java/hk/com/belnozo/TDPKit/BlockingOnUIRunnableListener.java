package hk.com.belnozo.TDPKit;

/**
 * Always called on the UI thread by BlockingOnUIRunnable.
 */
public interface BlockingOnUIRunnableListener {
    void onRunOnUIThread();
}
