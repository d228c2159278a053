package com.android.turnsilent;

public final class R {

    public static final class attr {
    }

    public static final class color {
        public static final int colorAccent = 2131099650;
        public static final int colorPrimary = 2131099648;
        public static final int colorPrimaryDark = 2131099649;
    }

    public static final class dimen {
        public static final int action_bar_switch_padding = 2131165186;
        public static final int activity_horizontal_margin = 2131165184;
        public static final int activity_vertical_margin = 2131165185;
    }

    public static final class drawable {
        public static final int ic_settings_turn_silent = 2130837504;
    }

    public static final class id {
        public static final int actionbar_switch = 2131296256;
    }

    public static final class layout {
        public static final int actionbar_view = 2130968576;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130903040;
    }

    public static final class string {
        public static final int agold_alarmsilent = 2131230725;
        public static final int agold_alarmsilent_summary = 2131230726;
        public static final int agold_callsilent = 2131230723;
        public static final int agold_callsilent_summary = 2131230724;
        public static final int agold_mediasilent = 2131230729;
        public static final int agold_mediasilent_summary = 2131230730;
        public static final int agold_musicsilent = 2131230727;
        public static final int agold_musicsilent_summary = 2131230728;
        public static final int agold_turn_slient = 2131230722;
        public static final int app_name = 2131230720;
        public static final int summary_empty = 2131230721;
    }

    public static final class xml {
        public static final int turn_silent_settings = 2131034112;
    }
}
