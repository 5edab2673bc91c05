package belvomex.rsbops;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import belvomex.RSBException;

/**
 * Reads an item from a character stream into the context's output, and writes the context's
 * input item to one.
 */
interface StreamFormatter {
    void read(InputStreamReader in) throws RSBException;

    void write(OutputStreamWriter out) throws RSBException;
}
