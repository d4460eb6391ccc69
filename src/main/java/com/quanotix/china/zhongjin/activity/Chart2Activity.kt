/*
 * Shows an indicator's detail records as a list, using the records, title and unit passed in by
 * ChartActivity. initData fills the title and builds the adapter the first time it runs. If any of
 * this throws, the exception is only printed.
 */
package com.quanotix.china.zhongjin.activity

import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.quanotix.china.zhongjin.R
import com.quanotix.china.zhongjin.adapter.Chart2Adapter
import com.quanotix.china.zhongjin.base.BaseActivity
import com.quanotix.china.zhongjin.bean.IndexManagerDetailBean

class Chart2Activity : BaseActivity() {

    var adapter: Chart2Adapter? = null
    var bean: IndexManagerDetailBean? = null

    override fun initView() {
        setContentView(R.layout.act_chart2)

        findViewById<ImageView>(R.id.nav_back).setOnClickListener { this.finish() }
    }

    override fun initData() {
        try {
            // The records, title and unit come from extras that ChartActivity puts on the intent
            // when its right-hand header button is tapped.
            bean = intent.getSerializableExtra("data") as IndexManagerDetailBean?
            val title = intent.getStringExtra("title")
            val unit = intent.getStringExtra("unit")
            findViewById<TextView>(R.id.nav_title).setText(title)

            // The adapter is built only once. On later calls the existing adapter is refreshed and
            // gets no new data.
            if (adapter == null) {
                adapter = Chart2Adapter(this, bean!!.data, unit!!)
                findViewById<ListView>(R.id.lv_chart2).setAdapter(adapter)
            } else {
                adapter!!.notifyDataSetChanged()

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
