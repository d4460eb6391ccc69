/*
 * Fetches one indicator's detail records from the server and shows them as a 13-slot bar chart. A
 * header button hands the parsed records to Chart2Activity. initData reads the id, title and unit
 * extras and starts getData. The HTTP callback passes the response body to processData, which
 * parses it into bean and calls setBarChart. bean, unit, unitValue and xValues are shared between
 * the chart setup and the two formatters the chart calls while drawing.
 */
package com.quanotix.china.zhongjin.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.utils.ViewPortHandler
import com.quanotix.china.zhongjin.App
import com.quanotix.china.zhongjin.R
import com.quanotix.china.zhongjin.base.BaseActivity
import com.quanotix.china.zhongjin.bean.IndexManagerDetailBean
import com.quanotix.china.zhongjin.util.GsonUtil
import com.quanotix.china.zhongjin.view.WaitDialog
import com.lidroid.xutils.HttpUtils
import com.lidroid.xutils.exception.HttpException
import com.lidroid.xutils.http.ResponseInfo
import com.lidroid.xutils.http.callback.RequestCallBack
import com.lidroid.xutils.http.client.HttpRequest
import kotlinx.android.synthetic.main.act_chart.*
import java.text.DecimalFormat
import java.util.Random

class ChartActivity : BaseActivity() {

    var id = ""
    var title = ""
    var unit = ""
    /**
     * Unit label chosen by setBarChart from the unit code and shown beside the chart.
     */
    var unitValue = ""
    var waitDialog: WaitDialog? = null
    var bean: IndexManagerDetailBean? = null
    /**
     * Axis labels indexed by bar x position, read back by formatter.
     */
    val xValues: MutableList<String> = mutableListOf()
    /**
     * Bar entries for the current chart, replaced with a new list on each setBarChart call.
     */
    var dataList: MutableList<BarEntry> = mutableListOf()
    private var decimalFormat: DecimalFormat? = null

    override fun initView() {
        setContentView(R.layout.act_chart)

        waitDialog = WaitDialog(this, android.R.style.Theme_Translucent_NoTitleBar)
    }

