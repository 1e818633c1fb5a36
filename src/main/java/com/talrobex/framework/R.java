package com.talrobex.framework;

public final class R {
	public static final class string {
		/**
		 * copy_text
		 */
		public final static int copy_text = 2131492929;
		/**
		 * day_format
		 */
		public final static int day_format = 2131492931;
		/**
		 * app_name
		 */
		public final static int app_name = 2131492902;
		/**
		 * hour_format
		 */
		public final static int hour_format = 2131492964;
		/**
		 * minute_format
		 */
		public final static int minute_format = 2131492975;
		/**
		 * seconds_format
		 */
		public final static int seconds_format = 2131492996;
		/**
		 * full_time_format
		 */
		public final static int full_time_format = 2131492958;

	}

	public static final class style {
		/**
		 * AppBaseTheme
		 */
		public final static int AppBaseTheme = 2131558405;

		/**
		 * AppTheme
		 */
		public final static int AppTheme = 2131558406;


	}

	public static final class attr {
		/**
		 * fillColor
		 */
		public final static int fillColor = 2130837622;

		/**
		 * radius
		 */
		public final static int radius = 2130837691;

	}

	public static final class styleable {
		/**
		 * fillColor
		 */
		public final static int CircularImageView_fillColor = 0;
		/**
		 * radius
		 */
		public final static int CircularImageView_radius = 1;

		public static final int CircularImageView[] = { R.attr.fillColor, R.attr.radius };
	}

}
