package com.branerix.m3.inforcontrols;

public final class R {

	public static final class drawable {

		public static final int ic_close = 2130837548;

		public static final int ic_launcher = 2130837549;

	}

	public static final class id {

		public static final int uilistview_footer_loading_container = 2131558704;

		public static final int uilistview_footer_loading_icon = 2131558705;

		public static final int uilistview_footer_loadmore_container = 2131558706;

		public static final int uilistview_footer_loadmore_button = 2131558707;

		public static final int uilistview_header_search_container = 2131558710;

		public static final int uilistview_header_search_clear = 2131558711;

		public static final int uilistview_header_search_box = 2131558712;

	}

	public static final class layout {

		public static final int layout_footer_listview_loading = 2130903101;

		public static final int layout_footer_listview_loadmore = 2130903102;

		public static final int layout_header_listview_search = 2130903104;

	}

	public static final class string {

		public static final int app_name = 2131230727;

		public static final int uilist_loadmore = 2131230728;

	}

	public static final class style {

		public static final int AppBaseTheme = 2131296256;

		public static final int AppTheme = 2131296257;

	}
}
