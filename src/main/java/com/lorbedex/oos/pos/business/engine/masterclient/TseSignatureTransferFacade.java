/*
 * Copies a TseSignature entity field by field into a flat object and back. The TSE public key is
 * not part of the entity: the caller passes it to `of`, and `toTseSignature` drops it, so a round
 * trip keeps every signature field except that key.
 */
package com.lorbedex.oos.pos.business.engine.masterclient;

import com.lorbedex.oos.pos.entity.TseSignature;

public class TseSignatureTransferFacade {

    public Long id;
    public Long txHeaderId;
    public String clientId;
    public String tseSerial;
    public String tsePubKey;
    public String tseLogTimeFormat;
    public String processType;
    public String processData;
    public long txNum;
    public String sigAlgo;
    public String sigValue;
    public long sigNum;
    public String sigTimestamp;
    public String error;

    /**
     * `tsePubKey` comes from the caller rather than from the signature; every other value is
     * copied as is, including null ids and a null error.
     */
    public static TseSignatureTransferFacade of(TseSignature signature, String tsePubKey) {
        TseSignatureTransferFacade f = new TseSignatureTransferFacade();
        f.id = signature.id;
        f.txHeaderId = signature.txHeaderId;
        f.clientId = signature.clientId;
        f.tseSerial = signature.tseSerial;
        f.tsePubKey = tsePubKey;
        f.tseLogTimeFormat = signature.tseLogTimeFormat;
        f.processType = signature.processType;
        f.processData = signature.processData;
        f.txNum = signature.txNum;
        f.sigAlgo = signature.sigAlgo;
        f.sigValue = signature.sigValue;
        f.sigNum = signature.sigNum;
        f.sigTimestamp = signature.sigTimestamp;
        f.error = signature.error;
        return f;
    }

    /**
     * Returns a new entity with the same id and `txHeaderId`; `tsePubKey` has no counterpart on
     * the entity and is left behind.
     */
    public TseSignature toTseSignature() {
        var signature = new TseSignature();
        signature.id = this.id;
        signature.txHeaderId = this.txHeaderId;
        signature.clientId = this.clientId;
        signature.tseSerial = this.tseSerial;
        signature.tseLogTimeFormat = this.tseLogTimeFormat;
        signature.processType = this.processType;
        signature.processData = this.processData;
        signature.txNum = this.txNum;
        signature.sigAlgo = this.sigAlgo;
        signature.sigValue = this.sigValue;
        signature.sigNum = this.sigNum;
        signature.sigTimestamp = this.sigTimestamp;
        signature.error = this.error;
        return signature;
    }
}
