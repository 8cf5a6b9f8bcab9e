/*
 * Applies a font file from the app's assets, named by the customFont layout attribute, to this
 * text view. The attribute is read once, in the constructor.
 */
package com.belritro.sonypicturesstore.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belritro.ultra720.R;

public class CustomTextView extends TextView {
	public CustomTextView(Context context, AttributeSet attrs){
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomTextView, 0, 0);
		String customFont;
		try {
			 // The customFont attribute is read as a font path in the assets.
			 customFont = a.getString(R.styleable.CustomTextView_customFont);
		 } 
		 finally {
			 a.recycle();
		 }
		 // Skipped in the layout editor and when the attribute is absent, which leaves the default
		 // typeface.
		 if(!this.isInEditMode() && customFont != null){
			 Typeface typeFace = Typeface.createFromAsset(context.getAssets(), customFont);
			 this.setTypeface(typeFace);
		 }
	}
}
