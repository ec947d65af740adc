package com.solsatra.android2d.socialnetwork;

import java.util.Hashtable;

/**
 * The graph objects loaded for the signed-in user (friendsCache: the friends who play), by id, with the scores the
 * score requests gave them.
 */
final class GraphCache<T>
{
    private final Hashtable<String, T> objects = new Hashtable<String, T>();
    private final Hashtable<String, Integer> scores = new Hashtable<String, Integer>();

    void put(String id, T object)
    {
        objects.put(id, object);
    }

    T get(String id)
    {
        return objects.get(id);
    }

    void setScore(String id, int score)
    {
        scores.put(id, score);
    }

    /** -1 when no score was read. */
    int getScore(String id)
    {
        Integer score = scores.get(id);
        return score == null ? -1 : score;
    }
}
