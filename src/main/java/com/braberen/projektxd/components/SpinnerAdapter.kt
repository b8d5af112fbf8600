/*
 * Supplies SpinnerItem rows to an Android spinner. getView draws the selected value on a rounded
 * shape tinted with the item's color and shortens long names. getDropDownView starts from that
 * view and repaints it as a plain row with the full name. When isLastPostHint is set, the last
 * list entry is left out of getCount, so the drop-down lists one entry fewer while getView can
 * still draw that entry as the hint.
 */
package com.braberen.projektxd.components

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.braberen.projektxd.R

open class SpinnerAdapter(
    private val items: List<SpinnerItem>,
    private val context: Context,
    private val isLastPostHint: Boolean = false
) : BaseAdapter() {

    override fun getCount(): Int {
        if(isLastPostHint) {
            // For example, 5 items give a count of 4, so index 4 is reached only when getView is
            // asked for it directly.
            return items.size - 1
        }
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is just the position, so it changes whenever the list order changes.
        return position.toLong()
    }

    protected fun _getShortText(text: String): String {
        var shortText = text;
        // Names over 18 characters become their first 15 plus three dots, 18 in total: a
        // 20-character name is cut to 15 characters and the dots, while a name of exactly 18 is
        // kept whole.
        if(text.length > 18) {
           shortText = text.substring(0, 15) + "..."
        }
        return shortText
    }

    @SuppressLint("ViewHolder", "InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = items[position]

        val inflater: LayoutInflater = LayoutInflater.from(context)
        val view: View = inflater.inflate(R.layout.spinner_item, null)
        val spinnerText: CheckedTextView = view.findViewById(R.id.spinnerText)

        //set background
        val shape = ContextCompat.getDrawable(context, R.drawable.round_corners)
        if(isLastPostHint) {
            // count already excludes the hint, so only the last position skips the tint and keeps
            // the plain rounded shape.
            if (position < count) {
                shape?.setColorFilter(item.color, PorterDuff.Mode.SRC_IN)
            }
        } else {
            shape?.setColorFilter(item.color, PorterDuff.Mode.SRC_IN)
        }

        // Items with an empty id are drawn in the hint color and all others in black.
        if (item.id == "") {
            val colorHint =
                ContextCompat.getColor(context, R.color.ProjektXdHintText)
            spinnerText.setTextColor(colorHint)
        } else {
            spinnerText.setTextColor(ContextCompat.getColor(context, R.color.black))
        }

        spinnerText.text = _getShortText(item.name)
        view.background = shape

        return view
    }

    @SuppressLint("InflateParams", "ViewHolder")
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = items[position]

        // BaseAdapter builds the drop-down view by calling getView, so this starts from a freshly
        // inflated, already tinted spinner_item view and restyles it.
        val view = super.getDropDownView(position, convertView, parent) as TextView
        val spinnerText: CheckedTextView = view.findViewById(R.id.spinnerText)

        //set background
        val shape = ContextCompat.getDrawable(context, R.drawable.default_corners)

        //View styling
        view.textSize = 14F
        view.setPadding(6.toDp(context),
            6.toDp(context),
            6.toDp(context),
            6.toDp(context))
        // Color 0 is fully transparent, so SRC_IN hides the shape's fill and drop-down rows in
        // this class have no colored background.
        shape?.setColorFilter(0, PorterDuff.Mode.SRC_IN)

        // Unlike the closed view, drop-down rows show the full name without shortening.
        spinnerText.text = item.name
        view.background = shape

        return (view)
    }

}
