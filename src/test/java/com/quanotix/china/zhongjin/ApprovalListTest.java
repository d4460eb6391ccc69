package com.quanotix.china.zhongjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.quanotix.china.zhongjin.activity.ToApproveActivity;

import java.util.Map;

import org.junit.Test;

/** The approval lists (待审, 已处理, 知会), their search, a task's detail and its records. */
public class ApprovalListTest extends ApprovalSteps {

    /** lisi starts n leave applications, which go to zhangsan. */
    void leaveApplications(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            post("/flowForm/startExecution", Map.of("userName", "lisi", "passWord", "654321", "processId", "p_leave",
                    "assignee", "u1", "entityName", "事假" + i));
        }
    }

    @Test
    public void pendingListPagesDownAndRefreshes() throws Exception {
        leaveApplications(20);
        ToApproveActivity list = list("待审");
        assertEquals("待审", ((TextView) list.findViewById(R.id.nav_title)).getText().toString());
        assertEquals(20, titles(list).size());
        assertEquals("请假申请-事假19", titles(list).get(0));

        pull(list, false);
        waitFor("page 2", () -> titles(list).size() == 26);
        assertEquals("采购合同审批-办公设备", titles(list).get(25));

        pull(list, true);
        waitFor("page 1 again", () -> titles(list).size() == 20);
    }
}
