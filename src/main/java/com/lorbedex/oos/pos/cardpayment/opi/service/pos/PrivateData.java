package com.lorbedex.oos.pos.cardpayment.opi.service.pos;

/**
 * The PrivateData element of a terminal message: terminal specific content, kept as its text.
 */
public class PrivateData {
    private final String content;

    public PrivateData(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return String.format("PrivateData{content=%s}", content);
    }
}
