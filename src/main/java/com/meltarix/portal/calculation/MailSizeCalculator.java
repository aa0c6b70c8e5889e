package com.meltarix.portal.calculation;

import com.meltarix.portal.database.orm.Mail;

/**
 * The bytes a mail takes on the server: its stored MIME size with its attachments.
 */
public class MailSizeCalculator {

    public long calculateMailSize(Mail mail) {
        return mail.getSize();
    }
}
