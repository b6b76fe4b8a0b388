package info.androidhive.customlistviewvolley.adater;

/**
 * Told by {@link OrderListAdapter} when the user deletes a row.
 */
public interface DataChangedCallBack {
    void dataChanged();

    void remove(int position);
}
