/*
 * Shows a dialog that pages through approval rules and their check results and lets the user force
 * a submission. The arguments supply the task id, key and an optional ShowApprove2Bean. From the
 * bean's first content entry, initView builds one RulePage per rule, shown in a ViewPager with a
 * circle indicator. A page loads its data only when it is selected, except the first page, which
 * loads straight away. Submitting sends a local broadcast named by the task id, and only when the
 * bean allows forcing. getData can fetch the rules again and hand them to processData, which
 * rebuilds the same pageList in place.
 */
package com.quanotix.china.zhongjin.view

import android.app.DialogFragment
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView

import com.quanotix.china.zhongjin.App
import com.quanotix.china.zhongjin.R
import com.quanotix.china.zhongjin.adapter.RulePagerAdapter
import com.quanotix.china.zhongjin.bean.ShowApprove2Bean
import com.quanotix.china.zhongjin.pager.RulePage
import com.quanotix.china.zhongjin.util.GsonUtil
import com.lidroid.xutils.HttpUtils
import com.lidroid.xutils.exception.HttpException
import com.lidroid.xutils.http.RequestParams
import com.lidroid.xutils.http.ResponseInfo
import com.lidroid.xutils.http.callback.RequestCallBack
import com.lidroid.xutils.http.client.HttpRequest
import com.viewpagerindicator.CirclePageIndicator

class PopRules : DialogFragment() {
    private var mView: View? = null
    private var title = ""
    private var pageAdapter: RulePagerAdapter? = null
    private var pageList: MutableList<RulePage> = ArrayList()
    private var bean: ShowApprove2Bean? = null
    private var taskId: String = ""
    private var key: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super<DialogFragment>.onCreate(savedInstanceState)

    }

    /**
     * "taskId" must be present, because it is stored in a non-null String. A missing "title" (a
     * task opened from a push) or "key" is kept as "". "data" may be absent, which leaves bean null.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        title=args!!.getString("title") ?: ""
        taskId=args!!.getString("taskId")
        key=args!!.getString("key") ?: ""
        // The nullable cast lets "data" be absent, but a Serializable of another type throws
        // ClassCastException.
        bean= args!!.getSerializable("data") as ShowApprove2Bean?
        System.out.println("++++++++++++++++++ setArguments  id== "+taskId)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requestFeature has to run before the dialog's content is set, which is why it comes
        // here, before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE)
        return initView(inflater, container)

    }

    override fun onResume() {
        super<DialogFragment>.onResume()

    }

    private fun initView(inflater: LayoutInflater?, container: ViewGroup?): View {

        mView = inflater!!.inflate(R.layout.view_poprules, null)
        if (bean!=null) {
            (mView!!.findViewById(R.id.tv_htname) as TextView).setText(bean!!.content.get(0).name)
            // Rules and check results are paired by index. For example, three rules make pages 0
            // to 2, and checkResultList must hold at least three entries.
            for (i in 0..bean!!.content.get(0).ruleModelList.size - 1) {
                pageList.add(RulePage(App.context, bean!!.content.get(0).ruleModelList.get(i),bean!!.content.get(0).checkResultList.get(i)))
            }
            pageAdapter = RulePagerAdapter(pageList)
            (mView!!.findViewById(R.id.vp_poprules) as ViewPager).setAdapter(pageAdapter)
            (mView!!.findViewById(R.id.cpi_poprules_detail) as CirclePageIndicator)?.setViewPager((mView!!.findViewById(R.id.vp_poprules) as ViewPager));
            (mView!!.findViewById(R.id.cpi_poprules_detail) as CirclePageIndicator).setOnPageChangeListener(onPageChangeListener)
        }
        (mView!!.findViewById(R.id.vp_poprules) as ViewPager).addOnPageChangeListener(onPageChangeListener)
        // Setting the adapter does not fire onPageSelected for the first page, so page 0 is loaded
        // by hand.
        if (pageList.size>0)
            pageList.get(0).initData()
        // A missing bean or a canForce that is false or null grays out the button. The click
        // handler below checks the same condition.
        if (bean?.canForce != true){
            (mView!!.findViewById(R.id.btn_poprules_submit) as Button).setBackgroundResource(R.drawable.bg_btn_gray)
        }
        (mView!!.findViewById(R.id.btn_poprules_submit) as Button).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {
                if (bean?.canForce == true) {
                    System.out.println("++++++++++++++++++ 广播前  id== "+taskId)
                    var broadcastManager = LocalBroadcastManager.getInstance(App.context)
                    // The task id doubles as the broadcast action
                    broadcastManager.sendBroadcast(Intent(taskId))
                    // The dialog closes only after the broadcast is sent. When forcing is not
                    // allowed, it stays open.
                    dismiss()
                }
            }

        })
        (mView!!.findViewById(R.id.btn_poprules_cancel) as Button).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {
                dismiss()
            }

        })
        return mView as View
    }

    private fun getData() {
        var url= App.APPHOST + "/m/activiti/showApprove.json"
        var httpUtils=HttpUtils()
        // The shared App.cookieStore keeps the app's session on this request.
        httpUtils.configCookieStore(App.cookieStore)
        var requestParams=RequestParams()
        requestParams.addBodyParameter("mobileFlag","Y")
        requestParams.addBodyParameter("confirmSubmit","1")
        requestParams.addBodyParameter("taskId",taskId)
        requestParams.addBodyParameter("key",key)
        httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, object : RequestCallBack<String>() {
            // A failed request is ignored, so the pages shown stay as they were.
            override fun onFailure(error: HttpException?, msg: String?) {

            }

            override fun onSuccess(responseInfo: ResponseInfo<String>?) {
                processData(responseInfo!!.result)
            }
        })
    }

    private fun processData(result: String) {
        try {
            var bean2=GsonUtil.jsonToBean(result, ShowApprove2Bean::class.java)
            // Clearing first makes the response replace the pages rather than add to them.
            pageList.clear();
            for (i in 0..bean2.content.get(0).ruleModelList.size-1){
                pageList.add(RulePage(App.context,bean2.content.get(0).ruleModelList.get(i),bean2.content.get(0).checkResultList.get(i)))
            }
            // The adapter exists only if initView had a bean. Without one, the exception lands in
            // the empty catch after pageList has already been rebuilt, and errors from parsing or
            // an index mismatch are swallowed in the same way.
            pageAdapter!!.notifyDataSetChanged()
        } catch(e: Exception) {

        }

    }


    /**
     * Created at construction, this listener is registered on both the indicator and the pager, so
     * it is ready before initView runs.
     */
    var onPageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            // position indexes pageList directly, so the adapter's pages must match pageList one
            // to one.
            pageList.get(position).initData()
        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }


}
