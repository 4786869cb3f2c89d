package com.welnotix;

public final class R {
    public static final class attr {
        public static final int alphaFactor = 2130772178;
        public static final int hover = 2130772179;
        public static final int rippleColor = 2130772177;
    }
    public static final class drawable {
        public static final int ic_launcher = 2130837616;
    }
    public static final class string {
        public static final int app_name = 2131361812;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131427646;
        public static final int AppTheme = 2131427647;
    }
    
    public static final class styleable {
        public static final int[] RippleView = {2130772177, 2130772178, 2130772179};
        public static final int RippleView_alphaFactor = 1;
        public static final int RippleView_hover = 2;
        public static final int RippleView_rippleColor = 0;
    }
}
