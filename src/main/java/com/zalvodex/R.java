package com.zalvodex;

public final class R {
	private R() {}

	public static final class attr {
        public static final int animationDuration = 2130968630;
        public static final int button_font = 2130968733;
        public static final int checkbox_font = 2130968765;
        public static final int closeOnTapEnabled = 2130968819;
        public static final int collapsedHeight = 2130968822;
        public static final int content = 2130968903;
        public static final int edittext_font = 2130969003;
        public static final int handle = 2130969121;
        public static final int offsetWidth = 2130969461;
        public static final int openOnTapEnabled = 2130969469;
        public static final int shadowDrawable = 2130969558;
        public static final int shadowWidth = 2130969559;
        public static final int stickTo = 2130969630;
        public static final int textview_font = 2130969759;

        private attr() {}
	}

	public static final class style{
		public static final int AppTheme = 2131951632;
		public static final int AppBaseTheme = 2131951631;

		private style() {}
	}

    public static final class id {
        public static final int middle = 2131296816;
        public static final int top = 2131297195;
        public static final int bottom = 2131296454;
        public static final int left = 2131296758;
        public static final int right = 2131296994;
        public static final int auto = 2131296437;

        private id() {}
    }
    public static final class string {
        public static final int app_name = 2131886112;

        private string() {}
    }
    
    public static final class drawable {
        public static final int ic_launcher = 2131230937;

        private drawable() {}
    }
    
    public static final class styleable {
        public static final int[] CustomCheckbox = new int[]{2130968765};
        public static final int[] CustomFontButton = new int[]{2130968733};
        public static final int[] CustomFontEditText = new int[]{2130969003};
        public static final int[] CustomFontTextView = new int[]{2130969759};
        public static final int[] ExpandablePanel = new int[]{2130968630, 2130968822, 2130968903, 2130969121};
        public static final int[] SlidingLayer = new int[]{2130968819, 2130969461, 2130969469, 2130969558, 2130969559, 2130969630};

        public static final int CustomCheckbox_checkbox_font = 0;
        public static final int CustomFontButton_button_font = 0;
        public static final int CustomFontEditText_edittext_font = 0;
        public static final int CustomFontTextView_textview_font = 0;
        public static final int ExpandablePanel_animationDuration = 0;
        public static final int ExpandablePanel_collapsedHeight = 1;
        public static final int ExpandablePanel_content = 2;
        public static final int ExpandablePanel_handle = 3;
        public static final int SlidingLayer_closeOnTapEnabled = 0;
        public static final int SlidingLayer_offsetWidth = 1;
        public static final int SlidingLayer_openOnTapEnabled = 2;
        public static final int SlidingLayer_shadowDrawable = 3;
        public static final int SlidingLayer_shadowWidth = 4;
        public static final int SlidingLayer_stickTo = 5;

        private styleable() {}
    	}
    
}
