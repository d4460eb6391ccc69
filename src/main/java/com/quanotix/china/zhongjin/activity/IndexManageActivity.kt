/*
 * Fetches indicator data with a POST through the xUtils HttpUtils client, using the custom SSL
 * socket factory and the app's shared cookie store. It parses the reply into IndexManageBean and
 * builds one IndexManagerPager for each key of the data map, with the key as the tab title. The
 * pages go into a ViewPager with a tab indicator. A page's data is loaded only when the page is
 * shown: page 0 at setup, then any page when it is selected. An empty list shows the no-data text
 * instead. A failed request or a failed parse shows a toast and closes the activity.
 */
package com.quanotix.china.zhongjin.activity

import android.support.v4.view.ViewPager
import android.view.View
import android.widget.Toast
import com.quanotix.china.zhongjin.App
import com.quanotix.china.zhongjin.R
import com.quanotix.china.zhongjin.adapter.IndexManagerPagerAdapter
import com.quanotix.china.zhongjin.base.BaseActivity
import com.quanotix.china.zhongjin.base.BasePager
import com.quanotix.china.zhongjin.bean.IndexManageBean
import com.quanotix.china.zhongjin.pager.IndexManagerPager
import com.quanotix.china.zhongjin.util.GsonUtil
import com.quanotix.china.zhongjin.util.MySSL
import com.quanotix.china.zhongjin.view.WaitDialog
import com.lidroid.xutils.HttpUtils
import com.lidroid.xutils.exception.HttpException
import com.lidroid.xutils.http.ResponseInfo
import com.lidroid.xutils.http.callback.RequestCallBack
import com.lidroid.xutils.http.client.HttpRequest
import kotlinx.android.synthetic.main.act_index_manager.*

class IndexManageActivity : BaseActivity() {
    // Parsed reply. Each page-change callback reads it again to find the selected page's list.
    var bean: IndexManageBean? = null
    // Kept index-aligned with titleList: pagers[i] shows the list stored under titleList[i].
    private var pagers: MutableList<BasePager> = ArrayList()
    private var titleList: MutableList<String> = ArrayList()
    var waitDialog: WaitDialog? = null

    override fun initView() {
        setContentView(R.layout.act_index_manager)

        // Created here because getData and both callbacks dereference it with !!, so initView must
        // run before initData.
        waitDialog = WaitDialog(this,android.R.style.Theme_Translucent_NoTitleBar)

        nav_back.visibility = View.VISIBLE
        nav_back.setOnClickListener { finish() }




        nav_title.setText(R.string.indexManager)
    }

    override fun initData() {
        getData()


    }

    fun getData() {
        waitDialog!!.show()

        val url: String = App.APPHOST + "/targetApp/queryAppTarget"
        val httpUtils = HttpUtils()
        httpUtils.configSSLSocketFactory(MySSL.getSocketFactory())
        httpUtils.configCookieStore(App.cookieStore)
        httpUtils.send(HttpRequest.HttpMethod.POST,
                url,
                object : RequestCallBack<String>() {
                    // Hides the spinner and closes the screen, so a failed request never leaves an
                    // empty page open.
                    override fun onFailure(exception: HttpException?, message: String?) {
                        System.out.println("指标管理请求失败")

                        waitDialog!!.dismiss()

                        finishThis()
                    }

                    override fun onSuccess(response: ResponseInfo<String>?) {
                        // A null response throws here, because of the !!.
                        processData(response!!.result)
                    }
                })
    }

    fun processData(result: String) {

        try {
            waitDialog!!.dismiss()


            // Wraps the raw body as the value of a "data" field so it parses into the bean's map,
            // e.g. {"01":[...]} becomes {"data":{"01":[...]}}.
            val datas: String = "{\"data\":" + result + "}"
            bean = GsonUtil.jsonToBean(datas, IndexManageBean::class.java)
            // Keys are added in the map's iteration order, and that order sets the tab order.
            for (key in bean!!.data!!.keys) {
                titleList.add(key)
            }
        } catch (ex: Exception) {
            System.out.println(ex.message)

            finishThis()
            return
        }

        for (i in 0 until titleList.size) {
            System.out.println(" " + i + " ")
            var list = bean!!.data!!.get(titleList.get(i))
            pagers.add(IndexManagerPager(this@IndexManageActivity, list!!))
        }
        // Passing 1 tells the adapter to turn category codes into display labels.
        vp_index_manager.adapter = IndexManagerPagerAdapter(pagers, titleList, 1)

        idi_index_manager.visibility = View.VISIBLE
        idi_index_manager.setViewPager(vp_index_manager)

        idi_index_manager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(p0: Int) {

            }


            // initData runs on every selection of a non-empty page, including repeat visits.
            override fun onPageSelected(position: Int) {
                System.out.println("position: " + position)
                var list = bean!!.data!!.get(titleList.get(position))
                if (list!!.isEmpty()) {
                    tv_index_manager_nodata.visibility = View.VISIBLE
                } else {
                    tv_index_manager_nodata.visibility = View.GONE

                    pagers.get(position).initData()
                }
            }


            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

            }
        })




        // The listener is not called for the page shown at first, so page 0 is handled here. The
        // size check stops an empty map from indexing titleList[0].
        if (pagers.size > 0) {
            var list = bean!!.data!!.get(titleList.get(0))
            if (list!!.isEmpty()) {
                tv_index_manager_nodata.visibility = View.VISIBLE
            } else {
                pagers.get(0).initData()
            }
        }

    }


    // Used by both failure paths: shows a short toast, then finishes the activity.
    private fun finishThis() {
        var toast = Toast.makeText(this, "请求失败", Toast.LENGTH_SHORT)
        toast.show()

        finish()
    }


}
