/*
 * Shows push alarm records, each with its time and content, as list rows that have a delete
 * button. Rows are inflated once and then reused through a holder kept in the view tag. setItems
 * replaces the whole backing list. A row's button only reports its position to the registered
 * listener. deleteItem removes the record from the database by id and then from the list; the
 * adapter never calls it itself.
 */
package com.callevel.locator.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.TextView
import com.callevel.locator.R
import com.callevel.locator.db.DBAdapter
import com.callevel.locator.entity.PushBean
import com.orhanobut.logger.Logger
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

/** 报警推送列表适配器 */
class AlarmPushAdapter(private val context: Context) : BaseAdapter() {
  private val items: MutableList<PushBean> = ArrayList()
  private var convertView: View? = null
  private var currentItem: PushBean? = null
  private var listener: OnDeleteListener? = null
  private var dbAdapter: DBAdapter? = DBAdapter(context)

  /** 对外提供添加每一项的删除接口 */
  fun deleteItem(position: Int) {
    // The database is opened and closed around each single delete. The position must be in range,
    // or items[position] throws.
    dbAdapter?.open()
    Logger.d("id = ${items[position].id} , ")
    dbAdapter?.deletePushById(items[position].id)
    dbAdapter?.close()
    // The id is read before the row is removed from memory. Notifying afterwards shifts every
    // later position down by one.
    items.removeAt(position)
    notifyDataSetChanged()
  }

  fun setListener(listener: OnDeleteListener) {
    this.listener = listener
  }

  fun setItems(datalist: List<PushBean>) {
    items.clear()
    // The rows are copied into the adapter's own list, so later changes to datalist do not show
    // until setItems is called again.
    items.addAll(datalist)
    notifyDataSetChanged()
  }

  override fun getCount(): Int {
    return items.size
  }

  override fun getItem(position: Int): Any {
    return items[position]
  }

  override fun getItemId(position: Int): Long {
    // Ids equal positions, so they are not stable across deletes.
    return position.toLong()
  }

  @SuppressLint("SetTextI18n")
  override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
    val viewHolder: AlarmPushViewHolder
    if (convertView == null){
      // Inflating with a null parent means the row root's layout params are not applied.
      this.convertView = LayoutInflater.from(context).inflate(R.layout.listview_alarmpush,null)
      viewHolder = AlarmPushViewHolder(this.convertView!!)
      this.convertView?.tag = viewHolder
    }else{
      this.convertView = convertView
      viewHolder = this.convertView!!.tag as AlarmPushAdapter.AlarmPushViewHolder
    }
    // This shared field and this.convertView are overwritten on every call, so they hold only the
    // last row bound.
    currentItem = items[position]
    viewHolder.dateView.text = currentItem?.time
    viewHolder.contentView.text = currentItem?.content

    viewHolder.button.setOnClickListener {
      // The position is captured at bind time. After a delete, notifyDataSetChanged rebinds the
      // rows, so later rows get their shifted positions.
      listener?.onItemDelete(position)
      viewHolder.swipeMenu.c() //当手指离开删除了一个项后关闭已经打开的项
    }

    return this.convertView!!
  }

  interface OnDeleteListener {
    fun onItemDelete(position: Int)
  }

  class AlarmPushViewHolder(view: View) {
    val dateView: TextView = view.findViewById(R.id.alarmpushlv_date)
    val contentView: TextView = view.findViewById(R.id.alarmpushlv_content)
    val button: Button = view.findViewById(R.id.alarmpushlv_bt)
    val swipeMenu: SwipeMenuLayout = view.findViewById(R.id.pushlvitem)
  }
}
