/*
 * Compound list row that inflates cell_newuser into itself and fills its title, subtitle and icon
 * from the UserCell XML attributes. The shorter constructors pass null attributes and style 0 to
 * the full one, so every creation path runs the same setup.
 */
package com.example.hibaby.function.my

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.example.hibaby.R

class NewUserCell : RelativeLayout {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.cell_newuser, this, true)

        // 接收到一些值
        context?.obtainStyledAttributes(attrs, R.styleable.UserCell, 0, 0)?.run {
            // A missing title or subtitle attribute falls back to R.string.space, so both text
            // views always receive some text.
            resources.getText(getResourceId(R.styleable.UserCell_cellTitle, R.string.space)).apply {
                findViewById<TextView>(R.id.user_title).text = this
            }

            resources.getText(getResourceId(R.styleable.UserCell_cellSubtitle, R.string.space)).apply {
                findViewById<TextView>(R.id.user_subtitle).text = this
            }

            // this@icon is the resource id; it is applied as the ImageView background rather than
            // its image.
            getResourceId(R.styleable.UserCell_cellIcon, R.mipmap.ic_launcher).apply icon@{
                findViewById<ImageView>(R.id.icon).apply {
                    background = resources.getDrawable(this@icon)
                }
            }
            recycle()
        }
    }
}
