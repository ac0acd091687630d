/*
 * Wires the ORMLite-backed DAOs and transactional executors of PersistModule into a Dagger 1
 * object graph. getBindings registers one ProvidesBinding per interface type under its string key.
 * Each binding then goes through the same steps: in attach it asks the Linker for its inputs, a
 * ConnectionSource qualified with OpsDatabase or TxDatabase plus, for two transaction DAOs, other
 * DAO bindings from this same module. In get it passes the resolved values to the matching create
 * method of the shared PersistModule instance. getDependencies reports those inputs so the graph
 * can be validated. attach must run before get, or the binding fields are still null.
 */
package com.lorbedex.oos.pos.persist.ormlite;

import com.lorbedex.oos.pos.persist.common.AssortmentDao;
import com.lorbedex.oos.pos.persist.common.AssortmentProductDao;
import com.lorbedex.oos.pos.persist.common.CourseCalledDao;
import com.lorbedex.oos.pos.persist.common.DiscountDao;
import com.lorbedex.oos.pos.persist.common.EBillDao;
import com.lorbedex.oos.pos.persist.common.PLUDao;
import com.lorbedex.oos.pos.persist.common.PayterminalReceiptsDao;
import com.lorbedex.oos.pos.persist.common.PosControlDataDao;
import com.lorbedex.oos.pos.persist.common.PrintQueueJobDao;
import com.lorbedex.oos.pos.persist.common.ProductDao;
import com.lorbedex.oos.pos.persist.common.ProductPartDao;
import com.lorbedex.oos.pos.persist.common.ScreenButtonDao;
import com.lorbedex.oos.pos.persist.common.ScreenMenuDao;
import com.lorbedex.oos.pos.persist.common.ScreenShowSlideDao;
import com.lorbedex.oos.pos.persist.common.TaxDao;
import com.lorbedex.oos.pos.persist.common.TransactionFooterDao;
import com.lorbedex.oos.pos.persist.common.TransactionHeaderDao;
import com.lorbedex.oos.pos.persist.common.TransactionKitchenPrintedDao;
import com.lorbedex.oos.pos.persist.common.TransactionLineDao;
import com.lorbedex.oos.pos.persist.common.TransactionSentDao;
import com.lorbedex.oos.pos.persist.common.TransactionalExecutor;
import com.lorbedex.oos.pos.persist.common.TseSignatureDao;
import com.j256.ormlite.support.ConnectionSource;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * Registers the bindings provided by {@link PersistModule}.
 */
public final class PersistModule$$ModuleAdapter extends ModuleAdapter<PersistModule> {
  /**
   * No entry-point types are listed, so this module only contributes bindings and cannot be the
   * root that a graph's inject calls are checked against.
   */
  private static final String[] INJECTS = { };
  /**
   * Empty, so the module asks the graph for no static field injection.
   */
  private static final Class<?>[] STATIC_INJECTIONS = { };
  /**
   * Nothing is included, so both qualified ConnectionSource bindings requested in the attach
   * methods below must be supplied by some other module in the same graph.
   */
  private static final Class<?>[] INCLUDES = { };

  /**
   * Passes the module class and the three empty arrays. overrides=false means these keys may not
   * replace bindings from other modules. complete=false is needed because the ConnectionSource
   * keys are requested but never contributed here. library=true stops bindings that nothing in the
   * graph consumes from being reported as unused.
   */
  public PersistModule$$ModuleAdapter() {
    super(PersistModule.class, INJECTS, STATIC_INJECTIONS, false /* overrides */, INCLUDES, false /* complete */, true /* library */);
  }

