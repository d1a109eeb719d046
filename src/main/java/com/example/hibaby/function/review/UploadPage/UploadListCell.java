/*
 * Fills one upload-list row from a ShareDataVo with the record time and the average heart rate. It
 * attaches the supplied click listener to the image_next layout rather than to the whole row.
 */
package com.example.hibaby.function.review.UploadPage;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.hibaby.R;
import com.example.hibaby.common.sql.ShareDataVo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class UploadListCell extends RecyclerView.ViewHolder{
    private TextView title;
    private TextView hrLabel;
    public View.OnClickListener itemClickListener;
    private LinearLayout button;

    /**
     * The constructor is package-private, so only code in this package, such as the upload
     * adapter, can create cells.
     */
    UploadListCell(View view) {
        super(view);
        title = view.findViewById(R.id.title);
        hrLabel = view.findViewById(R.id.HR_label);
        button = view.findViewById(R.id.image_next);
    }

    public void setInfo(ShareDataVo data) {
        // A time made only of digits is taken as seconds since the epoch and multiplied by 1000
        // for Date, so "60" becomes 60000 ms. Any other string is displayed as stored.
        if(Pattern.compile("[0-9]+").matcher(data.getRecord_time()).matches()){
            Long time = Long.parseLong(data.getRecord_time()) * 1000;
            Date date = new Date(time);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time_stamp = simpleDateFormat.format(date);
            this.title.setText(time_stamp);
        }
        else {
            this.title.setText(data.getRecord_time());
        }
        this.hrLabel.setText(Html.fromHtml(String.format("<font>%s</font>" + "<font><big><big><big>%s</font></font>" + "<small><small><small> %s</font>", "平均心率", data.getAvg_rate(),"次/分钟")));
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
        this.button.setOnClickListener(listener);
    }
}
