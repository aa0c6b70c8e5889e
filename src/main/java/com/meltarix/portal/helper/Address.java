package com.meltarix.portal.helper;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

/**
 * A mail address of a header value.
 */
public class Address {
    private final String address;

    private Address(String address) {
        this.address = address;
    }

    /**
     * The addresses of a header value ("Ann <ann@example.com>, bob@example.com"), in order; none
     * when it holds no address.
     */
    public static Address[] parseUnencoded(String header) {
        if (header == null) {
            return new Address[0];
        }
        try {
            InternetAddress[] parsed = InternetAddress.parseHeader(header, false);
            Address[] addresses = new Address[parsed.length];
            for (int i = 0; i < parsed.length; i++) {
                addresses[i] = new Address(parsed[i].getAddress());
            }
            return addresses;
        } catch (AddressException e) {
            return new Address[0];
        }
    }

    public String getAddress() {
        return address;
    }
}
