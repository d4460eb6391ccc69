/*
 * Drives the contacts screens and the staff address book under Robolectric the way a user would,
 * and checks both what the screens show and what ends up in the server's contact store. Each test
 * starts from a login through openContacts or openAddressBook. These keep their controllers in the
 * controller and home fields, so later steps can pause, resume or reopen those screens. Activities
 * the app starts are not run on their own: waitForStarted hands back the Intent, the test builds
 * the next activity from it, and results go back through receiveResult. Loads that finish later
 * are awaited with waitFor, polling the adapters through names, staffNames and companyCount.
 */
package com.quanotix.china.zhongjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanotix.china.zhongjin.activity.AddressBookActivity;
import com.quanotix.china.zhongjin.activity.AddressBookDetailActivity;
import com.quanotix.china.zhongjin.activity.ContactsActivity;
import com.quanotix.china.zhongjin.activity.ContactsDetailActivity;
import com.quanotix.china.zhongjin.activity.CustomerActivity;
import com.quanotix.china.zhongjin.activity.LoginActivity;
import com.quanotix.china.zhongjin.activity.MainActivity;
import com.quanotix.china.zhongjin.activity.OAActivity;
import com.quanotix.china.zhongjin.bean.ContactsBean;
import com.quanotix.china.zhongjin.ease.EaseUser;

import java.util.ArrayList;
import java.util.List;

import oaserver.Contacts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** Outside contacts, the companies they belong to and the staff address book. */
public class ContactsTest extends OaTest {

    /**
     * Controller of the contacts screen built by the latest openContacts;
     * returningFromADetailLoadsTheListOnceFromPageOne pauses and resumes it around a delivered
     * result.
     */
    private ActivityController<ContactsActivity> controller;
    /**
     * Home screen of the address-book login, kept so tapAddressBook can take it through pause and
     * resume before reading its tiles, including after the OA editor has saved.
     */
    private ActivityController<MainActivity> home;

    // ---- contacts ----

