/*
 * Supplies the help menu rows from a list of strings. It inflates the given layout and keeps its
 * title view in a ViewHolder stored as the row's tag, so recycled rows skip findViewById.
 */
package com.example.hibaby.function.my

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.example.hibaby.R

class HelpListAdapter(private val context: Context, private val resource: Int, private val itemList: ArrayList<String>) : BaseAdapter() {

    inner class ViewHolder {
        lateinit var title: TextView
    }

    override fun getCount(): Int {
        return itemList.size
    }

    override fun getItem(position: Int): Any {
        return itemList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * A null convertView means a fresh row is inflated and tagged; otherwise the tag is cast back,
     * which needs every recycled row to come from this adapter. Either way, the text is rebound
     * for the current position.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val convertView: View = if (convertView == null) {
            val inflater = LayoutInflater.from(this.context)
            val v = inflater.inflate(resource, null)
            holder = ViewHolder()
            holder.title = v.findViewById(R.id.title)

            v.tag = holder
            v
        } else {
            holder = convertView.tag as ViewHolder
            convertView
        }

        holder.title.text = itemList[position]

        return convertView
    }

}
