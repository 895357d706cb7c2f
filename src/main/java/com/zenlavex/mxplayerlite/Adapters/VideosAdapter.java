/*
 * Binds Video entries to RecyclerView rows showing title, duration, resolution and a Glide-loaded
 * thumbnail. Selected rows are tracked by position in a SparseBooleanArray, which toggleSelection
 * and clearSelections change before asking for a rebind. onBindViewHolder gives Glide each video's
 * file path directly. The nested AsyncLoadThumbs task, carrying a VideoAndView, offers a second
 * route: it looks up a stored thumbnail path off the main thread and then loads that file into the
 * given ImageView.
 */
package com.zenlavex.mxplayerlite.Adapters;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenlavex.mxplayerlite.Models.Video;
import com.zenlavex.mxplayerlite.R;
import com.zenlavex.mxplayerlite.Utils.ExtractThumbUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.VideoViewHolder> {

    private Context context;
    private List<Video> videos;
    private SparseBooleanArray selectedItems;


    /**
     * Travels through AsyncLoadThumbs: the caller fills uri and imageView, doInBackground fills
     * thumbnail, and onPostExecute reads all three.
     */
    public class VideoAndView {
        public Uri uri;
        public ImageView imageView;
        public String thumbnail;
        final VideosAdapter videosAdapter;

        public VideoAndView(VideosAdapter videosAdapter) {
            this.videosAdapter = videosAdapter;
        }
    }

    /**
     * Resolves the thumbnail path in the background, then loads it with Glide back on the main
     * thread.
     */
    public class AsyncLoadThumbs extends AsyncTask<VideoAndView, Void, VideoAndView> {
        final VideosAdapter adapter;

        @Override
        protected void onPreExecute() {
        }

        public AsyncLoadThumbs(VideosAdapter adapter) {
            this.adapter = adapter;
        }

        @SafeVarargs
        protected final VideoAndView doInBackground(VideoAndView... videoAndViews) {
            // Only the first argument is handled; any further VideoAndView passed in the same call
            // is ignored.
            VideoAndView videoAndView = videoAndViews[0];

            // Runs off the main thread, so the lookup through adapter.context does not block
            // scrolling.
            videoAndView.thumbnail = ExtractThumbUtility.getThumbnailPathForLocalFile(adapter.context, videoAndView.uri);
            return videoAndView;
        }

        protected void onPostExecute(VideoAndView videoAndView) {
            // A cancelled task leaves the ImageView untouched.
            if (!isCancelled()) {
                Uri thumbUri = null;
                // A null or empty path leaves thumbUri null, and Glide then falls back to the
                // default_video placeholder.
                if (videoAndView.thumbnail != null && !videoAndView.thumbnail.isEmpty()) {
                    try {
                        thumbUri = Uri.fromFile(new File(videoAndView.thumbnail));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Glide.with(adapter.context).load(thumbUri).placeholder(R.drawable.default_video).into(videoAndView.imageView);
            }
        }
    }



    /**
     * Keeps the caller's list by reference, so removeItem and the caller see the same entries.
     */
    public VideosAdapter(Context context, List<Video> videos){
        this.context = context;
        this.videos = videos;
        selectedItems = new SparseBooleanArray();
    }

    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Returns the selected positions in ascending order, because SparseBooleanArray keeps its keys
     * sorted.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items =
                new ArrayList<Integer>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        Video video = videos.get(position);

        // Title and resolution are set the same way in both branches; only the duration text
        // depends on the null check.
        if (video.getDuration() != null) {
            holder.tv_title.setText(video.getTitle());
            holder.txtDuration.setText(video.getDuration());
            holder.tv_resolution.setText(video.getResolution());
        } else {
            // A missing duration shows as empty, and so does a missing resolution (setText(null)).
            holder.tv_title.setText(video.getTitle());
            holder.txtDuration.setText("");
            holder.tv_resolution.setText(video.getResolution());
        }

        // Glide is handed the video file's path and draws a frame from it, with default_video
        // shown until that image is ready.
        Glide.with(context).load(video.getData()).placeholder(R.drawable.default_video).into(holder.iv_video_thumb);

        // Change background color if the item is selected.
        if (selectedItems.get(position, false) == true) {
            holder.ll_itme_layout.setBackgroundResource(R.drawable.selected_item);
        } else {
            holder.ll_itme_layout.setBackgroundResource(R.color.colorWhite);
        }
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_item, viewGroup, false);
        return new VideoViewHolder(v);
    }

    @Override
    public void onViewRecycled(VideoViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public void removeItem(int position){
        videos.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Repeated calls alternate the row between selected and unselected, and only that row is
     * rebound.
     */
    public void toggleSelection(int pos) {
        if (selectedItems.get(pos, false) == true) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }


    /**
     * Looks up every child view once per inflated row, so binding only sets values.
     */
    static class VideoViewHolder extends RecyclerView.ViewHolder{
        TextView tv_title;
        TextView txtDuration;
        TextView tv_resolution;
        ImageView iv_video_thumb;
        LinearLayout ll_itme_layout;
        LinearLayout sun;
        ImageView im_menu;
        CardView card_layout;

        public VideoViewHolder(View v){
            super(v);
            ll_itme_layout      = (LinearLayout)v.findViewById(R.id.video_item_layout);
            sun                 = (LinearLayout)v.findViewById(R.id.sun);
            tv_title            = (TextView)v.findViewById(R.id.tv_title);
            txtDuration         = (TextView)v.findViewById(R.id.tv_duration);
            tv_resolution       = (TextView)v.findViewById(R.id.tv_resolution);
            im_menu             = (ImageView)v.findViewById(R.id.im_menu);
            card_layout         = (CardView)v.findViewById(R.id.card_layout);
            iv_video_thumb      = (ImageView)v.findViewById(R.id.iv_video_thumb);
        }
    }
}
