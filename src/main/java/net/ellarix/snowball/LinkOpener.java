/*
 * Platform hook for opening a link given as a string.
 */
package net.ellarix.snowball;

public interface LinkOpener
{
    void open(String link);
}
