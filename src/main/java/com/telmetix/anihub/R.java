package com.telmetix.anihub;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int anihub_logo = 2131230799;
        public static int ic_launcher_foreground = 2131230930;

        private drawable() {
        }
    }

    public static final class color {
        public static int ic_launcher_background = 2131099740;

        private color() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class xml {
        public static int config = 2131820544;
        public static int data_extraction_rules = 2131820545;
        public static int file_paths = 2131820546;

        private xml() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131689477;
        public static int AppTheme_Cast = 2131689478;
        public static int AppTheme_NoActionBar = 2131689479;
        public static int AppTheme_NoActionBarLaunch = 2131689480;

        private style() {
        }
    }

    public static final class string {
        public static int app_name = 2131623964;
        public static int cast_choose_tv = 2131623974;
        public static int cast_connecting = 2131623977;
        public static int cast_network_hint = 2131623997;
        public static int cast_return_here = 2131624004;
        public static int title_activity_main = 2131624086;

        private string() {
        }
    }
}
