/*
 * Shows the app's folder list in a RecyclerView and turns touches on it into either opening a
 * folder or selecting folders in a contextual action bar. The list comes from MainActivity.folders
 * and is handed to the adapter, and adapter positions are used as indexes into this.folders, so
 * both must describe the same rows. A gesture detector, fed from onInterceptTouchEvent, maps long
 * presses to starting action mode and single taps to onClick. Action mode ends when its selection
 * becomes empty, when a dialog's OK button finishes it, or when the fragment pauses. Deleting
 * removes the selected rows at once and hands their paths to a background task that asks the
 * activity to reload its lists.
 */
package com.zenlavex.mxplayerlite.Fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.mxplayerlite.Activities.MainActivity;
import com.zenlavex.mxplayerlite.Adapters.FoldersAdapter;
import com.zenlavex.mxplayerlite.Lock.Constant;
import com.zenlavex.mxplayerlite.Models.Folder;
import com.zenlavex.mxplayerlite.R;
import com.zenlavex.mxplayerlite.Utils.AddBanFull;
import com.zenlavex.mxplayerlite.Utils.MyRecyclerView;
import com.zenlavex.mxplayerlite.Utils.TheUtility;
import com.zenlavex.mxplayerlite.Utils.VideosAndFoldersUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FoldersFragment extends Fragment implements
        RecyclerView.OnItemTouchListener,
        View.OnClickListener,
        ActionMode.Callback {

    /**
     * Non-null only while the contextual action bar is showing; this decides whether a tap toggles
     * selection or opens the folder.
     */
    private ActionMode actionMode;
    private Context context;
    private FoldersAdapter foldersAdapter;
    private GestureDetectorCompat gestureDetector;
    private LinearLayoutManager linearLayoutManager;
    private MyRecyclerView rvFolders;
    private View view;
LinearLayout linearLayout;
    /**
     * Replaced in onCreateView by the activity's shared list; every position from the adapter or
     * RecyclerView is looked up here.
     */
    private List<Folder> folders = new ArrayList<>();

    /**
     * Deletes folder paths off the UI thread, then asks the hosting activity to rebuild its video
     * and folder lists.
     */
    public class AsyncDeleteFolders extends AsyncTask<List<String>, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The fragment may be detached by the time the task ends, so getActivity() can be null
            // and the reload is then skipped.
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null) {
                mainActivity.loadVideosAndFoldersList(true);
            }
        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(List<String>... params) {
            // Only the first list passed to execute is used; further arguments are ignored.
            new VideosAndFoldersUtility(getActivity()).deleteFolders(params[0]);
            return null;
        }
    }

    private class RecyclerViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        final FoldersFragment foldersFragment;


        private RecyclerViewOnGestureListener(FoldersFragment foldersFragment) {
            this.foldersFragment = foldersFragment;
        }

        public void onLongPress(MotionEvent e) {


            // Returns null when the press lands outside every row, which the check below rejects.
            View view = this.foldersFragment.rvFolders.findChildViewUnder(e.getX(), e.getY());
            // Ignores long presses while a mode is already active, so a second long press does not
            // start another bar.
            if (this.foldersFragment.actionMode == null && view != null) {

                // Passing the fragment as the callback makes onCreateActionMode inflate the menu;
                // actionMode must be assigned before myToggleSelection, which sets its title.
                this.foldersFragment.actionMode = FoldersFragment.this.getActivity().startActionMode(this.foldersFragment);
                FoldersFragment.this.myToggleSelection(this.foldersFragment.rvFolders.getChildAdapterPosition(view));
                super.onLongPress(e);
            }
        }

        public boolean onSingleTapConfirmed(MotionEvent e) {


            // The view is null for taps between rows; onClick checks for that.
            this.foldersFragment.onClick(this.foldersFragment.rvFolders.findChildViewUnder(e.getX(), e.getY()));
            return super.onSingleTapConfirmed(e);
        }
    }

    private void myToggleSelection(int idx) {
        this.foldersAdapter.toggleSelection(idx);
        // The title shows the count after the toggle, e.g. selecting a third row while two are
        // selected shows 3; actionMode must already be non-null.
        this.actionMode.setTitle(getString(R.string.selected_count, this.foldersAdapter.getSelectedItemCount()));
    }

    public static FoldersFragment newInstance() {
        return new FoldersFragment();
    }

    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        this.gestureDetector.onTouchEvent(event);
        // Returning false leaves scrolling and row handling to the RecyclerView; the detector only
        // observes the events.
        return false;
    }

    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
    }


    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }


    @SuppressLint("SetTextI18n")
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {



        // Captured when the menu item is pressed and reused later by the dialog button listeners.
        final List<Integer> selectedItemPositions = this.foldersAdapter.getSelectedItems();


        switch (item.getItemId()) {
            case R.id.menu_delete:
                View dialog_delView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_delete, null);
                TextView message_del = (TextView) dialog_delView.findViewById(R.id.message);

                TextView title = (TextView) dialog_delView.findViewById(R.id.title_text);
                title.setText(getResources().getString(R.string.delete_item));
                message_del.setText(getResources().getString(R.string.this_will_delete_folder));

                TextView cancel_del = (TextView) dialog_delView.findViewById(R.id.btn_cancel);
                TextView ok_del = (TextView) dialog_delView.findViewById(R.id.btn_ok);

                final Dialog dialog_del = new Dialog(getActivity());

                dialog_del.setContentView(dialog_delView);
                // Only the two buttons close the dialog; Cancel leaves action mode and the
                // selection unchanged.
                dialog_del.setCancelable(false);
                dialog_del.show();


                // Window size is set after show() so the dialog spans the full width and wraps its
                // height.
                dialog_del.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                ok_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        List<String> folderPaths = new ArrayList<>();
                        // Walks the positions from last to first, so that if they are ascending
                        // and removeItem shrinks the list this.folders refers to, lower indexes
                        // still to be read stay valid; with positions 1 and 3, row 3 goes before
                        // row 1.
                        for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                            int idx = selectedItemPositions.get(i);
                            folderPaths.add(FoldersFragment.this.folders.get(idx).getPath());
                            FoldersFragment.this.foldersAdapter.removeItem(idx);
                        }

                        // Rows disappear from the list before the files are deleted; the dialog
                        // closes without waiting for the task.
                        new AsyncDeleteFolders().execute(folderPaths);

                        dialog_del.dismiss();
                        // Finishing the mode runs onDestroyActionMode, which clears the selection
                        // and resets actionMode.
                        mode.finish();
                    }
                });

                cancel_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog_del.dismiss();

                    }
                });
                // Delete reports the click as handled; the details branch breaks and falls through
                // to return false.
                return true;
            case R.id.menu_details:

                // Exactly one selection shows per-folder fields; any other count shows the
                // combined count and size.
                if (this.foldersAdapter.getSelectedItemCount() == 1) {

                    View dialogView_details = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_folder, null);


                    TextView folder_name = dialogView_details.findViewById(R.id.folder_name);
                    TextView folder_path = dialogView_details.findViewById(R.id.folder_path);
                    TextView total_video = dialogView_details.findViewById(R.id.total_videos);
                    TextView folder_size = dialogView_details.findViewById(R.id.size);

                    TextView mok = dialogView_details.findViewById(R.id.btn_ok);
                    Dialog dialog_details = new Dialog(getActivity());

                    // With a single selection this loop runs once, filling each field from that
                    // folder.
                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        int idx = selectedItemPositions.get(i);


                        folder_name.setText(this.folders.get(idx).getName());
                        folder_path.setText(this.folders.get(idx).getPath());
                        // Locale.US keeps the count in ASCII digits whatever the device locale.
                        total_video.setText(String.format(Locale.US, "%d", this.folders.get(idx).getTotalVideos()));
                        folder_size.setText(TheUtility.humanReadableByteCount(this.folders.get(idx).getTotalSize(), false));
                    }


                    dialog_details.setContentView(dialogView_details);
                    dialog_details.setCancelable(false);
                    dialog_details.show();
                    dialog_details.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_details.dismiss();
                            mode.finish();
                        }
                    });

                } else {

                    View dialogView_details = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_multiple_folder, null);


                    TextView folder_size = (TextView) dialogView_details.findViewById(R.id.video_size);
                    TextView mok = (TextView) dialogView_details.findViewById(R.id.btn_ok);


                    TextView total_selected = (TextView) dialogView_details.findViewById(R.id.total_selected);

                    total_selected.setText(""+(this.foldersAdapter.getSelectedItemCount()));

                    // Sums the folder sizes, e.g. folders of 1000 and 2500 bytes give 3500, which
                    // is then formatted for display.
                    long size = 0;
                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        int idx = selectedItemPositions.get(i);
                        size = size+this.folders.get(idx).getTotalSize();
                    }
                    folder_size.setText(TheUtility.humanReadableByteCount(size, false));
                    final Dialog dialog_details = new Dialog(getActivity());

                    dialog_details.setContentView(dialogView_details);
                    dialog_details.setCancelable(false);
                    dialog_details.show();


                    dialog_details.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


                    mok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog_details.dismiss();
                            mode.finish();

                        }
                    });

                }


                break;
        }
        return false;
    }

    /**
     * In action mode a tap toggles the row; otherwise it opens the folder's video list in place of
     * this fragment.
     */
    public void onClick(View view) {
        // Rejects null views from taps between rows and any view that is not a folder row.
        if (view != null && view.getId() == R.id.folder_item) {
            int idx = this.rvFolders.getChildAdapterPosition(view);
            if (this.actionMode != null) {
                myToggleSelection(idx);



                int count = this.foldersAdapter.getSelectedItemCount();
                // Deselecting the last row ends the mode instead of leaving an empty action bar.
                if (count == 0) {
                    this.actionMode.finish();
                    return;
                }
                return;
            }
            Bundle bundle = new Bundle();
            // The folder path and name travel to VideosListFragment as arguments under these two
            // keys.
            bundle.putString("folder_path", this.folders.get(idx).getPath());
            bundle.putString("folder_name", this.folders.get(idx).getName());
            VideosListFragment videosListFragment = new VideosListFragment();
            videosListFragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction;
            try {
                fragmentTransaction = getFragmentManager().beginTransaction().setCustomAnimations(0, 0).replace(R.id.flyt_show_frag, videosListFragment, "open_folder");

                // A back stack entry is added only when the stack is empty, so Back returns to the
                // previous screen once rather than through each opened folder.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    fragmentTransaction.commitAllowingStateLoss();
                } else {
                    fragmentTransaction.addToBackStack(null).commitAllowingStateLoss();
                }
            } catch (IllegalStateException e) {
                // If the transaction throws IllegalStateException, the trace is printed and no
                // navigation happens.
                e.printStackTrace();
            }
            Log.d("llll", ">>>>" + this.folders.get(idx).getPath());
        }
    }

    @Override
    public void onPause() {

        // Ends contextual mode on pause, which also clears the selection through
        // onDestroyActionMode.
        if (this.actionMode != null) {
            this.actionMode.finish();
        }
        super.onPause();
    }

    @Override
    public void onResume() {


        // Casting assumes the host is MainActivity; any other activity throws ClassCastException
        // here.
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.folders));
        ((MainActivity) getActivity()).checkNavigationDrawerItem("folders");
    }

    @Override
    public void onDestroy() {



        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_cab_folders, menu);

        return true;
    }

    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed after creation.
        return false;
    }

    public void onDestroyActionMode(ActionMode mode) {
        // Resetting to null lets the next long press start a new mode.
        this.actionMode = null;
        this.foldersAdapter.clearSelections();
    }


    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = getActivity();
        this.view = inflater.inflate(R.layout.fragment_folders, container, false);
        // The fragment and its adapter work on the list held by MainActivity.folders.
        this.folders = MainActivity.folders;
        // Creates the two directories named in Constant when missing; the result of mkdirs is not
        // checked.
        File f=new File(Constant.hideVideo);
        if (!f.exists()){
            f.mkdirs();
        }
        File f2=new File(Constant.hideMy);
        if (!f2.exists()){
            f2.mkdirs();
        }
        Log.d("lll", ">>>" + Constant.hideVideo);
        this.foldersAdapter = new FoldersAdapter(this.context, this.folders);
        this.rvFolders =  this.view.findViewById(R.id.rv_folders);
        this.linearLayoutManager = new LinearLayoutManager(this.context);
        this.linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.rvFolders.setLayoutManager(this.linearLayoutManager);
        this.rvFolders.setHasFixedSize(true);
        this.rvFolders.setAdapter(this.foldersAdapter);
        // The fragment receives every row touch and forwards it to the gesture detector created
        // next, before any touch can arrive.
        this.rvFolders.addOnItemTouchListener(this);
        this.gestureDetector = new GestureDetectorCompat(this.context, new RecyclerViewOnGestureListener(this));
        linearLayout = ( LinearLayout) view.findViewById(R.id.f_add);
        // Loads a banner ad into the f_add container of this layout.
        AddBanFull.LoadBannerAd(linearLayout, this.context);
        return this.view;
    }
}
