/*
 * Listing of one folder in the company cloud: an error code, a message, and one Data entry per
 * item. isFile separates files from folders.
 */
package com.quanotix.china.zhongjin.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 描述：企业云列表
 */

public class EnterpriseCloudListBean implements Serializable {


    /**
     * data : [{"createDateStr":"29天前","createUserName":"","ext":"","fileSize":0,"id":"3764a680cca4457785b3388ab8fecc28","isFile":false,"name":"test","parentId":"par"},{"createDateStr":"29天前","createUserName":"","ext":"mp4","fileSize":4259470,"id":"876c5f172ccc4d0caed7e42cd25be22a","isFile":true,"name":"媒体.mp4","parentId":"par"},{"createDateStr":"29天前","createUserName":"","ext":"docx","fileSize":4259470,"id":"438e813cf7d84fa594e85b6ff92f5e49","isFile":true,"name":"你好.docx","parentId":"par"}]
     * errorCode : 0
     * msg : SUCCESS
     */

    public String errorCode;
    public String msg;
    public List<Data> data;

    /**
     * In the sample, a folder comes with an empty ext and fileSize 0, while files carry an
     * extension such as mp4 or docx.
     */
    public class Data implements Serializable{
        /**
         * createDateStr : 29天前
         * createUserName :
         * ext :
         * fileSize : 0.0
         * id : 3764a680cca4457785b3388ab8fecc28
         * isFile : false
         * name : test
         * parentId : par
         */

        public String createDateStr;
        public String createUserName;
        public String ext;
        /**
         * A double even though the sample sends whole byte counts, so 4259470 reads as 4259470.0
         * and needs converting before display.
         */
        public double fileSize;
        public String id;
        public boolean isFile;
        public String name;
        /**
         * Every item in one listing shares the same parentId, "par" in the sample, which is the id
         * of the folder being listed.
         */
        public String parentId;
    }
}
