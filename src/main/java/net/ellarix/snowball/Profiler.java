/*
 * Platform profiling hook: named start, stop, and a check for whether profiling is active.
 */
package net.ellarix.snowball;

public interface Profiler
{
    boolean isProfiling();
    void startProfiling(String name);
    void stopProfiling();
}
