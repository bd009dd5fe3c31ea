package com.Tq.TexasClientAndroid;


public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f030000;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class string {
        public static final int action_settings=0x7f040002;
        public static final int app_name=0x7f040000;
        public static final int btn_cancel=0x7f04000b;
        public static final int btn_ok=0x7f04000a;
        public static final int dlg_exit_message=0x7f040006;
        public static final int dlg_exit_title=0x7f040005;
        public static final int dlg_not_network=0x7f040009;
        public static final int facebook_app_id=0x7f040001;
        public static final int googleplayInitFail=0x7f040008;
        public static final int googleplayKey=0x7f040007;
        public static final int hello_world=0x7f040003;
        public static final int notify_context=0x7f04000c;
        public static final int resouce_extract=0x7f040004;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
    }
}
