/*
 * Loads every video from the media store into two static lists shared with the fragments, with
 * those videos grouped into folders, and swaps fragments into one container as the navigation
 * drawer picks them. onCreate wires the drawer and its toggle first and then loads the lists; only
 * a fresh start also shows the folders fragment. showFragment empties the back stack before each
 * replace, so each drawer choice begins a fresh history. Public methods let callers set the action
 * bar title and tick the folders item.
 */
package com.zenlavex.mxplayerlite.Activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.zenlavex.mxplayerlite.Fragments.FoldersFragment;
import com.zenlavex.mxplayerlite.Fragments.VideosListFragment;
import com.zenlavex.mxplayerlite.Hidden.HiddenFragment;
import com.zenlavex.mxplayerlite.Lock.ChangePassword;
import com.zenlavex.mxplayerlite.Lock.Constant;
import com.zenlavex.mxplayerlite.Models.Folder;
import com.zenlavex.mxplayerlite.Models.Video;
import com.zenlavex.mxplayerlite.R;
import com.zenlavex.mxplayerlite.Utils.VideosAndFoldersUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: shows the fragments in R.id.flyt_show_frag, chosen from a navigation drawer.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * All videos and the folders that hold them. The fragments keep these very lists, so a reload
     * refills them in place.
     */
    public static List<Folder> folders = new ArrayList<>();
    /**
     * Being static, this list outlives a recreated activity, which is why onCreate then only
     * refills it and shows no fragment.
     */
    public static List<Video> videos = new ArrayList<>();

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The two strings are the accessibility descriptions the toggle announces when it opens
        // and closes the drawer through the action bar's home button.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Brings the home indicator in line with the drawer's current open or closed state.
        drawerToggle.syncState();

        // Writes the ad unit ids that AddBanFull reads to the "DATA" preferences.
        Constant.getData(this);
        // A recreated activity gets its fragments back from the fragment manager.
        loadVideosAndFoldersList(savedInstanceState != null);
    }

    /**
     * Reloads all videos and their folders into the shared lists. The first load, at the start,
     * also shows the folders.
     */
    public void loadVideosAndFoldersList(boolean reload) {
        // A new utility for each load; it only needs this activity as its context for the content
        // resolver.
        VideosAndFoldersUtility utility = new VideosAndFoldersUtility(this);
        List<Video> allVideos = utility.fetchAllVideos();
        videos.clear();
        videos.addAll(allVideos);
        // Folders are derived from the same fetched list, so their counts and sizes always match
        // the videos list exactly.
        folders.clear();
        folders.addAll(VideosAndFoldersUtility.foldersOf(allVideos));
        // Callers that only refresh the data pass true, so the fragment now on screen stays.
        if (!reload) {
            showFragment(FoldersFragment.newInstance());
        }
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void checkNavigationDrawerItem(String item) {
        // Only "folders" is recognised; any other string leaves the checked item as it was, and a
        // null item throws NullPointerException.
        if (item.equals("folders")) {
            navigationView.setCheckedItem(R.id.nav_folders);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The drawer closes for every item, including ids not handled below.
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            case R.id.nav_folders:
                showFragment(FoldersFragment.newInstance());
                return true;
            case R.id.nav_all_videos:
                showFragment(VideosListFragment.newInstance());
                return true;
            case R.id.nav_hidden:
                showFragment(HiddenFragment.newInstance(null, null));
                // Only this branch sets the title here.
                setActionBarTitle(getString(R.string.hidden));
                return true;
            case R.id.nav_change_password:
                startActivity(new Intent(this, ChangePassword.class));
                // Returning false keeps the drawer's previous item checked while the password
                // screen opens on top.
                return false;
        }
        return false;
    }

    /**
     * Shows fragment in place of whatever the drawer or a folder showed before.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so Back after a drawer
        // choice leaves the activity instead of returning to an older screen; the immediate pop
        // finishes before the replace below.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // commit throws IllegalStateException if it runs after the activity has saved its state.
        fragmentManager.beginTransaction().replace(R.id.flyt_show_frag, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes home button taps to open or close the drawer; every other item falls
        // through to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer closed does it pop fragments or
        // finish the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
