package com.example.hibaby.function.my

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.example.hibaby.R

class UserCollectionCell : LinearLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.cell_collection_user, this, true)
        val array = context.obtainStyledAttributes(attributeSet, R.styleable.UserCollectionCell, 0, 0)
        val title = resources.getText(array.getResourceId(1, R.string.space))
        (findViewById<View>(R.id.user_title) as TextView).text = title
        val iconId = array.getResourceId(0, R.mipmap.ic_launcher)
        (findViewById<View>(R.id.user_icon) as ImageView).background = resources.getDrawable(iconId)
        array.recycle()
    }
}
