package com.weltador.slg01.tools;

public final class R {
    public static final class anim {
        public static final int seawarlibs_loading_anim = 2130968576;
    }
    public static final class drawable {
        public static final int publicloading=2130837555;
    }
    public static final class id {
        public static final int dialog_view = 2131361842;
        public static final int img = 2131361843;
        public static final int tipTextView = 2131361844;
    }
    public static final class layout {
        public static final int img_layout = 2130903044;
        public static final int seawarlibs_loading_layout = 2130903059;
    }
    public static final class string {
        public static final int notice_download_game = 2131230837;
        public static final int notice_exit_content = 2131230834;
        public static final int notice_exit_game = 2131230840;
        public static final int notice_exit_no = 2131230836;
        public static final int notice_exit_title = 2131230833;
        public static final int notice_exit_yes = 2131230835;
        public static final int notice_goto_now = 2131230839;
        public static final int notice_old_game = 2131230838;
        public static final int notice_open_content = 2131230842;
        public static final int notice_open_no = 2131230844;
        public static final int notice_open_title = 2131230841;
        public static final int notice_open_yes = 2131230843;
    }
    public static final class style {
        public static final int loading_dialog = 2131296281;
    }
}
