package mobi.brinerix.brinerix_messages_app.model;

/**
 * The start-up settings the API gives for a source: the page of more apps.
 */
public class InitialConfig {

    private String moreAppsUrl;

    public String getMoreAppsUrl() {
        return moreAppsUrl;
    }

    public void setMoreAppsUrl(String moreAppsUrl) {
        this.moreAppsUrl = moreAppsUrl;
    }
}
