/*
 * Stand-in for the Bxm ad SDK's ad data (com.bianxianmao.sdk.model.AdInfo, not served): a plain bean holding what
 * the video ad screens show; unset fields are empty (no video, icon, tracking, deep link or landing page).
 */
package com.bianxianmao.sdk.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AdInfo {
    private String videoUrl = "";
    private String iconUrl = "";
    private String title = "";
    private String description = "";
    private String buttonText = "";
    private int ratingCount;
    private int actionType;
    private int videoDuration;
    private String deepLinkUrl = "";
    private String landingUrl = "";
    private final List<String> showTrackUrls = new ArrayList<>();
    private final List<String> clickTrackUrls = new ArrayList<>();

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    /**
     * 2 = download an app, 9 = deep link, 6 = landing page; anything else opens nothing.
     */
    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    /**
     * Length of the video in milliseconds.
     */
    public int getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public boolean hasDeepLink() {
        return !TextUtils.isEmpty(deepLinkUrl);
    }

    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    public boolean hasLandingUrl() {
        return !TextUtils.isEmpty(landingUrl);
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public List<String> getShowTrackUrls() {
        return showTrackUrls;
    }

    public List<String> getClickTrackUrls() {
        return clickTrackUrls;
    }
}
