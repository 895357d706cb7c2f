/*
 * Lists the video files in a hidden directory, plays one on tap, and lets a long press open a
 * selection mode in which the chosen files are either copied into another directory and removed,
 * or deleted. onCreateView fills the shared videos list through getData before handing that same
 * list object to HiddenAdapter, so adapter positions and list indices match. Touches go to a
 * gesture detector: long presses open the action mode, and single taps go through onClick, which
 * either toggles a selection or starts the player. The two AsyncTasks work on files off the main
 * thread, then remove rows highest position first so lower positions stay valid.
 */
package com.zenlavex.mxplayerlite.Hidden;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nulldreams.media.manager.PlayManager;
import com.nulldreams.media.service.PlayService;
import com.zenlavex.mxplayerlite.Activities.VideoPlayerActivity;
import com.zenlavex.mxplayerlite.Lock.Constant;
import com.zenlavex.mxplayerlite.Models.Video;
import com.zenlavex.mxplayerlite.R;
import com.zenlavex.mxplayerlite.Utils.AddBanFull;
import com.zenlavex.mxplayerlite.Utils.MyRecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HiddenFragment extends Fragment implements RecyclerView.OnItemTouchListener, View.OnClickListener {
    List<Video> arrayListPath;
    /**
     * The same list object as HiddenAdapter.videos, so removeItem also shrinks this list and the
     * indexes used by playVideo line up with adapter positions.
     */
    private List<Video> videos;
    private Context context;
    private HiddenAdapter videosAdapter;
    private MyRecyclerView rvVideos;
    View view;
    private GestureDetectorCompat gestureDetector;
    /**
     * Non-null only while selection mode is open; onDestroyActionMode sets it back to null, and
     * both onClick and the long-press handler branch on it.
     */
    private ActionMode actionMode;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    int Count;
    private String mParam1;
    private String mParam2;
    /**
     * Shared by both AsyncTasks: each onPreExecute creates and shows it, and each onPostExecute
     * dismisses it.
     */
    ProgressDialog progressDialog;
    String ss;
    LinearLayout linearLayout;
    /**
     * Drives the selection mode started by a long press; its menu offers Unhide and Delete for the
     * rows picked so far.
     */
    ActionMode.Callback callback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            mode.getMenuInflater().inflate(R.menu.poupup_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            // getSelectedItems builds a fresh list of positions in ascending order, so the list
            // stays valid after finishing the action mode clears the adapter's selection.
            final List selectedList = videosAdapter.getSelectedItems();
            if (item.getItemId() == R.id.Unhide) {

                LayoutInflater myCustomInflator = LayoutInflater.from(getActivity());
                View myCustomView = myCustomInflator.inflate(R.layout.dialog_box_delete, null);
                final TextView message = myCustomView.findViewById(R.id.message);
                ImageView unhide = myCustomView.findViewById(R.id.delete_icon);

                unhide.setImageResource(R.drawable.ic_visibility_off_black_24dp_black);

                TextView titile = myCustomView.findViewById(R.id.title_text);
                titile.setText(getResources().getString(R.string.unhide_item));
                message.setText(getResources().getString(R.string.this_will_unhide_video));
                final TextView btn_done = myCustomView.findViewById(R.id.btn_ok);
                final TextView btn_cancel = myCustomView.findViewById(R.id.btn_cancel);
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(myCustomView);
                dialog.setCancelable(false);
                dialog.show();
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Captured now because the dialog buttons run later; finishing ends the mode and,
                // through onDestroyActionMode, clears the selection highlight.
                final ActionMode actionModeToFinish = actionMode;

                btn_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The task works on the position list taken above; the dialog and the mode
                        // close at once while copying goes on in the background.
                        new AsyncUnHide(selectedList).execute();

                        dialog.dismiss();
                        actionModeToFinish.finish();
                    }
                });

                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                        actionModeToFinish.finish();

                    }
                });


            }
            else if (item.getItemId() == R.id.Delete) {

                LayoutInflater myCustomInflator = LayoutInflater.from(getActivity());
                View myCustomView = myCustomInflator.inflate(R.layout.dialog_box_delete, null);
                final TextView message = myCustomView.findViewById(R.id.message);
                ImageView unhide = myCustomView.findViewById(R.id.delete_icon);

                TextView titile = myCustomView.findViewById(R.id.title_text);
                titile.setText(getResources().getString(R.string.delete_item));
                message.setText(getResources().getString(R.string.this_will_delete_video));
                final TextView btn_done = myCustomView.findViewById(R.id.btn_ok);
                final TextView btn_cancel = myCustomView.findViewById(R.id.btn_cancel);
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(myCustomView);
                dialog.setCancelable(false);
                dialog.show();
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                final ActionMode actionModeToFinish = actionMode;

                btn_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AsyncDelete asyncDelete = new AsyncDelete(selectedList);
                        asyncDelete.execute();

                        dialog.dismiss();
                        actionModeToFinish.finish();
                    }
                });

                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                        actionModeToFinish.finish();

                    }
                });
            }

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Reset so that the next tap plays a video instead of toggling, and so that a new long
            // press can start a fresh mode.
            actionMode = null;
            videosAdapter.clearSelections();
        }
    };


    /**
     * Stores the two strings in the arguments Bundle, and onCreate reads them back into mParam1
     * and mParam2.
     */
    public static HiddenFragment newInstance(String param1, String param2) {
        HiddenFragment fragment = new HiddenFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_hidden, container, false);
        videos = new ArrayList<>();

        // Must run before the adapter is built so the adapter starts with the loaded files; no
        // later call notifies it of these additions.
        getData();
        rvVideos = view.findViewById(R.id.hide_videos);
        videosAdapter = new HiddenAdapter(getActivity(),videos);
        LinearLayoutManager linearLayoutManagerVertical = new LinearLayoutManager(context);
        linearLayoutManagerVertical.setOrientation(LinearLayoutManager.VERTICAL);
        rvVideos.setLayoutManager(linearLayoutManagerVertical);
        rvVideos.setHasFixedSize(true);
        rvVideos.setAdapter(videosAdapter);

        // Replaces the manager set above with a new LinearLayoutManager, whose default orientation
        // is also vertical.
        rvVideos.setLayoutManager(new LinearLayoutManager(context));
        // Touches are observed through onInterceptTouchEvent, which feeds them to the gesture
        // detector created next.
        rvVideos.addOnItemTouchListener(this);
        //Initializing gestureDetector
        gestureDetector = new GestureDetectorCompat(context, new RecyclerViewOnGestureListener(this));

        linearLayout = (LinearLayout)view.findViewById(R.id.h_add);

        AddBanFull.LoadBannerAd(linearLayout,context);
        return view;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returns false after feeding the detector, so the RecyclerView still handles scrolling
        // itself.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * Needs actionMode to be set, because the new selected count goes into its title; the
     * long-press handler assigns the mode before calling here.
     */
    private void myToggleSelection(int idx) {
        videosAdapter.toggleSelection(idx);
        String title = getString(R.string.selected_count, videosAdapter.getSelectedItemCount());
        actionMode.setTitle(title);

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Restarts the player held by PlayService when PlayManager.isPlayer is set and the
            // player is not already playing; a null player throws NullPointerException, which is
            // only logged.
            if (PlayManager.isPlayer && !PlayService.mPlayer.isPlaying()) {
                PlayService.mPlayer.start();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * On Android 6.0 and later, while the app may not write system settings, any tap, even on
     * empty space, opens that permission screen instead of selecting or playing. Otherwise a tap
     * on a row toggles it in selection mode, or plays it outside that mode.
     */
    @Override
    public void onClick(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                startActivity(intent);
            } else {
                if (view != null && view.getId() == R.id.video_item) {

                    int clickAdapterPosition = rvVideos.getChildAdapterPosition(view);
                    if (actionMode != null) {
                        myToggleSelection(clickAdapterPosition);
                        actionMode.invalidate();
                        // Example: with one row selected, tapping it again gives a count of 0, so
                        // the mode ends and onDestroyActionMode clears the selection.
                        if (videosAdapter.getSelectedItemCount() == 0)
                            actionMode.finish();
                        return;
                    } else {
                        playVideo(clickAdapterPosition);
                    }
                }
            }
        } else {
            // Same row handling as above, for versions without the write-settings check.
            if (view != null && view.getId() == R.id.video_item) {
                int clickAdapterPosition = rvVideos.getChildAdapterPosition(view);
                if (actionMode != null) {
                    myToggleSelection(clickAdapterPosition);
                    actionMode.invalidate();
                    if (videosAdapter.getSelectedItemCount() == 0)
                        actionMode.finish();
                    return;
                } else {
                    playVideo(clickAdapterPosition);
                }
            }
        }


    }

    /**
     * Turns touch events from the detector into two actions: long presses start selection, and
     * confirmed single taps go to onClick with the row under the finger, or null if there is none.
     */
    private class RecyclerViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        final HiddenFragment hiddenFragment;

        private RecyclerViewOnGestureListener(HiddenFragment hiddenFragment) {
            this.hiddenFragment = hiddenFragment;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View view = hiddenFragment.rvVideos.findChildViewUnder(e.getX(), e.getY());
            // A long press while selection is already active does nothing; further rows are
            // toggled by taps.
            if (hiddenFragment.actionMode == null) {
                if (view == null)
                    return;
                // The mode is stored before myToggleSelection runs, because that method sets its
                // title.
                hiddenFragment.actionMode = hiddenFragment.getActivity().startActionMode(callback);
                hiddenFragment.myToggleSelection(hiddenFragment.rvVideos.getChildAdapterPosition(view));
                super.onLongPress(e);
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            View view = hiddenFragment.rvVideos.findChildViewUnder(e.getX(), e.getY());
            // The view is null when the tap misses every row; onClick checks for null before using
            // it.
            hiddenFragment.onClick(view);
            return super.onSingleTapConfirmed(e);
        }
    }

    @Override
    public void onPause() {
        // Ends selection mode when the fragment pauses, so the selection does not survive a pause.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onPause();
    }

    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }

    private OnFragmentInteractionListener mListener;

    /**
     * Copies the file into dir under the same name and only then deletes the original; an
     * exception during copying skips the delete and propagates, leaving the source in place.
     */
    private void moveFile(File file, File dir) throws IOException {
        File newFile = new File(dir, file.getName());
        FileChannel outputChannel = null;
        FileChannel inputChannel = null;
        try {
            outputChannel = new FileOutputStream(newFile).getChannel();
            inputChannel = new FileInputStream(file).getChannel();
            // transferTo may move fewer bytes than asked, so it goes on from where it stopped.
            for (long done = 0; done < inputChannel.size(); ) {
                done += inputChannel.transferTo(done, inputChannel.size() - done, outputChannel);
            }
            // Closed before the delete; the finally block closes it again, and closing an already
            // closed FileChannel has no effect.
            inputChannel.close();
            file.delete();
        } finally {
            if (inputChannel != null) inputChannel.close();
            if (outputChannel != null) outputChannel.close();
        }

    }

    /**
     * Guards against a detached fragment and against a negative position, which
     * getChildAdapterPosition returns as RecyclerView.NO_POSITION. The player gets the whole list
     * plus the tapped index, both inside one Bundle stored under "video_info".
     */
    private void playVideo(int position) {
        if (isAdded()) {
            if (position >= 0) {
                Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                Video video = videos.get(position);
                if (video.getData() != null) {
                    Bundle extras = new Bundle();
                    extras.putInt("video_index", position);
                    extras.putSerializable("video_list", (Serializable) videos);
                    intent.putExtra("video_info", extras);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Binds each Video to a row and keeps the selection as a sparse map from position to true;
     * only selected positions are stored, so the map's size is the selection count.
     */
    private class HiddenAdapter extends RecyclerView.Adapter<HiddenAdapter.ViewHolder> {

        List<Video> videos;
        Context context;

        private SparseBooleanArray selectedItems = new SparseBooleanArray();

        public HiddenAdapter(Activity activity, List<Video> videos) {
            context = activity;
            this.videos = videos;

        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View view = inflater.inflate(R.layout.video_itemm, viewGroup, false);

            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            final Video video = videos.get(position);
            holder.tv_title.setText(video.getName());

            // When a video has no duration, duration and resolution stay empty.
            if (video.getDuration() == null) {
                holder.tv_duration.setText("");
                holder.tv_resolution.setText("");
            }

            // Glide loads a thumbnail from the file path and shows default_video until it is
            // ready.
            Glide.with(context)
                    .load(video.getData()).placeholder(R.drawable.default_video)
                    .into(holder.iv_video_thumb);

            // The background is set in both branches because a recycled row may still carry the
            // previous item's highlight.
            if (selectedItems.get(position, false)) {
                holder.video_item_layout.setBackgroundResource(R.drawable.selected_item);
            } else holder.video_item_layout.setBackgroundResource(R.color.colorWhite);

        }

        @Override
        public int getItemCount() {
            return videos.size();
        }

        /**
         * Removes from the list shared with the fragment; callers go from highest position to
         * lowest, so positions still waiting to be removed do not shift.
         */
        public void removeItem(int adapterPosition) {

            videos.remove(adapterPosition);
            this.notifyItemRemoved(adapterPosition);
        }

        /**
         * Example: toggling position 3 twice first puts key 3 and then deletes it, leaving the
         * count where it started; notifyItemChanged redraws only that row.
         */
        public void toggleSelection(int pos) {
            if (selectedItems.get(pos, false)) {
                selectedItems.delete(pos);
            } else {
                selectedItems.put(pos, true);
            }
            notifyItemChanged(pos);
        }

        public int getSelectedItemCount() {
            return selectedItems.size();
        }

        public void clearSelections() {
            selectedItems.clear();
            this.notifyDataSetChanged();
        }

        /**
         * Returns index of selected items
         *
         * @return index of selected items
         */
        public List<Integer> getSelectedItems() {

            // SparseBooleanArray keeps its keys sorted, so this list is ascending, for example [1,
            // 4, 7]; the tasks walk it from the end and remove 7, then 4, then 1.
            List<Integer> items = new ArrayList<>(selectedItems.size());

            for (int i = 0; i < selectedItems.size(); i++) {
                items.add(selectedItems.keyAt(i));
            }
            return items;
        }


        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView iv_video_thumb;
            TextView tv_title, tv_resolution, tv_duration;
            LinearLayout video_item_layout;

            public ViewHolder(View itemView) {
                super(itemView);

                iv_video_thumb = itemView.findViewById(R.id.iv_video_thumb);
                tv_title = itemView.findViewById(R.id.tv_title);
                tv_resolution = itemView.findViewById(R.id.tv_resolution);
                tv_duration = itemView.findViewById(R.id.tv_duration);
                video_item_layout = itemView.findViewById(R.id.video_item_layout);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The RuntimeException is thrown and caught at once, so a host that does not implement the
        // listener only causes a logged stack trace, and mListener stays null.
        try{
            if (context instanceof OnFragmentInteractionListener) {
                mListener = (OnFragmentInteractionListener) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        }catch (RuntimeException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Copies each selected file into Constant.hideMy, then, on the main thread, removes the rows
     * whose copy succeeded.
     */
    private class AsyncUnHide extends AsyncTask<Void, Void, List<Long>> {

        List list;

        public AsyncUnHide(List list) {
            this.list = list;
        }

        @Override
        protected List<Long> doInBackground(Void... video) {

            // Reads the shared videos list from the background thread, walking positions from
            // highest to lowest.
            for (int i = list.size() - 1; i >= 0; i--) {
                int pos = (int) list.get(i);
                File file = null;
                try {
                    file = new File(videos.get(pos).getData());
                    // The file keeps its name and is copied into the directory at Constant.hideMy;
                    // an IOException skips only that one file, which leaves the selection so that
                    // onPostExecute keeps it, and the loop goes on.
                    File myfile = new File(Constant.hideMy);
                    moveFile(file, myfile);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Calling remove with an int on a raw List removes by index, so this drops the
                    // i-th entry, not the value i.
                    list.remove(i);
                }
            }
            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            progressDialog.setMessage("Please Wait.....");
            progressDialog.show();
        }
        @Override
        protected void onPostExecute(List<Long> video) {

            super.onPostExecute(video);

            try {
                // One try surrounds the whole loop, so an exception on one row stops removal of
                // the remaining rows, while the progress dialog is still dismissed afterward.
                for (int i = list.size() - 1; i >= 0; i--) {


                    final int adPos = (int) list.get(i);

                    File file = new File(videos.get(adPos).getData());
                    file.delete();
                    videosAdapter.removeItem(adPos);
                }

            } catch (Exception e) {
                e.printStackTrace();


            }

            progressDialog.dismiss();
        }
    }

    /**
     * Deletes the selected files in the background, then removes their rows on the main thread.
     */
    private class AsyncDelete extends AsyncTask<Void, Void, Void> {

        List list;

        public AsyncDelete(List list) {
            this.list = list;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            progressDialog.setMessage("Please Wait.....");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // This runs on a background thread, so it only deletes the files; the rows go in
            // onPostExecute, on the main thread.
            for (int i = list.size() - 1; i >= 0; i--) {

                int pos = (int) list.get(i);
                File file = new File(videos.get(pos).getData());
                // A failed delete only returns false, which is ignored, and the row is still
                // removed later.
                file.delete();

            }
            return null;

        }

        @Override
        protected void onPostExecute(Void video) {
            super.onPostExecute(video);
            // Descending order matters: with positions [2, 5], position 5 is removed first, so
            // position 2 still points at the same video.
            for (int i = list.size() - 1; i >= 0; i--) {
                videosAdapter.removeItem((int) list.get(i));
            }

            progressDialog.dismiss();
        }
    }

    /**
     * Reads the directory's entries only when the path is a directory and is hidden; on Android a
     * hidden file is one whose name starts with a dot. Each entry becomes a Video with its
     * absolute path as data and its file name as both name and title.
     */
    private void getData() {
        final File f = new File(Constant.hideVideo);
        if (f.isDirectory()) {
            if (f.isHidden()) {
                final File[] paths = f.listFiles();
                for (int i = 0; i < paths.length; i++) {
                    Video model = new Video();
                    model.setData(paths[i].getAbsolutePath());
                    model.setName(paths[i].getName());
                    model.setTitle(paths[i].getName());
                    videos.add(model);
                }

            }
            // f2 is compared with f1, so the order is reversed and case is ignored: "b.mp4" comes
            // before "A.mp4".
            Collections.sort(videos, new Comparator<Video>() {
                @Override
                public int compare(Video f1, Video f2) {
                    return f2.name.compareToIgnoreCase(f1.name);

                }
            });
        }

    }

}
