package com.example.hibaby.function.review.ReviewPage;

import com.example.hibaby.common.sql.ShareDataVo;

/**
 * reviewPage interface which supply a method when item in recycle view is clicked.
 * this interface is used by ReviewPageAdapter and UploadListAdapter
 */
public interface ReviewItemClickListener {
    /**
     * Gets the tapped row's data object. Both list adapters use this same interface.
     */
    public void onItemClick(ShareDataVo data);
}
