/*
 * Presents a one-screen introduction whose three buttons all close it. Only the invite button
 * first calls PodcastUtils.markShowcaseShown; dismissing or cancelling finishes without that call,
 * so the mark stays unset on those paths.
 */
package com.sellelor.podcast.studio.ui.group

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.sellelor.podcast.studio.R
import app.util2.PodcastUtils

class CoCastShowcaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_co_cast_showcase)

        findViewById<ImageView>(R.id.dismiss_btn).setOnClickListener(::onDismissClick)
        findViewById<AppCompatButton>(R.id.cancel_btn).setOnClickListener(::onCancelClick)
        findViewById<Button>(R.id.invite_btn).setOnClickListener(::onInviteClick)
    }

    private fun onDismissClick(view: View) {
        finish()
    }

    private fun onCancelClick(view: View) {
        finish()
    }

    private fun onInviteClick(view: View) {
        PodcastUtils.markShowcaseShown(this)
        finish()
    }

    companion object {
        /**
         * Sends no extras because onCreate reads nothing from the intent.
         */
        fun start(context: Context) {
            val intent = Intent(context, CoCastShowcaseActivity::class.java)
            context.startActivity(intent)
        }
    }
}
