package app.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/**
 *
 * This class is a simple adapter implementation taking
 * care of calls from the ListAdapter interface but leaving
 * the processing up to subclasses
 *
 */

abstract class ItemListAdapter<T, VH>(activity : Activity, private val layoutHandle : Int, private var items : ArrayList<T>) : BaseAdapter() {

    private var listener : DataListFragment? = null
    private var inflater : LayoutInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    abstract fun createHolder(view : View): VH
    abstract fun bindHolder(holder : VH, item: T, position: Int)

    /**
     * notify the listener
     * when reaching the end of the internal item stack
     */

    fun notifyNearEnd(position: Int) {
        // Fires each time the row at the last position is built, e.g. at position 19 of 20 items,
        // so scrolling back to the end calls the listener again.
        if(position >= count - 1) {
            listener?.onAction()
        }
    }

    /**
     * set the elements of the adapter
     */

    fun setItems(items: ArrayList<T>) {
        // Only swaps the reference; getCount and getView read from the new list from here on.
        this.items = items
    }

    /**
     * set the listener waiting for the nearing of the adapter
     * item listing
     */

    fun setListener(listener: DataListFragment) {
        this.listener = listener
    }

    override fun getItem(position: Int): Any? {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are positions, so an id follows the slot, not the item, when the list changes.
        return position.toLong()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val rowView : View = LayoutInflater.from(parent?.context)
            .inflate(layoutHandle, parent, false)
        var holder =
            createHolder(rowView)
        // The listener is called before the row is bound, and on every build of the last row.
        notifyNearEnd(position)
        bindHolder(holder, items[position], position)
        return rowView
    }

}
