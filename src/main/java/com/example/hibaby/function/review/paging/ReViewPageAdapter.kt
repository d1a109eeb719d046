/*
 * A PagedListAdapter that shows ReviewDataBean rows. DIFF_CALLBACK matches rows by id and compares
 * them by data-class equality. Each view holder turns the encoded name into a readable title and
 * shows dataValue in a formatted label, or "---" when the value is not positive. A click on a
 * row's next button is forwarded to itemClickListener with the holder's position.
 */
package com.example.hibaby.function.review.paging

import android.arch.paging.PagedListAdapter
import android.content.Context
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.example.hibaby.R
import com.example.hibaby.utils.CommonUtils

class ReViewPageAdapter(private val countListener: AllDataRepositoryCountListener) :
        PagedListAdapter<ReviewDataBean, ReViewPageAdapter.ReViewViewHolder>(DIFF_CALLBACK) {
    /**
     * Holders capture the listener when they are created, so it must be set before the list is
     * first shown.
     */
    var itemClickListener: ItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReViewViewHolder {
        return ReViewViewHolder(parent, itemClickListener)
    }

    override fun onBindViewHolder(holder: ReViewViewHolder, position: Int) {
        // The count from countListener is read on every bind.
        holder.bindTo(getItem(position), countListener.count)
    }

    class ReViewViewHolder(parent: ViewGroup, private val itemClickListener: ItemClickListener?) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_review_list_item, parent, false)) {
        private val title: TextView? = itemView.findViewById(R.id.title)
        private val HR_Label: TextView? = itemView.findViewById(R.id.HR_label)
        private val button: TextView? = itemView.findViewById(R.id.image_next)
        private var item: ReviewDataBean? = null
        private val context: Context = parent.context;
        fun bindTo(item: ReviewDataBean?,size: Int) {
            this.item = item
            val name = item!!.name
            // Marker tokens are replaced before the plain "_", or the markers would be broken up.
            // For example, "x_y_n_z_p_w" becomes "x-y z:w", and any "_f_" is dropped.
            val dateStr = name.replace("_p_", ":").replace("_f_", "").replace("_n_", " ").replace("_", "-")
            title?.text=dateStr
            val hrValue = item.dataValue
            var template = CommonUtils.getDateTipStringTemplate()
            val hrText: String = String.format(template,
                    context.getString(R.string.app_av_hr), hrValue, (context.getString(R.string.app_count_min)))
            // Zero or negative values show "---" instead of the formatted label.
            if (hrValue > 0) {
                HR_Label?.text = Html.fromHtml(hrText)
            } else {
                HR_Label?.text = "---"
            }

            val btnId=button?.id
            // A new click listener is set on each bind, replacing the one from the row's previous
            // item.
            button?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (itemClickListener != null) {
                        // The button's view id is passed as the Long id argument.
                        itemClickListener!!.onItemClick(itemView, position, btnId!!.toLong())
                    }
                }

            })
        }

    }

    companion object {

        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ReviewDataBean>() {
            // Rows are treated as the same item when their ids match. Whether an update is needed
            // is then decided by comparing all fields.
            override fun areItemsTheSame(oldItem: ReviewDataBean, newItem: ReviewDataBean): Boolean = oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: ReviewDataBean, newItem: ReviewDataBean): Boolean = oldItem == newItem
        }
    }

    /**
     * Supplies the count that is passed to every bindTo call.
     */
    public interface AllDataRepositoryCountListener {
        val count: Int

    }

    interface ItemClickListener {
        fun onItemClick(view: View, position: Int, id: Long)
    }
}
