package com.huawei.digital.tvpay;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 2130837618;
    }

    public static final class raw {
        public static final int odin_plugin_ability_1x0x3 = 2131099648;
        public static final int odin_plugin_tv_1x0x0 = 2131099649;
    }

    public static final class string {
        public static final int app_name = 2131165247;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296267;
        public static final int AppTheme = 2131296421;
    }
}
