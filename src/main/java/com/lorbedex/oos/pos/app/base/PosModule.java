/*
 * Declares the app's dependency graph module. It lists which classes the graph may inject and
 * pulls in the business, persistence and card payment modules. It also supplies factories for the
 * context, the POS engine, database connection sources, printer clients and strategies, USB, TSE,
 * card payment and Gson. One instance is built from the Application and owns the application
 * context and one event dispatcher, which several factories hand out so all consumers share them.
 * Most factories are singletons; the engine, TSE connector and workstation factories read
 * ConfigManager to choose what to build, the latter two again at each call.
 */
package com.lorbedex.oos.pos.app.base;

import android.app.Application;
import android.content.Context;

import com.lorbedex.oos.comm.common.BluetoothPrinterClient;
import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.comm.common.SystemServicePrinterClient;
import com.lorbedex.oos.comm.common.UsbPrinterClient;
import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.app.bill.BillPreviewFragment;
import com.lorbedex.oos.pos.app.bill.PaymentPreviewFragment;
import com.lorbedex.oos.pos.app.bill.RefreshableBillPreviewFragment;
import com.lorbedex.oos.pos.app.bill.SlotSelectorFragment;
import com.lorbedex.oos.pos.app.custom.DienstplanmacherClockingDialogFrament;
import com.lorbedex.oos.pos.app.display.CustomerDisplayActivity;
import com.lorbedex.oos.pos.app.display.CustomerDisplayBillPreviewFragment;
import com.lorbedex.oos.pos.app.display.CustomerDisplayPresentation;
import com.lorbedex.oos.pos.app.display.PosEventRetrievalServer;
import com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher;
import com.lorbedex.oos.pos.app.event.PosEventRemoteBroadcaster;
import com.lorbedex.oos.pos.app.event.SendPosEventToCustomerDisplayTask;
import com.lorbedex.oos.pos.app.kitchen.PrintCourseCalledTicketTask;
import com.lorbedex.oos.pos.app.kitchen.PrintKitchenTicketsTask;
import com.lorbedex.oos.pos.app.loyalty.LoyaltyPostVoidActivity;
import com.lorbedex.oos.pos.app.loyalty.LoyaltyPreviewFragment;
import com.lorbedex.oos.pos.app.loyalty.LoyaltyRegistrationActivity;
import com.lorbedex.oos.pos.app.loyalty.LoyaltySearchFragment;
import com.lorbedex.oos.pos.app.marketingscreen.MarketingScreenActivity;
import com.lorbedex.oos.pos.app.marketingscreen.ScreenShowCacheStore;
import com.lorbedex.oos.pos.app.marketingscreen.ScreenShowFragment;
import com.lorbedex.oos.pos.app.payment.AbstractPayWithCustomerDialogFragment;
import com.lorbedex.oos.pos.app.payment.DiscountSelectionDialogFragment;
import com.lorbedex.oos.pos.app.payment.DownloadInvoiceAsyncTask;
import com.lorbedex.oos.pos.app.payment.OpenDrawerTask;
import com.lorbedex.oos.pos.app.payment.PayWithCardDialogFragment;
import com.lorbedex.oos.pos.app.payment.PayWithCashlogyDialogFragment;
import com.lorbedex.oos.pos.app.payment.PayWithCashmaticDialogFragment;
import com.lorbedex.oos.pos.app.payment.PayWithILogsTask;
import com.lorbedex.oos.pos.app.payment.PayWithInvoiceDialogFragment;
import com.lorbedex.oos.pos.app.payment.PayWithInvoiceTask;
import com.lorbedex.oos.pos.app.payment.PayWithOPIDialogFragment;
import com.lorbedex.oos.pos.app.payment.PayWithOnlineAccountTask;
import com.lorbedex.oos.pos.app.payment.PayWithSPaymentDialogFragment;
import com.lorbedex.oos.pos.app.payment.PayWithSiedlerkarteTask;
import com.lorbedex.oos.pos.app.payment.PayWithSumupDialogFragment;
import com.lorbedex.oos.pos.app.payment.PaymentActivity;
import com.lorbedex.oos.pos.app.payment.PaymentBillPreviewFragment;
import com.lorbedex.oos.pos.app.payment.PaymentChooseCustomerDialogFragment;
import com.lorbedex.oos.pos.app.payment.PaymentMenuFragment;
import com.lorbedex.oos.pos.app.payment.PaymentNumpadHandler;
import com.lorbedex.oos.pos.app.payment.PaymentPreviewHandler;
import com.lorbedex.oos.pos.app.payment.PaymentSalesTypeHandler;
import com.lorbedex.oos.pos.app.payment.PaymentSettledDialogFragment;
import com.lorbedex.oos.pos.app.payment.PaymentTriggerHandler;
import com.lorbedex.oos.pos.app.payment.PrintBillTask;
import com.lorbedex.oos.pos.app.payment.PrintCashierReportDialogFragment;
import com.lorbedex.oos.pos.app.payment.PrintCashierReportTask;
import com.lorbedex.oos.pos.app.payment.PrintChargeOnlineAccountTask;
import com.lorbedex.oos.pos.app.payment.RePrintBillActivity;
import com.lorbedex.oos.pos.app.payment.RePrintBillSearchFragment;
import com.lorbedex.oos.pos.app.payment.TipPromptDialogFragment;
import com.lorbedex.oos.pos.app.payment.WaitForTseSignatureTask;
import com.lorbedex.oos.pos.app.sale.AmbiguousSaleDialogFragment;
import com.lorbedex.oos.pos.app.sale.AssortmentMenuFragment;
import com.lorbedex.oos.pos.app.sale.ChangeAmountDialogFragment;
import com.lorbedex.oos.pos.app.sale.ComboPreviewFragment;
import com.lorbedex.oos.pos.app.sale.ComboSaleActivity;
import com.lorbedex.oos.pos.app.sale.InputFractionDialogFragment;
import com.lorbedex.oos.pos.app.sale.PostVoidActivity;
import com.lorbedex.oos.pos.app.sale.PostVoidBillSearchFragment;
import com.lorbedex.oos.pos.app.sale.PrintOpenPositionsTask;
import com.lorbedex.oos.pos.app.sale.PrintPlainTask;
import com.lorbedex.oos.pos.app.sale.PrintProductInfoTask;
import com.lorbedex.oos.pos.app.sale.QuerySingleItemTask;
import com.lorbedex.oos.pos.app.sale.SaleActivity;
import com.lorbedex.oos.pos.app.sale.SaleBillFooterFragment;
import com.lorbedex.oos.pos.app.sale.SaleBillPreviewFragment;
import com.lorbedex.oos.pos.app.sale.SalesNoteDialogFragment;
import com.lorbedex.oos.pos.app.sale.ScreenMenuFragment;
import com.lorbedex.oos.pos.app.sale.SelectSalesTypeDialogFragment;
import com.lorbedex.oos.pos.app.sale.ShowProductInfoDialogFragment;
import com.lorbedex.oos.pos.app.sale.TablePlanActivity;
import com.lorbedex.oos.pos.app.sale.TablePlanPartyChooserDialogFragment;
import com.lorbedex.oos.pos.app.salereport.PrintSaleReportTask;
import com.lorbedex.oos.pos.app.salereport.PrintWaiterReportTask;
import com.lorbedex.oos.pos.app.service.AutoBreakoverService;
import com.lorbedex.oos.pos.app.service.BessaConnectionService;
import com.lorbedex.oos.pos.app.service.CashmaticService;
import com.lorbedex.oos.pos.app.service.EBillService;
import com.lorbedex.oos.pos.app.service.EloNfcService;
import com.lorbedex.oos.pos.app.service.PosEngineClientCallCourseTask;
import com.lorbedex.oos.pos.app.service.PosEngineClientMoveTask;
import com.lorbedex.oos.pos.app.service.PosEngineClientPaymentTask;
import com.lorbedex.oos.pos.app.service.PosEngineClientService;
import com.lorbedex.oos.pos.app.service.PosEngineClientSplitTask;
import com.lorbedex.oos.pos.app.service.PosEngineClientSyncTask;
import com.lorbedex.oos.pos.app.service.PosEngineMasterServer;
import com.lorbedex.oos.pos.app.service.SPaymentService;
import com.lorbedex.oos.pos.app.service.ScannerConnectionService;
import com.lorbedex.oos.pos.app.service.SunmiConnectionService;
import com.lorbedex.oos.pos.app.service.TransactionSenderService;
import com.lorbedex.oos.pos.app.service.WaiterLockService;
import com.lorbedex.oos.pos.app.setup.AboutActivity;
import com.lorbedex.oos.pos.app.setup.AfterClosePosActivity;
import com.lorbedex.oos.pos.app.setup.BackOfficeActivity;
import com.lorbedex.oos.pos.app.setup.BessaActivity;
import com.lorbedex.oos.pos.app.setup.BillSplitFragment;
import com.lorbedex.oos.pos.app.setup.ChargeOnlineAccountTask;
import com.lorbedex.oos.pos.app.setup.CleanupDataAsyncTask;
import com.lorbedex.oos.pos.app.setup.ClosePosActivity;
import com.lorbedex.oos.pos.app.setup.ClosePosTask;
import com.lorbedex.oos.pos.app.setup.CredentialsProvider;
import com.lorbedex.oos.pos.app.setup.DeviceConfigurationProvider;
import com.lorbedex.oos.pos.app.setup.EmergencyOpenPosTask;
import com.lorbedex.oos.pos.app.setup.EnterCardReceiptsFragment;
import com.lorbedex.oos.pos.app.setup.EnterCashEURFragment;
import com.lorbedex.oos.pos.app.setup.EnterChangeEURActivity;
import com.lorbedex.oos.pos.app.setup.FirstTimeOpenPosActivity;
import com.lorbedex.oos.pos.app.setup.LocalOpenPosTask;
import com.lorbedex.oos.pos.app.setup.OnlineAccountChargeSettledDialogFragment;
import com.lorbedex.oos.pos.app.setup.OnlinePaymentActivity;
import com.lorbedex.oos.pos.app.setup.OpenPosActivity;
import com.lorbedex.oos.pos.app.setup.OpiTerminalDiagnosisAsyncTask;
import com.lorbedex.oos.pos.app.setup.OpiTerminalLogonLogoffAsyncTask;
import com.lorbedex.oos.pos.app.setup.OpiTerminalReconciliationAsyncTask;
import com.lorbedex.oos.pos.app.setup.PairingActivity;
import com.lorbedex.oos.pos.app.setup.PosEngineClientOpenTask;
import com.lorbedex.oos.pos.app.setup.PrintQueueActivity;
import com.lorbedex.oos.pos.app.setup.PublishDataAsyncTask;
import com.lorbedex.oos.pos.app.setup.QueryOnlineAccountTask;
import com.lorbedex.oos.pos.app.setup.RecoverFromEmergencyActivity;
import com.lorbedex.oos.pos.app.setup.RecoverFromEmergencyTask;
import com.lorbedex.oos.pos.app.setup.RemoteOpenPosTask;
import com.lorbedex.oos.pos.app.setup.SettingsActivity;
import com.lorbedex.oos.pos.app.setup.SettingsFragment;
import com.lorbedex.oos.pos.app.setup.SlotCashierLogonFragment;
import com.lorbedex.oos.pos.app.setup.SlotChangeFragment;
import com.lorbedex.oos.pos.app.setup.SplashActivity;
import com.lorbedex.oos.pos.app.setup.TablePartySelectorWidget;
import com.lorbedex.oos.pos.app.setup.TseActivity;
import com.lorbedex.oos.pos.app.setup.UnlockActivity;
import com.lorbedex.oos.pos.app.setup.UpdateDeviceConfigurationAsyncTask;
import com.lorbedex.oos.pos.app.setup.UpdateMasterDataAsyncTask;
import com.lorbedex.oos.pos.app.setup.UpdatePairingDataTask;
import com.lorbedex.oos.pos.business.BusinessModule;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.config.Portal;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.engine.PosEngineClient;
import com.lorbedex.oos.pos.business.engine.PosEngineListener;
import com.lorbedex.oos.pos.business.engine.PosEngineMaster;
import com.lorbedex.oos.pos.business.engine.PrintQueueService;
import com.lorbedex.oos.pos.business.fiscal.TseConnector;
import com.lorbedex.oos.pos.business.fiscal.TseConnectorProvider;
import com.lorbedex.oos.pos.business.fiscal.TseService;
import com.lorbedex.oos.pos.business.peripheral.PrintService;
import com.lorbedex.oos.pos.business.peripheral.communication.BluetoothPrinterCommunicationStrategy;
import com.lorbedex.oos.pos.business.peripheral.communication.SystemServicePrinterCommunicationStrategy;
import com.lorbedex.oos.pos.business.peripheral.communication.UsbPrinterCommunicationStrategy;
import com.lorbedex.oos.pos.business.tax.TaxCalculator;
import com.lorbedex.oos.pos.cardpayment.opi.CardPaymentModule;
import com.lorbedex.oos.pos.cardpayment.opi.service.CardPaymentWorkstationProvider;
import com.lorbedex.oos.pos.cardpayment.opi.service.pos.Workstation;
import com.lorbedex.oos.pos.comm.BluetoothPrinterClientImpl;
import com.lorbedex.oos.pos.comm.JsonMasterDataUnmarshaler;
import com.lorbedex.oos.pos.comm.ServerCommunicationSwitch;
import com.lorbedex.oos.pos.comm.SystemServicePrinterClientImpl;
import com.lorbedex.oos.pos.comm.UsbPrinterClientImpl;
import com.lorbedex.oos.pos.comm.UsbService;
import com.lorbedex.oos.pos.comm.fiscal.SwissBitTSE;
import com.lorbedex.oos.pos.comm.fiscal.TseArchiveExportAsyncTask;
import com.lorbedex.oos.pos.comm.fiscal.TseFactoryResetAsyncTask;
import com.lorbedex.oos.pos.comm.fiscal.TseFirmwareUpdateAsyncTask;
import com.lorbedex.oos.pos.comm.fiscal.TseInitializeAsyncTask;
import com.lorbedex.oos.pos.comm.fiscal.TseSelfTestAsyncTask;
import com.lorbedex.oos.pos.comm.fiscal.TseSendInfoToPortalAsyncTask;
import com.lorbedex.oos.pos.entity.config.DeviceConfiguration;
import com.lorbedex.oos.pos.entity.config.HostConfiguration;
import com.lorbedex.oos.pos.entity.config.Pos;
import com.lorbedex.oos.pos.entity.config.PosCardPaymentType;
import com.lorbedex.oos.pos.entity.config.PosEngineConfiguration;
import com.lorbedex.oos.pos.persist.common.CourseCalledDao;
import com.lorbedex.oos.pos.persist.common.CredentialsDao;
import com.lorbedex.oos.pos.persist.common.DeviceConfigurationDao;
import com.lorbedex.oos.pos.persist.common.OpsDatabase;
import com.lorbedex.oos.pos.persist.common.PayterminalReceiptsDao;
import com.lorbedex.oos.pos.persist.common.PosControlDataDao;
import com.lorbedex.oos.pos.persist.common.ScreenShowCache;
import com.lorbedex.oos.pos.persist.common.ScreenShowSlideDao;
import com.lorbedex.oos.pos.persist.common.TransactionFooterDao;
import com.lorbedex.oos.pos.persist.common.TransactionHeaderDao;
import com.lorbedex.oos.pos.persist.common.TransactionKitchenPrintedDao;
import com.lorbedex.oos.pos.persist.common.TransactionLineDao;
import com.lorbedex.oos.pos.persist.common.TransactionalExecutor;
import com.lorbedex.oos.pos.persist.common.TseSignatureDao;
import com.lorbedex.oos.pos.persist.common.TxConnectionSource;
import com.lorbedex.oos.pos.persist.common.TxDatabase;
import com.lorbedex.oos.pos.persist.ormlite.PersistModule;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.support.ConnectionSource;

