/*
 * Fills PosEngineMaster's injected fields through the Dagger 1 runtime. attach asks the linker for
 * one binding per field key. getDependencies reports those bindings so the graph can be checked
 * and linked. injectMembers reads each binding, writes its value into the matching field of a
 * given engine, and then hands the engine to AbstractPosEngine's members binding. attach has to
 * run before the other two methods, because every binding field stays null until then.
 */
package com.lorbedex.oos.pos.business.engine;

import com.lorbedex.oos.pos.persist.common.CourseCalledDao;
import com.lorbedex.oos.pos.persist.common.PayterminalReceiptsDao;
import com.lorbedex.oos.pos.persist.common.TransactionFooterDao;
import com.lorbedex.oos.pos.persist.common.TransactionHeaderDao;
import com.lorbedex.oos.pos.persist.common.TransactionKitchenPrintedDao;
import com.lorbedex.oos.pos.persist.common.TransactionLineDao;
import com.lorbedex.oos.pos.persist.common.TransactionalExecutor;
import com.lorbedex.oos.pos.persist.common.TseSignatureDao;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<PosEngineMaster>} and {@code MembersInjector<PosEngineMaster>} implementation
 * which injects the {@code @Inject} annotated fields of {@code PosEngineMaster}.
 */
public final class PosEngineMaster$$InjectAdapter extends Binding<PosEngineMaster> implements MembersInjector<PosEngineMaster> {

		/**
		 * Holds one binding per injected field, each set in attach. The last one injects the
		 * inherited AbstractPosEngine members instead of supplying a value.
		 */
		private Binding transactionalExecutorBinding;
		private Binding transactionHeaderDaoBinding;
		private Binding transactionLineDaoBinding;
		private Binding transactionFooterDaoBinding;
		private Binding tseSignatureDaoBinding;
		
		private Binding transactionKitchenPrintedDaoBinding;
		private Binding payterminalReceiptsDaoBinding;
		private Binding courseCalledDaoBinding;
		private Binding abstractPosEngineMembersBinding;

		public PosEngineMaster$$InjectAdapter() {
			// The null provide key means this binding can only inject into an existing engine and
			// never constructs one. The members key is what other bindings request, and false
			// marks the binding as not a singleton.
			super(null, "members/com.lorbedex.oos.pos.business.engine.PosEngineMaster", false, PosEngineMaster.class);
		}

		/**
		 * Used internally to link bindings/providers together at run time
		 * according to their dependency graph.
		 */
		@Override
		@SuppressWarnings("unchecked")
		public void attach(final Linker linker) {
			// The key carries the TxDatabase qualifier, so this field gets the executor bound
			// under that annotation.
			transactionalExecutorBinding = linker.requestBinding("@com.lorbedex.oos.pos.persist.common.TxDatabase()/com.lorbedex.oos.pos.persist.common.TransactionalExecutor", PosEngineMaster.class, getClass().getClassLoader());
			transactionHeaderDaoBinding = linker.requestBinding("com.lorbedex.oos.pos.persist.common.TransactionHeaderDao", PosEngineMaster.class, getClass().getClassLoader());
			transactionLineDaoBinding = linker.requestBinding("com.lorbedex.oos.pos.persist.common.TransactionLineDao", PosEngineMaster.class, getClass().getClassLoader());
			transactionFooterDaoBinding = linker.requestBinding("com.lorbedex.oos.pos.persist.common.TransactionFooterDao", PosEngineMaster.class, getClass().getClassLoader());
			tseSignatureDaoBinding = linker.requestBinding("com.lorbedex.oos.pos.persist.common.TseSignatureDao", PosEngineMaster.class, getClass().getClassLoader());
			transactionKitchenPrintedDaoBinding = linker.requestBinding("com.lorbedex.oos.pos.persist.common.TransactionKitchenPrintedDao", PosEngineMaster.class, getClass().getClassLoader());
			payterminalReceiptsDaoBinding = linker.requestBinding("com.lorbedex.oos.pos.persist.common.PayterminalReceiptsDao", PosEngineMaster.class, getClass().getClassLoader());
			courseCalledDaoBinding = linker.requestBinding("com.lorbedex.oos.pos.persist.common.CourseCalledDao", PosEngineMaster.class, getClass().getClassLoader());
			// Requests the superclass's members-injection binding rather than a provider, so the
			// same engine instance is handed on for its inherited fields.
			abstractPosEngineMembersBinding = linker.requestBinding("members/com.lorbedex.oos.pos.business.engine.AbstractPosEngine", PosEngineMaster.class, getClass().getClassLoader(), false, true);
		}

		/**
		 * Used internally to get binding dependencies
		 */
		@Override
		public void getDependencies(final Set getBindings, final Set injectMembersBindings) {
			// All nine bindings are injection-time dependencies. getBindings stays empty because
			// this adapter never constructs an engine.
			injectMembersBindings.add(transactionalExecutorBinding);
			injectMembersBindings.add(transactionHeaderDaoBinding);
			injectMembersBindings.add(transactionLineDaoBinding);
			injectMembersBindings.add(transactionFooterDaoBinding);
			injectMembersBindings.add(tseSignatureDaoBinding);
			injectMembersBindings.add(transactionKitchenPrintedDaoBinding);
			injectMembersBindings.add(payterminalReceiptsDaoBinding);
			injectMembersBindings.add(courseCalledDaoBinding);
			injectMembersBindings.add(abstractPosEngineMembersBinding);
		}

		/**
		 * Injects the members of PosEngineMaster, then those of its supertype.
		 */
		@Override
		public void injectMembers(final PosEngineMaster injectee) {
		    // Each get() result is cast to the field's declared type. The fields are
		    // package-private, so direct assignment from this package works.
		    injectee.transactionalExecutor = (TransactionalExecutor)transactionalExecutorBinding.get();
			injectee.transactionHeaderDao = (TransactionHeaderDao)transactionHeaderDaoBinding.get();
			injectee.transactionLineDao = (TransactionLineDao)transactionLineDaoBinding.get();
			injectee.transactionFooterDao = (TransactionFooterDao)transactionFooterDaoBinding.get();
			injectee.tseSignatureDao = (TseSignatureDao)tseSignatureDaoBinding.get();
			injectee.transactionKitchenPrintedDao = (TransactionKitchenPrintedDao)transactionKitchenPrintedDaoBinding.get();
			injectee.payterminalReceiptsDao = (PayterminalReceiptsDao)payterminalReceiptsDaoBinding.get();
			injectee.courseCalledDao = (CourseCalledDao)courseCalledDaoBinding.get();
			
			// Supertype fields are injected last, after the eight subclass fields.
			abstractPosEngineMembersBinding.injectMembers(injectee);
		}
}
