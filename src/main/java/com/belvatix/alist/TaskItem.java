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
        // A random 64-bit id. Uniqueness is not checked anywhere.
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

    /**
     * The field order must match Load. writeUTF throws on a null Text.
     */
    public void Save(DataOutputStream inout) throws IOException
    {
        inout.writeLong(m_id);
        inout.writeBoolean(Done);
        inout.writeUTF(Text);
        inout.writeInt(Colors.BackColor);
        inout.writeInt(Colors.TextColor);
    }
    
    public void Load(DataInputStream inout, byte version) throws IOException
    {
        m_id = inout.readLong();
        Done = inout.readBoolean();
        Text = inout.readUTF();

        // Files older than version 2 have no colours, so the ColorSet defaults stay.
        if(version >= 2)
        {
        	Colors.BackColor = inout.readInt();
        	Colors.TextColor = inout.readInt();
        }
    }
}