import javax.inject.Singleton;

import dagger.Lazy;
import dagger.Module;
import dagger.Provides;

/**
 * The includes and injects lists match the adapter's INCLUDES and INJECTS arrays. The graph
 * accepts inject calls only for the listed classes, so any new injected activity, fragment, task
 * or service has to be added here.
 */
@Module(
		includes = {
				BusinessModule.class,
				PersistModule.class,
				CardPaymentModule.class
		},
		injects = {
				PosApplication.class,
				PosEngineMaster.class,
				PosEngineClient.class,
				SplashActivity.class,
				AboutActivity.class,
				PairingActivity.class,
				RecoverFromEmergencyActivity.class,
				ClosePosActivity.class,
				OnlinePaymentActivity.class,
				OnlineAccountChargeSettledDialogFragment.class,
				EnterChangeEURActivity.class,
				EnterCashEURFragment.class,
				EnterCardReceiptsFragment.class,
				AfterClosePosActivity.class,
				OpenPosActivity.class,
				FirstTimeOpenPosActivity.class,
				SearchActivity.class,
				BackOfficeActivity.class,
				UnlockActivity.class,

				SaleActivity.class,
				SaleBillPreviewFragment.class,
				SaleBillFooterFragment.class,
				SlotCashierLogonFragment.class,
				SendPosEventToCustomerDisplayTask.class,
				ScreenMenuFragment.class,
				SelectSalesTypeDialogFragment.class,
				InputFractionDialogFragment.class,
				ShowProductInfoDialogFragment.class,
				SlotSelectorFragment.class,
				TablePartySelectorWidget.class,
				SlotChangeFragment.class,
				BillSplitFragment.class,
				TablePlanActivity.class,
				TablePlanActivity.TablePlanLogonDialog.class,
				TablePlanPartyChooserDialogFragment.class,
				ComboSaleActivity.class,
				ComboPreviewFragment.class,
				AssortmentMenuFragment.class,
				RefreshableBillPreviewFragment.class,
				PostVoidActivity.class,
				PostVoidBillSearchFragment.class,
				RePrintBillActivity.class,
				RePrintBillSearchFragment.class,
				ChangeAmountDialogFragment.class,
				SelectSalesTypeDialogFragment.class,
				SalesNoteDialogFragment.class,
				AmbiguousSaleDialogFragment.class,


				PaymentActivity.class,
				BillPreviewFragment.class,
				PaymentBillPreviewFragment.class,
				PaymentMenuFragment.class,
				PaymentPreviewHandler.class,
				PaymentNumpadHandler.class,
				PaymentSalesTypeHandler.class,
				PaymentTriggerHandler.class,
				PaymentSettledDialogFragment.class,
				PayWithCardDialogFragment.class,
				PayWithSumupDialogFragment.class,
				PayWithOPIDialogFragment.class,
				PayWithSPaymentDialogFragment.class,
				TipPromptDialogFragment.class,
				PayWithILogsTask.class,
				PayWithCashlogyDialogFragment.class,
				PayWithCashmaticDialogFragment.class,
				PayWithInvoiceDialogFragment.class,
				AbstractPayWithCustomerDialogFragment.SearchCustomerAsyncTask.class,
				AbstractPayWithCustomerDialogFragment.WriteCustomerAsyncTask.class,
				DownloadInvoiceAsyncTask.class,
				DiscountSelectionDialogFragment.class,
				PrintCashierReportDialogFragment.class,
				SettingsFragment.class,
				BessaActivity.class,
				LoyaltyRegistrationActivity.class,
				LoyaltyPostVoidActivity.class,
				LoyaltySearchFragment.class,
				LoyaltyPreviewFragment.class,

				UpdateMasterDataAsyncTask.class,
				UpdateDeviceConfigurationAsyncTask.class,
				CleanupDataAsyncTask.class,
				PublishDataAsyncTask.class,
				OpiTerminalLogonLogoffAsyncTask.class,
				OpiTerminalDiagnosisAsyncTask.class,
				OpiTerminalReconciliationAsyncTask.class,
				PrintBillTask.class,
				OpenDrawerTask.class,
				PrintSaleReportTask.class,
				PrintWaiterReportTask.class,
				PrintCashierReportTask.class,
				PrintProductInfoTask.class,
				PrintOpenPositionsTask.class,
				PrintKitchenTicketsTask.class,
				PrintCourseCalledTicketTask.class,
				PrintChargeOnlineAccountTask.class,
				PrintPlainTask.class,
				PrintQueueService.class,
				UpdatePairingDataTask.class,
				RemoteOpenPosTask.class,
				LocalOpenPosTask.class,
				EmergencyOpenPosTask.class,
				RecoverFromEmergencyTask.class,
				PayWithOnlineAccountTask.class,
				PayWithInvoiceTask.class,
				PaymentChooseCustomerDialogFragment.class,
				PayWithILogsTask.class,
				PayWithSiedlerkarteTask.class,
				QueryOnlineAccountTask.class,
				ChargeOnlineAccountTask.class,
				ClosePosTask.class,
				PosEngineClientService.class,
				PosEngineClientOpenTask.class,
				PosEngineClientSyncTask.class,
				PosEngineClientPaymentTask.class,
				PosEngineClientSplitTask.class,
				PosEngineClientMoveTask.class,
				PosEngineClientCallCourseTask.class,
				CustomerDisplayActivity.class,
				CustomerDisplayPresentation.class,
				CustomerDisplayBillPreviewFragment.class,
				PaymentPreviewFragment.class,
				PosEventRetrievalServer.class,
				MarketingScreenActivity.class,
				ScreenShowFragment.class,
				ScreenShowFragment.ConfigUpdater.class,
				DienstplanmacherClockingDialogFrament.class,
				TransactionSenderService.class,
				EBillService.class,
				AutoBreakoverService.class,
				PosEventRemoteBroadcaster.class,
				ScannerConnectionService.class,
				CashmaticService.class,
				SunmiConnectionService.class,
				UsbService.class,
				EloNfcService.class,
				WaiterLockService.class,
				BessaConnectionService.class,
				PosEngineMasterServer.class,
				QuerySingleItemTask.class,
				TseService.class,
				PrintQueueActivity.class,
				WaitForTseSignatureTask.class,
				TseActivity.class,
				TseActivity.TseInfoUpdateAsyncTask.class,
				TseFactoryResetAsyncTask.class,
				TseInitializeAsyncTask.class,
				TseSelfTestAsyncTask.class,
				TseArchiveExportAsyncTask.class,
				TseSendInfoToPortalAsyncTask.class,
				TseFirmwareUpdateAsyncTask.class,
				SettingsFragment.class,
				JsonMasterDataUnmarshaler.class,
				SettingsActivity.class

		}
)
public class PosModule {

