/* Stand-in for the animation helper library's ViewPropertyHelper: sets a view's transform
 * properties through the framework's own View setters. */
package com.anim.view;

import android.view.View;

public final class ViewPropertyHelper {

	private ViewPropertyHelper() {
	}

	public static void setTranslationX(View view, float translationX) {
		view.setTranslationX(translationX);
	}

	public static void setTranslationY(View view, float translationY) {
		view.setTranslationY(translationY);
	}

	public static void setRotationY(View view, float rotationY) {
		view.setRotationY(rotationY);
	}
}
