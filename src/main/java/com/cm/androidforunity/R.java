package com.cm.androidforunity;

public final class R {
    private R() {}

    public static final class layout {
        public static final int act_webview = 0x7f09001c;

        private layout() {}
    }

    public static final class id {
        public static final int webview = 0x7f070093;

        private id() {}
    }
}
