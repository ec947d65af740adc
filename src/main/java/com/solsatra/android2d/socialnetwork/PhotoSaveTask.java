package com.solsatra.android2d.socialnetwork;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads the queued photos (addPhoto starts at most two of these) and appends each to the photo file, noting its offset
 * and length; a photo that can't be loaded is marked failed. It stops when the session is reset.
 */
final class PhotoSaveTask implements Runnable
{
    public void run()
    {
        try
        {
            String id;
            while ((id = next()) != null)
            {
                URL url = null;
                try
                {
                    synchronized (SocialNetwork_Facebook.lock)
                    {
                        url = SocialNetwork_Facebook.loadedPhotoUrls.get(SocialNetwork_Facebook.loadedPhotoIds.indexOf(id));
                    }
                    InputStream in = url.openStream();
                    byte[] photo;
                    try
                    {
                        photo = in.readAllBytes();
                    }
                    finally
                    {
                        in.close();
                    }
                    synchronized (SocialNetwork_Facebook.lock)
                    {
                        SocialNetwork_Facebook.photoStream.write(photo);
                        SocialNetwork_Facebook.putPhotoInfo(id, SocialNetwork_Facebook.photoFileLength, photo.length);
                        SocialNetwork_Facebook.photoFileLength += photo.length;
                        SocialNetwork_Facebook.photoCounter++;
                    }
                }
                catch (Exception e)
                {
                    synchronized (SocialNetwork_Facebook.lock)
                    {
                        SocialNetwork_Facebook.failedPhotoIds.add(id);
                        SocialNetwork_Facebook.failedPhotoUrls.add(url);
                    }
                }
                finally
                {
                    synchronized (SocialNetwork_Facebook.lock)
                    {
                        SocialNetwork_Facebook.pendingPhotoIds.remove(id);
                    }
                }
            }
        }
        finally
        {
            synchronized (SocialNetwork_Facebook.lock)
            {
                SocialNetwork_Facebook.photoRequestCount--;
            }
        }
    }

    /** The next queued photo that is not stored, failed or being loaded; null when there is none or the session was reset. */
    private static String next()
    {
        synchronized (SocialNetwork_Facebook.lock)
        {
            for (int i = 0; i < SocialNetwork_Facebook.loadedPhotoIds.size() && !SocialNetwork_Facebook.sessionReset; i++)
            {
                String id = SocialNetwork_Facebook.loadedPhotoIds.get(i);
                Integer length = SocialNetwork_Facebook.photoLengths.get(id);
                if (length != null && length == 0 && !SocialNetwork_Facebook.failedPhotoIds.contains(id)
                        && !SocialNetwork_Facebook.pendingPhotoIds.contains(id))
                {
                    SocialNetwork_Facebook.pendingPhotoIds.add(id);
                    return id;
                }
            }
            return null;
        }
    }
}
