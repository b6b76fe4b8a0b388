/*
 * Hosts the delivery-side screens: the drawer fragment reports a position, which is mapped to a
 * DELIVERY_BOY_SIDE_MENU value and shown as a DeliveryPlaceholderFragment in the container. Each
 * section reports itself back through onSectionAttached, which stores the title that
 * onCreateOptionsMenu puts on the bar while the drawer is closed.
 */
package com.valradex.delivery;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.valradex.Constants;
import com.valradex.NavigationDrawerFragment;
import com.valradex.R;

/**
 * The delivery side's single activity: the drawer and the screen of the selected entry.
 */
public class DeliveryBoyActivity extends AppCompatActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * The last screen title, shown on the action bar.
     */
    private CharSequence mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Used as the bar title until a section attaches.
        mTitle = getTitle();

        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again each time the drawer fragment invalidates the menu; with the drawer closed it
        // styles the bar and shows the section title, with it open the bar is left to the default.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#263238")));
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(mTitle);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // The position indexes DELIVERY_BOY_SIDE_MENU_DISPLAY, and that value's name picks the
        // same-named DELIVERY_BOY_SIDE_MENU value, so both enums must share names or valueOf
        // throws IllegalArgumentException.
        Constants.DELIVERY_BOY_SIDE_MENU menuOption = Constants.DELIVERY_BOY_SIDE_MENU.valueOf(
                Constants.DELIVERY_BOY_SIDE_MENU_DISPLAY.values()[position].toString());
        // Replace drops the previous section's fragment; the new one is tagged with the menu
        // option's name.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, DeliveryPlaceholderFragment.newInstance(menuOption), menuOption.name())
                .commit();
    }

    /**
     * Sets the screen title for the attached section
     */
    public void onSectionAttached(Constants.DELIVERY_BOY_SIDE_MENU menuOption) {
        // The new title shows once the menu is next redrawn, which the drawer's selectItem
        // requests.
        mTitle = getString(Constants.DELIVERY_BOY_MENU_DISPLAY_STRING_MAP.get(menuOption));
    }
}