  /**
   * Contributes 22 bindings, all backed by the single module instance the graph passes in. A key
   * string must match the consumer's key character for character, or the consumer will not find
   * it.
   */
  @Override public void getBindings(BindingsGroup map, PersistModule module) {
    // A qualified key is written as the annotation with empty parentheses, a slash, then the type
    // name. That lets the OpsDatabase and TxDatabase executors share the type
    // TransactionalExecutor without clashing.
    map.contributeProvidesBinding("@com.lorbedex.oos.pos.persist.common.OpsDatabase()/com.lorbedex.oos.pos.persist.common.TransactionalExecutor", new ProvideOpsDbTransactionExecutorProvidesAdapter(module));
    map.contributeProvidesBinding("@com.lorbedex.oos.pos.persist.common.TxDatabase()/com.lorbedex.oos.pos.persist.common.TransactionalExecutor", new ProvideTxDbTransactionExecutorProvidesAdapter(module));
    // Only a key is registered here. The ConnectionSource each DAO uses is chosen later, in that
    // adapter's attach method.
    map.contributeProvidesBinding("com.lorbedex.oos.pos.persist.common.PosControlDataDao", new ProvidePosControlDataDaoProvidesAdapter(module));
    map.contributeProvidesBinding("com.lorbedex.oos.pos.persist.common.DiscountDao", new ProvideDiscountDaoProvidesAdapter(module));
    map.contributeProvidesBinding("com.lorbedex.oos.pos.persist.common.TaxDao", new ProvideTaxDaoProvidesAdapter(module));
    map.contributeProvidesBinding("com.lorbedex.oos.pos.persist.common.AssortmentDao", new ProvideAssortmentDaoProvidesAdapter(module));
    map.contributeProvidesBinding("com.lorbedex.oos.pos.persist.common.ProductDao", new ProvideProductDaoProvidesAdapter(module));
    map.contributeProvidesBinding("com.lorbedex.oos.pos.persist.common.ProductPartDao", new ProvideProductPartDaoProvidesAdapter(module));
    // The AssortmentProductDao key is served by an adapter named
    // ProvideProductPartAssortmentProductDaoProvidesAdapter. Key and adapter class are paired only
    // on this line.
    map.contributeProvidesBinding("com.lorbedex.oos.pos.persist.common.AssortmentProductDao", new ProvideProductPartAssortmentProductDaoProvidesAdapter(module));
    map.contributeProvidesBinding("com.lorbedex.oos.pos.persist.common.PLUDao", new ProvidePLUDaoProvidesAdapter(module));
    map.contributeProvidesBinding("com.lorbedex.oos.pos.persist.common.ScreenButtonDao", new ProvideScreenButtonDaoProvidesAdapter(module));
    map.contributeProvidesBinding("com.lorbedex.oos.pos.persist.common.ScreenMenuDao", new ProvideScreenMenuDaoProvidesAdapter(module));
    // The header DAO also needs the footer and line DAO bindings contributed just below. Because
    // these are looked up by key in attach, after all bindings are registered, the order of these
    // lines does not matter.
    map.contributeProvidesBinding("com.lorbedex.oos.pos.persist.common.TransactionHeaderDao", new ProvideTransactionHeaderDaoProvidesAdapter(module));
    map.contributeProvidesBinding("com.lorbedex.oos.pos.persist.common.TransactionLineDao", new ProvideTransactionLineDaoProvidesAdapter(module));
    map.contributeProvidesBinding("com.lorbedex.oos.pos.persist.common.TransactionFooterDao", new ProvideTransactionFooterDaoProvidesAdapter(module));
    // The sent DAO likewise depends on the footer DAO binding registered on the line above.
    map.contributeProvidesBinding("com.lorbedex.oos.pos.persist.common.TransactionSentDao", new ProvideTransactionSentDaoProvidesAdapter(module));
    map.contributeProvidesBinding("com.lorbedex.oos.pos.persist.common.TseSignatureDao", new ProvideTseSignatureDaoProvidesAdapter(module));
    map.contributeProvidesBinding("com.lorbedex.oos.pos.persist.common.TransactionKitchenPrintedDao", new ProvideTransactionKitchenPrintedDaoProvidesAdapter(module));
    map.contributeProvidesBinding("com.lorbedex.oos.pos.persist.common.PrintQueueJobDao", new ProvidePrintQueueJobDaoProvidesAdapter(module));
    map.contributeProvidesBinding("com.lorbedex.oos.pos.persist.common.PayterminalReceiptsDao", new ProvidePayterminalReceiptsDaoProvidesAdapter(module));
    map.contributeProvidesBinding("com.lorbedex.oos.pos.persist.common.CourseCalledDao", new ProvideCourseCalledDaoProvidesAdapter(module));
    map.contributeProvidesBinding("com.lorbedex.oos.pos.persist.common.EBillDao", new ProvideEBillDaoProvidesAdapter(module));
    // This is the last binding, and it reads from the OpsDatabase source, not the TxDatabase
    // source used by the transaction-related entries above it.
    map.contributeProvidesBinding("com.lorbedex.oos.pos.persist.common.ScreenShowSlideDao", new ProvideScreenShowSlideDaoProvidesAdapter(module));
  }

  /**
   * The graph uses this when it is built without a supplied PersistModule. PersistModule has no
   * fields, so a fresh instance behaves like any other.
   */
  @Override public PersistModule newModule() {
    return new PersistModule();
  }

  /**
   * A {@code Binding<TransactionalExecutor>} implementation whose
   * required parameters are injected. The factory instance calls the
   * corresponding method on the module.
   */
  public static final class ProvideOpsDbTransactionExecutorProvidesAdapter extends ProvidesBinding<TransactionalExecutor>
      implements Provider<TransactionalExecutor> {
    /**
     * The module whose create method get() calls. It is fixed at construction and shared by every
     * adapter built in getBindings.
     */
    private final PersistModule module;
    /**
     * This stays null until attach runs. The linker fills in its value, which is why get() must
     * not be called before linking.
     */
    private Binding<ConnectionSource> connectionBinding;

    public ProvideOpsDbTransactionExecutorProvidesAdapter(PersistModule module) {
      // The arguments are the key, true to mark the binding as a singleton so the graph keeps one
      // executor rather than one per request, and the module and method names used as labels when
      // reporting errors. The actual call made is in get().
      super("@com.lorbedex.oos.pos.persist.common.OpsDatabase()/com.lorbedex.oos.pos.persist.common.TransactionalExecutor", true, "com.lorbedex.oos.pos.persist.ormlite.PersistModule", "provideOpsDbTransactionExecutor");
      this.module = module;
      // Library status lets this binding go unused by the graph without being reported.
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // The cast is unchecked: requestBinding returns a raw Binding, and the key string alone
      // guarantees that it yields a ConnectionSource. The class loader of this adapter is passed
      // so the linker can load the ConnectionSource binding from the same loader.
      connectionBinding = (Binding<ConnectionSource>) linker.requestBinding("@com.lorbedex.oos.pos.persist.common.OpsDatabase()/com.j256.ormlite.support.ConnectionSource", PersistModule.class, getClass().getClassLoader());
    }

    @Override public TransactionalExecutor get() {
      // The connection is resolved through its binding each time. Because this binding is a
      // singleton, the graph normally calls this once and reuses the executor.
      return module.createOpsDbTransactionalExecutor(connectionBinding.get());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
      // Only getBindings is filled. Nothing is member-injected into the result, so injectBindings
      // stays untouched.
      getBindings.add(connectionBinding);
    }
  }

