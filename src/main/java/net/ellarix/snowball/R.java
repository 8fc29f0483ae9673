package net.ellarix.snowball;

public final class R
{
    public static final class attr
    {
    }

    public static final class drawable
    {
        public static final int icon = 0x7f020000;
    }

    public static final class string
    {
        public static final int app_name = 0x7f030000;
        public static final int crash_toast_text = 0x7f030001;
        public static final int update_url = 0x7f030002;
    }
}
