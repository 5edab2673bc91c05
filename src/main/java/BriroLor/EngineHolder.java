/*
 * Holds one cipher engine together with a flags word, a finished marker and a running counter. The
 * engine must be set by initEngine or initEngineFrom before any update call. Marking the holder
 * finished also restarts the counter at zero.
 */
package BriroLor;

class EngineHolder
{
    public CipherEngine engine;
    private int  flags;
    private boolean finished = false;
    private long    counter  = 0L;

    public void initEngine(int engineId) throws Exception
    {
        engine = CipherEngine.forId(engineId);
    }

    public void initEngineFrom(CipherEngine sourceEngine) throws Exception
    {
        engine = sourceEngine.copy();
    }

    public int getFlags()
    {
        return (flags);
    }

    public void setFlags(int newFlags)
    {
        flags = newFlags;
    }

    public void markFinished()
    {
        finished = true;
        counter = 0L;
    }

    public boolean isFinished()
    {
        return (finished);
    }

    /**
     * Returns the value before the increment, so successive calls yield 0, 1, 2 and so on.
     */
    public long nextCounter()
    {
        return (counter++);
    }

    public void updateBytes(byte[] b) throws DigestException
    {
        engine.update(b);
    }

    public void updateBytesWithKey(byte[] b, byte[] k) throws DigestException
    {
        engine.updateWithKey(b, k);
    }
}
