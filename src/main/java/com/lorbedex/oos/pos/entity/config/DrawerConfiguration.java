package com.lorbedex.oos.pos.entity.config;

/**
 * Controller configuration for drawer management.
 * This config can be deployed as a separate config item locally
 * or as part of a shared configuration.
 * The decision if drawers are available is driven by pos-engine configuration
 */
public class DrawerConfiguration {
    public enum DrawerProtocol {
        ESC_POS, ESC_POS_CLASSIC, ESC_POS_CLASSIC_NV,
        /**
         * Printer (neo pos Sunmi)
         */
        ESC_POS_SUNMI, NONE,
    }

    public enum DrawerCommunication {
        RAW_SOCKET, BLUETOOTH, USB
    }

    public enum DrawerSelection {
        DRAWER_1, DRAWER_2
    }

    private final DrawerProtocol drawerProtocol;
    private final DrawerCommunication communicationType;
    private final HostConfiguration hostConfiguration;
    private final DrawerSelection drawerSelection;

    public DrawerConfiguration(DrawerProtocol protocol, HostConfiguration hostConfiguration, DrawerSelection drawerSelection) {
        this.drawerProtocol = protocol;

        if (HostConfiguration.PROTOCOL_BLUEOTOOTH.equalsIgnoreCase(hostConfiguration.getProtocol())) {
            this.communicationType = DrawerCommunication.BLUETOOTH;
        } else if (HostConfiguration.PROTOCOL_USB.equalsIgnoreCase(hostConfiguration.getProtocol())) {
            this.communicationType = DrawerCommunication.USB;
        } else {
            this.communicationType = DrawerCommunication.RAW_SOCKET;
        }

        this.hostConfiguration = hostConfiguration;
        this.drawerSelection = drawerSelection;
    }

    public DrawerCommunication getCommunicationType() {
        return communicationType;
    }

    public DrawerProtocol getDrawerProtocol() {
        return drawerProtocol;
    }

    public DrawerSelection getDrawerSelection() {
        return drawerSelection;
    }

    public HostConfiguration getHostConfiguration() {
        return hostConfiguration;
    }
}
