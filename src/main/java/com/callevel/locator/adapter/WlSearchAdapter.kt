/*
 * Shows search results as rows, each with a name and an address. setItems replaces the held
 * results and triggers a redraw. getView inflates a row only when the list hands it no recycled
 * view, keeps the row's holder in its tag, and on reuse takes the holder back from that tag before
 * setting both texts.
 */
package com.callevel.locator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.callevel.locator.R
import com.callevel.locator.entity.WlSearchBean

class WlSearchAdapter(private val context: Context) : BaseAdapter() {

  private val items: MutableList<WlSearchBean> = ArrayList()
  private var convertView: View? = null
  private var currentItem: WlSearchBean? = null

  fun setItems(data: List<WlSearchBean>) {
    items.clear()
    items.addAll(data)
    notifyDataSetChanged()
  }

  override fun getCount(): Int {
    return items.size
  }

  override fun getItem(position: Int): Any {
    return items[position]
  }

  override fun getItemId(position: Int): Long {
    return position.toLong()
  }

  override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
    val viewHolder: WlSearchViewHolder

    if (convertView == null) {
      this.convertView = LayoutInflater.from(context).inflate(R.layout.listview_search, null)
      viewHolder = WlSearchViewHolder(this.convertView!!)
      this.convertView?.tag = viewHolder
    } else {
      this.convertView = convertView
      // This cast relies on every recycled view having been inflated here with a
      // WlSearchViewHolder tag.
      viewHolder = this.convertView!!.tag as WlSearchAdapter.WlSearchViewHolder
    }

    currentItem = items[position]
    // A null name or address is passed straight to setText, which a TextView shows as empty text.
    viewHolder.nameView.text = currentItem?.name
    viewHolder.addressView.text = currentItem?.address


    return this.convertView!!
  }

  /**
   * Nested rather than inner, so the holder keeps no reference to the adapter.
   */
  class WlSearchViewHolder(view: View) {
    /**
     * The !! makes a missing id fail while the holder is being built, not later when a text is
     * set.
     */
    val nameView: TextView = view.findViewById<TextView>(R.id.lv_search_name)!!
    val addressView: TextView = view.findViewById<TextView>(R.id.lv_search_address)!!

  }

}
