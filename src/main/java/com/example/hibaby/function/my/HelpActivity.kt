/*
 * Shows a fixed four-row help menu and sends each tapped row to a screen. Rows 0, 2 and 3 open
 * WebActivity with a URL and a title, and row 1 opens MinProgramActivity. The row index is the
 * only link between a label and its action.
 */
package com.example.hibaby.function.my

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.ListView
import com.example.hibaby.R
import com.example.hibaby.utils.HiBabyConst

class HelpActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_help)

        // Insertion order sets the row positions that the click handler's when branches rely on,
        // so any reordering here needs the matching change below.
        var itemList = ArrayList<String>()
        itemList.add("问卷调查")
        itemList.add("联系我们")
        itemList.add("FAQ")
        itemList.add("隐私政策")

        findViewById<ListView>(R.id.listView).adapter = HelpListAdapter(this, R.layout.cell_help, itemList)

        // Rows are dispatched by position, not by label text, and a position outside 0 to 3 does
        // nothing.
        findViewById<ListView>(R.id.listView).setOnItemClickListener{parent,view,position,id ->
            when (position) {
                0 -> {
                    var intent = Intent(this, WebActivity::class.java)
                    intent.putExtra("URL", HiBabyConst.researchUrl())
                    intent.putExtra("TITLE", "顾客满意度调查表")
                    startActivity(intent)
                }
                1 -> {
                    // MinProgramActivity reads the lowercase "title" and "type" keys, and
                    // "service" matches none of its named types, so it shows the customer service
                    // QR code and the phone icon.
                    var intent = Intent(this, MinProgramActivity::class.java)
                    intent.putExtra("title", "联系客服")
                    intent.putExtra("type", "service")
                    this.startActivity(intent)
                }
                2 -> {
                    var intent = Intent(this, WebActivity::class.java)
                    intent.putExtra("URL", HiBabyConst.FAQUrl)
                    intent.putExtra("TITLE", "FAQ")
                    startActivity(intent)
                }
                3 -> {
                    var intent = Intent(this, WebActivity::class.java)
                    intent.putExtra("URL", HiBabyConst.privacyUrl)
                    intent.putExtra("TITLE", "隐私政策")
                    startActivity(intent)
                }
            }
        }

        findViewById<Button>(R.id.nav_back).setOnClickListener {
            finish()
        }
    }

}
