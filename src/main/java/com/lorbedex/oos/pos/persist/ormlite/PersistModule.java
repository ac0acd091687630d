/*
 * Builds the persistence objects that the graph hands out. Every method takes a ConnectionSource
 * chosen by the caller. Most wrap DataAccessExceptionDao.createDao for one entity class in a
 * matching DaoImpl. The two executor factories wrap the source directly in a
 * TransactionalExecutorImpl. No method carries @Provides. PersistModule$$ModuleAdapter calls them
 * by name and decides which of the OpsDatabase or TxDatabase sources each receives. The header and
 * sent DAOs also take already-built DAOs as arguments.
 */
package com.lorbedex.oos.pos.persist.ormlite;

import com.lorbedex.oos.pos.entity.Assortment;
import com.lorbedex.oos.pos.entity.AssortmentProduct;
import com.lorbedex.oos.pos.entity.CourseCalled;
import com.lorbedex.oos.pos.entity.Discount;
import com.lorbedex.oos.pos.entity.EBill;
import com.lorbedex.oos.pos.entity.PLU;
import com.lorbedex.oos.pos.entity.PosControlData;
import com.lorbedex.oos.pos.entity.PrintQueueJob;
import com.lorbedex.oos.pos.entity.Product;
import com.lorbedex.oos.pos.entity.ProductPart;
import com.lorbedex.oos.pos.entity.ScreenButton;
import com.lorbedex.oos.pos.entity.ScreenMenu;
import com.lorbedex.oos.pos.entity.ScreenShowSlide;
import com.lorbedex.oos.pos.entity.Tax;
import com.lorbedex.oos.pos.entity.TransactionFooter;
import com.lorbedex.oos.pos.entity.TransactionHeader;
import com.lorbedex.oos.pos.entity.TransactionKitchenPrinted;
import com.lorbedex.oos.pos.entity.TransactionLine;
import com.lorbedex.oos.pos.entity.TransactionSent;
import com.lorbedex.oos.pos.entity.TseSignature;
import com.lorbedex.oos.pos.entity.config.PayterminalReceipts;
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

import dagger.Module;

/**
 * complete=false because the ConnectionSource values these methods need are bound elsewhere.
 * library=true because not every DAO is necessarily consumed in a given graph.
 */
@Module(complete = false, library = true)
public class PersistModule {

  /**
   * Whether this executor works on the Ops database depends only on the source the caller passes.
   * Its body is identical to createTxDbTransactionalExecutor.
   */
  public TransactionalExecutor createOpsDbTransactionalExecutor(ConnectionSource src) {
    return new TransactionalExecutorImpl(src);
  }

  /**
   * This is the pattern most methods follow: create an entity DAO for PosControlData.class on the
   * given source, then wrap it in the interface's implementation.
   */
  public PosControlDataDao createPosControlDataDao(ConnectionSource src) {
    return new PosControlDataDaoImpl(DataAccessExceptionDao.createDao(src, PosControlData.class));
  }

  public DiscountDao createDiscountDao(ConnectionSource src) {
    return new DiscountDaoImpl(DataAccessExceptionDao.createDao(src, Discount.class));
  }

  public TaxDao createTaxDao(ConnectionSource src) {
    return new TaxDaoImpl(DataAccessExceptionDao.createDao(src, Tax.class));
  }

  public AssortmentDao createAssortmentDao(ConnectionSource src) {
    return new AssortmentDaoImpl(DataAccessExceptionDao.createDao(src, Assortment.class));
  }

  public ProductDao createProductDao(ConnectionSource src) {
    return new ProductDaoImpl(DataAccessExceptionDao.createDao(src, Product.class));
  }

  public ProductPartDao createProductPartDao(ConnectionSource src) {
    return new ProductPartDaoImpl(DataAccessExceptionDao.createDao(src, ProductPart.class));
  }

  public AssortmentProductDao createAssortmentProductDao(ConnectionSource src) {
    return new AssortmentProductDaoImpl(DataAccessExceptionDao.createDao(src, AssortmentProduct.class));
  }

