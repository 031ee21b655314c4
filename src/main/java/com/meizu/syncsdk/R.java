package com.meizu.syncsdk;

public final class R {
    public static final class string {
        public static final int app_name = 2131820591;
        public static final int context_is_null = 2131820901;
        public static final int error_is_throwed = 2131820920;
        public static final int future_result_is_null = 2131820927;
        public static final int get_cancel = 2131821232;
        public static final int get_token_failed = 2131821233;
        public static final int intent_handle = 2131821274;
        public static final int scope_null_token = 2131821669;
        public static final int sync_timeout = 2131821736;
        public static final int uid_not_match = 2131821771;
        public static final int unkown_error = 2131821772;
        public static final int unsupport_operation = 2131821773;
    }
}
