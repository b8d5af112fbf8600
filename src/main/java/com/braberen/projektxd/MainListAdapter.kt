/*
 * Shows a mixed list of content rows, date headers and group headers in a RecyclerView, choosing a
 * layout for each row from the item's type code. onCreateViewHolder maps each type to a holder
 * class, and onBindViewHolder fills that holder by checking its class and casting the item to the
 * matching model. Taps and edit presses go out through one listener held in the companion object,
 * which every adapter instance shares. showMenu and closeMenu change the show-menu flag on the
 * items themselves and then rebind the whole list, so that state lives in the data rather than in
 * the adapter.
 */
package com.braberen.projektxd

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

class MainListAdapter(private val items: List<MainListItem>, private val context: Context) :
    RecyclerView.Adapter<MainListAdapter.MainListViewHolder>() {

    companion object{
        /**
         * Because this is static, every adapter and every row reports to the last listener
         * assigned here. While it is null, taps are dropped.
         */
        var onAdapterListner: MainListAdapterListner? = null
    }

    override fun getItemViewType(pos: Int): Int {
        return items[pos].getType()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainListViewHolder {
        val mInflater = LayoutInflater.from(context)
        // A code with no branch of its own falls through to the full item layout. This includes
        // TYPE_CONTENT and any unknown value.
        return when (viewType) {
            MainListItem.TYPE_CONTENT_SMALL -> {
                MainListItemSmallViewHolder(mInflater.inflate(R.layout.mainlist_item_small, parent, false))
            }
            MainListItem.TYPE_CONTENT_SHOW_MENU -> {
                MainListMenuViewHolder(mInflater.inflate(R.layout.mainlist_menu, parent, false))
            }
            MainListItem.TYPE_DATEGROUP -> {
                MainListDateGroupViewHolder(mInflater.inflate(R.layout.mainlist_dategroup, parent, false))
            }
            MainListItem.TYPE_GROUP -> {
                // Group headers reuse the date-group layout, which is why their holder looks up
                // txtItemDate.
                MainListGroupViewHolder(mInflater.inflate(R.layout.mainlist_dategroup, parent, false))
            }
            else -> {
                MainListItemViewHolder(mInflater.inflate(R.layout.mainlist_item, parent, false))
            }
        }
    }

    override fun onBindViewHolder(holder: MainListViewHolder, position: Int) {
        // MainListItemViewHolder extends MainListItemSmallViewHolder, so this branch binds both
        // the small and the full content rows.
        if (holder is MainListItemSmallViewHolder) {
            // This assumes every content row holds a ContentListItem. Any other model here throws
            // ClassCastException.
            val item: ContentListItem = items[position] as ContentListItem
            var name = item.ticketname
            if (holder is MainListItemViewHolder) {
                holder.textProjectName.text = item.projectname
                // Only the full layout gets the level prefix. For example, an ACTION item with
                // level 3 and ticket name "Fix" shows "3 Fix".
                if (item.getContentType() == ContentListItem.Type.ACTION) {
                    name = item.level.toString() + " " + name
                }
            }

            holder.textName.text = name


            holder.constraint.setOnClickListener {

                // Reports the item together with the position captured when the row was bound.
                onAdapterListner?.onClickEdit(item,position)
            }
            // A long press opens the row's menu
            holder.constraint.setOnLongClickListener {
                showMenu(position)
                true
            }

            val priority = item.viewPriority

            // An item without priority clears the background a recycled row may still hold.
            priority?.let {
                val gd = GradientDrawable()
                    .apply {
                        shape = GradientDrawable.RECTANGLE

                        this.setColor(it.color)
                        // Converts 5 dp to pixels, for example 10 px on a screen with density 2.
                        val radius = 5 * context.resources.displayMetrics.density
                        // rounded on the left side only
                        cornerRadii = floatArrayOf(radius, radius, 0f, 0f, 0f, 0f, radius, radius)
                    }
                ViewCompat.setBackground(holder.textPriority, gd)

            } ?: ViewCompat.setBackground(holder.textPriority, null)

            // Sets an exact pixel height: the row's height at bind time plus 10 px. Before the
            // row's first layout, that height reads 0.
            holder.textPriority.height = holder.itemView.height + 10

        }
        if (holder is MainListMenuViewHolder) {
            // Menu rows also carry a ContentListItem. Their edit button reports the same event as
            // a tap on a content row.
            val item: ContentListItem = items[position] as ContentListItem
            holder.llayoutEdit.setOnClickListener {
                onAdapterListner?.onClickEdit(item,position)
            }
        }
        if (holder is MainListDateGroupViewHolder) {
            val item: DateGroupListItem = items[position] as DateGroupListItem
            holder.textDate.text = item.dateTitle
        }
        if (holder is MainListGroupViewHolder) {
            val item: GroupListItem = items[position] as GroupListItem
            holder.textGroup.text = item.groupTitle
        }

    }

    /**
     * Clears every flag before setting one, so at most one item has its menu shown. position must
     * be a valid index into items.
     */
    fun showMenu(position: Int) {

        for (item in items) {
            item.setShowMenu(false)
        }

        items[position].setShowMenu(true)
        // Rebinding all rows lets each one pick up its item's new flag and type code.
        notifyDataSetChanged()


    }

    /**
     * Scans linearly and stops at the first flagged item. An empty list gives false.
     */
    fun isMenuShown(): Boolean {
        for (item in items) {
            if (item.isShowMenu())
                return true
        }
        return false
    }

    /**
     * Does the same reset as showMenu but marks no new row.
     */
    fun closeMenu() {

        for (item in items) {
            item.setShowMenu(false)
        }
        notifyDataSetChanged()
    }

    /**
     * Common base that lets the adapter hold any of the five holder kinds below. It adds nothing
     * of its own.
     */
    open class MainListViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    open class MainListItemSmallViewHolder(view: View) : MainListViewHolder(view) {
        val textPriority: TextView = view.findViewById(R.id.txtItemPriority)
        val textName: TextView = view.findViewById(R.id.txtItemName)
        open val constraint: ConstraintLayout = view.findViewById(R.id.constrain_mainlist_item)
    }

    class MainListItemViewHolder(view: View) : MainListItemSmallViewHolder(view) {
        val textProjectName: TextView = view.findViewById(R.id.txtItemProjectName)
        override val constraint: ConstraintLayout = view.findViewById(R.id.constrain_mainlist_item)
    }

    class MainListMenuViewHolder(view: View) : MainListViewHolder(view) {

        val llayoutEdit: LinearLayout = view.findViewById(R.id.linearLayoutEdit)

    }

    class MainListDateGroupViewHolder(view: View) : MainListViewHolder(view) {

        val textDate: TextView = view.findViewById(R.id.txtItemDate)

    }

    class MainListGroupViewHolder(view: View) : MainListViewHolder(view) {

        val textGroup: TextView = view.findViewById(R.id.txtItemDate)

    }


}