  /**
   * The entity is PLU.class, and the wrapper is PLUDaoImpl.
   */
  public PLUDao createPluDao(ConnectionSource src) {
    return new PLUDaoImpl(DataAccessExceptionDao.createDao(src, PLU.class));
  }

  public ScreenButtonDao createScreenButtonDao(ConnectionSource src) {
    return new ScreenButtonDaoImpl(DataAccessExceptionDao.createDao(src, ScreenButton.class));
  }

  public ScreenMenuDao createScreenMenuDao(ConnectionSource src) {
    return new ScreenMenuDaoImpl(DataAccessExceptionDao.createDao(src, ScreenMenu.class));
  }

  /**
   * The footer and line DAOs are not built here. The caller passes them in, so the header DAO
   * shares whatever instances the graph already holds for those types.
   */
  public TransactionHeaderDao createTransactionHeaderDao(ConnectionSource src, TransactionFooterDao footerDao, TransactionLineDao lineDao) {
    return new TransactionHeaderDaoImpl(DataAccessExceptionDao.createDao(src, TransactionHeader.class), footerDao, lineDao);
  }

  public TransactionLineDao createTransactionLineDao(ConnectionSource src) {
    return new TransactionLineDaoImpl(DataAccessExceptionDao.createDao(src, TransactionLine.class));
  }

  public TransactionFooterDao createTransactionFooterDao(ConnectionSource src) {
    return new TransactionFooterDaoImpl(DataAccessExceptionDao.createDao(src, TransactionFooter.class));
  }

  /**
   * The footer DAO is supplied by the caller, as in createTransactionHeaderDao, rather than
   * created from src.
   */
  public TransactionSentDao createTransactionSentDao(ConnectionSource src, TransactionFooterDao transactionFooterDao) {
    return new TransactionSentDaoImpl(DataAccessExceptionDao.createDao(src, TransactionSent.class), transactionFooterDao);
  }

  public TseSignatureDao createTseSignatureDao(ConnectionSource src) {
    return new TseSignatureDaoImpl(DataAccessExceptionDao.createDao(src, TseSignature.class));
  }

  /**
   * The body is the same as createOpsDbTransactionalExecutor. Only the source bound under
   * TxDatabase makes this executor differ.
   */
  public TransactionalExecutor createTxDbTransactionalExecutor(ConnectionSource src) {
    return new TransactionalExecutorImpl(src);
  }

  public TransactionKitchenPrintedDao createTransactionKitchenPrintedDao(ConnectionSource src) {
    return new TransactionKitchenPrintedDaoImpl(DataAccessExceptionDao.createDao(src, TransactionKitchenPrinted.class));
  }

  public PrintQueueJobDao createPrintQueueJobDao(ConnectionSource src) {
    return new PrintQueueJobDaoImpl(DataAccessExceptionDao.createDao(src, PrintQueueJob.class));
  }

  /**
   * PayterminalReceipts is the only entity here imported from the entity.config package.
   */
  public PayterminalReceiptsDao createPayterminalReceiptsDao(ConnectionSource src) {
    return new PayterminalReceiptsDaoImpl(DataAccessExceptionDao.createDao(src, PayterminalReceipts.class));
  }

  public CourseCalledDao createCourseCalledDao(ConnectionSource src) {
    return new CourseCalledDaoImpl(DataAccessExceptionDao.createDao(src, CourseCalled.class));
  }

  public EBillDao createEBillDao(ConnectionSource src) {
    return new EBillDaoImpl(DataAccessExceptionDao.createDao(src, EBill.class));
  }

  /**
   * Follows the same createDao-then-wrap pattern, using the ScreenShowSlide entity.
   */
  public ScreenShowSlideDao createScreenShowSlideDao(ConnectionSource src) {
    return new ScreenShowSlideDaoImpl(DataAccessExceptionDao.createDao(src, ScreenShowSlide.class));
  }
}
