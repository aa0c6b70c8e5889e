/*
 * A plain mutable holder whose three fields start as null and change only through their setters;
 * no value is checked on the way in.
 */
package com.meltarix.portal.model;

/**
 * A feedback mail: recipient, subject and text.
 */
public class MailFeedback {
    private String to;
    private String subject;
    private String body;

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
