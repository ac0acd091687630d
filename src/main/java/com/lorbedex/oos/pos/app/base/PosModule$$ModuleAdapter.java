/*
 * Registers every factory of PosModule with the dependency graph and lists the types whose members
 * the graph may inject. getBindings creates one adapter per provider method and files it under a
 * string key. The linker then calls each adapter's attach to look up the bindings for that
 * method's parameters by their keys, and collects them through getDependencies for graph checks.
 * Only after that does it call get, which fetches each parameter's current value and passes it to
 * the matching PosModule method. All adapters hold the same module instance passed to getBindings,
 * so state kept in that module, such as its context and event dispatcher, is shared by every
 * binding.
 */
package com.lorbedex.oos.pos.app.base;

import android.content.Context;

import com.lorbedex.oos.comm.common.BluetoothPrinterClient;
import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.comm.common.SystemServicePrinterClient;
import com.lorbedex.oos.comm.common.UsbPrinterClient;
import com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher;
import com.lorbedex.oos.pos.app.service.SPaymentService;
import com.lorbedex.oos.pos.business.BusinessModule;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.engine.PosEngineListener;
import com.lorbedex.oos.pos.business.fiscal.TseConnectorProvider;
import com.lorbedex.oos.pos.business.fiscal.TseService;
import com.lorbedex.oos.pos.business.peripheral.PrintService;
import com.lorbedex.oos.pos.business.peripheral.communication.BluetoothPrinterCommunicationStrategy;
import com.lorbedex.oos.pos.business.peripheral.communication.SystemServicePrinterCommunicationStrategy;
import com.lorbedex.oos.pos.business.peripheral.communication.UsbPrinterCommunicationStrategy;
import com.lorbedex.oos.pos.business.tax.TaxCalculator;
import com.lorbedex.oos.pos.cardpayment.opi.CardPaymentModule;
import com.lorbedex.oos.pos.cardpayment.opi.service.CardPaymentWorkstationProvider;
import com.lorbedex.oos.pos.comm.ServerCommunicationSwitch;
import com.lorbedex.oos.pos.comm.UsbService;
import com.lorbedex.oos.pos.entity.config.HostConfiguration;
import com.lorbedex.oos.pos.persist.common.CourseCalledDao;
import com.lorbedex.oos.pos.persist.common.CredentialsDao;
import com.lorbedex.oos.pos.persist.common.DeviceConfigurationDao;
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
import com.lorbedex.oos.pos.persist.ormlite.PersistModule;
import com.google.gson.Gson;
import com.j256.ormlite.support.ConnectionSource;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @Provides} methods for {@link PosModule}.
 */