	// Application-wide context taken in the constructor. provideContext returns it, and it is
	// passed to the database helper and the transaction wrapper.
	private final Context context;
	// One dispatcher per module, handed out as both PosEngineListener and
	// PosEngineEventDispatcher, so engine callbacks and event subscribers meet at the same object.
	private final PosEngineEventDispatcher eventDispatcher;
	private final SunmiConnectionService sunmiConnectionService;

	// Stores the context obtained from getApplicationContext, which outlives any single activity.
	// The dispatcher is created here once, before any factory runs.
	public PosModule(Application application) {
		this.context = application.getApplicationContext();
		this.eventDispatcher = new PosEngineEventDispatcher();
		this.sunmiConnectionService = new SunmiConnectionService();
	}

	// Singleton, so the system service printer strategy and every other consumer share one client.
	@Provides
	@Singleton
	public SystemServicePrinterClient providSystemServicePrinterClient() {
		return new SystemServicePrinterClientImpl();
	}

	// One Bluetooth client per graph; the Bluetooth strategy below receives this instance.
	@Provides
	@Singleton
	public BluetoothPrinterClient provideBluetoothPrinterClient() {
		return new BluetoothPrinterClientImpl();
	}

	// Wraps the injected Bluetooth client in a strategy. Both are singletons, so the strategy
	// always wraps that same client.
	@Provides
	@Singleton
	public BluetoothPrinterCommunicationStrategy provideBluetoothPrinterCommunicationStrategy(BluetoothPrinterClient bluetoothPrinterClient) {
		return new BluetoothPrinterCommunicationStrategy(bluetoothPrinterClient);
	}