    @Test
    public void contactListPagesThroughTheServersContacts() {
        ContactsActivity list = openContacts();
        // The first page holds 20 rows; the row views are built straight from the unwrapped
        // adapter, so index 0 is the first contact and not the pull header.
        assertEquals(20, names(list).size());
        View first = row(list, 0);
        assertEquals("王伟", text(first, R.id.tv_item_contacts_name));
        assertEquals("法定代表人", text(first, R.id.tv_item_contacts_title)); // title "01" from the static table
        assertEquals("华东机械制造有限公司", text(first, R.id.tv_item_contacts_company));

        // A pull up asks for the next page. The server holds 22 contacts, so page 2 adds only two
        // rows (20 + 2 = 22), the last being 郑辉.
        pull(list, true);
        waitFor("page 2", () -> names(list).size() == 22);
        assertEquals("郑辉", names(list).get(21));
        // A third pull up finds nothing more: the 没有更多数据 toast appears and the 22 rows stay as
        // they are.
        pull(list, true);
        waitFor("the end of the list", () -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(22, names(list).size());
        // A pull down reloads from page one, which drops the list back to 20 rows.
        pull(list, false);
        waitFor("page 1 again", () -> names(list).size() == 20);
    }

    @Test
    public void searchByNameAndByCompany() {
        ContactsActivity list = openContacts();
        // Searching with an empty field is refused with a toast at once, without waiting for any
        // load.
        list.findViewById(R.id.btn_contacts_search).performClick();
        assertEquals("请输入搜索条件", ShadowToast.getTextOfLatestToast());

        list.findViewById(R.id.iv_contacts_search_more).performClick();
        // The popup's cname entry switches the search to company names, so 钢材 matches the supplier
        // and returns its four contacts in the order asserted below.
        latestPopup().getContentView().findViewById(R.id.tv_pop_search_contacts_cname).performClick();
        setText(list, R.id.et_contacts_search, "钢材");
        list.findViewById(R.id.btn_contacts_search).performClick();
        waitFor("the supplier's contacts", () -> names(list).size() == 4);
        assertEquals("[赵敏, 周艳, 朱涛, 罗平]", names(list).toString());

        list.findViewById(R.id.iv_contacts_search_more).performClick();
        // Choosing uname with the same text 钢材 runs the search again by contact name without
        // pressing search; nobody is named so, so the list empties and the no-data message shows.
        latestPopup().getContentView().findViewById(R.id.tv_pop_search_contacts_uname).performClick();
        waitFor("no contact named so", () -> names(list).isEmpty());
        assertEquals("搜索内容为空，请更换搜索条件重试!", text(list.getWindow().getDecorView(), R.id.tv_contacts_nodata));

        // Clearing the field alone brings the paged list back; there is no search click here.
        setText(list, R.id.et_contacts_search, "");
        waitFor("the paged list", () -> names(list).size() == 20);
    }

    @Test
    public void addContactWithPickedTitleDocumentTypeAndCompany() {
        ContactsActivity list = openContacts();
        list.findViewById(R.id.nav_iv_right).performClick();
        // nav_iv_right starts the blank form; its Intent is built into a ContactsDetailActivity by
        // hand, as for every started screen.
        ContactsDetailActivity form = Robolectric.buildActivity(ContactsDetailActivity.class, waitForStarted(list)).setup().get();
        View done = form.findViewById(R.id.nav_right);
        assertEquals("完成", ((TextView) done).getText().toString());

        // Save checks fields one at a time and stops at the first missing one: name, then company,
        // then mobile number, each with its own toast.
        done.performClick();
        assertEquals("请输入联系人姓名", ShadowToast.getTextOfLatestToast());
        setText(form, R.id.et_cd_name, "赵六");
        done.performClick();
        assertEquals("请选择公司名称", ShadowToast.getTextOfLatestToast());

        pick(form, R.id.et_cd_cname, 1); // 供应商 -> the supplier list
        Intent request = waitForStarted(form);
        // The company request carries the picked picker row as its id extra, here "1" for the
        // supplier list.
        assertEquals("1", request.getStringExtra("id"));
        Intent company = chooseCompany(request, 0);
        // Result code 1 is the code chooseCompany requires of the company screen; delivering it
        // fills et_cd_name's neighbour et_cd_cname with the chosen company's name.
        shadowOf(form).receiveResult(request, 1, company);
        assertEquals("北方钢材供应有限公司", text(form.getWindow().getDecorView(), R.id.et_cd_cname));
        done.performClick();
        assertEquals("请输入联系人手机号码", ShadowToast.getTextOfLatestToast());

        // Picker rows map to stored codes: title row 2 is saved as "03" and document-type row 1 as
        // "02", as the server record checked below shows.
        pick(form, R.id.et_cd_post, 2); // 总经理
        pick(form, R.id.et_cd_certype, 1); // 护照
        form.findViewById(R.id.et_cd_gender).performClick();
        // The gender popup's tv_pop_gender_f entry is stored as gender "02".
        latestPopup().getContentView().findViewById(R.id.tv_pop_gender_f).performClick();
        setText(form, R.id.et_cd_phone, "13912345678");
        done.performClick();
        waitFor("the save", () -> "保存联系人成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful save closes the form.
        assertTrue(form.isFinishing());

        // The new contact is expected at index 0 of the server's list, ahead of the existing 22.
        Contacts.Contact added = server.contacts.contacts.get(0);
        assertEquals("赵六", added.name);
        assertEquals("03", added.title);
        assertEquals("02", added.paperType);
        assertEquals("02", added.gender);
        assertEquals("SUPPLIER", added.companyType);
        assertEquals("su1", added.companyId);
        assertEquals("13912345678", added.cellphone);
    }

    @Test
    public void editAndSaveAContactKeepsItsCompany() {
        // openFirstContact opens 王伟, whose detail view shows the document type and state as words
        // rather than codes.
        ContactsDetailActivity form = openFirstContact(openContacts());
        View root = form.getWindow().getDecorView();
        assertEquals("王伟", text(root, R.id.tv_cd_name));
        assertEquals("身份证", text(root, R.id.tv_cd_certype));
        assertEquals("启用", text(root, R.id.tv_cd_state));

        // The first nav_right click turns the read-only detail into editable fields; the second
        // click below saves.
        form.findViewById(R.id.nav_right).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.et_cd_phone).getVisibility());
        setText(form, R.id.et_cd_phone, "13700000000");
        setText(form, R.id.et_cd_dp, "审计部");
        form.findViewById(R.id.nav_right).performClick();
        waitFor("the save", () -> "保存联系人成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the save the form is back in read-only mode and shows the new number.
        assertEquals("13700000000", text(root, R.id.tv_cd_phone));

        Contacts.Contact saved = server.contacts.contact("c1");
        assertEquals("13700000000", saved.cellphone);
        assertEquals("审计部", saved.department);
        // Company type, company id and title were not touched by the edit and must survive the
        // save. The count staying at 22 shows that c1 was updated and no contact was added.
        assertEquals("CUSTOMER", saved.companyType);
        assertEquals("cu1", saved.companyId);
        assertEquals("01", saved.title);
        assertEquals(22, server.contacts.contacts.size());
    }

    @Test
    public void deleteSelectedContacts() {
        ContactsActivity list = openContacts();
        // Check marks stay hidden until nav_select_all puts the list into selection mode.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_item_contacts_check).getVisibility());
        list.findViewById(R.id.nav_select_all).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.btn_contacts_del).getVisibility());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_item_contacts_check).getVisibility());

        list.findViewById(R.id.btn_contacts_del).performClick();
        // Selection mode shows the boxes and the delete button but ticks no row, so delete is
        // refused.
        assertEquals("请选择要删除的联系人", ShadowToast.getTextOfLatestToast());
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.plv_contacts)).getRefreshableView();
        // ListView positions count the pull header at 0, so positions 1 and 2 tick the first two
        // contacts, c1 and c2.
        lv.performItemClick(null, 1, 0);
        lv.performItemClick(null, 2, 0);
        list.findViewById(R.id.btn_contacts_del).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After two of 22 are deleted, the reload shows page one again, now headed by 赵敏, and
        // leaves selection mode.
        waitFor("the reload", () -> names(list).size() == 20 && names(list).get(0).equals("赵敏"));

        assertEquals(20, server.contacts.contacts.size());
        assertNull(server.contacts.contact("c1"));
        assertNull(server.contacts.contact("c2"));
        assertEquals(View.GONE, list.findViewById(R.id.btn_contacts_del).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_item_contacts_check).getVisibility());
    }

    @Test
    public void pickACompanyOfEachKind() {
        ContactsActivity list = openContacts();
        list.findViewById(R.id.nav_iv_right).performClick();
        ContactsDetailActivity form = Robolectric.buildActivity(ContactsDetailActivity.class, waitForStarted(list)).setup().get();
        // Picker rows 0 to 3 map to these company types in order, and each kind's first server
        // company is expected back from chooseCompany.
        String[] types = {"CUSTOMER", "SUPPLIER", "AGENCY", "POTENTIALCUSTOMER"};
        for (int kind = 0; kind < 4; kind++) {
            Contacts.Company expected = server.contacts.companies.get(types[kind]).get(0);
            pick(form, R.id.et_cd_cname, kind);
            Intent request = waitForStarted(form);
            Intent company = chooseCompany(request, 0);
            assertEquals(expected.id, company.getStringExtra("id"));
            shadowOf(form).receiveResult(request, 1, company);
            assertEquals(expected.name, text(form.getWindow().getDecorView(), R.id.et_cd_cname));
        }

        pick(form, R.id.et_cd_cname, 0); // 客户
        // Opens the customer list by hand to check its own rules: confirming with no row chosen is
        // refused, and typing in the search field filters without a button.
        ActivityController<CustomerActivity> customers = Robolectric.buildActivity(CustomerActivity.class, waitForStarted(form)).setup();
        CustomerActivity screen = customers.get();
        // Two customers in all, and 医疗 narrows them to one.
        waitFor("the customers", () -> companyCount(screen) == 2);
        screen.findViewById(R.id.btn_customer_ok).performClick();
        assertEquals("请选择一项", ShadowToast.getTextOfLatestToast());
        setText(screen, R.id.et_customer_search, "医疗");
        waitFor("the search", () -> companyCount(screen) == 1);
        ListView lv = ((PullToRefreshListView) screen.findViewById(R.id.plv_customer)).getRefreshableView();
        // Position 1 is the only remaining row below the header; its id cu2 becomes the screen's
        // result.
        lv.performItemClick(null, 1, 0);
        screen.findViewById(R.id.btn_customer_ok).performClick();
        assertEquals("cu2", shadowOf(screen).getResultIntent().getStringExtra("id"));
        customers.destroy();
    }

    @Test
    public void contactRowMailsTextsAndCallsThroughTheSystem() {
        // CALL_PHONE is granted up front so the call step further down can go through.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ContactsActivity list = openContacts();
        View first = row(list, 0); // 王伟: mail, mobile and landline
        first.findViewById(R.id.iv_item_contacts_email).performClick();
        assertIntent(Intent.ACTION_SENDTO, "mailto:c1@example.com", RuntimeEnvironment.getApplication());
        first.findViewById(R.id.iv_item_contacts_message).performClick();
        assertIntent(Intent.ACTION_SENDTO, "smsto:13900010000", RuntimeEnvironment.getApplication());
        // The second contact has no mail address, so its mail icon is hidden.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.iv_item_contacts_email).getVisibility());

        first.findViewById(R.id.iv_item_contacts_phone).performClick();
        // The phone chooser is looked up among the window manager's views, taking the last one
        // added.
        ShadowWindowManagerImpl windowManager = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        List<View> windows = windowManager.getViews();
        View chooser = windows.get(windows.size() - 1);
        // The chooser's landline button shows 王伟's landline after the 电话: label.
        assertEquals("电话:  010-60000001", text(chooser, R.id.btn_pop_telphone));
        chooser.findViewById(R.id.btn_pop_telphone).performClick();
        // Idling the main looper runs any posted work before the started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertIntent(Intent.ACTION_CALL, "tel:010-60000001", list);
    }

    // ---- staff address book ----

    @Test
    public void addressBookListsStaffByInitialAndSearchesByNameAndDepartment() {
        // A first address-book screen is opened, closed with its back button and taken through its
        // whole lifecycle. Its list is kept so the test can later check that it no longer follows
        // searches.
        ActivityController<AddressBookActivity> closed = openAddressBook();
        ListView closedList = closed.get().findViewById(R.id.lv_ease_contact);
        closed.get().findViewById(R.id.iv_nav_back).performClick();
        assertTrue(closed.get().isFinishing());
        closed.pause().stop().destroy();

        AddressBookActivity book = tapAddressBook().get(); // opened again
        ListView lv = book.findViewById(R.id.lv_ease_contact);
        // Staff are sorted by initial: Alice Lin, then C, L, W, Z for the Chinese names, and the
        // name starting with a digit last. The section header for 陈晨 at position 1 is "C", and for
        // 007 值班室 at position 5 it is "#".
        assertEquals("[Alice Lin, 陈晨, 李四, 王五, 张三, 007 值班室]", staffNames(lv).toString());
        assertEquals("C", text(lv.getAdapter().getView(1, null, lv), R.id.tv_ease_header));
        assertEquals("#", text(lv.getAdapter().getView(5, null, lv), R.id.tv_ease_header));

        setText(book, R.id.et_ease_search, "李");
        waitFor("the name search", () -> staffNames(lv).size() == 1);
        // Leaves the closed screen time to react to the search; its list must still hold all six.
        sleepIdle(300);
        assertEquals("the closed screen no longer answers", 6, staffNames(closedList).size());
        // btn_ease_search_type switches to department search, and 李 then matches no department.
        book.findViewById(R.id.btn_ease_search_type).performClick();
        waitFor("the department search", () -> staffNames(lv).isEmpty());
        setText(book, R.id.et_ease_search, "业务一部");
        waitFor("the department's staff", () -> staffNames(lv).size() == 2);
        assertEquals("[李四, 王五]", staffNames(lv).toString());

        // In the filtered list [李四, 王五], position 1 is 王五; the details screen receives his fields
        // as string extras.
        lv.performItemClick(null, 1, 0);
        Intent detail = waitForStarted(book);
        assertEquals(AddressBookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("王五", detail.getStringExtra("name"));
        assertEquals("业务一部", detail.getStringExtra("oname"));
        assertEquals("13800000003", detail.getStringExtra("phone"));
        assertEquals("010-88880003", detail.getStringExtra("tel"));
        assertEquals("wangwu@example.com", detail.getStringExtra("email"));
    }

    @Test
    public void staffDetailShowsThePersonAndCallsTextsAndMails() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        AddressBookActivity book = openAddressBook().get();
        ((ListView) book.findViewById(R.id.lv_ease_contact)).performItemClick(null, 4, 0); // 张三
        AddressBookDetailActivity person = Robolectric.buildActivity(AddressBookDetailActivity.class,
                waitForStarted(book)).setup().get();
        View root = person.getWindow().getDecorView();
        assertEquals("张三", text(root, R.id.tv_ab_name));
        assertEquals("综合管理部", text(root, R.id.tv_ab_oname));
        assertEquals("13800000001", text(root, R.id.tv_ab_phone));

        person.findViewById(R.id.tv_ab_phone).performClick();
        // Tapping the mobile number opens a popup offering a call or a message; the call entry is
        // chosen first.
        latestPopup().getContentView().findViewById(R.id.btn_pop_phone_message_call).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertIntent(Intent.ACTION_CALL, "tel:13800000001", person);
        person.findViewById(R.id.tv_ab_phone).performClick();
        PopupWindow pop = latestPopup();
        pop.getContentView().findViewById(R.id.btn_pop_phone_message_send).performClick();
        // Choosing send closes the popup before the message intent is started.
        assertFalse(pop.isShowing());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertIntent(Intent.ACTION_SENDTO, "smsto:13800000001", person);
        // The landline and the mail field start their intents directly, with no popup in between.
        person.findViewById(R.id.tv_ab_tel).performClick();
        assertIntent(Intent.ACTION_CALL, "tel:010-88880001", person);
        person.findViewById(R.id.tv_ab_email).performClick();
        assertIntent(Intent.ACTION_SENDTO, "mailto:zhangsan@example.com", person);
    }

    // ---- faults ----

    @Test
    public void returningFromADetailLoadsTheListOnceFromPageOne() {
        // Goes to page 2 first, so a reload that kept the current page would show 22 rows rather
        // than 20.
        ContactsActivity list = openContacts();
        pull(list, true);
        waitFor("page 2", () -> names(list).size() == 22);
        ContactsDetailActivity form = openFirstContact(list);
        form.findViewById(R.id.nav_back).performClick();
        assertTrue(form.isFinishing());
        controller.pause();
        // The cancelled result is delivered between pause and resume, matching the order the
        // system uses when a started screen returns.
        shadowOf(list).receiveResult(form.getIntent(), Activity.RESULT_CANCELED, null);
        controller.resume();
        waitFor("the reload", () -> names(list).size() == 20);
        sleepIdle(500); // a second reload would arrive in this time
        assertEquals(20, names(list).size());
        // 王伟 listed once shows that the reload replaced the rows rather than appending page one to
        // them.
        assertEquals(1, names(list).stream().filter("王伟"::equals).count());
    }

    @Test
    public void lostSessionSendsTheUserBackToLogin() {
        ContactsActivity list = openContacts();
        // Clearing the cookies removes the login session, so the pull below is sent without it.
        App.cookieStore.clear();
        pull(list, false);
        Intent next = waitForStarted(list);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(list.isFinishing());
    }

    @Test
    public void savingRefusesBadNumbersAndReportsTheServersRefusal() {
        ContactsDetailActivity form = openFirstContact(openContacts());
        View edit = form.findViewById(R.id.nav_right);
        edit.performClick();
        // Each row holds the field id as a string, a refused value, an accepted replacement and
        // the expected toast. The replacement is set before the next field is tried, so each toast
        // comes from its own field; for example the mobile number 13900010000 is refused as a fax.
        String[][] refused = {
                {String.valueOf(R.id.et_cd_cernum), "12345", "110101198001011000", "请输入正确的身份证号码"},
                {String.valueOf(R.id.et_cd_phone), "1390", "13900010000", "请输入正确的手机号码"},
                {String.valueOf(R.id.et_cd_tel), "12ab", "010-60000001", "请输入正确的电话号码"},
                {String.valueOf(R.id.et_cd_fax), "13900010000", "0755-12345678", "请输入正确的传真号码"}};
        for (String[] field : refused) {
            setText(form, Integer.parseInt(field[0]), field[1]);
            edit.performClick();
            assertEquals(field[3], ShadowToast.getTextOfLatestToast());
            setText(form, Integer.parseInt(field[0]), field[2]);
        }
        // A button still reading 完成 means the form stayed in edit mode, and the server's fax is
        // still empty, so nothing was saved.
        assertEquals("完成", ((TextView) edit).getText().toString());
        assertEquals("", server.contacts.contact("c1").fax);

        server.contacts.companies.get("CUSTOMER").remove(0); // the contact's company is gone meanwhile
        edit.performClick();
        // With every field now valid the save reaches the server, which refuses it because the
        // company was removed; the fax stays unchanged.
        waitFor("the refusal", () -> "保存联系人失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", server.contacts.contact("c1").fax);
    }

    // ---- the user's steps ----

    /** Logs in, taps the home screen's 联系人 tile and waits for the first page. */
    private ContactsActivity openContacts() {
        MainActivity home = loginToHome("zhangsan", "123456");
        Intent intent = tapTile(home, "联系人");
        assertEquals(ContactsActivity.class.getName(), intent.getComponent().getClassName());
        // Stored in the field so tests can drive this screen's lifecycle later.
        controller = Robolectric.buildActivity(ContactsActivity.class, intent).setup();
        ContactsActivity list = controller.get();
        waitFor("the contacts", () -> !names(list).isEmpty());
        return list;
    }

    /** 李四 (no 综合办公) puts 通讯录 on the home screen with 主界面更多's editor and taps it. */
    private ActivityController<AddressBookActivity> openAddressBook() {
        home = homeScreen("lisi", "654321");
        // The home tile with an empty label opens the OA editor.
        OAActivity editor = Robolectric.buildActivity(OAActivity.class, tapTile(home.get(), "")).setup().get();
        ((ListView) editor.findViewById(R.id.lv_oa)).performItemClick(null, 0, 0); // 通讯录, the only one
        editor.findViewById(R.id.nav_add).performClick(); // 保存
        return tapAddressBook();
    }

    /** Taps the home screen's 通讯录 tile and waits for the staff. */
    private ActivityController<AddressBookActivity> tapAddressBook() {
        // Cycling home through pause and resume before the tap makes it show the tiles as saved by
        // the editor.
        Intent intent = tapTile(home.pause().resume().get(), "通讯录");
        assertEquals(AddressBookActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<AddressBookActivity> book = Robolectric.buildActivity(AddressBookActivity.class, intent).setup();
        ListView lv = book.get().findViewById(R.id.lv_ease_contact);
        // The list is built empty and filled later, so wait until at least one staff member shows.
        waitFor("the staff", () -> !staffNames(lv).isEmpty());
        return book;
    }

    private static ContactsDetailActivity openFirstContact(ContactsActivity list) {
        ((PullToRefreshListView) list.findViewById(R.id.plv_contacts)).getRefreshableView().performItemClick(null, 1, 0);
        Intent intent = waitForStarted(list);
        // The detail screen is opened with flag detail.
        assertEquals("detail", intent.getStringExtra("flag"));
        return Robolectric.buildActivity(ContactsDetailActivity.class, intent).setup().get();
    }

    /** Opens the company list as the form asks for it, picks a row and taps 确定; returns the result. */
    private static Intent chooseCompany(Intent request, int row) {
        ActivityController<CustomerActivity> controller = Robolectric.buildActivity(CustomerActivity.class, request).setup();
        CustomerActivity screen = controller.get();
        waitFor("the companies", () -> companyCount(screen) > 0);
        ((PullToRefreshListView) screen.findViewById(R.id.plv_customer)).getRefreshableView().performItemClick(null, row + 1, 0);
        screen.findViewById(R.id.btn_customer_ok).performClick();
        // Result code 1 is what the contact form expects back from the company screen.
        assertEquals(1, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // The screen is destroyed once its result has been read.
        controller.destroy();
        return result;
    }

    /** Taps a picker field of the contact form and the row-th entry of the list it shows. */
    private static void pick(Activity form, int field, int row) {
        form.findViewById(field).performClick();
        ListView options = latestPopup().getContentView().findViewById(R.id.lv_pop_text_list);
        // The popup's text list takes the row as both its position and its id.
        options.performItemClick(null, row, row);
    }

    /** The library calls this listener at the end of a pull gesture. */
    private static void pull(ContactsActivity list, boolean up) {
        PullToRefreshListView plv = list.findViewById(R.id.plv_contacts);
        // Reads the listener stored in the list's mOnRefreshListener2 field and calls it directly
        // in place of a drag gesture; up asks for the next page and down reloads from page one.
        PullToRefreshBase.OnRefreshListener2<?> listener = ReflectionHelpers.getField(plv, "mOnRefreshListener2");
        if (up) listener.onPullUpToRefresh(null);
        else listener.onPullDownToRefresh(null);
    }

    private static ListAdapter rowsAdapter(Activity screen, int listId) {
        ListAdapter adapter = ((PullToRefreshListView) screen.findViewById(listId)).getRefreshableView().getAdapter();
        // Unwraps the header wrapper the pull list puts around its adapter, so index 0 is the
        // first data row.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static List<String> names(ContactsActivity list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = rowsAdapter(list, R.id.plv_contacts);
        // A missing adapter yields an empty list, so waitFor can poll before the first load has
        // finished.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((ContactsBean.ContactsList) adapter.getItem(i)).name);
        }
        return names;
    }

    private static View row(ContactsActivity list, int i) {
        // Builds a fresh view for item i with no parent, which is enough to read texts and
        // visibilities.
        return rowsAdapter(list, R.id.plv_contacts).getView(i, null, null);
    }

    private static int companyCount(CustomerActivity screen) {
        ListAdapter adapter = rowsAdapter(screen, R.id.plv_customer);
        return adapter == null ? 0 : adapter.getCount();
    }

    private static List<String> staffNames(ListView lv) {
        List<String> names = new ArrayList<>();
        // This ListView's adapter is read directly without unwrapping; its items are EaseUser, and
        // getNick gives the shown name.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            names.add(((EaseUser) lv.getAdapter().getItem(i)).getNick());
        }
        return names;
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void setText(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static void assertIntent(String action, String data, android.content.ContextWrapper from) {
        // Takes the next started activity off the queue, so repeated calls check intents in the
        // order they were started.
        Intent sent = shadowOf(from).getNextStartedActivity();
        assertEquals(action, sent.getAction());
        assertEquals(data, sent.getDataString());
    }

    private static void sleepIdle(long millis) {
        // Waits by polling a clock condition through waitFor, so the delay passes the same way as
        // every other wait.
        long end = System.currentTimeMillis() + millis;
        waitFor("time to pass", () -> System.currentTimeMillis() >= end);
    }
}
