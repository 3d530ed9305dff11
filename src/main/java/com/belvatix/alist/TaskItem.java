/*
 * Holds one task's text, done flag, colours and owning list, and writes them to or reads them from
 * a binary stream. Ids come from a secure random generator and identify the item across lists.
 */
package com.belvatix.alist;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

public class TaskItem implements ISerializable
{
    private static final SecureRandom _gen = new SecureRandom();

    private long m_id;
    public String Text;
    public boolean Done;
    public ColorSet Colors = new ColorSet();
    public TaskList ParentList;

    public void GenerateID()
    {
        // A random 64-bit id; nothing here checks for collisions with existing items.
        m_id = _gen.nextLong();
    }

    public long getID()
    {
        return m_id;
    }

    public void FlipDone()
    {
        Done = !Done;
    }

    public void Save(DataOutputStream stream) throws IOException
    {
        stream.writeLong(m_id);
        stream.writeBoolean(Done);
        // writeUTF fails on a null Text and on strings over 65535 encoded bytes.
        stream.writeUTF(Text);
        stream.writeInt(Colors.BackColor);
        stream.writeInt(Colors.TextColor);
    }
    
    public void Load(DataInputStream stream, byte version) throws IOException
    {
        m_id = stream.readLong();
        Done = stream.readBoolean();
        Text = stream.readUTF();

        // Files before version 2 hold no colours, so the default ColorSet values are kept.
        if(version >= 2)
        {
        	Colors.BackColor = stream.readInt();
        	Colors.TextColor = stream.readInt();
        }
    }
}
