/*
 * A plain EditText subclass with only the two-argument inflation constructor, so it can be
 * declared in layout XML and nothing else is added.
 */
package com.valmefen.jobexpress.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The text field of the login form. */
public class CustomDeleteEditText extends EditText {
	public CustomDeleteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
