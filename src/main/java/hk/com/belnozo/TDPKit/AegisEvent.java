package hk.com.belnozo.TDPKit;

class AegisEvent {
    public int type;  // 0: unknown, 1: gesture, 2: browser, 3: music player, 4: video player, 5: keyboard, 6: audio recorder ...
    public int gestureType;
    public float touchPtY;
    public float touchPtX;
    public int touchId;
    public int touchStatus;
    public long timestamp;

    public AegisEvent() {
        type = AegisConstants.EventType_Unknown;
        gestureType = 0;
        touchPtY = 0;
        touchPtX = 0;
        touchStatus = 1;
        touchId = 0;
        timestamp = 0;
    }
}
