package com.rentavik.lib.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * The Class ProjectProperties allow you to get any keys from project
 * properties.
 */
public final class ProjectProperties {

    /** The Constant LOG. */
    private final static Logger LOG = Logger.getInstance();

    /** The Constant TAG. */
    public final static String TAG = ProjectProperties.class.getName();

    /** The properties. */
    private static Properties properties;

    /** The is loaded flag. */
    private static volatile boolean isLoaded = false;

    private ProjectProperties() {}

    /**
     * Inits the properties.
     */
    private static void initProperties() {
        if (!isLoaded) {
            final Properties props = new Properties();
            try {
                final InputStream inputStream = ProjectProperties.class
                        .getResourceAsStream("project.properties");
                // A missing resource yields a null stream, so load throws and the catch below logs
                // it.
                props.load(inputStream);
                inputStream.close();
            } catch (final Exception e) {
                if(ProjectProperties.LOG.isLoggable()) {
                    ProjectProperties.LOG.logError(ProjectProperties.TAG,
                        Messages.getString("ProjectProperties.file_not_found"));
                }
            }
            // Assigned even when loading failed, so a missing file leaves an empty set that is
            // never reloaded; lookups then return the not-found message plus the key.
            ProjectProperties.properties = props;
            isLoaded = true;
        }
    }

    /**
     * Gets the string constant by key
     *
     * @param key the property key
     * @return the string constant
     */
    public static String getString(final String key) {
        String res;
        if (properties != null) {
            // Never null for an absent key: the result is the not-found message with the key
            // appended.
            res = properties.getProperty(
                key,
                Messages.getString("ProjectProperties.CanNotFindProperty")
                + key);
        } else {
            if (!isLoaded) {
                initProperties();
                // Recursion stops after one level, because initProperties always assigns
                // properties and the second call takes the first branch.
                res = getString(key);
            } else {
                // Reached only when the load flag is set but properties is still null.
                res = Messages.getString(
                    "ProjectProperties.PropertyInitFailed");
            }
        }

        return res;
    }

    /**
     * The properties key where string constants can be stored.
     */
    static final class PropertyKey {

        /** The AD server uri property key. */
        static final String AD_SERVER_URI = "connect.adServerList";

        /** The SDK version property key. */
        static final String SDK_VERSION = "sdk.version";

        /**
         * Single track uri key
         */
        static final String SINGLE_TRACK_URI = "connect.singleTrackUri";

        /**
         * Single track on click uri key
         */
        static final String SINGLE_TRACK_CLICK_URI = "connect.singleTrackClickUri";

        /**
         * Single Download Track Uri key
         */
        static final String SINGLE_DOWNLOAD_TRACK_URI = "connect.singleDownloadTrackUri";

        /**
         * Single AD uri key
         */
        static final String SINGLE_AD_URI = "connect.singleAdUri";

        /**
         * Primary host
         */
        static final String PRIMARY_HOST = "connect.singleAdHost";

        /**
         * Debug option key
         */
        static final String IS_DEBUG_MODE = "isDebug";

    }

}
