/*
 * Holds the views of one review row and fills them from a ShareDataVo: the record time as the
 * title, the average heart rate as styled HTML, and a coloured status label. The adapter passes in
 * a click listener, which is attached only to the listen button and not to the whole row.
 */
package com.example.hibaby.function.review.ReviewPage;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.hibaby.R;
import com.example.hibaby.common.sql.ShareDataVo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class ReviewPageCell extends RecyclerView.ViewHolder {
    private TextView title;
    private TextView hrLabel;
    private TextView status;
    public View.OnClickListener itemClickListener;
    private Button listenBtn;

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
        this.listenBtn.setOnClickListener(listener);
    }

    public ReviewPageCell(View view) {
        super(view);
        title = view.findViewById(R.id.title);
        hrLabel = view.findViewById(R.id.HR_label);
        listenBtn = view.findViewById(R.id.listen);
        status = view.findViewById(R.id.status);
    }

    public void setInfo(ShareDataVo data) {
        // A record time made only of digits is read as seconds and shown as a local date-time. For
        // example, "90" becomes 90000 ms after the epoch. Any other text, such as a value with a
        // sign or separators, is shown unchanged.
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
        // The rate bands are: below 120 is slow, above 160 is fast, and 120 through 160 inclusive
        // is normal. So 120 and 160 both count as normal, while 119 is slow and 161 is fast.
        if(data.getAvg_rate()<120){
            this.status.setBackgroundResource(R.drawable.lower_label);
            this.status.setText("缓慢");
        }else if (data.getAvg_rate()>160){
            this.status.setBackgroundResource(R.drawable.higher_label);
            this.status.setText("过快");
        }else{
            this.status.setBackgroundResource(R.drawable.normal_label);
            this.status.setText("正常");
        }
    }
}
