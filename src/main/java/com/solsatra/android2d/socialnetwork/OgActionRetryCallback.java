package com.solsatra.android2d.socialnetwork;

/** The answer to an Open Graph action sent when asking for publish_actions failed: taken as any action post. */
final class OgActionRetryCallback extends OgActionPostCallback
{
}
