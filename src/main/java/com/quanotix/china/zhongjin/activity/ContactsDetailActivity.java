/*
 * Shows one contact either read-only or as an editable form, and saves it to the server. The
 * intent extra "flag" picks the mode: "detail" loads a serialized ContactsList, swaps its post and
 * certificate ids for names through SqlUtil, and shows text views; "add" opens straight into the
 * form with no loaded record. The right nav button's label, "编辑" (edit) or "完成" (done), records
 * which action comes next, and "完成" runs validate, which hands a valid form to submitData. Two
 * popups supply choices: one for gender, one listing SqlUtil static entries for post, certificate
 * type or company type, the last handing off to CustomerActivity, whose result fills the company
 * name and id.
 */
package com.quanotix.china.zhongjin.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.StaticAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.CodeBean;
import com.quanotix.china.zhongjin.bean.ContactsBean;
import com.quanotix.china.zhongjin.bean.StaticBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.util.SqlUtil;
import com.quanotix.china.zhongjin.util.Utils;
import com.quanotix.china.zhongjin.view.WaitDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Calendar;
import java.util.List;

public class ContactsDetailActivity extends BaseActivity {
    /**
     * Most fields come in pairs: a tv_ text view for read mode and an et_ edit text for edit mode,
     * some with an iv_ icon shown only while editing. setViewMode switches whole pairs at once.
     */
    @ViewInject(R.id.tv_cd_name)
    private TextView tv_cd_name;
    @ViewInject(R.id.et_cd_name)
    private EditText et_cd_name;
    @ViewInject(R.id.iv_cd_name)
    private ImageView iv_cd_name;
    @ViewInject(R.id.tv_cd_gender)
    private TextView tv_cd_gender;
    @ViewInject(R.id.et_cd_gender)
    private EditText et_cd_gender;
    @ViewInject(R.id.iv_cd_gender)
    private ImageView iv_cd_gender;
    @ViewInject(R.id.tv_cd_cname)
    private TextView tv_cd_cname;
    @ViewInject(R.id.et_cd_cname)
    private EditText et_cd_cname;
    @ViewInject(R.id.iv_cd_cname)
    private ImageView iv_cd_cname;
    @ViewInject(R.id.tv_cd_dp)
    private TextView tv_cd_dp;
    @ViewInject(R.id.et_cd_dp)
    private EditText et_cd_dp;
    @ViewInject(R.id.tv_cd_post)
    private TextView tv_cd_post;
    @ViewInject(R.id.et_cd_post)
    private EditText et_cd_post;
    @ViewInject(R.id.iv_cd_post)
    private ImageView iv_cd_post;

    /**
     * Has no editable twin, so setViewMode never hides it; it shows contacts.status, while
     * submitData always posts status "1".
     */
    @ViewInject(R.id.tv_cd_state)
    private TextView tv_cd_state;

    @ViewInject(R.id.tv_cd_certype)
    private TextView tv_cd_certype;
    @ViewInject(R.id.et_cd_certype)
    private EditText et_cd_certype;
    @ViewInject(R.id.iv_cd_certype)
    private ImageView iv_cd_certype;
    @ViewInject(R.id.tv_cd_cernum)
    private TextView tv_cd_cernum;
    @ViewInject(R.id.et_cd_cernum)
    private EditText et_cd_cernum;
    @ViewInject(R.id.tv_cd_birth)
    private TextView tv_cd_birth;
    @ViewInject(R.id.et_cd_birth)
    private EditText et_cd_birth;
    @ViewInject(R.id.iv_cd_birth)
    private ImageView iv_cd_birth;
    @ViewInject(R.id.tv_cd_phone)
    private TextView tv_cd_phone;
    @ViewInject(R.id.et_cd_phone)
    private EditText et_cd_phone;
    @ViewInject(R.id.iv_cd_phone)
    private ImageView iv_cd_phone;
    @ViewInject(R.id.tv_cd_email)
    private TextView tv_cd_email;
    @ViewInject(R.id.et_cd_email)
    private EditText et_cd_email;
    @ViewInject(R.id.tv_cd_tel)
    private TextView tv_cd_tel;
    @ViewInject(R.id.et_cd_tel)
    private EditText et_cd_tel;
    @ViewInject(R.id.tv_cd_fax)
    private TextView tv_cd_fax;
    @ViewInject(R.id.et_cd_fax)
    private EditText et_cd_fax;
    @ViewInject(R.id.tv_cd_address)
    private TextView tv_cd_address;
    @ViewInject(R.id.et_cd_address)
    private EditText et_cd_address;
    @ViewInject(R.id.nav_title)
    private TextView nav_title;
    @ViewInject(R.id.nav_back)
    private ImageView nav_back;
    @ViewInject(R.id.nav_right)
    private TextView nav_right;
    /**
     * Root layout the shared static-list popup is centered on.
     */
    @ViewInject(R.id.ll_contacts_detail)
    private LinearLayout ll_contacts_detail;