	// Not scoped, but it always returns the one stored application context, so every consumer gets
	// the same object anyway.
	@Provides
	public Context provideContext() {
		return context;
	}

	// Binds a CredentialsProvider built on the application context as the CredentialsDao; as a
	// singleton, all credential access goes through one provider.
	@Provides
	@Singleton
	public CredentialsDao provideCredentialsDao(Context context) {
		return new CredentialsProvider(context);
	}

	// Builds DeviceConfigurationProvider from the credentials DAO, the slide DAO, the screen show
	// cache and a Gson. The cache argument is the ScreenShowCacheStore made by
	// provideScreenShowCache.
	@Provides
	@Singleton
	public DeviceConfigurationDao provideDeviceConfigurationDao(Context context, CredentialsDao credentialsDao, ScreenShowSlideDao screenShowSlideDao, ScreenShowCache screenShowCacheStore, Gson gson) {
		return new DeviceConfigurationProvider(context, credentialsDao, screenShowSlideDao, screenShowCacheStore, gson);
	}

	// Unscoped: each injection gets a new Gson. The date pattern writes and reads dates as text
	// holding the date, the time to milliseconds and a zone offset, with a literal T between date
	// and time. JSON read with this Gson must use that layout, or date fields fail to parse.
	@Provides
	public Gson provideGson() {
		return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ").create();
	}

