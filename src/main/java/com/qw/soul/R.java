package com.qw.soul;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int permission_calender = 2131624066;
        public static final int permission_call = 2131624067;
        public static final int permission_camera = 2131624068;
        public static final int permission_contact = 2131624069;
        public static final int permission_jump_failed = 2131624070;
        public static final int permission_location = 2131624071;
        public static final int permission_microphone = 2131624072;
        public static final int permission_phone_status = 2131624073;
        public static final int permission_sensor = 2131624074;
        public static final int permission_sms = 2131624075;
        public static final int permission_storage = 2131624076;
        public static final int permission_undefined = 2131624077;
    }
}