  /**
   * A {@code Binding<TransactionalExecutor>} implementation whose
   * required parameters are injected. The factory instance calls the
   * corresponding method on the module.
   */
  public static final class ProvideTxDbTransactionExecutorProvidesAdapter extends ProvidesBinding<TransactionalExecutor>
      implements Provider<TransactionalExecutor> {
    /**
     * This field and the one below follow the same rules as in the OpsDatabase executor adapter:
     * fixed module, and a connection binding set only by attach.
     */
    private final PersistModule module;
    private Binding<ConnectionSource> connectionBinding;

    public ProvideTxDbTransactionExecutorProvidesAdapter(PersistModule module) {
      // The key carries the TxDatabase qualifier. Its type and singleton flag are the same as the
      // OpsDatabase executor's, so the two are told apart only by qualifier.
      super("@com.lorbedex.oos.pos.persist.common.TxDatabase()/com.lorbedex.oos.pos.persist.common.TransactionalExecutor", true, "com.lorbedex.oos.pos.persist.ormlite.PersistModule", "provideTxDbTransactionExecutor");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // The only difference from the OpsDatabase executor is this qualifier, which selects which
      // database the resulting executor runs transactions against.
      connectionBinding = (Binding<ConnectionSource>) linker.requestBinding("@com.lorbedex.oos.pos.persist.common.TxDatabase()/com.j256.ormlite.support.ConnectionSource", PersistModule.class, getClass().getClassLoader());
    }

    @Override public TransactionalExecutor get() {
      // createTxDbTransactionalExecutor has the same body as the Ops variant, so the
      // ConnectionSource resolved here is the only thing that decides the database.
      return module.createTxDbTransactionalExecutor(connectionBinding.get());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
      // Reports the TxDatabase connection as the sole dependency.
      getBindings.add(connectionBinding);
    }
  }

  /**
   * A {@code Binding<PosControlDataDao>} implementation whose
   * required parameters are injected. The factory instance calls the
   * corresponding method on the module.
   */
  public static final class ProvidePosControlDataDaoProvidesAdapter extends ProvidesBinding<PosControlDataDao>
      implements Provider<PosControlDataDao> {
    /**
     * Same module and connection-binding pattern as the executor adapters. Nothing else is
     * captured.
     */
    private final PersistModule module;
    private Binding<ConnectionSource> connectionBinding;

    public ProvidePosControlDataDaoProvidesAdapter(PersistModule module) {
      // An unqualified key: consumers inject PosControlDataDao without any database annotation.
      super("com.lorbedex.oos.pos.persist.common.PosControlDataDao", true, "com.lorbedex.oos.pos.persist.ormlite.PersistModule", "providePosControlDataDao");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Resolves the OpsDatabase source, so control data is stored alongside products, taxes and
      // screens, not with transactions.
      connectionBinding = (Binding<ConnectionSource>) linker.requestBinding("@com.lorbedex.oos.pos.persist.common.OpsDatabase()/com.j256.ormlite.support.ConnectionSource", PersistModule.class, getClass().getClassLoader());
    }

    @Override public PosControlDataDao get() {
      // Builds the DAO from the resolved source. Since the binding is a singleton, every consumer
      // in the graph shares this DAO.
      return module.createPosControlDataDao(connectionBinding.get());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
      // A single dependency, so linking fails if no OpsDatabase ConnectionSource is bound anywhere
      // in the graph.
      getBindings.add(connectionBinding);
    }
  }

  /**
   * A {@code Binding<DiscountDao>} implementation whose
   * required parameters are injected. The factory instance calls the
   * corresponding method on the module.
   */
  public static final class ProvideDiscountDaoProvidesAdapter extends ProvidesBinding<DiscountDao>
      implements Provider<DiscountDao> {
    private final PersistModule module;
    private Binding<ConnectionSource> connectionBinding;

    public ProvideDiscountDaoProvidesAdapter(PersistModule module) {
      // The true flag again makes the graph keep one DiscountDao per graph.
      super("com.lorbedex.oos.pos.persist.common.DiscountDao", true, "com.lorbedex.oos.pos.persist.ormlite.PersistModule", "provideDiscountDao");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Discounts come from the OpsDatabase source.
      connectionBinding = (Binding<ConnectionSource>) linker.requestBinding("@com.lorbedex.oos.pos.persist.common.OpsDatabase()/com.j256.ormlite.support.ConnectionSource", PersistModule.class, getClass().getClassLoader());
    }

    @Override public DiscountDao get() {
      // Delegates to createDiscountDao, which wraps a DAO created for the Discount entity.
      return module.createDiscountDao(connectionBinding.get());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
      // Only the connection is listed, matching the single value passed in get().
      getBindings.add(connectionBinding);
    }
  }

