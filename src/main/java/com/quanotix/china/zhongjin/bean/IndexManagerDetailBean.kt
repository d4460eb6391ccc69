/*
 * Serializable holder for a list of items, each pairing a value string with a dayId string.
 */
package com.quanotix.china.zhongjin.bean

import java.io.Serializable

class IndexManagerDetailBean : Serializable {
    val data: List<IndexManagerDetailBean.Item> = ArrayList()

    class Item : Serializable {
        val value = ""
        val dayId = ""
    }
}
