/*
 * Public name for ProgressBase that adds no members of its own.
 */
package BriroLor;

public interface ProgressMonitor extends ProgressBase
{
}
