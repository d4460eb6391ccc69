/*
 * Builds a tabbed pager over a list of index records, with one IndexManagerChildPager per record
 * titled by its idxName. These pages are wired into a ViewPager and a TabPageIndicator. Child
 * pages fill their content lazily: initData runs on the first page at setup and on each page when
 * it is selected. initView must run first, since processData reaches the views through v.
 */
package com.quanotix.china.zhongjin.pager

import android.content.Context
import android.support.v4.view.ViewPager
import android.view.View
import com.quanotix.china.zhongjin.R
import com.quanotix.china.zhongjin.adapter.IndexManagerPagerAdapter
import com.quanotix.china.zhongjin.base.BasePager
import com.viewpagerindicator.TabPageIndicator

class IndexManagerPager(ctx: Context, its: List<Map<String, String>>) : BasePager(ctx) {

    var v: View? = null
    var items: List<Map<String, String>> = its
    private var pagers: MutableList<BasePager> = ArrayList()
    private var titleList: MutableList<String> = ArrayList()

    override fun initView(): View {
        v = View.inflate(context, R.layout.paper_index_manager, null)
        return v!!
    }

    override fun initData() {
        processData("")
    }

    fun processData(result: String) {
        try {
            titleList.clear()
            pagers.clear()

            for (item in items) {
                 // A record without idxName throws inside the try. The exception is printed and
                 // the titles added so far are kept, so only the records before it get pages.
                 titleList.add(item.get("idxName")!!)
            }


        } catch (ex: Exception) {
            println(ex.message)

        }

        for (i in 0..titleList.size - 1) {
            println("paper: $i =====${items.size}" )
            pagers.add(IndexManagerChildPager(context, items[i]))
        }

        (v!!.findViewById(R.id.vp_index_manager_content) as ViewPager).setAdapter(IndexManagerPagerAdapter(pagers, titleList,2))
        (v!!.findViewById(R.id.idi_index_manager_content) as TabPageIndicator).setVisibility(View.VISIBLE)
        (v!!.findViewById(R.id.idi_index_manager_content) as TabPageIndicator).setViewPager(v!!.findViewById(R.id.vp_index_manager_content) as ViewPager)
        (v!!.findViewById(R.id.idi_index_manager_content) as TabPageIndicator).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                println("onPageScrolled:$position")
            }

            override fun onPageSelected(position: Int) {
                // Runs the child's initData each time its page is selected. The child clears its
                // chart container first, so the chart is replaced rather than stacked.
                pagers[position].initData()
            }

            override fun onPageScrollStateChanged(state: Int) {
                println("onPageScrollStateChanged:$state")
            }
        })
        // Guarded because an empty items list leaves no page to initialise.
        if (pagers.size > 0) {
            (v!!.findViewById(R.id.idi_index_manager_content) as TabPageIndicator).notifyDataSetChanged()
            pagers[0].initData()
        }
    }
}
