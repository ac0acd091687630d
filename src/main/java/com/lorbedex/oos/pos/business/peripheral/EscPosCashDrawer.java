/*
 * Turns a drawer protocol and a drawer selection into an ESC/POS document that initializes the
 * device and pulses one drawer pin. It then sends the document's bytes through the given
 * communication strategy. buildDocument finishes before any data is written, so an invalid
 * selection fails without touching the device.
 */
package com.lorbedex.oos.pos.business.peripheral;

import com.lorbedex.oos.pos.business.peripheral.communication.CommunicationStrategy;
import com.lorbedex.oos.pos.business.peripheral.protocol.EscPosDocument;
import com.lorbedex.oos.pos.business.peripheral.protocol.EscPosExecutor;
import com.lorbedex.oos.pos.entity.config.DrawerConfiguration;
import com.lorbedex.oos.pos.entity.config.PrinterConfiguration;

public class EscPosCashDrawer {

    /**
     * If no PrinterProtocol constant has the drawer protocol's name, Enum.valueOf throws
     * IllegalArgumentException rather than PeripheralFailedException.
     */
    private EscPosDocument buildDocument(DrawerConfiguration.DrawerProtocol drawerProtocol,
            DrawerConfiguration.DrawerSelection drawerSelection) throws PeripheralFailedException {
        // The drawer protocol maps to the printer protocol of the same name
        EscPosDocument escPosDocument =
                EscPosDocument.createForProtocol(PrinterConfiguration.PrinterProtocol.valueOf(drawerProtocol.name()),
                        null);

        escPosDocument.initialize();

        // Drawer 1 is driven through pin 2, drawer 2 through pin 5
        if (DrawerConfiguration.DrawerSelection.DRAWER_1.equals(drawerSelection)) {
            escPosDocument.openDrawer(EscPosDocument.EscPosDrawerSelector.PIN_2);
        } else if (DrawerConfiguration.DrawerSelection.DRAWER_2.equals(drawerSelection)) {
            escPosDocument.openDrawer(EscPosDocument.EscPosDrawerSelector.PIN_5);
        } else {
            // Any other selection lands here, null included. The equals checks are called on the
            // constants, so a null selection reaches this exception instead of a
            // NullPointerException.
            throw new PeripheralFailedException("Invalid drawer selection " + drawerSelection + " for EscPos based cash drawer");
        }

        return escPosDocument;
    }

    public void pulseDrawer(DrawerConfiguration.DrawerProtocol drawerProtocol,
            DrawerConfiguration.DrawerSelection drawerSelection, CommunicationStrategy communicationStrategy)
            throws PeripheralFailedException {

        EscPosDocument escPosDocument = buildDocument(drawerProtocol, drawerSelection);

        // The whole document is turned into one byte array and written by a new executor bound to
        // the caller's strategy on each pulse.
        new EscPosExecutor(communicationStrategy).print(escPosDocument.toBytes());
    }
}
