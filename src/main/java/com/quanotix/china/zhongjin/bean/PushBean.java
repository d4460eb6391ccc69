package com.quanotix.china.zhongjin.bean;

public class PushBean {

    /**
     * id : 1b4340e07c5541048cb6615c9e4472b0
     * businessCode : BusinessTrip
     * actionName : APPROVE
     * custom_content : {"businessCode":"7b496390e69f48e9bc809a9b46bb7ce6"}
     */

    public String id;
    /**
     * This top-level businessCode is a different field from CustomContent.businessCode.
     */
    public String businessCode;
    public String actionName;
    /**
     * businessCode : 7b496390e69f48e9bc809a9b46bb7ce6
     */

    public CustomContent custom_content;

    /**
     * Holds the nested custom_content object, whose businessCode differs from the top-level one.
     */
    public class CustomContent {
        public String businessCode;
    }
}
