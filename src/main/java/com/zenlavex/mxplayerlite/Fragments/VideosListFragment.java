/*
 * Shows a list of videos in a RecyclerView and lets the user play, hide, delete or inspect them.
 * The list comes from the fragment arguments (a folder path, or the hidden folder read straight
 * from disk), or from MainActivity.videos when there are no arguments, and the same list is given
 * to VideosAdapter so adapter positions index it. Taps and long presses arrive through a
 * GestureDetectorCompat fed from onInterceptTouchEvent: a long press opens a contextual
 * ActionMode, after which taps toggle selection instead of playing. Menu actions confirm in a
 * dialog, change files on disk, remove rows from the adapter and pass the media ids to
 * AsyncDeleteVideos, which deletes them through VideosAndFoldersUtility and asks MainActivity to
 * reload.
 */
package com.zenlavex.mxplayerlite.Fragments;

import android.annotation.TargetApi;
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nulldreams.media.manager.PlayManager;
import com.nulldreams.media.service.PlayService;
import com.zenlavex.mxplayerlite.Activities.MainActivity;
import com.zenlavex.mxplayerlite.Activities.VideoPlayerActivity;
import com.zenlavex.mxplayerlite.Adapters.VideosAdapter;
import com.zenlavex.mxplayerlite.Lock.Constant;
import com.zenlavex.mxplayerlite.Models.Video;
import com.zenlavex.mxplayerlite.R;
import com.zenlavex.mxplayerlite.Utils.AddBanFull;
import com.zenlavex.mxplayerlite.Utils.MyRecyclerView;
import com.zenlavex.mxplayerlite.Utils.TheUtility;
import com.zenlavex.mxplayerlite.Utils.VideosAndFoldersUtility;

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

