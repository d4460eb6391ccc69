package com.quanotix.china.zhongjin.bean;

import java.io.Serializable;
import java.util.List;

public class ShowApproveBean implements Serializable {


    /**
     * content : [1234,1234]
     * ffrFlag : 1
     * ffrId : cdff638b676d497889d9e969ee428829
     * ffrName : 李四- 用车人
     * ifForceDistribute : Yes
     * lastJointly : No
     * nodeFlag : AddNode
     * nodeId : b09e2b18767044e9a9f5c254009bab75
     * nodeName : 选择路政专员审批
     * ownerCreateType :
     * owner : {"name":"李四","empNo":"332","id":"fd1e034fa6c94a3f95518c77655414cb"}
     */

    public String ffrFlag;
    public String ffrId;
    public String ffrName;
    public String ifForceDistribute;
    public String lastJointly;
    public String nodeFlag;
    public String nodeId;
    public String nodeName;
    public String ownerCreateType;
    /**
     * name : 李四
     * empNo : 332
     * id : fd1e034fa6c94a3f95518c77655414cb
     */

    public Owner owner;

    /**
     * Only name and id are kept; the sample's empNo has no field here.
     */
    public class Owner implements Serializable{
        public String name;
        public String id;
    }
    /**
     * Each entry is a String array of unstated length, so check the length before indexing.
     */
    public List<String[]> userList;
}