	// Opens the operational database through OpsDatabaseHelper and exposes its ConnectionSource
	// under @OpsDatabase. As a singleton, the helper is created once and all users of this
	// database share one connection source.
	@Provides
	@Singleton
	@OpsDatabase
	public ConnectionSource provideOpsConnectionSource() {
		OpsDatabaseHelper helper = new OpsDatabaseHelper(context);
		return helper.getConnectionSource();
	}

	// One wrapper around the transaction database per graph; the next two factories return it
	// under two other types.
	@Provides
	@Singleton
	public TxConnectionSourceWrapper provideTxConnectionSourceWrapper() {
		return new TxConnectionSourceWrapper(context);
	}

	// Returns the wrapper unchanged as a TxConnectionSource, so the same singleton object is
	// reachable through three keys.
	@Provides
	@Singleton
	public TxConnectionSource provideTxConnectionSource(TxConnectionSourceWrapper wrapper) {
		return wrapper;
	}

	// Same wrapper again, this time as a @TxDatabase ConnectionSource, for code that needs plain
	// ConnectionSource access to the transaction database.
	@Provides
	@Singleton
	@TxDatabase
	public ConnectionSource providePlainTxConnectionSource(TxConnectionSourceWrapper wrapper) {
		return wrapper;
	}

	// Exposes the injected ServerCommunicationSwitch as the ServerCommunication interface. Callers
	// depend only on the interface, while the switch object itself is shared.
	@Provides
	@Singleton
	public ServerCommunication provideServerCommunication(ServerCommunicationSwitch serverCommunicationSwitch) {
		return serverCommunicationSwitch;
	}

