package com.solsatra.android2d.socialnetwork;

import com.facebook.RequestAsyncTask;
import com.facebook.internal.CacheableRequestBatch;

/** Sends the achievement requests of fetchAchievements as one batch; made and dropped there, it sends it at once. */
final class AchievementsBatchTask
{
    AchievementsBatchTask(CacheableRequestBatch batch)
    {
        new RequestAsyncTask(batch).execute();
    }
}
