package hk.com.belnozo.TDPKit;

class AegisBrowserEvent extends AegisAbstractEvent{
    public String eventName;
    public long handle;
}
