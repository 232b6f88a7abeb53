// Stand-in for the Facebook SDK's ShareHashtag: Facebook sharing is an outside service that this device does
// not reach; a hashtag kept with the content. Written from the app's caller (FaceBookShareDialog).
package com.facebook.share.model;

public final class ShareHashtag {

    private final String hashtag;

    private ShareHashtag(Builder builder) {
        this.hashtag = builder.hashtag;
    }

    public String getHashtag() {
        return hashtag;
    }

    public static final class Builder {
        private String hashtag;

        public Builder setHashtag(String hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public ShareHashtag build() {
            return new ShareHashtag(this);
        }
    }
}
