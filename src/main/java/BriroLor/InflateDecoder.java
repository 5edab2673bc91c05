/*
 * Decompresses data in steps, driven by repeated process() calls that advance a state field. The
 * first call with input available wraps the input and the source from setSource in an InputBuffer
 * and a DecompressingInputStream. Decoded bytes are then copied to output until output is full or
 * the stream ends.
 */
package BriroLor;

/*private*/ class InflateDecoder
extends InflaterBase
{
    private DecompressingInputStream inflaterStream = null;
    private BufferedInputHandler source = null;
    private InputBuffer bufferedInput = null;

    public InflateDecoder()
    {
    }

    /**
     * Returns true only on the call that moves state to 7, either at end of stream or after
     * finish(). It returns false while waiting for input, when output fills, and once finished.
     */
    protected boolean process()
    {
        int nb;
        try
        {
            //switch state
            switch (state)
            {
                //initial state
                case 0:
                    //check for data
                    if (input.available() < 1)
                        return false;

                    //create decoding stream
                    bufferedInput = new InputBuffer(input, source);
                    inflaterStream = new DecompressingInputStream(bufferedInput);
                    inflaterStream.initialize();                    

                    //advance state
                    state = 1;
                    break;

                //decode data
                case 1:
                    break;

                //end of data
                case 7:
                    return false;

                //next step
                case 14:
                    state = 7;
                    return true;

                default:
                    throw new ArchiveException(199, "End of case statement!");
            }

            //decompress as much data as possible
            while (output.freeSpace() > 0)
            {
                //read one byte
                nb = inflaterStream.read();
                if (nb == -1)
                {
                    state = 7;
                    return true;
                }
                else
                {
                    //write one byte
                    output.write(nb);
                }
            }           
            return false;
        }
        //action not complete error
        catch(ArchiveException ex)
        {
            // Code 130 ends the call with false so that it can be retried later; every other
            // exception that is not an ArchiveException becomes code 104.
            if (ex.getCode() == 130)
                return false;
            else
                throw ex;
        }
        catch(Exception ex)
        {
            throw new ArchiveException(104, "Error decoding compressed data.");
        }
    }

    //finish
    public void finish()
    {
        //move to final state
        state = 14;
    }

    //set source
    public void setSource(BufferedInputHandler source)
    {
        // The source is read only when the decoding stream is built in state 0, so it must be set
        // before the first call that has data.
        this.source = source;
    }
}
