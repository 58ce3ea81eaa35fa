/*
 * Picks the server base URL and a one-letter environment code from one compile-time deployment
 * setting, so changing APP_DEPLOY_CONFIG moves both together. With the setting at PROD,
 * getBeautyZaynServerUrl returns the first production branch unless the system property read at
 * its start overrides it.
 */
package com.obdeza.beautyzayn.Share;

public class AppConfig {



    /**
     * Deployment targets, each with an int code from 0 to 3 in declaration order.
     */
    public enum DeployConfig {
        LOCALHOST(0),
        DEV(1),
        QAS(2),
        PROD(3);

        private final int value;

        DeployConfig(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static final DeployConfig APP_DEPLOY_CONFIG = DeployConfig.PROD;

    public static String getBeautyZaynServerUrl() {
        // The setting beautyzayn.serverUrl, when given, points the app at another server, such
        // as the replacement server on this machine.
        String serverUrl = System.getProperty("beautyzayn.serverUrl", "");
        // An unset property reads as the empty default and falls through to the branch matching
        // APP_DEPLOY_CONFIG.
        if (!serverUrl.isEmpty()) {
            return serverUrl;
        }
        if (APP_DEPLOY_CONFIG == DeployConfig.PROD) {
            serverUrl = "https://www.api.salonhub.example/App/SalonHub/SalonHub/";
        } else if (APP_DEPLOY_CONFIG == DeployConfig.QAS) {
            serverUrl = "https://www.api.salonhub.example/App/SalonHub/SalonHubQas/";
        } else if (APP_DEPLOY_CONFIG == DeployConfig.DEV) {
            serverUrl = "https://www.devapi.salonhub.example/";
        } else {
            serverUrl = "http://192.168.1.50/BeautyZayn/";
        }
        return serverUrl;
    }



    /**
     * Maps the deployment target to P, Q, D or L, with LOCALHOST reaching the final else.
     */
    public static String getEnvironnement() {
        String env = "";
        if (APP_DEPLOY_CONFIG == DeployConfig.PROD) {
            env = "P";
        } else if (APP_DEPLOY_CONFIG == DeployConfig.QAS) {
            env = "Q";
        } else if (APP_DEPLOY_CONFIG == DeployConfig.DEV) {
            env = "D";
        } else {
            env = "L";
        }
        return env;
    }

    // String pour la database sqlite
    public static String NOM_BDD = "bdd_beautyzayn.db";
    public static String APP_PACKAGE_NAME = "com.obdeza.beautyzayn";

}
