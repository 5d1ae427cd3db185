/*
 * Event carrying a name and an orientation string, extending AegisAbstractEvent.
 */
package hk.com.belnozo.TDPKit;

class AegisOrientationChangeEvent extends AegisAbstractEvent {
    public String eventName;
    public String orientation;
}
