/*
 * Binds ImageText items to rows that hold an image and a text view. Each row is inflated once and
 * then reused through a ViewHolder stored in the view's tag.
 */
package net.cyrinia.belezuca.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.ImageText;

public class ImageStringListAdapter extends EnhancedArrayAdapter<ImageText> {

    private LayoutInflater inflater;

    public ImageStringListAdapter(Activity activity, ImageText[] items) {
        super(activity, items);
        inflater = activity.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // child views are cached in the tag; recycled rows read them back instead of searching
        // again.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.image_menu_item_layout, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        ImageText data = getItem(position);
        
        Bitmap image = data.getBitmap();
        // Items without a bitmap hide the image view with GONE instead of showing an empty image.
        if(image == null) {
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setImageBitmap(image);
            holder.image.setVisibility(View.VISIBLE);
        }
        holder.text.setText(data.getText());
        
        return convertView;
    }

    static class ViewHolder {
        public ImageView image;
        public TextView text;
    }
}
