/*
 * Sends raw bytes to a USB printer described by the configured hostname. The hostname holds
 * colon-separated vendor, product and optional interface class. print() looks the device up
 * through UsbService. If access has not yet been granted, it asks for permission and returns. The
 * permission callback then calls print() again. With permission held, it opens the bulk OUT
 * endpoint of the wanted interface, claims the interface and bulk-transfers the bytes. Any failure
 * becomes a CommunicationException, and the interface is released in every case.
 */
package com.lorbedex.oos.pos.comm;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.os.Build;

import com.lorbedex.oos.comm.common.CommunicationException;
import com.lorbedex.oos.comm.common.UsbPrinterClient;
import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.entity.config.HostConfiguration;

import java.io.IOException;
import java.util.Arrays;

import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class UsbPrinterClientImpl implements UsbPrinterClient {
    private static final Logger logger = LoggerFactory.getLogger(UsbPrinterClientImpl.class);

    /**
     * Supplies device lookup, permission requests and connection opening; print() holds no USB
     * state of its own.
     */
    UsbService usbService;

    public UsbPrinterClientImpl(UsbService usbService) {
        this.usbService = usbService;
    }

    @Override
    public synchronized void print(HostConfiguration configuration, byte[] text) {
        logger.info("sendEscPosRaw() " + text.length + "bytes");

        UsbService.UsbConnection usbConnection = null;
        try {
            // The hostname is parsed inside UsbService, which returns null when no matching device
            // is found.
            UsbDevice device = usbService.findConfiguredDevice(configuration);

            // Parsed again here only to get the interface class. Vendor and product matter only
            // for the lookup above.
            String[] vcp = configuration.getHostname() != null ? configuration.getHostname().split(":") : null;
            Integer wantedDeviceClass = 7;
            // String.split drops trailing empty parts, so only a hostname made of colons alone,
            // such as ":", gives a zero-length array. An empty hostname gives one empty part.
            if (vcp.length == 0) {
                // parts: 0= vendor, 1= product, 2= deviceClass
                throw new IOException("no vendorId found in '" + configuration.getHostname() + "'");
            }
            // For "1234:5678:3" the third part is parsed and replaces the default class. With two
            // parts or fewer the default stays.
            if (vcp.length > 2) {
                wantedDeviceClass = StringHelper.parseIntegerAuto(vcp[2]);
            }

            // A false result means permission was just requested. This job ends quietly here, and
            // the listener reprints the same bytes once the user grants access.
            if (!usbService.requestPermission(device, PosApplication.getInstance(),
                                              new UsbService.PermissionListener() {
                                                  @Override
                                                  public void onPermissionDenied() {
                                                      logger.info("permission fail. ignoring. ");
                                                  }

                                                  @Override
                                                  public void onPermissionGranted(int deviceId, String name) {
                                                      // retry with permission should work now.
                                                      logger.info("permission success. resending printjob");
                                                      try {
                                                          // keeps the IOException handler reachable for the compiler
                                                          if (false) {
                                                              // The branch never runs.
                                                              throw (IOException) null;
                                                          }
                                                          // Runs the whole of print() again with the same
                                                          // configuration and bytes, this time with permission
                                                          // held.
                                                          print(configuration, text);
                                                      } catch (IOException | CommunicationException e) {
                                                          logger.error("permission success. but resending failed", e);
                                                      }
                                                  }
                                              })) {
                return;
            }
            // Null when the device has no interface of the wanted class, when that interface has
            // no bulk OUT endpoint, or when the device cannot be opened.
            usbConnection = usbService.openConnection(device, wantedDeviceClass, UsbConstants.USB_ENDPOINT_XFER_BULK,
                                                      UsbConstants.USB_DIR_OUT);
            if (usbConnection == null) {
                logger.error("usbConnection not found!");
                // Returns without an exception, so the caller sees success although nothing was
                // sent.
                return;
            }

            // true forces a kernel driver off the interface if one holds it; a failed claim aborts
            // the job.
            boolean b = usbConnection.deviceConnection.claimInterface(usbConnection.usbInterface, true);
            logger.info("claimInterface: " + b);
            if (!b) {
                throw new IOException("claimInterface failed");
            }

            // Below Android 9 the data goes out in chunks. From Android 9 on it is sent in one
            // transfer.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                // older releases: transfer in chunks of 4096 bytes
                for (int o = 0; o < text.length; o += 4096) {
                    byte[] subtext = Arrays.copyOfRange(text, o, Math.min(text.length, o + 4096));
                    // Each transfer waits up to 5000 ms. A negative result means failure, and the
                    // failing offset goes into the message.
                    int sent = usbConnection.deviceConnection.bulkTransfer(usbConnection.endpoint, subtext, subtext.length, 5000);
                    if (sent < 0) {
                        throw new IOException("bulk transfer failed at o=" + o);
                    }
                    logger.info("sent chunk o=" + o + ": " + text.length);
                }
            } else {
                int sent = usbConnection.deviceConnection.bulkTransfer(usbConnection.endpoint, text, text.length, 5000);
                if (sent < 0) {
                    throw new IOException("bulk transfer failed");
                }

                logger.info("sent whole: " + text.length);
            }
        } catch (Exception e) {
            logger.error("usb printer send failed", e);
            throw new CommunicationException("usb printer send failed", e,
                                             CommunicationException.Reason.SERVICE_NOT_AVAILABLE);
        } finally {
            // Runs on success, failure and the early returns alike. It only releases the
            // interface, and only when a connection was opened. Errors during release are logged
            // and not thrown.
            try {
                if (usbConnection != null) {
                    if (usbConnection.deviceConnection != null && usbConnection.usbInterface != null) {
                        usbConnection.deviceConnection.releaseInterface(usbConnection.usbInterface);
                    }
                }
            } catch (Exception e) {
                logger.error("usb teardown failed", e);
            }
        }

    }
}
