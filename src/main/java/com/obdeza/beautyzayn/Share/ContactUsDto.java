/*
 * Plain holder of a sender id, name and email, a subject and a message.
 */
package com.obdeza.beautyzayn.Share;

public class ContactUsDto {
    public String fromId;
    public String name;
    public String fromEmail;
    public String subject;
    public String message;
}
