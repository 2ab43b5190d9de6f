package fr.drarino.android.Taquin;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int rukia=0x7f020001;
        public static final int rukia2=0x7f020002;
    }
    public static final class id {
        public static final int Button01=0x7f05000c;
        public static final int ImageView01=0x7f050002;
        public static final int RadioButton3x3=0x7f050004;
        public static final int RadioButton4x4=0x7f050005;
        public static final int RadioButton6x6=0x7f050006;
        public static final int RadioButtonEasy=0x7f050009;
        public static final int RadioButtonHard=0x7f05000b;
        public static final int RadioButtonNormal=0x7f05000a;
        public static final int RadioGroupLevel=0x7f050008;
        public static final int RadioGroupRowsCols=0x7f050003;
        public static final int TextView02=0x7f050007;
        public static final int gallery=0x7f050001;
        public static final int gridview=0x7f050000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int mainbrowser=0x7f030001;
        public static final int mainhelp=0x7f030002;
        public static final int mainmenu=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int hello=0x7f040001;
    }
}
