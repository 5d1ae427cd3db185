package hk.com.belnozo.TDPKit;

/**
 * Carries a player event by name together with that player's handle.
 */
class AegisVideoPlayerEvent extends AegisAbstractEvent{
    public String eventName;
    public long handle;
}
