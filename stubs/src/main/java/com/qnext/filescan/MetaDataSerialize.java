package com.qnext.filescan;

import java.io.*;

/**
 * Stand-in for the host client: writes and reads the metadata of the entries when the scanner's
 * entries are saved and loaded.
 */
public interface MetaDataSerialize
{
    void write(Object metaData, DataOutputStream out) throws IOException;

    Object read(DataInputStream in) throws IOException;
}