public class VideosListFragment extends Fragment
        implements
        RecyclerView.OnItemTouchListener,
        ActionMode.Callback,
        View.OnClickListener {

    /**
     * Set to the hosting activity in onCreateView; AsyncHide's progress dialog and the
     * settings-permission check in onClick use it, so both need the view to have been created
     * first.
     */
    private Context context;
    /**
     * Replaced in onCreateView by the list for the chosen folder, or by MainActivity.videos itself
     * when there are no arguments; adapter positions are used as indexes into it throughout.
     */
    private List<Video> videos = new ArrayList<>();
    private VideosAdapter videosAdapter;
    private MyRecyclerView rvVideos;
    private GestureDetectorCompat gestureDetector;
    /**
     * Non-null only while the contextual selection mode is open; onClick uses this to choose
     * between toggling a row and playing it, and onDestroyActionMode resets it.
     */
    private ActionMode actionMode;
    private View view;
    /**
     * The fragment arguments; null means the all-videos list, otherwise they carry folder_path
     * (read in onCreateView) and folder_name (read in onResume).
     */
    private Bundle folderPath;
    /**
     * Created in AsyncHide.onPreExecute and dismissed in its onPostExecute.
     */
    ProgressDialog progressDialog;

    LinearLayout linearLayout ;

    /**
     * Flips one row's selection and shows the new count in the action mode title; callers make
     * sure actionMode is open first.
     */
    private void myToggleSelection(int idx) {
        videosAdapter.toggleSelection(idx);
        String title = getString(R.string.selected_count, videosAdapter.getSelectedItemCount());
        actionMode.setTitle(title);
    }

    public static VideosListFragment newInstance() {
        return new VideosListFragment();
    }

    private void playVideo(int adapterPosition) {
        // A tap outside any row gives position -1 (RecyclerView.NO_POSITION) and is ignored, as is
        // a tap after the fragment has been detached.
        if (adapterPosition < 0 || !isAdded()) return;

        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
        // Only rows with a file path open the player, which receives the whole list together with
        // the tapped index.
        if (videos.get(adapterPosition).getData() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("video_index", adapterPosition);
            bundle.putSerializable("video_list", (Serializable) videos);
            intent.putExtra("video_info", bundle);
            startActivity(intent);

            AddBanFull.loadFullADByCounter(getActivity());
        }
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        // Positions are read from the adapter's selection when the menu item is chosen, so the
        // dialog click handlers below act on the selection as it was at that moment.
        final List<Integer> selectedItemPositions = videosAdapter.getSelectedItems();
        switch (item.getItemId()) {
            case R.id.menu_play:
                // Plays only the first selected position.
                int playPos = selectedItemPositions.get(0);
                playVideo(playPos);
                return true;
            case R.id.menu_hide:

                View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_delete, null);
                TextView messageTextView = dialogView.findViewById(R.id.message);
                ImageView delete_icon = dialogView.findViewById(R.id.delete_icon);
                delete_icon.setImageResource(R.drawable.ic_remove_red_eye_black_24dp);
                TextView title_text = dialogView.findViewById(R.id.title_text);
                title_text.setText(getResources().getString(R.string.hide_item));
                messageTextView.setText(getResources().getString(R.string.this_will_hide_video));
                TextView ok = dialogView.findViewById(R.id.btn_ok);
                TextView cancel = dialogView.findViewById(R.id.btn_cancel);
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(dialogView);
                // Not cancellable, so the dialog closes only through its own buttons, and both of
                // them also finish the action mode.
                dialog.setCancelable(false);
                dialog.show();
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Copying runs in the background. The originals that were copied are
                        // deleted and their rows removed in onPostExecute, after every copy has been
                        // attempted.
                        new AsyncHide(selectedItemPositions).execute();

                        // The dialog and action mode close straight away while the copy goes on;
                        // AsyncHide keeps the position list it was given.
                        dialog.dismiss();
                        mode.finish();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        mode.finish();
                    }
                });

                return true;


            case R.id.menu_delete:

                View dialogView1 = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_delete, null);
                TextView messageTextView2 = dialogView1.findViewById(R.id.message);
                TextView title_text1 = dialogView1.findViewById(R.id.title_text);
                title_text1.setText(getResources().getString(R.string.delete_item));
                messageTextView2.setText(getResources().getString(R.string.this_will_delete_video));
                TextView ok1 = dialogView1.findViewById(R.id.btn_ok);
                TextView cancel1 = dialogView1.findViewById(R.id.btn_cancel);
                final Dialog dialog1 = new Dialog(getActivity());
                dialog1.setContentView(dialogView1);
                dialog1.setCancelable(false);
                dialog1.show();
                dialog1.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                ok1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<Long> videoIdsToBeDeleted = new ArrayList<>();
                        // Walks the selection from last to first; with positions in ascending
                        // order, removing a row never shifts a position still to be handled.
                        // Example: selected [2, 5] removes 5 first, so 2 still points at the same
                        // video.
                        for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                            int currPos = selectedItemPositions.get(i);
                            // The file is deleted and its id read before removeItem, so the id
                            // belongs to the same video as the row being removed.
                            File file = new File(videos.get(currPos).getData());
                            file.delete();

                            videoIdsToBeDeleted.add(videos.get(currPos).get_ID());
                            videosAdapter.removeItem(currPos);
                        }
                        // The media ids go to a background task, which deletes them through
                        // VideosAndFoldersUtility and then has MainActivity reload its lists.
                        AsyncDeleteVideos asyncDeleteVideos = new AsyncDeleteVideos();
                        asyncDeleteVideos.execute(videoIdsToBeDeleted);


                        dialog1.dismiss();
                        mode.finish();
                    }
                });
                cancel1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog1.dismiss();
                        mode.finish();
                    }
                });

                return true;
            case R.id.menu_details:
                View view;
                TextView ok2;
                // One selection shows every field of that video; more than one shows only the
                // count and the summed size.
                if (videosAdapter.getSelectedItemCount() == 1) {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_video, null);

                    TextView videoTitle = view.findViewById(R.id.video_title);
                    TextView videoName = view.findViewById(R.id.video_name);
                    TextView videoPath = view.findViewById(R.id.video_path);
                    TextView videoDateAdded = view.findViewById(R.id.video_date_added);
                    TextView videoMime = view.findViewById(R.id.video_mime);
                    TextView videoResolution = view.findViewById(R.id.video_resolution);
                    TextView videoDuration = view.findViewById(R.id.video_duration);
                    TextView videoSize = view.findViewById(R.id.video_size);
                    ok2 = view.findViewById(R.id.btn_ok);


                    // With a single selection this loop runs exactly once.
                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        int currPos = selectedItemPositions.get(i);
                        videoTitle.setText(videos.get(currPos).getTitle());
                        videoName.setText(videos.get(currPos).getName());
                        videoPath.setText(videos.get(currPos).getData());
                        videoDateAdded.setText(videos.get(currPos).getDateAdded());
                        videoMime.setText(videos.get(currPos).getMime());
                        videoResolution.setText(videos.get(currPos).getResolution());
                        videoDuration.setText(videos.get(currPos).getDuration());
                        videoSize.setText(videos.get(currPos).getSizeReadable());
                    }
                } else {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_multiple_video, null);
                    TextView videoSize = view.findViewById(R.id.video_size);
                    ok2 = view.findViewById(R.id.btn_ok);
                    TextView videoFiles = view.findViewById(R.id.total_selected);
                    videoFiles.setText("" + videosAdapter.getSelectedItemCount());
                    // Sizes are summed as a long; e.g. two videos whose getSize returns 700 and
                    // 900 give 1600, which TheUtility.humanReadableByteCount turns into display
                    // text.
                    long size = 0L;
                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        int currPos = selectedItemPositions.get(i);
                        size += videos.get(currPos).getSize();
                    }
                    videoSize.setText(TheUtility.humanReadableByteCount(size, false));
                }

                final Dialog dialog2 = new Dialog(getActivity());
                dialog2.setContentView(view);
                dialog2.setCancelable(false);
                dialog2.show();
                dialog2.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                ok2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog2.dismiss();
                        mode.finish();
                    }
                });
                return true;
        }

        // Unknown menu ids are reported as unhandled.
        return false;
    }


    // Copies the selected videos into the hidden folder, then deletes the originals
    private class AsyncHide extends AsyncTask<Void, Void, List<Long>> {
        /**
         * Adapter positions to hide; entries whose copy fails are removed, so after doInBackground
         * only successfully copied positions remain.
         */
        List selected;

        public AsyncHide(List selectedItemPositions) {
            selected = selectedItemPositions;
        }

        @Override
        protected List<Long> doInBackground(Void... Void) {
            int currPos;
            // Goes from last to first so that selected.remove(i) after a failure does not skip the
            // next entry.
            for (int i = selected.size() - 1; i >= 0; i--) {
                currPos = (int) selected.get(i);
                try {
                    // Each video is copied under its own file name into Constant.hideVideo. An
                    // IOException for one file is logged, the file leaves the selection so that
                    // onPostExecute keeps it, and the loop continues with the rest.
                    moveFile(new File(videos.get(currPos).getData()), new File(Constant.hideVideo));
                } catch (IOException e) {
                    e.printStackTrace();
                    selected.remove(i);
                }
            }
            // No result is used; onPostExecute works from selected instead.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Uses the context field, so the task must start after onCreateView has run.
            progressDialog = new ProgressDialog(context, R.style.MyAlertDialogStyle);
            progressDialog.setMessage("Please Wait.....");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(List<Long> longs) {
            super.onPostExecute(longs);

            // Runs on the main thread, where adapter changes are allowed: each copied original is
            // deleted, its id collected and its row removed, walking from the last position as the
            // delete action does.
            List<Long> videoIdsToBeDeleted = new ArrayList<>();
            int currPos;
            for (int i = selected.size() - 1; i >= 0; i--) {
                currPos = (int) selected.get(i);
                File file = new File(videos.get(currPos).getData());
                file.delete();

                videoIdsToBeDeleted.add(videos.get(currPos).get_ID());
                videosAdapter.removeItem(currPos);
            }
            AsyncDeleteVideos asyncDeleteVideos = new AsyncDeleteVideos();
            asyncDeleteVideos.execute(videoIdsToBeDeleted);

            // Dismissed only after the rows are removed and the id deletion is queued.
            progressDialog.dismiss();
        }
    }

    // Copies the file into dir under the same name; the source is left in place
    private void moveFile(File file, File dir) throws IOException {
        // An existing file of that name in dir is opened for writing from the start, so its
        // content is replaced.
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
            inputChannel.close();
        } finally {
            if (inputChannel != null) inputChannel.close();
            if (outputChannel != null) outputChannel.close();
        }

    }

    @Override
    public void onClick(View view) {

        // From API 23 a tap first checks the permission to modify system settings; without it the
        // tap only opens that settings screen for this package. The else branch handles taps the
        // same way on older versions.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.System.canWrite(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                startActivity(intent);
            } else {
                // view is null when onSingleTapConfirmed found no row under the finger.
                if (view != null && view.getId() == R.id.video_item) {
                    int position = rvVideos.getChildAdapterPosition(view);
                    if (actionMode != null) {
                        myToggleSelection(position);
                        actionMode.invalidate();
                        // Deselecting the last row closes selection mode.
                        if (videosAdapter.getSelectedItemCount() == 0) {
                            actionMode.finish();
                        }
                    } else playVideo(position);
                }
            }
        } else {
            if (view != null && view.getId() == R.id.video_item) {
                int position = rvVideos.getChildAdapterPosition(view);
                if (actionMode != null) {
                    myToggleSelection(position);
                    actionMode.invalidate();
                    if (videosAdapter.getSelectedItemCount() == 0) {
                        actionMode.finish();
                    }
                } else playVideo(position);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
        // Returning true lets the action mode start with the menu_cab_videos items.
        mode.getMenuInflater().inflate(R.menu.menu_cab_videos, menu);
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_videos_list, container, false);

        // Arguments select the source: a folder_path equal to Constant.hideMy lists that folder's
        // files directly, any other path queries VideosAndFoldersUtility, and no arguments reuses
        // MainActivity.videos.
        folderPath = getArguments();
        if (folderPath != null) {
            String path = folderPath.getString("folder_path");
            if (path.equals(Constant.hideMy)) {
                File hiddenFolder = new File(Constant.hideMy);
                if (hiddenFolder.isDirectory()) {

                    File[] files = hiddenFolder.listFiles();
                    for (int i = 0; i < files.length; i++) {

                        // Files from the hidden folder get only path, name and title set, and
                        // every entry in the folder is listed regardless of its type.
                        Video videoModel = new Video();
                        videoModel.setData(files[i].getAbsolutePath());
                        videoModel.setName(files[i].getName());
                        videoModel.setTitle(files[i].getName());

                        videos.add(videoModel);
                    }
                    // Sorts by name in descending order, ignoring case: "b.mp4", "A.mp4", "c.mp4"
                    // become c, b, A.
                    Collections.sort(videos, new Comparator<Video>() {
                        @Override
                        public int compare(Video lhs, Video rhs) {
                            return rhs.getName().compareToIgnoreCase(lhs.getName());
                        }
                    });
                }
            } else {
                videos = new VideosAndFoldersUtility(getActivity())
                        .fetchVideosByFolder(folderPath.getString("folder_path"));
            }
        } else videos = MainActivity.videos;

        // Both hidden folders are created here if missing, so moveFile can later copy into
        // Constant.hideVideo.
        File f = new File(Constant.hideVideo);
        if (!f.exists()) {
            f.mkdirs();
        }
        File f1 = new File(Constant.hideMy);
        if (!f1.exists()) {
            f1.mkdirs();
        }

        Log.d("lll", ">>>" + Constant.hideVideo);
        videosAdapter = new VideosAdapter(context, videos);
        rvVideos = view.findViewById(R.id.rv_videos);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvVideos.setLayoutManager(linearLayoutManager);
        rvVideos.setHasFixedSize(true);
        rvVideos.setAdapter(videosAdapter);
        rvVideos.setLayoutManager(new LinearLayoutManager(context));
        rvVideos.addOnItemTouchListener(this);
        // The detector is fed from onInterceptTouchEvent and turns raw touches into the long-press
        // and single-tap callbacks of RecyclerViewOnGestureListener.
        gestureDetector = new GestureDetectorCompat(context,
                new RecyclerViewOnGestureListener());


        linearLayout = view.findViewById(R.id.v_add);
        AddBanFull.LoadBannerAd(linearLayout, context);
        return view;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs whenever the mode finishes, including from onPause, so taps play videos again
        // afterwards.
        actionMode = null;
        videosAdapter.clearSelections();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent ev) {
        // Returns false so the RecyclerView keeps handling scrolls itself; the detector only
        // watches the events.
        gestureDetector.onTouchEvent(ev);
        return false;
    }

    @Override
    public void onPause() {
        if (actionMode != null) {
            // Closes selection mode when leaving the screen, which clears the selection through
            // onDestroyActionMode.
            actionMode.finish();
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The first menu item is shown only while zero or one row is selected; onClick calls
        // invalidate after each toggle so this is checked again.
        menu.getItem(0).setVisible(videosAdapter.getSelectedItemCount() <= 1);
        return true;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is the folder_name argument or the all-videos string; the cast requires the
        // host activity to be MainActivity.
        if (folderPath != null) {
            ((MainActivity) getActivity())
                    .setActionBarTitle(folderPath.get("folder_name").toString());
        } else {
            ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.all_videos));
        }

        try {
            // If PlayManager.isPlayer is set and PlayService.mPlayer is not playing, playback is
            // started again; exceptions, including a null player, are only printed.
            if (PlayManager.isPlayer) {
                if (!PlayService.mPlayer.isPlaying()) {
                    PlayService.mPlayer.start();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    private class RecyclerViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press on empty space, or while selection mode is already open, does nothing.
            View view = rvVideos.findChildViewUnder(e.getX(), e.getY());
            if (actionMode != null || view == null) {
                return;
            }
            // This fragment is the ActionMode.Callback, so the menu callbacks above drive the
            // mode; the pressed row becomes the first selection.
            actionMode = getActivity().startActionMode(VideosListFragment.this);
            int idx = rvVideos.getChildAdapterPosition(view);
            myToggleSelection(idx);
            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            View view = rvVideos.findChildViewUnder(e.getX(), e.getY());
            // Taps are routed through onClick, which accepts a null view.
            onClick(view);
            return super.onSingleTapConfirmed(e);
        }
    }

    public class AsyncDeleteVideos extends AsyncTask<List<Long>, Void, Void> {

        @SafeVarargs
        @Override
        protected final Void doInBackground(List<Long>... videoIds) {
            // Only the first list passed to execute is used.
            VideosAndFoldersUtility videosAndFoldersUtility = new VideosAndFoldersUtility(getActivity());
            videosAndFoldersUtility.deleteVideos(videoIds[0]);
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The activity is null if the fragment was detached before the deletion finished, and
            // then the reload is skipped.
            MainActivity mainActivity = ((MainActivity) getActivity());
            if (mainActivity != null) {
                mainActivity.loadVideosAndFoldersList(true);
            }
        }
    }
}
