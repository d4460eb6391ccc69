/*
 * Upload response: a message and code, plus the stored attachment's id, extension, creation date,
 * original file name and owner.
 */
package com.quanotix.china.zhongjin.bean;

public class WebFileBean {

    /**
     * msg : 上传成功
     * code : 00000
     */

    public String msg;
    public String code;

    public FileInfo attachment;

    public class FileInfo{
        public String id;
        public String ext;
        public String createDate;
        public String originalFileName;
        public String ownerName;
    }
}
