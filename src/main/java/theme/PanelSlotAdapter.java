package theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AppIconLoader;
import app.data.ActionCatalog;
import app.model.AppInfo;

import zentavan.controlcenterios.screenrecorderios.EasyTouchApplication;
import zentavan.controlcenterios.screenrecorderios.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Rows of the panel's slots: icon, title, an edit button and a drag handle. The list is the
 * caller's own and is changed in place.
 */
public class PanelSlotAdapter extends RecyclerView.Adapter<PanelSlotAdapter.ViewHolder> {

    /**
     * Callbacks for row events. The position arguments are read at the moment of the event.
     */
    public interface ActionAdapterListener {
        void onItemClick(View v, AppInfo data);

        void onDragHandleTouch(View view, int position, RecyclerView.ViewHolder viewHolder);

        void onEditItem(View view, int position);

        void onItemLongClick(View v, AppInfo data);
    }

    private final Context context;
    private final ArrayList<AppInfo> items;
    private ActionAdapterListener listener;

    public PanelSlotAdapter(Context context, ArrayList<AppInfo> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(ActionAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.panel_setting_item_layout, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final AppInfo item = items.get(position);
        holder.title.setText(item.getTitle());
        // Apps load their icon in the background; an empty slot shows the add icon.
        if (item.getActionId() == 1052) {
            new AppIconLoader(holder.icon).execute(item.getIconUrl());
        } else {
            holder.icon.setImageResource(ActionCatalog.getIcon(item.getActionId()));
        }
        // Click and long click pass the item bound here, which moves with its row. Edit and drag
        // instead read getAdapterPosition() when they fire, because a drag changes the row's
        // position without a rebind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, item);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(v, item);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEditItem(v, holder.getAdapterPosition());
                }
            }
        });
        holder.drag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The drag starts on the first touch of the handle, without a long press.
                // Returning false leaves the rest of the gesture to other handlers.
                if (listener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    listener.onDragHandleTouch(v, holder.getAdapterPosition(), holder);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Rebinds one row after its entry in the shared list has changed.
     */
    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    /**
     * Drags move a row one place at a time, so swapping neighbours keeps the order.
     */
    public void moveItem(int from, int to) {
        // Both indices must be inside the list, or Collections.swap throws. The swap comes before
        // the notify, so the rows bind in the new order.
        Collections.swap(items, from, to);
        notifyItemMoved(from, to);
    }

    /**
     * Saves the slots in their shown order as the panel's list, empty slots included.
     */
    public void persistItems() {
        ((EasyTouchApplication) context.getApplicationContext()).saveList("list_main", items);
    }

    /**
     * Holds the row's views, looked up once per row rather than on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final View edit;
        final View drag;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.custom_button_layout_img);
            title = itemView.findViewById(R.id.custom_button_layout_text);
            edit = itemView.findViewById(R.id.btn_edit);
            // This row layout has the edit and drag buttons, so the lookups are not null here.
            drag = itemView.findViewById(R.id.btn_drag);
        }
    }
}
