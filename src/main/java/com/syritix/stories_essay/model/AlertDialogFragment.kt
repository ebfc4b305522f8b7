/*
 * Shows a modal alert with a title, a body and one or two buttons, configured only through the
 * argument Bundle that the Factory's newInstance builds, and reports the user's choice to the host
 * activity. When the view is created, the activity is cast to ClickListener and kept, and
 * bindViews copies the arguments into the layout and stores the caller's id. A button tap
 * dismisses the dialog and calls onPositive or onNegative with that id, and a cancel reports
 * onNegative, so one activity can tell several dialogs apart by id.
 */
package com.syritix.stories_essay.model

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.syritix.ielts.essays.R

class AlertDialogFragment : DialogFragment(), View.OnClickListener {
    private var listener: ClickListener? = null
    /**
     * Caller-chosen code passed back in every ClickListener call; it stays -1 when the fragment
     * has no arguments.
     */
    private var id = -1
    private fun bindViews(v: View) {
        val mAlertLayout = v.findViewById(R.id.alert) as LinearLayout
        val title = v.findViewById(R.id.alert_title) as TextView
        val body = v.findViewById(R.id.alert_body) as TextView
        val positiveButton = v.findViewById(R.id.positive) as TextView
        val args = arguments
        if (args != null) {
            id = args.getInt("id")
            title.text = args.getString("title")
            body.text = args.getString("body")
            val positiveLabel = args.getString("positive")
            val negativeLabel = args.getString("negative")
            // A non-empty negative label switches to the two-button row and hides the lone
            // positive button; an empty or null label keeps the single button, whose tap counts as
            // positive.
            if (!TextUtils.isEmpty(negativeLabel)) {
                val positiveBtn = v.findViewById(R.id.positiveButton) as TextView
                val negativeBtn = v.findViewById(R.id.negativeButton) as TextView
                val altButtonHolder = v.findViewById(R.id.alert_button_holder) as LinearLayout
                negativeBtn.text = negativeLabel
                negativeBtn.setOnClickListener(this)
                positiveBtn.text = positiveLabel
                positiveBtn.setOnClickListener(this)
                positiveButton.visibility = View.GONE
                altButtonHolder.visibility = View.VISIBLE
            } else {
                positiveButton.text = positiveLabel
                positiveButton.setOnClickListener(this)
            }
        }
    }

    /**
     * Only reachable for dialogs that can be cancelled, which onCreateView limits to id 101, and
     * outside touches never cancel; a cancel is reported as a negative answer with the stored id.
     */
    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        if (listener != null) {
            listener!!.onNegative(id)
        }
    }

    override fun onClick(v: View) {
        dismiss()
        if (listener == null) {
            dismiss()
            return
        }
        // R.id.positive is the button in the single-button layout and R.id.positiveButton the one
        // in the two-button row, so both mean yes; the dialog is already dismissed before the
        // listener runs.
        if (v.id == R.id.positiveButton || v.id == R.id.positive) {
            listener!!.onPositive(id)
        } else if (v.id == R.id.negativeButton) {
            listener!!.onNegative(id)
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The host activity must implement ClickListener; with any other activity this cast
        // throws.
        listener = activity as ClickListener
        val dialog = dialog
        if (dialog != null) {
            dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setCanceledOnTouchOutside(false)
        }
        val v = inflater.inflate(R.layout.fragment_alert, container, false)
        // bindViews has to run before the cancel check below, because it is what loads id from the
        // arguments.
        bindViews(v)
        // Only the dialog with id 101 may be cancelled
        if (id != 101) {
            isCancelable = false
        }
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        private const val TAG = "a"

        /**
         * Pass an empty negativeMessage for a one-button alert; the values travel in the arguments
         * Bundle, so the framework can rebuild the fragment with the same content.
         */
        fun newInstance(title: String,
                        body: String,
                        positiveMessage: String,
                        negativeMessage: String,
                        id: Int): AlertDialogFragment {
            val fragment = AlertDialogFragment()
            val args = Bundle()
            args.putString("title", title)
            args.putString("body", body)
            args.putString("positive", positiveMessage)
            args.putString("negative", negativeMessage)
            args.putInt("id", id)
            fragment.arguments = args
            return fragment
        }
    }

    interface ClickListener {
        fun onPositive(id: Int)
        fun onNegative(id: Int)
    }

    override fun show(manager: FragmentManager, tag: String) {
        super.show(manager, tag)
    }
}
