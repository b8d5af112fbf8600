/*
 * Specializes SpinnerAdapter so the closed spinner shows each item's full, unshortened name on a
 * rounded shape tinted with the item's color. Drop-down rows also get the item's color, where the
 * parent leaves them transparent. Drop-down rows are first built through the parent chain and then
 * restyled here, so the count and hint rules come from SpinnerAdapter.
 */
package com.braberen.projektxd.components

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.braberen.projektxd.R

class PrioritySpinnerAdapter(
    private val items: List<SpinnerItem>,
    private val context: Context,
    private val isLastPostHint: Boolean = false
) :
    SpinnerAdapter(items, context, isLastPostHint) {

    @SuppressLint("ViewHolder", "InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = items[position]

        val inflater: LayoutInflater = LayoutInflater.from(context)
        // A new view is inflated on every call and convertView is ignored, so no view is reused
        // between positions.
        val view: View = inflater.inflate(R.layout.spinner_item, null)
        val spinnerText: CheckedTextView = view.findViewById(R.id.spinnerText)

        //set background
        val shape = ContextCompat.getDrawable(context, R.drawable.round_corners)
        if(isLastPostHint) {
            // With a trailing hint, count is one less than the number of items, so with 4 items
            // positions 0 to 2 are tinted and position 3, the hint, keeps the untinted shape.
            if (position < count) {
                shape?.setColorFilter(item.color, PorterDuff.Mode.SRC_IN)
            }
        } else {
            shape?.setColorFilter(item.color, PorterDuff.Mode.SRC_IN)
        }

        if (item.id == "") {
            val colorHint =
                ContextCompat.getColor(context, R.color.ProjektXdHintText)
            spinnerText.setTextColor(colorHint)
            // Color 0 is fully transparent, so SRC_IN clears the shape and the hint item shows no
            // colored background, whatever tint was set above.
            shape?.setColorFilter(0, PorterDuff.Mode.SRC_IN)
        } else {
            spinnerText.setTextColor(ContextCompat.getColor(context, R.color.black))
        }

        spinnerText.text = item.name
        view.background = shape

        return view
    }

    @SuppressLint("InflateParams", "ViewHolder")
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = items[position]

        // The parent's drop-down view supplies the padding and text size; the cast needs the root
        // of the spinner_item layout to be a TextView.
        val view = super.getDropDownView(position, convertView, parent) as TextView
        val spinnerText: CheckedTextView = view.findViewById(R.id.spinnerText)

        //set background
        val shape = ContextCompat.getDrawable(context, R.drawable.default_corners)

        //View styling
        view.textSize = 14F
        view.setPadding(6.toDp(context),
            6.toDp(context),
            6.toDp(context),
            6.toDp(context)
        )

        if (item.id == "") {
            spinnerText.text = item.name

            val colorHint =
                ContextCompat.getColor(context, R.color.ProjektXdHintText)
            spinnerText.setTextColor(colorHint)

            shape?.setColorFilter(0, PorterDuff.Mode.SRC_IN)
        } else {
            spinnerText.text = item.name

            // Non-hint rows keep their own color in the drop-down, replacing the transparent fill
            // the parent applied.
            shape?.setColorFilter(item.color, PorterDuff.Mode.SRC_IN)
        }

        view.background = shape

        return (view)
    }
}
