package com.evtenex.android.common.libs.validator;

public final class R {
    public static final class style {
        public static final int Validator_Light = 2131427361;
    }
    public static final class string {
        public static final int validator_alnum = 2131231149;
        public static final int validator_confirm = 2131231150;
        public static final int validator_date = 2131231151;
        public static final int validator_email = 2131231152;
        public static final int validator_empty = 2131231153;
        public static final int validator_hex = 2131231154;
        public static final int validator_ip = 2131231155;
        public static final int validator_num = 2131231156;
        public static final int validator_phone = 2131231157;
		public static final int validator_range = 2131231158;
		public static final int validator_regexp = 2131231159;
		public static final int validator_url = 2131231160;
    }
}
