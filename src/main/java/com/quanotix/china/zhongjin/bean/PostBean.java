/*
 * Holds an id and a list of id-and-name position entries.
 */
package com.quanotix.china.zhongjin.bean;

import java.util.List;

public class PostBean {

    public String id;

    public List<PList> positionList;

    public class PList{
        public String id;
        public String name;
    }
}