  /**
   * A {@code Binding<TaxDao>} implementation whose
   * required parameters are injected. The factory instance calls the
   * corresponding method on the module.
   */
  public static final class ProvideTaxDaoProvidesAdapter extends ProvidesBinding<TaxDao>
      implements Provider<TaxDao> {
    private final PersistModule module;
    private Binding<ConnectionSource> connectionBinding;

    public ProvideTaxDaoProvidesAdapter(PersistModule module) {
      // Unqualified key for the tax DAO. It is a singleton like the rest.
      super("com.lorbedex.oos.pos.persist.common.TaxDao", true, "com.lorbedex.oos.pos.persist.ormlite.PersistModule", "provideTaxDao");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Taxes are read from the OpsDatabase source.
      connectionBinding = (Binding<ConnectionSource>) linker.requestBinding("@com.lorbedex.oos.pos.persist.common.OpsDatabase()/com.j256.ormlite.support.ConnectionSource", PersistModule.class, getClass().getClassLoader());
    }

    @Override public TaxDao get() {
      // Passes the resolved source straight to createTaxDao.
      return module.createTaxDao(connectionBinding.get());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
      // Declares only the OpsDatabase connection.
      getBindings.add(connectionBinding);
    }
  }

  /**
   * A {@code Binding<AssortmentDao>} implementation whose
   * required parameters are injected. The factory instance calls the
   * corresponding method on the module.
   */
  public static final class ProvideAssortmentDaoProvidesAdapter extends ProvidesBinding<AssortmentDao>
      implements Provider<AssortmentDao> {
    private final PersistModule module;
    private Binding<ConnectionSource> connectionBinding;

    public ProvideAssortmentDaoProvidesAdapter(PersistModule module) {
      // Registered as a singleton under the plain AssortmentDao key.
      super("com.lorbedex.oos.pos.persist.common.AssortmentDao", true, "com.lorbedex.oos.pos.persist.ormlite.PersistModule", "provideAssortmentDao");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Assortments use the OpsDatabase source, the same one the assortment-product adapter
      // requests below.
      connectionBinding = (Binding<ConnectionSource>) linker.requestBinding("@com.lorbedex.oos.pos.persist.common.OpsDatabase()/com.j256.ormlite.support.ConnectionSource", PersistModule.class, getClass().getClassLoader());
    }

    @Override public AssortmentDao get() {
      // Delegates to createAssortmentDao with the linked connection.
      return module.createAssortmentDao(connectionBinding.get());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
      // One dependency, the OpsDatabase connection.
      getBindings.add(connectionBinding);
    }
  }

  /**
   * A {@code Binding<ProductDao>} implementation whose
   * required parameters are injected. The factory instance calls the
   * corresponding method on the module.
   */
  public static final class ProvideProductDaoProvidesAdapter extends ProvidesBinding<ProductDao>
      implements Provider<ProductDao> {
    private final PersistModule module;
    private Binding<ConnectionSource> connectionBinding;

    public ProvideProductDaoProvidesAdapter(PersistModule module) {
      // Singleton ProductDao binding under an unqualified key.
      super("com.lorbedex.oos.pos.persist.common.ProductDao", true, "com.lorbedex.oos.pos.persist.ormlite.PersistModule", "provideProductDao");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Products use the OpsDatabase source.
      connectionBinding = (Binding<ConnectionSource>) linker.requestBinding("@com.lorbedex.oos.pos.persist.common.OpsDatabase()/com.j256.ormlite.support.ConnectionSource", PersistModule.class, getClass().getClassLoader());
    }

    @Override public ProductDao get() {
      // createProductDao receives the resolved source and returns the wrapped DAO.
      return module.createProductDao(connectionBinding.get());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
      // Reports the single connection input.
      getBindings.add(connectionBinding);
    }
  }

  /**
   * A {@code Binding<ProductPartDao>} implementation whose
   * required parameters are injected. The factory instance calls the
   * corresponding method on the module.
   */
  public static final class ProvideProductPartDaoProvidesAdapter extends ProvidesBinding<ProductPartDao>
      implements Provider<ProductPartDao> {
    private final PersistModule module;
    private Binding<ConnectionSource> connectionBinding;

    public ProvideProductPartDaoProvidesAdapter(PersistModule module) {
      // Singleton binding for the product-part DAO.
      super("com.lorbedex.oos.pos.persist.common.ProductPartDao", true, "com.lorbedex.oos.pos.persist.ormlite.PersistModule", "provideProductPartDao");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Product parts share the OpsDatabase source with products.
      connectionBinding = (Binding<ConnectionSource>) linker.requestBinding("@com.lorbedex.oos.pos.persist.common.OpsDatabase()/com.j256.ormlite.support.ConnectionSource", PersistModule.class, getClass().getClassLoader());
    }

    @Override public ProductPartDao get() {
      // Delegates to createProductPartDao.
      return module.createProductPartDao(connectionBinding.get());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
      // Only the connection is a dependency.
      getBindings.add(connectionBinding);
    }
  }

