/*
 * Fills a list with one text row per user entry, showing its username. setItems swaps the held
 * contents and triggers a redraw. getView inflates a row only when no recycled view is passed,
 * stores the new holder in the view's tag, and on reuse reads that holder back from the tag.
 */
package com.callevel.locator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.callevel.locator.R
import com.callevel.locator.entity.UserPswBean

class UserPswAdapter(private val context: Context) : BaseAdapter() {
  private val items: MutableList<UserPswBean> = ArrayList()
  private var convertView: View? = null
  private var currentItem: UserPswBean? = null


  fun setItems(data: List<UserPswBean>) {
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

  /**
   * Position doubles as the id, so ids are not stable across setItems calls.
   */
  override fun getItemId(position: Int): Long {
    return position.toLong()
  }

  override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
    val viewHolder: UserPswViewHolder

    if (convertView == null) {
      this.convertView = LayoutInflater.from(context).inflate(R.layout.activity_home, null)
      viewHolder = UserPswViewHolder(this.convertView!!)
      this.convertView?.tag = viewHolder
    } else {
      this.convertView = convertView
      viewHolder = this.convertView!!.tag as UserPswAdapter.UserPswViewHolder
    }

    // position must lie in 0 until getCount(); any other value makes items[position] throw
    // IndexOutOfBoundsException.
    currentItem = items[position]
    viewHolder.nameView.text = currentItem!!.username


    return this.convertView!!
  }

  /**
   * Caches the name text view so reused rows skip the lookup.
   */
  inner class UserPswViewHolder(views: View) {
    val nameView: TextView = views.findViewById(R.id.tvName)

  }
}
