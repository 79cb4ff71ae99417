/*
 * Holds the content of one post: an id, text, res_hash, file attachments, audio clips, images and
 * an optional vote. Attachments start as an empty list, while the audio list, image list and vote
 * start null, so callers must set those before adding to them. PublishTargetModel is a separate
 * checkable target record, which JiaoXiaoTargetParentModel groups under headers. Every nested
 * class is Serializable, so the whole model can go through Java serialization as long as the lists
 * set on it are serializable too.
 */
package com.elretra.manager.teachermodule.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JiaXiaoPublishModel implements Serializable {
    private int id;
    private String content;
    private String res_hash;
    /**
     * Initialised here so getAttachment returns a list ready for add calls. setAttachment replaces
     * it, and passing null brings back the null case.
     */
    private List<AttachmentEntity> attachment = new ArrayList<>();
    /**
     * This list, mImgFileUrls and mVote have no initial value, so each getter returns null until
     * its setter runs.
     */
    private List<AudioEntity> mAudioFileUrls;
    private List<ImgEntity> mImgFileUrls;
    private VoteEntity mVote;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public void setRes_hash(String res_hash) { this.res_hash = res_hash; }
    public List<AttachmentEntity> getAttachment() { return attachment; }
    public void setAttachment(List<AttachmentEntity> attachment) { this.attachment = attachment; }
    public List<AudioEntity> getmAudioFileUrls() { return mAudioFileUrls; }
    public void setmAudioFileUrls(List<AudioEntity> mAudioFileUrls) { this.mAudioFileUrls = mAudioFileUrls; }
    public List<ImgEntity> getmImgFileUrls() { return mImgFileUrls; }
    public void setmImgFileUrls(List<ImgEntity> mImgFileUrls) { this.mImgFileUrls = mImgFileUrls; }
    public VoteEntity getmVote() { return mVote; }
    public void setmVote(VoteEntity mVote) { this.mVote = mVote; }

    public static class AttachmentEntity implements Serializable {
        private String path;
        private String size;
        private String ftype;
        private String name;
        /**
         * type is an int with a getter, while ftype is a String with only a setter, so only type
         * can be read back.
         */
        private int type;

        public String getPath() { return path; }
        public void setPath(String path) { this.path = path; }
        public String getSize() { return size; }
        public void setSize(String size) { this.size = size; }
        public void setFtype(String ftype) { this.ftype = ftype; }
        public void setName(String name) { this.name = name; }
        public int getType() { return type; }
        public void setType(int type) { this.type = type; }
    }

    public static class AudioEntity implements Serializable {
        private int length;
        private int type;
        private String path;
        private String url;
        private String size;
        /**
         * A stored flag with no link to any player here; callers must set it back to false
         * themselves when playback ends.
         */
        private boolean playing;

        public AudioEntity() {
        }

        /**
         * Sets length, type and path only; url and size stay null and playing starts false.
         */
        public AudioEntity(int length, int type, String path) {
            this.length = length;
            this.type = type;
            this.path = path;
        }

        public int getLength() { return length; }
        public void setLength(int length) { this.length = length; }
        public int getType() { return type; }
        public void setType(int type) { this.type = type; }
        public String getPath() { return path; }
        public void setPath(String path) { this.path = path; }
        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
        public String getSize() { return size; }
        public void setSize(String size) { this.size = size; }
        public boolean isPlaying() { return playing; }
        public void setPlaying(boolean playing) { this.playing = playing; }
    }

    public static class ImgEntity implements Serializable {
        private String url;
        private String size;
        private String name;
        private int type;

        /**
         * The only constructor, so every ImgEntity is built with all four values. name and size
         * have no setters and keep those values afterwards.
         */
        public ImgEntity(String url, String size, String name, int type) {
            this.url = url;
            this.size = size;
            this.name = name;
            this.type = type;
        }

        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
        public String getSize() { return size; }
        public String getName() { return name; }
        public int getType() { return type; }
        public void setType(int type) { this.type = type; }
    }

    public static class PublishTargetModel implements Serializable {
        private int id;
        private int type;
        private int xingzheng_type;
        private String name;
        private boolean checked;

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public int getType() { return type; }
        public void setType(int type) { this.type = type; }
        public int getXingzheng_type() { return xingzheng_type; }
        public void setXingzheng_type(int xingzheng_type) { this.xingzheng_type = xingzheng_type; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public boolean isChecked() { return checked; }
        public void setChecked(boolean checked) { this.checked = checked; }
    }

    public static class VoteEntity implements Serializable {
        /**
         * Stored as given; nothing here relates it to the size of mVoteContents.
         */
        private int mMaxCount;

        /**
         * Created empty and exposed only through its getter, so options are added and removed by
         * changing the returned list in place.
         */
        private List<VoteContentEntity> mVoteContents = new ArrayList<>();

        public List<VoteContentEntity> getmVoteContents() { return mVoteContents; }
        public int getmMaxCount() { return mMaxCount; }
        public void setmMaxCount(int mMaxCount) { this.mMaxCount = mMaxCount; }

        public static class VoteContentEntity implements Serializable {
            private String content;
            private int number;

            public String getContent() { return content; }
            public void setContent(String content) { this.content = content; }
            public void setNumber(int number) { this.number = number; }
        }
    }
}
