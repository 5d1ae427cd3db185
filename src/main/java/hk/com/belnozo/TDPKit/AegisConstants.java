package hk.com.belnozo.TDPKit;

public class AegisConstants {
    static public final int EventType_Unknown = 0;
    static public final int EventType_Gesture = 1;
    static public final int EventType_Browser = 2;
    static public final int EventType_MusicPlayer = 3;
    static public final int EventType_VideoPlayer = 4;
    static public final int EventType_Keyboard = 5;
    static public final int EventType_AudioRecorder = 6;
    static public final int EventType_ExternalImage = 7;
    static public final int EventType_Accelerometer = 8;
    static public final int EventType_PhotoPicker = 9;
    static public final int EventType_Contact = 10;
    static public final int EventType_BarCodeScanner = 11;
    static public final int EventType_OrientationChange = 12;
    static public final int EventType_WeChat = 13;
    static public final int EventType_Back = 14;
}
