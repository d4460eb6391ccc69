/*
 * Renders one index record as a page. It reads the current, previous and last-year figures from
 * the record's string map, strips thousands separators, scales them by the unit code, shows the
 * current figure with its unit label, and passes all three with their day labels to a ChartView.
 * initView must run before initData, because initData writes into the inflated view v. Tapping the
 * chart opens ChartActivity for the record's id.
 */
package com.quanotix.china.zhongjin.pager

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.quanotix.china.zhongjin.R
import com.quanotix.china.zhongjin.activity.ChartActivity
import com.quanotix.china.zhongjin.base.BasePager
import com.quanotix.china.zhongjin.view.ChartView
import java.text.DecimalFormat
import java.util.Random

class IndexManagerChildPager(ctx: Context, m: Map<String, String>) : BasePager(ctx) {

    var v: View? = null
    var map: Map<String, String>? = m

    override fun initView(): View {
        v = View.inflate(context, R.layout.paper_index_manager_child, null)
        return v!!
    }

    override fun initData() {
        val chartView = ChartView(context)

        val random = Random()

        val list = ArrayList<Int>()
        for (j in 0..2) {
            list.add(random.nextInt(10000))
        }

        var cv = map!!.get("currentData")!!
                .replace(",", "")

        var lv = map!!.get("lastData")!!
                .replace(",", "")

        var lyv = map!!.get("lastYearData")!!
                .replace(",", "")

        var value: Double

        var lastValue: Double

        var lastYearValue: Double

        var currencyStr: String

        // "02" shows values in units of ten thousand, "03" in units of a hundred million
        when (map!!.get("unit")) {
            "02" -> {
                currencyStr = " 万元"
                // Example: "12,345,678" becomes 12345678, and dividing by 10_000 gives 1234.5678.
                value = cv.toDouble() / 10_000
                lastValue = lv.toDouble() / 10_000
                lastYearValue = lyv.toDouble() / 10_000
            }
            "03" -> {
                currencyStr = " 亿元"
                value = cv.toDouble() / 100_000_000
                lastValue = lv.toDouble() / 100_000_000
                lastYearValue = lyv.toDouble() / 100_000_000
            }
            else -> {
                currencyStr = " 元"
                value = cv.toDouble()
                lastValue = lv.toDouble()
                lastYearValue = lyv.toDouble()
            }
        }

        // Groups thousands and keeps at most two decimals, so 1234.5678 shows as 1,234.57 and 5.0
        // shows as 5.
        val decimalFormat = DecimalFormat("#,###.##")

        (v!!.findViewById(R.id.tv_im_current) as TextView).text = decimalFormat.format(value)
        (v!!.findViewById(R.id.tv_im_currency) as TextView).text = currencyStr

        val currentDay = map!!.get("currentDay")
        val lastDay = map!!.get("lastDay")
        val lastYearDay = map!!.get("lastYearDay")

        // The chart gets the scaled values but the raw unit code, which must also be non-null.
        chartView.setData(value, lastValue, lastYearValue, currentDay, lastDay, lastYearDay, map!!.get("unit")!!)

        (v!!.findViewById(R.id.rl_index_manager_chartview) as RelativeLayout).removeAllViews()
        (v!!.findViewById(R.id.rl_index_manager_chartview) as RelativeLayout).addView(chartView)

        chartView.setOnClickListener(object:View.OnClickListener{
            override fun onClick(it: View) {
                val intent = Intent(context, ChartActivity::class.java)
                intent.putExtra("id",map!!.get("id"))
                intent.putExtra("title",map!!.get("idxName"))
                intent.putExtra("unit",map!!.get("unit"))
                // Needed because context is only a Context, and starting an activity from a
                // non-activity context requires a new task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        })
    }
}
