/*
 * Implements the ServerCommunication interface by forwarding every call to one of three backends:
 * a unit-test backend, a local-file backend or the HTTP backend. selectDelegate picks the backend
 * again on each call from an in-memory flag and a boolean shared preference, so a change to the
 * preference takes effect from the next call onward without rebuilding the object. All four fields
 * are injected after construction, and selectDelegate needs them, so no method may be called
 * before injection completes.
 */
package com.lorbedex.oos.pos.comm;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lorbedex.oos.comm.common.DeviceConfigurationException;
import com.lorbedex.oos.comm.common.MasterDataException;
import com.lorbedex.oos.comm.common.PairingException;
import com.lorbedex.oos.comm.common.PayOnlineException;
import com.lorbedex.oos.comm.common.PortalOperationException;
import com.lorbedex.oos.comm.common.PosClosingException;
import com.lorbedex.oos.comm.common.PosOpeningException;
import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.comm.common.TransactionDataException;
import com.lorbedex.oos.comm.facades.ChargeOnlineAccountRequestData;
import com.lorbedex.oos.comm.facades.ChargeOnlineAccountResponseData;
import com.lorbedex.oos.comm.facades.PosPayInvoiceRequestData;
import com.lorbedex.oos.comm.facades.PosPayInvoiceResponseData;
import com.lorbedex.oos.comm.facades.PosPayOnlineRequestData;
import com.lorbedex.oos.comm.facades.PosPayOnlineResponseData;
import com.lorbedex.oos.comm.facades.QueryOnlineAccountResponseData;
import com.lorbedex.oos.common.types.PosDeviceSpec;
import com.lorbedex.oos.common.util.ProgressListener;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.entity.Customer;
import com.lorbedex.oos.pos.entity.EBill;
import com.lorbedex.oos.pos.entity.MasterData;
import com.lorbedex.oos.pos.entity.TseInformation;
import com.lorbedex.oos.pos.entity.config.ClosePosData;
import com.lorbedex.oos.pos.entity.config.ClosePosResponseData;
import com.lorbedex.oos.pos.entity.config.DeviceConfiguration;
import com.lorbedex.oos.pos.entity.config.PosLocalOpenData;
import com.lorbedex.oos.pos.entity.config.PosOpeningData;

import java.io.File;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Callers depend on this class or the interface instead of a concrete backend, and it adds no
 * behaviour of its own beyond choosing the target.
 */
@Singleton
public class ServerCommunicationSwitch implements ServerCommunication {
    @Inject
    Context context;

    @Inject
    HttpServerCommunication httpServerCommunication;

    @Inject
    LocalFileServerCommunication localFileServerCommunication;

    @Inject
    UnitTestServerCommunication unitTestServerCommunication;

    /**
     * When true it overrides the preference; it starts false.
     */
    private boolean useUnitTestServer = false;

    /**
     * Priority is unit-test backend first, then the local-file backend if the preference is true,
     * and otherwise HTTP. A missing preference reads as false, so a fresh install uses HTTP. The
     * preferences are read on every call, not cached.
     */
    private ServerCommunication selectDelegate() {
        if (useUnitTestServer) {
            return unitTestServerCommunication;
        } else if (PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.key_pref_server_communication_local), false)) {
            return localFileServerCommunication;
        } else {
            return httpServerCommunication;
        }
    }

    @Override
    public ChargeOnlineAccountResponseData chargeOnlineAccount(ChargeOnlineAccountRequestData chargeRequest) throws PayOnlineException {
        // Exceptions from the delegate pass through unchanged; the switch adds no handling or
        // retry.
        return selectDelegate().chargeOnlineAccount(chargeRequest);
    }

    @Override
    public String exportEBill(EBill bill) {
        return selectDelegate().exportEBill(bill);
    }

    @Override
    public ClosePosResponseData closePos(ClosePosData posData) throws PosClosingException {
        // Because the backend is chosen per call, a multi-step flow such as requestClosePos,
        // closePos, confirmClosing and finishClosing can reach different backends if the
        // preference changes between steps.
        return selectDelegate().closePos(posData);
    }

    @Override
    public String pairDevice(String registrationToken, PosDeviceSpec posDeviceSpec) throws PairingException {
        return selectDelegate().pairDevice(registrationToken, posDeviceSpec);
    }

    @Override
    public Customer[] fetchCustomers(String key) throws PortalOperationException {
        return selectDelegate().fetchCustomers(key);
    }

    @Override
    public QueryOnlineAccountResponseData queryOnlineAccount(String accountId) throws PayOnlineException {
        return selectDelegate().queryOnlineAccount(accountId);
    }

    @Override
    public MasterData loadMasterData(ProgressListener progressListener) throws MasterDataException {
        // The progress listener is passed through as given; whether it is used depends on the
        // chosen backend.
        return selectDelegate().loadMasterData(progressListener);
    }

    @Override
    public PosPayOnlineResponseData payOnline(PosPayOnlineRequestData payOnlineRequest) throws PayOnlineException {
        return selectDelegate().payOnline(payOnlineRequest);
    }

    @Override
    public Long uploadFile(String filename, String mimeType, File file, long handle) throws TransactionDataException {
        return selectDelegate().uploadFile(filename, mimeType, file, handle);
    }

    @Override
    public void finishClosing() throws PosClosingException {
        selectDelegate().finishClosing();
    }

    @Override
    public MasterData getMasterData(String customerId) {
        return selectDelegate().getMasterData(customerId);
    }

    @Override
    public void sendEBill(EBill eBill) throws TransactionDataException {
        selectDelegate().sendEBill(eBill);
    }

    @Override
    public void storeTseInformation(TseInformation tseInfo) throws TransactionDataException {
        selectDelegate().storeTseInformation(tseInfo);
    }

    @Override
    public void storeTransactions(List history) throws TransactionDataException {
        selectDelegate().storeTransactions(history);
    }

    @Override
    public boolean isOnline() {
        // Reports the online state of whichever backend is selected at this moment, not a value
        // that stays fixed for the object.
        return selectDelegate().isOnline();
    }

    @Override
    public void openPosLocally(PosLocalOpenData posOpenData) throws PosOpeningException {
        selectDelegate().openPosLocally(posOpenData);
    }

    @Override
    public byte[] downloadDocument(String logo) throws PortalOperationException {
        return selectDelegate().downloadDocument(logo);
    }

    @Override
    public void openPos() throws PosOpeningException {
        // Like every method here, it forwards with the same arguments and result and keeps no
        // state between calls.
        selectDelegate().openPos();
    }

    @Override
    public ClosePosResponseData requestClosePos() throws PosClosingException {
        return selectDelegate().requestClosePos();
    }

    @Override
    public PosPayInvoiceResponseData payInvoice(PosPayInvoiceRequestData payInvoiceRequest) throws PayOnlineException {
        return selectDelegate().payInvoice(payInvoiceRequest);
    }

    @Override
    public Customer updateCustomer(Customer newCustomerData) throws PortalOperationException {
        return selectDelegate().updateCustomer(newCustomerData);
    }

    @Override
    public void confirmClosing() throws PosClosingException {
        selectDelegate().confirmClosing();
    }

    @Override
    public PosOpeningData getOpeningData() throws PosOpeningException {
        return selectDelegate().getOpeningData();
    }

    @Override
    public DeviceConfiguration getDeviceConfiguration() throws DeviceConfigurationException {
        // Returns exactly what the selected backend returns; a null result or a
        // DeviceConfigurationException is left to the caller.
        return selectDelegate().getDeviceConfiguration();
    }
}
