/*
 * Dagger adapter that creates and fills PaymentMenuFragment. attach looks up the Context binding
 * and the members binding of PosEngineListenerFragment, and getDependencies reports both as
 * member-injection dependencies. get builds the fragment with its no-argument constructor and then
 * injects it. attach must run before get or injectMembers, because both bindings are null until
 * then.
 */
package com.lorbedex.oos.pos.app.payment;

import android.content.Context;

import com.lorbedex.oos.pos.app.base.PosEngineListenerFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PaymentMenuFragment$$InjectAdapter extends Binding<PaymentMenuFragment> implements Provider<PaymentMenuFragment>, MembersInjector<PaymentMenuFragment> {
    private Binding<Context> contextBinding;
    private Binding<PosEngineListenerFragment> parentBinding;

    public PaymentMenuFragment$$InjectAdapter() {
        // The two keys are the provider key and the members key, and false marks the binding as
        // not a singleton.
        super("com.lorbedex.oos.pos.app.payment.PaymentMenuFragment", "members/com.lorbedex.oos.pos.app.payment.PaymentMenuFragment", false, PaymentMenuFragment.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", PaymentMenuFragment.class, PaymentMenuFragment$$InjectAdapter.class.getClassLoader());
        // The two trailing flags request the parent's members binding without requiring it to have
        // injections (false) and as a library binding (true).
        parentBinding = (Binding<PosEngineListenerFragment>) linker.requestBinding("members/com.lorbedex.oos.pos.app.base.PosEngineListenerFragment", PaymentMenuFragment.class, PaymentMenuFragment$$InjectAdapter.class.getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(contextBinding);
        injectMembersBindings.add(parentBinding);
    }

    @Override
    public PaymentMenuFragment get() {
        PaymentMenuFragment result = new PaymentMenuFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PaymentMenuFragment object) {
        object.context = contextBinding.get();
        // The fragment's own Context field is set first, then the superclass fields through the
        // parent binding.
        parentBinding.injectMembers(object);
    }

}
