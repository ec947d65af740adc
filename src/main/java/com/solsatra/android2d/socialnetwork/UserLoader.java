package com.solsatra.android2d.socialnetwork;

/**
 * Loads the people shown with a profile, as graph objects of type T. The target names whose profile: null for the
 * signed-in user.
 */
abstract class UserLoader<T>
{
    Object target;

    abstract void load();

    void setTarget(Object target)
    {
        this.target = target;
    }
}
