package com.quanotix.china.zhongjin.bean;

import java.io.Serializable;

/**
 * Every field is a string, including size and the 0/1 folder flag. type carries either 1 or exec
 * to split the two document areas.
 */
public class FileTransferBean implements Serializable {

//    {"data":"需要接收的文件id","size":"文件大小","name":"文件名","ext":"文件后缀名","folder":"是否是文件夹 文件传0 文件夹传1","time":"文件创建时间","userId":"用户id","id":"文件父目录id(顶层传0)","projectId":"项目id","type":"文档类型 (执行文档传1  存档管理传exec  区分执行文档管理跟存档管理)"}

    public String id;
    /**
     * 需要接收的文件id
     */
    public String rowId;
    /**
     * 文件大小
     */
    public String size;
    /**
     * 文件名
     */
    public String name;
    /**
     * 文件后缀名
     */
    public String ext;
    /**
     * 是否是文件夹 文件传0 文件夹传1
     */
    public String folder;
    /**
     * 文件创建时间
     */
    public String time;
    /**
     * 文件父目录id(顶层传0)
     */
    public String folderId;
    /**
     * 文档类型 (执行文档传1  存档管理传exec  区分执行文档管理跟存档管理)
     */
    public String type;
    public String state;//0:我的云 1: 公司云
    public String path;//当前文件路径

}
