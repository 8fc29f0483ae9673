package net.ellarix.snowball;

/**
 * Platform hook for writing an email with the device's mail application.
 */
public interface Email
{
    void compose(String address, String subject, String text, String chooserText);
}
