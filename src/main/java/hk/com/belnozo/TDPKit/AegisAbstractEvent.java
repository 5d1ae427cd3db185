package hk.com.belnozo.TDPKit;

class AegisAbstractEvent{
    int type;  // 0: unknown, 1: gesture, 2: browser, ...
}