  /**
   * A {@code Binding<AssortmentProductDao>} implementation whose
   * required parameters are injected. The factory instance calls the
   * corresponding method on the module.
   */
  public static final class ProvideProductPartAssortmentProductDaoProvidesAdapter extends ProvidesBinding<AssortmentProductDao>
      implements Provider<AssortmentProductDao> {
    private final PersistModule module;
    private Binding<ConnectionSource> connectionBinding;

    public ProvideProductPartAssortmentProductDaoProvidesAdapter(PersistModule module) {
      // The registered key is AssortmentProductDao, while the label passed here names
      // provideProductPartAssortmentProductDao. Only the key matters when consumers look the
      // binding up.
      super("com.lorbedex.oos.pos.persist.common.AssortmentProductDao", true, "com.lorbedex.oos.pos.persist.ormlite.PersistModule", "provideProductPartAssortmentProductDao");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Uses the OpsDatabase source, like AssortmentDao and ProductDao.
      connectionBinding = (Binding<ConnectionSource>) linker.requestBinding("@com.lorbedex.oos.pos.persist.common.OpsDatabase()/com.j256.ormlite.support.ConnectionSource", PersistModule.class, getClass().getClassLoader());
    }

    @Override public AssortmentProductDao get() {
      // Calls createAssortmentProductDao, not a product-part method, despite the adapter's name.
      return module.createAssortmentProductDao(connectionBinding.get());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
      // One dependency on the OpsDatabase connection.
      getBindings.add(connectionBinding);
    }
  }

  /**
   * A {@code Binding<PLUDao>} implementation whose
   * required parameters are injected. The factory instance calls the
   * corresponding method on the module.
   */
  public static final class ProvidePLUDaoProvidesAdapter extends ProvidesBinding<PLUDao>
      implements Provider<PLUDao> {
    private final PersistModule module;
    private Binding<ConnectionSource> connectionBinding;

    public ProvidePLUDaoProvidesAdapter(PersistModule module) {
      // Singleton binding under the PLUDao key.
      super("com.lorbedex.oos.pos.persist.common.PLUDao", true, "com.lorbedex.oos.pos.persist.ormlite.PersistModule", "providePLUDao");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // PLU data is read through the OpsDatabase source.
      connectionBinding = (Binding<ConnectionSource>) linker.requestBinding("@com.lorbedex.oos.pos.persist.common.OpsDatabase()/com.j256.ormlite.support.ConnectionSource", PersistModule.class, getClass().getClassLoader());
    }

    @Override public PLUDao get() {
      // The module method is spelled createPluDao, while the interface is spelled PLUDao.
      return module.createPluDao(connectionBinding.get());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
      // Declares the connection as the only input.
      getBindings.add(connectionBinding);
    }
  }

  /**
   * A {@code Binding<ScreenButtonDao>} implementation whose
   * required parameters are injected. The factory instance calls the
   * corresponding method on the module.
   */
  public static final class ProvideScreenButtonDaoProvidesAdapter extends ProvidesBinding<ScreenButtonDao>
      implements Provider<ScreenButtonDao> {
    private final PersistModule module;
    private Binding<ConnectionSource> connectionBinding;

    public ProvideScreenButtonDaoProvidesAdapter(PersistModule module) {
      // Singleton binding for screen buttons.
      super("com.lorbedex.oos.pos.persist.common.ScreenButtonDao", true, "com.lorbedex.oos.pos.persist.ormlite.PersistModule", "provideScreenButtonDao");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Screen buttons use the OpsDatabase source.
      connectionBinding = (Binding<ConnectionSource>) linker.requestBinding("@com.lorbedex.oos.pos.persist.common.OpsDatabase()/com.j256.ormlite.support.ConnectionSource", PersistModule.class, getClass().getClassLoader());
    }

    @Override public ScreenButtonDao get() {
      // Delegates to createScreenButtonDao.
      return module.createScreenButtonDao(connectionBinding.get());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
      // Single OpsDatabase connection dependency.
      getBindings.add(connectionBinding);
    }
  }

  /**
   * A {@code Binding<ScreenMenuDao>} implementation whose
   * required parameters are injected. The factory instance calls the
   * corresponding method on the module.
   */
  public static final class ProvideScreenMenuDaoProvidesAdapter extends ProvidesBinding<ScreenMenuDao>
      implements Provider<ScreenMenuDao> {
    private final PersistModule module;
    private Binding<ConnectionSource> connectionBinding;

    public ProvideScreenMenuDaoProvidesAdapter(PersistModule module) {
      // Singleton binding for screen menus.
      super("com.lorbedex.oos.pos.persist.common.ScreenMenuDao", true, "com.lorbedex.oos.pos.persist.ormlite.PersistModule", "provideScreenMenuDao");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Screen menus come from the OpsDatabase source.
      connectionBinding = (Binding<ConnectionSource>) linker.requestBinding("@com.lorbedex.oos.pos.persist.common.OpsDatabase()/com.j256.ormlite.support.ConnectionSource", PersistModule.class, getClass().getClassLoader());
    }

    @Override public ScreenMenuDao get() {
      // Delegates to createScreenMenuDao.
      return module.createScreenMenuDao(connectionBinding.get());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
      // Lists just the connection.
      getBindings.add(connectionBinding);
    }
  }

