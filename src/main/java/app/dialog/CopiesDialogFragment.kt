package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.NumberPicker
import androidx.fragment.app.DialogFragment
import control_systems.docq.R
import sysarix.e_follow.controller.job_details.JobDetailsActivity

/**
 *
 * Opens a [DialogFragment] where the number
 * of copies of a job can be changed through a number
 * picker
 *
 */

class CopiesDialogFragment(private var copies: Int, private val callback: (Int) -> (Unit)) : DialogFragment() {

    /**
     * Used by the fragment manager to recreate a shown dialog, e.g. after rotation. That dialog
     * has no callback to hand the number to, so onCreate closes it.
     */
    constructor() : this(1, {})

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    private val presets = intArrayOf(
        9, 25, 99, 999
    )

    /**
     * get the next preset that is higher than
     * the current value. If all were exhausted
     * return the current value
     */

    private fun getPreset(copies: Int): Int {
        // Presets are ascending, so the first one above copies is the next step up, e.g. 5 -> 9, 9
        // -> 25.
        for(p in presets) {
            if(p > copies) return p
        }
        // Above 999 the value itself is returned, e.g. 1000 -> 1000, so the maximum never falls
        // below the current count.
        return copies
    }

    /**
     * configure all elements of the view,
     * a number picker whose maximum can be raised
     * step by step through the presets // i.e 9 -> 25 -> 99 -> 999
     * and a cancel // ok button pair
     */

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // get and prepare the number picker

        val numberEdit : NumberPicker = view.findViewById(R.id.copies_dialog_number_picker)

        numberEdit.minValue = 1
        // The maximum starts one preset above the current count, e.g. copies 9 gives a maximum of
        // 25.
        numberEdit.maxValue = getPreset(copies)
        numberEdit.value = copies
        // Without wrapping, scrolling past the maximum stops there instead of jumping back to 1.
        numberEdit.wrapSelectorWheel = false

        // set the listener
        // for when the value of the picker changed

        numberEdit.setOnValueChangedListener { _, _, value -> copies = value }

        // get the button that raises the maximum of the
        // number picker to the next one out of a set of presets

        val moreButton = view.findViewById<Button>(R.id.copies_dialog_more)

        moreButton.setOnClickListener {

            // lock this button if there is no next
            // available higher number for this number picker

            val max = getPreset(numberEdit.maxValue)
            // At 999 or above getPreset returns the same maximum. The button is therefore disabled
            // on the press after the last raise, not when the last raise happens.
            if(max <= numberEdit.maxValue) {
                moreButton.isEnabled = false
            }
            else {
                numberEdit.maxValue = max
            }

        }

        // cancel the dialog

        val cancelButton = view.findViewById<Button>(R.id.copies_dialog_cancel)

        cancelButton.setOnClickListener {
            dismiss()
        }

        // accept and push the current number of the picker
        // to the callback

        val continueButton = view.findViewById<Button>(R.id.copies_dialog_ok)

        continueButton.setOnClickListener {
            // Clearing focus makes the picker take in a number still being typed, so the listener
            // updates copies before the callback reads it.
            numberEdit.clearFocus()
            // Gets the last picked value, or the constructor value if the picker was never moved.
            callback(copies)
            dismiss()
        }

    }

    /**
     * open the dialog and push it into the view hierarchy
     * by registering it with the fragment manager under a tag
     */

    fun showCopiesDialog(jobDetailsActivity: JobDetailsActivity) {
        // The tag lets the fragment manager find this dialog again.
        super.show(jobDetailsActivity.supportFragmentManager, "change_copies_dialog")
    }

    /**
     * inflate the supplied view from the
     * layout the fragment is bound to
     */

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_job_details_copies, container)
    }

}
