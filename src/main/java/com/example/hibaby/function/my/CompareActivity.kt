/*
 * Screen that only shows the compare layout; its back button finishes the activity.
 */
package com.example.hibaby.function.my

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button

import com.example.hibaby.R

class CompareActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_compare)

        findViewById<Button>(R.id.nav_back).setOnClickListener{
            finish()
        }

    }
}
