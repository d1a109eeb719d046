/*
 * Feeds a list of ShareDataVo records into a RecyclerView. setShareDataList swaps the list and
 * triggers a full rebind, onCreateViewHolder inflates one review row into a ReviewPageCell, and
 * onBindViewHolder fills that row and routes taps on it back to the ReviewItemClickListener set by
 * the caller. The list and the listener can be set in either order, because the listener is looked
 * up only when a click happens.
 */
package com.example.hibaby.function.review.ReviewPage;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.hibaby.R;
import com.example.hibaby.common.sql.ShareDataVo;

import java.util.ArrayList;

public class ReviewPageAdapter extends RecyclerView.Adapter<ReviewPageCell> {
    private ArrayList<ShareDataVo> shareDataList;
    private ReviewItemClickListener itemClickListener;

    @Override
    public int getItemCount() {
        //若不为空则返回数组的长度
        if (shareDataList != null && !(shareDataList.isEmpty()))
            return shareDataList.size();
        else
            return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ReviewPageCell holder, int position) {
        // This matches getItemCount, which reports 0 for a null or empty list, so a bind only runs
        // for a valid position.
        if (shareDataList != null && !(shareDataList.isEmpty())) {
            final ShareDataVo data = shareDataList.get(position);
            holder.setInfo(data);
            holder.setItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so a tap made before
                    // setItemClickListener is called is ignored.
                    if(itemClickListener!=null) {
                        itemClickListener.onItemClick(data);
                    }

                }
            });
        }
    }

    @NonNull
    @Override
    public ReviewPageCell onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_review_list_item, viewGroup, false);
        return new ReviewPageCell(view);
    }

    //将数据和item绑定
    public void setShareDataList(ArrayList<ShareDataVo> dataArrayList) {
        // The caller's list is kept by reference, and notifyDataSetChanged redraws every row
        // rather than only the ones that changed.
        this.shareDataList = dataArrayList;
        notifyDataSetChanged();
    }

    //绑定interface
    public void setItemClickListener(ReviewItemClickListener listener) {
        itemClickListener = listener;
    }
}
