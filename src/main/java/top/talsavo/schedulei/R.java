package top.talsavo.schedulei;

public final class R {

    public static final class attr {
        public static final int colorAccent = 2130771968;
        public static final int colorPrimary = 2130771969;
        public static final int colorPrimaryDark = 2130771970;
        public static final int metaButtonBarButtonStyle = 2130771972;
        public static final int metaButtonBarStyle = 2130771971;
    }

    public static final class color {
        public static final int black_overlay = 2131165184;
        public static final int colorAccent = 2131165185;
        public static final int colorPrimary = 2131165186;
        public static final int colorPrimaryDark = 2131165187;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099649;
        public static final int activity_vertical_margin = 2131099650;
        public static final int widget_margin = 2131099648;
    }

    public static final class drawable {
        public static final int bg_btn = 2130837504;
        public static final int bg_r5 = 2130837505;
        public static final int demo = 2130837506;
        public static final int ic_clear_black_24dp = 2130837507;
        public static final int ic_done_black_24dp = 2130837508;
        public static final int ic_favorite_border_red_200_36dp = 2130837509;
        public static final int ic_manage_24dp = 2130837510;
        public static final int white = 2130837511;
    }

    public static final class id {
        public static final int about = 2131427349;
        public static final int add = 2131427345;
        public static final int btn = 2131427335;
        public static final int cb = 2131427344;
        public static final int content = 2131427329;
        public static final int delete_file = 2131427347;
        public static final int delete_widget = 2131427348;
        public static final int gv = 2131427330;
        public static final int iv = 2131427331;
        public static final int rb_circle = 2131427339;
        public static final int rb_corner = 2131427338;
        public static final int rb_self = 2131427337;
        public static final int rg = 2131427336;
        public static final int sb_alpha = 2131427341;
        public static final int sb_r = 2131427343;
        public static final int tv = 2131427328;
        public static final int tv_alpha = 2131427340;
        public static final int tv_id = 2131427332;
        public static final int tv_r = 2131427342;
        public static final int update = 2131427346;
        public static final int widget_iv = 2131427334;
        public static final int widget_view = 2131427333;
    }

    public static final class layout {
        public static final int activity_main = 2130968576;
        public static final int activity_manage = 2130968577;
        public static final int dialog_about = 2130968578;
        public static final int item_widget = 2130968579;
        public static final int schedule_widget = 2130968580;
        public static final int schedule_widget_configure = 2130968581;
    }

    public static final class menu {
        public static final int main = 2131361792;
        public static final int manage = 2131361793;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130903040;
    }

    public static final class string {
        public static final int app_name = 2131230720;
        public static final int hello_blank_fragment = 2131230721;
    }

    public static final class style {
        public static final int AppTheme = 2131296256;
        public static final int FullscreenActionBarStyle = 2131296257;
        public static final int FullscreenTheme = 2131296258;
    }

    public static final class styleable {
        public static final int[] ButtonBarContainerTheme = {2130771971, 2130771972};
        public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 1;
        public static final int ButtonBarContainerTheme_metaButtonBarStyle = 0;
    }

    public static final class xml {
        public static final int schedule_widget_info = 2131034112;
    }
}
