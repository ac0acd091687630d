/*
 * Declares the server-side operations the app relies on: master data, customers and documents,
 * e-bills, pairing, opening and closing, transaction and TSE uploads, and online payments. Each
 * area reports failures through its own checked exception type, so callers can handle each area
 * separately. getMasterData, isOnline and exportEBill declare no checked exception.
 */
package com.lorbedex.oos.comm.common;

import com.lorbedex.oos.comm.facades.ChargeOnlineAccountRequestData;
import com.lorbedex.oos.comm.facades.ChargeOnlineAccountResponseData;
import com.lorbedex.oos.comm.facades.PosPayInvoiceRequestData;
import com.lorbedex.oos.comm.facades.PosPayInvoiceResponseData;
import com.lorbedex.oos.comm.facades.PosPayOnlineRequestData;
import com.lorbedex.oos.comm.facades.PosPayOnlineResponseData;
import com.lorbedex.oos.comm.facades.QueryOnlineAccountResponseData;
import com.lorbedex.oos.common.types.PosDeviceSpec;
import com.lorbedex.oos.common.util.ProgressListener;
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

public interface ServerCommunication {

	// communication
	MasterData getMasterData(String masterDataId);
	boolean isOnline();

	// portal api
	Customer[] fetchCustomers(String customerSearchString) throws PortalOperationException;
	Customer updateCustomer(Customer customer) throws PortalOperationException;
	/**
	 * The whole document comes back as a byte array held in memory.
	 */
	byte[] downloadDocument(String url) throws PortalOperationException;

	// e-bill
	void sendEBill(EBill eBill) throws TransactionDataException;
	/**
	 * Unlike sendEBill, this declares no checked exception and returns the result as a String.
	 */
	String exportEBill(EBill eBill);

	// device operations:

	// reports progress to the given listener
	MasterData loadMasterData(ProgressListener progressListener) throws MasterDataException;

	/**
	 * Implementations can only report failure by wrapping a cause, because
	 * DeviceConfigurationException has only a cause constructor.
	 */
	DeviceConfiguration getDeviceConfiguration() throws DeviceConfigurationException;

	// pairing with server
	String pairDevice(String paringKey, PosDeviceSpec posDeviceSpec) throws PairingException;


	/**
	 * Opening covers getOpeningData, openPos and openPosLocally, which all report
	 * PosOpeningException, with a Reason such as PIN_REQUIRED_AND_INVALID or STILL_CLOSING.
	 */
	PosOpeningData getOpeningData() throws PosOpeningException;

	void openPos() throws PosOpeningException;

	void openPosLocally(PosLocalOpenData posLocalOpenData) throws PosOpeningException;

	/**
	 * Closing covers confirmClosing, closePos, requestClosePos and finishClosing, which all report
	 * PosClosingException. Its Reason, such as PENDING_TX or UNSENT_TRANSACTIONS, names what
	 * blocks the closing.
	 */
	void confirmClosing() throws PosClosingException;

	ClosePosResponseData closePos(ClosePosData closePosData) throws PosClosingException;

	ClosePosResponseData requestClosePos() throws PosClosingException;

	void finishClosing() throws PosClosingException;


	// transaction file handling
	Long uploadFile(String txId, String ref, File txFile, long chunkPosition) throws TransactionDataException;

	/**
	 * The raw List type means the compiler does not check the element type.
	 */
	void storeTransactions(List transactions) throws TransactionDataException;

	void storeTseInformation(TseInformation tseInformation) throws TransactionDataException;


	/**
	 * All four payment operations report failures as PayOnlineException, whose reason is always
	 * NESTED.
	 */
	PosPayOnlineResponseData payOnline(PosPayOnlineRequestData payOnlineRequest) throws PayOnlineException;

	ChargeOnlineAccountResponseData chargeOnlineAccount(ChargeOnlineAccountRequestData chargeOnlineAccountRequestData) throws PayOnlineException;

	QueryOnlineAccountResponseData queryOnlineAccount(String onlineAccountId) throws PayOnlineException;

	PosPayInvoiceResponseData payInvoice(PosPayInvoiceRequestData posPayInvoiceRequest) throws PayOnlineException;
}
