package com.bytedance.ad.sdk.ad_mediation_sdk;

public final class R {

    private R() {
    }

    public static final class string {
        public static final int app_name = 2131820577;
        public static final int format_adapter_name;
        public static final int format_error_msg;
        public static final int format_no_ad_error_msg;
        public static final int format_setting_error_msg;
        public static final int format_show_success_msg;
        public static final int format_success_msg;
        public static final int tt_label_cancel = 2131820838;
        public static final int tt_label_ok = 2131820839;
        public static final int tt_permission_denied = 2131820847;
        public static final int tt_request_permission_descript_external_storage;
        public static final int tt_request_permission_descript_location;
        public static final int tt_request_permission_descript_read_phone_state;


        private string() {
        }

        static {
            format_adapter_name = 2131820661;
            format_error_msg = 2131820662;
            format_no_ad_error_msg = 2131820663;
            format_setting_error_msg = 2131820664;
            format_show_success_msg = 2131820665;
            format_success_msg = 2131820666;


            tt_request_permission_descript_external_storage = 2131820849;
            tt_request_permission_descript_location = 2131820850;
            tt_request_permission_descript_read_phone_state = 2131820851;

        }
    }


    public static final class color {
        public static final int tt_mediation_transparent;

        private color() {
        }

        static {
            tt_mediation_transparent = 2131099979;
        }
    }

    public static final class id {

        public static final int tt_gdt_developer_view_logo_tag_key = 2131297623;

        public static final int tt_admob_developer_view_root_tag_key;
        public static final int tt_admob_developer_view_tag_key;
        public static final int tt_gdt_developer_view_root_tag_key;
        public static final int tt_gdt_developer_view_tag_key;
        public static final int tt_mtg_ad_choice;


        private id() {
        }

        static {
            tt_admob_developer_view_root_tag_key = 2131297555;
            tt_admob_developer_view_tag_key = 2131297556;
            tt_gdt_developer_view_root_tag_key = 2131297624;
            tt_gdt_developer_view_tag_key = 2131297625;
            tt_mtg_ad_choice = 2131297642;
        }
    }


}
