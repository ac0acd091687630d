/*
 * EscPosDocument variant that createForProtocol picks for ESC_POS_SUNMI: QR codes use dot size 3
 * between blank lines, setFont and initialize write nothing, and openDrawer ignores the selector
 * and sends its own fixed five-byte sequence.
 */
package com.lorbedex.oos.pos.business.peripheral.protocol;

public class EscPosSunmiDocument extends EscPosDocument {
    public EscPosSunmiDocument(Long lines) {
        super(lines);
    }

    @Override
    public EscPosDocument printQrCode(String text) {
        newLine();
        super.printQrCodeSized(text, 0x03);
        newLine();
        return this;
    }

    @Override
    public EscPosDocument setFont(Font font) {
        return this;
    }

    @Override
    public EscPosDocument openDrawer(EscPosDrawerSelector selector) {
        buffer.write(16);
        buffer.write(20);
        buffer.write(0);
        buffer.write(0);
        buffer.write(0);
        return this;
    }

    @Override
    public EscPosDocument initialize() {
        return this;
    }
}
