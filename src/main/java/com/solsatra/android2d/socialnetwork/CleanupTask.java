package com.solsatra.android2d.socialnetwork;

import android.content.Context;

import com.solsatra.android.wrapper.GameWrapper;

import java.io.ObjectOutputStream;
import java.util.Hashtable;

/**
 * Run on pause, stop and destroy (startCleanup): writes out the photo file and saves its offset and length tables,
 * which onStart loads again. The next pause may start it again once it is done.
 */
final class CleanupTask implements Runnable
{
    public void run()
    {
        try
        {
            synchronized (SocialNetwork_Facebook.lock)
            {
                if (SocialNetwork_Facebook.photoStream != null)
                    SocialNetwork_Facebook.photoStream.flush();
                save("FileOfOffsets", SocialNetwork_Facebook.photoOffsets);
                save("FileOfLengths", SocialNetwork_Facebook.photoLengths);
            }
        }
        catch (Exception e)
        {
            // the tables of the last save stay
        }
        finally
        {
            SocialNetwork_Facebook.cleanupStarted = false;
        }
    }

    private static void save(String name, Hashtable<String, Integer> table) throws Exception
    {
        ObjectOutputStream out = new ObjectOutputStream(GameWrapper.getContext().openFileOutput(name, Context.MODE_PRIVATE));
        try
        {
            out.writeObject(table);
        }
        finally
        {
            out.close();
        }
    }
}
