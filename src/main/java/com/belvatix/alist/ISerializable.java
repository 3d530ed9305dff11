/*
 * Binary save and reload of a value: Load reads the fields in Save's order, given a format
 * version.
 */
package com.belvatix.alist;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface ISerializable
{
    void Save(DataOutputStream stream) throws IOException;

    void Load(DataInputStream stream, byte version) throws IOException;
}
