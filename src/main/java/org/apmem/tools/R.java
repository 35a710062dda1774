package org.apmem.tools;

public final class R {
    public static final class attr {
        public static final int debugDraw=0x7f0100be;
        public static final int horizontalSpacing=0x7f0100bb;
        public static final int layout_horizontalSpacing=0x7f0100c0;
        public static final int layout_newLine=0x7f0100bf;
        public static final int layout_verticalSpacing=0x7f0100c1;
        public static final int orientation=0x7f0100bd;
        public static final int verticalSpacing=0x7f0100bc;
    }
    public static final class id {
        public static final int horizontal=0x7f060037;
        public static final int vertical=0x7f060038;
    }
    public static final class styleable {
        public static final int[] FlowLayout={
            0x7f0100bb, 0x7f0100bc, 0x7f0100bd, 0x7f0100be
        };
        public static final int FlowLayout_debugDraw=3;
        public static final int FlowLayout_horizontalSpacing=0;
        public static final int FlowLayout_orientation=2;
        public static final int FlowLayout_verticalSpacing=1;
        public static final int[] FlowLayout_LayoutParams={
            0x7f0100bf, 0x7f0100c0, 0x7f0100c1
        };
        public static final int FlowLayout_LayoutParams_layout_horizontalSpacing=1;
        public static final int FlowLayout_LayoutParams_layout_newLine=0;
        public static final int FlowLayout_LayoutParams_layout_verticalSpacing=2;
    }
}
