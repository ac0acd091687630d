package com.lorbedex.oos.pos.entity.config;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Generic host access configuration.
 * Allowed protocols: bt, usb, tcp, http, https etc. (not strictly limitted but maintained)
 * Allowed protocol specific information:
 * bt  - Bluetooth 6-digit address if applicable (ie. 00:BA:AB:E1:71:6B)
 * usb - LibUsb comaptible 'long' address
 * tcp - host domain with obligatory port
 * url - with obligatory host domain
 */
public class HostConfiguration {
    public static final String PROTOCOL_BLUEOTOOTH = "bt";
    public static final String PROTOCOL_USB = "usb";
    public static final String PROTOCOL_SYSTEMSERVICE = "system";
    private final String protocol;
    private final String hostname;
    private final int port;

    /**
     * Optional, will make toUri() compose strings with potential garbled paths!
     */
    private final String path;
    /**
     * Optional, will make toUri() compose strings with potential garbled queries!
     */
    private final String query;
    /**
     * Max acceptable delay for first response or completion.
     */
    private final int maxTimeoutInMillis;
    /**
     * True for URL caccess with HTTP/TLS login/password.
     */
    private final boolean accessProtected;
    /**
     * User name for accessProtected endpoints
     */
    private final String username;
    /**
     * Password for accessProtected endpoints.
     */
    private final String password;

    public String toUri() {
        try {
            return new URI(protocol, accessProtected ? username + ':' + password : null, hostname, port, path, query, null).toString();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    public String toWsUri(String path) {
        try {
            return new URI("https".equalsIgnoreCase(protocol) ? "wss" : "ws", accessProtected ? username + ':' + password : null, hostname, port, path, null, null).toString();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    public String urlFor(String query) {
        if (!query.startsWith("/")) {
            query = "/" + query;
        }
        return protocol + "://" + hostname + (port >= 0 ? ":" + port : "") + query;
    }

    public HostConfiguration(String uri, int maxTimeoutInMillis) {
        if (uri != null && uri.startsWith(PROTOCOL_BLUEOTOOTH+"://")) {
            protocol = PROTOCOL_BLUEOTOOTH;
            hostname = uri.substring(5);
            port = 0;
            path = null;
            query = null;
        } else {
            URI u;
            try {
                u = new URI(uri);
            } catch (URISyntaxException e) {
                throw new IllegalArgumentException(e);
            }

            protocol = u.getScheme();
            if(protocol.equalsIgnoreCase(PROTOCOL_USB)){
                hostname = u.getSchemeSpecificPart();
            } else if (protocol.equalsIgnoreCase(PROTOCOL_SYSTEMSERVICE)) {
                hostname = u.getSchemeSpecificPart();
            } else {
                hostname = u.getHost();
            }
            port = u.getPort();
            path = u.getPath();
            query = u.getQuery();
        }
        this.maxTimeoutInMillis = maxTimeoutInMillis;
        accessProtected = false;
        username = password = null;
    }

    public HostConfiguration(String protocol, String hostname, int port, int maxTimeoutInMillis) {
        this(protocol, hostname, port, maxTimeoutInMillis, null, null);
    }

    public HostConfiguration(String protocol, String hostname, int port, int maxTimeoutInMillis,
                             String username, String password) {
        this.protocol = protocol;
        this.hostname = hostname;
        this.port = port;
        this.path = null;
        this.query = null;
        this.maxTimeoutInMillis = maxTimeoutInMillis;
        this.accessProtected = (username != null || password != null);
        this.username = username;
        this.password = password;
    }

    public String getHostname() {
        return hostname;
    }

    public int getMaxTimeoutInMillis() {
        return maxTimeoutInMillis;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getUsername() {
        return username;
    }

    public boolean isAccessProtected() {
        return accessProtected;
    }
}
