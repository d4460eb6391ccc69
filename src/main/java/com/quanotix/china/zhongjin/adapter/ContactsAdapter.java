/*
 * Binds each contact into a list row showing name, company, title and email, phone and message
 * icons. The check icon's visibility follows the shared flag App.flagB, and its image depends on
 * whether the contact's id is in the shared App.list. The title is a code that is turned into
 * display text through SqlUtil. Tapping email starts a mailto compose and tapping message starts
 * an smsto compose. Tapping phone either sends the cellphone number at once in a local
 * "contacts_callphone" broadcast, or first shows a full-screen window where the user picks
 * cellphone or landline.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.ContactsBean;
import com.quanotix.china.zhongjin.util.LocalBroadcastUtil;
import com.quanotix.china.zhongjin.util.SqlUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class ContactsAdapter extends MyBaseAdapter<ContactsBean.ContactsList> {
    private Holder holder;

    /**
     * Set on each phone tap and read by that popup's dismiss listeners, so these always refer to
     * the most recently opened popup.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private Button btn_pop_cellphone;
    private Button btn_pop_telphone;
    private View popView;

    public ContactsAdapter(Context context, List<ContactsBean.ContactsList> list) {
        super(context, list);
    }
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A fresh row gets a Holder that tags itself onto the view, so the getTag below works for
        // both new and recycled rows.
        if (null == view) {
            view = View.inflate(context, R.layout.item_contacts, null);
            holder = new Holder(view);
        }

        holder = (Holder) view.getTag();


        // The check icon is shown or hidden on every bind, following the select mode App.flagB.
        if(App.flagB){
            holder.iv_item_contacts_check.setVisibility(View.VISIBLE);
        }else{
            holder.iv_item_contacts_check.setVisibility(View.GONE);
        }

        // App.list holds the ids of selected contacts; the image is set on every bind so a
        // recycled row never keeps another contact's check state.
        if(App.list.contains(list.get(position).id)){
            holder.iv_item_contacts_check.setBackgroundResource(R.mipmap.item_review_checked);
        }else{
            holder.iv_item_contacts_check.setBackgroundResource(R.mipmap.item_review_unchecked);
        }

        // The icon is hidden when email is null, empty, or the literal text "null".
        if (!TextUtils.isEmpty(list.get(position).email)&&!list.get(position).email.equals("null")) {
            holder.iv_item_contacts_email.setVisibility(View.VISIBLE);
        } else {
            holder.iv_item_contacts_email.setVisibility(View.GONE);
        }
        holder.tv_item_contacts_name.setText(list.get(position).name);

        holder.tv_item_contacts_company.setText(list.get(position).companyName);


        // The title field is a code; selectStaticName with "0" looks up its display name, and a
        // new SqlUtil is built on each bind.
        SqlUtil sqlUtil = new SqlUtil(context);
        holder.tv_item_contacts_title.setText(sqlUtil.selectStaticName(list.get(position).title,"0"));

        // Listeners are replaced on every bind and capture this position, so a tap acts on the
        // contact the row shows now.
        holder.iv_item_contacts_email.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // startActivity throws when no app handles mailto, and the catch turns that into a
                // toast. NEW_TASK is needed because the context may not be an Activity.
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + list.get(position).email));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(context, "没有发现邮件客户端", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        holder.iv_item_contacts_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup fills the screen with a transparent format, so its background layout
                // can catch taps outside the buttons. A panel window type must be attached to a
                // parent window, which is why the token comes from the tapped view.
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                layoutParams = new WindowManager.LayoutParams();
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.format = PixelFormat.TRANSPARENT;
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                layoutParams.token = v.getWindowToken();

                // With no landline the popup is skipped and the cellphone number is broadcast
                // directly, even if that number is empty as well.
                if(TextUtils.isEmpty(list.get(position).telphone)){
                    Intent intent = new Intent("contacts_callphone");
                    intent.putExtra("phone",list.get(position).cellphone);
                    LocalBroadcastUtil.send(intent);
                }else{
                    // popView is inflated anew on each tap; the local buttons hide the same-named
                    // fields.
                    popView = View.inflate(context, R.layout.pop_phone, null);
                    RelativeLayout rl_pop_phone = (RelativeLayout)popView.findViewById(R.id.rl_pop_phone);
                    Button btn_pop_cellphone = (Button)popView.findViewById(R.id.btn_pop_cellphone);
                    Button btn_pop_telphone = (Button)popView.findViewById(R.id.btn_pop_telphone);

                    btn_pop_cellphone.setText(String.format("手机:  %s",list.get(position).cellphone));
                    btn_pop_telphone.setText(String.format("电话:  %s",list.get(position).telphone));
                    // The view is added before its listeners are set; every dismiss path calls
                    // removeView on the popView field.
                    windowManager.addView(popView,layoutParams);

                    // A tap on the background outside the buttons closes the popup without
                    // calling.
                    rl_pop_phone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            windowManager.removeView(popView);
                        }
                    });
                    // Each choice broadcasts its number and then closes the popup, so the receiver
                    // of "contacts_callphone" does the dialling.
                    btn_pop_cellphone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent("contacts_callphone");
                            intent.putExtra("phone",list.get(position).cellphone);
                            LocalBroadcastUtil.send(intent);
                            windowManager.removeView(popView);
                        }
                    });

                    btn_pop_telphone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent("contacts_callphone");
                            intent.putExtra("phone",list.get(position).telphone);
                            LocalBroadcastUtil.send(intent);
                            windowManager.removeView(popView);
                        }
                    });
                }
            }
        });
        holder.iv_item_contacts_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SMS goes only to the cellphone number; when that is empty a toast is shown
                // instead.
                if(!TextUtils.isEmpty(list.get(position).cellphone)){
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+list.get(position).cellphone));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                }else{
                    Toast.makeText(context,"联系人号码为空",Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }
    private class Holder {
        @ViewInject(R.id.iv_item_contacts_check)
        private ImageView iv_item_contacts_check;

        @ViewInject(R.id.tv_item_contacts_name)
        private TextView tv_item_contacts_name;
        @ViewInject(R.id.tv_item_contacts_company)
        private TextView tv_item_contacts_company;
        @ViewInject(R.id.tv_item_contacts_title)
        private TextView tv_item_contacts_title;

        @ViewInject(R.id.iv_item_contacts_email)
        private ImageView iv_item_contacts_email;
        @ViewInject(R.id.iv_item_contacts_phone)
        private ImageView iv_item_contacts_phone;
        @ViewInject(R.id.iv_item_contacts_message)
        private ImageView iv_item_contacts_message;

        Holder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }

}
