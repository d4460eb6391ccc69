/*
 * Holds index data as a map from each string key to a list of string-keyed records.
 */
package com.quanotix.china.zhongjin.bean

class IndexManageBean {
    var data: Map<String, List<Map<String, String>>>? = null
}
