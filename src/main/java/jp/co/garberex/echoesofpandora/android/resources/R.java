package jp.co.garberex.echoesofpandora.android.resources;

public final class R {
    private R() {}

    public static final class string {
        public static final int app_name  = 0x7f0b0036;
        public static final int hello     = 0x7f0b0055;

        private string() {}
    }

    public static final class drawable {
        public static final int icon       = 0x7f060070;
        public static final int small_icon = 0x7f06007e;

        private drawable() {}
    }
}
