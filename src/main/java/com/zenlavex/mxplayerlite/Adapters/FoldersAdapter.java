/*
 * Binds a list of Folder entries to RecyclerView rows showing each folder's name and video count,
 * and tracks selected rows in a SparseBooleanArray. toggleSelection and clearSelections change
 * that selection and ask RecyclerView to rebind the affected rows. onBindViewHolder then paints
 * selected rows with the selection background and all others white. Selection is keyed by row
 * position, so it refers to whatever folder currently sits at that position.
 */
package com.zenlavex.mxplayerlite.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.mxplayerlite.Models.Folder;
import com.zenlavex.mxplayerlite.R;

import java.util.ArrayList;
import java.util.List;

public class FoldersAdapter extends RecyclerView.Adapter<FoldersAdapter.FolderViewHolder> {

    private Context context;
    private List<Folder> folders;
    /**
     * Holds only true entries, because unselecting deletes the key, so size() equals the number of
     * selected rows.
     */
    private SparseBooleanArray selectedItems;


    public FoldersAdapter(Context context, List<Folder> folders){
        this.context = context;
        this.folders = folders;
        selectedItems = new SparseBooleanArray();

    }


    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Returns the selected positions in ascending order, because SparseBooleanArray keeps its keys
     * sorted; toggling 5 and then 2 yields [2, 5].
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
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        Folder folder = folders.get(position);
        holder.txtFolderName.setText(folder.getName());
        // Shows the count, two spaces and the localized "total" string, for example "12  "
        // followed by that text.
        holder.txtTotleVideo.setText(folder.getTotalVideos() + "  " + context.getString(R.string.total));

        // Change background color if the item is selected.
        if (selectedItems.get(position, false) == true) {
            holder.ll_item_layout.setBackgroundResource(R.drawable.selected_item);
        } else {
            holder.ll_item_layout.setBackgroundResource(R.color.colorWhite);
        }


    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.folder_item, viewGroup, false);
        return new FolderViewHolder(v);
    }

    public void removeItem(int position){
        // Removes from the same list object the caller passed to the constructor, so the caller's
        // list shrinks too.
        folders.remove(position);
        notifyItemRemoved(position);
    }

    public void toggleSelection(int pos) {
        // Selecting and unselecting a position alternates on repeated calls, and only that row is
        // rebound.
        if (selectedItems.get(pos, false) == true) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }


    static class FolderViewHolder extends RecyclerView.ViewHolder{
        TextView txtFolderName;
        TextView txtTotleVideo;
        LinearLayout ll_item_layout;

        FolderViewHolder(View v){
            super(v);
            ll_item_layout = (LinearLayout)v.findViewById(R.id.folder_item_layout);
            txtFolderName = (TextView) v.findViewById(R.id.tv_folder_name);
            txtTotleVideo = (TextView)v.findViewById(R.id.tv_total_videos);
        }

    }
}
