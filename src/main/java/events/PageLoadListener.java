/*
 * Declares one callback per settings page event: load start and failure, finished settings,
 * another page, and one callback per named page such as home, reboot or status.
 */
package events;

/**
 * Page events of a router settings page, reported by WebSettingsSession.
 */
public interface PageLoadListener {
    public void onLoadFailed();
    public void onPageLoadStarted();
    public void afterCompleteSettings();
    public void afterLoadOtherPage();
    public void onHomePageLoaded();
    public void onRebootPageLoaded();
    public void onStatusPageLoaded();
    public void onChannelSettingsPageLoaded();
    public void onWanConnectAutoPageLoaded();
    public void onHikariTvSettingsPageLoaded();
}
