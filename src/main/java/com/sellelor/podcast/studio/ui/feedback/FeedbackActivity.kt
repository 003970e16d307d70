/*
 * Shows a feedback screen that logs a good or bad rating along with the caller's system message,
 * then closes. Callers launch it through start, which packs the message and an optional Media into
 * intent extras that onCreate reads back. Every exit path (good, bad, close or keyboard send) ends
 * in finishAndRefresh. That method posts the sticky media library events only when a Media
 * arrived, hides the keyboard and finishes. The bad path first reveals a text field and a submit
 * button, and the typed text is logged with the event.
 */
package com.sellelor.podcast.studio.ui.feedback

import android.animation.LayoutTransition
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.sellelor.podcast.studio.R
import com.sellelor.podcast.studio.network.objects.Media
import com.sellelor.podcast.studio.ui.events.PostEvent
import org.greenrobot.eventbus.EventBus
import app.util2.AnalyticsLogger

class FeedbackActivity : AppCompatActivity() {

    /**
     * Set once in onCreate from the intent; a non-null value is what makes finishAndRefresh post
     * the media library events.
     */
    private var recordedMedia: Media? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)

        // Needs the root layout to already carry a LayoutTransition; enabling CHANGING animates
        // the resize when the bad-feedback form turns visible.
        findViewById<LinearLayout>(R.id.root).layoutTransition.enableTransitionType(LayoutTransition.CHANGING)

        val systemMessage = intent.getStringExtra(EXTRA_SYSTEM_MESSAGE)
        // The soft cast yields null when the extra is absent or is not a Media, and null later
        // skips the library events.
        recordedMedia = intent.getSerializableExtra(EXTRA_RECORDED_FILE) as? Media

        findViewById<ImageView>(R.id.close_btn).setOnClickListener(::onCloseClick)
        findViewById<ImageView>(R.id.good_feedback_btn).setOnClickListener {
            onGoodFeedbackClick(systemMessage, it)
        }
        findViewById<ImageView>(R.id.bad_feedback_btn).setOnClickListener(::showBadFeedbackForm)
        findViewById<TextInputEditText>(R.id.feedback_edit_text).setOnEditorActionListener { v, actionId, event ->
            onEditorActionSubmit(systemMessage, v, actionId, event)
        }
        findViewById<Button>(R.id.submit_btn).setOnClickListener {
            onSubmitClick(systemMessage, it)
        }
    }

    /**
     * Only IME_ACTION_SEND submits, and returning true consumes it, so the send key and the submit
     * button both end in submitBadFeedback.
     */
    private fun onEditorActionSubmit(systemMessage: String?, v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        return when (actionId) {
            EditorInfo.IME_ACTION_SEND -> {
                submitBadFeedback(systemMessage)
                true
            }
            else -> false // pass on to other listeners.
        }
    }

    private fun onSubmitClick(systemMessage: String?, view: View) {
        submitBadFeedback(systemMessage)
    }

    private fun onGoodFeedbackClick(systemMessage: String?, view: View) {
        // The good path logs null in the slot where the bad path logs the typed text.
        AnalyticsLogger.logEventWithMessages(this, "cocast_feedback_good", systemMessage, null)
        Toast.makeText(this, R.string.thanks_for_feedback, Toast.LENGTH_SHORT).show()
        finishAndRefresh()
    }

    private fun showBadFeedbackForm(view: View) {
        // Dims the good button without disabling it, so a good rating can still be sent after the
        // form opens.
        findViewById<ImageView>(R.id.good_feedback_btn).alpha = 0.2f
        findViewById<Button>(R.id.submit_btn).visibility = View.VISIBLE
        findViewById<TextInputLayout>(R.id.feedback_edit_layout).visibility = View.VISIBLE
    }

    private fun submitBadFeedback(systemMessage: String?) {
        // Read at submit time, and there is no length check, so an empty field still produces a
        // bad-feedback event.
        val message = findViewById<TextInputEditText>(R.id.feedback_edit_text).text

        AnalyticsLogger.logEventWithMessages(this, "cocast_feedback_bad", systemMessage, message?.toString())
        Toast.makeText(this, R.string.thanks_for_feedback, Toast.LENGTH_SHORT).show()
        finishAndRefresh()
    }

    private fun onCloseClick(view: View) {
        finishAndRefresh()
    }

    private fun finishAndRefresh() {
        // Sticky posts keep the latest event of each type in EventBus, so subscribers that
        // register after this activity closes still receive the refresh and the tab switch.
        if (recordedMedia != null) {
            EventBus.getDefault().postSticky(PostEvent.RefreshMediaLibrary())
            EventBus.getDefault().postSticky(PostEvent.SwitchToMediaLibraryTab(recordedMedia!!))
        }
        // Done before finish, while the focused view's window token is still attached.
        hideKeyboard()
        finish()
    }

    private fun hideKeyboard() {
        currentFocus?.let {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    companion object {

        /**
         * The keys are private, so start is the only shown way to build an intent that onCreate
         * can read.
         */
        private const val EXTRA_SYSTEM_MESSAGE = "extraSystemMessage"
        private const val EXTRA_RECORDED_FILE = "extraRecordedFile"

        /**
         * recordedMedia defaults to null. A null extra reads back as null, which skips the library
         * events.
         */
        fun start(context: Activity, systemMessage: String, recordedMedia: Media? = null) {
            val intent = Intent(context, FeedbackActivity::class.java)
            intent.putExtra(EXTRA_SYSTEM_MESSAGE, systemMessage)
            intent.putExtra(EXTRA_RECORDED_FILE, recordedMedia)

            context.startActivity(intent)
        }
    }
}
