/*
 * List adapter that shows each item's value with a unit suffix and its dayId. The value is scaled
 * by the unit code passed in at construction. Rows are recycled through a ViewHolder stored in the
 * view's tag.
 */
package com.quanotix.china.zhongjin.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quanotix.china.zhongjin.R
import com.quanotix.china.zhongjin.base.MyBaseAdapter
import com.quanotix.china.zhongjin.bean.IndexManagerDetailBean
import java.text.DecimalFormat

class Chart2Adapter(ctx: Context, lst: List<IndexManagerDetailBean.Item>,unit:String) : MyBaseAdapter<IndexManagerDetailBean.Item>(ctx, lst) {


    /**
     * "02" divides by 10,000 and appends 万元, "03" divides by 100,000,000 and appends 亿元. Any other
     * code shows the value unscaled with 元.
     */
    var ut: String = unit

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view: View

        var holder: ViewHolder
        // A new row is inflated and given a holder. A recycled row reuses the holder from its tag,
        // so findViewById runs once per row view.
        if (convertView == null) {
            view = View.inflate(context, R.layout.item_chart2, null)
            holder = ViewHolder(view)

            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        var bean: IndexManagerDetailBean.Item = list.get(position)

        // Groups thousands and keeps at most two decimals. For example, 123456789 with "02"
        // becomes 12345.6789, shown as "12,345.68 万元". With "03" it becomes "1.23 亿元".
        val df = DecimalFormat("#,###.##")

        val nunit: String
        val vu: Double


        when (ut) {
            "02" -> {
                nunit = "万元"
                vu = bean.value.toDouble() / 10000
                holder.value.setText(df.format(vu) + " " + nunit)
            }
            "03" -> {
                nunit = "亿元"
                vu = bean.value.toDouble() / 100000000
                holder.value.setText(df.format(vu) + " " + nunit)
            }
            else -> {
                nunit = "元"
                holder.value.setText(df.format(bean.value.toDouble()) + " " + nunit)
            }
        }



        holder.date.setText(bean.dayId)

        return view
    }

    private class ViewHolder(view: View) {
        val value: TextView = view.findViewById(R.id.tv_item_chart2_value) as TextView
        val date: TextView = view.findViewById(R.id.tv_item_chart2_date) as TextView
    }
}
