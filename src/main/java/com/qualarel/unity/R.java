package com.qualarel.unity;

public final class R
{
	private R()
	{
		// Hidden
	}

	public static final class layout
	{
		public static final int native_share_custom_dialog_holder = 2131427420;
		public static final int native_share_grid_element = 2131427421;
		public static final int native_share_grid_view = 2131427422;

		private layout()
		{
			// Hidden
		}
	}

	public static final class id
	{
		public static final int native_share_app_icon = 2131296603;
		public static final int native_share_app_name = 2131296604;
		public static final int native_share_grid_view_holder = 2131296605;

		private id()
		{
			// Hidden
		}
	}

	public static final class style
	{
		public static final int Theme_NativeShareTransparent = 2131755320;

		private style()
		{
			// Hidden
		}
	}
}
