/*
 * Holds integer identifiers as constants in nested holder classes sorted by kind, so callers
 * reference them without any lookup.
 */
package com.mingle.resources;

/**
 * Resource IDs used by the loading view and its dialog.
 */
public final class ResourceIds {

	public static final class Layout {
		public static final int load_view = 2130968664,
				layout_dialog=2130968660;
	}

	public static final class Id {
		public static final int loadView = 2131558711;
		public static final int indication = 2131558785,
				promptTV=2131558786, shapeLoadingView = 2131558787;

	}

	public static final class Drawable {
		public static final int rect = 2131492943,
				circle = 2131492888, triangle = 2131492962,
				view_bg=2131492963,
				dialog_bg=2131492893,
				shadow=2131492950;
	}
	public static final class Styleable{
		/**
		 * Each index is a position in the LoadingView array below: loadingText at 0 selects
		 * 2130772224 and loadingTextAppearance at 1 selects 2130772225, so reordering the array
		 * breaks both.
		 */
		public static final int LoadingView_loadingTextAppearance=1,
				LoadingView_loadingText=0;
		public static final int[] LoadingView=new int[]{2130772224, 2130772225};
	}
}
