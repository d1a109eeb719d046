/*
 * Compound row view that inflates its own layout into itself, then sets a title text and a
 * background icon from XML attributes. If either attribute is absent it falls back to the blank
 * string resource or the launcher icon.
 */
package com.example.hibaby.function.my

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.example.hibaby.R

class UserCollectionCell : LinearLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.cell_collection_user, this, true)
        // The styleable array must be read before recycle below; both resource ids are taken from
        // it, each with its own default.
        val array = context.obtainStyledAttributes(attributeSet, R.styleable.UserCollectionCell, 0, 0)
        val title = resources.getText(array.getResourceId(R.styleable.UserCollectionCell_cellTitle, R.string.space))
        findViewById<TextView>(R.id.user_title).text = title
        val iconId = array.getResourceId(R.styleable.UserCollectionCell_cellIcon, R.mipmap.ic_launcher)
        // The icon is applied as the ImageView background, not its image source, so it stretches
        // to the view bounds.
        findViewById<ImageView>(R.id.user_icon).background = resources.getDrawable(iconId)
        array.recycle()
    }
}
