/*
 * Displays one intro page whose layout id comes from the fragment arguments, then restyles
 * keywords in the standard text1 and text2 views. Each keyword regex is matched
 * case-insensitively, and every hit is made white and bold.
 */
package net.cyrinia.belezuca.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IntroFragment extends Fragment {

    /**
     * Entries are regular expressions, so special characters are escaped with backslashes to match
     * literally.
     */
    private static final String[] searchPatterns = {"Lumora", "ofertas", "lumoras", "\\(BL\\$\\)",
        "BL\\$", "recompensas", "descontos", "benefícios", "ao entrar nas lojas", "ao comprar", "preços exclusivos", "Surpresinha"};
    
    /**
     * Storing the id in the arguments bundle under "resId" keeps it across fragment recreation,
     * which the platform performs through the no-argument constructor.
     */
    public static IntroFragment newInstance(int layoutId) {
        IntroFragment fragment = new IntroFragment();
        Bundle args = new Bundle();
        args.putInt("resId", layoutId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getArguments().getInt("resId");
        View view = inflater.inflate(layoutId, null);
        
        View text1 = view.findViewById(android.R.id.text1);
        View text2 = view.findViewById(android.R.id.text2);
        // Either text view may be absent from a given layout, so each is styled only if found.
        if(text1 != null) {
            highlightKeywords((TextView) text1);
        }
        if(text2 != null) {
            highlightKeywords((TextView) text2);
        }
        
        return view;
    }

    /**
     * Every pattern is matched against the unchanged original text while the spans go onto a copy,
     * so the offsets stay valid, and overlapping hits from different patterns simply stack their
     * spans. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at a match boundary unstyled.
     */
    private void highlightKeywords(TextView textView) {
    	SpannableStringBuilder highlightedText = new SpannableStringBuilder(textView.getText());
        
        for(String pattern : searchPatterns) {
	        // a few rich text manipulations
	        Pattern searchPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
	        Matcher matcher = searchPattern.matcher(textView.getText());
	
	        while(matcher.find()) {
	            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.WHITE);
	            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
	            int start = matcher.start(), end = matcher.end();
	            
	            highlightedText.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	            highlightedText.setSpan(styleSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        }
        }
        
        textView.setText(highlightedText);
    }
}
