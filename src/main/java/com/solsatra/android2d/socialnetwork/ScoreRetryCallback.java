package com.solsatra.android2d.socialnetwork;

/** The answer to a score sent when asking for publish_actions failed: taken as any score post. */
final class ScoreRetryCallback extends ScorePostCallback
{
}