	// Portal host settings come from the bootstrap configuration. As a singleton, the value read
	// on the first request is kept for the life of the graph.
	@Provides
	@Portal
	@Singleton
	public HostConfiguration providePortalConfiguration(BootstrapConfiguration bootstrapConfiguration) {
		return bootstrapConfiguration.getHostConfiguration();
	}

	// Returns the module's dispatcher, so the engine built below reports to the same object that
	// is injected as PosEngineEventDispatcher.
	@Provides
	@Singleton
	public PosEngineListener providePosEngineListener() {
		return this.eventDispatcher;
	}

	// Only the master engine receives the print service, TSE service, executor and transaction
	// DAOs. The client engine gets just the listener, config manager, tax calculator and control
	// data DAO. Because the print service arrives as Lazy, it is not built through this path when
	// a client engine is chosen.
	@Provides
	@Singleton
	public PosEngine providePosEngine(PosEngineListener posEngineListener, ConfigManager configManager, TaxCalculator taxCalculator,
	                                  PosControlDataDao posControlDataDao, Lazy<PrintService> printService, TseService tseService,
	                                  @TxDatabase TransactionalExecutor transactionalExecutor, TransactionHeaderDao transactionHeaderDao,
	                                  TransactionLineDao transactionLineDao, TransactionFooterDao transactionFooterDao,
	                                  TransactionKitchenPrintedDao transactionKitchenPrintedDao, PayterminalReceiptsDao payterminalReceiptsDao,
	                                  TseSignatureDao tseSignatureDao, CourseCalledDao courseCalledDao) {
		// A master engine is built when the device is not yet configured or its role is anything
		// other than POS_CLIENT; only a configured POS_CLIENT gets a PosEngineClient. An
		// unconfigured device stops at the first test and never reads getDeviceConfiguration. The
		// singleton keeps whichever engine was chosen at first injection, even if the
		// configuration changes later.
		if (!configManager.isConfigured() || (DeviceConfiguration.Role.POS_CLIENT != configManager.getDeviceConfiguration().role))
			return new PosEngineMaster(posEngineListener, configManager, taxCalculator, posControlDataDao,
					printService, tseService, transactionalExecutor, transactionHeaderDao, transactionLineDao,
					transactionFooterDao, transactionKitchenPrintedDao, payterminalReceiptsDao, tseSignatureDao,
					courseCalledDao);
		else
			return new PosEngineClient(posEngineListener, configManager, taxCalculator, posControlDataDao);
	}

