package com.WelvoVik.HoloEverywhere;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The base text view of this package's widgets: a plain TextView styled by the theme's text view
 * style.
 */
public class TextViewHolo extends TextView {

	public TextViewHolo(Context context) {
		super(context);
	}

	public TextViewHolo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewHolo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
