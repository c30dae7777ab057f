/* Stand-in for the Rentavik SDK's Messages: the texts ProjectProperties logs and returns. */
package com.rentavik.lib.util;

final class Messages {

    private Messages() {}

    static String getString(String key) {
        switch (key) {
            case "ProjectProperties.file_not_found":
                return "project.properties not found";
            case "ProjectProperties.CanNotFindProperty":
                return "Can not find property ";
            case "ProjectProperties.PropertyInitFailed":
                return "Project properties not initialized";
            default:
                return '!' + key + '!';
        }
    }
}
