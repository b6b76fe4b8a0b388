package com.valradex;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.valradex.fragments.AddressListFragment;
import com.valradex.fragments.ContactUsFragment;
import com.valradex.fragments.FAQFragment;
import com.valradex.fragments.OffersFragment;
import com.valradex.fragments.OrderHistoryFragment;
import com.valradex.fragments.OrderStatusFragment;
import com.valradex.fragments.PlaceOrderFragment;
import com.valradex.fragments.PricingFragment;
import com.valradex.fragments.UnknownFragment;
import com.valradex.fragments.UserProfileFragment;

/**
 * We’re going to use this single Activity to hold all of our Fragments. The beauty of this method is that no matter how many fragments we have, or how complex each fragment becomes, we will still only have one activity. A single Activity will have our navigation drawer on the start of the screen and the content frame on the other side. The content frame will hold our various fragments. As we switch between navigation drawer items, we will switch in the appropriate fragment.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;

    /*
    * Additional toolbar for controlling action bar icon
    * */
    private Toolbar toolbar;

    /*
    * fragment manager
    * */
    private FragmentManager fragmentManager;

    private Constants.CUSTOMER_SIDE_MENU mCurrentScreen;

    /*****************************************************************************
     *                          Default Activity methods
     ****************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        String launch_fragment = getIntent().getStringExtra("launch_fragment");
        if(launch_fragment != null){
            try {
                Constants.CUSTOMER_SIDE_MENU_DISPLAY fragment = Constants.CUSTOMER_SIDE_MENU_DISPLAY.valueOf(launch_fragment.trim());
                onNavigationDrawerItemSelected(fragment.ordinal());
            } catch(IllegalArgumentException e){

            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result;
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.main, menu);
            restoreActionBar();
            result = true;
        } else {
            result = super.onCreateOptionsMenu(menu);
        }

        return result;
    }

    /*****************************************************************************
     *                          Listener handlers
     ****************************************************************************/

    /**
     * Replaces the content with the fragment of the selected menu item.
     *
     * @param position the item position which was clicked
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        fragmentManager = getSupportFragmentManager();

        // update the main content by replacing fragments
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment fragment = null;
        String tagString = "UNKNOWN";
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.setCustomAnimations(
                android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out);

        mCurrentScreen = Constants.CUSTOMER_SIDE_MENU.valueOf(Constants.CUSTOMER_SIDE_MENU_DISPLAY.values()[position].toString());
        if (mCurrentScreen != null) {
            tagString = mCurrentScreen.name();
            switch (mCurrentScreen) {
                case PLACE_ORDER:
                    fragment = new PlaceOrderFragment();
                    break;
                case ADDRESS_LIST:
                    fragment = new AddressListFragment();
                    break;
                case TRACK_ORDER:
                    fragment = new OrderStatusFragment();
                    break;
                case ORDER_HISTORY:
                    fragment = new OrderHistoryFragment();
                    break;
                case USER_PROFILE:
                    fragment = new UserProfileFragment();
                    break;
                case CONTACT_US:
                    fragment = new ContactUsFragment();
                    break;
                case FAQ:
                    fragment = new FAQFragment();
                    break;
                case OFFERS:
                    fragment = new OffersFragment();
                    break;
                case PRICING:
                    fragment = new PricingFragment();
                    break;
            }
        }
        if (fragment != null) {
            fragmentTransaction.replace(R.id.container, fragment, tagString).commit();
        } else {
            fragmentTransaction.replace(R.id.container, new UnknownFragment(), tagString).commit();
        }
    }

    /**
     * Sets the screen title for the attached section
     */
    public void onSectionAttached(Constants.CUSTOMER_SIDE_MENU menuOption) {
        mTitle = getString(Constants.CUSTOMER_MENU_HEADER_DISPLAY_STRING_MAP.get(menuOption));
    }

    /**
     * Restore the actionbar
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#263238")));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);

        actionBar.setDisplayShowHomeEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.sync_data) {
            Intent intent = new Intent(Constants.ACTION_SYNC_DATA, null, getApplicationContext(), NetworkService.class);
            startService(intent);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void setActionBarIcon(int iconRes) {
        toolbar.setNavigationIcon(iconRes);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // don't exit, just close the drawer if it's open
            if (mNavigationDrawerFragment.isDrawerOpen()) {
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawers();
            } else {

                if (mCurrentScreen != Constants.CUSTOMER_SIDE_MENU.PLACE_ORDER) {
                    // go back to the PLACE_ORDER screen
                    onNavigationDrawerItemSelected(0);
                    onSectionAttached(Constants.CUSTOMER_SIDE_MENU.PLACE_ORDER);
                    supportInvalidateOptionsMenu();
                } else {
                    PlaceOrderFragment poFragment = (PlaceOrderFragment) fragmentManager.findFragmentByTag(Constants.CUSTOMER_SIDE_MENU.PLACE_ORDER.name());
                    if (poFragment != null && poFragment.isVisible()) {
                        if (!poFragment.OnKeyDown()) {
                            result = super.onKeyDown(keyCode, event);
                        } else {
                            result = true;
                        }
                    } else {
                        result = super.onKeyDown(keyCode, event);
                    }
                }
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    public void setActionBarVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            getSupportActionBar().show();
        } else if (visibility == View.INVISIBLE) {
            getSupportActionBar().hide();
        }
    }
}
