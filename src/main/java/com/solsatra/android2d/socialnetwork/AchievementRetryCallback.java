package com.solsatra.android2d.socialnetwork;

/** The answer to an achievement sent when asking for publish_actions failed: taken as any achievement post. */
final class AchievementRetryCallback extends AchievementPostCallback
{
}
