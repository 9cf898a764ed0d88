package com.galdador.feedbacklib;

public final class R {
    public static final class anim {
        public static final int lefttoright=0x7f040006;
        public static final int trans_left_in=0x7f040008;
        public static final int trans_left_out=0x7f040009;
        public static final int trans_right_in=0x7f04000a;
        public static final int trans_right_out=0x7f04000b;
    }
    public static final class color {
        public static final int emmagreen=0x7f06000e;
        public static final int green_tint=0x7f06000d;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090000;
        public static final int activity_vertical_margin=0x7f090001;
    }
    public static final class drawable {
        public static final int bg_darkshadow=0x7f020066;
        public static final int bg_shadow_white=0x7f020069;
        public static final int bg_shadowcolor=0x7f02006e;
        public static final int button_gray_action=0x7f020070;
        public static final int button_gray_focused=0x7f020071;
        public static final int button_light_action=0x7f020072;
        public static final int button_light_focused=0x7f020073;
        public static final int button_pressed=0x7f020074;
        public static final int drop_shadow=0x7f020085;
        public static final int ic_launcher=0x7f0200ae;
        public static final int ic_leftnav=0x7f0200af;
        public static final int ic_leftnav_white=0x7f0200b0;
        public static final int ic_ltsave=0x7f0200b3;
        public static final int ic_rightnav=0x7f0200cd;
        public static final int ic_rightnav_white=0x7f0200ce;
        public static final int ic_save=0x7f0200cf;
        public static final int ic_sign=0x7f0200d5;
        public static final int ic_undo=0x7f0200de;
        public static final int listitem_bg=0x7f0200eb;
        public static final int smiley1=0x7f020108;
        public static final int smiley2=0x7f020109;
        public static final int smiley3=0x7f02010a;
        public static final int smiley4=0x7f02010b;
        public static final int smiley5=0x7f02010c;
        public static final int textborder=0x7f020118;
    }
    public static final class id {
        public static final int action_settings=0x7f0c014a;
        public static final int answerslist=0x7f0c012f;
        public static final int btnnext=0x7f0c013d;
        public static final int btnprev=0x7f0c013b;
        public static final int btnprevious=0x7f0c013f;
        public static final int btnsavefeedback=0x7f0c0141;
        public static final int btnsavefeedbacklayout=0x7f0c013c;
        public static final int btnsign=0x7f0c0140;
        public static final int btnsignlayout=0x7f0c013a;
        public static final int controlslayout=0x7f0c013e;
        public static final int customfontslay1=0x7f0c0131;
        public static final int customfontslay2=0x7f0c0132;
        public static final int cutomfontlay1=0x7f0c012c;
        public static final int fbremarks=0x7f0c012d;
        public static final int feedbackanswer=0x7f0c0134;
        public static final int feedbackcount=0x7f0c0130;
        public static final int feedbacklay=0x7f0c0136;
        public static final int feedbacklistlay=0x7f0c012b;
        public static final int feedbackquestion=0x7f0c012e;
        public static final int feedbacksmiley=0x7f0c0133;
        public static final int fontlay1=0x7f0c0137;
        public static final int myviewflipper=0x7f0c0138;
        public static final int navigationlayout=0x7f0c0139;
        public static final int questionanswerid=0x7f0c0135;
    }
    public static final class layout {
        public static final int activity_main=0x7f030020;
        public static final int feedback_confirm=0x7f030037;
        public static final int feedback_list=0x7f030038;
        public static final int feedback_listitem=0x7f030039;
        public static final int feedback_viewlist=0x7f03003a;
    }
    public static final class menu {
        public static final int main=0x7f0e0001;
    }
    public static final class string {
        public static final int action_settings=0x7f070035;
        public static final int app_name=0x7f070000;
        public static final int default_font_name=0x7f070037;
        public static final int hello_world=0x7f070036;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}