public final class PosModule$$ModuleAdapter extends ModuleAdapter<PosModule> {
  /**
   * Members-injection keys, one per class in the module's injects attribute, formed as "members/"
   * plus the binary class name; nested classes use "$", as in
   * TablePlanActivity$TablePlanLogonDialog. The graph accepts inject calls only for types named
   * here, so a class added to the module's injects list has to appear in this array with exactly
   * the same spelling.
   */
  private static final String[] INJECTS = { "members/com.lorbedex.oos.pos.app.base.PosApplication", "members/com.lorbedex.oos.pos.business.engine.PosEngineMaster", "members/com.lorbedex.oos.pos.business.engine.PosEngineClient", "members/com.lorbedex.oos.pos.app.setup.SplashActivity", "members/com.lorbedex.oos.pos.app.setup.AboutActivity", "members/com.lorbedex.oos.pos.app.setup.PairingActivity", "members/com.lorbedex.oos.pos.app.setup.RecoverFromEmergencyActivity", "members/com.lorbedex.oos.pos.app.setup.ClosePosActivity", "members/com.lorbedex.oos.pos.app.setup.OnlinePaymentActivity", "members/com.lorbedex.oos.pos.app.setup.OnlineAccountChargeSettledDialogFragment", "members/com.lorbedex.oos.pos.app.setup.EnterChangeEURActivity", "members/com.lorbedex.oos.pos.app.setup.EnterCashEURFragment", "members/com.lorbedex.oos.pos.app.setup.EnterCardReceiptsFragment", "members/com.lorbedex.oos.pos.app.setup.AfterClosePosActivity", "members/com.lorbedex.oos.pos.app.setup.OpenPosActivity", "members/com.lorbedex.oos.pos.app.setup.FirstTimeOpenPosActivity", "members/com.lorbedex.oos.pos.app.base.SearchActivity", "members/com.lorbedex.oos.pos.app.setup.BackOfficeActivity", "members/com.lorbedex.oos.pos.app.setup.UnlockActivity", "members/com.lorbedex.oos.pos.app.sale.SaleActivity", "members/com.lorbedex.oos.pos.app.sale.SaleBillPreviewFragment", "members/com.lorbedex.oos.pos.app.sale.SaleBillFooterFragment", "members/com.lorbedex.oos.pos.app.setup.SlotCashierLogonFragment", "members/com.lorbedex.oos.pos.app.event.SendPosEventToCustomerDisplayTask", "members/com.lorbedex.oos.pos.app.sale.ScreenMenuFragment", "members/com.lorbedex.oos.pos.app.sale.SelectSalesTypeDialogFragment", "members/com.lorbedex.oos.pos.app.sale.InputFractionDialogFragment", "members/com.lorbedex.oos.pos.app.sale.ShowProductInfoDialogFragment", "members/com.lorbedex.oos.pos.app.bill.SlotSelectorFragment", "members/com.lorbedex.oos.pos.app.setup.TablePartySelectorWidget", "members/com.lorbedex.oos.pos.app.setup.SlotChangeFragment", "members/com.lorbedex.oos.pos.app.setup.BillSplitFragment", "members/com.lorbedex.oos.pos.app.sale.TablePlanActivity", "members/com.lorbedex.oos.pos.app.sale.TablePlanActivity$TablePlanLogonDialog", "members/com.lorbedex.oos.pos.app.sale.TablePlanPartyChooserDialogFragment", "members/com.lorbedex.oos.pos.app.sale.ComboSaleActivity", "members/com.lorbedex.oos.pos.app.sale.ComboPreviewFragment", "members/com.lorbedex.oos.pos.app.sale.AssortmentMenuFragment", "members/com.lorbedex.oos.pos.app.bill.RefreshableBillPreviewFragment", "members/com.lorbedex.oos.pos.app.sale.PostVoidActivity", "members/com.lorbedex.oos.pos.app.sale.PostVoidBillSearchFragment", "members/com.lorbedex.oos.pos.app.payment.RePrintBillActivity", "members/com.lorbedex.oos.pos.app.payment.RePrintBillSearchFragment", "members/com.lorbedex.oos.pos.app.sale.ChangeAmountDialogFragment", "members/com.lorbedex.oos.pos.app.sale.SelectSalesTypeDialogFragment", "members/com.lorbedex.oos.pos.app.sale.SalesNoteDialogFragment", "members/com.lorbedex.oos.pos.app.sale.AmbiguousSaleDialogFragment", "members/com.lorbedex.oos.pos.app.payment.PaymentActivity", "members/com.lorbedex.oos.pos.app.bill.BillPreviewFragment", "members/com.lorbedex.oos.pos.app.payment.PaymentBillPreviewFragment", "members/com.lorbedex.oos.pos.app.payment.PaymentMenuFragment", "members/com.lorbedex.oos.pos.app.payment.PaymentPreviewHandler", "members/com.lorbedex.oos.pos.app.payment.PaymentNumpadHandler", "members/com.lorbedex.oos.pos.app.payment.PaymentSalesTypeHandler", "members/com.lorbedex.oos.pos.app.payment.PaymentTriggerHandler", "members/com.lorbedex.oos.pos.app.payment.PaymentSettledDialogFragment", "members/com.lorbedex.oos.pos.app.payment.PayWithCardDialogFragment", "members/com.lorbedex.oos.pos.app.payment.PayWithSumupDialogFragment", "members/com.lorbedex.oos.pos.app.payment.PayWithOPIDialogFragment", "members/com.lorbedex.oos.pos.app.payment.PayWithSPaymentDialogFragment", "members/com.lorbedex.oos.pos.app.payment.TipPromptDialogFragment", "members/com.lorbedex.oos.pos.app.payment.PayWithILogsTask", "members/com.lorbedex.oos.pos.app.payment.PayWithCashlogyDialogFragment", "members/com.lorbedex.oos.pos.app.payment.PayWithCashmaticDialogFragment", "members/com.lorbedex.oos.pos.app.payment.PayWithInvoiceDialogFragment", "members/com.lorbedex.oos.pos.app.payment.AbstractPayWithCustomerDialogFragment$SearchCustomerAsyncTask", "members/com.lorbedex.oos.pos.app.payment.AbstractPayWithCustomerDialogFragment$WriteCustomerAsyncTask", "members/com.lorbedex.oos.pos.app.payment.DownloadInvoiceAsyncTask", "members/com.lorbedex.oos.pos.app.payment.DiscountSelectionDialogFragment", "members/com.lorbedex.oos.pos.app.payment.PrintCashierReportDialogFragment", "members/com.lorbedex.oos.pos.app.setup.SettingsFragment", "members/com.lorbedex.oos.pos.app.setup.BessaActivity", "members/com.lorbedex.oos.pos.app.loyalty.LoyaltyRegistrationActivity", "members/com.lorbedex.oos.pos.app.loyalty.LoyaltyPostVoidActivity", "members/com.lorbedex.oos.pos.app.loyalty.LoyaltySearchFragment", "members/com.lorbedex.oos.pos.app.loyalty.LoyaltyPreviewFragment", "members/com.lorbedex.oos.pos.app.setup.UpdateMasterDataAsyncTask", "members/com.lorbedex.oos.pos.app.setup.UpdateDeviceConfigurationAsyncTask", "members/com.lorbedex.oos.pos.app.setup.CleanupDataAsyncTask", "members/com.lorbedex.oos.pos.app.setup.PublishDataAsyncTask", "members/com.lorbedex.oos.pos.app.setup.OpiTerminalLogonLogoffAsyncTask", "members/com.lorbedex.oos.pos.app.setup.OpiTerminalDiagnosisAsyncTask", "members/com.lorbedex.oos.pos.app.setup.OpiTerminalReconciliationAsyncTask", "members/com.lorbedex.oos.pos.app.payment.PrintBillTask", "members/com.lorbedex.oos.pos.app.payment.OpenDrawerTask", "members/com.lorbedex.oos.pos.app.salereport.PrintSaleReportTask", "members/com.lorbedex.oos.pos.app.salereport.PrintWaiterReportTask", "members/com.lorbedex.oos.pos.app.payment.PrintCashierReportTask", "members/com.lorbedex.oos.pos.app.sale.PrintProductInfoTask", "members/com.lorbedex.oos.pos.app.sale.PrintOpenPositionsTask", "members/com.lorbedex.oos.pos.app.kitchen.PrintKitchenTicketsTask", "members/com.lorbedex.oos.pos.app.kitchen.PrintCourseCalledTicketTask", "members/com.lorbedex.oos.pos.app.payment.PrintChargeOnlineAccountTask", "members/com.lorbedex.oos.pos.app.sale.PrintPlainTask", "members/com.lorbedex.oos.pos.business.engine.PrintQueueService", "members/com.lorbedex.oos.pos.app.setup.UpdatePairingDataTask", "members/com.lorbedex.oos.pos.app.setup.RemoteOpenPosTask", "members/com.lorbedex.oos.pos.app.setup.LocalOpenPosTask", "members/com.lorbedex.oos.pos.app.setup.EmergencyOpenPosTask", "members/com.lorbedex.oos.pos.app.setup.RecoverFromEmergencyTask", "members/com.lorbedex.oos.pos.app.payment.PayWithOnlineAccountTask", "members/com.lorbedex.oos.pos.app.payment.PayWithInvoiceTask", "members/com.lorbedex.oos.pos.app.payment.PaymentChooseCustomerDialogFragment", "members/com.lorbedex.oos.pos.app.payment.PayWithILogsTask", "members/com.lorbedex.oos.pos.app.payment.PayWithSiedlerkarteTask", "members/com.lorbedex.oos.pos.app.setup.QueryOnlineAccountTask", "members/com.lorbedex.oos.pos.app.setup.ChargeOnlineAccountTask", "members/com.lorbedex.oos.pos.app.setup.ClosePosTask", "members/com.lorbedex.oos.pos.app.service.PosEngineClientService", "members/com.lorbedex.oos.pos.app.setup.PosEngineClientOpenTask", "members/com.lorbedex.oos.pos.app.service.PosEngineClientSyncTask", "members/com.lorbedex.oos.pos.app.service.PosEngineClientPaymentTask", "members/com.lorbedex.oos.pos.app.service.PosEngineClientSplitTask", "members/com.lorbedex.oos.pos.app.service.PosEngineClientMoveTask", "members/com.lorbedex.oos.pos.app.service.PosEngineClientCallCourseTask", "members/com.lorbedex.oos.pos.app.display.CustomerDisplayActivity", "members/com.lorbedex.oos.pos.app.display.CustomerDisplayPresentation", "members/com.lorbedex.oos.pos.app.display.CustomerDisplayBillPreviewFragment", "members/com.lorbedex.oos.pos.app.bill.PaymentPreviewFragment", "members/com.lorbedex.oos.pos.app.display.PosEventRetrievalServer", "members/com.lorbedex.oos.pos.app.marketingscreen.MarketingScreenActivity", "members/com.lorbedex.oos.pos.app.marketingscreen.ScreenShowFragment", "members/com.lorbedex.oos.pos.app.marketingscreen.ScreenShowFragment$ConfigUpdater", "members/com.lorbedex.oos.pos.app.custom.DienstplanmacherClockingDialogFrament", "members/com.lorbedex.oos.pos.app.service.TransactionSenderService", "members/com.lorbedex.oos.pos.app.service.EBillService", "members/com.lorbedex.oos.pos.app.service.AutoBreakoverService", "members/com.lorbedex.oos.pos.app.event.PosEventRemoteBroadcaster", "members/com.lorbedex.oos.pos.app.service.ScannerConnectionService", "members/com.lorbedex.oos.pos.app.service.CashmaticService", "members/com.lorbedex.oos.pos.app.service.SunmiConnectionService", "members/com.lorbedex.oos.pos.comm.UsbService", "members/com.lorbedex.oos.pos.app.service.EloNfcService", "members/com.lorbedex.oos.pos.app.service.WaiterLockService", "members/com.lorbedex.oos.pos.app.service.BessaConnectionService", "members/com.lorbedex.oos.pos.app.service.PosEngineMasterServer", "members/com.lorbedex.oos.pos.app.sale.QuerySingleItemTask", "members/com.lorbedex.oos.pos.business.fiscal.TseService", "members/com.lorbedex.oos.pos.app.setup.PrintQueueActivity", "members/com.lorbedex.oos.pos.app.payment.WaitForTseSignatureTask", "members/com.lorbedex.oos.pos.app.setup.TseActivity", "members/com.lorbedex.oos.pos.app.setup.TseActivity$TseInfoUpdateAsyncTask", "members/com.lorbedex.oos.pos.comm.fiscal.TseFactoryResetAsyncTask", "members/com.lorbedex.oos.pos.comm.fiscal.TseInitializeAsyncTask", "members/com.lorbedex.oos.pos.comm.fiscal.TseSelfTestAsyncTask", "members/com.lorbedex.oos.pos.comm.fiscal.TseArchiveExportAsyncTask", "members/com.lorbedex.oos.pos.comm.fiscal.TseSendInfoToPortalAsyncTask", "members/com.lorbedex.oos.pos.comm.fiscal.TseFirmwareUpdateAsyncTask", "members/com.lorbedex.oos.pos.app.setup.SettingsFragment", "members/com.lorbedex.oos.pos.comm.JsonMasterDataUnmarshaler", "members/com.lorbedex.oos.pos.app.setup.SettingsActivity", };
  /**
   * Empty, so the graph fills no static members for this module.
   */
  private static final Class<?>[] STATIC_INJECTIONS = { };
  /**
   * Modules installed together with this one. Keys that the adapters below request but this module
   * never contributes, such as ConfigManager, TaxCalculator or the transaction DAOs, are looked up
   * across the whole graph, which includes these modules.
   */
  private static final Class<?>[] INCLUDES = { BusinessModule.class, PersistModule.class, CardPaymentModule.class };

