/*
 * Adapter that shows a list of drawable names as images, one image per row. Each name is looked up
 * as a drawable resource in the app's package when its row is bound. Rows are inflated once and
 * then reused through a view holder.
 */
package theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import zentavan.controlcenterios.screenrecorderios.R;

import java.util.ArrayList;

public class ThemeAdapter extends ArrayAdapter {

    Context context;

    ArrayList<String> items;


    private static class ViewHolder {
        ImageView image;
    }
    public ThemeAdapter(Context context, int resource, ArrayList objects) {
        super(context, resource, objects);
        this.items = objects;
        this.context=context;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ThemeAdapter.ViewHolder holder = null;
        // Inflation and the view lookup happen only for new rows; a recycled row gets its holder
        // back from the tag.
        if (convertView == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(context);
            convertView = vi.inflate(R.layout.theme_item_layout, null, false);
            holder = new ThemeAdapter.ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.theme_item_layout_img);
            convertView.setTag(holder);
        } else {
            holder = (ThemeAdapter.ViewHolder) convertView.getTag();
        }

        String drawableName = items.get(position);
        // getIdentifier returns 0 for an unknown name. In that case the image is not set, and a
        // recycled row keeps its previous picture.
        int resID = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        if (resID > 0) {
            holder.image.setImageResource(resID);
        }
        return convertView;
    }
}
