/*
 * Backs a list of device rows from a held list of device beans. setItems replaces that list and
 * asks the list to redraw; getCount and getItem read from it, and getView fills one row per
 * position. A row view is inflated only when the list passes no recycled view. Its holder is kept
 * in the view's tag, so a reused row reads the holder back instead of looking up its child views
 * again. Each row shows a prefixed, formatted name, a head image and a prefixed serial text.
 */
package com.callevel.locator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.callevel.locator.R
import com.callevel.locator.entity.MyDeviceBean
import com.callevel.locator.util.CommonUtils
import com.callevel.locator.view.CircleImageView

class MyDeviceAdapter(private val context: Context) : BaseAdapter() {

  private val items: ArrayList<MyDeviceBean> = ArrayList()
  private var convertView: View? = null
  private var currentItem: MyDeviceBean? = null

  /**
   * Copies the given data into the held list, so later changes to the caller's list do not show
   * until setItems is called again.
   */
  fun setItems(data: List<MyDeviceBean>) {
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
   * The id is just the position, so an id follows the slot and not the device; after setItems, id
   * 0 names whatever bean is now first.
   */
  override fun getItemId(position: Int): Long {
    return position.toLong()
  }

  override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
    val viewHolder: MyDeviceViewHolder

    // The holder stored in the tag here is what the else branch casts back when the row is reused.
    if (convertView == null) {
      this.convertView = LayoutInflater.from(context).inflate(R.layout.listview_mydevice, null)
      viewHolder = MyDeviceViewHolder(this.convertView!!)
      this.convertView?.tag = viewHolder
    } else {
      this.convertView = convertView
      viewHolder = this.convertView!!.tag as MyDeviceAdapter.MyDeviceViewHolder
    }

    currentItem = items[position]
    viewHolder.nameView.text = "昵称：" + CommonUtils.formatCarName(currentItem?.name)
    // b is null when currentItem or headpath is null, and false for an empty path; both cases fall
    // to the default image, so only a non-empty path reaches loadBitmap.
    val b = currentItem?.headpath?.isNotEmpty()
    if (b == true) {
      viewHolder.headView.setImageBitmap(CommonUtils.loadBitmap(currentItem?.headpath))
    } else {
      viewHolder.headView.setImageResource(R.mipmap.default1)
    }
    viewHolder.gprsView.text = "序列号：" + currentItem?.gprs
    return this.convertView!!
  }

  /**
   * Holds the row's child views, found once when the row is first inflated.
   */
  inner class MyDeviceViewHolder(views: View) {
    val nameView: TextView = views.findViewById(R.id.myDevice_lv_name)
    private val iconView: ImageView = views.findViewById(R.id.myDevice_lv_iv)
    val headView: CircleImageView = views.findViewById(R.id.myDevice_haed)
    val gprsView: TextView = views.findViewById(R.id.gprs)
  }
}
