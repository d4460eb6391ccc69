/*
 * Pager adapter whose pages are the root views of prebuilt BasePager objects. A view is added to
 * the container on instantiate and removed on destroy. The page count comes from titles, so pagers
 * must hold at least as many entries, in the same order.
 */
package com.quanotix.china.zhongjin.adapter

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import com.quanotix.china.zhongjin.base.BasePager

class IndexManagerPagerAdapter(ps: List<BasePager>, ts: List<String>,fr: Int) : PagerAdapter() {
    var pagers: List<BasePager> = ps
    var titles: List<String> = ts
    var title: String = ""
    var from: Int = fr

    override fun isViewFromObject(view: View?, `object`: Any?): Boolean {
        // The key returned by instantiateItem is the root view itself, so a direct comparison is
        // enough.
        return view == `object`
    }

    override fun getCount(): Int {
        return titles.size
    }

    override fun instantiateItem(container: ViewGroup?, position: Int): Any {
        container!!.addView(pagers.get(position).rootView)
        return pagers.get(position).rootView
    }

    override fun destroyItem(container: ViewGroup?, position: Int, `object`: Any?) {
        container!!.removeView(`object` as View)
    }

    /**
     * Returns the raw title unless from is 1. In that case, codes "01" to "05" are mapped to
     * category labels, and unknown codes stay unchanged. The title field is overwritten on each
     * call.
     */
    override fun getPageTitle(position: Int): CharSequence {
        title = titles[position]

        if (from == 1) {
            when (titles[position]) {
                "01" -> title = "租赁类"
                "02" -> title = "融资类"
                "03" -> title = "考核类"
                "04" -> title = "综合类"
                "05" -> title = "其他类"
            }
        }




        return title
    }

}
