/*
 * Keeps the drawer's list of screens and the selected position, and reports each selection to the
 * host activity through NavigationDrawerCallbacks. onAttach stores the host as the callback, and
 * the host then calls setUp with its DrawerLayout so the fragment can close the drawer and drive
 * the action bar toggle. onCreate restores the saved position and reports it at once, so the host
 * shows that screen. onCreateView builds the list, whose entries depend on whether the host is
 * DeliveryBoyActivity. Drawer open and close events invalidate the host's options menu so the host
 * can redraw its bar.
 */
package com.valradex;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valradex.delivery.DeliveryBoyActivity;

/**
 * The side menu: a list of the host's screens. Tapping an entry closes the drawer and tells the host,
 * which implements {@link NavigationDrawerCallbacks}.
 */
public class NavigationDrawerFragment extends Fragment {
    /**
     * Bundle key under which onSaveInstanceState stores the position and onCreate reads it back.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    private int mCurrentSelectedPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the saved position replaces the default 0, so the same screen comes
        // back.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
        setHasOptionsMenu(true);
        // onAttach has already stored the callback, so the host is told to show this screen now;
        // any view field still null here is skipped by selectItem.
        selectItem(mCurrentSelectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        // A DeliveryBoyActivity host gets the delivery entries; any other host gets the customer
        // entries.
        String[] entries = getActivity() instanceof DeliveryBoyActivity
                ? Constants.getDeliveryBoySideMenuList(getActivity())
                : Constants.getCustomerSideMenuList(getActivity());
        mDrawerListView.setAdapter(new NavigationMenuArrayAdapter(getActivity(),
                R.layout.navigation_drawer_row, R.id.text, entries));
        // Marks the position chosen in onCreate, since selectItem could not reach the list then.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        return mDrawerListView;
    }

    public boolean isDrawerOpen() {
        // False until setUp has supplied the drawer layout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Joins this fragment to the host's drawer layout.
     *
     * @param fragmentId   the id of this fragment in the host's layout
     * @param drawerLayout the host's drawer layout
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // Assumes an AppCompatActivity host with a support action bar; the home button then opens
        // and closes the drawer through onOptionsItemSelected.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // the host's menu and title follow the drawer's state
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Lets the host's onCreateOptionsMenu run again and see the new isDrawerOpen
                // value.
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Brings the toggle's indicator into line with whether the drawer is open now.
        mDrawerToggle.syncState();
    }

    /**
     * Records and checks the position, closes the drawer, then has the host swap its screen and
     * redraw its menu; each view step is skipped while its field is null, and the host is told
     * only while attached.
     */
    private void selectItem(int position) {
        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement NavigationDrawerCallbacks, or this cast throws
        // ClassCastException.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so a later selectItem no longer reaches the detached activity.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the fragment is recreated.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home button first; mDrawerToggle exists only after setUp.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Implemented by the activity that hosts the drawer.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an entry of the drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }
}