	// Returns the same dispatcher instance as providePosEngineListener.
	@Provides
	@Singleton
	public PosEngineEventDispatcher providePosEngineEventDispatcher() {
		return this.eventDispatcher;
	}

	// New SPaymentService, created on the first request and then shared.
	@Provides
	@Singleton
	public SPaymentService provideSPaymentService() {
		return new SPaymentService();
	}

	// The cache store needs the slide DAO, so ScreenShowSlideDao must resolve in the graph. The
	// resulting cache is also passed to provideDeviceConfigurationDao.
	@Provides
	@Singleton
	public ScreenShowCache provideScreenShowCache(Context context, ScreenShowSlideDao screenShowCacheDao) {
		return new ScreenShowCacheStore(context, screenShowCacheDao);
	}

	// Wraps the singleton system service printer client, in the same way as the Bluetooth strategy
	// factory.
	@Provides
	@Singleton
	public SystemServicePrinterCommunicationStrategy provideSystemServicePrinterCommunicationStrategy(SystemServicePrinterClient systemServicePrinterClient) {
		return new SystemServicePrinterCommunicationStrategy(systemServicePrinterClient);
	}


	// USB printer client built on the shared UsbService, so printing and other USB users go
	// through one service instance.
	@Provides
	@Singleton
	public UsbPrinterClient provideUsbPrinterClient(UsbService usbService) {
		return new UsbPrinterClientImpl(usbService);
	}