    private Calendar calendar;
    private PopupWindow popup_gender;
    private TextView tv_pop_gender_m;
    private TextView tv_pop_gender_f;

    /**
     * Working copies of form values, refilled from the edit texts by validate and submitData just
     * before a save; gender holds the server code "01" or "02", not the displayed character.
     */
    private String name;
    private String gender;
    private String cname;
    private String department;
    private String post;
    private String certype;
    private String cernum;
    private String birth;
    private String phone;
    private String email;
    private String telphone;
    private String fax;
    private String address;
    private WaitDialog waitDialog;
    /**
     * "detail" or "add", read once from the intent and checked again wherever the two modes
     * differ.
     */
    private String flag;
    /**
     * Set only in detail mode. Add mode never reads it: the "编辑" label that leads to setEditValue
     * is only set in detail mode, and the other uses check flag first.
     */
    private ContactsBean.ContactsList contacts;
    /**
     * Company id sent with the save; starts as contacts.companyId in detail mode and is replaced
     * by the id CustomerActivity returns.
     */
    private String cid;
    /**
     * Id of the entry picked from the company-type list ("2"); stays null until such a pick, and
     * submitData maps it to a type name.
     */
    private String companyType;
    private SqlUtil sqlUtil;
    private PopupWindow popup_cn;
    /**
     * Which list ("0" post, "1" certificate, "2" company type) the shared popup shows, so
     * onItemClickListener can route the tapped row.
     */
    private String tempType;
    /**
     * Rows behind the popup's adapter; onItemClick indexes it by position, so it must be the list
     * the adapter was built from.
     */
    private List<StaticBean> list;
    private ListView lv_pop_text_list;
    /**
     * True while unsaved edits may exist; exitConfirm asks before leaving only when it is set.
     */
    private boolean inEdit;
    /**
     * Scratch values set by setViewMode: one is VISIBLE and the other GONE.
     */
    private int viewVisibility;
    private int editVisibility;
    /**
     * Set once the user presses "编辑". setTextValue copies the edit texts back into contacts only
     * when it is true, so the first display in onCreate uses the received values.
     */
    private boolean edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_contacts_detail);
        // Fills the @ViewInject fields and binds the @OnClick handler; must run after
        // setContentView and before any field below is used.
        ViewUtils.inject(this);
        App.getInstance().addActivity(this);
        nav_title.setText("联系人详情");
        nav_right.setVisibility(View.VISIBLE);
        flag = getIntent().getStringExtra("flag");
        System.out.println("inEdit" + inEdit);
        waitDialog = new WaitDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        LogUtils.e("flag:" + flag);
        sqlUtil = new SqlUtil(getApplicationContext());
        // A flag other than "detail" or "add" runs neither branch and leaves the layout in its
        // default visibility.
        if (flag.equals("detail")) {
            nav_right.setText("编辑");
            contacts = (ContactsBean.ContactsList) getIntent().getSerializableExtra("data");
            cid = contacts.companyId;
            LogUtils.e("-----" + contacts.title + "--" + contacts.paperType);
            // title and paperType arrive as static ids and are replaced by display names (type "0"
            // posts, "1" certificates), so the text views and later the edit fields show names;
            // submitData turns them back into ids.
            contacts.title = sqlUtil.selectStaticName(contacts.title, "0");
            contacts.paperType = sqlUtil.selectStaticName(contacts.paperType, "1");
            setTextValue();
        } else if (flag.equals("add")) {
            // Add mode starts in the form with "完成", so the first tap on the right button
            // validates and saves.
            inEdit = true;
            nav_right.setText("完成");
            setViewMode(1);
        }
        // Both popups are built once here and reused on every opening.
        initGenderPopup();
        initStaticPop();
    }

    @Override
    public void initView() {
        System.out.println("initView");
    }

    @Override
    public void initData() {
        System.out.println("initData");
    }

    /**
     * 获取客户界面返回的客户id,保存
     *
     * @param requestCode 活动界面标记 区分
     * @param resultCode  返回数据标记
     * @param data        返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("requestCode:" + requestCode + "---resultCode:" + resultCode);
        // Dispatches on resultCode, not requestCode: 1 is taken as a customer pick, and any other
        // code, such as a cancelled pick, changes nothing.
        switch (resultCode) {
            case 1://客户界面返回
                if (data != null) {
                    Bundle extras = data.getExtras();
                    // Name and id are replaced together so the posted company id matches the name
                    // shown.
                    cname = extras.getString("name");
                    cid = extras.getString("id");
                    et_cd_cname.setText(cname);
                }
                break;
        }
    }

    /**
     * 职务/证件名称
     *
     * @param type 0:职务;1:证件;2：公司名称
     */
    private void showStaticPicker(String type) {
        // Recorded before the toggle so the item listener knows which list is open.
        tempType = type;
        // A second request while the popup is open just closes it.
        if (popup_cn.isShowing()) {
            popup_cn.dismiss();
        } else {
            // The list is reread from SqlUtil on every opening. Only a null result shows "暂无数据"
            // (no data); an empty list still opens an empty popup.
            list = sqlUtil.selectStaticList(type);
            if (list != null) {
                lv_pop_text_list.setAdapter(new StaticAdapter(getApplicationContext(), list));
                //显示在中间,不带偏移量
                popup_cn.showAtLocation(ll_contacts_detail, Gravity.CENTER, 0, 0);
                // Dims the activity window while the popup is up; the dismiss listener set in
                // initStaticPop restores full opacity.
                setBackGroundAlpha(0.8f);
            } else {
                Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initStaticPop() {
        // One popup serves all three lists; showStaticPicker swaps its adapter each time it opens.
        View v = View.inflate(getApplicationContext(), R.layout.pop_static_list, null);
        lv_pop_text_list = (ListView) v.findViewById(R.id.lv_pop_text_list);
        lv_pop_text_list.setOnItemClickListener(onItemClickListener);
        // Fixed width and height in pixels.
        popup_cn = new PopupWindow(v, 750, 960);
        // Focusable plus outside-touchable with a non-null background lets back or a touch outside
        // dismiss the popup; ColorDrawable(0) is fully transparent.
        popup_cn.setFocusable(true);
        popup_cn.setOutsideTouchable(true);
        popup_cn.setBackgroundDrawable(new ColorDrawable(0));
        popup_cn.setAnimationStyle(android.R.style.Animation_Dialog);
        // Runs however the popup closes, by pick, back or outside touch, so the dim is always
        // undone.
        popup_cn.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackGroundAlpha(1f);
            }
        });
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Post and certificate picks write the name into the form; in detail mode the picked
            // id is also stored on contacts until setTextValue copies the form back.
            if (tempType.equals("0")) {
                et_cd_post.setText(list.get(position).name);
                if (flag.equals("detail")) {
                    contacts.title = list.get(position).id;
                }
            } else if (tempType.equals("1")) {
                et_cd_certype.setText(list.get(position).name);
                if (flag.equals("detail")) {
                    contacts.paperType = list.get(position).id;
                }
            } else if (tempType.equals("2")) {
                // A company-type pick fills no field. It records the type and opens
                // CustomerActivity with request code 1, whose reply arrives in onActivityResult.
                // Example: the row with id "1" sets companyType "1", which submitData sends as
                // "SUPPLIER".
                companyType = list.get(position).id;
                Intent intent = new Intent(getApplicationContext(), CustomerActivity.class);
                intent.putExtra("id", list.get(position).id);
                startActivityForResult(intent, 1);
            }
            // Closes the popup after every pick, which also triggers the alpha restore.
            popup_cn.dismiss();
        }
    };

    private void showPopUpWindow() {
        View loadView = View.inflate(getApplicationContext(), R.layout.loading, null);
        TextView tv_loading = (TextView) loadView.findViewById(R.id.tv_loading);
        tv_loading.setText("正在保存");
    }

    /**
     * 提交数据,添加/修改联系人
     */
    private void submitData() {
        // Shown first and dismissed in both callbacks.
        waitDialog.show();
        String url = App.APPHOST + "/contact/saveContact";
        String ct = "";
        HttpUtils httpUtils = new HttpUtils();
        // Shares App.cookieStore so the session cookies held there go with this request.
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();

        // Maps the picked company-type id to the server's name. Null or empty gives "", and an id
        // outside "0" to "3" also leaves "".
        if (TextUtils.isEmpty(companyType)) {
            ct = "";
        } else {
            switch (companyType) {
                case "0":
                    ct = "CUSTOMER";
                    break;
                case "1":
                    ct = "SUPPLIER";
                    break;
                case "2":
                    ct = "AGENCY";
                    break;
                case "3":
                    ct = "POTENTIALCUSTOMER";
                    break;
            }
        }

        // Only detail mode sends the existing record's id; add mode posts without one.
        if (flag.equals("detail")) {
            params.addBodyParameter("id", contacts.id);
        }
        // Rereads fields validate did not read, plus email, telephone and fax again, so the values
        // sent match the form at submit time.
        department = et_cd_dp.getText().toString().trim();
        post = et_cd_post.getText().toString().trim();
        birth = et_cd_birth.getText().toString().trim();
        email = et_cd_email.getText().toString().trim();
        telphone = et_cd_tel.getText().toString().trim();
        fax = et_cd_fax.getText().toString().trim();
        address = et_cd_address.getText().toString().trim();
        // certype holds the certificate name validate read; selectStaticId turns it back into a
        // static id under type "1", as the post name is turned back under type "0".
        String cerType = sqlUtil.selectStaticId(certype, "1");
        String g = et_cd_gender.getText().toString().trim();
        String postId = sqlUtil.selectStaticId(et_cd_post.getText().toString().trim(), "0");

        // Any gender text other than "男", including an untouched empty field, is sent as "02".
        if (g.equals("男")) {
            gender = "01";
        } else {
            gender = "02";
        }
        params.addBodyParameter("name", name);
        params.addBodyParameter("department", department);
        params.addBodyParameter("paperNumber", cernum);
        params.addBodyParameter("birthDay", birth);
        params.addBodyParameter("cellphone", phone);
        params.addBodyParameter("email", email);
        params.addBodyParameter("telphone", telphone);
        params.addBodyParameter("fax", fax);
        params.addBodyParameter("address", address);
        params.addBodyParameter("companyName", cname);
        params.addBodyParameter("title", postId);
        params.addBodyParameter("paperType", cerType);
        LogUtils.e("证件类型:" + cerType);
        params.addBodyParameter("gender", gender);
        params.addBodyParameter("status", "1");
        params.addBodyParameter("companyType", ct);
        // Parameter name is built from the type: ct "CUSTOMER" gives "customer.id"; with no type
        // picked, ct is "" and the name is just ".id".
        params.addBodyParameter(ct.toLowerCase() + ".id", cid);
        /**参数 cid CUSTOMER SUPPLIER POTENTIALCUSTOMER AGENCY*/
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("保存联系人请求成功:" + responseInfo.result);
                try {
                    CodeBean codeBean = GsonUtil.jsonToBean(responseInfo.result, CodeBean.class);
                    // The parsed result is compared as the string "true".
                    if (codeBean.result.equals("true")) {
                        Toast.makeText(getApplicationContext(), "保存联系人成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "保存联系人失败", Toast.LENGTH_SHORT).show();
                    }
                    waitDialog.dismiss();
                } catch (Exception e) {
                    // Reached when the body is not the expected JSON or has no result. A server
                    // error toast appears if the body mentions an exception; otherwise the save
                    // failure toast is shown before finishing.
                    if (responseInfo.result.contains("exception") || responseInfo.result.contains("异常")) {
                        Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "保存联系人失败", Toast.LENGTH_SHORT).show();
                    }
                    waitDialog.dismiss();
                }
                // Runs after any reply the server gives, success or not, so the screen closes once
                // a response arrives.
                finish();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("保存联系人请求失败:" + s);
                waitDialog.dismiss();
            }
        });
    }

    /**
     * 保存前验证
     */
    private void validate() {
        // Reads the fields, then checks them in order; the first failure shows its message and
        // stops, and nothing is submitted.
        name = et_cd_name.getText().toString().trim();
        cname = et_cd_cname.getText().toString().trim();
        phone = et_cd_phone.getText().toString().trim();
        cernum = et_cd_cernum.getText().toString().trim();
        certype = et_cd_certype.getText().toString().trim();
        email = et_cd_email.getText().toString().trim();
        telphone = et_cd_tel.getText().toString().trim();
        fax = et_cd_fax.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(getApplicationContext(), "请输入联系人姓名", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(cname)) {
            Toast.makeText(getApplicationContext(), "请选择公司名称", Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(cernum) && !Utils.isCardNum(cernum) && certype.equals("身份证")) {
            Toast.makeText(getApplicationContext(), "请输入正确的身份证号码", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getApplicationContext(), "请输入联系人手机号码", Toast.LENGTH_SHORT).show();
        } else if (phone.length() < 5) {
            Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(telphone) && !Utils.isPhoneNum(telphone, 1)) {
            Toast.makeText(getApplicationContext(), "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(fax) && !Utils.isPhoneNum(fax, 2)) {
            Toast.makeText(getApplicationContext(), "请输入正确的传真号码", Toast.LENGTH_SHORT).show();
        } else {
            // In detail mode the screen returns to read mode and setTextValue copies the form into
            // contacts before the request is sent.
            if (flag.equals("detail")) {
                inEdit = false;
                setViewMode(0);
                setTextValue();
                nav_right.setText("编辑");
            }
            // Add mode keeps the form visible until the reply closes the screen.
            submitData();
        }
    }

    /**
     * 显示性别选择框
     */
    private void showGenderPicker() {
        if (popup_gender.isShowing()) {
            popup_gender.dismiss();
        } else {
            // Opens just below the gender field.
            popup_gender.showAsDropDown(et_cd_gender);
        }
    }

    private void initGenderPopup() {
        // Tapping "男" or "女" writes that character into et_cd_gender; the character is mapped to
        // "01" or "02" only at save time.
        View v = View.inflate(getApplicationContext(), R.layout.pop_gender, null);
        tv_pop_gender_m = (TextView) v.findViewById(R.id.tv_pop_gender_m);
        tv_pop_gender_f = (TextView) v.findViewById(R.id.tv_pop_gender_f);
        tv_pop_gender_m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_cd_gender.setText("男");
                popup_gender.dismiss();
            }
        });
        tv_pop_gender_f.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_cd_gender.setText("女");
                popup_gender.dismiss();
            }
        });
        // 600 pixels wide, height wrapping its content.
        popup_gender = new PopupWindow(v, 600, WindowManager.LayoutParams.WRAP_CONTENT);
        popup_gender.setFocusable(true);
        popup_gender.setOutsideTouchable(true);
        popup_gender.setBackgroundDrawable(new ColorDrawable(0));
        popup_gender.setAnimationStyle(android.R.style.Animation_Dialog);
    }

    private void setBackGroundAlpha(float alpha) {
        // Changes the whole activity window's alpha; 1f is fully opaque.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 退出确认
     */
    private void exitConfirm() {
        // Asks "discard changes?" only while editing. The positive button finishes; the negative
        // button just lets the dialog close.
        String s = "放弃保存?";
        if (inEdit) {
            new AlertDialog.Builder(this)
                    .setTitle(s)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        } else {
            finish();
        }
    }

    /**
     * 监听点击返回键
     */
    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation as the nav back button.
        exitConfirm();
    }

    /**
     * One handler for every view listed here, bound by ViewUtils.inject.
     */
    @OnClick({R.id.nav_back, R.id.nav_right, R.id.et_cd_birth, R.id.iv_cd_birth, R.id.et_cd_gender, R.id.et_cd_cname, R.id.et_cd_certype, R.id.et_cd_post})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_right:
                // The button's label is the state: "编辑" opens the form, "完成" validates and saves.
                String s = nav_right.getText().toString();
                if (s.equals("编辑")) {
                    inEdit = true;
                    // edit makes later setTextValue calls copy the form into contacts;
                    // setEditValue fills the form from contacts now.
                    edit = true;
                    setViewMode(1);
                    nav_right.setText("完成");
                    setEditValue();
                } else if (s.equals("完成")) {
                    validate();
                }
                break;
            case R.id.nav_back:
                exitConfirm();
                break;
            case R.id.iv_cd_birth:
            case R.id.et_cd_birth:
                // Hints that tapping the year allows a quick choice, then Utils.getDate writes the
                // picked date into et_cd_birth.
                Toast.makeText(getApplicationContext(), "点击年份可以快速选择", Toast.LENGTH_LONG).show();
                Utils.getDate(this, et_cd_birth, true, 30);
                break;
            case R.id.et_cd_gender:
                showGenderPicker();
                break;
            case R.id.et_cd_cname:
                showStaticPicker("2");
                break;
            case R.id.et_cd_certype:
                showStaticPicker("1");
                break;
            case R.id.et_cd_post:
                showStaticPicker("0");
                break;
        }
    }

    /**
     * 设置可编辑数据，edittext
     */
    private void setEditValue() {
        et_cd_name.setText(contacts.name);
        // Gender is set only when a code exists; any code other than "01" shows "女".
        if (!TextUtils.isEmpty(contacts.gender)) {
            if (contacts.gender.equals("01")) {
                et_cd_gender.setText("男");
            } else {
                et_cd_gender.setText("女");
            }
        }
        et_cd_cname.setText(contacts.companyName);
        et_cd_dp.setText(contacts.department);
        // title and paperType hold names here, because onCreate replaced the ids with names.
        et_cd_post.setText(contacts.title);
        et_cd_certype.setText(contacts.paperType);
        et_cd_cernum.setText(contacts.paperNumber);
        et_cd_birth.setText(contacts.birthDay);
        et_cd_phone.setText(contacts.cellphone);
        et_cd_email.setText(contacts.email);
        et_cd_tel.setText(contacts.telphone);
        et_cd_fax.setText(contacts.fax);
        et_cd_address.setText(contacts.address);
    }

    /**
     * 设置不可编辑数据，textview
     */
    private void setTextValue() {
        // After editing, the form values are first copied into contacts so the read view shows
        // them; the gender text is mapped back to "01" or "02" the same way submitData does.
        if (edit) {
            contacts.name = et_cd_name.getText().toString().trim();
            if (et_cd_gender.getText().toString().trim().equals("男")) {
                contacts.gender = "01";
            } else {
                contacts.gender = "02";
            }
            contacts.companyName = et_cd_cname.getText().toString().trim();
            contacts.department = et_cd_dp.getText().toString().trim();
            contacts.title = et_cd_post.getText().toString().trim();
            contacts.paperType = et_cd_certype.getText().toString();
            contacts.paperNumber = et_cd_cernum.getText().toString().trim();
            contacts.birthDay = et_cd_birth.getText().toString().trim();
            contacts.cellphone = et_cd_phone.getText().toString().trim();
            contacts.email = et_cd_email.getText().toString().trim();
            contacts.telphone = et_cd_tel.getText().toString().trim();
            contacts.fax = et_cd_fax.getText().toString().trim();
            contacts.address = et_cd_address.getText().toString().trim();
        }
        tv_cd_name.setText(contacts.name);
        // Codes other than "01" and "02" leave the gender text view unchanged.
        if (!TextUtils.isEmpty(contacts.gender)) {
            if (contacts.gender.equals("01")) {
                tv_cd_gender.setText("男");
            } else if (contacts.gender.equals("02")) {
                tv_cd_gender.setText("女");
            }
        }
        tv_cd_cname.setText(contacts.companyName);
        tv_cd_dp.setText(contacts.department);
        tv_cd_post.setText(contacts.title);
        // status is a boolean: true shows "启用" (enabled), false "禁用" (disabled).
        if (contacts.status) {
            tv_cd_state.setText("启用");
        } else {
            tv_cd_state.setText("禁用");
        }
        tv_cd_certype.setText(contacts.paperType);
        tv_cd_cernum.setText(contacts.paperNumber);
        tv_cd_birth.setText(contacts.birthDay);
        tv_cd_phone.setText(contacts.cellphone);
        tv_cd_email.setText(contacts.email);
        tv_cd_tel.setText(contacts.telphone);
        tv_cd_fax.setText(contacts.fax);
        tv_cd_address.setText(contacts.address);
    }

    /**
     * @param mode 模式：0 显示文本 ；1 显示编辑
     */
    private void setViewMode(int mode) {
        // 0 shows the read views; any other value shows the form. tv_cd_state is left visible in
        // both.
        if (mode == 0) {
            viewVisibility = View.VISIBLE;
            editVisibility = View.GONE;
        } else {
            viewVisibility = View.GONE;
            editVisibility = View.VISIBLE;
        }
        tv_cd_name.setVisibility(viewVisibility);
        et_cd_name.setVisibility(editVisibility);
        iv_cd_name.setVisibility(editVisibility);
        tv_cd_gender.setVisibility(viewVisibility);
        et_cd_gender.setVisibility(editVisibility);
        iv_cd_gender.setVisibility(editVisibility);
        tv_cd_cname.setVisibility(viewVisibility);
        et_cd_cname.setVisibility(editVisibility);
        iv_cd_cname.setVisibility(editVisibility);
        tv_cd_dp.setVisibility(viewVisibility);
        et_cd_dp.setVisibility(editVisibility);
        tv_cd_post.setVisibility(viewVisibility);
        et_cd_post.setVisibility(editVisibility);
        iv_cd_post.setVisibility(editVisibility);
        tv_cd_certype.setVisibility(viewVisibility);
        et_cd_certype.setVisibility(editVisibility);
        iv_cd_certype.setVisibility(editVisibility);
        tv_cd_cernum.setVisibility(viewVisibility);
        et_cd_cernum.setVisibility(editVisibility);
        tv_cd_birth.setVisibility(viewVisibility);
        et_cd_birth.setVisibility(editVisibility);
        iv_cd_birth.setVisibility(editVisibility);
        tv_cd_phone.setVisibility(viewVisibility);
        et_cd_phone.setVisibility(editVisibility);
        iv_cd_phone.setVisibility(editVisibility);
        tv_cd_email.setVisibility(viewVisibility);
        et_cd_email.setVisibility(editVisibility);
        tv_cd_tel.setVisibility(viewVisibility);
        et_cd_tel.setVisibility(editVisibility);
        tv_cd_fax.setVisibility(viewVisibility);
        et_cd_fax.setVisibility(editVisibility);
        tv_cd_address.setVisibility(viewVisibility);
        et_cd_address.setVisibility(editVisibility);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(0);
    }


}