    override fun initData() {
        try
        {
            // Groups thousands and keeps at most two decimals, so 1234567.891 formats as
            // 1,234,567.89.
            decimalFormat = DecimalFormat("#,###.##");
            id = intent.getStringExtra("id")
            title = intent.getStringExtra("title")
            unit = intent.getStringExtra("unit")

            findViewById<ImageView>(R.id.nav_back).setOnClickListener { this.finish() }
            findViewById<TextView>(R.id.nav_title).text = title
            findViewById<TextView>(R.id.nav_tv_right).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.nav_tv_right).text = "图表"


            // Does nothing until a response has been parsed into bean. After that it opens
            // Chart2Activity with the records, title and unit extras that Chart2Activity reads.
            findViewById<TextView>(R.id.nav_tv_right).setOnClickListener {

                if (bean == null) return@setOnClickListener
                val it = Intent(this, Chart2Activity::class.java)
                val b = Bundle()
                b.putSerializable("data", bean!!)
                it.putExtras(b)
                it.putExtra("title", title)
                it.putExtra("unit", unit)
                startActivity(it)
            }

            getData()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getData() {
        waitDialog!!.show()

        // The id extra is appended to the query as is. The shared App cookie store sends the app's
        // cookies with the request.
        val url = App.APPHOST + "/targetApp/getAppTargetDetail?id=" + id

        val httpUtils = HttpUtils()
        httpUtils.configCookieStore(App.cookieStore)
        httpUtils.send(HttpRequest.HttpMethod.GET, url, object : RequestCallBack<String>() {

            // Only closes the dialog. bean stays null, so the right-hand button keeps doing
            // nothing.
            override fun onFailure(e: HttpException?, msg: String?) {
                println("指标详情请求失败")
                waitDialog!!.dismiss()
            }

            override fun onSuccess(p0: ResponseInfo<String>?) {
                println("指标详情请求成功")
                processData(p0!!.result)
            }
        })
    }

    fun processData(result: String) {
        try {
            // Dismissed before parsing, so the dialog closes even when parsing throws.
            waitDialog!!.dismiss()

            // Wraps the response body in an object under a data key so it maps onto
            // IndexManagerDetailBean, e.g. a body [a,b] becomes {"data":[a,b]}.
            val tmpJson = "{\"data\":" + result + "}"
            bean = GsonUtil.jsonToBean(tmpJson, IndexManagerDetailBean::class.java)

            setBarChart(bean!!.data)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun setPieChart(list: List<IndexManagerDetailBean.Item>) {
        val dataList: MutableList<PieEntry> = mutableListOf()

        (0..(list.size - 1)).forEach {
            val ent = PieEntry(it.toFloat(), list[it].value)
            dataList.add(ent)
        }

        val pieDataSet = PieDataSet(dataList, "")

        val pieData = PieData(pieDataSet)

        findViewById<PieChart>(R.id.pieChart).setData(pieData)
        findViewById<PieChart>(R.id.pieChart).invalidate()

    }

    private fun setLineChart(list: List<IndexManagerDetailBean.Item>) {

    }

    /**
     * Places records right-aligned in slots 0 to 12. With 5 records, start is 8: slots 0 to 7 get
     * empty labels and zero bars, and records 0 to 4 land in slots 8 to 12. With 13 or more
     * records, start is 0 and only the first 13 are drawn. Slot 13 gets an extra empty bar and
     * label.
     */
    private fun setBarChart(list: List<IndexManagerDetailBean.Item>) {
        val random = Random()
        dataList = mutableListOf()

        // pad the front with empty bars so that 13 slots are always shown
        var start = 0
        if (list.size < 13) {
            start = 13 - list.size
        }
        (0..(start - 1)).forEach {
            xValues.add(it, "")

            val tmpEnt = BarEntry(it.toFloat(), 0.0f)
            dataList.add(tmpEnt)
        }
        (start..12).forEach {
            var v: Float = random.nextInt(1000000000) * 1000f
            var mRandom = Random()
            if (mRandom.nextInt(10) / 2 == 0) {
                v *= -1
            }

            // Scales each value by the unit code and sets the matching label. 02 divides by 10000,
            // 03 by 100000000, and any other code keeps the raw value; e.g. 250000 under 02 plots
            // as 25.
            val y = when (unit) {
                "02" -> {
                    unitValue = "万元"
                    list[it - start].value.toFloat() / (10000)
                }
                "03" -> {
                    unitValue = "亿元"
                    list[it - start].value.toFloat() / (100000000)
                }
                else -> {
                    unitValue = "元"
                    list[it - start].value.toFloat()
                }
            }
            var ent = BarEntry(it.toFloat(), y)
            dataList.add(ent)

            // Labels use the last two characters of dayId, with the 月 suffix when dayId has six
            // characters and 日 otherwise. A label starting with 0 loses its zero, so a dayId
            // ending in 07 gives 7 plus the suffix, while one ending in 10 stays 10.
            var xv = list[it - start].dayId
            val xt = if (xv.length == 6) "月" else "日"
            xv = xv.substring(xv.length - 2) + xt
            if (xv.startsWith("0")) {
                xv = xv.replace("0", "")
            }

            xValues.add(it, xv)
        }

        // The empty bar at x 13 gives the axis a final slot. It is removed again once the chart is
        // configured.
        val end = BarEntry(13f, 0f)
        xValues.add(13, "")
        dataList.add(end)

        var barDataSet = BarDataSet(dataList, "");
        var colorList: MutableList<Int> = mutableListOf()
        colorList.add(resources.getColor(R.color.chartColor9))
        barDataSet.setColors(colorList)

        var barData: BarData = BarData(barDataSet)
        barData.setValueFormatter(valueFormatter)
        // Value labels above the bars are hidden, so only the axes carry text.
        barData.setDrawValues(false)

        var xAxis = barChart.getXAxis()
        xAxis.setGranularity(1f)

        xAxis.setValueFormatter(formatter)
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setTextSize(10f)
        // Thirteen labels at granularity 1 with the maximum at 13 put one label under each slot.
        xAxis.setLabelCount(13);
        xAxis.setAxisMaximum(13f);

        findViewById<TextView>(R.id.tv_chart_unit).text = "人民币 / " + unitValue

        val des: Description = Description()
        des.setText("数值单位: " + unitValue);
        barChart.setDescription(des)
        des.setEnabled(false)

        barChart.setNoDataText("没有数据")
        barChart.animateY(1000)
        // With touch off, the chart cannot be zoomed, dragged or highlighted.
        barChart.setTouchEnabled(false)
        barChart.setData(barData)

        val legend = barChart.getLegend()
        legend.setEnabled(false)

        var left = barChart.getAxisLeft()
        left.setEnabled(true);

        left.setDrawGridLines(false);
        left.setLabelCount(5)
        left.setSpaceBottom(0f)

        var right = barChart.getAxisRight()
        right.setEnabled(false);
        right.setDrawGridLines(false);

        barChart.getXAxis().setDrawGridLines(false);
        barChart.setDrawValueAboveBar(true)
        barChart.invalidate()

        // Drops the padding entry added at x 13 from dataList, then has the data and the chart
        // recompute. The axis maximum set above still keeps room for slot 13.
        if (dataList.size > 0) {
            dataList.removeAt(dataList.size - 1)
        }

        barChart.getData().notifyDataChanged()
        barChart.notifyDataSetChanged()
    }

    /**
     * Maps an axis position to its label in xValues. Positions at or past the end of the list get
     * an empty string.
     */
    private var formatter: IAxisValueFormatter = object : IAxisValueFormatter {

        override fun getFormattedValue(value: Float, axis: AxisBase): String? {
            return if (value.toInt() >= xValues.size) "" else xValues[value.toInt()]
        }

        fun getDecimalDigits(): Int {
            return 0
        }
    }

    val test = ""

    /**
     * For unit 01 it formats the record value found in bean.data at the entry's x position. For
     * any other unit it formats the scaled bar value. Both paths go through decimalFormat.
     */
    private var valueFormatter: IValueFormatter = object : IValueFormatter {
        override fun getFormattedValue(value: Float, entry: Entry, dataSetIndex: Int,
                                       viewPortHandler: ViewPortHandler): String {
            return if (unit == "01") {
                decimalFormat!!.format(bean!!.data.get(entry.x.toInt()).value.toFloat())
            } else {
                decimalFormat!!.format(entry.y)
            }
        }
    }
}