	// Strategy over the singleton USB client; the chain UsbService, client, strategy is built
	// once.
	@Provides
	@Singleton
	public UsbPrinterCommunicationStrategy provideUsbPrinterCommunicationStrategy(UsbPrinterClient usbPrinterClient) {
		return new UsbPrinterCommunicationStrategy(usbPrinterClient);
	}

	// Builds UsbService from the application context. UsbService is also listed in injects, so the
	// graph can fill members of a UsbService it did not construct.
	@Provides
	@Singleton
	public UsbService provideUsbService(Context context, ConfigManager configManager) {
		return new UsbService(context);
	}

	// Singleton provider whose getConnector checks the configuration at every call. A connector
	// becomes available once the device is configured, without rebuilding the graph.
	@Provides
	@Singleton
	public TseConnectorProvider provideTSEConnector(final TransactionHeaderDao transactionHeaderDao, final TseSignatureDao tseSignatureDao, final ConfigManager configManager) {
		return new TseConnectorProvider() {
			@Override
			public TseConnector getConnector() {
				// Null is returned when the device is unconfigured, its role is not exactly POS,
				// or its TSE type is not SwissBit, so callers must handle null. A POS_CLIENT
				// device never gets a connector here.
				if (configManager.isConfigured()) {
					if (configManager.getDeviceConfiguration().role == DeviceConfiguration.Role.POS) {
						if (configManager.getDeviceConfiguration().pos.tseType == Pos.TSE_Type.SwissBit) {
							// Each call creates a new SwissBitTSE from the configured TSE
							// parameters, the special parameter "pos.swissbit.keepalive" read as a
							// long, and the two DAOs. Callers therefore receive a fresh connector
							// rather than a shared one.
							return new SwissBitTSE(configManager.getDeviceConfiguration().pos.tseParams, configManager.getDeviceConfiguration().specialParamLong("pos.swissbit.keepalive"), transactionHeaderDao, tseSignatureDao);
						} else {
							return null;
						}
					}
				}

				return null;
			}
		};
	}

	// Singleton provider that recomputes the workstation from the current configuration on each
	// getWorkstation call.
	@Provides
	@Singleton
	public CardPaymentWorkstationProvider provideWorkstation(final ConfigManager configManager) {
		return new CardPaymentWorkstationProvider() {

			@Override
			public Workstation getWorkstation() {
				// Stays null unless every check below passes, so callers must handle a missing
				// workstation.
				Workstation workstation = null;
				if (configManager.isConfigured()) {
					DeviceConfiguration deviceConfiguration = configManager.getDeviceConfiguration();
					// A configuration without POS data yields null before the engine configuration
					// is read.
					if (deviceConfiguration.pos != null) {
						PosEngineConfiguration posEngineConfiguration = configManager.getPosEngineConfiguration();
						// Only the OPI card payment type, combined with a config string that
						// hasText accepts, produces a workstation.
						if (posEngineConfiguration.cardPaymentType == PosCardPaymentType.OPI
								&& StringHelper.hasText(posEngineConfiguration.cardPaymentConfig)) {
							// The identifier is the store number and the POS number joined by a
							// slash: store 12 and POS 3 give "12/3". Workstation.parse combines
							// that identifier with the card payment config.
							workstation = Workstation.parse(deviceConfiguration.pos.store.number + "/" + deviceConfiguration.pos.posNumber, posEngineConfiguration.cardPaymentConfig);
						}
					}
				}
				return workstation;
			}
		};
	}


}
