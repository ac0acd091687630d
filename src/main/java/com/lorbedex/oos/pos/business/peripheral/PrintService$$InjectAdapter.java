/*
 * Dagger binding that builds PrintService and fills its five injected fields. attach looks up one
 * binding per dependency through the Linker, keyed by the dependency's fully qualified class name.
 * get calls the no-argument constructor and then injectMembers, and getDependencies reports the
 * same five bindings so the graph can be checked. attach has to run before get or injectMembers,
 * because the binding fields stay null until then.
 */
package com.lorbedex.oos.pos.business.peripheral;

import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PrintQueueService;
import com.lorbedex.oos.pos.business.peripheral.communication.BluetoothPrinterCommunicationStrategy;
import com.lorbedex.oos.pos.business.peripheral.communication.SystemServicePrinterCommunicationStrategy;
import com.lorbedex.oos.pos.business.peripheral.communication.UsbPrinterCommunicationStrategy;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PrintService$$InjectAdapter extends Binding<PrintService> implements Provider<PrintService>, MembersInjector<PrintService> {
  private Binding configManagerBinding;

  private Binding printQueueBinding;

  private Binding bluetoothBinding;

  private Binding usbBinding;

  private Binding systemServiceBinding;

  public PrintService$$InjectAdapter() {
    // Provide key and members key both name PrintService, and the true flag marks the binding as
    // singleton, matching the @Singleton annotation on the class.
    super("com.lorbedex.oos.pos.business.peripheral.PrintService", "members/com.lorbedex.oos.pos.business.peripheral.PrintService", true, PrintService.class);
  }

  @Override
  public PrintService get() {
    PrintService result = new PrintService();
    injectMembers(result);
    return result;
  }

  @Override
  public void attach(Linker linker) {
    // Each request names PrintService.class as the requirer and uses this class's loader. The key
    // string has to equal the field type's qualified name for the lookup to resolve.
    configManagerBinding = linker.requestBinding("com.lorbedex.oos.pos.business.config.ConfigManager", PrintService.class, getClass().getClassLoader());
    printQueueBinding = linker.requestBinding("com.lorbedex.oos.pos.business.engine.PrintQueueService", PrintService.class, getClass().getClassLoader());
    bluetoothBinding = linker.requestBinding("com.lorbedex.oos.pos.business.peripheral.communication.BluetoothPrinterCommunicationStrategy", PrintService.class, getClass().getClassLoader());
    usbBinding = linker.requestBinding("com.lorbedex.oos.pos.business.peripheral.communication.UsbPrinterCommunicationStrategy", PrintService.class, getClass().getClassLoader());
    systemServiceBinding = linker.requestBinding("com.lorbedex.oos.pos.business.peripheral.communication.SystemServicePrinterCommunicationStrategy", PrintService.class, getClass().getClassLoader());
  }

  @Override
  public void injectMembers(PrintService object) {
    // The fields hold raw Binding, so each value is cast to the field's declared type.
    object.configManager = (ConfigManager)configManagerBinding.get();
    object.printQueueService = (PrintQueueService)printQueueBinding.get();
    object.bluetoothStrategy = (BluetoothPrinterCommunicationStrategy)bluetoothBinding.get();
    object.usbStrategy = (UsbPrinterCommunicationStrategy)usbBinding.get();
    object.systemServiceStrategy = (SystemServicePrinterCommunicationStrategy)systemServiceBinding.get();
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five go into the members-injection set and none into getBindings, since PrintService is
    // built with its no-argument constructor.
    injectMembersBindings.add(configManagerBinding);
    injectMembersBindings.add(printQueueBinding);
    injectMembersBindings.add(bluetoothBinding);
    injectMembersBindings.add(usbBinding);
    injectMembersBindings.add(systemServiceBinding);
  }
}
