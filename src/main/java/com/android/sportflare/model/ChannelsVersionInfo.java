/*
 * Holds a version-check result: the latest app version string, the latest channel-list version
 * string and an array of channels.
 */
package com.android.sportflare.model;

public class ChannelsVersionInfo {

    private String appLatestVersion;
    private String channelsLatestVersion;
    /**
     * The setter stores this array reference as given and the getter returns it, with no copy and
     * no null check.
     */
    private Channel[] channels;

    public String getAppLatestVersion() {
        return appLatestVersion;
    }

    public void setAppLatestVersion(String appLatestVersion) {
        this.appLatestVersion = appLatestVersion;
    }

    public String getChannelsLatestVersion() {
        return channelsLatestVersion;
    }

    public void setChannelsLatestVersion(String channelsLatestVersion) {
        this.channelsLatestVersion = channelsLatestVersion;
    }

    public Channel[] getChannels() { return channels; }

    public void setChannels(Channel[] channels) { this.channels = channels; }
}
