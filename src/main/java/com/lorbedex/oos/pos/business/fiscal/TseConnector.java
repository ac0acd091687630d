/*
 * Declares the operations that the fiscal code calls on a TSE device: admin PIN login and logout,
 * client registration, starting transactions, reading the state, serial number, key and
 * certificate, exporting an archive, and updating the time.
 */
package com.lorbedex.oos.pos.business.fiscal;

import com.lorbedex.oos.pos.entity.TseInformation;

import java.io.File;

public interface TseConnector {

    void setAdminPin(String adminPin);

    /**
     * Declared to throw the checked `TseException`, so every caller must handle a failed start.
     */
    void startTransaction(Long txHeaderId, String clientId, String processType, String processData)
            throws TseException;

    String getSerialNumber();

    TseInformation.TseState getState();

    void disconnect();

    boolean authenticate(String adminPin);

    void logout();

    void registerClient(String clientId);

    void unregisterClient(String clientId);

    TseInformation info(String clientId);

    ExportArchive exportArchive() throws TseException;

    String getPublicKey();

    String getCertificate();

    void updateTime() throws TseException;

    /**
     * An exported archive file together with its CRC32 checksum (held in length).
     */
    class ExportArchive {
        public File file;
        public long length;
    }

}
