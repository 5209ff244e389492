package io.almetec.android.home3d;

/**
 * Declares the app's permission names for code compiled outside the Android build.
 */
public final class Manifest { 
	/**
	 * Mirrors the generated permission class so references compile.
	 */
	public static final class permission {
		public static final String C2D_MESSAGE = "io.almetec.android.home3d.permission.C2D_MESSAGE";
	}
}
