/*
 * Document reply for a project, holding two trees. documentTypeList nests DocumentTypeList, then
 * ChildList, then FileInfo. projectDocumentList nests DocumentList, then AttachmentList. flag is
 * plain text.
 */
package com.quanotix.china.zhongjin.bean;

import java.io.Serializable;
import java.util.List;

public class FileListBean implements Serializable {

    public String flag;
    public List<DocumentTypeList> documentTypeList;
    public List<DocumentList> projectDocumentList;

    /**
     * One attachment of a project document. fileName and originalFileName are separate values, and
     * enableFlag is text.
     */
    public class AttachmentList {
        public String enableFlag;
        public String ext;
        public String fileName;
        public String id;
        public String lastUpdateDate;
        public String originalFileName;
        public String ownerName;
    }

    /**
     * A project document with its type id, file number, text isDefault flag and its attachments.
     */
    public class DocumentList {
        public List<AttachmentList> attachmentList;
        public String documentTypeId;
        public String fileNumber;
        public String id;
        public String isDefault;
        public String name;
        public String type;
    }

    /**
     * Uses snake_case names, so the reply's keys must be file_id, file_name and so on for these
     * fields to fill.
     */
    public class FileInfo implements Serializable {
        public String file_ext;
        public String file_id;
        public String file_name;
        public String file_owner;
        public String file_time;
    }

    /**
     * A child group under a document type. file_num is a count held as text, alongside the
     * FileInfo entries it groups.
     */
    public class ChildList implements Serializable {
        public List<FileInfo> fileInfo;
        public String file_num;
        public String id;
        public String memo;
        public String name;
    }

    public class DocumentTypeList {
        public List<ChildList> childList;
        public String id;
        public String name;
    }
}
