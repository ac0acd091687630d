/*
 * Supplies DrawerService instances to the Dagger object graph. The constructor registers the
 * provider key and the members key. attach resolves the three dependency bindings through the
 * linker, and getDependencies reports them as member-injection dependencies. get creates a
 * DrawerService with its no-argument constructor and then fills its fields through injectMembers.
 * attach must run before get or injectMembers, because the binding fields stay null until then.
 */
package com.lorbedex.oos.pos.business.peripheral;

import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.peripheral.communication.BluetoothPrinterCommunicationStrategy;
import com.lorbedex.oos.pos.business.peripheral.communication.UsbPrinterCommunicationStrategy;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding which injects the fields of a {@link DrawerService} and manages dependencies.
 */
public final class DrawerService$$InjectAdapter
    extends Binding<DrawerService>
    implements Provider<DrawerService>, MembersInjector<DrawerService> {
  private Binding configManagerBinding;
  private Binding bluetoothStrategyBinding;
  private Binding usbStrategyBinding;

  public DrawerService$$InjectAdapter() {
    // The true flag marks this binding as a singleton, matching the @Singleton on DrawerService,
    // so the graph hands out one shared instance.
    super("com.lorbedex.oos.pos.business.peripheral.DrawerService", "members/com.lorbedex.oos.pos.business.peripheral.DrawerService", true, DrawerService.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each binding is looked up by the fully qualified class name of its field type, with
    // DrawerService named as the class that requires it.
    configManagerBinding = linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", DrawerService.class, DrawerService$$InjectAdapter.class.getClassLoader());
    bluetoothStrategyBinding = linker.requestBinding("com.lorbedex.oos.pos.business.peripheral.communication.BluetoothPrinterCommunicationStrategy", DrawerService.class, DrawerService$$InjectAdapter.class.getClassLoader());
    usbStrategyBinding = linker.requestBinding("com.lorbedex.oos.pos.business.peripheral.communication.UsbPrinterCommunicationStrategy", DrawerService.class, DrawerService$$InjectAdapter.class.getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three bindings go into injectMembersBindings rather than getBindings, because they are
    // supplied through fields and not through constructor arguments.
    injectMembersBindings.add(configManagerBinding);
    injectMembersBindings.add(bluetoothStrategyBinding);
    injectMembersBindings.add(usbStrategyBinding);
  }

  @Override
  public DrawerService get() {
    DrawerService result = new DrawerService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DrawerService object) {
    // The casts are needed because the binding fields are raw types. The target fields are
    // package-private, so this adapter, in the same package, assigns them directly.
    object.configManager = (ConfigManager) configManagerBinding.get();
    object.bluetoothStrategy = (BluetoothPrinterCommunicationStrategy) bluetoothStrategyBinding.get();
    object.usbStrategy = (UsbPrinterCommunicationStrategy) usbStrategyBinding.get();
  }
}
