package it.sephiroth.android.demo;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f020118;
        public static final int vale_delicia=0x7f02019b;
    }
    public static final class id {
        public static final int imageView1=0x7f060129;
    }
    public static final class layout {
        public static final int main=0x7f030098;
    }
    public static final class string {
        public static final int app_name=0x7f09001b;
        public static final int hello=0x7f09001a;
    }
}
