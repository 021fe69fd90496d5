package com.talrero.process.model.impl;

import com.talrero.process.model.IUid;
import com.talrero.process.model.IUidGenerator;

import java.util.Iterator;
import java.util.List;

public class UidGenerator implements IUidGenerator
{
    /**
     * Numbers start at 1; the counter is incremented only under the instance lock.
     */
    int lastUidNumber = 0;

    /**
     * Get the next uid in sequence
     */
    synchronized public IUid getNextUid()
    {
        return new Uid(Integer.toString(++lastUidNumber));
    }

    /**
     * Get the next uid in sequence
     * Optionally prefixes the uid with a predefined string
     */
    synchronized public IUid getNextUid(PrefixType prefixType)
    {
        if (prefixType == null) return getNextUid();
        // Prefixed and plain uids share one counter, so a prefixed uid never reuses a number taken
        // by a plain one.
        return new Uid(prefixType.getUidPrefix() + Integer.toString(++lastUidNumber));
    }

    /**
     * reset value of next uid to be returned by increasing the value of LastUidNumber
     * if some uid is found in the list with number higher than LastUidNumber
     * 
     * @param uids list of used uids
     */
    public void addUsedUids(List uids)
    {
        int maxUidNumber = 0;
        int number = 0;

        for (Iterator iter = uids.iterator(); iter.hasNext();)
        {
            IUid uid = (IUid) iter.next();
            try
            {
               // strip letters and punctuation, keeping only the digits
               number = Integer.parseInt(uid.toString().replaceAll("[A-Z]|[a-z]|[ !@#\\$%\\^&\\*\\(\\)_\\+\\-={}\\|:\"<>\\?\\-=\\[\\];',\\./`~']", ""));
            }
            catch (NumberFormatException e)
            {
                continue;
            }
            if (number > maxUidNumber)
            {
                maxUidNumber = number;
            }
        }
        if (maxUidNumber > lastUidNumber)
        {
            this.setLastUidNumber(maxUidNumber);
        }
    }

    synchronized private void setLastUidNumber(int nextUid)
    {
        lastUidNumber = nextUid;
    }

}
