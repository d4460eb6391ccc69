/*
 * Wraps one user with id, name and a checked flag; both levels are Serializable.
 */
package com.quanotix.china.zhongjin.bean;

import java.io.Serializable;

public class PostUserBean implements Serializable {

    public PostUser postUser;

    public class PostUser implements Serializable {
        public String id;
        public String name;
        public boolean checked;
    }
}
