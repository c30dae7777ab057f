/*
 * Stand-in for the Rentavik SDK's Constants: the ad server addresses, all read from
 * project.properties.
 */
package com.rentavik.lib.util;

public final class Constants {

    /** Full uri of the server list request. */
    public static final String AD_SERVER_URI = ProjectProperties.getString(
            ProjectProperties.PropertyKey.AD_SERVER_URI);

    public static final String PRIMARY_HOST = ProjectProperties.getString(
            ProjectProperties.PropertyKey.PRIMARY_HOST);

    public static final String SECONDARY_HOST1 = ProjectProperties.getString(
            "connect.secondaryHost1");

    public static final String SECONDARY_HOST2 = ProjectProperties.getString(
            "connect.secondaryHost2");

    public static final String SECONDARY_HOST3 = ProjectProperties.getString(
            "connect.secondaryHost3");

    private Constants() {}
}
