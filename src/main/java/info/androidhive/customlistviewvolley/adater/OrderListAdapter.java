/*
 * Binds a list of OrderItem to rows showing a numbered badge, name, quantity and place. Deletion
 * goes through DataChangedCallBack: the adapter asks the callback to remove the row, then
 * notifyDataSetChanged redraws and tells the callback that the data changed. The adapter reads the
 * caller's list directly, so rows reflect whatever that list holds at redraw.
 */
package info.androidhive.customlistviewvolley.adater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valradex.OrderItem;
import com.valradex.R;
import com.valradex.ui.CharacterDrawable;

import java.util.List;

/**
 * Rows of an order's items, numbered; when deletable, each row has a delete button.
 */
public class OrderListAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list, held without copying; a null list shows no rows.
     */
    private List<OrderItem> orderItems;
    private boolean deletable;
    private DataChangedCallBack dataChangedCallBack;
    private LayoutInflater inflater;

    public OrderListAdapter(Context context, List<OrderItem> orderItems, boolean deletable,
                            DataChangedCallBack dataChangedCallBack) {
        this.context = context;
        this.orderItems = orderItems;
        this.deletable = deletable;
        this.dataChangedCallBack = dataChangedCallBack;
    }

    @Override
    public int getCount() {
        return orderItems == null ? 0 : orderItems.size();
    }

    @Override
    public OrderItem getItem(int location) {
        // Throws for a position outside the list.
        return orderItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Redraws the rows and tells the callback, if any, that the items changed. */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (dataChangedCallBack != null)
            dataChangedCallBack.dataChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Fetched on the first bind and reused after that.
        if (inflater == null)
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is rebound below instead of being inflated anew.
        if (view == null)
            view = inflater.inflate(R.layout.each_order_list_row, viewGroup, false);

        OrderItem item = orderItems.get(position);
        // Rows are numbered from 1: position 0 shows "1", position 4 shows "5".
        String number = position + 1 + "";
        ((ImageView) view.findViewById(R.id.thumbnail)).setImageDrawable(new CharacterDrawable(number, 0xFF805781));
        // Item rows have no order id, so that field of the row layout is hidden.
        view.findViewById(R.id.order_id).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.order_desc)).setText(item.getName());
        ((TextView) view.findViewById(R.id.order_quantity)).setText(item.getQuantity());
        ((TextView) view.findViewById(R.id.order_place)).setText(item.getPlace());

        View deleteButton = view.findViewById(R.id.order_delete_button);
        deleteButton.setVisibility(deletable ? View.VISIBLE : View.GONE);
        // A listener is set on every bind, even while the button is hidden, so a recycled row's
        // button always targets its current position.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback does the removal; notifyDataSetChanged then redraws and calls
                // dataChanged.
                dataChangedCallBack.remove(position);
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
