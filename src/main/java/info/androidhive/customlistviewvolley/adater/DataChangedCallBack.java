package info.androidhive.customlistviewvolley.adater;

/**
 * Told by {@link OrderListAdapter} when its items change.
 */
public interface DataChangedCallBack {
    void dataChanged();

    void remove(int position);
}
