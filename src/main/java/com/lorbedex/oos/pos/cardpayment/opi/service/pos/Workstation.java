package com.lorbedex.oos.pos.cardpayment.opi.service.pos;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The POS side of the card terminal link: the workstation id sent in every message and the
 * settings read from the card payment configuration of the pos engine.
 */
public class Workstation {

    private static final Logger LOG = LoggerFactory.getLogger(Workstation.class);

    /**
     * Where the terminal listens (host and first port) and the local port on which the terminal
     * opens its own connections for device requests (second port).
     */
    public static class TerminalAddress {
        private final String host;
        private final int firstPort;
        private final int secondPort;

        TerminalAddress(String host, int firstPort, int secondPort) {
            this.host = host;
            this.firstPort = firstPort;
            this.secondPort = secondPort;
        }

        public String getHost() {
            return host;
        }

        public int getFirstPort() {
            return firstPort;
        }

        public int getSecondPort() {
            return secondPort;
        }
    }

    private final String workstationId;
    private final String terminalId;
    private final String applicationSender;
    private final TerminalAddress terminalAddress;
    private final boolean immediateAbort;

    private Workstation(String workstationId, String terminalId, String applicationSender,
            TerminalAddress terminalAddress, boolean immediateAbort) {
        this.workstationId = workstationId;
        this.terminalId = terminalId;
        this.applicationSender = applicationSender;
        this.terminalAddress = terminalAddress;
        this.immediateAbort = immediateAbort;
    }

    /**
     * Reads the card payment configuration, a list of key=value pairs separated by ';', for
     * example "host=opi-terminal;port=20002;devicePort=20007;terminalId=52500123;applicationSender=POS;immediateAbort=true".
     * Keys: host, port (first port, requests and results), devicePort (second port, device
     * requests of the terminal), terminalId, applicationSender, immediateAbort (true/false,
     * default false). Without a host the workstation has no terminal address (as for terminal id
     * "fake"); a host needs both ports. Returns null for a configuration it cannot read, which the
     * callers treat as a bad configuration.
     */
    public static Workstation parse(String workstationId, String config) {
        if (config == null) {
            return null;
        }
        String host = null;
        String terminalId = null;
        String applicationSender = null;
        Integer firstPort = null;
        Integer secondPort = null;
        boolean immediateAbort = false;
        try {
            for (String pair : config.split(";")) {
                if (pair.trim().isEmpty()) {
                    continue;
                }
                int separator = pair.indexOf('=');
                if (separator < 0) {
                    LOG.warn("card payment config: no key=value in '{}'", pair);
                    return null;
                }
                String key = pair.substring(0, separator).trim();
                String value = pair.substring(separator + 1).trim();
                if ("host".equals(key)) {
                    host = value;
                } else if ("port".equals(key)) {
                    firstPort = Integer.valueOf(value);
                } else if ("devicePort".equals(key)) {
                    secondPort = Integer.valueOf(value);
                } else if ("terminalId".equals(key)) {
                    terminalId = value;
                } else if ("applicationSender".equals(key)) {
                    applicationSender = value;
                } else if ("immediateAbort".equals(key)) {
                    immediateAbort = Boolean.parseBoolean(value);
                } else {
                    LOG.warn("card payment config: unknown key '{}'", key);
                }
            }
        } catch (NumberFormatException e) {
            LOG.warn("card payment config: bad port in '" + config + "'", e);
            return null;
        }

        TerminalAddress terminalAddress = null;
        if (host != null && !host.isEmpty()) {
            if (firstPort == null || secondPort == null) {
                LOG.warn("card payment config: host {} needs port and devicePort", host);
                return null;
            }
            terminalAddress = new TerminalAddress(host, firstPort, secondPort);
        }

        return new Workstation(workstationId, terminalId, applicationSender, terminalAddress, immediateAbort);
    }

    public String getWorkstationId() {
        return workstationId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getApplicationSender() {
        return applicationSender;
    }

    public TerminalAddress getTerminalAddress() {
        return terminalAddress;
    }

    /**
     * When true, an Aborted answer to an abort request ends the running command at once.
     */
    public boolean isImmediateAbort() {
        return immediateAbort;
    }
}
