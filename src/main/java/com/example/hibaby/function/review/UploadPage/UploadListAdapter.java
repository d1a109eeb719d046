/*
 * Works like the review list adapter but inflates the upload-list cell layout. setVoArrayList
 * replaces the list and rebinds everything, and each bound row reports taps through the shared
 * ReviewItemClickListener, passing that row's record.
 */
package com.example.hibaby.function.review.UploadPage;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.hibaby.R;
import com.example.hibaby.common.sql.ShareDataVo;
import com.example.hibaby.function.review.ReviewPage.ReviewItemClickListener;

import java.util.ArrayList;

public class UploadListAdapter extends RecyclerView.Adapter<UploadListCell>{

    private ReviewItemClickListener itemClickListener;

    /**
     * This field is package-private, so classes in this package can read the list directly. A null
     * list yields zero rows.
     */
    ArrayList<ShareDataVo> voArrayList;

    @Override
    public int getItemCount() {
        //若不为空则返回数组的长度
        if (voArrayList != null && !(voArrayList.isEmpty()))
            return voArrayList.size();
        else
            return 0;
    }

    @NonNull
    @Override
    public UploadListCell onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_uploadlist, viewGroup, false);
        return new UploadListCell(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UploadListCell holder, int position) {
        // This repeats getItemCount's null and empty check. The record is captured as final so the
        // anonymous listener can report it, and rebinding a reused holder replaces that listener
        // with one for the new record.
        if (voArrayList != null && !(voArrayList.isEmpty())) {
            final ShareDataVo vo = voArrayList.get(position);
            holder.setInfo(vo);
            holder.setItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener!=null) {
                        itemClickListener.onItemClick(vo);
                    }

                }
            });
        }
    }

    public void  setVoArrayList(ArrayList<ShareDataVo> dataArrayList) {
        this.voArrayList = dataArrayList;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ReviewItemClickListener listener) {
        itemClickListener = listener;
    }
}
