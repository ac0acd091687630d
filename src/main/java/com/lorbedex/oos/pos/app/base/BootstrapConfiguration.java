/*
 * Supplies the back-office host settings. A system property holding a full URI takes precedence
 * over the built-in https host on port 443.
 */
package com.lorbedex.oos.pos.app.base;

import com.lorbedex.oos.pos.BuildConfig;
import com.lorbedex.oos.pos.business.config.Environment;
import com.lorbedex.oos.pos.entity.config.HostConfiguration;

public class BootstrapConfiguration {
    /**
     * A mutable static, shared by the whole process. getHostConfiguration does not read it.
     */
    public static Environment environment = Environment.PROD;

    /** Setting that points the app at another back office, e.g. http://127.0.0.1:18443. */
    public static final String PORTAL_URI_PROPERTY = "pos.portal.uri";

    public HostConfiguration getHostConfiguration() {
        // When the property is set, only the URI and the same second value are passed. The client
        // id and secret from BuildConfig are used only in the default branch.
        String portalUri = System.getProperty(PORTAL_URI_PROPERTY);
        if (portalUri != null) {
            return new HostConfiguration(portalUri, 540000);
        }
        return new HostConfiguration(
                "https",
                "server.example",
                443,
                540000,
                BuildConfig.clientId,
                BuildConfig.clientSecret);
    }
}
