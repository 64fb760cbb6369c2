/*
 * A text view that always sets a typeface loaded from the app's assets. The asset path comes from
 * the first EnhancedTextView styleable attribute or, when that is missing or empty, from the
 * item_title_font string resource.
 */
package net.cyrinia.belezuca.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.WelvoVik.HoloEverywhere.TextViewHolo;

import net.cyrinia.belezuca.R;

public class EnhancedTextView extends TextViewHolo {

    @SuppressWarnings("UnusedDeclaration")
    public EnhancedTextView(Context context) {
        this(context, null);
    }

    public EnhancedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EnhancedTextView);
        String textTypeface = array.getString(0);

        if(TextUtils.isEmpty(textTypeface))
            textTypeface = getResources().getString(R.string.item_title_font);

        setTypeface(Typeface.createFromAsset(context.getAssets(), textTypeface));
        // The TypedArray is recycled only after its string has been read, since a recycled array
        // must not be read again.
        array.recycle();
    }
}