  /**
   * A {@code Binding<TransactionHeaderDao>} implementation whose
   * required parameters are injected. The factory instance calls the
   * corresponding method on the module.
   */
  public static final class ProvideTransactionHeaderDaoProvidesAdapter extends ProvidesBinding<TransactionHeaderDao>
      implements Provider<TransactionHeaderDao> {
    private final PersistModule module;
    private Binding<ConnectionSource> connectionBinding;
    /**
     * This is set in attach to the footer DAO binding contributed by this same module. It is
     * passed through to the header DAO.
     */
    private Binding<TransactionFooterDao> footerDaoBinding;
    /**
     * This is set in attach to the line DAO binding from this module. The header DAO receives it
     * as its third argument.
     */
    private Binding<TransactionLineDao> lineDaoBinding;

    public ProvideTransactionHeaderDaoProvidesAdapter(PersistModule module) {
      // The header DAO is a singleton. Its footer and line collaborators are singletons too, so it
      // holds the same instances other consumers get.
      super("com.lorbedex.oos.pos.persist.common.TransactionHeaderDao", true, "com.lorbedex.oos.pos.persist.ormlite.PersistModule", "provideTransactionHeaderDao");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Transaction headers use the TxDatabase source. The footer and line DAOs resolved next use
      // the same source, so all three operate on one database.
      connectionBinding = (Binding<ConnectionSource>) linker.requestBinding("@com.lorbedex.oos.pos.persist.common.TxDatabase()/com.j256.ormlite.support.ConnectionSource", PersistModule.class, getClass().getClassLoader());
      // These two DAO requests are resolved among this module's own bindings. Neither of them
      // depends back on the header, so no dependency cycle arises.
      footerDaoBinding = (Binding<TransactionFooterDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.TransactionFooterDao", PersistModule.class, getClass().getClassLoader());
      lineDaoBinding = (Binding<TransactionLineDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.TransactionLineDao", PersistModule.class, getClass().getClassLoader());
    }

    @Override public TransactionHeaderDao get() {
      // The argument order must match createTransactionHeaderDao: connection, then footer DAO,
      // then line DAO.
      return module.createTransactionHeaderDao(connectionBinding.get(), footerDaoBinding.get(), lineDaoBinding.get());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
      // All three inputs are reported, so the graph validator sees that the header depends on the
      // footer and line bindings as well as the connection.
      getBindings.add(connectionBinding);
      getBindings.add(footerDaoBinding);
      getBindings.add(lineDaoBinding);
    }
  }

  /**
   * A {@code Binding<TransactionLineDao>} implementation whose
   * required parameters are injected. The factory instance calls the
   * corresponding method on the module.
   */
  public static final class ProvideTransactionLineDaoProvidesAdapter extends ProvidesBinding<TransactionLineDao>
      implements Provider<TransactionLineDao> {
    private final PersistModule module;
    private Binding<ConnectionSource> connectionBinding;

    public ProvideTransactionLineDaoProvidesAdapter(PersistModule module) {
      // Singleton binding for transaction lines.
      super("com.lorbedex.oos.pos.persist.common.TransactionLineDao", true, "com.lorbedex.oos.pos.persist.ormlite.PersistModule", "provideTransactionLineDao");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Lines are stored through the TxDatabase source.
      connectionBinding = (Binding<ConnectionSource>) linker.requestBinding("@com.lorbedex.oos.pos.persist.common.TxDatabase()/com.j256.ormlite.support.ConnectionSource", PersistModule.class, getClass().getClassLoader());
    }

    @Override public TransactionLineDao get() {
      // Delegates to createTransactionLineDao. The header adapter reuses the result.
      return module.createTransactionLineDao(connectionBinding.get());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
      // Only the connection is needed, which keeps the header-to-line dependency acyclic.
      getBindings.add(connectionBinding);
    }
  }

  /**
   * A {@code Binding<TransactionFooterDao>} implementation whose
   * required parameters are injected. The factory instance calls the
   * corresponding method on the module.
   */
  public static final class ProvideTransactionFooterDaoProvidesAdapter extends ProvidesBinding<TransactionFooterDao>
      implements Provider<TransactionFooterDao> {
    private final PersistModule module;
    private Binding<ConnectionSource> connectionBinding;

    public ProvideTransactionFooterDaoProvidesAdapter(PersistModule module) {
      // Singleton binding for transaction footers. The header and sent adapters both request it.
      super("com.lorbedex.oos.pos.persist.common.TransactionFooterDao", true, "com.lorbedex.oos.pos.persist.ormlite.PersistModule", "provideTransactionFooterDao");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Footers use the TxDatabase source.
      connectionBinding = (Binding<ConnectionSource>) linker.requestBinding("@com.lorbedex.oos.pos.persist.common.TxDatabase()/com.j256.ormlite.support.ConnectionSource", PersistModule.class, getClass().getClassLoader());
    }

    @Override public TransactionFooterDao get() {
      // Delegates to createTransactionFooterDao.
      return module.createTransactionFooterDao(connectionBinding.get());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
      // One dependency. Because the footer needs nothing else from this module, the two adapters
      // that use it can link without a cycle.
      getBindings.add(connectionBinding);
    }
  }

  /**
   * A {@code Binding<TransactionSentDao>} implementation whose
   * required parameters are injected. The factory instance calls the
   * corresponding method on the module.
   */
  public static final class ProvideTransactionSentDaoProvidesAdapter extends ProvidesBinding<TransactionSentDao>
      implements Provider<TransactionSentDao> {
    private final PersistModule module;
    private Binding<ConnectionSource> connectionBinding;
    /**
     * Holds the footer DAO binding resolved in attach. It is passed as the second argument of
     * createTransactionSentDao.
     */
    private Binding<TransactionFooterDao> footerDaoBinding;

    public ProvideTransactionSentDaoProvidesAdapter(PersistModule module) {
      // A singleton, so the sent DAO and its footer collaborator are each created once per graph.
      super("com.lorbedex.oos.pos.persist.common.TransactionSentDao", true, "com.lorbedex.oos.pos.persist.ormlite.PersistModule", "provideTransactionSentDao");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Sent records use the TxDatabase source, the same one the footer DAO uses.
      connectionBinding = (Binding<ConnectionSource>) linker.requestBinding("@com.lorbedex.oos.pos.persist.common.TxDatabase()/com.j256.ormlite.support.ConnectionSource", PersistModule.class, getClass().getClassLoader());
      footerDaoBinding = (Binding<TransactionFooterDao>) linker.requestBinding("com.lorbedex.oos.pos.persist.common.TransactionFooterDao", PersistModule.class, getClass().getClassLoader());
    }

    @Override public TransactionSentDao get() {
      // Resolves the connection and the footer DAO in the order the module method expects.
      return module.createTransactionSentDao(connectionBinding.get(), footerDaoBinding.get());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
      // Both inputs are reported, so a missing footer binding is caught at validation time.
      getBindings.add(connectionBinding);
      getBindings.add(footerDaoBinding);
    }
  }

  /**
   * A {@code Binding<TseSignatureDao>} implementation whose
   * required parameters are injected. The factory instance calls the
   * corresponding method on the module.
   */
  public static final class ProvideTseSignatureDaoProvidesAdapter extends ProvidesBinding<TseSignatureDao>
      implements Provider<TseSignatureDao> {
    private final PersistModule module;
    private Binding<ConnectionSource> connectionBinding;

    public ProvideTseSignatureDaoProvidesAdapter(PersistModule module) {
      // Singleton binding for TSE signatures.
      super("com.lorbedex.oos.pos.persist.common.TseSignatureDao", true, "com.lorbedex.oos.pos.persist.ormlite.PersistModule", "provideTseSignatureDao");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Signatures are stored through the TxDatabase source.
      connectionBinding = (Binding<ConnectionSource>) linker.requestBinding("@com.lorbedex.oos.pos.persist.common.TxDatabase()/com.j256.ormlite.support.ConnectionSource", PersistModule.class, getClass().getClassLoader());
    }

    @Override public TseSignatureDao get() {
      // Delegates to createTseSignatureDao.
      return module.createTseSignatureDao(connectionBinding.get());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
      // One TxDatabase connection dependency.
      getBindings.add(connectionBinding);
    }
  }

  /**
   * A {@code Binding<TransactionKitchenPrintedDao>} implementation whose
   * required parameters are injected. The factory instance calls the
   * corresponding method on the module.
   */
  public static final class ProvideTransactionKitchenPrintedDaoProvidesAdapter extends ProvidesBinding<TransactionKitchenPrintedDao>
      implements Provider<TransactionKitchenPrintedDao> {
    private final PersistModule module;
    private Binding<ConnectionSource> connectionBinding;

    public ProvideTransactionKitchenPrintedDaoProvidesAdapter(PersistModule module) {
      // Singleton binding for kitchen-printed records.
      super("com.lorbedex.oos.pos.persist.common.TransactionKitchenPrintedDao", true, "com.lorbedex.oos.pos.persist.ormlite.PersistModule", "provideTransactionKitchenPrintedDao");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // These records use the TxDatabase source.
      connectionBinding = (Binding<ConnectionSource>) linker.requestBinding("@com.lorbedex.oos.pos.persist.common.TxDatabase()/com.j256.ormlite.support.ConnectionSource", PersistModule.class, getClass().getClassLoader());
    }

    @Override public TransactionKitchenPrintedDao get() {
      // Delegates to createTransactionKitchenPrintedDao.
      return module.createTransactionKitchenPrintedDao(connectionBinding.get());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
      // Lists only the connection.
      getBindings.add(connectionBinding);
    }
  }

  /**
   * A {@code Binding<PrintQueueJobDao>} implementation whose
   * required parameters are injected. The factory instance calls the
   * corresponding method on the module.
   */
  public static final class ProvidePrintQueueJobDaoProvidesAdapter extends ProvidesBinding<PrintQueueJobDao>
      implements Provider<PrintQueueJobDao> {
    private final PersistModule module;
    private Binding<ConnectionSource> connectionBinding;

    public ProvidePrintQueueJobDaoProvidesAdapter(PersistModule module) {
      // Singleton binding for print-queue jobs.
      super("com.lorbedex.oos.pos.persist.common.PrintQueueJobDao", true, "com.lorbedex.oos.pos.persist.ormlite.PersistModule", "providePrintQueueJobDao");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Print-queue jobs use the TxDatabase source, not OpsDatabase.
      connectionBinding = (Binding<ConnectionSource>) linker.requestBinding("@com.lorbedex.oos.pos.persist.common.TxDatabase()/com.j256.ormlite.support.ConnectionSource", PersistModule.class, getClass().getClassLoader());
    }

    @Override public PrintQueueJobDao get() {
      // Delegates to createPrintQueueJobDao.
      return module.createPrintQueueJobDao(connectionBinding.get());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
      // Only the connection is a dependency.
      getBindings.add(connectionBinding);
    }
  }

  /**
   * A {@code Binding<PayterminalReceiptsDao>} implementation whose
   * required parameters are injected. The factory instance calls the
   * corresponding method on the module.
   */
  public static final class ProvidePayterminalReceiptsDaoProvidesAdapter extends ProvidesBinding<PayterminalReceiptsDao>
      implements Provider<PayterminalReceiptsDao> {
    private final PersistModule module;
    private Binding<ConnectionSource> connectionBinding;

    public ProvidePayterminalReceiptsDaoProvidesAdapter(PersistModule module) {
      // Singleton binding for payment-terminal receipts.
      super("com.lorbedex.oos.pos.persist.common.PayterminalReceiptsDao", true, "com.lorbedex.oos.pos.persist.ormlite.PersistModule", "providePayterminalReceiptsDao");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Receipts are kept through the TxDatabase source.
      connectionBinding = (Binding<ConnectionSource>) linker.requestBinding("@com.lorbedex.oos.pos.persist.common.TxDatabase()/com.j256.ormlite.support.ConnectionSource", PersistModule.class, getClass().getClassLoader());
    }

    @Override public PayterminalReceiptsDao get() {
      // Delegates to createPayterminalReceiptsDao.
      return module.createPayterminalReceiptsDao(connectionBinding.get());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
      // Reports the single connection input.
      getBindings.add(connectionBinding);
    }
  }

  /**
   * A {@code Binding<CourseCalledDao>} implementation whose
   * required parameters are injected. The factory instance calls the
   * corresponding method on the module.
   */
  public static final class ProvideCourseCalledDaoProvidesAdapter extends ProvidesBinding<CourseCalledDao>
      implements Provider<CourseCalledDao> {
    private final PersistModule module;
    private Binding<ConnectionSource> connectionBinding;

    public ProvideCourseCalledDaoProvidesAdapter(PersistModule module) {
      // Singleton binding for course-called records.
      super("com.lorbedex.oos.pos.persist.common.CourseCalledDao", true, "com.lorbedex.oos.pos.persist.ormlite.PersistModule", "provideCourseCalledDao");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // These records use the TxDatabase source.
      connectionBinding = (Binding<ConnectionSource>) linker.requestBinding("@com.lorbedex.oos.pos.persist.common.TxDatabase()/com.j256.ormlite.support.ConnectionSource", PersistModule.class, getClass().getClassLoader());
    }

    @Override public CourseCalledDao get() {
      // Delegates to createCourseCalledDao.
      return module.createCourseCalledDao(connectionBinding.get());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
      // One dependency, the TxDatabase connection.
      getBindings.add(connectionBinding);
    }
  }

  /**
   * A {@code Binding<EBillDao>} implementation whose
   * required parameters are injected. The factory instance calls the
   * corresponding method on the module.
   */
  public static final class ProvideEBillDaoProvidesAdapter extends ProvidesBinding<EBillDao>
      implements Provider<EBillDao> {
    private final PersistModule module;
    private Binding<ConnectionSource> connectionBinding;

    public ProvideEBillDaoProvidesAdapter(PersistModule module) {
      // Singleton binding for e-bills.
      super("com.lorbedex.oos.pos.persist.common.EBillDao", true, "com.lorbedex.oos.pos.persist.ormlite.PersistModule", "provideEBillDao");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // E-bills are stored through the TxDatabase source.
      connectionBinding = (Binding<ConnectionSource>) linker.requestBinding("@com.lorbedex.oos.pos.persist.common.TxDatabase()/com.j256.ormlite.support.ConnectionSource", PersistModule.class, getClass().getClassLoader());
    }

    @Override public EBillDao get() {
      // Delegates to createEBillDao.
      return module.createEBillDao(connectionBinding.get());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
      // Lists just the connection.
      getBindings.add(connectionBinding);
    }
  }

  /**
   * A {@code Binding<ScreenShowSlideDao>} implementation whose
   * required parameters are injected. The factory instance calls the
   * corresponding method on the module.
   */
  public static final class ProvideScreenShowSlideDaoProvidesAdapter extends ProvidesBinding<ScreenShowSlideDao>
      implements Provider<ScreenShowSlideDao> {
    private final PersistModule module;
    private Binding<ConnectionSource> connectionBinding;

    public ProvideScreenShowSlideDaoProvidesAdapter(PersistModule module) {
      // Singleton binding for screen-show slides.
      super("com.lorbedex.oos.pos.persist.common.ScreenShowSlideDao", true, "com.lorbedex.oos.pos.persist.ormlite.PersistModule", "provideScreenShowSlideDao");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Unlike the transaction-related DAOs above, slides use the OpsDatabase source, grouping
      // them with the other screen data.
      connectionBinding = (Binding<ConnectionSource>) linker.requestBinding("@com.lorbedex.oos.pos.persist.common.OpsDatabase()/com.j256.ormlite.support.ConnectionSource", PersistModule.class, getClass().getClassLoader());
    }

    @Override public ScreenShowSlideDao get() {
      // Delegates to createScreenShowSlideDao.
      return module.createScreenShowSlideDao(connectionBinding.get());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
      // Only the OpsDatabase connection is needed.
      getBindings.add(connectionBinding);
    }
  }
}
