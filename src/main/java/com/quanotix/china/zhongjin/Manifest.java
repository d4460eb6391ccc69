/*
 * Holds one custom permission name, which is scoped to this package.
 */
package com.quanotix.china.zhongjin;

public final class Manifest {
    public static final class permission {
        public static final String zhongjin = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.quanotix.china.zhongjin";
    }
}
