/*
 * Holds one attachment's details in AttachmentEntity, nested in an otherwise empty outer class.
 * Code fills an instance through the setters, and no getter reads the values back.
 */
package com.elretra.manager.parentmodule.response;

/** Attachments posted as JSON with feedback, growth records, circle posts and answer sheets. */
public class AttachModel {

    /**
     * Static nested, so it can be created as new AttachModel.AttachmentEntity() without an outer
     * instance.
     */
    public static class AttachmentEntity {
        private String attach;
        private int filekind;
        private String filetype;
        private String filename;
        private int filesize;
        private int playtime;
        private int sort;

        public void setAttach(String attach) { this.attach = attach; }
        public void setFilekind(int filekind) { this.filekind = filekind; }
        public void setFiletype(String filetype) { this.filetype = filetype; }
        public void setFilename(String filename) { this.filename = filename; }
        public void setFilesize(int filesize) { this.filesize = filesize; }
        public void setPlaytime(int playtime) { this.playtime = playtime; }
        public void setSort(int sort) { this.sort = sort; }
    }
}
