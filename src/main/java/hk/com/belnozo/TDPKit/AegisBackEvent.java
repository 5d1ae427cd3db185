package hk.com.belnozo.TDPKit;

class AegisBackEvent extends AegisAbstractEvent{
    public String eventName;
}