  public PosModule$$ModuleAdapter() {
    // Passes, in order: the module class, the injectable keys, and the empty static list. Then
    // false, so these bindings do not override other modules' bindings. Then the included modules,
    // and true, marking the module complete so the graph reports any dependency it cannot resolve.
    // Last comes false for the library flag.
    super(PosModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override public void getBindings(BindingsGroup map, PosModule module) {
    // Context and Gson are the only bindings whose adapters pass false for the singleton flag.
    // Every other binding here is cached after its first get.
    map.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
    // The engine binding needs keys from this group, such as PosEngineListener, and keys from the
    // included modules, such as ConfigManager and the DAOs. Registering it resolves none of them;
    // that happens later, at linking.
    map.contributeProvidesBinding("com.lorbedex.oos.pos.business.engine.PosEngine", new ProvidePosEngineProvidesAdapter(module));
    // Has the same type as the @TxDatabase ConnectionSource further down. Only the qualifier
    // prefix keeps the two keys apart; without it the two keys would be identical.
    map.contributeProvidesBinding("@com.lorbedex.oos.pos.persist.common.OpsDatabase()/com.j256.ormlite.support.ConnectionSource", new ProvideOpsConnectionSourceProvidesAdapter(module));
    // The wrapper is bound under its own type, and the next two bindings request this key. As a
    // result, TxConnectionSource and the @TxDatabase ConnectionSource both resolve to one shared
    // wrapper.
    map.contributeProvidesBinding("com.lorbedex.oos.pos.app.base.TxConnectionSourceWrapper", new ProvideTxConnectionSourceWrapperProvidesAdapter(module));
    map.contributeProvidesBinding("com.lorbedex.oos.pos.persist.common.TxConnectionSource", new ProvideTxConnectionSourceProvidesAdapter(module));
    map.contributeProvidesBinding("@com.lorbedex.oos.pos.persist.common.TxDatabase()/com.j256.ormlite.support.ConnectionSource", new ProvidePlainTxConnectionSourceProvidesAdapter(module));
    map.contributeProvidesBinding("com.lorbedex.oos.comm.common.ServerCommunication", new ProvideServerCommunicationProvidesAdapter(module));
    // PosEngineListener and PosEngineEventDispatcher, bound next, both return the module's single
    // eventDispatcher field. Events the engine sends to its listener therefore reach whoever
    // injects the dispatcher.
    map.contributeProvidesBinding("com.lorbedex.oos.pos.business.engine.PosEngineListener", new ProvidePosEngineListenerProvidesAdapter(module));
    map.contributeProvidesBinding("com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher", new ProvidePosEngineEventDispatcherProvidesAdapter(module));
    // CredentialsDao and ScreenShowCache are contributed here and also requested by the
    // DeviceConfigurationDao adapter. Contribution order within this method does not matter,
    // because links are made by key after all bindings are collected.
    map.contributeProvidesBinding("com.lorbedex.oos.pos.persist.common.CredentialsDao", new ProvideCredentialsDaoProvidesAdapter(module));
    map.contributeProvidesBinding("com.lorbedex.oos.pos.persist.common.DeviceConfigurationDao", new ProvideDeviceConfigurationDaoProvidesAdapter(module));
    // Binds a provider object; the actual card payment workstation is only computed when that
    // provider is later asked for one.
    map.contributeProvidesBinding("com.lorbedex.oos.pos.cardpayment.opi.service.CardPaymentWorkstationProvider", new ProvideWorkstationProvidesAdapter(module));
    // Qualified with @Portal, so consumers must carry the same qualifier to receive this
    // HostConfiguration.
    map.contributeProvidesBinding("@com.lorbedex.oos.pos.business.config.Portal()/com.lorbedex.oos.pos.entity.config.HostConfiguration", new ProvidePortalConfigurationProvidesAdapter(module));
    map.contributeProvidesBinding("com.lorbedex.oos.pos.persist.common.ScreenShowCache", new ProvideScreenShowCacheProvidesAdapter(module));
    // Each printer transport is bound twice: a client, and a strategy that wraps it. The strategy
    // adapters request the client key, so the client binding must stay registered for the strategy
    // to link.
    map.contributeProvidesBinding("com.lorbedex.oos.pos.business.peripheral.communication.BluetoothPrinterCommunicationStrategy", new ProvideBluetoothPrinterCommunicationStrategyProvidesAdapter(module));
    map.contributeProvidesBinding("com.lorbedex.oos.comm.common.BluetoothPrinterClient", new ProvideBluetoothPrinterClientProvidesAdapter(module));
    map.contributeProvidesBinding("com.lorbedex.oos.pos.business.peripheral.communication.SystemServicePrinterCommunicationStrategy", new ProvideSystemServicePrinterCommunicationStrategyProvidesAdapter(module));
    map.contributeProvidesBinding("com.lorbedex.oos.comm.common.SystemServicePrinterClient", new ProvidSystemServicePrinterClientProvidesAdapter(module));
    map.contributeProvidesBinding("com.lorbedex.oos.pos.business.peripheral.communication.UsbPrinterCommunicationStrategy", new ProvideUsbPrinterCommunicationStrategyProvidesAdapter(module));
    map.contributeProvidesBinding("com.lorbedex.oos.comm.common.UsbPrinterClient", new ProvideUsbPrinterClientProvidesAdapter(module));
    map.contributeProvidesBinding("com.lorbedex.oos.pos.app.service.SPaymentService", new ProvideSPaymentServiceProvidesAdapter(module));
    // UsbService is provided here and also listed among the members-injection keys. The graph can
    // build it through this method and can also fill members of an instance created elsewhere.
    map.contributeProvidesBinding("com.lorbedex.oos.pos.comm.UsbService", new ProvideUsbServiceProvidesAdapter(module));
    // The provider bound here chooses the actual TSE connector only when getConnector is called,
    // inside PosModule.
    map.contributeProvidesBinding("com.lorbedex.oos.pos.business.fiscal.TseConnectorProvider", new ProvideTSEConnectorProvidesAdapter(module));
    // DeviceConfigurationDao's factory needs Gson. Because this binding is not a singleton, that
    // DAO and any other consumer each receive their own Gson instance.
    map.contributeProvidesBinding("com.google.gson.Gson", new ProvideGsonProvidesAdapter(module));
  }

  /**
   * A {@code @Provides}-annotated {@link PosModule#provideContext()} factory.
   */
  public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context>
      implements Provider<Context> {
    /**
     * The module instance the graph was built with; get delegates to it, which is how module
     * fields such as the stored context reach consumers.
     */
    private final PosModule module;

    public ProvideContextProvidesAdapter(PosModule module) {
      // The false flag leaves the binding unscoped, so the graph calls provideContext on every
      // request instead of caching. That costs nothing, because the method returns the same stored
      // application context each time.
      super("android.content.Context", false, "com.lorbedex.oos.pos.app.base.PosModule", "provideContext");
      this.module = module;
      // Clears the library flag, so this binding is checked like the module's other bindings
      // rather than being treated as library-supplied.
      setLibrary(false);
    }

    /**
     * There is no attach or getDependencies override, because provideContext takes no parameters
     * and nothing has to be linked before get.
     */
    @Override public Context get() {
      return module.provideContext();
    }
  }

  /**
   * A {@code @Provides}-annotated {@link PosModule#providePosEngine(PosEngineListener, ConfigManager, TaxCalculator, PosControlDataDao, dagger.Lazy, TseService, TransactionalExecutor, TransactionHeaderDao, TransactionLineDao, TransactionFooterDao, TransactionKitchenPrintedDao, PayterminalReceiptsDao, TseSignatureDao, CourseCalledDao)} factory.
   */
  public static final class ProvidePosEngineProvidesAdapter extends ProvidesBinding<PosEngine>
      implements Provider<PosEngine> {
    private final PosModule module;
    /**
     * Fourteen parameter bindings follow, one per providePosEngine argument and in the same order.
     * Each stays null until attach runs.
     */
    private Binding<PosEngineListener> listener;
    private Binding<ConfigManager> configManager;
    private Binding<TaxCalculator> taxCalculator;
    private Binding<PosControlDataDao> controlDataDao;
    /**
     * Holds a binding for dagger.Lazy of PrintService rather than PrintService itself. get
     * therefore hands the engine a handle, and the print service is built only when the engine
     * first asks it for a value.
     */
    private Binding<dagger.Lazy<PrintService>> printServiceLazy;
    private Binding<TseService> tseService;
    private Binding<TransactionalExecutor> transactionalExecutor;
    private Binding<TransactionHeaderDao> transactionHeaderDao;
    private Binding<TransactionLineDao> transactionLineDao;
    private Binding<TransactionFooterDao> transactionFooterDao;
    private Binding<TransactionKitchenPrintedDao> transactionKitchenPrintedDao;
    private Binding<PayterminalReceiptsDao> payterminalReceiptsDao;
    private Binding<TseSignatureDao> tseSignatureDao;
    private Binding<CourseCalledDao> courseCalledDao;

    public ProvidePosEngineProvidesAdapter(PosModule module) {
      // The true flag makes this a singleton binding: the first get builds the engine and later
      // requests receive that same engine. The master-or-client decision in providePosEngine is
      // therefore taken once per graph.
      super("com.lorbedex.oos.pos.business.engine.PosEngine", true, "com.lorbedex.oos.pos.app.base.PosModule", "providePosEngine");
      this.module = module;
      setLibrary(false);
    }

    /**
     * Asks the linker for each parameter's binding by key. PosModule is named as the requester for
     * error reporting, and this class's loader is used to load classes named in the keys. Returned
     * bindings may still be unlinked; the linker completes them before any get.
     */
    @Override public void attach(Linker linker) {
      listener = (Binding<PosEngineListener>) linker.requestBinding("com.lorbedex.oos.pos.business.engine.PosEngineListener", PosModule.class, getClass().getClassLoader());
      configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", PosModule.class, getClass().getClassLoader());
      taxCalculator = (Binding<TaxCalculator>) linker.requestBinding("com.lorbedex.oos.pos.business.tax.TaxCalculator", PosModule.class, getClass().getClassLoader());
      controlDataDao = (Binding<PosControlDataDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.PosControlDataDao", PosModule.class, getClass().getClassLoader());
      // The key spells the generic type as text, "dagger.Lazy<...PrintService>". The linker
      // recognises that form and wraps the PrintService binding in a lazy handle.
      printServiceLazy = (Binding<dagger.Lazy<PrintService>>) linker.requestBinding("dagger.Lazy<com.lorbedex.oos.pos.business.peripheral.PrintService>", PosModule.class, getClass().getClassLoader());
      tseService = (Binding<TseService>) linker.requestBinding("com.lorbedex.oos.pos.business.fiscal.TseService", PosModule.class, getClass().getClassLoader());
      // Qualified key matching the @TxDatabase annotation on the transactionalExecutor parameter.
      // The executor bound for the transaction database is chosen, not an unqualified one.
      transactionalExecutor = (Binding<TransactionalExecutor>) linker.requestBinding("@com.lorbedex.oos.pos.persist.common.TxDatabase()/com.lorbedex.oos.pos.persist.common.TransactionalExecutor", PosModule.class, getClass().getClassLoader());
      transactionHeaderDao = (Binding<TransactionHeaderDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.TransactionHeaderDao", PosModule.class, getClass().getClassLoader());
      transactionLineDao = (Binding<TransactionLineDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.TransactionLineDao", PosModule.class, getClass().getClassLoader());
      transactionFooterDao = (Binding<TransactionFooterDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.TransactionFooterDao", PosModule.class, getClass().getClassLoader());
      transactionKitchenPrintedDao = (Binding<TransactionKitchenPrintedDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.TransactionKitchenPrintedDao", PosModule.class, getClass().getClassLoader());
      payterminalReceiptsDao = (Binding<PayterminalReceiptsDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.PayterminalReceiptsDao", PosModule.class, getClass().getClassLoader());
      tseSignatureDao = (Binding<TseSignatureDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.TseSignatureDao", PosModule.class, getClass().getClassLoader());
      courseCalledDao = (Binding<CourseCalledDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.CourseCalledDao", PosModule.class, getClass().getClassLoader());
    }

    /**
     * Lists all fourteen bindings as needed by get, which lets the graph check that each one
     * resolves. Nothing goes into injectMembersBindings, because the engine is built by the module
     * method and not by member injection.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(listener);
      getBindings.add(configManager);
      getBindings.add(taxCalculator);
      getBindings.add(controlDataDao);
      getBindings.add(printServiceLazy);
      getBindings.add(tseService);
      getBindings.add(transactionalExecutor);
      getBindings.add(transactionHeaderDao);
      getBindings.add(transactionLineDao);
      getBindings.add(transactionFooterDao);
      getBindings.add(transactionKitchenPrintedDao);
      getBindings.add(payterminalReceiptsDao);
      getBindings.add(tseSignatureDao);
      getBindings.add(courseCalledDao);
    }

    /**
     * Calls get on every dependency, which builds or fetches each one, then lets providePosEngine
     * choose between the master and client engine. Calling this before attach would hit the
     * still-null fields.
     */
    @Override public PosEngine get() {
      return module.providePosEngine(listener.get(), configManager.get(), taxCalculator.get(), controlDataDao.get(), printServiceLazy.get(), tseService.get(), transactionalExecutor.get(), transactionHeaderDao.get(), transactionLineDao.get(), transactionFooterDao.get(), transactionKitchenPrintedDao.get(), payterminalReceiptsDao.get(), tseSignatureDao.get(), courseCalledDao.get());
    }
  }

  /**
   * A {@code @Provides}-annotated {@link PosModule#provideOpsConnectionSource()} factory.
   */
  public static final class ProvideOpsConnectionSourceProvidesAdapter extends ProvidesBinding<ConnectionSource>
      implements Provider<ConnectionSource> {
    private final PosModule module;

    public ProvideOpsConnectionSourceProvidesAdapter(PosModule module) {
      // Singleton binding under the @OpsDatabase-qualified key. The database helper in
      // provideOpsConnectionSource is created once, and every consumer shares its connection
      // source.
      super("@com.lorbedex.oos.pos.persist.common.OpsDatabase()/com.j256.ormlite.support.ConnectionSource", true, "com.lorbedex.oos.pos.app.base.PosModule", "provideOpsConnectionSource");
      this.module = module;
      setLibrary(false);
    }

    /**
     * Nothing to attach: the module method reads only the module's own context.
     */
    @Override public ConnectionSource get() {
      return module.provideOpsConnectionSource();
    }
  }

  /**
   * A {@code @Provides}-annotated {@link PosModule#provideTxConnectionSourceWrapper()} factory.
   */
  public static final class ProvideTxConnectionSourceWrapperProvidesAdapter extends ProvidesBinding<TxConnectionSourceWrapper>
      implements Provider<TxConnectionSourceWrapper> {
    private final PosModule module;

    public ProvideTxConnectionSourceWrapperProvidesAdapter(PosModule module) {
      // Singleton, so one wrapper is created per graph. The next two bindings receive this same
      // object and return it as TxConnectionSource and as @TxDatabase ConnectionSource.
      super("com.lorbedex.oos.pos.app.base.TxConnectionSourceWrapper", true, "com.lorbedex.oos.pos.app.base.PosModule", "provideTxConnectionSourceWrapper");
      this.module = module;
      setLibrary(false);
    }

    @Override public TxConnectionSourceWrapper get() {
      return module.provideTxConnectionSourceWrapper();
    }
  }

  /**
   * A {@code @Provides}-annotated {@link PosModule#provideTxConnectionSource(TxConnectionSourceWrapper)} factory.
   */
  public static final class ProvideTxConnectionSourceProvidesAdapter extends ProvidesBinding<TxConnectionSource>
      implements Provider<TxConnectionSource> {
    private final PosModule module;
    /**
     * Binding for the wrapper; the module method returns the wrapper itself under the
     * TxConnectionSource type.
     */
    private Binding<TxConnectionSourceWrapper> wrapper;

    public ProvideTxConnectionSourceProvidesAdapter(PosModule module) {
      super("com.lorbedex.oos.pos.persist.common.TxConnectionSource", true, "com.lorbedex.oos.pos.app.base.PosModule", "provideTxConnectionSource");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      // Requests the wrapper's key, so linking this binding requires the wrapper binding
      // registered in getBindings.
      wrapper = (Binding<TxConnectionSourceWrapper>) linker.requestBinding("com.lorbedex.oos.pos.app.base.TxConnectionSourceWrapper", PosModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(wrapper);
    }

    @Override public TxConnectionSource get() {
      // Returns whatever the wrapper binding yields; since that binding is a singleton, the result
      // is always the same object.
      return module.provideTxConnectionSource(wrapper.get());
    }
  }

  /**
   * A {@code @Provides}-annotated {@link PosModule#providePlainTxConnectionSource(TxConnectionSourceWrapper)} factory.
   */
  public static final class ProvidePlainTxConnectionSourceProvidesAdapter extends ProvidesBinding<ConnectionSource>
      implements Provider<ConnectionSource> {
    private final PosModule module;
    /**
     * Same dependency as the TxConnectionSource adapter; both resolve to the one singleton
     * wrapper.
     */
    private Binding<TxConnectionSourceWrapper> wrapper;

    public ProvidePlainTxConnectionSourceProvidesAdapter(PosModule module) {
      // Registered under the @TxDatabase qualifier, which keeps it apart from the @OpsDatabase
      // ConnectionSource even though both have the ConnectionSource type.
      super("@com.lorbedex.oos.pos.persist.common.TxDatabase()/com.j256.ormlite.support.ConnectionSource", true, "com.lorbedex.oos.pos.app.base.PosModule", "providePlainTxConnectionSource");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      wrapper = (Binding<TxConnectionSourceWrapper>) linker.requestBinding("com.lorbedex.oos.pos.app.base.TxConnectionSourceWrapper", PosModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(wrapper);
    }

    @Override public ConnectionSource get() {
      // Exposes the wrapper as a plain ConnectionSource. Consumers asking for @TxDatabase
      // ConnectionSource and those asking for TxConnectionSource therefore end up with one object.
      return module.providePlainTxConnectionSource(wrapper.get());
    }
  }

  /**
   * A {@code @Provides}-annotated {@link PosModule#provideServerCommunication(ServerCommunicationSwitch)} factory.
   */
  public static final class ProvideServerCommunicationProvidesAdapter extends ProvidesBinding<ServerCommunication>
      implements Provider<ServerCommunication> {
    private final PosModule module;
    /**
     * Dependency on the concrete switch type; the module returns that switch unchanged as the
     * ServerCommunication interface.
     */
    private Binding<ServerCommunicationSwitch> serverCommunicationSwitch;

    public ProvideServerCommunicationProvidesAdapter(PosModule module) {
      super("com.lorbedex.oos.comm.common.ServerCommunication", true, "com.lorbedex.oos.pos.app.base.PosModule", "provideServerCommunication");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      // Looks the switch up by its class name. No factory in this module contributes that key, so
      // the linker has to find it among the graph's other bindings.
      serverCommunicationSwitch = (Binding<ServerCommunicationSwitch>) linker.requestBinding("com.lorbedex.oos.pos.comm.ServerCommunicationSwitch", PosModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(serverCommunicationSwitch);
    }

    @Override public ServerCommunication get() {
      // Singleton binding, so the switch is fetched once and later ServerCommunication requests
      // reuse it.
      return module.provideServerCommunication(serverCommunicationSwitch.get());
    }
  }

  /**
   * A {@code @Provides}-annotated {@link PosModule#providePosEngineListener()} factory.
   */
  public static final class ProvidePosEngineListenerProvidesAdapter extends ProvidesBinding<PosEngineListener>
      implements Provider<PosEngineListener> {
    private final PosModule module;

    public ProvidePosEngineListenerProvidesAdapter(PosModule module) {
      // Singleton. The module method returns the module's one eventDispatcher, the same object the
      // PosEngineEventDispatcher binding returns, so both keys give one instance.
      super("com.lorbedex.oos.pos.business.engine.PosEngineListener", true, "com.lorbedex.oos.pos.app.base.PosModule", "providePosEngineListener");
      this.module = module;
      setLibrary(false);
    }

    @Override public PosEngineListener get() {
      return module.providePosEngineListener();
    }
  }

  /**
   * A {@code @Provides}-annotated {@link PosModule#providePosEngineEventDispatcher()} factory.
   */
  public static final class ProvidePosEngineEventDispatcherProvidesAdapter extends ProvidesBinding<PosEngineEventDispatcher>
      implements Provider<PosEngineEventDispatcher> {
    private final PosModule module;

    public ProvidePosEngineEventDispatcherProvidesAdapter(PosModule module) {
      // Returns the same dispatcher as the PosEngineListener binding. Code that injects the
      // dispatcher sees the events the engine sends to its listener.
      super("com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher", true, "com.lorbedex.oos.pos.app.base.PosModule", "providePosEngineEventDispatcher");
      this.module = module;
      setLibrary(false);
    }

    @Override public PosEngineEventDispatcher get() {
      return module.providePosEngineEventDispatcher();
    }
  }

  /**
   * A {@code @Provides}-annotated {@link PosModule#provideCredentialsDao(Context)} factory.
   */
  public static final class ProvideCredentialsDaoProvidesAdapter extends ProvidesBinding<CredentialsDao>
      implements Provider<CredentialsDao> {
    private final PosModule module;
    /**
     * Resolves to the unscoped Context binding, which always yields the module's application
     * context.
     */
    private Binding<Context> context;

    public ProvideCredentialsDaoProvidesAdapter(PosModule module) {
      super("com.lorbedex.oos.pos.persist.common.CredentialsDao", true, "com.lorbedex.oos.pos.app.base.PosModule", "provideCredentialsDao");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("android.content.Context", PosModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
    }

    @Override public CredentialsDao get() {
      // Singleton: the context is fetched and provideCredentialsDao is called only on the first
      // request.
      return module.provideCredentialsDao(context.get());
    }
  }

  /**
   * A {@code @Provides}-annotated {@link PosModule#provideDeviceConfigurationDao(Context, CredentialsDao, ScreenShowSlideDao, ScreenShowCache, Gson)} factory.
   */
  public static final class ProvideDeviceConfigurationDaoProvidesAdapter extends ProvidesBinding<DeviceConfigurationDao>
      implements Provider<DeviceConfigurationDao> {
    private final PosModule module;
    /**
     * Five bindings, one per argument of provideDeviceConfigurationDao, in order: context,
     * credentials DAO, slide DAO, screen show cache and Gson.
     */
    private Binding<Context> context;
    private Binding<CredentialsDao> credentialsDao;
    private Binding<ScreenShowSlideDao> screenShowSlideDao;
    private Binding<ScreenShowCache> screenShowCache;
    private Binding<Gson> gson;

    public ProvideDeviceConfigurationDaoProvidesAdapter(PosModule module) {
      super("com.lorbedex.oos.pos.persist.common.DeviceConfigurationDao", true, "com.lorbedex.oos.pos.app.base.PosModule", "provideDeviceConfigurationDao");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("android.content.Context", PosModule.class, getClass().getClassLoader());
      // The credentials DAO and the screen show cache come from singleton bindings in this module.
      // The configuration DAO therefore shares those instances with every other consumer.
      credentialsDao = (Binding<CredentialsDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.CredentialsDao", PosModule.class, getClass().getClassLoader());
      screenShowSlideDao = (Binding<ScreenShowSlideDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.ScreenShowSlideDao", PosModule.class, getClass().getClassLoader());
      screenShowCache = (Binding<ScreenShowCache>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.ScreenShowCache", PosModule.class, getClass().getClassLoader());
      // The Gson binding is unscoped, so this DAO gets a fresh Gson built with the module's date
      // format.
      gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", PosModule.class, getClass().getClassLoader());
    }

    /**
     * All five must resolve for the graph to link this binding. ScreenShowSlideDao is not
     * contributed by this module, so it has to come from elsewhere in the graph.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
      getBindings.add(credentialsDao);
      getBindings.add(screenShowSlideDao);
      getBindings.add(screenShowCache);
      getBindings.add(gson);
    }

    @Override public DeviceConfigurationDao get() {
      // Fetches each dependency. ScreenShowCache's own factory also requests ScreenShowSlideDao,
      // so both objects are handed values from that one binding.
      return module.provideDeviceConfigurationDao(context.get(), credentialsDao.get(), screenShowSlideDao.get(), screenShowCache.get(), gson.get());
    }
  }

  /**
   * A {@code @Provides}-annotated {@link PosModule#provideWorkstation(ConfigManager)} factory.
   */
  public static final class ProvideWorkstationProvidesAdapter extends ProvidesBinding<CardPaymentWorkstationProvider>
      implements Provider<CardPaymentWorkstationProvider> {
    private final PosModule module;
    /**
     * Only the config manager is needed. The returned provider reads configuration each time
     * getWorkstation is called, not when this binding is built.
     */
    private Binding<ConfigManager> configManager;

    public ProvideWorkstationProvidesAdapter(PosModule module) {
      super("com.lorbedex.oos.pos.cardpayment.opi.service.CardPaymentWorkstationProvider", true, "com.lorbedex.oos.pos.app.base.PosModule", "provideWorkstation");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", PosModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(configManager);
    }

    @Override public CardPaymentWorkstationProvider get() {
      // Singleton: one provider object is built and shared by every consumer.
      return module.provideWorkstation(configManager.get());
    }
  }

  /**
   * A {@code @Provides}-annotated {@link PosModule#providePortalConfiguration(BootstrapConfiguration)} factory.
   */
  public static final class ProvidePortalConfigurationProvidesAdapter extends ProvidesBinding<HostConfiguration>
      implements Provider<HostConfiguration> {
    private final PosModule module;
    /**
     * Source of the portal host settings; the module method returns that object's host
     * configuration.
     */
    private Binding<BootstrapConfiguration> bootstrapConfiguration;

    public ProvidePortalConfigurationProvidesAdapter(PosModule module) {
      super("@com.lorbedex.oos.pos.business.config.Portal()/com.lorbedex.oos.pos.entity.config.HostConfiguration", true, "com.lorbedex.oos.pos.app.base.PosModule", "providePortalConfiguration");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      // Requested under its plain class name. This module does not contribute that key, so the
      // linker resolves it from elsewhere in the graph.
      bootstrapConfiguration = (Binding<BootstrapConfiguration>) linker.requestBinding("com.lorbedex.oos.pos.app.base.BootstrapConfiguration", PosModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(bootstrapConfiguration);
    }

    @Override public HostConfiguration get() {
      // The binding is a singleton, so the host configuration read on the first request is kept
      // for the life of the graph.
      return module.providePortalConfiguration(bootstrapConfiguration.get());
    }
  }

  /**
   * A {@code @Provides}-annotated {@link PosModule#provideScreenShowCache(Context, ScreenShowSlideDao)} factory.
   */
  public static final class ProvideScreenShowCacheProvidesAdapter extends ProvidesBinding<ScreenShowCache>
      implements Provider<ScreenShowCache> {
    private final PosModule module;
    private Binding<Context> context;
    /**
     * Dependencies for ScreenShowCacheStore, which the module method builds from the application
     * context and the slide DAO.
     */
    private Binding<ScreenShowSlideDao> screenShowSlideDao;

    public ProvideScreenShowCacheProvidesAdapter(PosModule module) {
      super("com.lorbedex.oos.pos.persist.common.ScreenShowCache", true, "com.lorbedex.oos.pos.app.base.PosModule", "provideScreenShowCache");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("android.content.Context", PosModule.class, getClass().getClassLoader());
      screenShowSlideDao = (Binding<ScreenShowSlideDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.ScreenShowSlideDao", PosModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
      getBindings.add(screenShowSlideDao);
    }

    @Override public ScreenShowCache get() {
      // Singleton, so the DeviceConfigurationDao factory and every other consumer share this one
      // cache.
      return module.provideScreenShowCache(context.get(), screenShowSlideDao.get());
    }
  }

  /**
   * A {@code @Provides}-annotated {@link PosModule#provideBluetoothPrinterCommunicationStrategy(BluetoothPrinterClient)} factory.
   */
  public static final class ProvideBluetoothPrinterCommunicationStrategyProvidesAdapter extends ProvidesBinding<BluetoothPrinterCommunicationStrategy>
      implements Provider<BluetoothPrinterCommunicationStrategy> {
    private final PosModule module;
    /**
     * The client that the strategy wraps. Requesting it makes the client binding a dependency that
     * must link first.
     */
    private Binding<BluetoothPrinterClient> bluetoothPrinterClient;

    public ProvideBluetoothPrinterCommunicationStrategyProvidesAdapter(PosModule module) {
      super("com.lorbedex.oos.pos.business.peripheral.communication.BluetoothPrinterCommunicationStrategy", true, "com.lorbedex.oos.pos.app.base.PosModule", "provideBluetoothPrinterCommunicationStrategy");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      bluetoothPrinterClient = (Binding<BluetoothPrinterClient>) linker.requestBinding("com.lorbedex.oos.comm.common.BluetoothPrinterClient", PosModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(bluetoothPrinterClient);
    }

    @Override public BluetoothPrinterCommunicationStrategy get() {
      // Strategy and client are both singletons, so the one strategy holds the same client that
      // other consumers also get.
      return module.provideBluetoothPrinterCommunicationStrategy(bluetoothPrinterClient.get());
    }
  }

  /**
   * A {@code @Provides}-annotated {@link PosModule#provideBluetoothPrinterClient()} factory.
   */
  public static final class ProvideBluetoothPrinterClientProvidesAdapter extends ProvidesBinding<BluetoothPrinterClient>
      implements Provider<BluetoothPrinterClient> {
    private final PosModule module;

    public ProvideBluetoothPrinterClientProvidesAdapter(PosModule module) {
      // Singleton with no parameters: the first get creates the Bluetooth client, and the graph
      // keeps it.
      super("com.lorbedex.oos.comm.common.BluetoothPrinterClient", true, "com.lorbedex.oos.pos.app.base.PosModule", "provideBluetoothPrinterClient");
      this.module = module;
      setLibrary(false);
    }

    @Override public BluetoothPrinterClient get() {
      return module.provideBluetoothPrinterClient();
    }
  }

  /**
   * A {@code @Provides}-annotated {@link PosModule#provideSystemServicePrinterCommunicationStrategy(SystemServicePrinterClient)} factory.
   */
  public static final class ProvideSystemServicePrinterCommunicationStrategyProvidesAdapter extends ProvidesBinding<SystemServicePrinterCommunicationStrategy>
      implements Provider<SystemServicePrinterCommunicationStrategy> {
    private final PosModule module;
    /**
     * Same pattern as the Bluetooth pair: the strategy wraps the singleton system service printer
     * client.
     */
    private Binding<SystemServicePrinterClient> systemServicePrinterClient;

    public ProvideSystemServicePrinterCommunicationStrategyProvidesAdapter(PosModule module) {
      super("com.lorbedex.oos.pos.business.peripheral.communication.SystemServicePrinterCommunicationStrategy", true, "com.lorbedex.oos.pos.app.base.PosModule", "provideSystemServicePrinterCommunicationStrategy");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      systemServicePrinterClient = (Binding<SystemServicePrinterClient>) linker.requestBinding("com.lorbedex.oos.comm.common.SystemServicePrinterClient", PosModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(systemServicePrinterClient);
    }

    @Override public SystemServicePrinterCommunicationStrategy get() {
      return module.provideSystemServicePrinterCommunicationStrategy(systemServicePrinterClient.get());
    }
  }

  /**
   * A {@code @Provides}-annotated {@link PosModule#providSystemServicePrinterClient()} factory.
   */
  public static final class ProvidSystemServicePrinterClientProvidesAdapter extends ProvidesBinding<SystemServicePrinterClient>
      implements Provider<SystemServicePrinterClient> {
    private final PosModule module;

    public ProvidSystemServicePrinterClientProvidesAdapter(PosModule module) {
      // Singleton with no parameters; the client created on the first get is the one the system
      // service strategy binding receives.
      super("com.lorbedex.oos.comm.common.SystemServicePrinterClient", true, "com.lorbedex.oos.pos.app.base.PosModule", "providSystemServicePrinterClient");
      this.module = module;
      setLibrary(false);
    }

    @Override public SystemServicePrinterClient get() {
      return module.providSystemServicePrinterClient();
    }
  }

  /**
   * A {@code @Provides}-annotated {@link PosModule#provideUsbPrinterCommunicationStrategy(UsbPrinterClient)} factory.
   */
  public static final class ProvideUsbPrinterCommunicationStrategyProvidesAdapter extends ProvidesBinding<UsbPrinterCommunicationStrategy>
      implements Provider<UsbPrinterCommunicationStrategy> {
    private final PosModule module;
    /**
     * Depends on the USB printer client, which in turn depends on UsbService, giving the chain
     * UsbService to client to strategy.
     */
    private Binding<UsbPrinterClient> usbPrinterClient;

    public ProvideUsbPrinterCommunicationStrategyProvidesAdapter(PosModule module) {
      super("com.lorbedex.oos.pos.business.peripheral.communication.UsbPrinterCommunicationStrategy", true, "com.lorbedex.oos.pos.app.base.PosModule", "provideUsbPrinterCommunicationStrategy");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      usbPrinterClient = (Binding<UsbPrinterClient>) linker.requestBinding("com.lorbedex.oos.comm.common.UsbPrinterClient", PosModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(usbPrinterClient);
    }

    @Override public UsbPrinterCommunicationStrategy get() {
      return module.provideUsbPrinterCommunicationStrategy(usbPrinterClient.get());
    }
  }

  /**
   * A {@code @Provides}-annotated {@link PosModule#provideUsbPrinterClient(UsbService)} factory.
   */
  public static final class ProvideUsbPrinterClientProvidesAdapter extends ProvidesBinding<UsbPrinterClient>
      implements Provider<UsbPrinterClient> {
    private final PosModule module;
    /**
     * The UsbService binding. The client is built around it, so USB printing goes through the one
     * shared UsbService.
     */
    private Binding<UsbService> usbService;

    public ProvideUsbPrinterClientProvidesAdapter(PosModule module) {
      super("com.lorbedex.oos.comm.common.UsbPrinterClient", true, "com.lorbedex.oos.pos.app.base.PosModule", "provideUsbPrinterClient");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      usbService = (Binding<UsbService>) linker.requestBinding("com.lorbedex.oos.pos.comm.UsbService", PosModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(usbService);
    }

    @Override public UsbPrinterClient get() {
      // Singleton: UsbService is fetched once, on the first request for the client.
      return module.provideUsbPrinterClient(usbService.get());
    }
  }

  /**
   * A {@code @Provides}-annotated {@link PosModule#provideSPaymentService()} factory.
   */
  public static final class ProvideSPaymentServiceProvidesAdapter extends ProvidesBinding<SPaymentService>
      implements Provider<SPaymentService> {
    private final PosModule module;

    public ProvideSPaymentServiceProvidesAdapter(PosModule module) {
      // Singleton with no dependencies; the first get creates the SPaymentService and later
      // requests reuse it.
      super("com.lorbedex.oos.pos.app.service.SPaymentService", true, "com.lorbedex.oos.pos.app.base.PosModule", "provideSPaymentService");
      this.module = module;
      setLibrary(false);
    }

    @Override public SPaymentService get() {
      return module.provideSPaymentService();
    }
  }

  /**
   * A {@code @Provides}-annotated {@link PosModule#provideUsbService(Context, ConfigManager)} factory.
   */
  public static final class ProvideUsbServiceProvidesAdapter extends ProvidesBinding<UsbService>
      implements Provider<UsbService> {
    private final PosModule module;
    /**
     * Context and config manager bindings, passed to provideUsbService in that order.
     */
    private Binding<Context> context;
    private Binding<ConfigManager> configManager;

    public ProvideUsbServiceProvidesAdapter(PosModule module) {
      // Singleton. UsbService also appears in the members-injection keys, but instances requested
      // through this key come from provideUsbService once and are then reused.
      super("com.lorbedex.oos.pos.comm.UsbService", true, "com.lorbedex.oos.pos.app.base.PosModule", "provideUsbService");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("android.content.Context", PosModule.class, getClass().getClassLoader());
      configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", PosModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
      getBindings.add(configManager);
    }

    @Override public UsbService get() {
      return module.provideUsbService(context.get(), configManager.get());
    }
  }

  /**
   * A {@code @Provides}-annotated {@link PosModule#provideTSEConnector(TransactionHeaderDao, TseSignatureDao, ConfigManager)} factory.
   */
  public static final class ProvideTSEConnectorProvidesAdapter extends ProvidesBinding<TseConnectorProvider>
      implements Provider<TseConnectorProvider> {
    private final PosModule module;
    /**
     * DAO and config bindings captured by the provider the module returns. Any connector that
     * provider later creates is built with the two DAOs.
     */
    private Binding<TransactionHeaderDao> transactionHeaderDao;
    private Binding<TseSignatureDao> tseSignatureDao;
    private Binding<ConfigManager> configManager;

    public ProvideTSEConnectorProvidesAdapter(PosModule module) {
      super("com.lorbedex.oos.pos.business.fiscal.TseConnectorProvider", true, "com.lorbedex.oos.pos.app.base.PosModule", "provideTSEConnector");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      transactionHeaderDao = (Binding<TransactionHeaderDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.TransactionHeaderDao", PosModule.class, getClass().getClassLoader());
      tseSignatureDao = (Binding<TseSignatureDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.TseSignatureDao", PosModule.class, getClass().getClassLoader());
      configManager = (Binding<ConfigManager>) linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", PosModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(transactionHeaderDao);
      getBindings.add(tseSignatureDao);
      getBindings.add(configManager);
    }

    @Override public TseConnectorProvider get() {
      // Builds a single provider object. Whether a TSE connector exists is decided only when its
      // getConnector is called.
      return module.provideTSEConnector(transactionHeaderDao.get(), tseSignatureDao.get(), configManager.get());
    }
  }

  /**
   * A {@code @Provides}-annotated {@link PosModule#provideGson()} factory.
   */
  public static final class ProvideGsonProvidesAdapter extends ProvidesBinding<Gson>
      implements Provider<Gson> {
    private final PosModule module;

    public ProvideGsonProvidesAdapter(PosModule module) {
      // Unscoped: each request calls provideGson and gets a new Gson instance with the same
      // settings.
      super("com.google.gson.Gson", false, "com.lorbedex.oos.pos.app.base.PosModule", "provideGson");
      this.module = module;
      setLibrary(false);
    }

    @Override public Gson get() {
      return module.provideGson();
    }
  }
}
