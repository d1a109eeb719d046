/*
 * Grid adapter that binds a list of maps to inflated cells, using the view holder pattern to avoid
 * repeated lookups. Each map must hold a String under "user_title" and an Int drawable id under
 * "user_icon".
 */
package com.example.hibaby.function.my

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.example.hibaby.R

class UserGridAdapter(private val context: Context, private val resource: Int, private val itemList: ArrayList<HashMap<String, Any>>?) : BaseAdapter() {

    override fun getCount(): Int {
        // A null list yields zero items, so the grid shows nothing instead of failing.
        return itemList?.size ?: 0
    }

    override fun getItem(position: Int): Any {
        return this.itemList!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view: View? = convertView
        var holder: ViewHolder
        // A fresh cell is inflated only when there is no recycled view; recycled views carry their
        // holder in tag, so findViewById runs once per cell.
        if (convertView == null) {
            view = LayoutInflater.from(this.context).inflate(this.resource, null)
            holder = ViewHolder()
            holder.title = view.findViewById(R.id.user_title)
            holder.icon = view.findViewById(R.id.user_icon)
            view.tag = holder
        } else {
            holder = view!!.tag as ViewHolder
        }
        // The casts throw ClassCastException if a map stores the wrong type under either key.
        holder.title.text = this.itemList!![position]["user_title"] as String
        holder.icon.setImageResource(this.itemList[position]["user_icon"] as Int)

        return view!!
    }

    inner class ViewHolder {
        lateinit var title: TextView
        lateinit var icon: ImageView
    }
}
