/*
 * Holds one language's social and web link data, mapped from JSON by Gson or set through the
 * constructor, and builds full addresses from the stored paths. Each getter returns an Optional
 * that is absent when its value is missing.
 */
package de.raltenia.payment.ui.util;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;

public class LanguageSocialLinks {

    @SerializedName("website")
    private String mWebsiteUrl;

    @SerializedName("facebook")
    private String mFacebookPath;

    @SerializedName("facebookAPP")
    private String mFacebookAppPath;

    @SerializedName("twitter")
    private String mTwitterPath;

    @SerializedName("video")
    private String mVideoPath;

    public LanguageSocialLinks(String facebookAppPath, String facebookPath, String twitterPath,
                               String videoPath, String websiteUrl) {
        mFacebookAppPath = facebookAppPath;
        mFacebookPath = facebookPath;
        mTwitterPath = twitterPath;
        mVideoPath = videoPath;
        mWebsiteUrl = websiteUrl;
    }

    public Optional<String> getFacebookAppURL() {
        return getUrlIfPresent("fb://profile/", mFacebookAppPath);
    }

    public Optional<String> getFacebookURL() {
        return getUrlIfPresent("http://www.facebook.com/", mFacebookPath);
    }

    public Optional<String> getTwitterURL() {
        return getUrlIfPresent("http://twitter.com/", mTwitterPath);
    }

    public Optional<String> getVideoURL() {
        return getUrlIfPresent("http://youtube.com/watch?v=", mVideoPath);
    }

    /**
     * Returned as stored, with no prefix, so an empty string comes back as present, unlike the
     * path-based getters.
     */
    public Optional<String> getWebsiteURL() {
        return Optional.fromNullable(mWebsiteUrl);
    }

    /**
     * Absent for null or empty paths; otherwise prefix and path are joined as they are, so path
     * abc gives the prefix directly followed by abc, with no separator added.
     */
    private Optional<String> getUrlIfPresent(String prefix, String path) {
        return Strings.isNullOrEmpty(path)
                ? Optional.<String>absent()
                : Optional.of(prefix + path);
    }

}
