/*
 * Shows a promotional message over a background image in a dialog with a close button.
 * showPromoMsgDialog puts the background resource, a grayscale flag and the text into the
 * arguments bundle and shows the fragment. onCreateView reads these values back under the same key
 * strings, so the keys in both places must stay in step. The background view's height is set from
 * its width once layout has run, and getTheme supplies the dialog style.
 */
package net.cyrinia.belezuca.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.ui.widget.DesaturationDrawable;

public class PromoMsgDialogFragment extends DialogFragment {
	
	public static PromoMsgDialogFragment showPromoMsgDialog(FragmentManager fm, int bkgResId, boolean grayscale, String msg){
		Bundle args = new Bundle();
		args.putInt("bkgDrawableResId", bkgResId);
		args.putBoolean("grayscaleBkg", grayscale);
		args.putString("msg", msg);
		PromoMsgDialogFragment frag = new PromoMsgDialogFragment();
		frag.setArguments(args);
		frag.show(fm, "promoMsgDialogFragment");
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = this.getArguments();
		
		View v = View.inflate(getActivity(), R.layout.fragment_promomsg, null);
		View bkg = v.findViewById(R.id.bkg);
		adjustHeightToAspectRatio(bkg);
		int bkgResId = args.getInt("bkgDrawableResId");
		boolean grayscale = args.getBoolean("grayscaleBkg");
		// When the grayscale flag is set, the resource is drawn through DesaturationDrawable;
		// otherwise it is used as is.
		if(grayscale)
			bkg.setBackgroundDrawable(new DesaturationDrawable(getResources(), bkgResId));
		else
			bkg.setBackgroundResource(bkgResId);
		
		TextView tv = (TextView) v.findViewById(R.id.msg);
		tv.setText(args.getString("msg"));
		
		v.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		return v;
	}
	
	@Override
	public int getTheme() {
		return R.style.promo_msg_dialogfragment;
	}
	
	private void adjustHeightToAspectRatio(final View view){
		// runs after layout so the view's width is known
		view.post(new Runnable(){
			public void run(){
				// Height is the width divided by the constant, truncated by the cast: a width of
				// 100 px gives 118.57, so 118.
				int heightToSet = (int) (view.getWidth() / 0.8433735f); 
				ViewGroup.LayoutParams params = view.getLayoutParams();
				params.height = heightToSet;
				view.requestLayout();
			}
		});
	}

}
